/*
 * Stand-in for xUtils 2's DbUtils: keeps @Table objects in Android's SQLite, one column per field
 * (@Column names it), the @Id field or a field named id or _id as the key.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	/** Nothing here upgrades a database: every caller passes null. */
	public interface DbUpgradeListener {
	}

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * dbVersion and the listener are ignored here, so no upgrade ever runs and each table comes
	 * only from its class's fields. xUtils uses them to upgrade the database.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/**
	 * The flag is ignored here, so writes never run in an explicit transaction, whereas in xUtils
	 * this flag decides that.
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		return this;
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTable(type);
			Field key = key(type);
			ContentValues values = new ContentValues();
			for (Field field : columns(type)) {
				Object value = field.get(entity);
				boolean autoKey = field.equals(key) && key.getAnnotation(NoAutoIncrement.class) == null
						&& ((Number) value).longValue() == 0;
				if (value == null || autoKey) {
					continue;
				}
				String column = column(field);
				if (value instanceof Boolean) {
					values.put(column, (Boolean) value ? 1 : 0);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(column, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(column, ((Number) value).longValue());
				} else {
					values.put(column, value.toString());
				}
			}
			// The key SQLite assigns is not written back into the entity here. xUtils, by
			// contrast, sets an auto-increment id on save.
			database.insertWithOnConflict(table(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Class<T> type) throws DbException {
		List<T> list = findAll(type);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		try {
			createTable(type);
			List<T> list = new ArrayList<T>();
			Cursor cursor = database.query(table(type), null, null, null, null, null, column(key(type)));
			while (cursor.moveToNext()) {
				T entity = type.newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(column(field));
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> t = field.getType();
					if (t == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (t == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else if (t == boolean.class) {
						field.setBoolean(entity, cursor.getInt(index) != 0);
					} else if (t == double.class) {
						field.setDouble(entity, cursor.getDouble(index));
					} else if (t == float.class) {
						field.setFloat(entity, cursor.getFloat(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
			cursor.close();
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			createTable(type);
			database.delete(table(type), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void close() {
		database.close();
	}

	private void createTable(Class<?> type) {
		Field key = key(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
		for (Field field : columns(type)) {
			Class<?> t = field.getType();
			String sqlType = t == String.class ? "TEXT" : (t == double.class || t == float.class) ? "REAL" : "INTEGER";
			sql.append('"').append(column(field)).append("\" ").append(sqlType)
					.append(field.equals(key) ? " PRIMARY KEY" : "").append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		database.execSQL(sql.toString());
	}

	private static String table(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getName().replace('.', '_');
	}

	private static String column(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.column() : field.getName();
	}

	private static Field key(Class<?> type) {
		Field named = null;
		for (Field field : columns(type)) {
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
			if (named == null && ("id".equals(column(field)) || "_id".equals(column(field)))) {
				named = field;
			}
		}
		return named;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
