// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm;

public class RealmConfiguration {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    // Where Realm would keep its file: the stand-in keeps its data in memory under this name.
    private final String path = Realm.filesDir + "/" + DEFAULT_REALM_NAME;

    public String getPath() {
        return path;
    }

    public static class Builder {

        // No schema is kept on disk, so there is never a migration to skip.
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
