package io.realm;

import java.util.Set;

/**
 * Stand-in for Realm's schema (see Realm): the stored tables, by their class's simple name.
 */
public class RealmSchema {

    private final Set<String> tableNames;

    RealmSchema(Set<String> tableNames) {
        this.tableNames = tableNames;
    }

    public RealmObjectSchema get(String className) {
        for (String name : tableNames) {
            if (name.substring(name.lastIndexOf('.') + 1).equals(className)) {
                return new RealmObjectSchema();
            }
        }
        return null;
    }
}
