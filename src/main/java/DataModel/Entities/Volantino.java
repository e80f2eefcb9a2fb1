/*
 * Represents one row of the VOLANTINO table, built from an Object[] in the column order given by
 * its Factory and written back through populateValues as ContentValues. The cover image is stored
 * as raw bytes. getBitmap decodes it once and keeps the result, while getNewBitmap decodes a fresh
 * copy on every call. The title methods turn the stored FROM_DATE and TO_DATE strings into display
 * text. getGlobalID combines the UID with characters rearranged from TO_DATE.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Volantino extends AbstractEntity {
	int mNID;
	String mTITLE;
	String mFROM_DATE;
	String mTO_DATE;
	int mCATENA_ID;
	String mCATENA_TITLE;
	int mRANKING;
	String mURL_COPERTINA;
	String mURL_LINK;
	byte[] mIMG_COPERTINA;
	String mCategorie;
	String mCREATED;
	int mPAGES;
	int mPDF_SIZE;
	
	public Volantino(){
		super();
	}

	/**
	 * fieldVals must follow Factory.getFieldNames. Indexes 2, 6, 8, 14 and 15 must be non-null
	 * Integer values, since unboxing null throws. Index 11 holds the cover bytes and may be null.
	 */
	public Volantino(Object[] fieldVals){
		super();
		// When ROWID is null the inherited default stays in place.
		if (fieldVals[0] != null) mROWID = (Long)fieldVals[0] ;
		mUID = (String)fieldVals[1]; 
		mNID = (Integer)fieldVals[2]; 
		mTITLE = (String)fieldVals[3]; 
		mFROM_DATE = (String)fieldVals[4];
		mTO_DATE = (String)fieldVals[5];
		mCATENA_ID = (Integer)fieldVals[6];
		mCATENA_TITLE = (String)fieldVals[7];
		mRANKING = (Integer)fieldVals[8];
		mURL_COPERTINA = (String)fieldVals[9];
		mURL_LINK = (String)fieldVals[10];
		mIMG_COPERTINA = (byte[])fieldVals[11];
		mCategorie = (String)fieldVals[12];
		mCREATED = (String)fieldVals[13];
		mPAGES = (Integer)fieldVals[14];
		mPDF_SIZE = (Integer)fieldVals[15];
		mState = EntityStateEnum.Original;
	}
	
	
	/**
	 * Adds UID explicitly after the superclass has filled its own values. The keys match
	 * Factory.getFieldNames, except that mCategorie is stored under "CATEGORIE".
	 */
	@Override
	public ContentValues populateValues(ContentValues cv){
		super.populateValues(cv);
		cv.put("UID", mUID);
		cv.put("NID", mNID);
		cv.put("TITLE", mTITLE);
		cv.put("FROM_DATE", mFROM_DATE);
		cv.put("TO_DATE", mTO_DATE);
		cv.put("CATENA_ID", mCATENA_ID);
		cv.put("CATENA_TITLE", mCATENA_TITLE);
		cv.put("RANKING", mRANKING);
		cv.put("URL_COPERTINA", mURL_COPERTINA);
		cv.put("URL_LINK", mURL_LINK);
		cv.put("IMG_COPERTINA", mIMG_COPERTINA);
		cv.put("CATEGORIE", mCategorie);
		cv.put("CREATED", mCREATED);
		cv.put("PAGES", mPAGES);
		cv.put("PDF_SIZE", mPDF_SIZE);
		return cv;
	}



	public int getNID() {
		return mNID;
	}

	public String getTITLE() {
		return mTITLE;
	}



	public String getFROM_DATE() {
		return mFROM_DATE;
	}



	public String getTO_DATE() {
		return mTO_DATE;
	}



	public int getCATENA_ID() {
		return mCATENA_ID;
	}



	public String getCATENA_TITLE() {
		return mCATENA_TITLE;
	}



	public int getRANKING() {
		return mRANKING;
	}



	public String getURL_COPERTINA() {
		return mURL_COPERTINA;
	}



	public String getURL_LINK() {
		return mURL_LINK;
	}



	public byte[] getIMG_COPERTINA() {
		return mIMG_COPERTINA;
	}	
	
	public String getCATEGORIE() {
		return mCategorie;
	}
	
	public String getCREATED() {
		return mCREATED;
	}
	
	public int getPAGES() {
		return mPAGES;
	}
	
	public int getPDF_SIZE() {
		return mPDF_SIZE;
	}

	public String getDescription() {
		String title = "<>";
		if (mTITLE!=null){
			title = mTITLE;
		}
		return title;
	}
	
	public String getTitle(){
		return getTitle(null);
	}
	
	/**
	 * With a format string, every "{FROM_DATE}" and "{TO_DATE}" is replaced by the stored value.
	 * Without one, the result is "from - to", and when FROM_DATE is null it becomes " - to".
	 * Finally every " 0.00.00" is removed, so "A 0.00.00" and "B 0.00.00" give "A - B".
	 */
	public String getTitle(String format) {
		String title = "";
		if (format!=null){
			title = format.replace("{FROM_DATE}", mFROM_DATE).replace("{TO_DATE}", mTO_DATE);
		}
		else{
			if (mFROM_DATE!=null){
				title = mFROM_DATE;
			}
			if (mTO_DATE!=null){
				title = title + " - " + mTO_DATE;
			}
		}
		return title.replace(" 0.00.00", "");
	}
	
	/**
	 * Holds the first successful decode of the cover bytes for later getBitmap calls.
	 */
	Bitmap mCacheBmp;
	public Bitmap getBitmap(){
		try{
			// Decodes only while nothing is cached. If decoding yields null, the cache stays empty
			// and the next call tries again. Exceptions are swallowed and null is returned.
			if (mIMG_COPERTINA!=null && mIMG_COPERTINA.length>0 && mCacheBmp==null){
				mCacheBmp = BitmapFactory.decodeByteArray(mIMG_COPERTINA, 0, mIMG_COPERTINA.length);
			}
			return mCacheBmp;
		}
		catch(Exception ex){
			return null;
		}
		
	}
	
	/**
	 * Takes characters 6–9, then 3–4, then 0–1 of TO_DATE. For example, UID "U" with TO_DATE
	 * "AB-CD-EFGH" gives "U-EFGHCDAB". TO_DATE must therefore be at least 10 characters long.
	 */
	public String getGlobalID() {
		return getUID() + "-" + getTO_DATE().substring(6, 10) + getTO_DATE().substring(3, 5) + getTO_DATE().substring(0, 2);
	}

	/**
	 * Unlike getBitmap, this neither reads nor fills the cache, so each call returns a separate
	 * Bitmap, or null when the bytes are missing, empty or fail to decode.
	 */
	public Bitmap getNewBitmap(){
		try{
			if (mIMG_COPERTINA!=null && mIMG_COPERTINA.length>0){
				return BitmapFactory.decodeByteArray(mIMG_COPERTINA, 0, mIMG_COPERTINA.length);
			} 
			else {
				return null;
			}
		}
		catch(Exception ex){
			return null;
		}
		
	}
	
	public static class Factory implements IEntityFactory<Volantino> {

		@Override
		public String getTableName() {
			return "VOLANTINO";
		}

		@Override
		public Volantino createEntity() {
			return new Volantino();
		}

		@Override
		public Class<Volantino> getEntityClass() {
			return Volantino.class;
		}

		@Override
		public Volantino createEntity(Object[] fieldVals) {
			return new Volantino(fieldVals);
		}

		@Override
		public String[] getFieldNames() {
			return new String[] { 
					"ROWID", "UID", "NID", "TITLE", "FROM_DATE", "TO_DATE", "CATENA_ID", "CATENA_TITLE",
					"RANKING", "URL_COPERTINA", "URL_LINK", "IMG_COPERTINA", "CATEGORIE", "CREATED", "PAGES", "PDF_SIZE"
					};
		}

		@Override
		public FieldTypeEnum[] getFieldTypes() {
			// The BYTEARR entry at index 11 corresponds to IMG_COPERTINA, which the constructor
			// casts to byte[].
			return new FieldTypeEnum[] { 
					FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.INT, FieldTypeEnum.STRING, 
					FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.INT, FieldTypeEnum.STRING,
					FieldTypeEnum.INT, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.BYTEARR, FieldTypeEnum.STRING, FieldTypeEnum.STRING, FieldTypeEnum.INT, FieldTypeEnum.INT
					};
		}
		
	}

	
}
