package com.lanrorio.framework.database;

import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * One mapped field of an entity; the column takes the field's name. A field whose type has no
 * SQL form (not a number, boolean, char, String or byte[]) is an entity relation (isEntity) and
 * gets no column.
 */
public class Column {
	String name;
	boolean isEntity;
	boolean primary;
	Field field;
	String sqlType;

	public Column(Field field, boolean primary) {
		this.field = field;
		this.primary = primary;
		this.name = field.getName();
		field.setAccessible(true);
		this.sqlType = sqlTypeOf(field.getType());
		this.isEntity = sqlType == null;
	}

	private static String sqlTypeOf(Class type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class)
			return "INTEGER";
		if (type == float.class || type == Float.class || type == double.class || type == Double.class)
			return "REAL";
		if (type == String.class || type == char.class || type == Character.class)
			return "TEXT";
		if (type == byte[].class)
			return "BLOB";
		return null;
	}

	public String getName() {
		return name;
	}

	public Field getField() {
		return field;
	}

	public Object getValue(Object item) {
		try {
			return field.get(item);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSqlType() {
		return sqlType;
	}

	public String getDefinition() {
		return name + " " + sqlType + (primary ? " PRIMARY KEY" : "");
	}

	/**
	 * Sets the field from the cursor column of the same name. A missing or NULL column leaves the
	 * field as it is. Booleans are read from "1"/"true" (EntityMapper stores their text form).
	 */
	public void readFromCursor(Object item, Cursor cursor) {
		int index = cursor.getColumnIndex(name);
		if (index < 0 || cursor.isNull(index))
			return;
		Class type = field.getType();
		Object value;
		if (type == int.class || type == Integer.class)
			value = cursor.getInt(index);
		else if (type == long.class || type == Long.class)
			value = cursor.getLong(index);
		else if (type == short.class || type == Short.class)
			value = cursor.getShort(index);
		else if (type == byte.class || type == Byte.class)
			value = (byte) cursor.getInt(index);
		else if (type == boolean.class || type == Boolean.class) {
			String text = cursor.getString(index);
			value = "1".equals(text) || "true".equalsIgnoreCase(text);
		} else if (type == float.class || type == Float.class)
			value = cursor.getFloat(index);
		else if (type == double.class || type == Double.class)
			value = cursor.getDouble(index);
		else if (type == char.class || type == Character.class) {
			String text = cursor.getString(index);
			if (text.length() == 0)
				return;
			value = text.charAt(0);
		} else if (type == byte[].class)
			value = cursor.getBlob(index);
		else
			value = cursor.getString(index);
		try {
			field.set(item, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
