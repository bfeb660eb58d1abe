/*
 * Builds the game's bottom bar by inflating game_bar and wiring its player-cycling, boss and
 * game-mode buttons to the MainActivity given through setParent. It keeps two lists of
 * GameItemBtn, weapons and buildings, each built from a JSON array. The hasWeapons and
 * hasBuildings flags record which list buttonPanel currently shows and decide which list
 * setAllUnclicked resets. Most list and panel changes go through parent.runOnUiThread, so
 * setParent must run before setUpBuildings, setWeapons or any panel call. A load progress bar is
 * driven through progressBarHandler: resetLoadProgress sets its maximum, then setLoadProgress
 * moves it forward.
 */
package evsalor.zone.beta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBar extends LinearLayout
{

	/**
	 * Lets the anonymous runnables, and the GameItemBtn constructors they create, refer to the bar
	 * itself rather than to the runnable.
	 */
	final GameBar that = this;
	
	/**
	 * Weapon buttons in the order of the last setWeapons array; a player's selectedWeapon is an
	 * index into this list.
	 */
	public List<GameItemBtn> weapons;
	public List<GameItemBtn> buildings;

	public TextView labelText;
	public TextView edConsoleOut;
	public Button btnNext;
	public Button btnPrev;
	public Button btnBoss;
	public ImageView imageViewTop;
	public ProgressBar pb;

	public ImageView gameModeBtn;

	public TextView gameModeLabel;

	public LinearLayout specBtnBar;
	public RelativeLayout progressFrame;

	public GameItemBtn itemButton1;
	public GameItemBtn itemButton2;
	public GameItemBtn itemButton3;

	/**
	 * Which list the panel currently shows. resetToWeapons and showAvailBuildings set these as an
	 * opposite pair, and item clicks branch on them.
	 */
	public boolean hasWeapons = false;
	public boolean hasBuildings = false;
	
	/**
	 * Created with the bar, so it posts to the looper of the constructing thread, normally the UI
	 * thread, where progress bar changes must run.
	 */
	public Handler progressBarHandler = new Handler();

	public MainActivity parent;
	Context context;

	
	/**
	 * Sets the maximum to count and empties the bar; setLoadProgress then fills it by index, e.g.
	 * count 4 and index 2 shows half.
	 */
	public void resetLoadProgress(final int count){
		progressBarHandler.post(new Runnable() {
			  public void run() {
				  	pb.setMax(count);
					pb.setProgress(0);
					pb.setVisibility(View.VISIBLE);
			  }
			});
	}
	
	/**
	 * Starts a worker thread whose only job is to post the value back through progressBarHandler,
	 * so callers on any thread can report progress.
	 */
	public void setLoadProgress(final int index) {
		
		  new Thread(new Runnable() {
	          public void run() {
	        	  progressBarHandler.post(new Runnable() {
	      			  public void run() {
	      				pb.setProgress(index);
	      			  }
	      			});
	          }
	     }).start();
	}
	
	public void setParent(MainActivity vParent) {
		parent = vParent;
	}

	public GameBar(Context context)
	{
		super(context);
		this.context = context;
		// parent is not set yet; the view's own queue runs init on the UI thread once it is attached.
		post(new Runnable() {
			public void run()
			{
				init();
			}
		});
	}

	public GameBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public GameBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Inflates game_bar into this view, caches its child views and attaches the click handlers; it
	 * must run before any method that uses buttonPanel, pb or the two lists.
	 */
	private void init()
	{
		inflate(context, R.layout.game_bar, this);

		specBtnBar = (LinearLayout)findViewById(R.id.specialBtnBar);
		specBtnBar.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				
			}
		});

		weapons = new ArrayList<GameItemBtn>();
		buildings = new ArrayList<GameItemBtn>();

		btnNext = (Button)findViewById(R.id.btnNext);
		btnPrev = (Button)findViewById(R.id.btnPrev);
		btnBoss = (Button)findViewById(R.id.btnBoss);
		imageViewTop = (ImageView)findViewById(R.id.imageViewTop);
		
			
		buttonPanel = (LinearLayout)findViewById(R.id.gameButtonPanel);
		progressFrame = (RelativeLayout) findViewById(R.id.progressFrame);
		pb=(ProgressBar) findViewById(R.id.loadProgress);
		
		pb.setVisibility(View.VISIBLE);
		pb.setIndeterminate(false);
		// A maximum of 0 keeps the bar empty until resetLoadProgress supplies the real count.
		pb.setMax(0);
		pb.setProgress(0);
		
	    // SRC_IN keeps the progress drawable's shape and replaces its colour with green.
	    pb.getProgressDrawable().setColorFilter(Color.parseColor("#00FF2F"), PorterDuff.Mode.SRC_IN);

		imageViewTop.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				
			}
		});

		// Cycles forward through the parent's own players; clicks are ignored until the player and
		// the map objects are loaded.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				
				
				
				if(parent == null || !parent.playerInit())
					return;
				
				if(!parent.objectsLoaded)
					return;
								
				// The outgoing player's fire range is cleared to 0, 0 before the selection moves.
				if(parent.getCurrentPlayer()!=null)
					parent.getCurrentPlayer().setFireRange(0, 0);
				
				// Finds the current player by identity and steps one forward, wrapping. With three
				// players and the current one at index 2, next becomes 3, which equals the size,
				// so it resets to 0. If the current player is not in the list, next stays 0.
				int next = 0;
				List<Player> p_list = parent.getMyPlayersList();
				
				for(int x=0;x<p_list.size();x++){
					
					if(p_list.get(x) == parent.getCurrentPlayer()){
						next = x+1;
						if(next == p_list.size())
							next = 0;
							
						break;
					}
				}
				
				parent.setCurrentPlayer(p_list.get(next));
				
				// In war mode, replays a click on the new player's stored weapon, so that weapon's
				// fire range and highlight follow the switch.
				if(parent.isWarMode()){
					selectWeapon();
				}
				
				parent.holdLocation = true;
				parent.updateCameraLocation(p_list.get(next).getLocationA());
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				
				if(parent == null || !parent.playerInit())
					return;
				
				if(!parent.objectsLoaded)
					return;
				
				if(parent.getCurrentPlayer()!=null)
					parent.getCurrentPlayer().setFireRange(0, 0);
				
				int next = 0;
				List<Player> p_list = parent.getMyPlayersList();
				
				// Mirrors btnNext by scanning from the end and stepping back. Index 0 wraps to
				// size minus 1, e.g. 2 with three players, and a current player missing from the
				// list gives 0.
				for(int x=p_list.size()-1;x>=0;x--){
					
					if(p_list.get(x) == parent.getCurrentPlayer()){
						next = x-1;
						if(next<0)
							next = p_list.size()-1;
						break;
					}
				}
				
				parent.setCurrentPlayer(p_list.get(next));
				
				if(parent.isWarMode()){
					selectWeapon();
				}
				
				parent.holdLocation = true;
				parent.updateCameraLocation(p_list.get(next).getLocationA());
			}
		});
		
		// Jumps the selection and the camera straight to parent.player, without clearing the old
		// fire range as the cycling buttons do.
		btnBoss.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				
				if(parent == null || !parent.playerInit())
					return;
				
				if(!parent.objectsLoaded)
					return;
				
				parent.holdLocation = true;
				parent.setCurrentPlayer(parent.player);
				parent.updateCameraLocation(parent.player.getLocationA());
			}
		});

		gameModeLabel = (TextView)findViewById(R.id.gameModeLabel);
		gameModeBtn = (ImageView)findViewById(R.id.gameModeBtn);

		gameModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				parent.setGameMode(!parent.isWarMode());
			}
		});
	}

	public void setLabel(String text, int color) {
	}

	LinearLayout buttonPanel = null;

	/**
	 * Copies the index of the first weapon whose isClicked flag is set into the current player's
	 * selectedWeapon; with no clicked weapon, or no current player, nothing changes.
	 */
	public void setSelectedBtnIndex(){
		for(int x=0;x<weapons.size();x++){
			GameItemBtn btn = weapons.get(x);
			if(btn.isClicked()){
				if(parent.getCurrentPlayer() != null){
					parent.getCurrentPlayer().selectedWeapon = x;
				}
				break;
			}
		}
	}

	/**
	 * The clear is queued on the UI thread first and each button is appended by a later post, so
	 * the list ends in array order. A null array leaves everything as it was.
	 */
	public void setUpBuildings(JSONArray itemsArray)
	{
		if (itemsArray != null)
		{
			
			parent.runOnUiThread(new Runnable() {
				public void run() {
					buildings.clear();
				}
			});

			for (int i = 0; i < itemsArray.length(); i++)
			{
				JSONObject itemJSON = itemsArray.optJSONObject(i);
				// Each GameItemBtn constructor queues its own layout inflation through parent, so
				// parent must already be set.
				final GameItemBtn newButton = new GameItemBtn(context, that, GameItemBtn.BtnTypes.BUILINGS);
				newButton.setClickable(true);
				newButton.setFocusable(false);
				newButton.setFocusableInTouchMode(false);
				newButton.setPadding(0, 0, 0, 1);

				final int id = itemJSON.optInt("id");
				String title = itemJSON.optString("title");
				int radius = itemJSON.optInt("radius");
				int plasma = itemJSON.optInt("plasma");
				int damage = 0;
				int capacity = itemJSON.optInt("capacity");
				int build_index = itemJSON.optInt("build_index");

				newButton.id = id;
				newButton.title = title;
				newButton.radius = radius;
				newButton.plasma = plasma;
				newButton.damage = damage;
				newButton.capacity = capacity;
				newButton.build_index = build_index;

				parent.runOnUiThread(new Runnable() {
					public void run() {
						int itemImageId = 0;

						
						// Building ids 1 to 10 pick drawables b0 to b9, one below the id; any
						// other id leaves image id 0.
						switch (id)
						{
							case 1:
								itemImageId = R.drawable.b0;
								break;
							case 2:
								itemImageId = R.drawable.b1;
								break;
							case 3:
								itemImageId = R.drawable.b2;
								break;
							case 4:
								itemImageId = R.drawable.b3;
								break;
							case 5:
								itemImageId = R.drawable.b4;
								break;
							case 6:
								itemImageId = R.drawable.b5;
								break;
							case 7:
								itemImageId = R.drawable.b6;
								break;
							case 8:
								itemImageId = R.drawable.b7;
								break;
							case 9:
								itemImageId = R.drawable.b8;
								break;
							case 10:
								itemImageId = R.drawable.b9;
								break;
							default:
								break;
						}

						newButton.setItemImage(itemImageId);
						// Building buttons always show a count of 1 and carry their id as
						// building_type, which is what lets a click place a building.
						newButton.setItemsNum(1);
						newButton.building_type = id;
						buildings.add(newButton);
					}
				});
			}

		}
	}

	/**
	 * Clears only the list; views already in buttonPanel stay until resetToWeapons or
	 * showAvailBuildings clears the panel.
	 */
	public void hideWeapons(){
		parent.runOnUiThread(new Runnable() {
			public void run() {
				weapons.clear();
			}
		});
	}
	
	public void setWeapons(final JSONArray itemsArray)
	{
		if (itemsArray != null)
		{
			
			parent.runOnUiThread(new Runnable() {
				public void run() {
					
					// runOnUiThread runs its action at once when already on the UI thread, so this
					// clear finishes before the loop below adds the new buttons.
					hideWeapons();
					
					for (int i = 0; i < itemsArray.length(); i++)
					{
						JSONObject itemJSON = itemsArray.optJSONObject(i);

						final int weaponID = itemJSON.optInt("weapon_id");
						int radius = itemJSON.optInt("radius");
						int plasma = itemJSON.optInt("plasma");
						int damage = 0;

						int capacity = itemJSON.optInt("capacity");
						int min_distance = itemJSON.optInt("min_distance");
						int max_distance = itemJSON.optInt("max_distance");
						// Integer division of plasma by cost, e.g. plasma 100 and cost 30 give 3.
						// A missing or zero cost gives no bullets.
						int cost = itemJSON.optInt("cost");
						final int bullets = cost > 0 ? plasma / cost : 0;

						final GameItemBtn newButton = new GameItemBtn(context, that, GameItemBtn.BtnTypes.WEAPONS);
						newButton.setClickable(true);
						newButton.setFocusable(false);
						newButton.setFocusableInTouchMode(false);
						newButton.setPadding(0, 0, 0, 1);
						newButton.radius = radius;
						newButton.capacity = capacity;
						newButton.plasma = plasma;
						newButton.damage = damage;
						newButton.min_distance = min_distance;
						newButton.max_distance = max_distance;
						newButton.id = weaponID;
						int itemImageId = 0;

						// Weapon ids 1 to 8 get drawables w1 to w8, ids 9 to 18 share w7, and
						// other ids leave image id 0.
						switch (weaponID)
						{
							case 1:
								itemImageId = R.drawable.w1;
								break;

							case 2:
								itemImageId = R.drawable.w2;
								break;
							case 3:
								itemImageId = R.drawable.w3;
								break;
							case 4:
								itemImageId = R.drawable.w4;
								break;
							case 5:
								itemImageId = R.drawable.w5;
								break;
							case 6:
								itemImageId = R.drawable.w6;
								break;
							case 7:
								itemImageId = R.drawable.w7;
								break;
							case 8:
								itemImageId = R.drawable.w8;
								break;
							case 9:
								itemImageId = R.drawable.w7;
								break;
							case 10:
								itemImageId = R.drawable.w7;
								break;
							case 11:
								itemImageId = R.drawable.w7;
								break;
							case 12:
								itemImageId = R.drawable.w7;
								break;
							case 13:
								itemImageId = R.drawable.w7;
								break;
							case 14:
								itemImageId = R.drawable.w7;
								break;
							case 15:
								itemImageId = R.drawable.w7;
								break;
							case 16:
								itemImageId = R.drawable.w7;
								break;
							case 17:
								itemImageId = R.drawable.w7;
								break;
							case 18:
								itemImageId = R.drawable.w7;
								break;	
							default:
								break;
						}


						
						newButton.setItemImage(itemImageId);
						// building_type 0 marks this as a weapon, so a click in building mode
						// never places anything with it.
						newButton.building_type = 0;
						newButton.setItemsNum(bullets);
						weapons.add(newButton);
						
					}
				}
			});
			// Runs after the fill, either because the fill ran at once on the UI thread or because
			// both posts are queued in order, so the panel is rebuilt from the new list.
			resetToWeapons();
		}
		

	}

	/**
	 * Replays a click on the current player's stored weapon. The index is read again when the post
	 * runs, and a negative index skips the click.
	 */
	public void selectWeapon(){
		
		if(parent.getCurrentPlayer().selectedWeapon>=0){
			parent.runOnUiThread(new Runnable() {	
				public void run() {
					weapons.get(parent.getCurrentPlayer().selectedWeapon).performClick();
				}
			});
		}
	}
	
	/**
	 * Switches to weapon mode, clears the panel and re-adds every weapon with its count frame
	 * visible.
	 */
	public void resetToWeapons(){
		hasBuildings = false;
		hasWeapons = true;
		parent.runOnUiThread(new Runnable() {	
			public void run() {

		
				buttonPanel.removeAllViews();
				for (int i = 0; i < weapons.size(); i++)
				{
					GameItemBtn itemButton = weapons.get(i);
					LinearLayout.LayoutParams newLayParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					itemButton.getItemNumFrame().setVisibility(View.VISIBLE);

					buttonPanel.addView(itemButton, newLayParams);
				}
			}
		});
	}
	
	/**
	 * Resets the highlight only for the list of the current mode, with weapons checked first; when
	 * both flags are false nothing is reset.
	 */
	public void setAllUnclicked()
	{
		
		parent.runOnUiThread(new Runnable() {
			public void run()
			{
				if (hasWeapons)
				{
					for (int i = 0; i < that.weapons.size(); i++)
					{
						GameItemBtn btn = that.weapons.get(i);
						btn.setClicked(false);
						btn.requestLayout();
					}
				}
				else if (hasBuildings)
				{
					for (int i = 0; i < that.buildings.size(); i++)
					{
						GameItemBtn btn = that.buildings.get(i);
						btn.setClicked(false);
						btn.requestLayout();
					}
				}
			}
		});
	}

	/**
	 * Switches to building mode and shows only the buildings that parent.CheckBulding accepts for
	 * the location, each added by its own post after the queued clear. If none pass, a SYS console
	 * message is written instead.
	 */
	public void showAvailBuildings(LatLng location) {
		hasBuildings = true;
		hasWeapons = false;

		parent.runOnUiThread(new Runnable() {	
			public void run() {
				buttonPanel.removeAllViews();
			}
		});
		
		boolean noBuildings = true;
		for (int i = 0; i < buildings.size(); i++) {
			final GameItemBtn building = buildings.get(i);

			if (parent.CheckBulding(location, building)) {
				parent.runOnUiThread(new Runnable() {
					public void run() {
						LinearLayout.LayoutParams newLayParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						buttonPanel.addView(building, newLayParams);
					}
				});
				noBuildings = false;
			}
		}
		
		if(noBuildings)
			parent.setConsole("SYS", "Not enough space to build...");
		
	}
	
}
