// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm;

public class RealmConfiguration {

    private final String realmFileName;
    private final String path;

    private RealmConfiguration(String realmFileName) {
        this.realmFileName = realmFileName;
        this.path = Realm.filesDir + "/" + realmFileName;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        // No schema is kept on disk, so there is never a migration to skip.
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(Realm.DEFAULT_REALM_NAME);
        }
    }
}
