/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the entry point. Each configuration opens one store that
 * lives as long as the process (Realm.deleteRealm clears it); every Realm opened with the
 * configuration reads and writes that store. The store keeps detached copies of the objects it
 * is given and hands out detached copies, so changing an object read from it changes nothing in
 * the store until it is written back in a transaction.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm implements Closeable {

    /** The stores, by configuration path. Also guards each store's version and open count. */
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    /** The tables this Realm's write transaction works on; null outside a transaction. */
    private Map<Class<?>, List<Object>> writeTables;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Takes the application context (whose files folder configurations name) and sets a default
     * configuration on it.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return open(configuration);
    }

    /**
     * Deletes what the configuration's store holds; the next Realm opened with it starts empty,
     * at the configuration's schema version. Not allowed while a Realm of it is open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store != null && store.openInstances > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remaining open instances: " + store.openInstances);
            }
            STORES.remove(configuration.getPath());
            return true;
        }
    }

    /**
     * Opens the configuration's store, creating it at the configuration's schema version. When the
     * configuration's version is higher than the store's, its migration runs first.
     */
    private static Realm open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            long version = configuration.getSchemaVersion();
            if (store == null) {
                store = new RealmStore(version);
                STORES.put(configuration.getPath(), store);
            } else if (version < store.schemaVersion) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Provided schema version %d is less than last set version %d.", version, store.schemaVersion));
            } else if (version > store.schemaVersion) {
                RealmMigration migration = configuration.getMigration();
                if (migration == null) {
                    throw new IllegalStateException(String.format(Locale.US,
                            "Realm on disk need to migrate from v%d to v%d", store.schemaVersion, version));
                }
                migration.migrate(new DynamicRealm(store.schema), store.schemaVersion, version);
                store.schemaVersion = version;
            }
            store.openInstances++;
            return new Realm(configuration, store);
        }
    }

    @Override
    public void close() {
        synchronized (STORES) {
            if (closed) {
                return;
            }
            closed = true;
            store.openInstances--;
        }
        if (writeTables != null) {
            cancelTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        store.schema.register(clazz);
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Detached copies of the given objects, in a list the caller may change.
     */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        List<E> copies = new ArrayList<>();
        if (realmObjects == null) {
            return copies;
        }
        for (E object : realmObjects) {
            copies.add(ModelFields.copy(object));
        }
        return copies;
    }

    /**
     * Stores a copy of the object; fails when a row with the same primary key is stored already.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store(object, false);
    }

    /**
     * Stores a copy of the object in place of the row with the same primary key, or as a new row
     * when there is none. The class needs a primary key.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * Runs the transaction and commits what it wrote; when it throws, nothing it wrote is kept and
     * the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (writeTables != null) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction in a Realm of its own, on the calling thread, so what it wrote is in
     * the store when this returns. The outcome goes to onSuccess or onError (either may be null),
     * posted to the calling thread's Looper, or the main Looper when the thread has none, or
     * called at once when there is no Looper at all. The callbacks do not depend on this Realm:
     * they still come when it has been closed meanwhile.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Throwable failure = null;
        Realm transactionRealm = open(configuration);
        try {
            transactionRealm.executeTransaction(transaction);
        } catch (Throwable e) {
            failure = e;
        } finally {
            transactionRealm.close();
        }

        final Throwable error = failure;
        Runnable outcome = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                } else {
                    throw new RuntimeException("Async transaction failed", error);
                }
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        if (looper != null) {
            new Handler(looper).post(outcome);
        } else {
            outcome.run();
        }
    }

    /**
     * The rows of a class as this Realm sees them: its transaction's tables while it writes, the
     * store's committed rows otherwise.
     */
    List<Object> rows(Class<?> clazz) {
        checkIfValid();
        Map<Class<?>, List<Object>> tables = writeTables != null ? writeTables : store.committed;
        List<Object> rows = tables.get(clazz);
        return rows != null ? rows : Collections.emptyList();
    }

    /**
     * Removes the given rows (the stored objects themselves, as found by a query) from the store.
     */
    void deleteRows(Class<?> clazz, List<Object> rows) {
        checkInTransaction();
        List<Object> table = writeTables.get(clazz);
        if (table == null) {
            return;
        }
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        doomed.addAll(rows);
        table.removeIf(doomed::contains);
    }

    private <E extends RealmModel> E store(E object, boolean update) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Class<?> clazz = object.getClass();
        Field primaryKey = ModelFields.primaryKey(clazz);
        if (update && primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        store.schema.register(clazz);
        E row = ModelFields.copy(object);
        List<Object> table = writeTables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            writeTables.put(clazz, table);
        }
        if (primaryKey != null) {
            Object key = ModelFields.get(primaryKey, row);
            for (int i = 0; i < table.size(); i++) {
                if (Objects.equals(ModelFields.get(primaryKey, table.get(i)), key)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    table.set(i, row);
                    return ModelFields.copy(row);
                }
            }
        }
        table.add(row);
        return ModelFields.copy(row);
    }

    private void beginTransaction() {
        checkIfValid();
        if (writeTables != null || store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        Map<Class<?>, List<Object>> tables = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : store.committed.entrySet()) {
            tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        writeTables = tables;
    }

    private void commitTransaction() {
        checkInTransaction();
        store.commit(writeTables);
        writeTables = null;
        store.writeLock.unlock();
    }

    private void cancelTransaction() {
        writeTables = null;
        store.writeLock.unlock();
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (writeTables == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
