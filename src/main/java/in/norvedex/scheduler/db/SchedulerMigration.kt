/*
 * Upgrades the stored schema: only a version 1 database gains a boolean oneToAll field on Event,
 * and other versions pass through unchanged.
 */
package `in`.norvedex.scheduler.db

import io.realm.DynamicRealm
import io.realm.RealmMigration

class SchedulerMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        val schema = realm.schema

        if (oldVersion == 1L) {
            schema.get("Event")!!.addField("oneToAll", Boolean::class.javaPrimitiveType)
        }
    }
}
