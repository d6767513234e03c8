// Replacement for firebase-database (com.google.firebase.database): one node's JSON value.
// getValue(Class) maps a JSON object onto a bean by setting its same-named fields.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The child nodes: an object's members, or an array's non-null entries (keys "0", "1", ...). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                children.add(new DataSnapshot(k, o.opt(k)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                if (!a.isNull(i))
                    children.add(new DataSnapshot(String.valueOf(i), a.opt(i)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || value == JSONObject.NULL)
            return null;
        if (valueType.isInstance(value))
            return valueType.cast(value);
        if (!(value instanceof JSONObject))
            throw new RuntimeException("Can't convert " + key + " to " + valueType.getName());
        JSONObject o = (JSONObject) value;
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Class<?> c = valueType; c != Object.class; c = c.getSuperclass()) {
                // Every non-static declared field is filled by its own name, private ones too,
                // whereas Firebase maps only public fields and getter/setter properties.
                for (Field f : c.getDeclaredFields()) {
                    Object v = o.opt(f.getName());
                    if (v == null || v == JSONObject.NULL || Modifier.isStatic(f.getModifiers()))
                        continue;
                    f.setAccessible(true);
                    f.set(bean, convert(v, f.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't map " + key + " to " + valueType.getName() + ": " + e);
        }
    }

    private static Object convert(Object v, Class<?> type) {
        // A number given for a String field becomes its text here, where Firebase throws on that
        // type mismatch.
        if (type == String.class)
            return String.valueOf(v);
        if (type == int.class || type == Integer.class)
            return ((Number) v).intValue();
        if (type == long.class || type == Long.class)
            return ((Number) v).longValue();
        if (type == double.class || type == Double.class)
            return ((Number) v).doubleValue();
        if (type == float.class || type == Float.class)
            return ((Number) v).floatValue();
        return v;
    }
}
