/*
 * Stand-in for Realm (io.realm), whose AAR needs native libraries and a bytecode processor that
 * the JVM does not have. An object store kept per Realm file while the process lives: the members
 * this app calls, under their real names.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<String, List<RealmObject>> files = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final List<RealmObject> objects;
    private List<RealmObject> snapshot;
    private boolean closed;

    private Realm(String path) {
        synchronized (files) {
            List<RealmObject> store = files.get(path);
            if (store == null) {
                store = new ArrayList<>();
                files.put(path, store);
            }
            objects = store;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        // Each call builds a new instance over the shared store, unlike Realm, which hands back
        // the thread's cached instance.
        return new Realm(defaultConfiguration.getPath());
    }

    public static Realm getInstance(Context context) {
        return new Realm(new File(context.getFilesDir(), RealmConfiguration.DEFAULT_REALM_NAME).getAbsolutePath());
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    /**
     * Keeps and returns the very object passed in and needs no open transaction, unlike Realm,
     * which returns a managed copy and throws outside a write transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        synchronized (objects) {
            if (!objects.contains(object)) objects.add(object);
        }
        object.realm = this;
        return object;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copyToRealm(object);
    }

    public void beginTransaction() {
        checkOpen();
        synchronized (objects) {
            snapshot = new ArrayList<>(objects);
        }
    }

    public void commitTransaction() {
        snapshot = null;
    }

    /** Undoes the objects added or removed since beginTransaction. */
    public void cancelTransaction() {
        if (snapshot == null) throw new IllegalStateException("No transaction in progress");
        synchronized (objects) {
            objects.clear();
            objects.addAll(snapshot);
        }
        snapshot = null;
    }

    public void refresh() {
    }

    @Override
    public void close() {
        closed = true;
    }
}
