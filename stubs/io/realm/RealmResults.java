/*
 * Stand-in for Realm's RealmResults (see Realm.java): the objects a query found, in stored order.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A fixed list that does not follow later changes, unlike Realm's live results.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    public E first() {
        if (isEmpty()) throw new ArrayIndexOutOfBoundsException("No results were found.");
        return get(0);
    }
}
