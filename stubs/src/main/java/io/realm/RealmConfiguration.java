// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm;

public class RealmConfiguration {

    private final String realmFileName;

    private RealmConfiguration(String realmFileName) {
        this.realmFileName = realmFileName;
    }

    public String getRealmFileName() {
        return realmFileName;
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
