/*
 * Maps a class's instance fields to a SQLite table named after the class, builds its CREATE TABLE
 * statement, and moves objects to and from rows. The constructor scans the fields once and sorts
 * them into plain columns, the primary key and relation fields. setDatabase must be called before
 * createTable, insert, update, delete or any query, since all of them use the stored database.
 * Writes turn each column value into ContentValues, and reads build a new instance per cursor row
 * and let each column fill itself.
 */
package com.lanrorio.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrorio.framework.database.annotation.Ignore;
import com.lanrorio.framework.database.annotation.Primary;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityMapper {
	String tableName;
	Class entityClass;
	
	Column primaryColumn;
	List columns = new ArrayList();
	List relations = new ArrayList();
	SQLiteDatabase database;
	
	public EntityMapper(Class entityClass){
		this.entityClass = entityClass;
		String className = entityClass.getName();
		int index = className.lastIndexOf('.');
		// Keeps the text after the last dot, so "com.example.Song" gives the table "Song". A name
		// with no dot is kept whole, because lastIndexOf returns -1.
		tableName = className.substring(index + 1);
		scanFields();
	}
	
	/**
	 * Walks from the entity class up through its superclasses, stopping before Object, so subclass
	 * fields are seen first. A name already in nameMap is skipped, so a subclass field hides a
	 * superclass field of the same column name. If several primary fields exist, the last one
	 * added wins.
	 */
	private void scanFields(){
		Class clazz = entityClass;
		Map nameMap = new HashMap();
		do{
			for(Field field: clazz.getDeclaredFields()){
				if(Modifier.isStatic(field.getModifiers()))
					continue;
				if(field.getAnnotation(Ignore.class)!=null)
					continue;
				
				boolean isPrimary = field.getAnnotation(Primary.class)!=null;
				// A field named "id" becomes the primary key even without @Primary.
				if(!isPrimary && "id".equals(field.getName()))
					isPrimary = true;
				Column column = new Column(field, isPrimary);
				if (nameMap.get(column.name)==null) {
					nameMap.put(column.name, true);
					// Relation fields are kept apart and get no table column, so createTable,
					// insert and query never touch them.
					if(!column.isEntity){
						columns.add(column);
						if (isPrimary) {
							primaryColumn = column;
						}
					}else{
						relations.add(column);
					}
				}
			}
			clazz = clazz.getSuperclass();
		} while(!clazz.equals(Object.class));
	}
	
	public void setDatabase(SQLiteDatabase database){
		this.database = database;
	}
	
	/**
	 * Joins the column definitions with ", ", giving "CREATE TABLE Song ( <def1>, <def2> );". Any
	 * execSQL failure, such as a table that already exists, is printed and swallowed.
	 */
	public void createTable(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE " + tableName);
		buffer.append(" ( ");
		for(int i = 0; i< columns.size(); i++){
			if(i!=0)
				buffer.append(", ");
			
			Column column = (Column)columns.get(i);
			buffer.append(column.getDefinition());
		}
		buffer.append(" );");
		try{
			database.execSQL(buffer.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Null field values are left out of the ContentValues, so the database fills those columns
	 * itself. BLOB columns are put as byte arrays and every other type as its toString text.
	 */
	public long insert(Object item){
		ContentValues values = new ContentValues();
		
		for(Column column : (List<Column>)columns){
			Object value = column.getValue(item);
			if(value==null)
				continue;
			
			if(column.getSqlType().equals("BLOB")){
				values.put(column.getName(), (byte[])value);
			}else{
				values.put(column.getName(), value.toString());
			}
		}
		long id = database.insert(tableName, null, values);
		if(id==-1)
			throw sneakyThrow(new Exception("Insert Error."));
		
		// When the INTEGER key is unset, the new row id is written back into the object, as an
		// Integer for an Integer key.
		if(	primaryColumn.getSqlType().equals("INTEGER")
			&& primaryColumn.getValue(item)==null)
			try {
				// For a new row id of 42, an Integer field gets the Integer 42 and any other field
				// gets the boxed long 42. A failure to set the field is ignored.
				primaryColumn.getField().set(item, primaryColumn.getField().getType()==Integer.class ? (Object)(int)id : id);
			} catch (Exception e) {
			}
		return id;
	}
	
	/**
	 * Null fields are skipped, so they keep their stored value instead of being set to NULL. The
	 * row is matched by the primary key's toString text, and the count of changed rows is
	 * returned.
	 */
	public long update(Object item){
		ContentValues values = new ContentValues();
		
		for(Column column : (List<Column>)columns){
			Object value = column.getValue(item);
			if(value==null)
				continue;
			
			if(column.getSqlType().equals("BLOB")){
				values.put(column.getName(), (byte[])value);
			}else{
				values.put(column.getName(), value.toString());
			}
		}
		
		return database.update(tableName, values, primaryColumn.getName() + " = ?", new String[]{ primaryColumn.getValue(item).toString() });
	}
	
	public long delete(Object item){
		return database.delete(tableName, primaryColumn.getName() + " = ?", new String[]{ primaryColumn.getValue(item).toString() });
	}
	
	/**
	 * The columns parameter shadows the field and only sets the SQL projection, while this.columns
	 * drives the mapping. Each row gets a new instance through the no-argument constructor.
	 */
	public List query(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws IllegalAccessException, InstantiationException{
		List result = new ArrayList();
		Cursor cursor = database.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try{
			if(cursor.moveToFirst()){
				do{
					Object item = entityClass.newInstance();
					for(Column column: (List<Column>)this.columns){
						column.readFromCursor(item, cursor);
					}
					result.add(item);
				}while(cursor.moveToNext());
			}
		}finally{
			// closed also when a row cannot be mapped
			cursor.close();
		}
		return result;
	}
	
	public Object findById(Object id) throws IllegalAccessException, InstantiationException{
		// The id is turned into text with id + "", so a null id becomes the string "null".
		List result = query(false, null, primaryColumn.getName() + " = ?", new String[]{id + ""}, null, null, null, null);
		if(result.size()>0)
			return result.get(0);
		else
			return null;
	}
	
	public boolean exists(Object id) throws IllegalAccessException, InstantiationException{
		// Only the primary key column is selected. True when at least one row matches.
		List result = query(false, new String[]{ primaryColumn.getName()} , primaryColumn.getName() + " = ?", new String[]{id + ""}, null, null, null, null);
		return result.size()>0;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
