// Stand-in for the game's NBT compound: a map of named values; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The NBT type id of a stored value: 1 byte (booleans), 3 int, 4 long, 8 string, 9 list, 10 compound. */
    static int typeOf(Object value) {
        if (value instanceof Byte) {
            return 1;
        }
        if (value instanceof Integer) {
            return 3;
        }
        if (value instanceof Long) {
            return 4;
        }
        if (value instanceof String) {
            return 8;
        }
        if (value instanceof class_2499) {
            return 9;
        }
        return value instanceof class_2487 ? 10 : 0;
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        return typeOf(values.get(key)) == type;
    }

    public void method_10566(String key, class_2520 element) {
        values.put(key, element);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Number n && n.intValue() != 0;
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** The list under key if its elements have the given type (or it is empty), else a new empty list. */
    public class_2499 method_10554(String key, int elementType) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || typeOf(list.get(0)) == elementType)) {
            return list;
        }
        return new class_2499();
    }
}
