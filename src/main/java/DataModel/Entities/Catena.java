/*
 * Chain entity for the CATENA table. It keeps a logo as raw bytes with a lazily decoded Bitmap
 * cache, plus an in-memory list of Volantino objects that is neither loaded nor saved here. The
 * nested Factory lists columns in the order the row constructor reads them, and populateValues
 * writes them back without ROWID.
 */
package DataModel.Entities;

import DataModel.AbstractEntity;
import DataModel.EntityStateEnum;
import DataModel.FieldTypeEnum;
import DataModel.IEntityFactory;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class Catena extends AbstractEntity {
	/**
	 * Decoded logo, filled on the first successful getBitmap call.
	 */
	Bitmap mCacheBmp;
	ArrayList<Volantino> mVolantini = new ArrayList<Volantino>();
	
	int mNID;
	String mTITLE;
	byte[] mIMG_LOGO;
	String mURL_LOGO;
	
	public Catena() {
		
	}
	
	/**
	 * Index 4 must hold a byte[] and index 2 a non-null Integer, or the cast or the unboxing
	 * throws.
	 */
	public Catena(Object[] fieldVals) {
		if(fieldVals[0] != null)
			mROWID = ((Long)fieldVals[0]);
		mUID = (String)fieldVals[1];
		mNID = (Integer)fieldVals[2];
		mTITLE = (String)fieldVals[3];
		mIMG_LOGO = (byte[])fieldVals[4];
		mURL_LOGO = (String)fieldVals[5];
		
		mState = EntityStateEnum.Original;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv) {
		super.populateValues(cv);
		cv.put("UID", mUID);
		cv.put("NID", mNID);
		cv.put("TITLE", mTITLE);
		cv.put("IMG_LOGO", mIMG_LOGO);
		cv.put("URL_LOGO", mURL_LOGO);
		return cv;
	}

	public void setNID(int value) throws IllegalAccessException {
		if(mNID != value) {
			setState(EntityStateEnum.Modified);
			mNID = value;
		}
	}
	
	public int getNID() {
		return mNID;
	}

	public void setTITLE(String value) throws IllegalAccessException {
		if(mTITLE == null || !mTITLE.equals(value)) {
			setState(EntityStateEnum.Modified);
			mTITLE = value;
		}
	}
	
	public String getTITLE() {
		return mTITLE;
	}

	public void setIMG_LOGO(byte[] value) throws IllegalAccessException {
		// Array equals compares references, so any other array instance, even one with the same
		// bytes, marks the entity Modified.
		if(mIMG_LOGO == null || !mIMG_LOGO.equals(value)) {
			setState(EntityStateEnum.Modified);
			mIMG_LOGO = value;
		}
	}
	
	public byte[] getIMG_LOGO() {
		return mIMG_LOGO;
	}

	public String getURL_LOGO() {
		return mURL_LOGO;
	}

	
	public String getDescription() {
		String title = "<>";
		if(mTITLE != null)
			title = mTITLE;
		
		return title;
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		try
		{
			// Decodes only while the cache is empty. If the bytes cannot be decoded, BitmapFactory
			// gives null, the cache stays empty and the next call tries again. Any exception is
			// swallowed, so the caller just gets null.
			if(mIMG_LOGO != null && mIMG_LOGO.length > 0 && mCacheBmp == null)
				mCacheBmp = BitmapFactory.decodeByteArray(mIMG_LOGO, 0, mIMG_LOGO.length);
			bitmap = mCacheBmp;
		}
		catch(Exception e)
		{
		}
		  return bitmap;
	}

	public ArrayList<Volantino> getVolantiniList() {
		// Returns the field itself, so callers that add to it change this entity's list.
		return mVolantini;
	}
	
	public static class Factory implements IEntityFactory<Catena> {

		@Override
		public Class<Catena> getEntityClass() {
			return Catena.class;
		}
		
		@Override
		public Catena createEntity() {
			return new Catena();
		}

		@Override
		public Catena createEntity(Object[] fieldVals) {
			return new Catena(fieldVals);
		}
		@Override
		public String[] getFieldNames() {
			return new String[] { "ROWID", "UID", "NID", "TITLE", "IMG_LOGO", "URL_LOGO" }; 
		}
		
		@Override
		public FieldTypeEnum[] getFieldTypes() {
			return new FieldTypeEnum[] { FieldTypeEnum.LONG, FieldTypeEnum.STRING, FieldTypeEnum.INT, FieldTypeEnum.STRING, FieldTypeEnum.BYTEARR, FieldTypeEnum.STRING };
		}
		
		public String getTableName() {
			return "CATENA";
		}
	}
}
