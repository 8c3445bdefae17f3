/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters a model's stored objects by the value
 * of one of its declared fields.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private final List<Boolean> equal = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean isEqual) {
        try {
            // Only fields declared on the model class itself are found. A dotted link path such as
            // "owner.name", which Realm accepts, is rejected here.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fields.add(field);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        values.add(value);
        equal.add(isEqual);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    private boolean matches(RealmObject object) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (Objects.equals(fields.get(i).get(object), values.get(i)) != equal.get(i)) return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public RealmResults<E> findAll() {
        // The results are a copy taken at this moment, whereas Realm's own results update as
        // stored objects change.
        RealmResults<E> results = new RealmResults<>();
        synchronized (realm.objects) {
            for (RealmObject object : realm.objects) {
                if (clazz.isInstance(object) && matches(object)) results.add(clazz.cast(object));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
