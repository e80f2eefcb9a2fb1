/*
 * Coordinates of a place for the COORD_LOCALITA table, plus a distance mDist that is only computed
 * or set in memory and never stored. setDist(double[]) measures a flat distance in degrees from a
 * given point.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;

public class CoordLocalita extends AbstractEntity {
	String mLOCALITA_ID;
	float mLATITUDE;
	float mLONGITUDE;
	/**
	 * Starts at 0 until one of the setDist methods is called.
	 */
	double mDist = 0d;
	
	public CoordLocalita() {
	}
	
	public CoordLocalita(Object[] fieldVals) {
		if(fieldVals[0] != null)
			mROWID = ((Long)fieldVals[0]);
		mUID = (String)fieldVals[1];
		mLOCALITA_ID = (String)fieldVals[2];
		// LATITUDE and LONGITUDE arrive as Float objects, matching the REAL types the Factory
		// reports.
		mLATITUDE = (Float)fieldVals[3];
		mLONGITUDE = (Float)fieldVals[4];
		
		mState = EntityStateEnum.Original;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv) {
		super.populateValues(cv);
		cv.put("UID", mUID);
		cv.put("LOCALITA_ID", mLOCALITA_ID);
		cv.put("LATITUDE", mLATITUDE);
		cv.put("LONGITUDE", mLONGITUDE);
		return cv;
	}

	public String getLOCALITA_ID() {
		return mLOCALITA_ID;
	}

	public float getLATITUDE() {
		return mLATITUDE;
	}

	public float getLONGITUDE() {
		return mLONGITUDE;
	}

	public double getDist() {
		return mDist;
	}

	/**
	 * Expects latLong[0] as latitude and latLong[1] as longitude, and takes the plain Euclidean
	 * distance in degrees with no earth curvature. For a place at 45,9 and the point {44,12}, the
	 * result is sqrt(1+9), about 3.16.
	 */
	public void setDist(double[] latLong) {
		mDist = Math.sqrt( (mLONGITUDE - latLong[1])*(mLONGITUDE - latLong[1]) +
				  		   (mLATITUDE  - latLong[0])*(mLATITUDE  - latLong[0])   );
	}
	
	public void setDist(double dist) {
		mDist = dist;
	}
	
	public static class Factory implements IEntityFactory<CoordLocalita> {

		@Override
		public Class<CoordLocalita> getEntityClass() {
			return CoordLocalita.class;
		}
		
		@Override
		public CoordLocalita createEntity() {
			return new CoordLocalita();
		}

		@Override
		public CoordLocalita createEntity(Object[] fieldVals) {
			return new CoordLocalita(fieldVals);
		}
		@Override
		public String[] getFieldNames() {
			return new String[] { "ROWID", "UID", "LOCALITA_ID", "LATITUDE", "LONGITUDE" }; 
		}
		
		@Override
		public FieldTypeEnum[] getFieldTypes() {
			return new FieldTypeEnum[] { FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.REAL, FieldTypeEnum.REAL };
		}
		
		public String getTableName() {
			return "COORD_LOCALITA";
		}
	}
}
