/*
 * Keeps one EntityMapper per registered entity class and routes each entity call to the mapper for
 * the item's own class. registerEntities has to run before open, because open passes the new
 * SQLiteDatabase only to the mappers present at that moment and builds their tables. A mapper
 * registered after open has no database set. When the stored schema version differs from the one
 * asked for, every registered table is dropped and recreated in one transaction, so any version
 * change, up or down, loses the stored rows.
 */
package com.lanrorio.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SQLite database in the app's database folder whose tables are the registered entity classes,
 * each mapped by an EntityMapper. A change of version drops and recreates the tables.
 */
public class DatabaseManager {
	protected Context context;
	protected SQLiteDatabase database;
	/**
	 * Keyed by the entity Class. Registering a class name twice replaces its mapper with a fresh
	 * one.
	 */
	private Map mappers = new HashMap();

	public DatabaseManager(Context context) {
		this.context = context;
	}

	public void registerEntities(String[] classNames) {
		for (String className : classNames) {
			try {
				Class entityClass = Class.forName(className);
				mappers.put(entityClass, new EntityMapper(entityClass));
			} catch (ClassNotFoundException e) {
				// An unknown name ends the loop, but the names before it stay registered.
				throw new IllegalArgumentException("No entity class " + className, e);
			}
		}
	}

	public void open(String name, int version) {
		database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		for (EntityMapper mapper : (Iterable<EntityMapper>) mappers.values())
			mapper.setDatabase(database);
		// A newly created file reports version 0. So a first open with any non-zero version builds
		// all tables, and version 0 builds none.
		if (database.getVersion() != version) {
			database.beginTransaction();
			try {
				for (EntityMapper mapper : (Iterable<EntityMapper>) mappers.values()) {
					database.execSQL("DROP TABLE IF EXISTS " + mapper.tableName);
					mapper.createTable();
				}
				database.setVersion(version);
				// Success is marked only after every table is rebuilt. A throw from createTable
				// therefore rolls back the drops as well.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	private EntityMapper mapperFor(Class entityClass) {
		// Lookup is by exact class, so a subclass of a registered entity is rejected.
		EntityMapper mapper = (EntityMapper) mappers.get(entityClass);
		if (mapper == null)
			throw new IllegalArgumentException("Not a registered entity: " + entityClass.getName());
		return mapper;
	}

	public List query(Class entityClass, boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws IllegalAccessException, InstantiationException {
		return mapperFor(entityClass).query(distinct, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Object find(Class entityClass, Object primaryKey) throws IllegalAccessException, InstantiationException {
		return mapperFor(entityClass).findById(primaryKey);
	}

	public boolean exists(Class entityClass, Object primaryKey) throws IllegalAccessException, InstantiationException {
		return mapperFor(entityClass).exists(primaryKey);
	}

	/**
	 * A failed insert (such as a duplicate key) throws EntityMapper's unchecked "Insert Error.".
	 */
	public long insert(Object item) {
		// A null item throws NullPointerException from getClass before any mapper is looked up.
		return mapperFor(item.getClass()).insert(item);
	}

	public long update(Object item) {
		return mapperFor(item.getClass()).update(item);
	}

	public long delete(Object item) {
		return mapperFor(item.getClass()).delete(item);
	}

	public void execSql(String sql, Object... bindArgs) {
		// Needs open to have run first; before that, database is null.
		database.execSQL(sql, bindArgs);
	}

	/**
	 * Runs the task in one transaction: committed when it returns, rolled back when it throws.
	 */
	public void runInTransaction(Runnable task) {
		database.beginTransaction();
		try {
			task.run();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void close() {
		// Closing before open does nothing. The field keeps its reference after close.
		if (database != null)
			database.close();
	}
}
