/*
 * Category entity for the CATEGORIA_MERCE table. Its nested Factory gives column names and types
 * in the same order as the array the row constructor reads, and populateValues writes the same
 * columns, except ROWID, back for storage.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;

public class CategoriaMerce extends AbstractEntity {
	int mTID;
	String mCATEGORIA;
	
	public CategoriaMerce() {
		
	}
	
	/**
	 * Reads the row in getFieldNames order. A null row id leaves ROWID at 0, and a null TID makes
	 * the Integer unboxing throw NullPointerException. Loaded entities start as Original, not
	 * Added.
	 */
	public CategoriaMerce(Object[] fieldVals) {
		if(fieldVals[0] != null)
			mROWID = ((Long)fieldVals[0]);
		mUID = (String)fieldVals[1];
		mTID = (Integer)fieldVals[2];
		mCATEGORIA = (String)fieldVals[3];
		
		mState = EntityStateEnum.Original;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv) {
		super.populateValues(cv);
		cv.put("UID", mUID);
		cv.put("TID", mTID);
		cv.put("CATEGORIA", mCATEGORIA);
		return cv;
	}

	public void setTID(int value) throws IllegalAccessException {
		// setState runs before the assignment, so if it throws on a Detached entity the old TID is
		// kept.
		if(mTID != value) {
			setState(EntityStateEnum.Modified);
			mTID = value;
		}
	}
	
	public int getTID() {
		return mTID;
	}

	public void setCATEGORIA(String value) throws IllegalAccessException {
		if(mCATEGORIA == null || !mCATEGORIA.equals(value)) {
			setState(EntityStateEnum.Modified);
			mCATEGORIA = value;
		}
	}
	
	public String getCATEGORIA() {
		return mCATEGORIA;
	}
	
	public String getDescription() {
		// Falls back to "<>" when no category name is set.
		String title = "<>";
		if(mCATEGORIA != null)
			title = mCATEGORIA;
		
		return title;
	}
	
	public static class Factory implements IEntityFactory<CategoriaMerce> {

		@Override
		public Class<CategoriaMerce> getEntityClass() {
			return CategoriaMerce.class;
		}
		
		@Override
		public CategoriaMerce createEntity() {
			return new CategoriaMerce();
		}

		@Override
		public CategoriaMerce createEntity(Object[] fieldVals) {
			return new CategoriaMerce(fieldVals);
		}
		@Override
		public String[] getFieldNames() {
			return new String[] { "ROWID", "UID", "TID", "CATEGORIA" }; 
		}
		
		@Override
		public FieldTypeEnum[] getFieldTypes() {
			return new FieldTypeEnum[] { FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.INT, FieldTypeEnum.STRING };
		}
		
		public String getTableName() {
			return "CATEGORIA_MERCE";
		}
	}
}
