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
import java.util.List;

/**
 * Replacement of xUtils 2 DbUtils for this build: a real SQLite database "xUtils.db" in the app's
 * database dir, one table per bean class (named as the class's simple name) with a column per
 * non-static, non-transient field of a plain type (String, numbers, boolean), the superclasses'
 * fields included. An int/long field named "id" is the auto-increment key and is not inserted.
 */
public class DbUtils {

	private static DbUtils instance;

	private final Context context;
	private final SQLiteDatabase db;

	private DbUtils(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(entityType.getSimpleName()).append("\" (");
		boolean first = true;
		for (Field field : columns(entityType)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(field.getName()).append("\" ");
			if (isAutoId(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		sql.append(')');
		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				if (isAutoId(field)) {
					continue;
				}
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			db.insertOrThrow("\"" + entity.getClass().getSimpleName() + "\"", null, values);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			if (tableExists(entityType)) {
				db.delete("\"" + entityType.getSimpleName() + "\"", null, null);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * All rows of the table, in the order they were saved; null when the table does not exist.
	 */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		Cursor cursor = null;
		try {
			if (!tableExists(entityType)) {
				return null;
			}
			cursor = db.rawQuery("SELECT * FROM \"" + entityType.getSimpleName() + "\"", null);
			List<Field> fields = columns(entityType);
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readValue(cursor, index, field.getType()));
					}
				}
				list.add((T) entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private boolean tableExists(Class<?> entityType) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { entityType.getSimpleName() });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isAutoId(Field field) {
		Class<?> type = field.getType();
		return "id".equals(field.getName()) && (type == int.class || type == Integer.class
				|| type == long.class || type == Long.class);
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}
}
