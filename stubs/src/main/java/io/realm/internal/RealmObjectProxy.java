// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm.internal;

// Realm's generated proxies implement this; the stand-in stores plain objects, so nothing does.
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
