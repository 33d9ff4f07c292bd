package io.realm;

/**
 * Stand-in for one table's schema (see Realm). Rows are stored as JSON, so an added field needs
 * no change to them: rows read back without it take the field's default.
 */
public class RealmObjectSchema {

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }
}
