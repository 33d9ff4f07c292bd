/*
 * Sets up and clears the app's Realm database. setUpDB installs the default configuration with the
 * current schema version and SchedulerMigration, and has to run before any storage object calls
 * Realm.getDefaultInstance. clearDB empties every table, while clearSchema deletes the database
 * file itself.
 */
package `in`.norvedex.scheduler.db

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

class SchedulerRealm private constructor(private val mContext: Context) {

    @Synchronized
    fun setUpDB() {

        Realm.init(mContext)

        val config = RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION.toLong())
                .migration(SchedulerMigration())
                .build()

        Realm.setDefaultConfiguration(config)

    }

    companion object {

        val SCHEMA_VERSION = 2
        var instance: SchedulerRealm? = null
            private set

        fun getInstance(context: Context): SchedulerRealm? {

            // Keeps the context from the first call; later calls return the same instance and
            // ignore their context.
            if (instance == null) {
                instance = SchedulerRealm(context)
            }
            return instance
        }

        @Synchronized
        fun clearDB() {

            val realm = Realm.getDefaultInstance()
            try {
                realm.beginTransaction()
                realm.deleteAll()
                realm.commitTransaction()
            } catch (e: Exception) {
                // On any failure the transaction is rolled back, leaving the stored data as it
                // was.
                realm.cancelTransaction()
            }

            realm.close()

        }

        @Synchronized
        fun clearSchema() {

            val config = RealmConfiguration.Builder()
                    .schemaVersion(8)
                    .migration(SchedulerMigration())
                    .build()

            try {
                Realm.deleteRealm(config)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }

}
