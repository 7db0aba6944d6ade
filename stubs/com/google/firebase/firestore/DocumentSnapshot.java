// Replacement for Firestore's DocumentSnapshot: an immutable copy of one document of the in-memory store.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(Map<String, Object> data) { this.data = data; }

    public boolean exists() { return data != null; }

    public Map<String, Object> getData() { return data == null ? null : new HashMap<>(data); }

    public boolean contains(String field) { return data != null && data.containsKey(field); }

    public Object get(String field) { return data == null ? null : data.get(field); }

    /** The field's value when it is a boolean, else null. */
    public Boolean getBoolean(String field) {
        Object v = get(field);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    /**
     * Maps the fields onto a new instance (no-arg constructor) through its setters; stored numbers
     * are narrowed to the setter's type. Null when the document does not exist.
     */
    public <T> T toObject(Class<T> type) {
        if (data == null) return null;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String k = e.getKey();
                if (k.isEmpty()) continue;
                String setter = "set" + Character.toUpperCase(k.charAt(0)) + k.substring(1);
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                        Class<?> p = m.getParameterTypes()[0];
                        Object v = convert(e.getValue(), p);
                        if (v != null || !p.isPrimitive()) m.invoke(object, v);
                        break;
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException | NullPointerException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> t) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        return v;
    }
}
