/*
 * Wraps a database cursor and turns each row into an entity built by the given factory. The
 * constructor matches the cursor's column names to the factory's field names once.
 * getCurrentEntity then copies the current row into a shared buffer, converting each value by the
 * field's declared type, and hands the buffer to the factory. getEntities walks forward from the
 * cursor's position and collects one entity per row.
 */
package DataStore;

import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntityCursor<T> extends CursorWrapper {

	Cursor mCursor = null;
	String[] mColumns;
	int[] mColumnIdxs;
	Object[] mBuffer;
	IEntityFactory<T> mEntityFactory;

	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	ParsePosition mPos=new ParsePosition(0);

	HashMap<String, Integer> mFieldMap = new HashMap<String, Integer>();
	FieldTypeEnum[] mFieldTypes;
	
	public EntityCursor (Cursor cursor,IEntityFactory<T> entityFactory) {
		super (cursor);
		mEntityFactory = entityFactory;
		mCursor = cursor;
		mColumns = cursor.getColumnNames();
		
		// Indexes are looked up with the names exactly as the cursor reports them, before the
		// renaming below alters the array.
		mColumnIdxs = new int[mColumns.length];
		
		for (int k=0;k<mColumns.length;k++) {
			mColumnIdxs[k] = cursor.getColumnIndex(mColumns[k]);
		}

		// The _ROWID alias built by the query becomes ROWID again; since lookup is exact, a
		// factory field name must be uppercase to match its column.
		for (int k=0;k<mColumns.length;k++) {
			mColumns[k] = mColumns[k].toUpperCase().replace("_ROWID", "ROWID");
		}
		
		String[] entityFields =  entityFactory.getFieldNames(); 
		mFieldTypes = entityFactory.getFieldTypes();
		
		for (int k=0;k<entityFields.length;k++) {
			mFieldMap.put(entityFields[k],new Integer(k));
		}
		
		// One slot per entity field, reused for every row, so a field with no matching column
		// keeps the previous row's value, or null on the first row.
		mBuffer = new Object[entityFields.length];
	}
	
	public T getCurrentEntity() throws IllegalArgumentException, IllegalAccessException {

		Integer idx=0;
		FieldTypeEnum fieldType;
		
		for (int k=0;k<mColumns.length;k++) {
			idx = mFieldMap.get(mColumns[k]);
			if (idx!=null) {
				fieldType = mFieldTypes[idx];
				switch (fieldType) {
				case STRING :
					mBuffer[idx]=  mCursor.getString(mColumnIdxs[k]);
					break;
					
				case INT :
					mBuffer[idx]=  new Integer(mCursor.getInt(mColumnIdxs[k]));
					break;
					
				case LONG :
					mBuffer[idx]=  new Long(mCursor.getLong(mColumnIdxs[k]));
					break;
					
				case DATE :
					// ParsePosition advances past each parsed date, so it must be reset or later
					// rows would start at the end. A null column or a string that does not parse
					// yields null.
					mPos.setIndex(0);
					mBuffer[idx]= mCursor.isNull(mColumnIdxs[k]) ? null : mDateFormat.parse(mCursor.getString(mColumnIdxs[k]),mPos);
					break;

				case REAL :
					mBuffer[idx]= new Float(mCursor.getFloat(mColumnIdxs[k]));
					break;
					
				case BYTEARR :
					mBuffer[idx]= mCursor.getBlob(mColumnIdxs[k]);
					break;
					
				}
				
			}
		}
		
		return mEntityFactory.createEntity(mBuffer);
	}
	
	
	public List<T> getEntities () throws IllegalArgumentException, IllegalAccessException {
		List<T> lst = new ArrayList<T>();
		// move(1) starts from wherever the cursor stands; a fresh cursor sits before the first
		// row, so every row is read.
		while (mCursor.move(1)) {
			lst.add(getCurrentEntity());
		}
		
		return lst;
		
	}
	
}
