/* Stand-in for the platform SDK's bundled database library (outside code, not available): keeps objects in
 * Android's SQLite, one table per class (its non-static int, long, boolean and String fields are the columns,
 * an int or long field "id" the row key), with every value passed as an SQL parameter. */
package com.velravik.sdk.database.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velravik.sdk.database.xutils.exception.DbException;
import com.velravik.sdk.database.xutils.sqlite.Selector;
import com.velravik.sdk.database.xutils.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each class to one table, created on first use with CREATE TABLE IF NOT EXISTS and
 * remembered per instance in created, so every public method reaches table() before any other SQL.
 * Columns come from reflection over the class and its superclasses, and save writes the new row id
 * back into the entity's id field. One instance per database name is cached in OPEN, and every
 * public instance method is synchronized on that instance, so calls from different threads run one
 * at a time.
 */
public class DbUtils {

    private static final Map<String, DbUtils> OPEN = new HashMap<>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** the database of this name in the app's database folder, opened once per process */
    public static synchronized DbUtils open(Context context, String name) {
        DbUtils dbUtils = OPEN.get(name);
        if (dbUtils == null) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
            OPEN.put(name, dbUtils);
        }
        return dbUtils;
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector.limit(1));
        return list.isEmpty() ? null : (T) list.get(0);
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            table(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(entity.getClass())) {
                if (!isId(field)) {
                    put(values, field.getName(), field.get(entity));
                }
            }
            long rowId = db.insertOrThrow(tableName(entity.getClass()), null, values);
            Field id = idField(entity.getClass());
            if (id != null) {
                if (id.getType() == int.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** writes the named columns of the entity into the rows the where clause picks */
    public synchronized void update(Object entity, WhereBuilder where, String... columnNames) throws DbException {
        try {
            table(entity.getClass());
            ContentValues values = new ContentValues();
            for (String name : new LinkedHashSet<>(Arrays.asList(columnNames))) {
                put(values, name, column(entity.getClass(), name).get(entity));
            }
            db.update(tableName(entity.getClass()), values, where.getSql(), strings(where.getArgs()));
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized void updateAll(List<?> entities, WhereBuilder where, String... columnNames) throws DbException {
        for (Object entity : entities) {
            update(entity, where, columnNames);
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            table(entityType);
            db.delete(tableName(entityType), where.getSql(), strings(where.getArgs()));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            table(type);
            cursor = db.rawQuery("SELECT * FROM \"" + tableName(type) + "\"" + selector.getClauses(),
                    strings(selector.getArgs()));
            while (cursor.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add((T) entity);
            }
            return list;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void table(Class<?> type) {
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
            boolean first = true;
            for (Field field : columns(type)) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append('"').append(field.getName()).append("\" ");
                if (isId(field)) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(sqlType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field column(Class<?> type, String name) {
        for (Field field : columns(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new SQLException("no column " + name + " in " + type.getName());
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (isId(field)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isId(Field field) {
        return "id".equals(field.getName()) && (field.getType() == int.class || field.getType() == long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, (String) value);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class) {
            return cursor.getInt(index);
        } else if (t == long.class) {
            return cursor.getLong(index);
        } else if (t == boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getString(index);
    }

    private static String[] strings(List<Object> args) {
        String[] s = new String[args.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = String.valueOf(args.get(i));
        }
        return s;
    }
}
