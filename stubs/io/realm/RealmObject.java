/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base of the stored models.
 */
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public void removeFromRealm() {
        if (realm == null) throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        synchronized (realm.objects) {
            realm.objects.remove(this);
        }
        realm = null;
    }
}
