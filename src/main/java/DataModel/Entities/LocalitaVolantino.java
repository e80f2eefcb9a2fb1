/*
 * Link row that joins a Volantino number to a place id in the LOCALITA_VOLANTINO table. The
 * Factory describes the columns, and the row constructor loads them and marks the entity Original.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;

public class LocalitaVolantino extends AbstractEntity {
	String mLOCALITA_ID;
	int mVOLANTINO_NID;
	
	public LocalitaVolantino() {
		
	}
	
	/**
	 * Column order differs from field declaration order: index 2 is VOLANTINO_NID and index 3 is
	 * LOCALITA_ID, so the constructor and getFieldNames must change together. A null at index 2
	 * throws NullPointerException on unboxing.
	 */
	public LocalitaVolantino(Object[] fieldVals) {
		if(fieldVals[0] != null)
			mROWID = ((Long)fieldVals[0]);
		mUID = (String)fieldVals[1];
		mVOLANTINO_NID = (Integer)fieldVals[2];
		mLOCALITA_ID = (String)fieldVals[3];
		
		mState = EntityStateEnum.Original;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv) {
		// ROWID is left out; the UID, written by the base call, and the two link columns go in.
		super.populateValues(cv);
		cv.put("UID", mUID);
		cv.put("VOLANTINO_NID", mVOLANTINO_NID);
		cv.put("LOCALITA_ID", mLOCALITA_ID);
		return cv;
	}

	public String getLOCALITA_ID() {
		return mLOCALITA_ID;
	}

	public int getVOLANTINO_NID() {
		return mVOLANTINO_NID;
	}
	
	public static class Factory implements IEntityFactory<LocalitaVolantino> {

		@Override
		public Class<LocalitaVolantino> getEntityClass() {
			return LocalitaVolantino.class;
		}
		
		@Override
		public LocalitaVolantino createEntity() {
			return new LocalitaVolantino();
		}

		@Override
		public LocalitaVolantino createEntity(Object[] fieldVals) {
			return new LocalitaVolantino(fieldVals);
		}
		@Override
		public String[] getFieldNames() {
			return new String[] { "ROWID", "UID", "VOLANTINO_NID", "LOCALITA_ID" }; 
		}
		
		@Override
		public FieldTypeEnum[] getFieldTypes() {
			return new FieldTypeEnum[] { FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.INT, FieldTypeEnum.STRING };
		}
		
		public String getTableName() {
			return "LOCALITA_VOLANTINO";
		}
	}
}
