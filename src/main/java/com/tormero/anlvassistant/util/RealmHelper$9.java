package com.tormero.anlvassistant.util;

import com.tormero.anlvassistant.entity.Task;

import io.realm.Realm;

final class RealmHelper$9 implements Realm.Transaction {
    final Task val$task;

    RealmHelper$9(Task val$task) {
        this.val$task = val$task;
    }

    @Override
    public void execute(Realm r) {
        r.copyToRealmOrUpdate(this.val$task);
    }
}
