/*
 * Represents one building on a Google map: it keeps the building's game state (owner, type,
 * plasma, capacity, level, position) and mirrors it into a marker and a translucent blue circle
 * around it. The constructor takes the zoom from the parent activity, then calls setIconZoom,
 * setPlasma and setLocation in that order, so the icon, the damage state and the coordinates are
 * all set before use. Icon changes and map edits go to the UI thread through runOnUiThread. The
 * marker and the circle are created together on the first posted icon update and reused
 * afterwards. Nothing is drawn while the parent has no map frame.
 */
package evsalor.zone.beta;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

/**
 * Inside package evsalor.zone.beta the unqualified name Object refers to this class rather than
 * java.lang.Object.
 */
public class Object {
	
	public double currentZoom = 1.0;
	/**
	 * Lets the anonymous Runnables below reach this instance, since this inside them means the
	 * Runnable.
	 */
	final Object that = this;
	public LatLng location;
	public Marker marker = null;
	private GoogleMap googleMap;

	public Circle circle = null;

	/**
	 * Radius in meters of the circle drawn around the marker, as CircleOptions expects.
	 */
	public int radius;
	/**
	 * Copied from the location by setLocation and read by getTitle and toString; they start at 0,
	 * so the first setLocation call changes them unless the point is exactly 0,0.
	 */
	public double lat, lon;
	public long id;
	public long creator_id;
	public long owner_id;
	public String user_name;
	public int capacity;
	public MainActivity parent;// ссылка на пирента
	public MainActivity.ObjTypes btype;
	public int build_index;// тип строения (пиктограмма)
	public String title;
	public int level = 1;
	public int plasma;
	public int intType;// придумать понятнее имя
	public boolean hided = false;// удален ли объект
	public boolean animationRunning = true;


	public Object() {

	}

	public Object(MainActivity parent_object, long id, long creator_id, long owner_id, String user_name,
			MainActivity.ObjTypes btype, int intType, String title, int build_index, int level, int plasma, int max_capacity, int radius,
			LatLng location, GoogleMap googleMap) {

		currentZoom = parent_object.curZoomLevel;
		this.id = id;
		this.user_name = user_name;
		this.creator_id = creator_id;
		this.owner_id = owner_id;
		this.googleMap = googleMap;		
		this.location = location;		
		this.plasma = plasma;
		this.capacity = max_capacity;
		this.btype = btype;
		this.build_index = build_index;
		this.title = title;
		this.parent = parent_object;
		this.radius = radius;
		this.level = level;
		this.intType = intType;

		setIconZoom(currentZoom);
		setPlasma(plasma);
		// Runs last so lat and lon are filled before any caption is built; its marker move is
		// posted after the icon work of the two calls above.
		setLocation(location);

	}

	/**
	 * Формирует подпись строения
	 */
	public String getTitle(int value) {
		 
		// Signed delta text: value 5 gives " +5 " and value -3 gives " -3 "; it is used only when
		// value is not 0.
		String strValue = " ";
		if (value > 0) {
			strValue += ("+" + value + " ");
		}
		else {
			strValue += (value + " ");
		}
		
		//отрезаем .email
		int x = user_name.indexOf(".");
		// Keeps only the part before the first dot and writes it back into user_name, so later
		// calls see the shortened name; a name whose first dot is at index 0 is left whole.
		if (x > 0) {
			user_name = user_name.substring(0, x);
		}
		// Fill percent of capacity, e.g. plasma 50 of capacity 200 gives 25; a capacity of 0 makes
		// the double ratio non-finite instead of throwing.
		String energy_level = new DecimalFormat("###.#").format(((double) plasma / (double) capacity) * 100);
		// Example: id 7, level 2, title mine at 55.751, 37.618 gives "#7 L2 MINE (55.75,37.62)";
		// DecimalFormat uses the default locale's decimal separator.
		String temp_title = "#" + this.id + " L" + String.valueOf(level) + " " + this.title.toUpperCase() + " (" + new DecimalFormat("###.##").format(lat) + "," + new DecimalFormat("###.##").format(lon) + ")";
		// A zero value shows raw plasma, as " P50 "; any other value shows the delta and the fill
		// percent, as " +5 25% ".
		if (value == 0) {
			temp_title += (" P" + plasma + " ");
		}
		else {
			temp_title += (strValue + energy_level + "% ");
		}
		
		if (creator_id != parent.player.id) {
			long playerId = parent.player.id;
		}
						
		return temp_title + user_name.toUpperCase();
 
	}

	/**
	 * Метод для измения размера спрайта
	 */
	public Bitmap bitmapSizeByScall(Bitmap bitmapIn, float scall_zero_to_one_f) {

		// Scales both sides by the same factor with Math.round, e.g. 128x96 at 0.5 gives 64x48;
		// filter false means no smoothing, and a factor that rounds a side to 0 makes
		// createScaledBitmap throw.
		return Bitmap.createScaledBitmap(bitmapIn, Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
				Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	/**
	 * Выбирает иконку строения по типу и масштабу
	 */
	public void setIconZoom(double zoomLevel) {

		if (parent.map_frame != null) {
			Bitmap bitmap = null;

			// The icon size comes from the parent's zoom factor; zoomLevel itself is only stored
			// in currentZoom.
			double zoomKoef = parent.getZoomKoef();
			currentZoom = zoomLevel;
			int resourceID = R.drawable.b0x2;


			// A destroyed building gets its damaged icon from setPlasma instead of the normal one.
			if (hasDamageState()) {
				setPlasma(plasma);
			} else {
				// MINER shares the OTHER icon, and any type not listed keeps b0x2.
				switch (btype){
					case OTHER:resourceID = R.drawable.b0x2; break;
					case MINER:
						//Ресурса можно разные сделать
						resourceID = R.drawable.b0x2; break;
					case STATION:resourceID = R.drawable.b1x2; break;
					case STORAGE:resourceID = R.drawable.b2x2; break;
					case BARRAKS:resourceID = R.drawable.b3x2; break;
					case WEAPONS:resourceID = R.drawable.b4x2; break;
					case TURRET:resourceID = R.drawable.b5x2; break;
					case ENGINERY:resourceID = R.drawable.b6x2; break;
					case HIGHTECH:resourceID = R.drawable.b7x2; break;
					case REACTOR:resourceID = R.drawable.b8x2; break;
					case SHIELD:resourceID = R.drawable.b9x2; break;
					case PROTECTOR:resourceID = R.drawable.nb10x2; break;
					case POOL:resourceID = R.drawable.nb11x2; break;
				}
				bitmap = BitmapFactory.decodeResource(parent.getResources(), resourceID);


				bitmap = bitmapSizeByScall(bitmap, (float) zoomKoef);
				initMarker(bitmap);

			}

		}

	}

	/**
	 * Map objects must be touched on the UI thread, so the work is posted there; the first call
	 * creates the marker at location together with the range circle in low-alpha blue (ARGB 0x07
	 * fill, 0x20 stroke), later calls only swap the icon.
	 */
	private void initMarker (final Bitmap bitmap) {
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (marker == null) {
					MarkerOptions markerOpt = new MarkerOptions().position(location).alpha(0.8f);
					marker = that.googleMap.addMarker(markerOpt);

					circle = drawCircle(that.location, that.radius, 0x070000FF,
							0x200000FF);
				}
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
			}
		});
	}

	/**
	 * определения разрушен или нет
	 */
	public boolean hasDamageState() {
		// Plasma of zero or below counts as destroyed, so a building with no plasma yet shows the
		// damaged icon.
		if (plasma <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Устанавливает плазму и иконку разрушенного строения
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
				switch (btype){
					case OTHER:resourceID = R.drawable.db0x2; break;
					case MINER:
						//Ресурса можно разные сделать
						resourceID = R.drawable.db0x2; break;
					case STATION:resourceID = R.drawable.db1x2; break;
					case STORAGE:resourceID = R.drawable.db2x2; break;
					case BARRAKS:resourceID = R.drawable.db3x2; break;
					case WEAPONS:resourceID = R.drawable.db4x2; break;
					case TURRET:resourceID = R.drawable.db5x2; break;
					case ENGINERY:resourceID = R.drawable.db6x2; break;
					case HIGHTECH:resourceID = R.drawable.db7x2; break;
					case REACTOR:resourceID = R.drawable.db8x2; break;
					case SHIELD:resourceID = R.drawable.db9x2; break;
					// PROTECTOR and POOL use the same icons as in setIconZoom, so they look alike
					// damaged and intact.
					case PROTECTOR:resourceID = R.drawable.nb10x2; break;
					case POOL:resourceID = R.drawable.nb11x2; break;
				}
				bitmap = BitmapFactory.decodeResource(parent.getResources(), resourceID);

				// то накладываем новую текстуру
				bitmap = bitmapSizeByScall(bitmap, (float) zoomKoef);
				initMarker(bitmap);

			}

		}

	}

	@Override
	public String toString() {
		return id + ". " + lat + " " + lon;
	}

	/**
	 * Рисует кружок
	 */
	private Circle drawCircle(LatLng latLng, int radius, int fillColor, int strokeColor) {
		// Stroke width 5 is in screen pixels; the caller must be on the UI thread, which
		// initMarker ensures.
		CircleOptions circleOptions = new CircleOptions()
				.center(latLng)
				.radius(radius)
				.fillColor(fillColor)
				.strokeColor(strokeColor)
				.strokeWidth(5);
		return googleMap.addCircle(circleOptions);
	}

	/**
	 * Убирает строение на карте
	 */
	public void hide() {
		// The flag is set at once, while the marker and circle removal waits for the UI thread.
		hided = true;
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a map frame nothing was drawn.
				if (that.marker != null) {
					// circle is created in the same step as marker, so a non-null marker implies a
					// circle.
					that.circle.remove();
					that.marker.remove();
				}
			}
		});
	}

	public void setLocation(LatLng location) {
		// Identical coordinates are skipped, so repeated updates post no UI work.
		if (lat!= location.latitude ||lon!= location.longitude) {
			lat = location.latitude;
			lon = location.longitude;
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without a map frame nothing was drawn.
					if (that.marker != null) {
						that.marker.setPosition(location);
						that.circle.setCenter(location);
					}
				}
			});
		}
	}

}
