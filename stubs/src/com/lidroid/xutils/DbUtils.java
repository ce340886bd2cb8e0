/* Stand-in for xUtils 2 DbUtils (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: entities kept in Android's SQLite (database file named as given, in the app's databases
 * dir). Table = the class's simple name, made on first use; columns = its declared non-static,
 * non-transient String/int/long/boolean/double/float fields; a field "id" (int or long) is the
 * INTEGER PRIMARY KEY AUTOINCREMENT, set back on the object after save. Values are always bound ("?"). */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private final Context context;
    private final String dbName;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();
    private SQLiteDatabase db;

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /**
     * Each call builds a new object in this stub, unlike xUtils, whose create hands back one
     * cached DbUtils for each database name.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.getApplicationContext(), dbName);
    }

    /**
     * This stub writes the generated id back into the entity; xUtils does that only in
     * saveBindingId, and its save leaves the id field as it was.
     */
    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            long rowId = db(type).insertOrThrow(table(type), null, values(entity));
            Field id = idField(type);
            if (id != null) {
                id.set(entity, id.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Writes every column of the row with the entity's id. */
    public void update(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            db(type).update(table(type), values(entity), "\"id\" = ?",
                    new String[]{String.valueOf(idField(type).get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            db(entityType).delete(table(entityType), "\"id\" = ?", new String[]{String.valueOf(idValue)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        try {
            for (Object entity : entities) {
                deleteById(entity.getClass(), idField(entity.getClass()).get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching rows, in insertion order; an empty list when none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        try {
            // db(type) makes the table first, so a type never saved gives an empty list here,
            // where xUtils returns null while the table does not exist.
            Cursor cursor = db(type).rawQuery("SELECT * FROM " + table(type) + selector.getWhereClause()
                    + " ORDER BY rowid", selector.getWhereArgs());
            try {
                List<T> list = new ArrayList<T>();
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : columns(type)) {
                        int i = cursor.getColumnIndex(field.getName());
                        if (i >= 0 && !cursor.isNull(i)) {
                            field.set(entity, read(cursor, i, field.getType()));
                        }
                    }
                    list.add((T) entity);
                }
                return list;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** A later call on this object opens the database again. */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /** The open database, with the entity's table made if this object has not made it yet. */
    private SQLiteDatabase db(Class<?> type) {
        if (db == null || !db.isOpen()) {
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
        if (!tables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type)).append(" (");
            String separator = "";
            for (Field field : columns(type)) {
                sql.append(separator).append('"').append(field.getName()).append("\" ")
                        .append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
                separator = ", ";
            }
            db.execSQL(sql.append(')').toString());
            tables.add(type);
        }
        return db;
    }

    /**
     * This stub names the table by the simple class name, unlike xUtils, which (without a Table
     * annotation) uses the full class name with dots turned into underscores.
     */
    private static String table(Class<?> type) {
        return '"' + type.getSimpleName() + '"';
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The column type of a field type, or null for a type that is not stored. */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * Only a field named "id" becomes the key here, while xUtils also takes a field named "_id" or
     * one marked with its Id annotation.
     */
    private static boolean isId(Field field) {
        return field.getName().equals("id") && (field.getType() == int.class || field.getType() == long.class);
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (isId(field)) {
                return field;
            }
        }
        return null;
    }

    /** Every column but the id (SQLite gives it on insert). */
    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Object value = field.get(entity);
            String name = field.getName();
            if (isId(field)) {
                continue;
            } else if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        return cursor.getFloat(i);
    }
}
