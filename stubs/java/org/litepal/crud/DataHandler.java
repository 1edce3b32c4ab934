// Part of the LitePal stand-in: maps bean fields to columns (names = field names, booleans as 0/1).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataHandler {
    private DataHandler() {
    }

    /** Creates the table of a mapped class, or adds the columns it lacks. */
    public static void createTable(SQLiteDatabase db, String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
        }
        String table = cls.getSimpleName();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) have.add(c.getString(1).toLowerCase());
        }
        for (Field f : columns(cls)) {
            if (!have.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
            }
        }
    }

    static ContentValues values(Object bean) {
        ContentValues cv = new ContentValues();
        for (Field f : columns(bean.getClass())) {
            Object v = get(f, bean);
            String n = f.getName();
            if (v == null) cv.putNull(n);
            else if (v instanceof Boolean) cv.put(n, (Boolean) v ? 1 : 0);
            else if (v instanceof String) cv.put(n, (String) v);
            else if (v instanceof Double || v instanceof Float) cv.put(n, ((Number) v).doubleValue());
            else cv.put(n, ((Number) v).longValue());
        }
        return cv;
    }

    /** Builds a bean from the cursor's current row; a class without a no-arg constructor gets default arguments. */
    public static <T> T load(Class<T> cls, Cursor c) {
        try {
            Constructor<?> k = null;
            for (Constructor<?> each : cls.getDeclaredConstructors()) {
                if (k == null || each.getParameterTypes().length < k.getParameterTypes().length) k = each;
            }
            Class<?>[] types = k.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i].isPrimitive()) args[i] = Array.get(Array.newInstance(types[i], 1), 0);
            }
            k.setAccessible(true);
            T bean = cls.cast(k.newInstance(args));
            for (Field f : columns(cls)) {
                int i = c.getColumnIndex(f.getName());
                if (i >= 0 && !c.isNull(i)) f.set(bean, read(f.getType(), c, i));
            }
            setId(bean, c.getLong(c.getColumnIndexOrThrow("id")));
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + cls.getName(), e);
        }
    }

    /** Sets the row id on the bean: LitePalSupport's own id and the bean's id field when it has one. */
    static void setId(Object bean, long id) {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !(f.getName().equals("id") || f.getName().equals("baseObjId"))) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                try {
                    f.set(bean, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().equals("id") || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        return null;
    }

    private static Object read(Class<?> t, Cursor c, int i) {
        if (t == String.class) return c.getString(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }

    private static Object get(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
