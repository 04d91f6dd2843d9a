// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm;

public abstract class RealmObject {

    // The store holding this object, set once it is copied to a Realm.
    transient Realm.Store realm$store;

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        realm$store.checkWrite();
        if (!realm$store.remove(this)) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
    }
}
