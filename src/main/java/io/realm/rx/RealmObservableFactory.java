package io.realm.rx;

import io.reactivex.d_2;
import io.reactivex.k;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.i;

/**
 * Factory interface for creating reactive streams representing Realm types.
 */
public interface RealmObservableFactory {

    /**
     * Creates a {@link d_2} for {@link Realm}.
     *
     * @param realm {@link Realm} class to observe.
     * @return a {@link d_2} representing the Realm.
     */
    d_2<Realm> from(Realm realm);

    /**
     * Creates a {@link d_2} for {@link DynamicRealm}.
     *
     * @param realm {@link DynamicRealm} class to observe.
     * @return a {@link d_2} representing the Realm.
     */
    d_2<DynamicRealm> from(DynamicRealm realm);

    /**
     * Creates a {@link d_2} for a Realm object.
     *
     * @param realm  {@link Realm} reference needed for querying.
     * @param object the object to observe.
     * @return a {@link d_2} representing the object.
     */
    <E extends i> d_2<E> from(Realm realm, E object);

    /**
     * Creates a {@link d_2} for {@link RealmResults}.
     *
     * @param realm   {@link Realm} reference needed for querying.
     * @param results the {@link RealmResults} class to observe.
     * @return a {@link d_2} representing the RealmResults.
     */
    <E> d_2<RealmResults<E>> from(Realm realm, RealmResults<E> results);

    /**
     * Creates a {@link d_2} for {@link RealmList}.
     *
     * @param realm {@link Realm} reference needed for querying.
     * @param list  the {@link RealmList} class to observe.
     * @return a {@link d_2} representing the RealmList.
     */
    <E> d_2<RealmList<E>> from(Realm realm, RealmList<E> list);

    /**
     * Creates a {@link d_2} for {@link DynamicRealmObject}.
     *
     * @param realm {@link DynamicRealm} reference needed for querying.
     * @param dynamicRealmObject the {@link DynamicRealmObject} class to observe.
     * @return a {@link d_2} representing the DynamicRealmObject.
     */
    d_2<DynamicRealmObject> from(DynamicRealm realm, DynamicRealmObject dynamicRealmObject);

    /**
     * Creates a {@link d_2} for {@link RealmResults}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param results      the {@link RealmResults} class to observe.
     * @return a {@link d_2} representing the RealmResults.
     */
    <E> d_2<RealmResults<E>> from(DynamicRealm dynamicRealm, RealmResults<E> results);

    /**
     * Creates a {@link d_2} for {@link RealmList}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param list         the {@link RealmList} class to observe.
     * @return a {@link d_2} representing the RealmList.
     */
    <E> d_2<RealmList<E>> from(DynamicRealm dynamicRealm, RealmList<E> list);

    /**
     * Creates a {@link k} of changesets for a Realm object.
     *
     * @param realm  {@link Realm} reference needed for querying.
     * @param object the object to observe.
     * @return a {@link k} representing the object changes.
     */
    <E extends i> k<ObjectChange<E>> changesetsFrom(Realm realm, E object);

    /**
     * Creates a {@link k} of changesets for {@link RealmResults}.
     *
     * @param realm   {@link Realm} reference needed for querying.
     * @param results the {@link RealmResults} class to observe.
     * @return a {@link k} representing the RealmResults.
     */
    <E> k<CollectionChange<RealmResults<E>>> changesetsFrom(Realm realm,
                                                            RealmResults<E> results);

    /**
     * Creates a {@link k} of changesets for {@link RealmList}.
     *
     * @param realm {@link Realm} reference needed for querying.
     * @param list  the {@link RealmList} class to observe.
     * @return a {@link k} representing the RealmList.
     */
    <E> k<CollectionChange<RealmList<E>>> changesetsFrom(Realm realm,
                                                         RealmList<E> list);

    /**
     * Creates a {@link k} of changesets for {@link DynamicRealmObject}.
     *
     * @param realm {@link DynamicRealm} reference needed for querying.
     * @param dynamicRealmObject   the {@link DynamicRealmObject} class to observe.
     * @return a {@link k} representing the DynamicRealmObject.
     */
    k<ObjectChange<DynamicRealmObject>> changesetsFrom(DynamicRealm realm,
                                                         DynamicRealmObject dynamicRealmObject);

    /**
     * Creates a {@link k} of changesets for {@link RealmResults}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param results      the {@link RealmResults} class to observe.
     * @return a {@link k} representing the RealmResults.
     */
    <E> k<CollectionChange<RealmResults<E>>> changesetsFrom(DynamicRealm dynamicRealm,
                                                            RealmResults<E> results);

    /**
     * Creates a {@link k} of changesets for {@link RealmList}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param list         the {@link RealmList} class to observe.
     * @return a {@link k} representing the RealmList.
     */
    <E> k<CollectionChange<RealmList<E>>> changesetsFrom(DynamicRealm dynamicRealm,
                                                         RealmList<E> list);
}
