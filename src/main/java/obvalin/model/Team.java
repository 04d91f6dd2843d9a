/*
 * Holds a team's name and numeric id, passes them between components as a Parcelable, and compares
 * teams by name.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Team implements Parcelable {

    private String team_name;
    private int team_id;

    private Team(Parcel source) {
        team_name = source.readString();
        team_id = source.readInt();
    }

    /**
     * Leaves the name null and the id 0; only the name can be set afterwards.
     */
    public Team() {
    }

    public String getTeam_name() {
        return team_name;
    }

    public int getTeam_id() {
        return team_id;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public static Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(team_name);
        dest.writeInt(team_id);
    }

    /**
     * Two teams with the same name are equal even if their ids differ, for example name "North"
     * with ids 3 and 7; the id plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Team)
            return team_name.equals(((Team) o).team_name);
        return false;
    }
}
