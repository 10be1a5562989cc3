/*
 * Handles all local Realm storage for the app: schema setup and migration, synchronous reads, and
 * asynchronous writes of users, tasks, drafts and areas. The data methods open the default Realm,
 * so initRealm must run first to install the version 3 configuration. Reads copy results out with
 * copyFromRealm before closing the instance, so callers get detached objects they can keep using.
 * Async writes start from a subscription pinned to the Android main thread, whose Looper lets
 * executeTransactionAsync post its callbacks back there. The synchronized lock covers only the
 * scheduling, not the transaction itself.
 */
package com.tormero.anlvassistant.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.entity.Area;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.Task;
import com.tormero.anlvassistant.entity.User;

import io.realm.Case;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmHelper {
    /**
     * Upgrades an on-disk schema step by step. Each block handles one version and bumps oldVersion
     * so the next block runs, which lets a version 0 file pass through all three steps in one
     * call. A new step must be added here together with raising schemaVersion in initRealm.
     */
    static RealmMigration migration = new RealmMigration() {
        @Override
        public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();

            // Version 0 to 1: adds the Area table, keyed by areaCode.
            if (oldVersion == 0) {
                schema.create("Area")
                        .addField("areaCode", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("areaName", String.class)
                        .addField("areaPinyin", String.class)
                        .addField("areaOrder", int.class)
                        .addField("fullname", String.class)
                        .addField("updateTime", String.class)
                        .addField("effectiveMark", int.class)
                        .addField("newCode", String.class);
                oldVersion++;
            }

            if (oldVersion == 1) {
                // Version 1 to 2: adds the pwd column to the existing User table.
                schema.get("User").addField("pwd", String.class);
                oldVersion++;
            }

            // Version 2 to 3: adds Draft, keyed by serialNumber. The boxed Integer fields marked
            // REQUIRED become non-nullable columns.
            if (oldVersion == 2) {
                schema.create("Draft")
                    .addField("id", String.class)
                    .addField("serialNumber", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", Integer.class, FieldAttribute.REQUIRED)
                    .addField("content", String.class)
                    .addField("createTime", String.class)
                    .addField("createPerson", String.class)
                    .addField("createPersonId", String.class)
                    .addField("modifyTime", String.class)
                    .addField("modifyPerson", String.class)
                    .addField("modifyPersonId", String.class)
                    .addField("uploadTime", String.class)
                    .addField("effectiveMark", Integer.class, FieldAttribute.REQUIRED)
                    .addField("unUpload", Integer.class, FieldAttribute.REQUIRED);
            }
        }
    };

    /**
     * Returns a detached copy of the first User whose phone equals the argument, or null when none
     * match. The copy is made before close so it stays valid afterwards.
     */
    public synchronized static User findUserByPhone(String phone) {
        Realm realm = Realm.getDefaultInstance();

        List<User> users = realm.copyFromRealm(realm.where(User.class).equalTo("phone", phone).findAll());
        realm.close();
        if (users == null || users.size() == 0)
            return null;
        return users.get(0);
    }

    /**
     * 获取待上报的任务列表
     */
    public synchronized static List<Task> getPendingTasks() {
        List<Task> tasks = new ArrayList<>();

        // Without a ready application or a logged-in user id, the empty list is returned and Realm
        // is never opened.
        String currentUserId = AppState.isApplicationReady() ? AlApplication.getCurrentUser().getId() : null;

        if (TextUtils.isEmpty(currentUserId))
            return tasks;

        Realm realm = Realm.getDefaultInstance();
        // Keeps tasks for the current server and user whose status is neither 19 nor 20, ordered
        // by ascending status.
        tasks = realm.copyFromRealm(realm.where(Task.class)
                .notEqualTo("status", 19)
                .notEqualTo("status", 20)
                .equalTo("server", AppState.serverIndex)
                .equalTo("userId", currentUserId)
                .findAll().sort("status", Sort.ASCENDING));
        realm.close();

        return tasks;
    }

    /**
     * 保存任务（已存在则更新）
     */
    public synchronized static void saveTask(final Task task) {
        Realm realm = Realm.getDefaultInstance();
        // copyToRealmOrUpdate inserts or overwrites by the Task primary key, so saving the same
        // task twice updates one row instead of adding a second. executeTransaction blocks until
        // the write commits.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(task);
            }
        });
        realm.close();
    }

    /**
     * Must run before any other data method here. schemaVersion 3 must equal the last step handled
     * by migration, so opening an older file runs only the steps it lacks.
     */
    public synchronized static void initRealm(Context context) {
        Realm.init(context);

        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(migration)
                .build();
        Realm.setDefaultConfiguration(realmConfig);
    }

    public synchronized static void saveDraftAsync(final Draft draft, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        // Wrapping the single draft in a list uses the collection overload of copyToRealmOrUpdate.
        // The serialNumber primary key makes the write an insert-or-replace.
        final RealmList<Draft> drafts = new RealmList<>();
        drafts.add(draft);

        // Subscribing on the main thread starts executeTransactionAsync from a Looper thread,
        // which it needs to post onSuccess or onError back. The method itself returns before the
        // write happens.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(drafts);
                    }
                }, onSuccess, onError);
                realm.close();
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    public synchronized static void saveUserAsync(final User user, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Deletes every stored User before copying the new one in, so at most one
                        // user row exists; getCurrentUser relies on this. Passing null just clears
                        // the table.
                        realm.where(User.class).findAll().deleteAllFromRealm();
                        if (user != null)
                            realm.copyToRealm(user);
                    }
                }, onSuccess, onError);

                realm.close();
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    public synchronized static void saveAreasAsync(List<Area> areas, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        final RealmList<Area> realmAreas = new RealmList<>();
        // Areas upsert by their areaCode primary key, so reloading a list replaces existing rows
        // in place rather than duplicating them.
        realmAreas.addAll(areas);

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(realmAreas);
                    }
                }, onSuccess, onError);
                realm.close();
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * Returns a detached copy of the first stored User, or null when the table is empty. Because
     * saveUserAsync keeps a single row, this is the last saved user.
     */
    public synchronized static User getCurrentUser() {
        Realm realm = Realm.getDefaultInstance();
        List<User> users = realm.copyFromRealm(realm.where(User.class).findAll());
        realm.close();

        if (users == null || users.size() == 0)
            return null;

        return users.get(0);
    }

    public synchronized static void deleteDraftAsync(final Draft draft, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Removes every row whose serialNumber equals the draft's. A serial number
                        // that is not stored deletes nothing, and onSuccess is still called.
                        realm.where(Draft.class).equalTo("serialNumber", draft.getSerialNumber()).findAll().deleteAllFromRealm();
                    }
                }, onSuccess, onError);
                realm.close();
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    public synchronized static void saveUploadableDraftsAsync(List<Draft> drafts, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        final RealmList<Draft> uploadable = new RealmList<>();

        // Only drafts with type 1 are persisted; the others are dropped. An input with no type 1
        // draft still runs an empty transaction.
        for (Draft d : drafts) {
            if (d.getType() == 1) {
                uploadable.add(d);
            }
        }

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(uploadable);
                    }
                }, onSuccess, onError);
                realm.close();
            }
        })
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    /**
     * 根据流水号判断草稿中是否存在
     */
    static synchronized boolean hasEffectiveDraft(String serialNum) {
        // True only when a draft with this serial number also has effectiveMark 1. A stored draft
        // with any other mark yields false.
        Realm realm = Realm.getDefaultInstance();
        List<Draft> drafts = realm.copyFromRealm(realm.where(Draft.class)
                .equalTo("effectiveMark", 1)
                .equalTo("serialNumber", serialNum)
                .findAll());
        realm.close();
        return drafts.size() > 0;
    }

    public synchronized static String getLastAreaUpdateTime() {
        Realm realm = Realm.getDefaultInstance();
        // The sort is on the stored string, so ordering is lexicographic. Zero-padded timestamps
        // in the fallback's format sort chronologically, which puts the newest first.
        RealmResults<Area> areas = realm.where(Area.class).findAll().sort("updateTime", Sort.DESCENDING);
        // The time is read before close because a managed Area becomes unusable once its Realm is
        // closed. An empty table yields the fixed fallback, so callers always get a timestamp
        // string.
        String lastTime = areas.isEmpty() ? "2005-01-01 00:00:00" : areas.get(0).getUpdateTime();
        realm.close();

        return lastTime;
    }

    public synchronized static List<Draft> searchDrafts(String keyword) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Draft> query = realm.where(Draft.class)
                .equalTo("effectiveMark", 1);
        // The content filter is added only for a non-empty keyword, and it ignores case. Otherwise
        // every effective draft is returned, with the newest createTime first.
        query.beginGroup();
        if (!TextUtils.isEmpty(keyword)) {
            query.contains("content", keyword, Case.INSENSITIVE);
        }
        query.endGroup();

        List<Draft> drafts = realm.copyFromRealm(query.findAll().sort("createTime", Sort.DESCENDING));
        realm.close();
        return drafts;
    }

    public synchronized static List<Area> getEffectiveAreas() {
        Realm realm = Realm.getDefaultInstance();
        // Keeps only areas with effectiveMark 1, sorted ascending by areaCode.
        List<Area> areas = realm.copyFromRealm(realm.where(Area.class)
                .equalTo("effectiveMark", 1)
                .findAll()
                .sort("areaCode"));
        realm.close();

        return areas;
    }

    public synchronized static String getWeekAgoTime() {
        Date date = new Date();
        long now = date.getTime();
        // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so the subtraction is exact. The
        // formatter uses the device's default time zone.
        now -= 7*24*60*60*1000;

        date.setTime(now);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Removes every draft with no success or error callback. login calls this after each
     * successful sign-in.
     */
    public synchronized static void clearDrafts() {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.where(Draft.class).findAll().deleteAllFromRealm();
                    }
                }, null, null);
                realm.close();
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }

    static synchronized void clearExpiredDrafts() {
        // The cutoff is computed once on the calling thread and captured by the transaction below.
        final String weekAgo = getWeekAgoTime();

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.where(Draft.class)
                                .notEqualTo("effectiveMark", 1)
                                .notEqualTo("uploadTime", weekAgo)
                                .findAll()
                                .deleteAllFromRealm();
                    }
                }, null, null);

                realm.close();
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe();
    }
}
