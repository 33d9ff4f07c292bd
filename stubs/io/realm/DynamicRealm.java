package io.realm;

import java.util.Set;

/**
 * Stand-in for Realm's untyped view used by migrations (see Realm): it offers the schema of the
 * stored tables.
 */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(Set<String> tableNames) {
        schema = new RealmSchema(tableNames);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
