/*
 * Saves, lists, checks and deletes Scheduler records in the default Realm, matching single records
 * by their serialNumber field. Each write opens its own transaction on the default instance.
 */
package `in`.norvedex.scheduler.db

import `in`.norvedex.scheduler.model.Scheduler
import io.realm.Realm

object SchedulerStorage {

    fun saveOrUpdateScheduler(scheduler: Scheduler) {

        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(scheduler)
        realm.commitTransaction()

    }

    fun getAllSchedulers(): ArrayList<Scheduler> {
        val realm = Realm.getDefaultInstance()
        // copyFromRealm detaches the results, so callers get plain objects they can change outside
        // a transaction.
        return ArrayList(realm.copyFromRealm(realm.where(Scheduler::class.java).findAll()))
    }

    fun deleteScheduler(serialNumber: String) {

        val realm = Realm.getDefaultInstance()
        val scheduler = realm.where(Scheduler::class.java)
                .equalTo("serialNumber", serialNumber)
                .findFirst()

        // The transaction is committed even when no record matched; the delete call is then
        // skipped.
        realm.beginTransaction()
        scheduler?.deleteFromRealm()
        realm.commitTransaction()

    }

    fun checkExists(serialNo: String): Boolean {

        val realm = Realm.getDefaultInstance()
        return realm.where(Scheduler::class.java)
                .equalTo("serialNumber", serialNo)
                .findFirst() != null

    }

    fun deleteAll() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Removes only Scheduler objects, unlike SchedulerRealm.clearDB, which empties every
        // class.
        realm.where(Scheduler::class.java)
                .findAll()
                .deleteAllFromRealm()
        realm.commitTransaction()
    }
}
