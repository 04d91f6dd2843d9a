/*
 * Holds the settings used to filter tasks: keyword, sort order, status lists for the home and
 * history views, and templates. It is carried across Android Parcels through CREATOR and
 * writeToParcel, and the Parcel constructor must read fields in the same order that writeToParcel
 * writes them.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import obvalin.utility.Utils;

/**
 * Bean class for task filters.
 */
public final class Filters implements Parcelable {

    private String keyword;
    private int taskSorting;
    private ArrayList<String> homeTaskStatusList;
    private ArrayList<Template> templateList;
    private ArrayList<String> historyTaskStatusList;

    public Filters() {
    }

    /**
     * The read order must match writeToParcel exactly: int, string list, template list, string
     * list, string. Changing one side alone shifts every later field.
     */
    protected Filters(Parcel in) {
        taskSorting = in.readInt();
        homeTaskStatusList = in.createStringArrayList();
        templateList = in.createTypedArrayList(Template.CREATOR);
        historyTaskStatusList = in.createStringArrayList();
        keyword = in.readString();
    }

    public static final Creator<Filters> CREATOR = new Creator<Filters>() {
        @Override
        public Filters createFromParcel(Parcel in) {
            return new Filters(in);
        }

        @Override
        public Filters[] newArray(int size) {
            return new Filters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskSorting);
        dest.writeStringList(homeTaskStatusList);
        dest.writeTypedList(templateList);
        dest.writeStringList(historyTaskStatusList);
        dest.writeString(keyword);
    }

    public int getTaskSorting() {
        return taskSorting;
    }

    public void setTaskSorting(int taskSorting) {
        this.taskSorting = taskSorting;
    }

    public ArrayList<String> getHomeTaskStatusList() {
        // A null list gives a new empty list that is not stored, so items added to it are lost
        // unless it is passed back through the setter.
        return homeTaskStatusList == null ? new ArrayList<>() : homeTaskStatusList;
    }

    public void setHomeTaskStatusList(ArrayList<String> taskStatusList) {
        this.homeTaskStatusList = taskStatusList;
    }

    public ArrayList<String> getHistoryTaskStatusList() {
        return historyTaskStatusList == null ? new ArrayList<>() : historyTaskStatusList;
    }

    public void setHistoryTaskStatusList(ArrayList<String> historyTaskStatusList) {
        this.historyTaskStatusList = historyTaskStatusList;
    }

    public ArrayList<Template> getTemplateList() {
        // Unlike the status-list getters, this can return null.
        return templateList;
    }

    public void setTemplateList(ArrayList<Template> templateList) {
        this.templateList = templateList;
    }

    public String getKeyword() {
        // The stored keyword stays raw. Each read passes it through Utils.assign, then trims and
        // lower-cases it, so " Foo " is returned as "foo".
        return Utils.assign(keyword).trim().toLowerCase();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
