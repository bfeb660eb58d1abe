/*
 * Represents a moving unit on the map, either the player's avatar or a drone, holding its game
 * state plus a marker and two fire-range circles. The constructor sets the fields, then calls
 * setIconZoom, setPlasma, setFireRange(0, 0) and setLocation, so whenever the parent has a map
 * frame the marker and both circles exist before later updates. Map edits are posted to the UI
 * thread through runOnUiThread and reach this instance through the that field. The weapons array
 * given at construction goes to the game bar through showWeapons, and getLocationA exposes the
 * position as an android Location.
 */
package evsalor.zone.beta;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import org.json.JSONArray;

public class Player {

	public double currentZoom = 1.0;
	/**
	 * Lets the anonymous Runnables reach this instance; inside them this would mean the Runnable.
	 */
	final Player that = this;
	public LatLng curLocation;
	public Marker marker = null;
	private GoogleMap googleMap;
	public int selectedWeapon = -1;
	
	public Circle min_circle = null;
	public Circle max_circle = null;

	/**
	 * Mirror curLocation's coordinates; starting at 0 means the first setLocation call takes
	 * effect unless the point is exactly 0,0.
	 */
	public double lat = 0;
	public double lon = 0;
	public long id;
	public String user_name;
	public int capacity;
	public MainActivity parent;// ссылка на пирента
	public boolean me;
	public MainActivity.DynamicObjTypes type;
	public int plasma;
	public int level;
	public MainActivity.UnitTypes unitType;
	public long parent_id;
	public String title;
	private JSONArray weapons;	
	
	public boolean hided = false;// удален ли объект
	public boolean listed = true;

	public Player() {
		
	}

	public Player(MainActivity parent_object, long id, long parent_id, String user_name, LatLng location,
			GoogleMap googleMap, boolean me, int plasma, int max_capacity, int level, MainActivity.DynamicObjTypes type,
			JSONArray weapons, MainActivity.UnitTypes unitType, String title) {
		
		currentZoom = parent_object.curZoomLevel;
		
		this.parent = parent_object;
		this.id = id;
		this.parent_id = parent_id;
		this.user_name = user_name;
		this.googleMap = googleMap;		
		this.curLocation = location;		
		this.plasma = plasma;
		this.capacity = max_capacity;
		this.level = level;
		this.type = type;
		this.unitType = unitType;
		this.weapons = weapons;
		this.title = title;
		
		setIconZoom(currentZoom);		
		setPlasma(plasma);		
		// Zero radii still create both circles, so from here on min_circle and max_circle are
		// non-null together whenever a map frame exists.
		setFireRange(0, 0);
		setLocation(curLocation);

	}

	/**
	 * Метод для измения размера спрайта
	 */
	public Bitmap bitmapSizeByScall(Bitmap bitmapIn, float scall_zero_to_one_f) {

		// Same scaling as for buildings: e.g. 128x96 at 0.9 gives 115x86; a side rounded to 0
		// makes createScaledBitmap throw.
		return Bitmap.createScaledBitmap(bitmapIn, Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
				Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);

	}

	/**
	 * Выбирает иконку по типу объекта и масштабу
	 */
	public void setIconZoom(double zoomLevel) {

		if (parent.map_frame != null) {
			Bitmap bitmap = null;

			// Unlike setPlasma, the scale comes from zoomLevel: at zoomLevel equal to Base_zoom
			// the factor is 0.9, and each further Base_zoom of zoom adds 1.
			double zoomKoef = zoomLevel / parent.Base_zoom - 0.1;
			currentZoom = zoomLevel;

			int resourceID = R.drawable.dron2x2;

			// A destroyed unit gets its icon from setPlasma instead.
			if (hasDamageState()) {
				setPlasma(plasma);
			} else {

				switch (type) {
				case DRON:
					switch (unitType) {
					// OTHER drones keep the default dron2x2, the same icon as SPY.
					case OTHER:
						break;
					case SPY:
						resourceID = R.drawable.dron2x2;break;
					case BOMBER:
						resourceID = R.drawable.bomber1x2;break;
					case CANNON:
						resourceID = R.drawable.cannon1x2;break;
					case GRAD:
						resourceID = R.drawable.buratino1x2;break;
					case FIGHTER:
						resourceID = R.drawable.fighter1x2;break;
					case SAU:
						resourceID = R.drawable.sau1x2;break;
					case SOLDIER:
						resourceID = R.drawable.sol3x2;break;
					case TANK:
						resourceID = R.drawable.tank1x2;break;
					case TECHNIQUE:
						resourceID = R.drawable.tech1x2;break;
					}
					break;
				case PLAYER:
					// Odd ids get h1x2 and even ids h2x2; a negative odd id gives -1 here and so
					// also takes h2x2.
					if ((id % 2) > 0) {
						resourceID = R.drawable.h1x2;
					}
					else {
						resourceID = R.drawable.h2x2;
					}	
					break;
				}	
			
				bitmap = BitmapFactory.decodeResource(parent.getResources(), resourceID);
				
				
				bitmap = bitmapSizeByScall(bitmap, (float) zoomKoef);
				initMarker(bitmap);

			}

		}

	}
	
	/**
	 * определения разрушен или нет
	 */
	public boolean hasDamageState() {
		// Zero or negative plasma counts as destroyed.
		if (plasma <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Устанавливает плазму и иконку разрушенного объекта
	 */
	public void setPlasma(int plasma) {
		this.plasma = plasma;
		// Negative plasma is stored as 0. The icon changes only while the map frame exists.
		if (this.plasma < 0) {
			this.plasma = 0;
		}
		if (parent.map_frame != null) {
			Bitmap bitmap = null;

			
			double zoomKoef = parent.getZoomKoef();
			int resourceID = R.drawable.db0x2;

			// если damage state
			if (hasDamageState()) {
				// Destroyed drones share one icon, a destroyed player keeps its normal odd/even
				// icon, and any other type falls back to db0x2.
				switch (type) {
				case DRON:
					resourceID = R.drawable.db9x2;
					break;
				case PLAYER:
					if ((id % 2) > 0) {
						resourceID = R.drawable.h1x2;
					}
					else {
						resourceID = R.drawable.h2x2;
					}								
					break;
				}	
				bitmap = BitmapFactory.decodeResource(parent.getResources(), resourceID);
				
				bitmap = bitmapSizeByScall(bitmap, (float) zoomKoef);
				initMarker(bitmap);

			}

		}

	}
	
	/**
	 * Runs on the UI thread, which map objects require; the first call creates the marker at
	 * curLocation with alpha 0.9, later calls only swap its icon; the circles are left to
	 * setFireRange.
	 */
	private void initMarker (final Bitmap bitmap) {
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (marker == null) {
					MarkerOptions markerOpt = new MarkerOptions().position(curLocation).alpha(0.9f);
					marker = that.googleMap.addMarker(markerOpt);
				}
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
			}
		});
	}

	/**
	 * Формирует подпись объекта
	 */
	public String getTitle(int value) {
		 
		// Same layout as building captions: value 5 gives " +5 " and value -3 gives " -3 ", used
		// only when value is not 0.
		String strValue = " ";
		if (value > 0) {
			strValue += ("+" + value + " ");
		}
		else {
			strValue += (value + " ");
		}
		
		//отрезаем .email
		int x = user_name.indexOf(".");
		if (x > 0) {
			user_name = user_name.substring(0, x);
		}
		
		// Fill percent, e.g. plasma 30 of capacity 120 gives 25; capacity 0 yields a non-finite
		// double, not an exception.
		String energy_level = new DecimalFormat("###.#").format(((double) plasma / (double) capacity) * 100);
		String temp_title = "#" + this.id + " L" + String.valueOf(level) + " " + this.title.toUpperCase() + " (" + new DecimalFormat("###.##").format(lat) + "," + new DecimalFormat("###.##").format(lon) + ")";
		// A zero value shows raw plasma as " P30 "; otherwise the delta and the percent, as " -3
		// 25% ".
		if (value == 0) {
			temp_title += (" P" + plasma + " ");
		}
		else {
			temp_title += (strValue + energy_level + "% ");
		}
		
		if (parent_id != parent.player.id) {
			long playerId = parent.player.id;
		}
						
		return temp_title + user_name.toUpperCase();
 
	}
	
	public void showWeapons() {
		// Passes on the JSONArray received in the constructor.
		parent.gameBar.setWeapons(that.weapons);
	}

	/**
	 * Рисует кружки дальности стрельбы
	 */
	public void setFireRange(final int min, final int max) {		
			// Nothing is drawn without a map frame, so the circle fields stay null and hide and
			// setLocation skip them.
			if (parent.map_frame != null) {
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Old circles are removed before redrawing so repeated calls do not stack
						// rings; the outer ring has no fill and a green stroke of width 7, the
						// inner one a faint red fill with width 5, and both radii are in meters.
						if (min_circle != null) {
							min_circle.remove();
						}
						if (max_circle != null) {
							max_circle.remove();
						}
						max_circle = drawCircle(curLocation, max, Color.TRANSPARENT, 0x7000DA00, 7);
						min_circle = drawCircle(curLocation, min, 0x10FF0000, 0x40FF0000, 5);
					}
				});						
			} 				
	}

	@Override
	public String toString() {
		return id + ". " + lat + " " + lon;
	}

	/**
	 * Рисует кружок
	 */
	private Circle drawCircle(LatLng location, int radius, int fillColor, int strokeColor, int width) {		
		CircleOptions circleOptions = new CircleOptions()
				.center(location)
				.radius(radius)
				.fillColor(fillColor)
				.strokeColor(strokeColor)
				.strokeWidth(width);
		
		return that.googleMap.addCircle(circleOptions);
	}

	/**
	 * Убирает объект с карты
	 */
	public void hide() {
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a map frame the circles and the marker were never drawn.
				if (that.min_circle != null) {
					that.min_circle.remove();				
					that.max_circle.remove();
				}
				if (that.marker != null) {
					that.marker.remove();
				}
			}
		});
		hided = true;
	}
		
	public void setLocation(Location vLocation) {
		// A null Location is ignored and the unit stays where it is.
		if (vLocation != null) {	
			setLocation(new LatLng(vLocation.getLatitude(), vLocation.getLongitude()));
		}
	}
	
	public void setLocation(LatLng vLocation) {
		// Unchanged coordinates post no work; otherwise curLocation is replaced, so circles
		// redrawn later and a marker created afterwards use the new point.
		if (lat != vLocation.latitude || lon != vLocation.longitude) {
			this.curLocation = vLocation;
			lat = vLocation.latitude;
			lon = vLocation.longitude;
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without a map frame the circles and the marker were never drawn.
					if (that.marker != null) {
						that.marker.setPosition(vLocation);
					}
					if (that.min_circle != null) {
						that.min_circle.setCenter(vLocation);
						that.max_circle.setCenter(vLocation);
					}
				}
			});
		}
	}
	
	public Location getLocationA() {
		// Builds a new Location from lat and lon only, under the provider name PlayerLocation; it
		// carries no time, altitude or accuracy.
		Location locationA = new Location("PlayerLocation");
		locationA.setLatitude(lat);
		locationA.setLongitude(lon);
		return locationA;
	}

}
