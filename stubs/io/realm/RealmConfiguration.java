/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): names the file whose store a Realm opens.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    static final String DEFAULT_REALM_NAME = "default.realm";
    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private final File folder;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        /** The store keeps no schema, so there is never a migration to skip. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, DEFAULT_REALM_NAME).getAbsolutePath());
        }
    }
}
