/*
 * An ArrayList that reports single-element adds and removes to one optional listener, passing true
 * for an add and false for a removal.
 */
package obvalin.structure;

import java.util.ArrayList;

public class ResponsiveList<T> extends ArrayList<T> {
    /**
     * While null, no notifications are sent.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onUpdate(boolean isAdded);
    }

    @Override
    public void add(int index, T object) {
        // Unlike the other overrides, this one notifies before the insert, so the listener sees
        // the list without the new element.
        if (listener != null) {
            listener.onUpdate(true);
        }
        super.add(index, object);
    }

    @Override
    public boolean add(T object) {
        boolean isAdded = super.add(object);
        if (listener != null) {
            listener.onUpdate(true);
        }
        return isAdded;
    }

    @Override
    public boolean remove(Object object) {
        // The listener gets false even when the object was not found and nothing was removed.
        boolean isRemoved = super.remove(object);
        if (listener != null) {
            listener.onUpdate(false);
        }
        return isRemoved;
    }

    @Override
    public T remove(int index) {
        // An invalid index throws here, before the listener runs.
        T isRemoved = super.remove(index);
        if (listener != null) {
            listener.onUpdate(false);
        }
        return isRemoved;
    }
}
