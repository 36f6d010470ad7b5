// Stand-in for Firebase Realtime Database's storage: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The JSON tree and the value conversions, free of Android classes. Nodes are read-only sorted maps
 * that are never changed once built (a write copies the maps along its path), so a snapshot can
 * hold a subtree without copying it. Leaves are String, Long, Double or Boolean; there are no empty
 * maps and no nulls. Methods lock on this object.
 */
class MemoryTree {
    private Object root;

    synchronized Object get(List<String> path) {
        return descend(root, path);
    }

    /** Stores a value already passed through normalize (null removes), pruning emptied parents. */
    synchronized void set(List<String> path, Object normalized) {
        root = setAt(root, path, 0, normalized);
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) copy.putAll(castMap(node));
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i)); else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    static Object descend(Object node, List<String> path) {
        for (String segment : path) {
            node = node instanceof Map ? castMap(node).get(segment) : null;
        }
        return node;
    }

    /** base + the '/' separated segments of path (empty segments skipped); null path throws. */
    static List<String> append(List<String> base, String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString'");
        List<String> result = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) result.add(segment);
        }
        return Collections.unmodifiableList(result);
    }

    /** Converts a written value to tree form; returns null when nothing is left to store. */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            boolean whole = d == Math.rint(d) && d >= -0x1p63 && d < 0x1p63;
            return whole ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (ServerValue.TIMESTAMP.equals(value)) return now;
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(e.getKey()), normalize(e.getValue(), now));
            }
        } else {
            // Only getters are written here; Firebase's class mapper also writes public fields.
            for (Method m : value.getClass().getMethods()) {
                String name = propertyOfGetter(m);
                if (name != null) put(node, name, normalize(invoke(m, value), now));
            }
        }
        return node.isEmpty() ? null : Collections.unmodifiableMap(node);
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    /** "userName" for getUserName(), "blockedState" for a boolean isBlockedState(), else null. */
    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0) return null;
        String n = m.getName();
        Class<?> r = m.getReturnType();
        if (n.startsWith("get") && n.length() > 3 && r != void.class && !n.equals("getClass")) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static final Class<?>[] PRIMITIVES =
            {boolean.class, int.class, long.class, double.class, float.class, short.class, byte.class};
    private static final Class<?>[] BOXES =
            {Boolean.class, Integer.class, Long.class, Double.class, Float.class, Short.class, Byte.class};

    /** Converts a tree value to type: direct types, numbers, Map, or a bean built from a map node. */
    static Object read(Object value, Class<?> type) {
        if (value == null) return null;
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (type == PRIMITIVES[i]) type = BOXES[i];
        }
        if (type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class) return n.longValue();
            // Out-of-range values wrap silently here; Firebase's class mapper throws instead.
            if (type == Integer.class) return n.intValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Float.class) return n.floatValue();
            if (type == Short.class) return n.shortValue();
            if (type == Byte.class) return n.byteValue();
        }
        if (!(value instanceof Map) || type.isInterface() || type.isArray() || type.getName().startsWith("java.")) {
            throw new IllegalArgumentException(
                    "Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        return toBean(castMap(value), type);
    }

    private static Object toBean(Map<String, Object> node, Class<?> type) {
        // Only setters are filled here; Firebase's class mapper also fills public fields.
        Map<String, Method> setters = new HashMap<>();
        for (Method m : type.getMethods()) {
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterCount() == 1
                    && !Modifier.isStatic(m.getModifiers())) {
                setters.put(decapitalize(n.substring(3)), m);
            }
        }
        Object bean;
        try {
            Constructor<?> constructor = type.getConstructor();
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a public no-argument constructor", e);
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            Method setter = setters.get(e.getKey());
            if (setter != null) invoke(setter, bean, read(e.getValue(), setter.getParameterTypes()[0]));
        }
        return bean;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Calling " + m + " failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }
}
