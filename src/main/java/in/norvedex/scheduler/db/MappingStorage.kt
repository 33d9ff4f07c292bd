/*
 * Stores and reads the mappings from a file name to a bell name in the default Realm database.
 * Writes go through saveOrUpdateMapping, which wraps each insert in its own transaction.
 * generateDefaultMappings feeds its fixed list through that same method, and getBellName looks up
 * the bell name for one file name.
 */
package `in`.norvedex.scheduler.db

import `in`.norvedex.scheduler.model.Mapping
import io.realm.Realm

object MappingStorage {

    fun saveOrUpdateMapping(mapping: Mapping) {

        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(mapping)
        realm.commitTransaction()

    }

    /**
     * Returns the managed results copied into a list, not detached copies, so the entries stay
     * bound to the open Realm and its thread.
     */
    fun getAllMappings(): ArrayList<Mapping> {
        val realm = Realm.getDefaultInstance()
        return ArrayList(realm.where(Mapping::class.java).findAll())
    }

    fun getBellName(fileName: String?): String? {

        val realm = Realm.getDefaultInstance()

        val mapping = realm.where(Mapping::class.java)
                .equalTo("fileName", fileName)
                .findFirst()

        // Null when no mapping has that file name.
        return mapping?.bellName
    }

    fun generateDefaultMappings() {

        val defaultMappings = arrayListOf(
                Mapping("0001", "First Period"),
                Mapping("0002", "Second Period"),
                Mapping("0003", "Third period"),
                Mapping("0004", "Fourth Period"),
                Mapping("0005", "Fifth Period"),
                Mapping("0006", "Sixth Period"),
                Mapping("0007", "Seventh Period"),
                Mapping("0008", "Eight Period"),
                Mapping("0009", "Ninth Period"),
                Mapping("0010", "Tenth Period"),
                Mapping("0011", "Eleventh Period"),
                Mapping("0012", "Twelfth Period"),
                Mapping("0013", "Thirteenth Period"),
                Mapping("0014", "Fourteenth Period"),
                Mapping("0015", "Fifteenth period"),
                Mapping("0016", "Assembly Time"),
                Mapping("0017", "Recess Started"),
                Mapping("0018", "Recess Over"),
                Mapping("0019", "School Off"),
                Mapping("0020", "Fruit Period"),
                Mapping("0021", "Games Period"),
                Mapping("0022", "Yoga Class"),
                Mapping("0023", "Music Period"),
                Mapping("0024", "Custom"),
                Mapping("0025", "Custom")
        )

        // Each of the 25 entries is written in a separate transaction, so the list is saved as 25
        // commits rather than one.
        for (mapping in defaultMappings) {
            saveOrUpdateMapping(mapping)
        }
    }
}
