/*
 * Stand-in for Firestore's DocumentSnapshot. toObject builds the class with its no-argument
 * constructor and sets each field through the bean setter of the same name, as the real SDK maps
 * properties; a missing document gives null.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> field : data.entrySet()) {
                String name = field.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // Only public setters are used, so a public field without a setter stays unset,
                // unlike the real SDK, which also fills public fields.
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(object, convert(field.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map document " + id + " to " + valueType, e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            // Whole numbers become their digits ("7.0" gives "7") and other values their toString,
            // where the real SDK fails on a number meant for a String property.
            return value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())
                    ? String.valueOf(((Number) value).longValue()) : value.toString();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (value instanceof List && type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>((List<?>) value);
        }
        return value;
    }
}
