/*
 * Dispatches every model operation to the generated proxy of one of five model classes by
 * comparing the class with equals along an if-else chain, and throws getMissingProxyClassException
 * for any other class. Operations that receive an object first recover its model class from the
 * object's superclass: only when it is a RealmObjectProxy, except createDetachedCopy, which always
 * does so. Operations that receive a Class run checkClass and then use it directly. The shared
 * state is the static MODEL_CLASSES set and the object context that newInstance fills before
 * building a proxy and clears afterwards. Collection inserts route by the first element and pass
 * the rest on through one iterator and one cache.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import obvalin.model.offlinedatabase.PendingActions;
import obvalin.model.offlinedatabase.RealmCustomFields;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.model.offlinedatabase.RealmTaskStatuses;
import obvalin.model.subtask.RealmSubTasks;

/**
 * Every dispatch chain below tests the same five classes in the same order. Adding a model class
 * means adding a branch to each chain, an entry to MODEL_CLASSES and an entry to the schema map. A
 * class left out of any chain reaches getMissingProxyClassException in that method.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * The fixed set of supported model classes, built once when the class loads and shared by
     * every caller of getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A capacity of 5 is rounded up to a table of 8 with a resize threshold of 6, so adding
        // the five classes never triggers a resize.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(5);
        modelClasses.add(RealmCustomFields.class);
        modelClasses.add(PendingActions.class);
        modelClasses.add(RealmTaskStatuses.class);
        modelClasses.add(RealmTask.class);
        modelClasses.add(RealmSubTasks.class);
        // The set is wrapped only after all five adds, so the static block is the only place its
        // contents change; callers get a read-only view.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh map on each call, pairing each model class with the schema its proxy expects.
     * Callers may change the returned map without affecting later calls, and its keys are the same
     * five classes as MODEL_CLASSES.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(5);
        infoMap.put(RealmCustomFields.class, obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PendingActions.class, obvalin_model_offlinedatabase_PendingActionsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RealmTaskStatuses.class, obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RealmTask.class, obvalin_model_offlinedatabase_RealmTaskRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RealmSubTasks.class, obvalin_model_subtask_RealmSubTasksRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Runs checkClass first, then returns the column info that the matching proxy builds from
     * schemaInfo. Matching uses exact class equality, so a proxy subclass passed here would match
     * no branch.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        if (clazz.equals(RealmCustomFields.class)) {
            return obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(PendingActions.class)) {
            return obvalin_model_offlinedatabase_PendingActionsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            return obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(RealmTask.class)) {
            return obvalin_model_offlinedatabase_RealmTaskRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(RealmSubTasks.class)) {
            return obvalin_model_subtask_RealmSubTasksRealmProxy.createColumnInfo(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a fixed literal per class without any package prefix; for example, RealmTask.class
     * gives "RealmTask". Changing a literal changes the name this mediator reports for that class.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(RealmCustomFields.class)) {
            return "RealmCustomFields";
        } else if (clazz.equals(PendingActions.class)) {
            return "PendingActions";
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            return "RealmTaskStatuses";
        } else if (clazz.equals(RealmTask.class)) {
            return "RealmTask";
        } else if (clazz.equals(RealmSubTasks.class)) {
            return "RealmSubTasks";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds an empty proxy for clazz. The realm, row, column info, default-value flag and
     * excluded fields are not passed to the constructor; they reach it only through the object
     * context set just before construction.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is obtained from BaseRealm.objectContext, and this method both fills
        // and clears it.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Casting baseRealm from Object can throw a ClassCastException. That happens inside
            // the try, so the finally block still runs.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(RealmCustomFields.class)) {
                return clazz.cast(new obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy());
            } else if (clazz.equals(PendingActions.class)) {
                return clazz.cast(new obvalin_model_offlinedatabase_PendingActionsRealmProxy());
            } else if (clazz.equals(RealmTaskStatuses.class)) {
                return clazz.cast(new obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy());
            } else if (clazz.equals(RealmTask.class)) {
                return clazz.cast(new obvalin_model_offlinedatabase_RealmTaskRealmProxy());
            } else if (clazz.equals(RealmSubTasks.class)) {
                return clazz.cast(new obvalin_model_subtask_RealmSubTasksRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally resets the context on every exit, including when checkClass or
            // the missing-proxy branch throws, so the values from this call do not remain for a
            // later call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself rather than a copy, so every call yields the same
     * instance.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Resolves the model class from obj, fetches that class's column info from the realm schema,
     * and passes realm, column info, obj, update, cache and flags unchanged to the proxy's
     * copyOrUpdate. The result is cast back to E.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // For a proxy instance, the superclass gives the model class, so a RealmTask proxy
        // resolves to RealmTask; a plain RealmTask instance is used as it is. A non-proxy subclass
        // of a model class resolves to that subclass and matches no branch.
        if (clazz.equals(RealmCustomFields.class)) {
            // getColumnInfo is declared to return a general ColumnInfo. The downcast to the nested
            // per-class type requires the schema to hold that type for this class, or it throws
            // ClassCastException.
            obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.RealmCustomFieldsColumnInfo columnInfo = (obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.RealmCustomFieldsColumnInfo) realm.getSchema().getColumnInfo(RealmCustomFields.class);
            return clazz.cast(obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.copyOrUpdate(realm, columnInfo, (RealmCustomFields) obj, update, cache, flags));
        } else if (clazz.equals(PendingActions.class)) {
            obvalin_model_offlinedatabase_PendingActionsRealmProxy.PendingActionsColumnInfo columnInfo = (obvalin_model_offlinedatabase_PendingActionsRealmProxy.PendingActionsColumnInfo) realm.getSchema().getColumnInfo(PendingActions.class);
            return clazz.cast(obvalin_model_offlinedatabase_PendingActionsRealmProxy.copyOrUpdate(realm, columnInfo, (PendingActions) obj, update, cache, flags));
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.RealmTaskStatusesColumnInfo columnInfo = (obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.RealmTaskStatusesColumnInfo) realm.getSchema().getColumnInfo(RealmTaskStatuses.class);
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.copyOrUpdate(realm, columnInfo, (RealmTaskStatuses) obj, update, cache, flags));
        } else if (clazz.equals(RealmTask.class)) {
            obvalin_model_offlinedatabase_RealmTaskRealmProxy.RealmTaskColumnInfo columnInfo = (obvalin_model_offlinedatabase_RealmTaskRealmProxy.RealmTaskColumnInfo) realm.getSchema().getColumnInfo(RealmTask.class);
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskRealmProxy.copyOrUpdate(realm, columnInfo, (RealmTask) obj, update, cache, flags));
        } else if (clazz.equals(RealmSubTasks.class)) {
            obvalin_model_subtask_RealmSubTasksRealmProxy.RealmSubTasksColumnInfo columnInfo = (obvalin_model_subtask_RealmSubTasksRealmProxy.RealmSubTasksColumnInfo) realm.getSchema().getColumnInfo(RealmSubTasks.class);
            return clazz.cast(obvalin_model_subtask_RealmSubTasksRealmProxy.copyOrUpdate(realm, columnInfo, (RealmSubTasks) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Uses the same class resolution as copyOrUpdate, then hands the object and the caller's cache
     * map to the proxy's single-object insert. No managed object is returned.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(RealmCustomFields.class)) {
            obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.insert(realm, (RealmCustomFields) object, cache);
        } else if (clazz.equals(PendingActions.class)) {
            obvalin_model_offlinedatabase_PendingActionsRealmProxy.insert(realm, (PendingActions) object, cache);
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.insert(realm, (RealmTaskStatuses) object, cache);
        } else if (clazz.equals(RealmTask.class)) {
            obvalin_model_offlinedatabase_RealmTaskRealmProxy.insert(realm, (RealmTask) object, cache);
        } else if (clazz.equals(RealmSubTasks.class)) {
            obvalin_model_subtask_RealmSubTasksRealmProxy.insert(realm, (RealmSubTasks) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Routes the whole collection by the class of its first element only. The remaining elements
     * go, through the same iterator, to that class's proxy, so every element is handed to the
     * first element's proxy regardless of its own class.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache, sized to the collection, is shared by the single insert of the first element
        // and the bulk insert of the rest, so both steps write into the same map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips all branches: nothing is inserted and no exception is thrown,
        // though the cache has already been allocated.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(RealmCustomFields.class)) {
                obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.insert(realm, (RealmCustomFields) object, cache);
            } else if (clazz.equals(PendingActions.class)) {
                obvalin_model_offlinedatabase_PendingActionsRealmProxy.insert(realm, (PendingActions) object, cache);
            } else if (clazz.equals(RealmTaskStatuses.class)) {
                obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.insert(realm, (RealmTaskStatuses) object, cache);
            } else if (clazz.equals(RealmTask.class)) {
                obvalin_model_offlinedatabase_RealmTaskRealmProxy.insert(realm, (RealmTask) object, cache);
            } else if (clazz.equals(RealmSubTasks.class)) {
                obvalin_model_subtask_RealmSubTasksRealmProxy.insert(realm, (RealmSubTasks) object, cache);
            } else {
                // An unsupported first element throws here, before the iterator is advanced any
                // further.
                throw getMissingProxyClassException(clazz);
            }
            // next() has already consumed the first element, so the iterator passed on starts at
            // the second. For example, a list of three RealmTask items gives one single insert for
            // item one and one bulk call covering items two and three; a one-item list stops after
            // the single insert.
            if (iterator.hasNext()) {
                // insert the rest of the elements in the collection
                if (clazz.equals(RealmCustomFields.class)) {
                    obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PendingActions.class)) {
                    obvalin_model_offlinedatabase_PendingActionsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmTaskStatuses.class)) {
                    obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmTask.class)) {
                    obvalin_model_offlinedatabase_RealmTaskRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmSubTasks.class)) {
                    obvalin_model_subtask_RealmSubTasksRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Mirrors the single-object insert, resolving the class the same way but calling each proxy's
     * insertOrUpdate with the caller's cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(RealmCustomFields.class)) {
            obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.insertOrUpdate(realm, (RealmCustomFields) obj, cache);
        } else if (clazz.equals(PendingActions.class)) {
            obvalin_model_offlinedatabase_PendingActionsRealmProxy.insertOrUpdate(realm, (PendingActions) obj, cache);
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.insertOrUpdate(realm, (RealmTaskStatuses) obj, cache);
        } else if (clazz.equals(RealmTask.class)) {
            obvalin_model_offlinedatabase_RealmTaskRealmProxy.insertOrUpdate(realm, (RealmTask) obj, cache);
        } else if (clazz.equals(RealmSubTasks.class)) {
            obvalin_model_subtask_RealmSubTasksRealmProxy.insertOrUpdate(realm, (RealmSubTasks) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same routing as the collection insert, but through insertOrUpdate. The class of the first
     * element decides which proxy receives every remaining element.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // For an empty collection nothing is written and no exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(RealmCustomFields.class)) {
                obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.insertOrUpdate(realm, (RealmCustomFields) object, cache);
            } else if (clazz.equals(PendingActions.class)) {
                obvalin_model_offlinedatabase_PendingActionsRealmProxy.insertOrUpdate(realm, (PendingActions) object, cache);
            } else if (clazz.equals(RealmTaskStatuses.class)) {
                obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.insertOrUpdate(realm, (RealmTaskStatuses) object, cache);
            } else if (clazz.equals(RealmTask.class)) {
                obvalin_model_offlinedatabase_RealmTaskRealmProxy.insertOrUpdate(realm, (RealmTask) object, cache);
            } else if (clazz.equals(RealmSubTasks.class)) {
                obvalin_model_subtask_RealmSubTasksRealmProxy.insertOrUpdate(realm, (RealmSubTasks) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator already sits past the first element. For example, two PendingActions
            // items give one single insertOrUpdate call and one bulk call that sees only the
            // second item.
            if (iterator.hasNext()) {
                // insert the rest of the elements in the collection
                if (clazz.equals(RealmCustomFields.class)) {
                    obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PendingActions.class)) {
                    obvalin_model_offlinedatabase_PendingActionsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmTaskStatuses.class)) {
                    obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmTask.class)) {
                    obvalin_model_offlinedatabase_RealmTaskRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmSubTasks.class)) {
                    obvalin_model_subtask_RealmSubTasksRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * The class comes from the caller rather than from an object, so no superclass lookup is done.
     * checkClass runs first, the proxy builds the object from json with the update flag, and
     * clazz.cast returns it as E. A JSONException from the proxy propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(RealmCustomFields.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PendingActions.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_PendingActionsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmTask.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmSubTasks.class)) {
            return clazz.cast(obvalin_model_subtask_RealmSubTasksRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Validates clazz, then hands realm and the reader to the matching proxy and casts its result
     * to E. An IOException raised while reading propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(RealmCustomFields.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PendingActions.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_PendingActionsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmTask.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmSubTasks.class)) {
            return clazz.cast(obvalin_model_subtask_RealmSubTasksRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * realmObject must be a proxy instance, because the class is always taken from its superclass
     * with no RealmObjectProxy check. A plain model instance would resolve to the class above it
     * and reach the missing-proxy branch.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(RealmCustomFields.class)) {
            // Each branch passes 0 as the starting depth along with the caller's maxDepth and
            // cache map, and casts the copy back to E.
            return clazz.cast(obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxy.createDetachedCopy((RealmCustomFields) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PendingActions.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_PendingActionsRealmProxy.createDetachedCopy((PendingActions) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmTaskStatuses.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxy.createDetachedCopy((RealmTaskStatuses) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmTask.class)) {
            return clazz.cast(obvalin_model_offlinedatabase_RealmTaskRealmProxy.createDetachedCopy((RealmTask) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmSubTasks.class)) {
            return clazz.cast(obvalin_model_subtask_RealmSubTasksRealmProxy.createDetachedCopy((RealmSubTasks) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a constant true; no state is read.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
