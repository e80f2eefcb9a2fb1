/*
 * Represents one row of the PUNTO_VENDITA table and converts it in both directions. The nested
 * Factory gives the table name, column names and column types, and builds an instance from an
 * Object[] whose values follow that same column order. populateValues writes the fields back out
 * as ContentValues keyed by the same column names. Besides the getters, the class builds display
 * text for a title and an address, and it holds a distance that callers set with setDist before
 * reading it with getDist.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;

public class PuntoVendita extends AbstractEntity {
	String mNOME;
	String mVIA;
	String mLOCALITA;
	String mCAP;
	String mPROVINCIA;
	String mTELEFONO;
	float mLATITUDE;
	float mLONGITUDE;
	String mCATEGORIA;
	String mCATENA;
	int mCATENA_NID;
	
	public PuntoVendita(){
		super();
	}
	/**
	 * Stays 0 until one of the setDist overloads runs; it is not read from or written to the
	 * table.
	 */
	double mDist=0;
	
	/**
	 * fieldVals must follow the order of Factory.getFieldNames. Indexes 8 and 9 must hold non-null
	 * Float values and index 12 a non-null Integer, because unboxing a null throws a
	 * NullPointerException.
	 */
	public PuntoVendita(Object[] fieldVals){
		super();
		// A null ROWID, as for a row not yet stored, leaves the inherited default in place.
		if (fieldVals[0] != null) mROWID = (Long)fieldVals[0] ;
		mUID = (String)fieldVals[1]; 
		mNOME = (String)fieldVals[2]; 
		mVIA = (String)fieldVals[3]; 
		mLOCALITA = (String)fieldVals[4];
		mCAP = (String)fieldVals[5];
		mPROVINCIA = (String)fieldVals[6];
		mTELEFONO = (String)fieldVals[7];
		mLATITUDE = (Float)fieldVals[8];
		mLONGITUDE = (Float)fieldVals[9];
		mCATEGORIA = (String)fieldVals[10];
		mCATENA = (String)fieldVals[11];
		mCATENA_NID = (Integer)fieldVals[12];
		mState = EntityStateEnum.Original;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv){
		super.populateValues(cv);
		cv.put("NOME", mNOME);
		cv.put("VIA", mVIA);
		cv.put("LOCALITA", mLOCALITA);
		cv.put("CAP", mCAP);
		cv.put("PROVINCIA", mPROVINCIA);
		cv.put("TELEFONO", mTELEFONO);
		cv.put("LATITUDE", mLATITUDE);
		cv.put("LONGITUDE", mLONGITUDE);
		cv.put("CATEGORIA", mCATEGORIA);
		cv.put("CATENA", mCATENA);
		cv.put("CATENA_NID", mCATENA_NID);
		return cv;
	}

	public String getNOME() {
		return mNOME;
	}

	public String getVIA() {
		return mVIA;
	}

	public String getLOCALITA() {
		return mLOCALITA;
	}

	public String getCAP() {
		return mCAP;
	}

	public String getPROVINCIA() {
		return mPROVINCIA;
	}

	public String getTELEFONO() {
		return mTELEFONO;
	}

	public float getLATITUDE() {
		return mLATITUDE;
	}

	public float getLONGITUDE() {
		return mLONGITUDE;
	}

	public String getCATEGORIA() {
		return mCATEGORIA;
	}

	public String getCATENA() {
		return mCATENA;
	}
	
	public int getCATENA_NID() {
		return mCATENA_NID;
	}

	/**
	 * Returns "<>" when mNOME is null; otherwise it trims the name and turns every "<br/>" into a
	 * line break.
	 */
	public String getTitle() {
		String title = "<>";
		if (mNOME!=null){
			title = mNOME.trim().replace("<br/>", "\n");
		}
		return title;
	}
	
	/**
	 * Joins the parts with ", ". Province and phone are skipped when they are blank after
	 * trimming, and the phone goes on its own "Tel: " line. For example, VIA "X", LOCALITA "Y" and
	 * PROVINCIA "  " give "X, Y". When VIA is null the text starts with "<>".
	 */
	public String getDescription() {
		String title = "<>";
		if (mVIA!=null){
			title = mVIA;
		}
		if (mLOCALITA!=null){
			title = title + ", " + mLOCALITA;
		}
        if (mPROVINCIA!=null && mPROVINCIA.trim().length() > 0){
			title = title + ", " + mPROVINCIA;
		}
        if (mTELEFONO!=null && mTELEFONO.trim().length() > 0){
			title = title + "\nTel: " + mTELEFONO;
		}
		return title;
	}
	
	public double getDist() {
		return mDist;
	}
	
	public void setDist(double dist) {
		mDist = dist;
	}
	
	/**
	 * latLong[0] is compared with latitude and latLong[1] with longitude, giving a straight
	 * Euclidean distance in the same units as the stored coordinates. For example, a point at (1,
	 * 2) and a reference at (4, 6) give sqrt(3² + 4²) = 5.
	 */
	public void setDist(double[] latLong) {
		mDist = Math.sqrt((mLONGITUDE-latLong[1])*(mLONGITUDE-latLong[1]) + (mLATITUDE-latLong[0])*(mLATITUDE-latLong[0])) ;
	}
	
	public static class Factory implements IEntityFactory<PuntoVendita>  {
		@Override
		public String getTableName() {
			return "PUNTO_VENDITA";

		}
		@Override
		public Class<PuntoVendita> getEntityClass() {
			return PuntoVendita.class;
		}
		@Override
		public PuntoVendita createEntity(){
			return new PuntoVendita();
		}
		@Override
		public PuntoVendita createEntity(Object[] fieldVals){
			return new PuntoVendita(fieldVals);
		}
		@Override
		public String[] getFieldNames() {
			// The position of each name is the index the Object[] constructor reads, and it lines
			// up with the type at the same position in getFieldTypes.
			return new String[] { "ROWID", "UID", "NOME", "VIA", "LOCALITA", "CAP", "PROVINCIA", "TELEFONO", "LATITUDE", "LONGITUDE", "CATEGORIA", "CATENA", "CATENA_NID" };
		}
		@Override
		public FieldTypeEnum[] getFieldTypes() {
			return new FieldTypeEnum[] { 
					FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.STRING,
					FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.REAL, FieldTypeEnum.REAL, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.INT
					};
		}

	}
}
