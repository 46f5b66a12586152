/*
 * Keeps the values in insertion order in one map and offers typed reads that return null, instead
 * of throwing, when a key is missing or holds another kind of value.
 */
package serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of keyed values, written and read by the Serializer under the object's type name. Numbers
 * convert on read, so a value that arrived as a Long or a Double reads as an Integer too.
 */
public abstract class SerializableObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Returns the live map, so writes made through it skip setValue's null rule.
     */
    public final Map<String, Object> getKeyedValues() {
        return values;
    }

    public final Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Null removes the key, so absent and null read alike.
     */
    public final void setValue(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public final String getString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : null;
    }

    public final Integer getInteger(String key) {
        Object value = values.get(key);
        // intValue truncates, so a stored 7.9 reads as 7.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    public final Double getDouble(String key) {
        Object value = values.get(key);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : null;
    }

    public final Boolean getBoolean(String key) {
        Object value = values.get(key);
        // Nothing is converted here: the string "true" reads as null.
        return value instanceof Boolean ? (Boolean) value : null;
    }
}
