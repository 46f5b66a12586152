/*
 * Turns objects into JSON text and back, with one recursive pass each way. Writing walks
 * SerializableObject, Map and List values and hands anything else to org.json as it is; reading
 * rebuilds lists, typed objects and plain maps. setFactory must be called before reading any
 * object with a Type key, because fromJson asks the factory for every such object.
 */
package serialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON form of the protocol: an object is a JSON object holding its values and, under "Type", the
 * simple name of its class. Lists become arrays and maps plain objects, at any depth. Reading
 * makes typed objects through the factory.
 */
public final class Serializer {

    public static final String TYPE_KEY = "Type";

    private ObjectFactory factory;

    public void setFactory(ObjectFactory factory) {
        this.factory = factory;
    }

    public String serialize(SerializableObject object) {
        try {
            return ((JSONObject) toJson(object)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null for text that is not JSON.
     */
    public Object deserialize(String text) {
        try {
            return fromJson(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    private Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof SerializableObject) {
            JSONObject json = mapToJson(((SerializableObject) value).getKeyedValues());
            // The type name is put after the values, so a value stored under Type is replaced by
            // the class name.
            json.put(TYPE_KEY, value.getClass().getSimpleName());
            return json;
        }
        if (value instanceof Map) {
            return mapToJson((Map<?, ?>) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }

    private JSONObject mapToJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so a map key 1 is written as "1".
            json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
        }
        return json;
    }

    private Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            // If the factory returns null for a name, the object is read as a plain map that keeps
            // its Type entry.
            SerializableObject object = json.has(TYPE_KEY) ? factory.createResponse(json.getString(TYPE_KEY)) : null;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (object != null && key.equals(TYPE_KEY)) {
                    continue;
                }
                Object item = fromJson(json.get(key));
                if (object != null) {
                    // Values go through setValue, so a JSON null inside a typed object drops the
                    // key, while a plain map keeps a null entry.
                    object.setValue(key, item);
                } else {
                    map.put(key, item);
                }
            }
            return object != null ? object : map;
        }
        // Numbers come back the way org.json reads them, for example 7.0 as a Double; the typed
        // getters of SerializableObject convert them.
        return value;
    }
}
