package io.realm.rx;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.RealmModel;

/**
 * Factory interface for creating reactive streams representing Realm types.
 */
public interface RealmObservableFactory {

    /**
     * Creates a {@link Flowable} for {@link Realm}.
     *
     * @param realm {@link Realm} class to observe.
     * @return a {@link Flowable} representing the Realm.
     */
    Flowable<Realm> from(Realm realm);

    /**
     * Creates a {@link Flowable} for {@link DynamicRealm}.
     *
     * @param realm {@link DynamicRealm} class to observe.
     * @return a {@link Flowable} representing the Realm.
     */
    Flowable<DynamicRealm> from(DynamicRealm realm);

    /**
     * Creates a {@link Flowable} for a Realm object.
     *
     * @param realm  {@link Realm} reference needed for querying.
     * @param object the object to observe.
     * @return a {@link Flowable} representing the object.
     */
    <E extends RealmModel> Flowable<E> from(Realm realm, E object);

    /**
     * Creates a {@link Flowable} for {@link RealmResults}.
     *
     * @param realm   {@link Realm} reference needed for querying.
     * @param results the {@link RealmResults} class to observe.
     * @return a {@link Flowable} representing the RealmResults.
     */
    <E> Flowable<RealmResults<E>> from(Realm realm, RealmResults<E> results);

    /**
     * Creates a {@link Flowable} for {@link RealmList}.
     *
     * @param realm {@link Realm} reference needed for querying.
     * @param list  the {@link RealmList} class to observe.
     * @return a {@link Flowable} representing the RealmList.
     */
    <E> Flowable<RealmList<E>> from(Realm realm, RealmList<E> list);

    /**
     * Creates a {@link Flowable} for {@link DynamicRealmObject}.
     *
     * @param realm {@link DynamicRealm} reference needed for querying.
     * @param dynamicRealmObject the {@link DynamicRealmObject} class to observe.
     * @return a {@link Flowable} representing the DynamicRealmObject.
     */
    Flowable<DynamicRealmObject> from(DynamicRealm realm, DynamicRealmObject dynamicRealmObject);

    /**
     * Creates a {@link Flowable} for {@link RealmResults}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param results      the {@link RealmResults} class to observe.
     * @return a {@link Flowable} representing the RealmResults.
     */
    <E> Flowable<RealmResults<E>> from(DynamicRealm dynamicRealm, RealmResults<E> results);

    /**
     * Creates a {@link Flowable} for {@link RealmList}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param list         the {@link RealmList} class to observe.
     * @return a {@link Flowable} representing the RealmList.
     */
    <E> Flowable<RealmList<E>> from(DynamicRealm dynamicRealm, RealmList<E> list);

    /**
     * Creates a {@link Observable} of changesets for a Realm object.
     *
     * @param realm  {@link Realm} reference needed for querying.
     * @param object the object to observe.
     * @return a {@link Observable} representing the object changes.
     */
    <E extends RealmModel> Observable<ObjectChange<E>> changesetsFrom(Realm realm, E object);

    /**
     * Creates a {@link Observable} of changesets for {@link RealmResults}.
     *
     * @param realm   {@link Realm} reference needed for querying.
     * @param results the {@link RealmResults} class to observe.
     * @return a {@link Observable} representing the RealmResults.
     */
    <E> Observable<CollectionChange<RealmResults<E>>> changesetsFrom(Realm realm,
                                                            RealmResults<E> results);

    /**
     * Creates a {@link Observable} of changesets for {@link RealmList}.
     *
     * @param realm {@link Realm} reference needed for querying.
     * @param list  the {@link RealmList} class to observe.
     * @return a {@link Observable} representing the RealmList.
     */
    <E> Observable<CollectionChange<RealmList<E>>> changesetsFrom(Realm realm,
                                                         RealmList<E> list);

    /**
     * Creates a {@link Observable} of changesets for {@link DynamicRealmObject}.
     *
     * @param realm {@link DynamicRealm} reference needed for querying.
     * @param dynamicRealmObject   the {@link DynamicRealmObject} class to observe.
     * @return a {@link Observable} representing the DynamicRealmObject.
     */
    Observable<ObjectChange<DynamicRealmObject>> changesetsFrom(DynamicRealm realm,
                                                         DynamicRealmObject dynamicRealmObject);

    /**
     * Creates a {@link Observable} of changesets for {@link RealmResults}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param results      the {@link RealmResults} class to observe.
     * @return a {@link Observable} representing the RealmResults.
     */
    <E> Observable<CollectionChange<RealmResults<E>>> changesetsFrom(DynamicRealm dynamicRealm,
                                                            RealmResults<E> results);

    /**
     * Creates a {@link Observable} of changesets for {@link RealmList}.
     *
     * @param dynamicRealm {@link DynamicRealm} reference needed for querying.
     * @param list         the {@link RealmList} class to observe.
     * @return a {@link Observable} representing the RealmList.
     */
    <E> Observable<CollectionChange<RealmList<E>>> changesetsFrom(DynamicRealm dynamicRealm,
                                                         RealmList<E> list);
}
