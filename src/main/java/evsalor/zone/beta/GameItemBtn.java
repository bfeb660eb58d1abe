/*
 * Builds one item button for the game bar, a weapon, building or other button whose layout and
 * count badge depend on BtnTypes. Every view change goes through the owning GameBar's parent
 * activity with runOnUiThread, including layout inflation in init, so the bar's parent must be set
 * before a button is made. A click clears the bar's highlights, then either selects the weapon and
 * sets the current player's fire range, or places the building at the parent's long-click
 * position.
 */
package evsalor.zone.beta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class GameItemBtn extends RelativeLayout
{

	final GameItemBtn that = this;

	public enum BtnTypes
	{
		OTHER, WEAPONS, BUILINGS
	}

	
	public RelativeLayout mainBorderFrameLayout; 

	public int plasma = 0;
	public int ammo = 0;
	public int damage = 0;
	public int capacity = 0;
	public int min_distance = 0;
	public int max_distance = 0;
	public int id = 0;
	public int radius;
	/**
	 * Read directly by GameBar.setSelectedBtnIndex; setClicked changes it at once, ahead of the
	 * queued border colour.
	 */
	public boolean isClicked = false;
	public String title;
	public int build_index;
	/**
	 * Non-zero only for buildings; a value above 0 is what lets a building-mode click place an
	 * object.
	 */
	public int building_type = 0;

	private TextView itemsNumText;
	/**
	 * Shown by weapon buttons until setItemsNum replaces it; GameBar sets it to plasma divided by
	 * cost.
	 */
	private int itemsNum = 5;
	private FrameLayout itemNumFrame;
	public BtnTypes btnType;

	Context context;
	private GameBar parent;

	/**
	 * Null for OTHER buttons, whose init looks up no count frame, and also until the queued init
	 * has run.
	 */
	public FrameLayout getItemNumFrame()
	{
		return itemNumFrame;
	}

	public TextView getItemsNumText()
	{
		return itemsNumText;
	}

	/**
	 * Inflation is queued rather than done here, so child views exist only once the post runs,
	 * which happens at once on the UI thread.
	 */
	public GameItemBtn(Context context, GameBar vParent, final BtnTypes btnType)
	{
		super(context);
		this.context = context;
		this.parent = vParent;

		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				init(btnType);
			}
		});
	}

	public GameItemBtn(Context context, GameBar vParent, AttributeSet attrs, final BtnTypes btnType)
	{
		super(context, attrs);
		this.context = context;
		this.parent = vParent;

		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				init(btnType);
			}
		});
	}

	public GameItemBtn(Context context, GameBar vParent, AttributeSet attrs, int defStyleAttr, final BtnTypes btnType)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.parent = vParent;

		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				init(btnType);
			}
		});
	}

	public boolean isClicked()
	{
		return isClicked;
	}

	/**
	 * The border colour is chosen inside the post from the field's value when the post runs: red
	 * when clicked, white otherwise.
	 */
	public void setClicked(boolean isClicked)
	{
		this.isClicked = isClicked;
		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				if (that.isClicked)
				{					
					mainBorderFrameLayout.setBackgroundColor(Color.RED);
				}
				else
				{
					mainBorderFrameLayout.setBackgroundColor(Color.WHITE);
				}
			}
		});
	}
	
	public void setItemImageBackground(final int hexColor){
		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				ImageView itemImageView = (ImageView) findViewById(R.id.game_item_image);
				itemImageView.setBackgroundColor(hexColor);
			}
		});
	}
	public void setItemImage(int resourseId) 
	{
		// Decoding happens on the calling thread; the image view is looked up in the post, after
		// the posted init has inflated it.
		final Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), resourseId);

		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				ImageView itemImageView = (ImageView) findViewById(R.id.game_item_image);
				itemImageView.setImageBitmap(bitmap);
			}
		});
	}

	public void hideGameItemNum()
	{
	}

	/**
	 * WEAPONS shows the stored itemsNum, BUILINGS a fixed 1, and OTHER reuses the weapon layout
	 * without looking up its count views.
	 */
	private void init(final BtnTypes btnType)
	{
		this.btnType = btnType;
		switch (btnType)
		{
			case WEAPONS:
				inflate(context, R.layout.game_weapon_button_layout, this);
				itemsNumText = (TextView)findViewById(R.id.game_item_num_text);
				itemsNumText.setText(String.valueOf(itemsNum));
				itemNumFrame = (FrameLayout)findViewById(R.id.game_item_num_frame);
				break;
			case BUILINGS:
				inflate(context, R.layout.game_building_button_layout, this);
				itemsNumText = (TextView)findViewById(R.id.game_item_num_text);
				itemsNumText.setText("1");
				itemNumFrame = (FrameLayout)findViewById(R.id.game_item_num_frame);
				break;
			default:
				inflate(context, R.layout.game_weapon_button_layout, this);
				break;
		}

		mainBorderFrameLayout = (RelativeLayout)findViewById(R.id.game_item_button_border_frame);
		this.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v)
			{
				// Clears every highlight in the bar's current list first; this listener runs on
				// the UI thread, so the reset finishes before this button is marked.
				parent.setAllUnclicked();
				
				if (parent.hasWeapons)
				{	
					that.setClicked(true);
					parent.setSelectedBtnIndex();
					
					if(parent.parent.getCurrentPlayer() != null){
						parent.parent.getCurrentPlayer().setFireRange(that.min_distance, that.max_distance);
						parent.gameModeLabel.setText("WAR MODE");
						parent.gameModeLabel.setTextColor(Color.RED);
						parent.parent.gameMode = true;
					}
				}
				else if (parent.hasBuildings)
				{	
						
					if(parent.parent.getCurrentPlayer() != null){
						parent.parent.getCurrentPlayer().setFireRange(0, 0);
					}
					
					// Weapons carry building_type 0, so only real buildings get placed. Placement
					// uses the parent's last long-click coordinates, and the mode is always set
					// back to run mode.
					if(building_type>0){
						if(parent.parent.objectsLoaded){
							parent.parent.setObject(building_type, new LatLng(parent.parent.long_click_lat, parent.parent.long_click_lon));
						
							if(parent.parent.userGuide == 2)
								parent.parent.setConsole("MSG", "Switch RUN MODE to Fire...");
						}
						
						parent.parent.setGameMode(false);
					}
				}
			}

		});
	}

	public int getItemsNum()
	{
		return itemsNum;
	}

	/**
	 * itemsNum changes only when the post runs, so getItemsNum can return the old count until
	 * then.
	 */
	public void setItemsNum(final int itemsNum)
	{
		
		parent.parent.runOnUiThread(new Runnable() {
			public void run()
			{
				that.itemsNum = itemsNum;
				that.itemsNumText.setText(String.valueOf(itemsNum));
			}
		});
		
		
	}

}
