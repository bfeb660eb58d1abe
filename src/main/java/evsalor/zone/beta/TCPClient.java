/*
 * Connects to a fixed host and port, sends an encrypted auth line carrying the parent activity's
 * account name, then loops reading lines, decrypting them and handing each to the listener on a
 * new thread. run() must execute off the main thread, because the inner wait loop breaks only when
 * the current looper is not the main one and parent.UIBuzy is false. State is shared with the
 * parent MainActivity through its public fields and its _crypto object. Every failure path sets
 * connected to false and restart to true, and an error after the socket opens also resets the
 * parent's UI to the loading screen.
 */
package evsalor.zone.beta;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TCPClient extends Service implements Runnable {

    // last message received from the server
    private String mServerMessage;
    // sends message received notifications
    private OnMessageReceived mMessageListener = null;
    /**
     * Created in run() after the socket opens and nulled by stopClient; while it is null,
     * responseServer drops messages silently.
     */
    private PrintWriter mBufferOut;
    // used to read messages from the server
    private BufferedReader mBufferIn;
    // while this is true, the client keeps reading from the server
    private boolean mRun = false;
    public Handler mHandler;
    public static final int SERVER_PORT = 31002;
    public static final String SERVER_IP = "game-server.example";
    /**
     * Set to true only once the socket opens; cleared on every failure path.
     */
    public boolean connected = false;
    /**
     * Only ever set to true in this class, on each failure path.
     */
    public boolean restart = false;
    /**
     * Reset to null before each decrypt, so a failed decrypt leaves it null and the listener is
     * skipped for that line.
     */
    private String dMessage;

    // There I'm going to bind current MainActivity class to manage messages
    private MainActivity parent;

    /**
     * Only stores references; no network work happens until run() executes.
     */
    public TCPClient(MainActivity mContext, OnMessageReceived listener) {
        mMessageListener = listener;
        parent = mContext;
        
    }

    /**
     * Encrypts the message with the parent's crypto object and writes it as one line. Any crypto
     * exception prints a stack trace and drops the message.
     */
    public void responseServer(String message) {
        // checkError flushes and reports earlier write failures; if one occurred, the message is
        // dropped without notice.
        if (mBufferOut != null && !mBufferOut.checkError()) {
        	try {
				message = parent._crypto.encrypt(message, "CRYPTO_KEY_PLACEHOLDER");
			} catch (InvalidKeyException e) {	
				e.printStackTrace();
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return;
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				return;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return;
			}
        	mBufferOut.println(message + "\r\n");
        	mBufferOut.flush();
        }
    }

    /**
     * Clearing mRun ends the read loop only after the current iteration. Closing the writer closes
     * the socket's output stream and therefore the socket, so a blocked readLine in run() throws
     * and goes through the outer catch.
     */
    public void stopClient() {
        mRun = false;
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

	@Override
    public void run() {
        mRun = true;
        InetAddress serverAddr = null;

        try {
            // If the host cannot be resolved, run() reports and returns before any socket or UI
            // change.
            serverAddr = InetAddress.getByName(SERVER_IP);

        } catch (Exception e) {
        	parent.setConsole("NET", "COULD NOT CONNECT TO SERVER!");
        	connected = false;
        	restart = true;

        	return;
        }
        Socket socket = null;
        try {
        	// create a socket to make the connection with the server
            socket = new Socket(serverAddr, SERVER_PORT);

        	String host 		= socket.getInetAddress().getHostAddress();
        	int port 			= socket.getPort();
        	connected			= true;

            // UI changes are posted to the main thread because run() executes on a background
            // thread.
            parent.runOnUiThread(new Runnable()
            {
            	@Override
            	public void run() {
            		parent.loadingImageBack.setVisibility(View.INVISIBLE);
            		parent.loadingImageRed.setVisibility(View.INVISIBLE);
            		
            		parent.loadingImageGreen.setVisibility(View.VISIBLE);
            		parent.loadingImageGreen.bringToFront();
            		
            	    parent.animation2.cancel();
            	  
            	}
           });
            
            parent.setConsole("NET","CONNECTED " + host + ":" + port);

            //create a buffer to send a message
            mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            //create a buffer to read the data that comes from the server
            mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            
            // Auth must come after mBufferOut is created just above; it goes through
            // responseServer, so it is encrypted like every other outgoing line.
            responseServer("{\'code\': \'auth\', \'account\':\'" + parent.userAccountName + "'}");
                	
            //in this while we wait to receive messages from server (it's an infinite loop)
            //this while it's like a listener for messages
            while (mRun) {
                
            	try {
					// Each iteration waits at least 200 ms, plus 200 ms steps for as long as
					// parent.UIBuzy is true.
					Thread.sleep(200);
					
					while (true) {
						if((Looper.myLooper() != Looper.getMainLooper()) && (parent.UIBuzy == false))
							break;
						else
							Thread.sleep(200);
					}
				
					// Blocks until the server sends a full line or the stream ends.
					mServerMessage 	= mBufferIn.readLine();
				
					// a closed stream yields null here, which fails on trim() and ends the connection below
					if(mServerMessage.trim().length() > 0 && mServerMessage != null) {
	                    if (mMessageListener != null) {
	                    	this.dMessage = null;
	                    	try {
								this.dMessage = parent._crypto.decrypt(mServerMessage, "CRYPTO_KEY_PLACEHOLDER");
							} catch (KeyException e) {
								e.printStackTrace();
							} catch (InvalidAlgorithmParameterException e) {
								e.printStackTrace();
							} catch (IllegalBlockSizeException e) {
								e.printStackTrace();
							} catch (BadPaddingException e) {
								e.printStackTrace();
							} catch (GeneralSecurityException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
	                    	// received is the raw line before decryption; the "-1" check below
	                    	// compares against it.
	                    	final String received = mServerMessage;
	                    	final String decrypted = this.dMessage;
	                    	// hand the message over to the listener on a worker thread
	                    	new Thread( new Runnable() {
								@Override
								public void run() {
									 switch(received)
									 {
										case "-1"	:
														// A raw "-1" asks the parent to stop the client
														// instead of going to the listener.
														parent.processMessage("1", "stop_client", "", "");
														break;
										default		:
														// The listener is checked again because stopClient
														// may have nulled it after this thread was started.
														if (decrypted != null && mMessageListener != null)
															mMessageListener.messageReceived(decrypted);
									 }
								}
							} ).start();
	                    	
	                    }
	                }
				} catch (InterruptedException e) {
					// Interruption only prints; the loop keeps running while mRun is true.
					e.printStackTrace();
				}
            	
            }
        } catch (Exception e) {
        	// Any other failure after resolution (connect error, I/O error, a null line) resets
        	// the player's fire range, hides players and clears the current player before
        	// restoring the loading UI.
        	Player currentPlayer = parent.getCurrentPlayer();
        	if(currentPlayer != null)
        		currentPlayer.setFireRange( 0, 0);
        	
        	parent.hideAllObjectsPlayers();
        	
        	parent.setCurrentPlayer(null);
            
            parent.runOnUiThread(new Runnable()
            {
            	@Override
            	public void run() {
            		parent.objectsLoaded = false;
            		
            		parent.GameBtnPanel.setVisibility(View.INVISIBLE);
            		
            		parent.player = null;
            		
            		parent.loadingImageGreen.setVisibility(View.INVISIBLE);
            		parent.loadingImageBack.setVisibility(View.VISIBLE);
            		parent.loadingImageBack.bringToFront();
            		
            		parent.loadingImageRed.setVisibility(ImageView.VISIBLE);
            		parent.loadingImageRed.bringToFront();
            		parent.loadingImageRed.startAnimation(parent.animation2);

            		parent.gameBar.weapons.clear();
            		parent.gameBar.buildings.clear();
            		
            		parent.loadingText2.setVisibility(ImageView.VISIBLE);
            	    parent.loadingText1.setVisibility(ImageView.VISIBLE);

            		parent.loadingText2.setAnimation(parent.animation);
            		parent.loadingText1.setAnimation(parent.animation);

            		parent.loadingText2.startAnimation(parent.animation);
            	    parent.loadingText1.startAnimation(parent.animation);
            	    parent.btnViewOut.setText("console");
            	}
           });
            
            // The three posted runnables run on the main thread in the order they were posted.
            parent.runOnUiThread(new Runnable()
            {
            	@Override
            	public void run() {
            		parent.map_frame.setVisibility(View.VISIBLE);
            	}
            });
            
            parent.runOnUiThread(new Runnable()
            {
            	@Override
            	public void run() {
            		parent.in.setEnabled(false);
            	}
            });

        	// These flags are set on the worker thread, possibly before the posted UI updates have
        	// run.
        	connected = false;
        	restart = true;
        }finally {
            // the socket must be closed. It is not possible to reconnect to this socket
            // after it is closed, which means a new socket instance has to be created.
            try {
				// socket is still null if the Socket constructor threw.
				if(socket != null) {
					socket.close();
				}
			} catch (Exception e) {
		        // A close failure is reported with the same message and flags as a connect
		        // failure.
		        parent.setConsole("NET", "COULD NOT CONNECT TO SERVER!");
		        connected = false;
		        restart = true;
			}
        }
    }

    // Callback for decrypted messages received from the server
    public interface OnMessageReceived {
        /**
         * Called with decrypted text on a worker thread, never on the UI thread.
         */
        public void messageReceived(String message);
    }

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means this service accepts no bindings.
		return null;
	}
}
