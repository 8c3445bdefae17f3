/*
 * Stand-in for Realm's RealmList (see Realm.java): a model's list of links to other objects.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A plain in-memory list here; a managed RealmList in Realm is backed by the database.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
