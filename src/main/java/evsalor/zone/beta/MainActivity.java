/*
 * Runs the game's single map screen: a Google map with the player's units and buildings, a text
 * console, sounds and touch input, all fed by a TCPClient whose server messages arrive in
 * messageReceived. onCreate builds the UI, and once the map has loaded a background thread keeps a
 * TCPClient running, checking every ten seconds whether a new one is needed. Server codes drive a
 * loading chain in which auth creates the own commander unit and buildings, object_list, unit_list
 * and player_list fill the shared players, my_players and objects lists, ending with objectsLoaded
 * set. Most gameplay handlers first check playerInit and objectsLoaded. Map clicks then place
 * buildings, walk drones or fire weapons, and each action is sent back to the server as a
 * JSON-like string.
 */
package evsalor.zone.beta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, marker, camera, gesture and sound callbacks itself, so the map and
 * SimpleGestureFilter report straight into its methods; it also receives every server message as
 * TCPClient.OnMessageReceived.
 */
public class MainActivity extends Activity implements TCPClient.OnMessageReceived,
GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener, 
SimpleGestureFilter.SimpleGestureListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, SoundPool.OnLoadCompleteListener
{
	
	/**
	 * Building kinds. setObjects and the object message turn the server's integer type into a
	 * constant with ObjTypes.values()[type], so the order of constants is the wire encoding: OTHER
	 * is 0, MINER 1 and so on. objectCrosRadius relies on this when it treats an intType above 1
	 * as any building other than a miner.
	 */
	public enum ObjTypes 
	{
		OTHER,
		MINER,
		STATION,
		STORAGE,
		BARRAKS,
		WEAPONS,
		TURRET,
		ENGINERY,
		HIGHTECH,
		REACTOR,
		SHIELD,
		PROTECTOR,
	    POOL
	}
	
	/**
	 * Kinds of movable units, decoded from the server's type integer by position; only PLAYER and
	 * DRON create units in setDynamicObject, and a selected DRON can be walked with map clicks.
	 */
	public enum DynamicObjTypes
	{
		OTHER,
		PLAYER,
		DRON
	}
	
	/**
	 * Unit subtypes, decoded by position from the unit_type integer and sent back as ordinal() in
	 * update_location messages, so reordering the constants changes what is sent and received.
	 */
	public enum UnitTypes
	{
		OTHER,
		SPY,
		TECHNIQUE,
		SOLDIER,
		WARBUG,
		TANK,
		CANNON,
		SAU,
		FIGHTER,
		GRAD,
		BOMBER
	}
	
	/**
	 * Effect kinds; an incoming effect's type integer is mapped back by position, and the
	 * EXPLOSION ordinal is sent as eff_type when a local shot destroys a target.
	 */
	public enum ObjEffects
	{
		OTHER,
		FIRE,
		EXPLOSION
	}
	
	AccountManager mAccountManager;
		
	/**
	 * Camera centre last stored by sendCamLocation; it is the listener position for
	 * distance-scaled sounds and is sent with the get_units, get_players and set_object requests.
	 */
	public double cam_lat;
	public double cam_lon;
	
	/**
	 * Coordinates of the last map click or long click, shown in the game bar by showLocation.
	 */
	public double long_click_lat;
	public double long_click_lon;
	GameBar gameBar;
	
	public ImageView loadingImageGreen;
	public ImageView loadingImageBack;
	public ImageView loadingImageRed;
	public TextView loadingText1;
	public TextView loadingText2;
	public LinearLayout GameBtnPanel;
	public Animation animation; 
	public Animation animation2;
	
	TextView xCoordTextView;
	TextView yCoordTextView;
	
	Circle myCircle;
	
	int soundAlarm;
	int soundBack;
	int soundIDOutOfrange;
	int soundIDCrushBuilding;
	int soundIDFireBuilding;
	int soundIDConstruction;
    /**
     * Shared pool for every effect; the sound IDs below are filled in by initSound and are played
     * through soundArray slots.
     */
    private SoundPool sp;	
    /**
     * Lookup from slot number to pool sound ID: slots 1 to 18 hold weapon shots indexed by weapon
     * id, slots 94 to 99 hold alarm, back, building fire, construction, building destroy and
     * out-of-range. Any index used must stay within 0 to 99.
     */
    int[] soundArray;
    	
  	int soundIDWeaponSound1;
  	int soundIDWeaponSound2;
  	int soundIDWeaponSound3;
  	int soundIDWeaponSound4;
  	int soundIDWeaponSound5;
  	int soundIDWeaponSound6;
  	int soundIDWeaponSound7;
  	int soundIDWeaponSound8;
  	int soundIDWeaponSound9;
  	int soundIDWeaponSound10;
  	int soundIDWeaponSound11;
  	int soundIDWeaponSound12;
  	int soundIDWeaponSound13;
  	int soundIDWeaponSound14;
  	int soundIDWeaponSound15;
  	int soundIDWeaponSound16;
  	int soundIDWeaponSound17;
  	int soundIDWeaponSound18;

	/**
	 * Analytics trackers created on demand by getTracker and cached per name.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    /**
     * True while messageReceived is processing a message; its finally block resets it.
     */
    public boolean UIBuzy = false;
	
	/**
	 * Ring marking the chosen build spot; replaced by selectBuildingLocation and removed by
	 * unselectBuildingLocation.
	 */
	private Circle selectionCircle = null;
	
    public String userAccountName = "";
    
    private GoogleMap googleMap = null;
    
    LatLngBounds.Builder builder = null;  
    
    private GPSTracker tracker = null;
    
    public TCPClient tcpClient = null;
    
    private boolean doReconnect = true;
    
    /**
     * Zoom levels; Base_zoom is the reference for getZoomKoef and the starting value of both the
     * current and the last applied zoom.
     */
    double Base_zoom = 16;
    double Base_zoomOut = 5;
    public double curZoomLevel = Base_zoom;
	public double prevZoomLevel = Base_zoom;
    
    public TextView out = null;
    public TextView in = null;
    public ScrollView consoleScrollView = null;
    
    public Button btnViewOut = null;
    
    /**
     * While true the camera follows the player in updateCameraLocation; a user camera move, a
     * marker click or a map click sets it false, and the my-location button sets it back.
     */
    boolean holdLocation = true;
    int cameraCount = 0;
    /**
     * Starts true and is cleared when the map first loads; it guards the one-time start of the
     * connection thread and keeps onCameraChange from releasing holdLocation before that.
     */
    boolean startAnimation = true;
    /**
     * Raised just before a programmatic camera animation so the next onCameraChange can tell it
     * apart from a user pan.
     */
    public boolean updatingCameraLocation = false;
        
    /**
     * Reference to the activity for use inside anonymous Runnables and listeners.
     */
    final MainActivity that = this;
    
    /**
     * Step of the one-time hint shown on map click; the hint appears only while the value is 1.
     */
    int userGuide = 0;
    
    /**
     * players holds every unit on the map including the own ones, my_players the subset owned by
     * this user, objects every building. They are changed from message handlers and from Runnables
     * on the UI thread.
     */
    public List<Player> players = new ArrayList<Player>();
    public List<Player> my_players = new ArrayList<Player>();
    public List<Object> objects = new ArrayList<Object>();
    
    /**
     * Set once the unit_list reply has been processed; until then marker clicks, long clicks,
     * camera handling and mode changes are ignored.
     */
    public boolean objectsLoaded = false;

    /**
     * player is the user's own commander unit created on auth; currentPlayer is whichever own unit
     * is selected to fire and move.
     */
    public Player player = null;
    private Player currentPlayer = null;
    
    /**
     * Server id of the logged-in user; compared with unit ids and parent ids to tell own units
     * from others.
     */
    private long user_id = 0;
    private String user_name = "";
    
    public FrameLayout map_frame = null;
    private RelativeLayout map_full_layout;
    	
	/**
	 * Target of a drone walk; null when no walk is running, which is how onMapClick decides
	 * whether to start movePlayer.
	 */
	private LatLng moveLocation = null;
	
    /**
     * Delay in milliseconds between drone steps, and the longest step in meters, both used by
     * movePlayer.
     */
    final int moveInterval = 400; 
	final int stepLength = 300; 
    
    /**
     * Hearing ranges in meters passed to getVolumeKoef for nearby building sounds, fire sounds and
     * explosion sounds.
     */
    final float maxInfraSoundDistance = 400;    
    final float MaxFireSoundDistance = 30000;
    final float maxExplosionSoundDistance = 30000;
    /**
     * State kept between checkObjectStatusSound calls: the latest and the nearest building
     * distance to the camera, and whether the fire loop is already playing.
     */
    float distance = maxInfraSoundDistance;
    float distance_before = maxInfraSoundDistance;
    boolean fire_sound_plaing = false;
    
    private Vibrator vibrator = null;
    
    Thread tcpClientThread = null;
    
	/**
	 * Tracks which map type the corner button last set; flipped on each click.
	 */
	boolean isNormalMap = true;
	
	/**
	 * True in war mode, where clicks fire the selected weapon; false in scan mode, where clicks
	 * select, build or move.
	 */
	public boolean gameMode = false;

    /**
     * Name part of the first Google account; later overwritten by the user_name field of
     * dynamic_object and object messages.
     */
    String username = "Unknown";
		
	public int verCode = 0;
	public String verName = "Unknown";
	public String packName = "";
	
	public CryptoHandlerEx _crypto = null;
	
	public MainActivity()
	{
		
    }

	
	/**
	 * Selects the unit that fires and moves. A null value is stored without showing weapons or
	 * logging; otherwise the unit's weapons are shown and its title is logged as SET.
	 */
	public void setCurrentPlayer(Player curPlayer)
	{
		currentPlayer = curPlayer;
		if(currentPlayer != null)
		{
			currentPlayer.showWeapons();
			setConsole("SET", curPlayer.getTitle(0));
		}
		
	}
	
	
	public Player getCurrentPlayer()
	{
		return currentPlayer;
	}
	

	
	/**
	 * Creates one analytics tracker per TrackerName on first request and returns the cached one
	 * afterwards; every name is built from the same global_tracker configuration. Synchronized so
	 * two threads cannot create and store two trackers for the same name.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) 
	{
	    if (!mTrackers.containsKey(trackerId)) 
	    {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker tracker;
	      if (trackerId == TrackerName.APP_TRACKER) {
	        tracker = analytics.newTracker(R.xml.global_tracker);
	      } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	        tracker = analytics.newTracker(R.xml.global_tracker);
	      } else {
	        tracker = analytics.newTracker(R.xml.global_tracker);
	      }
	      mTrackers.put(trackerId, tracker);

	    }
	    return mTrackers.get(trackerId);
	  }
	
	/**
	 * Launches this activity from any context.
	 */
	public static void start(Context ctx) 
	{
	  Intent i = new Intent(ctx, MainActivity.class);
	  ctx.startActivity(i);
	}
      	
	
	/**
	 * Appends one console line on the UI thread, so it can be called from the network and worker
	 * threads. The line is a newline, the time as HH:mm, the command, "> " and the message, all
	 * upper-cased; SET with "Boss" at 14:05 gives "14:05 SET> BOSS". The scroll view then moves to
	 * the bottom.
	 */
	public void setConsole(final String cmd, final String msg) 
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if(out != null)
				{
					String currentTimeString = new SimpleDateFormat("HH:mm").format(new Date());
					String fullMsg = "\r\n" + currentTimeString + " " + cmd + "> " + msg;
					
					out.append(fullMsg.toUpperCase());					
				}
				consoleScrollView.fullScroll(View.FOCUS_DOWN);
	
			}
		});
	}
	
	/**
	 * Builds the screen in a fixed order: gesture filter and GPS tracker, analytics, layout,
	 * blinking loading animations, version info and console (the first console line needs
	 * verName), account name, map, map-type button and sounds. Any exception is only printed, so
	 * the remaining steps are skipped and the screen can stay half built.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
	    try
	    {
	    	
	    	_crypto = new CryptoHandlerEx();
	    	gestureFilter = new SimpleGestureFilter(this, this);
	    	
		    tracker = new GPSTracker(this);
		    
			// Get tracker.
			Tracker t = getTracker(TrackerName.APP_TRACKER);
	
			// Set screen name.
			t.setScreenName("EvsaLor Zone Beta");
	
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
			
			// Permits every operation on the main thread, so blocking work started from UI
			// callbacks is not reported by StrictMode.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
	        setContentView(R.layout.activity_main);
	        
	        GameBtnPanel = (LinearLayout)findViewById(R.id.gameButtonPanel);
	        loadingText1 = (TextView)findViewById(R.id.loadingLabelText1);
	        loadingText2 = (TextView)findViewById(R.id.loadingLabelText2);
	        loadingImageGreen = (ImageView)findViewById(R.id.imageLoadingGreen);
	        loadingImageBack = (ImageView)findViewById(R.id.imageLoadingBack);
	        loadingImageRed = (ImageView)findViewById(R.id.imageLoadingRed);
	        
	        // Two endless fades from full to no opacity over 500 ms that reverse each cycle,
	        // giving a blink; animation drives the loading texts and is cancelled in
	        // hideLoaderPanel, animation2 drives the red loading image.
	        animation = new AlphaAnimation(1.0f, 0f);
	        animation.setDuration(500);
	        animation.setInterpolator(new LinearInterpolator());
	        animation.setRepeatCount(Animation.INFINITE);
	        animation.setRepeatMode(Animation.REVERSE);
	        
	        animation2 = new AlphaAnimation(1.0f, 0f);
	        animation2.setDuration(500);
	        animation2.setInterpolator(new LinearInterpolator());
	        animation2.setRepeatCount(Animation.INFINITE);
	        animation2.setRepeatMode(Animation.REVERSE);

	        InitAppVersion();
	        
	        initConsole();	        
	        
	        
	        setConsole("NET", verName + " STARTED...");     
	    	
	        loadingText2.startAnimation(animation);
	        loadingText1.startAnimation(animation);
	        
	        loadingImageRed.startAnimation(animation2);
	        
	        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	        
	        mAccountManager = AccountManager.get(this);
			// Only accounts of type com.google are read; the part before "@" of the first one
			// becomes username, so a name such as "abc@def" gives "abc".
			Account[] accounts = mAccountManager.getAccountsByType("com.google");
			
			if(accounts.length != 0)
			{
				userAccountName = accounts[0].name;
				
				String[] parts = userAccountName.split("@");
				
				if(parts.length > 0 && parts[0] != null)
				{
					username = parts[0];
				}
				
			}
			else
			{
				setConsole("DIE", "No Google Account were founded!");
			}
						
	        // The map callback set up here starts the connection thread once the map has loaded,
	        // so no server traffic begins before the map exists.
	        initilizeMap();
	        initFloatingMenuAnimations();
	        initSound();

	        
	    }
		catch(Exception ex) 
		{
			ex.printStackTrace();
	    }
    } 

	/**
	 * Closes the soft keyboard attached to the window of the given view.
	 */
	public static void hideKeyboardFrom(Context context, View view) 
	{
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Echoes the typed text as a SAY line, then on the UI thread clears the input, which also
	 * fires the text watcher, and scrolls to the bottom again after 500 ms. The text only goes to
	 * the local console; no server message is sent.
	 */
	private void sayToConsole()
	{
		setConsole("SAY", in.getText().toString());
		
		runOnUiThread(new Runnable()
		{
			public void run() 
			{
				in.setText("");
				btnViewOut.setText("close");
				
				Handler handler = new Handler();
	    		handler.postDelayed(new Runnable() 
	    		{
					public void run() 
					{
						consoleScrollView.fullScroll(View.FOCUS_DOWN);						 
					}
	    		}, 500);
				
			}
		});
	}
	
	/**
	 * Returns from console to map: the input loses focus and the keyboard closes, the map layer is
	 * shown and the button reads console.
	 */
	private void setGameView()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				in.setFocusable(false);
				hideKeyboardFrom(that, in);
				map_full_layout.setVisibility(View.VISIBLE);
				btnViewOut.setText("console");

				Handler handler = new Handler();
	    		handler.postDelayed(new Runnable() 
	    		{
					public void run() 
					{
						consoleScrollView.fullScroll(View.FOCUS_DOWN);						 
					}
	    		}, 500);

			}
		});
	}
	
	/**
	 * Shows the console by hiding the map layer, making the input focusable again; does nothing
	 * when the map is already hidden.
	 */
	private void setConsoleView()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if(map_full_layout.getVisibility() == View.VISIBLE) 
				{
					in.setFocusable(true);
					in.setFocusableInTouchMode(true);
					
					map_full_layout.setVisibility(View.INVISIBLE);
					btnViewOut.setText("close");
					
					Handler handler = new Handler();
		    		handler.postDelayed(new Runnable() 
		    		{
						public void run() 
						{
							consoleScrollView.fullScroll(View.FOCUS_DOWN);						 
						}
		    		}, 500);
				}

			}
		});
	}
	
	/**
	 * Runs when the input is touched: makes it focusable and, if the console is already showing,
	 * labels the button close.
	 */
	private void setConsoleInput()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				in.setFocusable(true);
				in.setFocusableInTouchMode(true);
				
				if(map_full_layout.getVisibility() == View.INVISIBLE) 
				{
					btnViewOut.setText("close");
				}
				
				Handler handler = new Handler();
	    		handler.postDelayed(new Runnable() 
	    		{
					public void run() 
					{
						consoleScrollView.fullScroll(View.FOCUS_DOWN);						 
					}
	    		}, 500);
			}
		});
	}
	
	/**
	 * Wires the console widgets. The single button changes role with state: with text typed it
	 * says it, with an empty input it toggles between map and console. The text watcher keeps its
	 * label in step, "say" while text is present and "close" when empty with the console open.
	 */
	private void initConsole()
	{
	    out = (TextView) findViewById(R.id.out);
	    in = (TextView) findViewById(R.id.in);
	    btnViewOut = (Button) findViewById(R.id.btnConsol);
	    consoleScrollView = (ScrollView) findViewById(R.id.consoleScrollView);
	    
	    btnViewOut.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0) 
			{
				// map_full_layout is only set once the map is available, so the button does
				// nothing when the map failed to start.
				if(map_full_layout != null)
				{
					if(!in.getText().toString().equalsIgnoreCase("")) 
					{
						sayToConsole();
					}
					else
					{
						if(map_full_layout.getVisibility() == View.INVISIBLE) 
						{
							setGameView();
						}
						else
						{
							setConsoleView();
						}
					}
				}
			}
	    });
	    
	    in.addTextChangedListener(new TextWatcher()
	    {

			@Override
			public void afterTextChanged(Editable s) 
			{
				if(!in.getText().toString().equalsIgnoreCase("")) 
				{
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							btnViewOut.setText("say");
						}
					});
				}
				else
				{		
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							if(map_full_layout.getVisibility() == View.INVISIBLE) 
							{
								btnViewOut.setText("close");
							}
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
	    });
	    
	    
	    
	    // Returning false lets the touch continue to the view's normal handling, so focus and
	    // cursor placement still work.
	    in.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	setConsoleInput();
            	return false;
            }
		});
	    
	    out.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// Remembered so that an upward swipe in onSwipe opens the console only when it
            	// started on the output.
            	touchedView = v;
            	setConsoleView();
            	return false;
            }
		});
	    
	    in.setOnEditorActionListener(new TextView.OnEditorActionListener() 
	    {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean retval = false;

				// Done on the keyboard says the text and returns true to mark the action handled;
				// an empty input is left to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE && !in.getText().toString().equalsIgnoreCase("")) 
				{
					sayToConsole();
					retval = true;
				}

				return retval;
			}
		});
	    
	    
	    out.setOnClickListener(new View.OnClickListener()
 	    {
 			@Override
 			public void onClick(View arg0) 
 			{
 				if(map_full_layout.getVisibility() == View.VISIBLE) 
 				{
 					setConsoleView();
 				}
 			}
 	    });
	    
 
	}
    	
    /**
     * Zoom scale relative to Base_zoom minus 0.2: zoom 16 gives 0.8, zoom 8 gives 0.3, zoom 20
     * gives 1.05.
     */
    public double getZoomKoef()
    {
    	return (curZoomLevel / Base_zoom) - 0.2;
    }
    
    /**
     * Reads version code, name and package from the package manager; if the lookup fails the
     * defaults 0 and "Unknown" remain.
     */
    private void InitAppVersion()
    {
		try 
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			verCode = pInfo.versionCode;
			verName = pInfo.versionName;
			packName = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
    }
    
	/**
	 * Starts a background loop that keeps a connection alive: every ten seconds it creates a
	 * TCPClient when none exists or when the current one has set its restart flag, running each
	 * client on its own thread. When doReconnect is false it only logs and waits a further 60
	 * seconds per pass. An interrupt ends the loop.
	 */
	private void StartTCPClientThread()
	{
        tcpClientThread = new Thread() 
        {
             public void run() 
             {
                boolean mRun = true;
        
                while (mRun) 
                {
                    try 
                    {
                          if(!doReconnect)
                          {
                        	  setConsole("NET", "Client Auto-Reconnection Was Stoped!");
                              sleep(60000);
                          }
                          else
                          {
                        	  if(tcpClient == null)
                        	  {
                        		  setConsole("NET", "SEARCHING SERVER...");
                        		  // The activity serves as both the context and the message
                        		  // listener of the client.
                        		  tcpClient = new TCPClient(that, that);             
                                  new Thread(tcpClient).start();
                        	  }
                        	  else
                        	  {
                        		  if(tcpClient.restart)
                        		  {
                        			  setConsole("NET", "RECONNECTION...");
                            		  tcpClient = new TCPClient(that, that);             
                                      new Thread(tcpClient).start();
                        		  }
                        		  
                        	  }
                          }
                          sleep(10000);
                    } 
                    catch (InterruptedException e) 
                    {
                          e.printStackTrace();
                          break;
                    }
                }
          }  
        };
        
        tcpClientThread.start();	    
	}
	
	/**
	 * Chooses the SoundPool construction by platform level: the builder with audio attributes from
	 * Lollipop on, the older constructor below it.
	 */
	protected SoundPool createSoundPool() 
	{
		SoundPool sounds;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			sounds = createNewSoundPool();
		} 
		else 
		{
			sounds = createOldSoundPool();
		}
		return sounds;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected SoundPool createNewSoundPool()
	{
		// Game usage and sonification content mark the sounds as game effects; up to 50 streams
		// may play at once, so shots and explosions can overlap.
		AudioAttributes attributes = new AudioAttributes.Builder()
													.setUsage(AudioAttributes.USAGE_GAME)
													.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
													.build();
		
		SoundPool sounds = new SoundPool.Builder()
	    								.setMaxStreams(50)
	    								.setAudioAttributes(attributes)
	    								.build();
		
		sounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
		{
           
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
			{
            }
        });
		
	
		return sounds;
	}

	@SuppressWarnings("deprecation")
	protected SoundPool createOldSoundPool()
	{
		// 50 simultaneous streams routed to the music volume stream.
		SoundPool sounds = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		return sounds;
	}
	
	/**
	 * Loads every effect into the pool with priority 1 and records the returned sound IDs in
	 * soundArray, so callers play by slot number rather than by field. Slots 7 to 18 all load the
	 * same shot6 resource, so those weapon ids share one sound.
	 */
	private void initSound() 
    {
    			
		sp = createSoundPool();

    	soundIDWeaponSound1 = sp.load(this, R.raw.shot1, 1);
    	soundIDWeaponSound2 = sp.load(this, R.raw.shot2, 1);
    	soundIDWeaponSound3 = sp.load(this, R.raw.shot3, 1);
    	soundIDWeaponSound4 = sp.load(this, R.raw.shot4, 1);
    	soundIDWeaponSound5 = sp.load(this, R.raw.shot5, 1);
    	soundIDWeaponSound6 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound7 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound8 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound9 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound10 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound11 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound12 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound13 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound14 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound15 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound16 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound17 = sp.load(this, R.raw.shot6, 1);
    	soundIDWeaponSound18 = sp.load(this, R.raw.shot6, 1);
    	
    	soundIDOutOfrange = sp.load(this, R.raw.out_of_range, 1);
    	soundIDCrushBuilding = sp.load(this, R.raw.building_destroy1, 1);
    	soundIDFireBuilding = sp.load(this, R.raw.building_fire, 1);
    	soundIDConstruction =  sp.load(this, R.raw.construction, 1);
    	soundBack = sp.load(this, R.raw.back, 1);
		soundAlarm = sp.load(this, R.raw.alarm, 1);
    	

    	// Sized 100 so weapon ids and the fixed slots 94 to 99 share one array; slot 0 and slots
    	// 19 to 93 stay 0.
    	soundArray = new int[100];
    		
    	soundArray[1] = soundIDWeaponSound1;
    	soundArray[2] = soundIDWeaponSound2;
    	soundArray[3] = soundIDWeaponSound3;
    	soundArray[4] = soundIDWeaponSound4;
    	soundArray[5] = soundIDWeaponSound5;
    	soundArray[6] = soundIDWeaponSound6;
    	soundArray[7] = soundIDWeaponSound7;
    	soundArray[8] = soundIDWeaponSound8;
    	soundArray[9] = soundIDWeaponSound9;
    	soundArray[10] = soundIDWeaponSound10;
    	soundArray[11] = soundIDWeaponSound11;
    	soundArray[12] = soundIDWeaponSound12;
    	soundArray[13] = soundIDWeaponSound13;
    	soundArray[14] = soundIDWeaponSound14;
    	soundArray[15] = soundIDWeaponSound15;
    	soundArray[16] = soundIDWeaponSound16;
    	soundArray[17] = soundIDWeaponSound17;
    	soundArray[18] = soundIDWeaponSound18;
    	
    	soundArray[99] = soundIDOutOfrange;
    	soundArray[98] = soundIDCrushBuilding;
    	soundArray[97] = soundIDConstruction;
    	soundArray[96] = soundBack;
    	soundArray[95] = soundIDFireBuilding;
    	soundArray[94] = soundAlarm;
    	
    }

      /**
       * Connects the game bar to the activity, finds its coordinate labels, and makes the map
       * corner button switch between normal and satellite map.
       */
      private void initFloatingMenuAnimations()
      {
  		gameBar = (GameBar)findViewById(R.id.gameBar1);
  	    gameBar.setParent(this);
  	    
  	    xCoordTextView = (TextView) gameBar.findViewById(R.id.x_coord_text);
  		yCoordTextView = (TextView) gameBar.findViewById(R.id.y_coord_text);
  		  

        final ImageView mapCorner = (ImageView) findViewById(R.id.map_corner);
        mapCorner.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				runOnUiThread(new Runnable() 
				{
    	             public void run() 
    	             {
    	            	 if(isNormalMap)
    	            		 googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    	            	 else
    	            		 googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    	             }
    	        });

				// Click handlers run on the UI thread, where runOnUiThread executes the Runnable
				// at once, so the map type is chosen from the old flag value before it is flipped.
				isNormalMap = !isNormalMap;
			}
		});
		
      }
    
    protected void onResume() 
    {
        super.onResume();
    }
    
    /**
     * Ends the whole process, so background connection threads and the sound pool do not outlive
     * the activity.
     */
    protected void onDestroy()
    {
    	android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();

    }
   
    protected void onPause()
    {
       super.onPause();
    }
    
  
    
    /**
     * Sets up the map once. If getMap returns null only error lines are printed and the layout
     * fields stay null, which also leaves the console button inert. Otherwise this activity is
     * registered for every map callback and zoom, rotate, compass and my-location controls are
     * turned on.
     */
    private void initilizeMap() 
    {
    	
        if (googleMap == null) 
        {
        	googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
  
        	if (googleMap == null) 
            {
        		setConsole("DIE", "Enable to start Google Map!");
        		setConsole("SYS", "Please, check for update or call Support if again!");
            }
        	else
        	{
        		map_full_layout = (RelativeLayout)findViewById(R.id.map_full_layout);
    	        map_frame = (FrameLayout)findViewById(R.id.map_frame_layout);
    	        
    	      	builder = new LatLngBounds.Builder();
          		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() 
        	    {
                    @Override
                    public void onMapLoaded() 
                    {
                    	// The flag ensures only one connection thread is started even if the map
                    	// reports loaded again.
                    	if(startAnimation)
                    	{
                    		startAnimation = false;
                    		StartTCPClientThread();
                    	}
                    }
                });
          		
            	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);		

      		    googleMap.setOnMyLocationChangeListener(this);	
      		    googleMap.setOnMyLocationButtonClickListener(this);
      		    googleMap.setOnCameraChangeListener(this);
      		    googleMap.setOnMapClickListener(this);
      		    googleMap.setOnMapLongClickListener(this);
      		    googleMap.setOnMarkerClickListener(this);
      		    googleMap.setOnInfoWindowClickListener(this);
      		    
      		    googleMap.getUiSettings().setZoomGesturesEnabled(true);
      		    googleMap.getUiSettings().setZoomControlsEnabled(true);  
      		    googleMap.setMyLocationEnabled(true);
      		    
      		    googleMap.getUiSettings().setMyLocationButtonEnabled(true);  
      		    googleMap.getUiSettings().setCompassEnabled(true);  
      		    googleMap.getUiSettings().setRotateGesturesEnabled(true);
        	}
                
        }
    }
    
    /**
     * Returns the distance in meters between two coordinates through Location.distanceTo, measured
     * along the earth's surface; two points 0.001 degrees of latitude apart are about 111 m apart.
     */
    public float distanceBetween(double latA, double lngA, double latB, double lngB) 
    {

      Location locationA = new Location("point A");
   
      locationA.setLatitude(latA);
      locationA.setLongitude(lngA);
   
      Location locationB = new Location("point B");
   
      locationB.setLatitude(latB);
      locationB.setLongitude(lngB);
   
      return locationA.distanceTo(locationB);
    }
    
    /**
     * Player lists share the unit format, so they are loaded by setUnits.
     */
    private void setPlayers(JSONArray itemsArray) throws JSONException
    {
    	setUnits(itemsArray);
    }
    
    /**
     * Turns each JSON unit into a setDynamicObject call while advancing the game bar's progress. A
     * null weapons field leaves weapons null; a missing required field throws JSONException, which
     * is logged and skips only that unit. An out-of-range type or unit_type index throws
     * ArrayIndexOutOfBoundsException instead, which ends the loop and reaches the caller. The
     * finally block resets progress in every case.
     */
    private void setUnits(JSONArray itemsArray)
    {
    	try
    	{
    		gameBar.resetLoadProgress(itemsArray.length());
        	
        	for (int i = 0; i < itemsArray.length(); i++) 
	        {
	        	gameBar.setLoadProgress(i);
	        	
	    	    JSONObject jObj = itemsArray.optJSONObject(i);
	    	    JSONArray weapons = null;
	    	    
	    	    if(!jObj.isNull("weapons"))
	    	    {
	    	    	try
        	    	{
		    	    	weapons = jObj.getJSONArray("weapons");
        	    	}
        	    	catch(JSONException e)
        	    	{
        	    		setConsole("DIE", "Process Weapons Array Exception: " + e.getLocalizedMessage());
        	    		e.printStackTrace();
        	    	}
	    	    }
	    	    
	    	    try
	    	    {
		    	    setDynamicObject(jObj.getLong("id"), 
	    	    					 jObj.getLong("parent_id"), 
	    	    					 jObj.getString("user_name"), 
	    	    					 DynamicObjTypes.values()[jObj.getInt("type")], 
	    	    					 new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")), 
	    	    					 jObj.getInt("plasma"), 
	    	    					 jObj.getInt("capacity"),
	    	    					 jObj.getInt("level"),
	    	    					 weapons, 
	    	    					 UnitTypes.values()[jObj.getInt("unit_type")],
	    	    					 jObj.getString("title"));
	    	    }
	    	    catch(JSONException e)
	    	    {
	    	    	setConsole("DIE", "Process Dynamic Object Creation Exception: " + e.getLocalizedMessage());
	    	    	e.printStackTrace();
	    	    }
	    	    
	    	    
	    	    
	        }	
        	
        	
    	}    	
    	finally
    	{
    		gameBar.resetLoadProgress(0);
    	}
    	
    }
    
    /**
     * Adds or moves a PLAYER or DRON unit. The currently selected unit is skipped, so its position
     * is never taken from these updates; currentPlayer must already be set or this throws. A new
     * id creates a Player on the map and adds it to players, and also to my_players when its
     * parent is this user; a known id only moves, other fields such as plasma are not updated
     * here.
     */
    private void setDynamicObject(long id, long parent_id, String username, DynamicObjTypes bType, LatLng location, int plasma, int capacity, int level, JSONArray weaponsArray, UnitTypes uType, String title)
    {    	
    	switch(bType)
    	{
	    	case PLAYER:
	    	case DRON:
	    		
	    		if(that.currentPlayer.id != id)
	    		{
	    			Player temp_player = getPlayer(id);
		    		
		    		if(temp_player == null)
		    		{
		    			temp_player = new Player(that, id, parent_id, username, location, googleMap, false, plasma, capacity, level, bType, weaponsArray, uType, title);
		    			players.add(temp_player);
		    			if(that.user_id == parent_id)
		    				my_players.add(temp_player);
		    				
		    		}
		    		else
		    		{
		    			temp_player.setLocation(location);
		    		}
	    		}
	    		
	    	break;
	    	default:
	    		try 
		    	{
		    		setConsole("DIE", "Incorect Dynamic Object Type!");
		    	} 
		    	catch (Exception e) 
		    	{
		    		e.printStackTrace();
		    	}
	    }
    }
       
    /**
     * Loads buildings with opt getters, so a missing field becomes 0, an empty string or NaN
     * instead of failing; type 0 then maps to OTHER, which setObject ignores. The type still goes
     * through ObjTypes.values(), so an unknown integer throws out of the loop. Progress counts
     * from 1 here and is reset in finally.
     */
    private void setObjects(JSONArray itemsArray)
    {
    	try
    	{
    		gameBar.resetLoadProgress(itemsArray.length());
        	
        	for (int i = 0; i < itemsArray.length(); i++) 
	        {
	        	gameBar.setLoadProgress(i + 1);
	        	
	    	    JSONObject jObj = itemsArray.optJSONObject(i);
	    	    long id = jObj.optLong("id");
	    	    long creator_id = jObj.optLong("creator_id");
	    	    long owner_id = jObj.optLong("owner_id");
	    	    String username = jObj.optString("user_name");
	    	    int obj_type = jObj.optInt("type");
	    	    int radius = jObj.optInt("radius");
	    	    String title = jObj.optString("title");
	    	    int plasma = jObj.optInt("plasma");
	    	    int max_capacity = jObj.optInt("max_capacity");
	    	    int build_index = jObj.optInt("build_index");
	    	    int level = jObj.optInt("level");
	    	        	    
	    	    setObject(id, creator_id, owner_id, username, ObjTypes.values()[obj_type], obj_type, title, build_index, level, plasma, max_capacity, radius, 
	    	    		new LatLng(jObj.optDouble("lat"), jObj.optDouble("lon")));
	        }	
          
    	} 
    	finally
    	{
    		gameBar.resetLoadProgress(0);
    	}
    }
    
    /**
     * Adds or moves a building. Only the ten kinds from MINER to SHIELD are accepted; PROTECTOR,
     * POOL and OTHER fall to the default branch and are only printed as a stack trace. A known id,
     * searched among all buildings including hidden ones, only gets the new location.
     */
    private void setObject(long id, long creator_id, long owner_id, String username, ObjTypes bType, int intType, String title, int build_index, int level, int plasma, int max_capacity, int radius, LatLng location)
    {
    	switch(bType)
    	{
    		case MINER:
    		case STATION:
    		case STORAGE:
    		case BARRAKS:
    		case WEAPONS:
    		case TURRET:
    		case ENGINERY:
    		case HIGHTECH:
    		case REACTOR:
    		case SHIELD:
    		
	    		Object temp_object = getObject(id);
	    		
	    		if(temp_object == null)
	    		{
	    			temp_object = new Object(that, id, creator_id, owner_id, username, bType, intType, title, build_index, level, plasma, max_capacity, radius, location, googleMap);
	    			objects.add(temp_object);
	    		}
	    		else
	    		{
	    			temp_object.setLocation(location);
	    		}
    		break;
    		
    		default:
    			try 
		    	{
		    		throw new Exception("Invalid Object Type!");
		    	} 
		    	catch (Exception e) 
		    	{	
		    		e.printStackTrace();
		    	}
    	}
    }
    
    /**
     * Adjusts the loop sound of damaged buildings near the camera after a camera move. It walks
     * the buildings lying inside some visible building's area and keeps the nearest distance seen
     * so far in distance_before across calls. When that building is damaged and no fire sound
     * runs, it plays slot sID and, i*10 ms later, clears fire_sound_plaing and resets volume from
     * the building's current distance. Once the last distance passes 400 m both distances reset to
     * 400, so a later approach is detected again.
     */
    private void checkObjectStatusSound(final int sID) 
	{
		for (int i = 0; i < objects.size(); i++) 
		{
			final int f_i = i;
			if (objectInRadius(new LatLng(objects.get(i).lat, objects.get(i).lon), 400, ObjTypes.OTHER)) 
			{
				distance = distanceBetween(objects.get(i).lat, objects.get(i).lon, cam_lat, cam_lon);
				if(distance < distance_before)
				{
					distance_before = distance;
					final Object object = objects.get(i);
					if(object.hasDamageState() && !fire_sound_plaing)
					{
						fire_sound_plaing = true;
						playSound(this, sp, soundArray[sID], 1,distance, maxInfraSoundDistance);
			
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{	
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() 
								{
									public void run() 
									{
										
										fire_sound_plaing = false;
										distance = distanceBetween(object.lat, object.lon, cam_lat, cam_lon);
										
										float volumeKoef = getVolumeKoef(maxInfraSoundDistance, distance);
										
										sp.setVolume(soundArray[sID], volumeKoef, volumeKoef);
										
									}
								}, f_i * 10);
								
							}
						});
					}
				}
			}
		}
		
		float volumeKoef = getVolumeKoef(maxInfraSoundDistance, distance);
			
		sp.setVolume(soundArray[sID], volumeKoef, volumeKoef);
		
		if(distance > maxInfraSoundDistance)
		{
			distance = maxInfraSoundDistance;
			distance_before = maxInfraSoundDistance;
		}
		
	}
    
    /**
     * Shows an effect fired locally or reported by the server. FIRE needs a visible unit with the
     * id: it logs the shot with coordinates formatted by ###.##, draws tracer and rings, and plays
     * the weapon sound from slot weaponType and the back sound from slot 96, both scaled by
     * distance to the camera. EXPLOSION needs a building id and plays the destroy sound. Unknown
     * ids do nothing.
     */
    private void setEffects(ObjEffects eType, LatLng location, int weaponType, int radius, int capacity, long id)
    {
    	float distance = distanceBetween(location.latitude, location.longitude, cam_lat, cam_lon);
    	
    	switch(eType)
    	{
    		case FIRE:
    			Player player = getPlayer(id);
    			
    			if(player != null)
    			{
    				setConsole("FIRE", "#" + id + " L" + String.valueOf(player.level) + " " + player.title + "(" + new DecimalFormat("###.##").format(location.latitude) + "," + 
																			       new DecimalFormat("###.##").format(location.longitude) + ")" + " WPN" + weaponType + " RAD" + radius + " PWR" + capacity);

    			
    			
	    			drawExplosion(location, radius, capacity, 3, player);
	    			
	    			playSound(this, sp, soundArray[weaponType], 0, distance, MaxFireSoundDistance);
	    			playSound(this, sp, soundArray[96], 0, distance, MaxFireSoundDistance);
    			}    			
    		break;
    		case EXPLOSION:
    			Object obj = getObject(id);

    			if(obj != null)
    			{
    				setConsole("DIE", "#" + obj.id + " " + obj.title);
    				playSound(this, sp, soundArray[98], 0, distance, maxExplosionSoundDistance);
    			}
    		break;
    		case OTHER:
			break;
    	}
    	
    }
    
    /**
     * Linear volume from 1 at the listener to 0 at maxDist: with maxDist 400 and 100 m it returns
     * (400 - 100) / 400 = 0.75. Beyond maxDist the distance is replaced by maxDist / 100 + 0.2,
     * which for 400 is 4.2 and gives (400 - 4.2) / 400, about 0.99.
     */
    public static float getVolumeKoef(float maxDist, float curDist)
    {
    	float distanceToCamera = curDist;
    	
    	if(curDist > maxDist)
    	{
    		distanceToCamera = (float) ((maxDist / 100) + 0.2);
    	}
    	
		return (maxDist - distanceToCamera) / maxDist;
    }
    
    /**
     * Computes the distance volume once and starts the sound on a new thread with priority 0,
     * normal rate and the given loop count, where 0 plays once.
     */
    public static void playSound(Context context, final SoundPool sound, final int soundID, final int loop, float distanceTo, float maxListeningSoundDistance) 
    {
		final float volumeKoef = getVolumeKoef(maxListeningSoundDistance, distanceTo);
		
		new Thread(new Runnable()
		{
            public void run() 
            {
            	sound.play(soundID, volumeKoef, volumeKoef, 0, loop, 1);
            }
        }).start();
    }

      
    /**
     * Clears every building and unit from the map on the UI thread and empties all three lists.
     * objectsLoaded is cleared, so gameplay handlers wait until a new unit list has been
     * processed.
     */
    public void hideAllObjectsPlayers()
    {
    	
		new Thread(new Runnable() 
        {
			public void run() 
			{			
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						for(int i=0; i<objects.size(); i++)
						{
							objects.get(i).hide();
						}
						
						objects.clear();
						objectsLoaded = false;
						setGameMode(true);
						
						for(int i=0; i<players.size(); i++)
						{
							players.get(i).hide();
						}
						
						players.clear();
						my_players.clear();
					}
				});
			}
        }).start();
    }
    
    /**
     * Latest device position found by requestManagerCurrentLocation; null until a position is
     * known.
     */
    public Location current_location = null;
    
    /**
     * Posts a lookup to the UI thread: the map's my-location point is taken first, then replaced
     * by the GPS tracker's fix when it has one. Because the work is posted, a caller on another
     * thread may only see the new value later.
     */
    public void requestManagerCurrentLocation()
    {	    	
    	runOnUiThread(new Runnable() 
        {
            public void run() 
            {
           
            	if(googleMap != null)
            	{
            		current_location = googleMap.getMyLocation();            		
            	}
            	
                if(tracker != null)
                {
                	Location fix = tracker.getLocation();
                	if(fix != null)
                		current_location = fix;
                }
            
            }
        });
    }
            
    /**
     * Returns 0 without moving when the player is not ready or the location is null, and 1
     * otherwise. Only while holdLocation is set does it animate for one second to the location at
     * the current zoom with a 45 degree bearing and 55 degree tilt; updatingCameraLocation is
     * raised first so onCameraChange treats the move as programmatic.
     */
    public int updateCameraLocation(final Location location)
    {
    	if(!playerInit() || location == null)
    	{
    		return 0;
    	}

    	if(holdLocation)
		{
			runOnUiThread(new Runnable()
			{
				public void run() 
				{
					updatingCameraLocation = true;
					
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					CameraPosition cameraPosition = new CameraPosition.Builder()
													.target(latLng)
													.zoom((float)curZoomLevel)
													.bearing(45)
													.tilt(55)
													.build();
					
					// Both callbacks are empty; the flag is cleared instead by the next
					// onCameraChange.
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new GoogleMap.CancelableCallback() 
					{
						@Override
						public void onFinish() 
						{
							
						}
						
						@Override
						public void onCancel() 
						{
							
						}
					});

				}
			});
		}
    	
    	return 1;
    }
    

    /**
     * Handles every camera change once objects are loaded. A change right after
     * updateCameraLocation only clears its flag; any other change after the first map load stops
     * following the player and, if the centre moved 10 m or more from the last sent point, sends
     * the new centre two seconds later. In both cases the building sound check runs and a changed
     * zoom rescales icons.
     */
    public void onCameraChange(final CameraPosition position) 
    {
    	if(objectsLoaded && playerInit())
    	{
        	
	   	 	if(updatingCameraLocation)
			{
	   	 		updatingCameraLocation = false;
			}
			else
			{
				if(!startAnimation)
				{
					holdLocation = false;
					
					// Drags of less than 10 m send nothing.
					if(distanceBetween(position.target.latitude, position.target.longitude, cam_lat, cam_lon) >= 10)
				 	{
						Handler handler = new Handler();
			    		handler.postDelayed(new Runnable() 
			    		{
							public void run() 
							{
					 			sendCamLocation(position.target.latitude, position.target.longitude);
							}
			    		}, 2000);
				 	}	
				}			 	
			 	 
			}
    	  

	    	if(!updatingCameraLocation)
			{
				// Slot 95 is the building fire sound.
				checkObjectStatusSound(95);
				
				curZoomLevel = position.zoom;
				
				if(prevZoomLevel != curZoomLevel)
				{
					try 
					{
						setIconZoom();
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
				  	
			}
    	
    	}
        
    }
    
    /**
     * Rescales icons on a worker thread, only when the zoom is at least one level away from the
     * last applied level. Small moves add up because prevZoomLevel changes only when a rescale
     * runs: 16 to 16.6 does nothing, a further move to 17.1 triggers it.
     */
    private void setIconZoom() throws InterruptedException
    {
    	if(playerInit())
    	{
	    	Thread thread = new Thread(new Runnable() 
	 	    {
	 		    public void run()
	 		    {	
	 		    	double deltaZoom = prevZoomLevel - curZoomLevel;
	 		    	
	 		    	if(deltaZoom < 0)
	 		    	{
	 		    		deltaZoom *= -1;
	 		    	}
	 		    	
	 		    	if(!(deltaZoom < 1))
	 		    	{
	 		    		gameBar.resetLoadProgress(1);
			    		setIconZoomThread();
	 		    	}

	 		    }
	 	    });
	 	    thread.start();
    	}
   	}
    
    /**
     * Applies the current zoom to every visible building and unit, reapplying each one's plasma
     * after the icon change, and shows progress for each list in turn. prevZoomLevel is updated
     * before the loops, so a second call for the same zoom returns at once.
     */
    private void setIconZoomThread()
    {
    	try
    	{
    		if(prevZoomLevel == curZoomLevel)
    		{
	    		return;
    		}
    		
    		prevZoomLevel = curZoomLevel;
    		
    		List<Object> o_list = getObjectsList();
    		
			gameBar.resetLoadProgress(o_list.size());
			
			for(int x=0; x<o_list.size(); x++)
    		{
				gameBar.setLoadProgress(x+1);
				Object obj = o_list.get(x);
				obj.setIconZoom(curZoomLevel);
				obj.setPlasma(obj.plasma);
    		}	  
			
    		List<Player> p_list = getPlayersList();
			
			gameBar.resetLoadProgress(p_list.size());
			
			for(int x=0; x<p_list.size(); x++)
    		{
				gameBar.setLoadProgress(x+1);
				Player plr = p_list.get(x);
				plr.setIconZoom(curZoomLevel);
				plr.setPlasma(plr.plasma);
    		}
			
			
    	}
    	finally
    	{
    		gameBar.resetLoadProgress(0);
    	}
    		
    }
    
	/**
	 * Resumes following the selected unit and moves the camera to it; returning true consumes the
	 * click so the map does not also move to the device location.
	 */
	@Override
	public boolean onMyLocationButtonClick() 
	{
		if(playerInit())
		{
			holdLocation = true;
			updateCameraLocation(currentPlayer.getLocationA());
		}
		return true;
	}
    
	/**
	 * Gameplay is ready only when a client exists and is connected and both the own commander and
	 * a selected unit exist; nearly every handler checks this first.
	 */
	public boolean playerInit()
	{
		if(tcpClient != null && tcpClient.connected && player != null && currentPlayer != null)
		{
			return true; 
		}
		else
		{
			return false;
		}
	}

	/**
	 * Feeds device movement into the own commander, only while it is the selected unit. At 10 m or
	 * more from the unit the camera follows; from 1 m on the unit moves and update_location is
	 * sent. A 5 m step moves the unit but not the camera, and movement below 1 m is ignored.
	 */
	@Override
	public void onMyLocationChange(Location location) 
	{
		if(playerInit() && player == currentPlayer)
  	  	{
			float distance = distanceBetween(that.player.lat, that.player.lon, location.getLatitude(), location.getLongitude());
			
		  	if (distance >= 10)
		  	{
		  		updateCameraLocation(location);
		  	}
		  	
		  	if(distance >= 1)
		  	{
		  		that.player.setLocation(location);
		  		updateLocation(player, player.lat, player.lon);		  	
		  	}
		  	
  	  	}
		
	}
	  
	
	/**
	 * Resolves a tapped marker. An own unit, or one whose parent is this user, becomes the
	 * selected unit in scan mode and is refused with a sound in war mode; an own building is
	 * logged as SCAN. Foreign markers are logged as TARGET and, in war mode, fired at. Returning
	 * true consumes the click; returning false lets the map run its default marker behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) 
	{
		if(!objectsLoaded || !playerInit())
			return false;
		
		holdLocation = false;
		
		Player obj_player = getPlayerByMarker(marker);

		if(obj_player != null)
		{
			if(obj_player.id == this.user_id || obj_player.parent_id == this.user_id)
			{
				if(isWarMode())
				{
					outOfFireSound();
					setConsole("DENY", obj_player.getTitle(0));
					return false;
				}
				
				setCurrentPlayer(obj_player);
				getCurrentPlayer().showWeapons();
				
				return true;
			}
			else
			{
				
				setConsole("TARGET", obj_player.getTitle(0));
			}
		}
		
		Object obj = getObjectByMarker(marker);
		
		if(obj != null)
		{
			if(obj.owner_id == this.user_id)
			{
				if(isWarMode())
				{
					outOfFireSound();
					setConsole("DENY", obj.getTitle(0));
					return false;
				}
				
				setConsole("SCAN", obj.getTitle(0));
	
				return true;
			}
			else
			{
				
				setConsole("TARGET", obj.getTitle(0));
			}
		}
		
		unselectBuildingLocation();
		
		if(playerInit() && isWarMode())
		{
			Fire(marker.getPosition());
			return true;
		}
	
		return false;
	}
	
/**
 * Draws one red ring and fades its stroke alpha from 128 to 96, 48 and 0 at 0, 100 and 200 ms,
 * removing it at 300 ms. The whole body is posted because circles are drawn on the UI thread.
 */
private void fastFadeOutRedCircleThread(final LatLng location, final int radius)
{
	runOnUiThread(new Runnable() 
	{
        public void run() 
        {	
        	final Circle circle = drawCircle(location, radius, Color.TRANSPARENT, 0x80FF0000);
        	
        	circle.setStrokeWidth(5);
        	
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.setStrokeColor(Color.argb(96, 255, 0, 0));
    			}
    			
    		}, 0);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.setStrokeColor(Color.argb(48, 255, 0, 0));
    			}
    			
    		}, 100);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.setStrokeColor(Color.TRANSPARENT);
    				
    			}
    			
    		}, 200);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.remove();
    			}
    			
    		}, 300);
        }
	});
}

/**
 * Same ring fade as the fast version but each step comes 100 ms later, so a ring lives 400 ms.
 */
private void fadeOutRedCircleThread(final LatLng location, final int radius)
{
	runOnUiThread(new Runnable() 
	{
        public void run() 
        {	
        	final Circle circle = drawCircle(location, radius, Color.TRANSPARENT, 0x80FF0000);
        	
        	circle.setStrokeWidth(5);
        	
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.setStrokeColor(Color.argb(96, 255, 0, 0));
    			}
    			
    		}, 100);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.setStrokeColor(Color.argb(48, 255, 0, 0));
    			}
    			
    		}, 200);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.setStrokeColor(Color.TRANSPARENT);
    				
    			}
    			
    		}, 300);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				circle.remove();
    			}
    			
    		}, 400);
        }
	});
}

/**
 * Draws a 7 px red line from shooter to impact, fades it in 100 ms steps and removes it after 400
 * ms.
 */
private void DrowFireLineThread(final LatLng userLocation, final LatLng location)
{
	runOnUiThread(new Runnable() 
	{
        public void run() 
        {	

        	PolylineOptions lineOptions = new PolylineOptions()
            .add(userLocation, location)
            .width(7)
            .color(Color.RED);
        	
        	final Polyline line = googleMap.addPolyline(lineOptions);
        	
    		Handler handler = new Handler();
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				line.setColor(Color.argb(96, 255, 0, 0));
    			}
    			
    		}, 100);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				line.setColor(Color.argb(48, 255, 0, 0));
    			}
    			
    		}, 200);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				line.setColor(Color.TRANSPARENT);
    				
    			}
    			
    		}, 300);
    		
    		handler.postDelayed(new Runnable() 
    		{
    			public void run() 
    			{
    				line.remove();
    			}
    			
    		}, 400);
        }
	});
}

	/**
	 * Adds a circle with the radius in meters and the given ARGB colours and returns it so the
	 * caller can fade or remove it.
	 */
	private Circle drawCircle(LatLng location, int radius, int fillColor, int strokeColor)
	{		
		CircleOptions circleOptions = new CircleOptions()
	     .center(new LatLng(location.latitude, location.longitude))
	     .radius(radius) // In meters
	     .fillColor(fillColor)
	     .strokeColor(strokeColor)
	     .strokeWidth(5);

		return googleMap.addCircle(circleOptions);

	}
	
	/**
	 * Shows a shot: the tracer from the shooter after 30 ms, then rings growing from 1 m to radius
	 * in steps of speed, each at x*30 ms. With radius 10 and speed 3, rings of 1, 4, 7 and 10 m
	 * appear at 30, 120, 210 and 300 ms. The device vibrates radius*10 ms, here 100 ms, straight
	 * away on the calling thread.
	 */
	private void drawExplosion(final LatLng location, final int radius, final int capacity, final int speed, final Player player)
	{
		if(player != null)
		{
			runOnUiThread(new Runnable() 
			{
	            public void run() 
	            {	

	        		Handler handler = new Handler();
	        		handler.postDelayed(new Runnable() 
	        		{
	        			public void run() 
	        			{
	        				DrowFireLineThread(new LatLng(player.lat, player.lon), location);
	        				
	        			}
	        			
	        		}, 30);
	        		
	        		Handler handler2 = new Handler();
	        		
	        		for(int x = 1; x<=radius; x+=speed)
	        		{
	        			final int f_x = x;
	    				handler2.postDelayed(new Runnable() 
	    	    		{
	    	  	  			public void run() 
	    	  	  			{
	    	  	  				fadeOutRedCircleThread(location, f_x);
	    	  	  			}
	    	  	  		}, x * 30);
	        		}
	            }
			});
	        vibrator.vibrate(radius * 10);
		}

	}
	
	/**
	 * Marks a click with five rings of 0 to 4 m started at 0, 30, 60, 90 and 120 ms, each using
	 * the fast fade. Nothing is drawn before the own commander exists.
	 */
	private void drawClick(final LatLng location)
	{
		if(player != null)
		{
			runOnUiThread(new Runnable() 
			{
	            public void run() 
	            {	            	
	        		Handler handler2 = new Handler();
	        		
	        		for(int x = 0; x <=4; x++)
	        		{
	        			final int f_x = x;
	    				handler2.postDelayed(new Runnable() 
	    	    		{
	    	  	  			public void run() 
	    	  	  			{
	    	  	  				fastFadeOutRedCircleThread(location, f_x);
	    	  	  			}
	    	  	  		}, x * 30);
	        		}
	            }
			});
		}
	}
	
	/**
	 * Requests a new building: plays the construction sound from slot 97 scaled by distance to the
	 * camera and sends set_object with the type, the spot and the camera centre. Nothing is added
	 * locally here.
	 */
	public void setObject(int type, LatLng location)
	{
		if(playerInit())
		{
			float distance = distanceBetween(location.latitude, location.longitude, cam_lat, cam_lon);
			playSound(this, sp, soundArray[97], 0, distance, maxInfraSoundDistance);
			tcpClient.responseServer("{'code': 'set_object', 'type': '" + type + "', 'lat':'"+location.latitude+"', 'lon': '"+ location.longitude+"', 'cam_lat':'"+cam_lat+"', 'cam_lon': '"+ cam_lon+"'}");			
		}
	}
	
	/**
	 * True when a circle of the given radius at location overlaps any visible building of the
	 * requested type, OTHER meaning any type. Overlap is distance <= radius + obj_radius, so a 20
	 * m circle 45 m from a building of radius 30 touches it.
	 */
	private boolean objectTouchRadius(LatLng location, int radius, ObjTypes objType)
	{
		List<Object> o_list = getObjectsList();
		
		for(int x=0; x<o_list.size(); x++)
		{
			int obj_radius = o_list.get(x).radius;
			
			double distance = distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude);
			
			if(distance <= radius + obj_radius)
			{
				if(objType == ObjTypes.OTHER)
				{
					return true;
				}
	    		if(o_list.get(x).btype == objType)
	    		{
	    			return true;
	    		}		
			}
		}	
	
		return false;
	}
	
	/**
	 * True when location lies inside the area of a visible building of the requested type, OTHER
	 * meaning any type; only the building's own radius is compared.
	 */
	private boolean objectInRadius(LatLng location, int radius, ObjTypes searchObjType)
	{
		List<Object> o_list = getObjectsList();
		
		for(int x=0; x<o_list.size(); x++)
		{
			double obj_radius = o_list.get(x).radius;
			
			double distance = distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude);
			
			if(distance <= obj_radius)
			{
				if(searchObjType == ObjTypes.OTHER)
				{
					return true;
				}
				if(o_list.get(x).btype == searchObjType)
				{
					return true;
				}		
			}
		}	
	
		return false;
	}
	
	/**
	 * Like objectInRadius, but OTHER matches only buildings whose intType is above 1, which with
	 * the ObjTypes order leaves out OTHER and MINER; a miner's area never blocks here, while any
	 * other building's area does.
	 */
	private boolean objectCrosRadius(LatLng location, ObjTypes searchObjType)
	{
		List<Object> o_list = getObjectsList();
		
		for(int x=0; x<o_list.size(); x++)
		{
			double obj_radius = o_list.get(x).radius;
			long obj_type = o_list.get(x).intType;
			
			double distance = distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude);
			
			if(distance <= obj_radius)
			{
				if(searchObjType == ObjTypes.OTHER)
				{
					if(obj_type > 1)
					{
						return true;
					}
				}
				else if(o_list.get(x).btype == searchObjType)
				{
					return true;
				}		
			}
		}	
	
		return false;
	}
	
	/**
	 * Highest build_index among visible buildings inside the area of any miner whose area contains
	 * location, the miner included; 0 when no miner covers it. CheckBulding uses it to allow at
	 * most one step above what is already built there.
	 */
	private int getBuildIndex(LatLng location)
	{
		int index = 0;
		List<Object> o_list = getObjectsList();
		
		for(int x=0; x<o_list.size(); x++)
		{
			int obj_radius = o_list.get(x).radius;
			
			if(o_list.get(x).btype == ObjTypes.MINER)
			{
				double distance = distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude);
				
				if(distance <= obj_radius)
				{
					List<Object> plasma_list = getObjectsInRadius(new LatLng(o_list.get(x).lat, o_list.get(x).lon), obj_radius);
					
					for(int y=0; y<plasma_list.size(); y++)
					{
						if(plasma_list.get(y).build_index > index)
						{
							index = plasma_list.get(y).build_index;
						}
					}
				}
			}
		}	
	
		return index;
	}

	/**
	 * Decides whether a building may go at location. Id 1 needs its circle clear of every miner
	 * circle. Ids 2 to 10 need the spot inside a miner's area, outside every non-miner building's
	 * area, and a build_index at most one above the local highest, so with a highest of 2 an index
	 * of 3 passes and 4 does not. Any other id or a null location returns false.
	 */
	public boolean CheckBulding(LatLng location, GameItemBtn building)
	{
		
		if(location != null)
		{
			int btype = building.id;
		 
			int radius = building.radius;
			
			int build_index = building.build_index;
						
			switch(btype) 
			{
		        case 1: 
		        	return !objectTouchRadius(location, radius, ObjTypes.MINER);
		        case 2:
		        case 3:
		        case 4:
		        case 5:
		        case 6:
		        case 7:
		        case 8:
		        case 9:
		        case 10:
		        	return objectInRadius(location, radius, ObjTypes.MINER) && !objectCrosRadius(location, ObjTypes.OTHER) && build_index <= getBuildIndex(location) + 1;

		        default: return false;
		    }
		}	
		
		return false;
	
	}
	
	/**
	 * Stores the point as the last click and shows it in the game bar labels on the UI thread.
	 */
	private void showLocation(LatLng location)
	{
		long_click_lat = location.latitude;
		long_click_lon = location.longitude;
		
		runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	xCoordTextView.setText("X " + long_click_lat);
        		yCoordTextView.setText("Y " + long_click_lon);
            }
        });
	}
	
	/**
	 * A long click opens building placement once objects are loaded: scan mode, a small ring at
	 * the spot, and the game bar lists what can be built there.
	 */
	@Override
	public void onMapLongClick(LatLng location) 
	{
		showLocation(location);
		
		if(objectsLoaded)
		{
			setGameMode(false);
			selectBuildingLocation(location);
			gameBar.showAvailBuildings(location);
		}

	}

	/**
	 * A plain click needs the player ready. In war mode it fires at the point; otherwise it marks
	 * the click and, for a selected drone, starts a walk or, if one is running, only changes its
	 * target, which the running loop uses at its next step. An open building list is closed by
	 * switching to scan mode first.
	 */
	@Override
	public void onMapClick(LatLng location) 
	{
		if(!playerInit())
			return;
		
		holdLocation = false;
		
		showLocation(location);
		
		if(userGuide == 1)
		{
			setConsole("SYS", "Use Long Click on Map to Build...");
			userGuide = 2;
		}
		
		unselectBuildingLocation();
		
		if(gameBar.hasBuildings)
			setGameMode(false);
		
		if(isWarMode())
		{			
			Fire(location);
		}
		else
		{
			drawClick(location);
			if(currentPlayer.type == DynamicObjTypes.DRON)
			{
				if(moveLocation == null)
				{
					moveLocation = location;
					movePlayer();
				}
				else
				{
					moveLocation = location;
				}
			}
		}
	}
	
	/**
	 * Replaces any earlier selection ring with a 4 m half-transparent red dot.
	 */
	private void selectBuildingLocation(final LatLng location)
	{
		runOnUiThread(new Runnable() 
	   	{
	        public void run() 
	        {	
	        	unselectBuildingLocation();
	        	selectionCircle = drawCircle(location, 4, 0x80FF0000, 0x80FF0000);	   
	        }
		});
	}
	
	/**
	 * Removes the selection ring, if one was drawn, on the UI thread.
	 */
	public void unselectBuildingLocation()
	{
		runOnUiThread(new Runnable() 
		{
	         public void run() 
	         {	
	        	 if(selectionCircle != null)
	        		 selectionCircle.remove();
	         }
		});
	}
	
	/**
	 * Uniform random value with min included and max excluded, since Math.random returns values in
	 * [0, 1).
	 */
	double randomWithRange(double min, double max)
	{
		double range = (max - min);     
		double fraction = (Math.random() * range);
		return fraction + min;
	}
	
	/**
	 * Picks a point in the square of plus or minus range degrees around the coordinates; used to
	 * scatter shots.
	 */
	private double[] createRandLocation(double latitude, double longitude, double range)
	{
		double rand_lat = randomWithRange(latitude - range, latitude + range);
		double rand_lon = randomWithRange(longitude - range, longitude + range);
		
		return new double[] {rand_lat, rand_lon};
		

	}
	
	/**
	 * Damage falls off linearly from full capacity at the centre to 0 at the edge, in whole
	 * percent with integer division: capacity 100, radius 50 and 10 m give 40/50 = 80 percent, so
	 * 80.
	 */
	private int getDamageValue(int FireCapacity, int FireRadius, int distance)
	{
		int damageDistance = FireRadius - distance;		
		int DamagePercent = (int)(((double)damageDistance / FireRadius) * 100);		
		return FireCapacity * DamagePercent / 100;
	}
	
	/**
	 * Fires the current unit's selected weapon at a point, only in war mode with a weapon chosen.
	 * The impact is scattered by 0.0001 degrees plus the distance over five million, so a 10 km
	 * shot lands up to 0.0021 degrees off. Range and ammo are checked in turn; the first failure
	 * is logged and the out-of-range sound plays. A valid shot uses one round, shows the effect,
	 * predicts each hit's damage, reports each target whose plasma would drop from above 0 to 0 or
	 * less, and sends one fire message listing all targets in the weapon radius.
	 */
	private void Fire(LatLng fireToLocation)
	{	
		xCoordTextView.setText("X " + fireToLocation.latitude);
		yCoordTextView.setText("Y " + fireToLocation.longitude);
		
		gameBar.resetToWeapons();
		
		if(playerInit() && getCurrentPlayer().selectedWeapon > -1 && isWarMode())
		{
			GameItemBtn selectedWeaponBtn = gameBar.weapons.get(getCurrentPlayer().selectedWeapon);

			float distance = distanceBetween(getCurrentPlayer().lat, getCurrentPlayer().lon, fireToLocation.latitude, fireToLocation.longitude);
			
			// scatter of the hit point grows with the firing distance
			double distance_koef = distance / 5000000f;
			double random_range = 0.0001 + distance_koef;
			
			double[] randomLocation = createRandLocation(fireToLocation.latitude, fireToLocation.longitude, random_range);
			
			double r_latitude = randomLocation[0];
			double r_longitude = randomLocation[1];
			
			boolean allowFire = true;
			
			if(distance > selectedWeaponBtn.max_distance)
			{
				allowFire = false;
				setConsole("SYS", "TOO FAR AWAY TO FIRE!");
			}else 
			if(distance <  selectedWeaponBtn.min_distance)
			{
				allowFire = false;
				setConsole("SYS", "TOO CLOSE TO FIRE!");	
			}else
			if(!(selectedWeaponBtn.getItemsNum() > 0))
			{
				allowFire = false;
				setConsole("SYS", "OUT OF AMMO!");	
			}
			
			if(allowFire)
			{			
				selectedWeaponBtn.setItemsNum(selectedWeaponBtn.getItemsNum() - 1);
				selectedWeaponBtn.getItemsNumText().setText(String.valueOf(selectedWeaponBtn.getItemsNum()));
				selectedWeaponBtn.requestLayout();
			
				int radius = gameBar.weapons.get(getCurrentPlayer().selectedWeapon).radius;
				int capacity = gameBar.weapons.get(getCurrentPlayer().selectedWeapon).capacity;
				
				setEffects(ObjEffects.FIRE, new LatLng(r_latitude, r_longitude), selectedWeaponBtn.id, radius, capacity, getCurrentPlayer().id);
				
				// Hit lists are written as JSON-like text with single quotes and appended to the
				// fire message at the end.
				String players_str = "'players': [";
				String objects_str = "";
				List<Player> l_players = getPlayersInRadius(new LatLng(r_latitude, r_longitude), selectedWeaponBtn.radius);
				List<Object> l_objects = getObjectsInRadius(new LatLng(r_latitude, r_longitude), selectedWeaponBtn.radius);
				
				int x;
				
				int fire_distance;
				int damage;
				int plasma;
				
				for(x=0; x<l_players.size(); x++)
				{
					if(x > 0) players_str += ",";
					players_str += "{'id':'" + l_players.get(x).id + "'}";
					
					fire_distance = (int)distanceBetween(r_latitude, r_longitude, l_players.get(x).lat, l_players.get(x).lon);
					
					if(fire_distance <= radius)
					{
						damage = getDamageValue(capacity, radius, fire_distance);
											
						plasma = l_players.get(x).plasma;
						int before_fire_plasma = plasma;
						plasma -= damage;
						
						l_players.get(x).setPlasma(l_players.get(x).plasma);
						
						// Only a drop from above 0 to 0 or below counts, so targets already at 0
						// are not reported again.
						if(plasma <= 0 && before_fire_plasma > 0)
						{
							float distanceToCamera = distanceBetween(fireToLocation.latitude, fireToLocation.longitude, cam_lat, cam_lon);
							
							// A destroyed commander plays the alarm from slot 94, a drone the
							// destroy sound from slot 98.
							switch(l_players.get(x).type)
							{
								case PLAYER:
									playSound(this, sp, soundArray[94], 0, distanceToCamera, maxExplosionSoundDistance);
									break;
								case DRON:
									playSound(this, sp, soundArray[98], 0, distanceToCamera, maxExplosionSoundDistance);
									break;
								default:
									playSound(this, sp, soundArray[94], 0, distanceToCamera, maxExplosionSoundDistance);
									break;
							}
							
							// eff_type carries the EXPLOSION ordinal, sent with the scattered
							// impact point and the weapon's data.
							String responceString = "{'code': 'effect', 'id': '"+ l_players.get(x).id +"', 'eff_type': '" + ObjEffects.EXPLOSION.ordinal() + "', 'weapon_id':'" + selectedWeaponBtn.id + "', 'radius':'" + selectedWeaponBtn.radius + 
    		  							   		"', 'capacity':'" + selectedWeaponBtn.capacity + "', 'lat':'"+ r_latitude +"', 'lon': '"+ r_longitude +"'}";
							tcpClient.responseServer(responceString);    		
						}
					}					
				}
				
				players_str += "]";
				
				objects_str = "'objects': [";
				
				for(x=0; x<l_objects.size(); x++)
				{
					if(x > 0) objects_str += ",";
					objects_str += "{'id':'" + l_objects.get(x).id + "'}";
					
					fire_distance = (int)distanceBetween(r_latitude, r_longitude, l_objects.get(x).lat, l_objects.get(x).lon);
					
					if(fire_distance <= radius)
					{
						damage = getDamageValue(capacity, radius, fire_distance);
											
						plasma = l_objects.get(x).plasma;
						int before_fire_plasma = plasma;
						plasma -= damage;
										
						l_objects.get(x).setPlasma(l_objects.get(x).plasma);
						
						if(plasma <= 0 && before_fire_plasma > 0)
						{
							float distanceToCamera = distanceBetween(fireToLocation.latitude, fireToLocation.longitude, cam_lat, cam_lon);
							
							playSound(this, sp, soundArray[98], 0, distanceToCamera, maxExplosionSoundDistance);
							
							String responceString = "{'code': 'effect', 'id': '"+ l_objects.get(x).id +"', 'eff_type': '" + ObjEffects.EXPLOSION.ordinal() + "', 'weapon_id':'" + selectedWeaponBtn.id + "', 'radius':'" + selectedWeaponBtn.radius + 
									   		"', 'capacity':'" + selectedWeaponBtn.capacity + "', 'lat':'"+ r_latitude +"', 'lon': '"+ r_longitude + "'}";
							tcpClient.responseServer(responceString);    		
						}
					}				
				}
					
				objects_str += "]";
				
				String responceString = "{'code': 'fire', 'id': '"+ currentPlayer.id +"', " + players_str + "," + objects_str +", 'weapon_id':'" + selectedWeaponBtn.id + "', 'radius':'" + selectedWeaponBtn.radius + 
	  							   		"', 'capacity':'" + selectedWeaponBtn.capacity + "', 'lat':'"+ r_latitude +"', 'lon': '"+ r_longitude + "'}";
				tcpClient.responseServer(responceString);    
				
			}			
			else
			{
				outOfFireSound();
			}
		}
	}
		
	/**
	 * Plays the refusal sound at a fixed 40 m, which against the 400 m range gives volume (400 -
	 * 40) / 400 = 0.9.
	 */
	public void outOfFireSound() 
	{
		float distanceToCamera = 40;
		playSound(this, sp, soundArray[99],0, distanceToCamera, maxInfraSoundDistance);
	}
	
	/**
	 * Removes the first unit with the id from the map and from players, hidden or not; my_players
	 * is not touched.
	 */
	private void hidePlayer(long id)
	{
		for(int i=0; i<players.size(); i++)
		{
			Player temp_player = players.get(i);
			if(temp_player.id == id)
			{
				temp_player.hide();
				players.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Moves a unit on the map on the UI thread and sends update_location with its id, type and
	 * unit_type ordinals, parent and coordinates. Does nothing until the player is ready.
	 */
	private void updateLocation(final Player obj_player, final double lat, final double lon)
	{		
		if(playerInit())
		{
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	            {
	            	obj_player.setLocation(new LatLng(lat, lon));
	            }
	        });			
			
			String responceString = "{'code': 'update_location', 'id': '"+ obj_player.id +"','type': '"+ obj_player.type.ordinal() + "','unit_type': '"+ obj_player.unitType.ordinal() + "','parent_id': '"+ obj_player.parent_id +"','lat':'"+lat+"','lon': '"+ lon+"'}";
			tcpClient.responseServer(responceString); 
		}
	}
	
	/**
	 * Stores the camera centre even before the player is ready, so sound distances use it, then
	 * sends cam_location; unlike the other requests this one uses double-quoted JSON.
	 */
	private void sendCamLocation(double lat, double lon)
	{
		cam_lat = lat;
		cam_lon = lon;
		
		if(playerInit())
		{
			String responceString = "{\"code\": \"cam_location\", \"lat\":\"" + lat + "\", \"lon\":\"" + lon + "\"}";
			tcpClient.responseServer(responceString);
		}
	}
	
	/**
	 * Sends get_players for the area around the point; like get_objects and get_units below, it is
	 * skipped until the player is ready.
	 */
	private void getPlayers(double lat, double lon)
	{
		if(playerInit())
		{
			String responceString = "{'code': 'get_players', 'lat':'"+ lat +"', 'lon': '"+ lon +"'}";
			tcpClient.responseServer(responceString);
		}
	}
	
	private void getObjects(double lat, double lon)
	{
		if(playerInit())
		{
			String responceString = "{'code': 'get_objects', 'lat':'"+ lat +"', 'lon': '"+ lon +"'}";
			tcpClient.responseServer(responceString);
		}
	}
	
	private void getUnits(double lat, double lon)
	{
		if(playerInit())
		{
			String responceString = "{'code': 'get_units', 'lat':'"+ lat +"', 'lon': '"+ lon +"'}";
			tcpClient.responseServer(responceString);
		}
	}
	
	/**
	 * Moves another user's visible unit to a server position; the user's own id is ignored and an
	 * unknown id is logged.
	 */
	private void object_location(long id, LatLng location) 
	{	
		if(this.user_id != id)
		{
			Player obj = this.getPlayer(id);
			if(obj != null)
			{
				obj.setLocation(location);
			}
			else
			{
				setConsole("SYS", "Wrong object id throw - object_location!");
			}
		}
	}
	
	/**
	 * Walks the selected drone toward moveLocation one step every 400 ms. Within 300 m it jumps to
	 * the target and the walk ends; otherwise the remaining distance is split into distance/300
	 * whole steps and one is taken, so 1000 m gives 3 steps of a third each. Each step starts from
	 * the current position and the camera follows. Selecting a non-drone unit stops the loop at
	 * its next step.
	 */
	private void movePlayer()
	{		
		if(currentPlayer != null && currentPlayer.type == DynamicObjTypes.DRON && moveLocation != null)
		{
			double from_lat = currentPlayer.lat;
			double from_lon = currentPlayer.lon;
			
			double to_lat = moveLocation.latitude;
			double to_lon = moveLocation.longitude;
			
			int distance = (int)distanceBetween(from_lat, from_lon, to_lat, to_lon);
				
			if(distance <= stepLength)
			{
				updateLocation(currentPlayer, to_lat, to_lon);
				moveLocation = null;
			}
			else
			{
				int steps = distance / stepLength;
				
				double direction_lat = to_lat - from_lat;
				double direction_lon = to_lon - from_lon;
				
				double step_lat = direction_lat / steps;
				double step_lon = direction_lon / steps;
								
				double new_lat = currentPlayer.lat + step_lat;
				double new_lon = currentPlayer.lon + step_lon;
				
				updateLocation(currentPlayer, new_lat, new_lon);
				updateCameraLocation(currentPlayer.getLocationA());
				
				runOnUiThread(new Runnable() 
		        {
		            public void run() 
		            {
		            	Handler handler = new Handler();
		            	handler.postDelayed(new Runnable()
		            	{
		            		public void run() 
		            		{
		            			movePlayer();
		            		}
		            	}, moveInterval);
		            	
		            	
		            }
		        });
			}
		}
	}
	
	/**
	 * War mode is gameMode being true.
	 */
	public boolean isWarMode()
	{
		return gameMode;		
	}
	
	
	/**
	 * Switches between war and scan mode once the player is ready and objects are loaded; earlier
	 * calls are ignored. Both modes clear the build selection and reset the game bar to weapons.
	 * War mode selects a weapon if there is one and shows a red label; scan mode shows a yellow
	 * label, unclicks all bar items and sets the selected unit's fire range to 0.
	 */
	public void setGameMode(final boolean gameMode)
	{
		if(playerInit() && objectsLoaded)
		{
			this.gameMode = gameMode;
			
			unselectBuildingLocation();
			
			final TextView gameModeLabel = (TextView)findViewById(R.id.gameModeLabel);		
			gameBar.resetToWeapons();
			
			runOnUiThread(new Runnable()
			{
		         public void run() 
		         {
		        	 if(gameMode)
					 {
						 	if(gameBar.weapons.size() > 0)
						 		gameBar.selectWeapon();
							gameModeLabel.setText("WAR MODE");	
							gameModeLabel.setTextColor(Color.RED);
		        	 }
		        	 else
		        	 {
		        		 	gameModeLabel.setText("SCAN MODE");	
						 	gameModeLabel.setTextColor(Color.parseColor("#f8bf12"));
						 	gameBar.setAllUnclicked();
						 	currentPlayer.setFireRange(0, 0);
					 }
					 	
		         }
			});
		}
		
	}
	
	/**
	 * New list of units that are not hidden and are marked listed; lookups by id or marker search
	 * only these.
	 */
	public List<Player> getPlayersList()
	{
		List<Player> l_players = new ArrayList<Player>();
		
		for(int i=0; i<players.size(); i++)
		{
			if(players.get(i).hided == false && players.get(i).listed)
			{
				l_players.add(players.get(i));
			}
		}
		
		return l_players;
	}
	
	/**
	 * Same filter applied to the user's own units.
	 */
	public List<Player> getMyPlayersList()
	{
		List<Player> l_players = new ArrayList<Player>();
		
		for(int i=0; i<my_players.size(); i++)
		{
			if(my_players.get(i).hided == false && my_players.get(i).listed)
			{
				l_players.add(my_players.get(i));
			}
		}
		
		return l_players;
	}
	

	/**
	 * New list of buildings that are not hidden; placement checks, area queries and zoom updates
	 * use it.
	 */
	private List<Object> getObjectsList()
	{
		List<Object> l_objects = new ArrayList<Object>();
		
		for(int i=0; i<objects.size(); i++)
		{
			if(objects.get(i).hided == false)
			{
				l_objects.add(objects.get(i));
			}
		}
		
		return l_objects;
	}
	
	Player getPlayer(long id)
	{
		List<Player> l_players = getPlayersList();
		
		for(int i=0; i<l_players.size(); i++)
		{
			if(l_players.get(i).id == id)
			{
				return l_players.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Matches a map marker to a visible unit by Marker.equals.
	 */
	private Player getPlayerByMarker(Marker marker)
	{
		List<Player> l_players = getPlayersList();
		
		for(int i=0; i<l_players.size(); i++)
		{
			if(l_players.get(i).marker.equals(marker))
			{
				return l_players.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Finds a building by id among all buildings, hidden ones included, unlike getPlayer and
	 * getObjectByMarker.
	 */
	Object getObject(long id)
	{
	
		for(int i=0; i<objects.size(); i++)
		{
			if(objects.get(i).id == id)
			{
				return objects.get(i);
			}
		}
		
		return null;
	}
	
	private Object getObjectByMarker(Marker marker)
	{
		List<Object> l_objects = getObjectsList();
		
		for(int i=0; i<l_objects.size(); i++)
		{
			if(l_objects.get(i).marker.equals(marker))
			{
				return l_objects.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Visible units within radius meters of a point, used to collect a shot's targets.
	 */
	public List<Player> getPlayersInRadius(LatLng location, int radius)
	{
		List<Player> l_players = new ArrayList<Player>();
		
		List<Player> p_list = getPlayersList();
		
		for(int x=0; x<p_list.size(); x++)
		{
			if(distanceBetween(p_list.get(x).lat, p_list.get(x).lon, location.latitude, location.longitude) <= radius)
			{
				l_players.add(p_list.get(x));
			}
		}
		
		return l_players;
	}
	
	public List<Object> getObjectsInRadius(LatLng location, int radius)
	{
		List<Object> l_objects = new ArrayList<Object>();
		List<Object> o_list = getObjectsList();
		
		for(int x=0; x<o_list.size(); x++)
		{
			if(distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude) <= radius)
			{
				l_objects.add(o_list.get(x));
			}
		}
		
		return l_objects;
	}
	
	
    /**
     * Parses one server message and dispatches on its code. Loading is a chain: buildings sets up
     * the build list and sends get_objects, object_list loads buildings and sends get_units,
     * unit_list loads units, sends get_players, hides the loader and sets objectsLoaded, and
     * player_list adds the remaining units. Half-second sleeps space these steps out. Unknown
     * codes, protocol errors and any exception log the problem, stop reconnection and stop the
     * client.
     */
    @Override
	public void messageReceived(String message)
	{
		try
		{	
			
			// Marks processing as busy; the finally block clears it even when a case returns
			// early.
			this.UIBuzy = true;
			JSONObject jObj = new JSONObject(message);			
			
			String code = jObj.getString("code");

		    switch(code)
		    {	    
		    	case "player_list":
		    		
		    		JSONArray players = jObj.getJSONArray("players");
		    		
		    		setConsole("NET", "SCAN PLAYERS...");
		    		
		    		Thread.sleep(500);
		    		setPlayers(players);
		    		
		    		setConsole("NET", "GAME PLAYERS DONE");
		    		
		    		Thread.sleep(500);
		    		    		
		    	break;
		    	
		    	case "object_list":
		    		
		    		JSONArray objects = jObj.getJSONArray("objects");
		    		Thread.sleep(500);
		    		setObjects(objects);
		    		Thread.sleep(500);  			
		    		getUnits(cam_lat, cam_lon);
		    	    	
	    		break;
	    	
		    	case "dynamic_object":
		    		
		    		int dyn_obj_type = jObj.getInt("type");
		    		int unit_obj_type = jObj.getInt("unit_type");
		    		username = jObj.getString("user_name");
		    		
		    		JSONArray weapons = null;
		    		
		    		if(!jObj.isNull("weapons"))
		    			weapons = jObj.getJSONArray("weapons");
	    			
		    		setDynamicObject(jObj.getLong("id"), 
							 jObj.getLong("parent_id"), 
	    					 username, 
	    					 DynamicObjTypes.values()[dyn_obj_type],
	    					 new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")), 
	    					 jObj.getInt("plasma"), 
	    					 jObj.getInt("capacity"),
	    					 jObj.getInt("level"), 
	    					 weapons,
	    					 UnitTypes.values()[unit_obj_type],
	    					 jObj.getString("title")
	    					 );		    		
	    	    
	    		break;
		    	
		    	case "unit_list":
		    		
		    		JSONArray units = jObj.getJSONArray("units");
		    		setUnits(units);
		    		Thread.sleep(500);
		    		getPlayers(cam_lat, cam_lon);
		    		hideLoaderPanel();
		    		// Needs a selected unit, set up on auth; without one this throws and the catch
		    		// block stops the client.
		    		getCurrentPlayer().showWeapons();
		    		
		    		runOnUiThread(new Runnable()
					{
						public void run() 
						{
							in.setEnabled(true);	
						}
					});	
		    		
		    		objectsLoaded = true;
		    		
	    		break;
	    	
				// Creates the user's commander unit. A latitude of 0 means no stored position, so
				// the device position is polled up to nine times one second apart; without one the
				// client stops for good. A user_id of 0 or less also stops it. Any earlier unit
				// with the same id is removed before the new one is made.
				case "auth":
					
					long s_user_id = jObj.getLong("user_id");
					double user_lat = jObj.getDouble("lat");
					double user_lon = jObj.getDouble("lon");
					user_name = jObj.getString("user_name");
					int plasma = jObj.getInt("plasma");
					int capacity = jObj.getInt("capacity");
					int level = jObj.getInt("level");
					
					
					JSONArray weaponsO = jObj.getJSONArray("weapons");
					
					if(user_lat == 0)
					{
						for(int x=1; x<10; x++)
						{
							requestManagerCurrentLocation();
							
							if(current_location != null)
								break;
							
							Thread.sleep(1000);
						}
						
						if(current_location == null)
						{
							setConsole("SYS", "Could not get current location!");	
				            doReconnect = false;
				            tcpClient.stopClient();			
							return;
						}
													
						user_lat = current_location.getLatitude();
						user_lon = current_location.getLongitude();
					}
					
					this.user_id = s_user_id;
					
					if(this.user_id > 0)
					{
						hidePlayer(user_id);
						
						player = new Player(this, user_id, 0, user_name, new LatLng(user_lat, user_lon), googleMap, true, plasma, 
								    capacity, level, DynamicObjTypes.PLAYER, weaponsO, UnitTypes.OTHER, "BOSS");
						
						// List changes, selection, the first update_location and the camera jump
						// run on the UI thread; the camera centre is sent two seconds later, after
						// the one-second camera animation.
						runOnUiThread(new Runnable()
						{
					         public void run() 
					         {
					        	 that.players.add(that.player);
					        	 that.my_players.add(that.player);
					        	 that.setCurrentPlayer(that.player);
					        	 updateLocation(player, player.lat, player.lon);
					        	 
					        	 showLocation(new LatLng(player.lat, player.lon));
					 			
					 		     updateCameraLocation(player.getLocationA()); 
					 		    
					 		     Handler handler = new Handler();
					 		     handler.postDelayed(new Runnable() 
					 		     {
					  			    public void run() 
					  			    {
					  			    	sendCamLocation(player.getLocationA().getLatitude(), player.getLocationA().getLongitude());
					  			    }
					 		     }, 2000);
					        	 					        					        
		   		         }
						});
						
					}
					else
					{
						setConsole("DIE", "Authorization failed!");										
			            doReconnect = false;
			            tcpClient.stopClient();
			            return;
					}

			        
					break;
					
				// Applies a plasma change to a building and to a unit with the same id, if
				// visible. A negative value is logged as DAMAGE and any other as MINED; the icon
				// is then redrawn at its current zoom.
				case "object_plasma":
					
					long id = jObj.getLong("id");
					int vplasma = jObj.getInt("plasma");
					int value = jObj.getInt("value");
					
					Object obj = this.getObject(id);
					
					if(obj != null && !obj.hided)
					{
						if(value < 0)
						{
							setConsole("DAMAGE", obj.getTitle(value));
						}
						else
						{
							setConsole("MINED", obj.getTitle(value));
						}
						
						obj.setPlasma(vplasma);		
						obj.setIconZoom(obj.currentZoom);
					}			
					
					Player ply = this.getPlayer(id);	
					
					if(ply != null && !ply.hided)
					{
						if(value < 0)
						{
							setConsole("DAMAGE", ply.getTitle(value));
						}
						else
						{
							setConsole("MINED", ply.getTitle(value));
						}
						
						ply.setPlasma(vplasma);		
						ply.setIconZoom(ply.currentZoom);
					}			
				
				break;
					
				// Shows another unit's effect; effects naming the user's commander are skipped.
				// optInt turns missing weapon data into 0, while type and coordinates are
				// required.
				case "effect":
					
					long obj_id = jObj.getLong("id");
					
					int weaponId = jObj.optInt("weapon_id");
					int radius = jObj.optInt("radius");
					int e_capacity = jObj.optInt("capacity");
					
					if(obj_id != this.player.id)
					{
						int effect_type = jObj.getInt("type");
						setEffects(ObjEffects.values()[effect_type], new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")), weaponId, radius, e_capacity, obj_id);
					}

				break;
				
				// Removal runs on the UI thread because it touches markers; the user's own id is
				// never hidden this way.
				case "hide_player":

					final long vid = jObj.getLong("id");
					
					if(this.user_id != vid)
					{
						runOnUiThread(new Runnable()
						{
					        public void run() 
					        {
				        		hidePlayer(vid);
				        	}
						});										        
					}
					
				break;
				
				// A single building added or moved, with the same fields as an object_list entry
				// but read with strict getters.
				case "object":
					
					   		    
					    long o_id = jObj.getLong("id");
					    long o_creator_id = jObj.getLong("creator_id");
			    	    long o_owner_id = jObj.getLong("owner_id");
			    	    username = jObj.getString("user_name");
			    	    int obj_type = jObj.getInt("type");
			    	    int o_radius = jObj.getInt("radius");
			    	    String title =  jObj.getString("title");
			    	    int o_plasma = jObj.getInt("plasma");
			    	    
			    	    int o_level = jObj.getInt("level");
			    	    
			    	    int o_max_capacity = jObj.getInt("max_capacity");
			    	    int o_build_index = jObj.getInt("build_index");

			    	    setObject(o_id, o_creator_id, o_owner_id, username, ObjTypes.values()[obj_type], obj_type, title, o_build_index, o_level, o_plasma, o_max_capacity, o_radius, 
			    	    		new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")));
			    	    
			    		
				break;
				
				// Answers a ping with a ping while the player is ready.
				case "ping":
					
					if(playerInit())
					{
						tcpClient.responseServer("{'code': 'ping'}");
					}
					
				break;
				
				case "object_location":			
					
					object_location(jObj.getLong("id"), new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")));
					
				break;
				
				case "message":
					
					String msg_type = jObj.getString("msg_type");
					
					String msg_code = jObj.getString("msg_code");
					String msg_head = jObj.getString("msg_head");
					String msg_body = jObj.getString("msg_body");
					
					processMessage(msg_type, msg_code, msg_head, msg_body);
					
				break;
				
				// The build list starts the loading chain and leads straight to the object
				// request.
				case "buildings":
					
					JSONArray buildings = jObj.getJSONArray("buildings");
					gameBar.setUpBuildings(buildings);	
					
					Thread.sleep(500);
					getObjects(cam_lat, cam_lon);	
					Thread.sleep(500);
					
				break;
		        
		        case "unknown":
		        	
		        	setConsole("DIE", "Unknown code on Server! ");				
		            doReconnect = false;
		            tcpClient.stopClient();
		        	return;
		        	
		        case "protocol_exception":
		        	
		        	setConsole("DIE", "Server Protocol Exception! - code: " + code);					
		            doReconnect = false;
		            tcpClient.stopClient();
		            return;
		        
		        default:
		        	
		        		        	
		        	setConsole("DIE", "Client Protocol Exception! - code: " + code);					
		            doReconnect = false;
		            tcpClient.stopClient();		            
		       		return;		        	
		    } 
		}
		catch (Exception e) 
        {
			// Logs the stack frames from index 1 onward, the exception message and the raw
			// message, cut to 1000 characters starting at its second character when longer, then
			// stops reconnection and the client.
			int stacks_int = e.getStackTrace().length;
	    	
	    	for(int x = 1; x<stacks_int; x++)
	    	{
    			setConsole("DIE", "Stack #" + x + ":" + e.getStackTrace()[x].getLineNumber());	
    			setConsole("DIE", "Stack #" + x + ":" + e.getStackTrace()[x].getMethodName());	    			
	    		setConsole("DIE", "Stack #" + x + ":" + e.getStackTrace()[x].getClassName() + ": " + e.getStackTrace()[x].getMethodName());		    		
	    	}
	    	
	    	setConsole("DIE", "Ex Message: " + e.getLocalizedMessage());    	
	    	
	    	int m_len = 0;
	    	
	    	if(message.length() > 1000)
	    	{
	    		m_len = 1;
	    		message = String.copyValueOf(message.toCharArray(), m_len, 1000);
	    	}
	    	
			setConsole("DIE", "General Protocol Exception! " + e.getMessage() + " msg: " + message);			
            doReconnect = false;
            tcpClient.stopClient();            
        }
		finally
		{
			this.UIBuzy = false;
		}	
	}
    
	/**
	 * Handles server notices. Only type 1 acts: no_account and stop_client log a fatal line and
	 * stop the client for good, no_space reports a blocked building site; other codes and types 2
	 * to 12 pass silently.
	 */
	public void processMessage(String msg_type, String msg_code, String msg_head, String msg_body)
	{
		switch(msg_type)
		{
			case "1":	
					
					switch(msg_code)
					{
					case "no_account":
						
						setConsole("DIE", "Should be at least one Google Account!");				
			            doReconnect = false;
			            tcpClient.stopClient();
			            
						break;
						
					case "stop_client":
						
						setConsole("DIE", "Wrong Game Client Version - \"" + verName + "\"");				
			            doReconnect = false;
			            tcpClient.stopClient();
						
						break;
						
					case "no_space":
						setConsole("SYS", "Too close to another Construction!");

						break;
					}
					
				break;
			
			case "2":	
				break;
				
			case "3":	
				break;
				
			case "4":	
				break;
				
			case "5":	
				break;
				
			case "6":	
				break;
				
			case "7":	
				break;
				
			case "8":	
				break;
				
			case "9":	
				break;
				
			case "10":	
				break;
				
			case "11":	
				break;
				
			case "12":	
				break;
		}
	}

	/**
	 * Ends the loading screen on the UI thread: stops the text blink, hides both texts and shows
	 * the game buttons; the red image keeps its own animation.
	 */
	public void hideLoaderPanel()
	{	
		runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	that.animation.cancel();
            	that.loadingText2.setAnimation(null); 
            	that.loadingText1.setAnimation(null);
	
            	that.loadingText2.setVisibility(View.GONE); 
            	that.loadingText1.setVisibility(View.GONE);
            	that.GameBtnPanel.setVisibility(View.VISIBLE);
            }
        });
	}

	@Override
	public void onLoadComplete(SoundPool arg0, int arg1, int arg2) 
	{
	}
	
	/**
	 * Tapping a marker's info window fires at the marker in war mode; otherwise nothing happens.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) 
	{
		if(isWarMode())
		{
			Fire(marker.getPosition());
		}
	}

	
	/**
	 * Keys for getTracker's cache; all three map to the same configuration.
	 */
	public enum TrackerName 
	{
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
	}



	/**
	 * An upward swipe opens the console only right after the console output was touched;
	 * touchedView is then cleared so one touch opens it once.
	 */
	@Override
	public void onSwipe(int direction) 
	{
		switch(direction)
		{
		case SimpleGestureFilter.SWIPE_UP : 
			if(touchedView != null)
			{
				setConsole("DEBUG", "SWIPE");
				setConsoleView();
				touchedView = null;
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onDoubleTap() {	
		
	}
	
	/**
	 * Every touch goes to the gesture filter first so swipes are seen anywhere on screen, then is
	 * dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		gestureFilter.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	private SimpleGestureFilter gestureFilter;
	protected View touchedView;
    public int pred_scrollY = 0;
    public int pred_scrollX = 0;
}
