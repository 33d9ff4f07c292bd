package io.realm;

/**
 * Stand-in for Realm's base model class (see Realm): a row handed out by a query can delete
 * itself.
 */
public abstract class RealmObject {

    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not managed by Realm");
        }
        realm.delete(this);
    }
}
