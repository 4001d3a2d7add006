/*
 * Stand-in for LitePal's DataSupport (LitePal is not served by any registry here): a small ORM over
 * Android's SQLite with the calls this app makes. A model's table is named after its class and
 * made from its instance fields; "id" is the row id. Values are always bound, never spliced into SQL.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static SQLiteOpenHelper helper;
	private static Context helperContext;
	private static final Set<String> TABLES = new HashSet<String>();

	/** Inserts this object as a new row and sets its id. */
	public boolean save() {
		ContentValues values = toValues(this, false);
		long id = database(getClass()).insert(table(getClass()), null, values);
		if (id < 0) return false;
		try {
			Field f = getClass().getDeclaredField("id");
			f.setAccessible(true);
			if (f.getType() == long.class) f.setLong(this, id);
			else f.setInt(this, (int) id);
		} catch (Exception e) {
			// a model without an id field
		}
		return true;
	}

	/** Updates row id with the fields that do not hold their Java default value. */
	public int update(long id) {
		return update(getClass(), toValues(this, true), id);
	}

	public static int update(Class<?> modelClass, ContentValues values, long id) {
		return database(modelClass).update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
	}

	/** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static class ClusterQuery {
		private final String[] conditions;

		ClusterQuery(String[] conditions) {
			this.conditions = conditions;
		}

		public <T> List<T> find(Class<T> modelClass) {
			String[] args = new String[conditions.length - 1];
			System.arraycopy(conditions, 1, args, 0, args.length);
			List<T> list = new ArrayList<T>();
			Cursor cursor = database(modelClass).query(table(modelClass), null, conditions[0], args, null, null, "id");
			try {
				while (cursor.moveToNext()) list.add(fromCursor(modelClass, cursor));
			} finally {
				cursor.close();
			}
			return list;
		}
	}

	private static String table(Class<?> c) {
		return c.getSimpleName().toLowerCase();
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
		return "INTEGER";
	}

	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		if (helper == null || helperContext != LitePalApplication.getContext()) {
			// a new application (process) opens its own database
			helperContext = LitePalApplication.getContext();
			TABLES.clear();
			helper = new SQLiteOpenHelper(helperContext, "litepal.db", null, 1) {
				public void onCreate(SQLiteDatabase db) {
				}

				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(modelClass);
		if (!TABLES.contains(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(modelClass)) {
				if (!f.getName().equals("id")) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
			db.execSQL(sql.append(')').toString());
			TABLES.add(table);
		}
		return db;
	}

	private static ContentValues toValues(Object model, boolean skipDefaults) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(model.getClass())) {
				if (f.getName().equals("id")) continue;
				Object v = f.get(model);
				boolean isDefault = v == null || Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0);
				if (skipDefaults && isDefault) continue;
				if (v == null) values.putNull(f.getName());
				else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
				else if (v instanceof Date) values.put(f.getName(), ((Date) v).getTime());
				else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
				else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
				else values.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
		try {
			T model = modelClass.newInstance();
			for (Field f : columns(modelClass)) {
				int i = cursor.getColumnIndex(f.getName());
				if (i < 0 || cursor.isNull(i)) continue;
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
				else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
				else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
				else if (t == float.class || t == Float.class) f.set(model, cursor.getFloat(i));
				else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
				else if (t == Date.class) f.set(model, new Date(cursor.getLong(i)));
				else if (t == String.class) f.set(model, cursor.getString(i));
			}
			return model;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
