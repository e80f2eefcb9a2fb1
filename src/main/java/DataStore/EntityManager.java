/*
 * Reads and writes the entities of one table through SQLite, using a factory that supplies the
 * table name, field names, field types and entity class. Every read goes through getEntitiesPaged,
 * which builds the SQL and lets EntityCursor turn rows into entities. Writes sort entities by
 * state and run deletes, then updates, then inserts, each step opening its own database handle. An
 * optional in-memory repository caches loaded entities, answers getEntity and is re-keyed by Save
 * after inserts.
 */
package DataStore;

import DataModel.AbstractEntity;
import DataModel.EntityRepository;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;
import DataModel.PageInfo;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EntityManager <T> implements IEntityManager<T> {
	
	protected Activity mActivity=null;
	protected EntityRepository<T> mRepo = null;
	
	protected String mDefaultOrder=null;
	protected String mDefaultFilter=null;
	
	protected String mDBName=CentroVolantiniDB.VOLANTINI_DB_NAME;
	protected int mMinVer=CentroVolantiniDB.VOLANTINI_DB_MIN_VER;
	
	protected IEntityFactory<T> mEntityFactory;

	public EntityManager(Activity act, IEntityFactory<T> entityFactory) {
		super();
		
		mActivity=act;
		mEntityFactory= entityFactory;
	}

	/**
	 * Builds a new helper on every call and returns null when the helper reports the database
	 * unusable; callers test for null and close the handle themselves.
	 */
	SQLiteDatabase getDB (boolean readOnly) {
		SQLiteDatabase db;
		
		CentroVolantiniDB helper = new CentroVolantiniDB(mActivity.getApplicationContext(),mDBName,mMinVer,true);
		if (helper.isDbOk()) {
			if (readOnly) db = helper.getReadableDatabase();
			else db = helper.getWritableDatabase();
		}
		else db = null;

		return db;
	}
	
	public String getDefaultOrder() {
		return mDefaultOrder;
	}

	public void setDefaultOrder(String value) {
		this.mDefaultOrder = value;
	}

	public String getDefaultFilter() {
		return mDefaultFilter;
	}

	public void setDefaultFilter(String value) {
		this.mDefaultFilter = value;
	}
	
	/**
	 * Loads every row that passes the default filter, in the default order; on failure the
	 * exception is printed and mRepo keeps its old value.
	 */
	public void createRepo() {
		
		List<T> pInf;
		try {
			pInf = getEntities(null);
			mRepo = new EntityRepository<T> (pInf);	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	public void setRepo(EntityRepository<T> repo) {
		this.mRepo=repo;
	}
	
	public EntityRepository<T> getRepo () {
		
		// An empty repository counts as missing, so while the table has no rows each call queries
		// the database again.
		if (mRepo==null || mRepo.size()==0) createRepo();
		
		return mRepo;
		
	}
	
	public void clear () {
		if (mRepo!=null) mRepo.clear();
		mRepo=null;
	}
	
	//====================================================================================
	// Si leggono le entità che soddisfano una condizione
	//====================================================================================
	@Override
	public PageInfo<T> getEntitiesPaged (String whereClause,int pageIndex,int pageSize) {
		return getEntitiesPaged(whereClause,null,null, pageIndex, pageSize);
	}
	
	@Override
	public PageInfo<T> getEntitiesPaged (String whereClause,String orderBy,String[] params,int pageIndex,int pageSize) {
		
		PageInfo<T> res=new PageInfo<T>(new ArrayList<T>(),0);
		
		// Locks on the database name object, so queries from managers holding that same String
		// instance run one at a time.
		synchronized (this.mDBName) {
		
			
			try {
				SQLiteDatabase db=getDB(true);
				if (db==null) return res;
				
				if (whereClause==null) whereClause="";
	
				String[] selectionArgs=params;
				Cursor cursor;
				Cursor cursorTot;
	
				String sqlCmd;
				String columns="";
				String table=mEntityFactory.getTableName();
	
				for (String s : mEntityFactory.getFieldNames()) {
	
					if (!columns.equals("")) columns+=", ";
					columns+="tbl."+s;
	
				}
	
				// The rowid column is aliased to _ROWID, which EntityCursor maps back to the ROWID
				// field.
				columns = columns.replace("ROWID", "ROWID AS _ROWID");
	
				sqlCmd = "SELECT " + columns + " FROM  " + table + " tbl ";
				
				// The default filter is ANDed in parentheses: clause UID=? with filter X=1 gives
				// UID=? AND (X=1).
				if (mDefaultFilter!=null && !mDefaultFilter.equals("")) {
					if (!whereClause.equals("")) whereClause += " AND ";
					whereClause += "(" + mDefaultFilter + ")";
				}
				
				if (!whereClause.equals("")) {
					whereClause = " WHERE " + whereClause;
				}
	
				
				// An explicit orderBy, even an empty one, overrides the default order; only null
				// falls back to it.
				if (orderBy==null && mDefaultOrder!=null) orderBy=mDefaultOrder;
				if (orderBy==null) orderBy="";
				
				if (orderBy!=null && !orderBy.equals("")) orderBy = " ORDER BY " + orderBy;
	
				
				sqlCmd = sqlCmd + " " + whereClause+ " " + orderBy;
	
				// Example: pageIndex 2 and pageSize 10 give LIMIT 10 OFFSET 20; a pageSize of zero
				// or less returns all rows and leaves the total at 0.
				if (pageSize>0) {
					sqlCmd = sqlCmd + String.format(" LIMIT %d OFFSET %d", pageSize,pageIndex * pageSize);
				}
				
				cursor = db.rawQuery(sqlCmd,selectionArgs);
	
				if (cursor!=null)  {
					int total=0;
					
					if (pageSize>0) {
						// The total reuses the finished WHERE clause and arguments but ignores
						// ordering and paging.
						sqlCmd = "SELECT COUNT(*) AS CNT FROM " + table + " " + whereClause;
						
						cursorTot = db.rawQuery(sqlCmd,selectionArgs);
	
						if (cursorTot!=null) {
							cursorTot.moveToFirst();
							total=cursorTot.getInt(0);
							cursorTot.close();
						}
					}
	
					EntityCursor<T> entCur=new EntityCursor<T>(cursor,mEntityFactory);
					mActivity.startManagingCursor(cursor);
	
					try {
						res = new PageInfo<T>(entCur.getEntities(),total);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cursor and database are closed even when building entities fails, in
						// which case res stays the empty page.
						cursor.close();
						mActivity.stopManagingCursor(cursor);
						db.close();
					}
				}
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		
		return res;
	}

	@Override
	public List<T> getEntities(String whereClause,String orderBy,String[] params) {
		PageInfo<T> pInf=getEntitiesPaged (whereClause,orderBy,params,0,0);
		return pInf.entities;
	}

	@Override
	public List<T> getEntities(String whereClause) {
		PageInfo<T> pInf=getEntitiesPaged (whereClause,null,null,0,0);
		return pInf.entities;
	}

	@Override
	public T getEntity(long rowid) {
		T p=null;
		
		if (mRepo!=null) {
			p=mRepo.findByROWID(rowid);
		}
		
		if (p==null) {
			List<T> lst = getEntities(String.format("ROWID=%d",rowid));
			if (lst.size()==1) p = lst.get(0); 
		}
		
		return p;
	}
	
	@Override
	public T getEntityByUID(String uid) {
		List<T> lst = getEntities("UID=?", null, new String[] { uid });
		// Zero or several matches both give null.
		return (lst.size()==1 ? lst.get(0) : null);
	}
	
	@Override
	public int ApplyChanges(Collection<T> entities) {
		int res=0;
		
		ArrayList<T> addList = new ArrayList<T>();
		ArrayList<T> updList = new ArrayList<T>();
		ArrayList<T> delList = new ArrayList<T>();
		
		for (T t : entities) {
			AbstractEntity e =(AbstractEntity) t;
			
			// Entities in any other state are left out and untouched.
			switch (e.getState()) {
				case Added: addList.add(t); break;
				case Deleted: delList.add(t); break; 
				case Modified: updList.add(t); break;
			}
		}
		
		// Deletes run before updates and inserts; the result sums the row counts each step
		// reports.
		res += Delete(delList);
		
		res += Update(updList);
		
		res += Insert(addList);

		return res;
	}

	@Override
	public int Update(Collection<T> entities) {
		// Update and Insert both delegate to InsertUpdate, which chooses update or insert from
		// each entity's state, not from which method was called.
		return InsertUpdate(entities);
	}
	
	@Override
	public int Insert(Collection<T> entities) {
		return InsertUpdate(entities);
	}

	@Override
	public int Delete(Collection<T> entities) {
		SQLiteDatabase db=getDB(false);
		int res=0;
		
		if (db!=null) {

			for (T t : entities) {
				AbstractEntity e =(AbstractEntity) t;
				
				res += db.delete(mEntityFactory.getTableName(), String.format("ROWID=%d",e.getROWID()), null);
				try {
					// Changes are accepted whether or not a row was actually deleted.
					e.acceptChanges();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
	
			}
			db.close();
		}
		
		return res;
	}


	public int InsertUpdate(Collection<T> entities) {
		
		int res=0;

		for (T t : entities) {
			try {
				// A failing entity is reported and skipped; the rest are still written.
				res+=InsertUpdate(t);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return res;
	}

	public int InsertUpdate(T t) throws IllegalAccessException,
			IllegalArgumentException, SecurityException,
			InvocationTargetException, NoSuchMethodException {
		
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		AbstractEntity e =(AbstractEntity) t;

		String[] fNames = mEntityFactory.getFieldNames();
		Class<T> type = mEntityFactory.getEntityClass();
		FieldTypeEnum[] fTypes = mEntityFactory.getFieldTypes();
		String valString;		
		Date valDate;
		Integer valInt;
		Long valLong;
		Float valFloat;
		byte[] valBytes;

		SQLiteDatabase  db;
		long rowid;

		ContentValues cv = new ContentValues();

		// Each field except ROWID is read through a public getter named get plus the field name;
		// DATE, INT and LONG values are formatted or unboxed, so they need to be non-null.
		for (int k=0;k<fNames.length;k++) {
			if (!fNames[k].equals("ROWID")){
				switch (fTypes[k]) {
				case DATE :
					valDate =(Date) type.getMethod("get" + fNames[k],null).invoke(e);
					// Dates are written in the same pattern EntityCursor parses when reading.
					cv.put(fNames[k], mDateFormat.format(valDate));
					break;
				case STRING :
					valString =(String) type.getMethod("get" + fNames[k],null).invoke(e);
					cv.put(fNames[k], valString);
					break;
				case INT :
					valInt =(Integer) type.getMethod("get" + fNames[k],null).invoke(e);
					cv.put(fNames[k], valInt.intValue());
					break;
				case LONG :
					valLong =(Long) type.getMethod("get" + fNames[k],null).invoke(e);
					cv.put(fNames[k], valLong.longValue());
					break;
				case REAL :
					valFloat =(Float) type.getMethod("get" + fNames[k],null).invoke(e);
					cv.put(fNames[k], valFloat);
					break;
				case BYTEARR :
					valBytes =(byte[]) type.getMethod("get" + fNames[k],null).invoke(e);
					cv.put(fNames[k], valBytes);
					break;
				}
			}
		}

		int res=0;
		
		db=getDB(false);

		if (db!=null) {
			
			// Modified entities are updated by ROWID and count the rows affected; any other state
			// inserts, and SQLite's -1 on failure leaves the ROWID unchanged and the count at 0.
			if (e.getState()==EntityStateEnum.Modified) {
				res = db.update(mEntityFactory.getTableName(),cv, String.format("ROWID=%d", e.getROWID()), null);
			}
			else {
				rowid = db.insert(mEntityFactory.getTableName(), null, cv);
				if (rowid>=0) {
					e.setROWID(rowid);
					res++;
				}
			}
			db.close();

			// Changes are accepted whenever a database was opened, even if the insert failed.
			e.acceptChanges();
		}
		
		return res;
	}


	/**
	 * Needs mRepo set through getRepo or setRepo; writes the repository's pending changes, then
	 * brings its keys in line with the database.
	 */
	public int Save() {
		ArrayList<T> addList = new ArrayList<T>();
		ArrayList<Long> addRowIdList = new ArrayList<Long>();
		ArrayList<T> updList = new ArrayList<T>();
		ArrayList<T> delList = new ArrayList<T>();
		
		int res=0;
		
		for (T t : mRepo.values()) {
			AbstractEntity p =(AbstractEntity) t;
			
			switch (p.getState()) {
				case Added: 
					addList.add(t); 
					// The ROWID is captured before inserting because the repository keys the
					// entity by it, while InsertUpdate replaces it with the database rowid.
					addRowIdList.add(new Long(p.getROWID()));
					break;
				case Deleted: delList.add(t); break; 
				case Modified: updList.add(t); break;
			}
		}
		
		res += Delete(delList);
		
		res += Update(updList);
		
		res += Insert(addList);
		
		//-----------------------------------------------------------------------
		// Correzione repository
		//-----------------------------------------------------------------------
		mRepo.clearUIDIndex();

		//-----------------------------------------------------------------------------------
		// Rimuovo riferimenti cancellati
		//-----------------------------------------------------------------------------------
		for (T t : delList) {
			AbstractEntity p =(AbstractEntity) t;
			// Only entities whose state is now Detached are dropped from the repository.
			if (p.getState()==EntityStateEnum.Detached) mRepo.remove(p.getROWID());
		}
				
		//-----------------------------------------------------------------------------------
		// Correggo la chiave del mapping (che un valore temporaneo per i nuovi inserimenti)
		//-----------------------------------------------------------------------------------
		for (int k=0;k<addList.size();k++) {
			T t= addList.get(k);
			AbstractEntity p =(AbstractEntity) t;
			// Only inserts that ended in the Original state are re-keyed: an entity held under its
			// temporary key moves to key 57 when the database assigned rowid 57.
			if (p.getState()==EntityStateEnum.Original) {
				long rowid=addRowIdList.get(k);
				mRepo.remove(rowid);
				mRepo.put(p.getROWID(), t);
			}
		}

		return res;
	}

	
}
