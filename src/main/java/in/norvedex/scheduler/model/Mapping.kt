/*
 * A Realm-stored pair linking a unique file name, the primary key, to a bell name; Realm uses the
 * no-argument constructor.
 */
package `in`.norvedex.scheduler.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Mapping: RealmObject {

    @PrimaryKey
    var fileName: String? = null

    var bellName: String? = null

    constructor()

    constructor(fileName: String, bellName: String) {
        this.fileName = fileName
        this.bellName = bellName
    }
}
