/*
 * Groups an int type with one settings object each for GoogleMap, HereMap, MapBox and JungleMap,
 * and parcels all of them as one unit. The constructor reads type and then the four nested objects
 * in the exact order writeToParcel writes them.
 */
package obvalin.model.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

public class MapConfig implements Parcelable {

    private int type;
    private GoogleMap googleMap;
    private HereMap hereMap;
    private MapBox mapBox;

    private JungleMap jungleMap;

    protected MapConfig(Parcel in) {
        type = in.readInt();
        // readParcelable uses each class's own loader to rebuild the nested object through its
        // CREATOR. A null written by writeParcelable comes back as null, so any of the four
        // getters may return null.
        googleMap = in.readParcelable(GoogleMap.class.getClassLoader());
        hereMap = in.readParcelable(HereMap.class.getClassLoader());
        mapBox = in.readParcelable(MapBox.class.getClassLoader());
        jungleMap = in.readParcelable(JungleMap.class.getClassLoader());
    }

    public static final Creator<MapConfig> CREATOR = new Creator<MapConfig>() {
        @Override
        public MapConfig createFromParcel(Parcel in) {
            return new MapConfig(in);
        }

        @Override
        public MapConfig[] newArray(int size) {
            return new MapConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(googleMap, flags);
        dest.writeParcelable(hereMap, flags);
        dest.writeParcelable(mapBox, flags);
        dest.writeParcelable(jungleMap, flags);
    }

    public int getType() {
        return type;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public HereMap getHereMap() {
        return hereMap;
    }

    public MapBox getMapBox() {
        return mapBox;
    }

    public JungleMap getJungleMap() {
        return jungleMap;
    }


}
