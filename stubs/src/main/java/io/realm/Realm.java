// In-memory stand-in for Realm (io.realm), written for this project: the real library is an Android native library.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {

    // By the file's path: like Realm's files, the data outlives the process (and its static state) but is the app's own.
    private static final Map<String, Store> STORES = new HashMap<>();
    static String filesDir = "";

    private final Store store;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    // Nothing to load: the data lives in memory. Like Realm, configurations built afterwards are in the app's files dir.
    // Some callers pass no context before a screen is up (real Realm refuses that): the process's application serves.
    public static void init(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null) app = context != null ? context : currentApplication();
        if (app != null) filesDir = app.getFilesDir().getAbsolutePath();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getPath(), store);
            }
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        synchronized (store) {
            store.snapshot = Store.copy(store.tables);
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a transaction.");
        }
        inTransaction = false;
        store.snapshot = null;
        store.writeLock.unlock();
    }

    private void cancelTransaction() {
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(store.snapshot);
        }
        inTransaction = false;
        store.snapshot = null;
        store.writeLock.unlock();
    }

    // Runs the transaction at once on the calling thread, then the matching callback.
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            if (onError != null) {
                onError.onError(e);
            }
            return;
        }
        if (onSuccess != null) {
            onSuccess.onSuccess();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        store.checkWrite();
        store.add(object);
        return object;
    }

    public void close() {
        if (inTransaction) {
            cancelTransaction();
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

    // The objects of one configuration, by class; objects are kept as given, so changes to them persist.
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        Map<Class<?>, List<RealmObject>> snapshot;

        void checkWrite() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        synchronized List<RealmObject> rows(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }

        synchronized boolean contains(RealmObject object) {
            for (RealmObject row : rows(object.getClass())) {
                if (row == object) {
                    return true;
                }
            }
            return false;
        }

        // Adds the object and, like Realm, the objects it links to.
        synchronized void add(RealmObject object) {
            if (object.realm$store == this && contains(object)) {
                return;
            }
            List<Field> fields = fields(object.getClass());
            for (Field field : fields) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    Object key = get(field, object);
                    for (RealmObject row : rows(object.getClass())) {
                        if (java.util.Objects.equals(get(field, row), key)) {
                            throw new IllegalArgumentException("Primary key value already exists: " + key);
                        }
                    }
                }
            }
            List<RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            table.add(object);
            object.realm$store = this;
            for (Field field : fields) {
                if (get(field, object) instanceof RealmObject) {
                    add((RealmObject) get(field, object));
                }
            }
        }

        synchronized boolean remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            return table != null && table.removeIf(row -> row == object);
        }

        static Map<Class<?>, List<RealmObject>> copy(Map<Class<?>, List<RealmObject>> tables) {
            Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }

        // The persisted fields: non-static, non-transient fields of the model class and its model superclasses.
        static List<Field> fields(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
