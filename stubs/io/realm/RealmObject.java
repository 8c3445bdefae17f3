/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base of the stored models.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Collections;

public abstract class RealmObject {
    transient Realm realm;

    /** Takes the object out of its Realm and, as Realm does, out of every RealmList that links to it. */
    public void removeFromRealm() {
        // Unlike Realm, which requires an open write transaction to delete, this stub removes the
        // object without one. Only RealmList fields declared on each owner's own class are
        // cleared, not inherited ones.
        if (realm == null) throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        synchronized (realm.objects) {
            realm.objects.remove(this);
            for (RealmObject owner : realm.objects) {
                for (Field field : owner.getClass().getDeclaredFields()) {
                    if (!RealmList.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    try {
                        RealmList<?> links = (RealmList<?>) field.get(owner);
                        if (links != null) links.removeAll(Collections.singleton(this));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        realm = null;
    }
}
