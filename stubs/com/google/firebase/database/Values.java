// Part of the Firebase Realtime Database stand-in (not served): turns Java values into tree
// values (maps, strings, Long/Double numbers, booleans; objects by their own getX/isX getters,
// not Object's or an interface's, such as Parcelable.getStability) and back (objects through
// their no-arg constructor and their setters or fields).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class Values {

    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Double || v instanceof Float) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                put(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            // Only getters are read, never fields, and a List or array gets no special handling,
            // so a List is stored through its getters (isEmpty gives key "empty"); the real client
            // also reads public fields and stores a list's elements.
            for (Method m : v.getClass().getMethods()) {
                String name = m.getName();
                int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (start == 0 || name.length() == start || m.getParameterCount() != 0
                        || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class
                        || m.getDeclaringClass() == Object.class || m.getDeclaringClass().isInterface()) {
                    continue;
                }
                try {
                    put(map, Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), m.invoke(v));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    static Object fromTree(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (v == null || c == Object.class) {
            return v;
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            return v;
        }
        if (c == Long.class || c == long.class) {
            return ((Number) v).longValue();
        }
        if (c == Integer.class || c == int.class) {
            // Truncates without a range check: 4294967297L becomes 1, where the real client throws
            // a DatabaseException for a value outside the 32-bit range.
            return ((Number) v).intValue();
        }
        if (c == Double.class || c == double.class) {
            return ((Number) v).doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return ((Number) v).floatValue();
        }
        Map<?, ?> tree = (Map<?, ?>) v;
        try {
            if (Map.class.isAssignableFrom(c)) {
                Type valueType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                Map<Object, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : tree.entrySet()) {
                    map.put(e.getKey(), fromTree(e.getValue(), valueType));
                }
                return map;
            }
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object o = constructor.newInstance();
            for (Map.Entry<?, ?> e : tree.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setter(c, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(o, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                    try {
                        Field f = k.getDeclaredField(key);
                        f.setAccessible(true);
                        f.set(o, fromTree(e.getValue(), f.getGenericType()));
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // look in the superclass
                    }
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method setter(Class<?> c, String name) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1) {
                return m;
            }
        }
        return null;
    }
}
