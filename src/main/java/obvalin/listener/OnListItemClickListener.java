/*
 * Callback for a list row selection, carrying its position and an id type.
 */
package obvalin.listener;

public interface OnListItemClickListener {
    void onListItemSelected(int position, int idType);
}
