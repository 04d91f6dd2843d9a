// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

// The objects a query found, as they were when it ran.
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm.Store store;

    RealmResults(Realm.Store store, Collection<E> found) {
        super(found);
        this.store = store;
    }

    public boolean deleteAllFromRealm() {
        store.checkWrite();
        boolean deleted = false;
        for (E object : this) {
            deleted |= store.remove(object);
        }
        clear();
        return deleted;
    }
}
