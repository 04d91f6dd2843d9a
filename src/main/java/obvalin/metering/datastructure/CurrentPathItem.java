package obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * one row of the current path table: a segment from its source point to the next point
 */
public class CurrentPathItem {
	public long id, parentId;
	public LatLng sLatLng, dLatLng;
	public double distance;
	public int googlePath;
	public long colTimestamp;
	public int colIsMock, colIsHighAccuracy, colInternetAvailable, colBatteryLevels;
	public double colAccuracy, colSpeed, colAltitude;
	public float colBearings;

	public CurrentPathItem(long id, long parentId, double sLat, double sLng, double dLat, double dLng,
						   double distance, int sectionIncomplete, int googlePath, int acknowledged,
						   long timestamp, int isMock, double accuracy, int isHighAccuracy, double speed,
						   double altitude, int internetAvailable, int batteryLevel, float bearing) {
		this.id = id;
		this.parentId = parentId;
		this.sLatLng = new LatLng(sLat, sLng);
		this.dLatLng = new LatLng(dLat, dLng);
		this.distance = distance;
		this.googlePath = googlePath;
		this.colTimestamp = timestamp;
		this.colIsMock = isMock;
		this.colAccuracy = accuracy;
		this.colIsHighAccuracy = isHighAccuracy;
		this.colSpeed = speed;
		this.colAltitude = altitude;
		this.colInternetAvailable = internetAvailable;
		this.colBatteryLevels = batteryLevel;
		this.colBearings = bearing;
	}
}
