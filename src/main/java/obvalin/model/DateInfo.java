package obvalin.model;

/** A cell of the wallet calendar: its date, that day's tasks, and whether it lies outside the shown month. */
public final class DateInfo {

    private DateItem dateItem;
    private DateTasks dateTasks;
    private boolean isExtra;

    public DateItem getDateItem() {
        return dateItem;
    }

    public void setDateItem(DateItem dateItem) {
        this.dateItem = dateItem;
    }

    public DateTasks getDateTasks() {
        return dateTasks;
    }

    public void setDateTasks(DateTasks dateTasks) {
        this.dateTasks = dateTasks;
    }

    public boolean isExtra() {
        return isExtra;
    }

    public void setIsExtra(boolean isExtra) {
        this.isExtra = isExtra;
    }
}
