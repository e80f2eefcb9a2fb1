/*
 * Place entity for the LOCALITA table. The row constructor fills name and type from an array
 * ordered as in Factory.getFieldNames and marks the entity Original, and populateValues writes
 * UID, LOCALITA and TIPO back.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;

public class Localita extends AbstractEntity {

	String mLOCALITA;
	String mTIPO;
	
	public Localita() {
		
	}

	public Localita(Object[] fieldVals) {
		// A null row id leaves ROWID at 0 rather than failing.
		if(fieldVals[0] != null)
			mROWID = ((Long)fieldVals[0]);
		mUID = (String)fieldVals[1];
		mLOCALITA = (String)fieldVals[2];
		mTIPO = (String)fieldVals[3];
		
		mState = EntityStateEnum.Original;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv) {
		super.populateValues(cv);
		cv.put("UID", mUID);
		cv.put("LOCALITA", mLOCALITA);
		cv.put("TIPO", mTIPO);
		return cv;
	}

	public String getLOCALITA() {
		return mLOCALITA;
	}

	public String getTIPO() {
		return mTIPO;
	}
	
	public String getDescription() {
		// Returns "<>" when the place name is null.
		String title = "<>";
		if(mLOCALITA != null)
			title = mLOCALITA;
		
		return title;
	}
	
	public static class Factory implements IEntityFactory<Localita> {

		@Override
		public Class<Localita> getEntityClass() {
			return Localita.class;
		}
		
		@Override
		public Localita createEntity() {
			return new Localita();
		}

		@Override
		public Localita createEntity(Object[] fieldVals) {
			return new Localita(fieldVals);
		}
		@Override
		public String[] getFieldNames() {
			// Positions here must match the indexes the row constructor reads.
			return new String[] { "ROWID", "UID", "LOCALITA", "TIPO" }; 
		}
		
		@Override
		public FieldTypeEnum[] getFieldTypes() {
			return new FieldTypeEnum[] { FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.STRING };
		}
		
		public String getTableName() {
			return "LOCALITA";
		}
	}
}
