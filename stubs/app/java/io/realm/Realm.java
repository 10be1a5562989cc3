/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the entry point. Each configuration built holds one
 * empty store (the app builds one as it starts, so each test starts empty); every Realm opened
 * with it reads and writes that store. The store keeps detached copies of the objects it is
 * given and hands out detached copies, so changing an object read from it changes nothing in
 * the store until it is written back in a transaction.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm implements Closeable {

    private static volatile RealmConfiguration defaultConfiguration;

    /** The configuration's store: rows per model class; its lock guards it. */
    private final Map<Class<?>, List<Object>> store;
    /** The tables this Realm's write transaction works on; null outside a transaction. */
    private Map<Class<?>, List<Object>> writeTables;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    /** Nothing to load: the stores live in memory. */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration.store);
    }

    /** Nothing to release: the store stays with its configuration. */
    @Override
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Detached copies of the given objects, in a list the caller may change.
     */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(ModelFields.copy(object));
        }
        return copies;
    }

    /**
     * Stores a copy of the object (the app gives it objects without a primary key: a new row).
     */
    public <E extends RealmModel> void copyToRealm(E object) {
        store(object);
    }

    /**
     * Stores a copy of the object in place of the row with the same primary key, or as a new row
     * when there is none.
     */
    public <E extends RealmModel> void copyToRealmOrUpdate(E object) {
        store(object);
    }

    public <E extends RealmModel> void copyToRealmOrUpdate(Iterable<E> objects) {
        for (E object : objects) {
            store(object);
        }
    }

    /**
     * Runs the transaction, holding the store, and commits what it wrote; when it throws, nothing
     * it wrote is kept and the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            writeTables = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : store.entrySet()) {
                writeTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            try {
                transaction.execute(this);
                store.putAll(writeTables);
            } finally {
                writeTables = null;
            }
        }
    }

    /**
     * Runs the transaction on the calling thread, so what it wrote is in the store when this
     * returns. The outcome goes to onSuccess or onError (either may be null), posted to the main
     * Looper (where the app calls this); they still come when this Realm has been closed meanwhile.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Throwable failure = null;
        try {
            executeTransaction(transaction);
        } catch (Throwable e) {
            failure = e;
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            } else if (onError != null) {
                onError.onError(error);
            } else {
                throw new RuntimeException("Async transaction failed", error);
            }
        });
    }

    /**
     * The rows of a class as this Realm sees them: its transaction's table while it writes, a
     * snapshot of the store's rows otherwise (stored rows are never changed, only replaced).
     */
    List<Object> rows(Class<?> clazz) {
        if (writeTables != null) {
            return writeTables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }
        synchronized (store) {
            List<Object> rows = store.get(clazz);
            return rows != null ? new ArrayList<>(rows) : new ArrayList<>();
        }
    }

    private void store(Object object) {
        Object row = ModelFields.copy(object);
        List<Object> table = rows(object.getClass());
        Field primaryKey = ModelFields.primaryKey(object.getClass());
        if (primaryKey != null) {
            Object key = ModelFields.get(primaryKey, row);
            for (int i = 0; i < table.size(); i++) {
                if (Objects.equals(ModelFields.get(primaryKey, table.get(i)), key)) {
                    table.set(i, row);
                    return;
                }
            }
        }
        table.add(row);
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
