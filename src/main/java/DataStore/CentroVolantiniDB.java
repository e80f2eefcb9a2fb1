/*
 * Provides a prebuilt SQLite database file that is installed by copying raw bytes over an empty
 * database created by the helper, rather than by onCreate or onUpgrade. The source is either an
 * asset or a file on disk. After each copy, checkDataBaseExistence reopens the file, reads the
 * version from its db_version table into CurrDBVer, and isDbOk compares it with the minimum
 * version. For remote updates, checkOnlineDB downloads a small text file holding a version number.
 * updateDB downloads the zip archive named for a given version, unzips it into the download folder
 * and force-copies the extracted database into place.
 */
package DataStore;

import Utils.FileManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mondo.volantino.lib.CentroVolantiniApp;

public class CentroVolantiniDB extends SQLiteOpenHelper {
 
    /**
     * Prefixed to the database name wherever a file path is built, so it must end with a separator
     * when it is not empty.
     */
    public static String DB_PATH = "";
 
    public static String VOLANTINI_DB_NAME = "catalogx.db";
    public static String LOCALITA_DB_NAME = "localitax.db";
    public static String DB_SCHEMA_VER = "Ver9.txt";
    public static int VOLANTINI_DB_MIN_VER = 1;
    public static int LOCALITA_DB_MIN_VER = 1;
    
    /**
     * Stays -1 until a database copy has been read successfully; it is reset to -1 before every
     * copy.
     */
    public int CurrDBVer = -1;
    
    private final Context myContext;
    private final String mDBName;
    private final int mMinVer;
    private final String mDBVerFileName;
    private final String mDBZipFileName;

    public CentroVolantiniDB(Context context){
    	this(context, VOLANTINI_DB_NAME, VOLANTINI_DB_MIN_VER);
    }

    
    public CentroVolantiniDB(Context context, boolean copyDatabase){
    	this(context, VOLANTINI_DB_NAME, VOLANTINI_DB_MIN_VER, copyDatabase);
    }
    
    
    /**
     * Registers schema version 1 with the helper. The derived names come from replacing ".db":
     * "catalogx.db" gives "catalogxVer9.txt" for the version file and "catalogx(XX).zip" for the
     * archive template.
     */
    public CentroVolantiniDB(Context context, String dbName, int minVer){
    	
    	super(context, dbName, null, 1);
		this.myContext = context;
		mDBName = dbName;
		mMinVer = minVer;
		mDBVerFileName = mDBName.replace(".db", DB_SCHEMA_VER);
		mDBZipFileName = mDBName.replace(".db", "(XX).zip");
    }

    
    /**
     * When copyDatabase is true, the asset copy runs straight away. It is skipped if a database
     * meeting the minimum version already exists.
     */
    public CentroVolantiniDB(Context context, String dbName, int minVer, boolean copyDatabase){
    	this(context, dbName, minVer);
    	if (copyDatabase)
    		this.copyDatabaseFile(null, false);
    }
 
    public String getDBName(){
    	return mDBName;
    }

	// The database is copied in ready-made, nothing to create or upgrade here.
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    public void copyDatabaseFile(String databaseFile){
    	copyDatabaseFile(databaseFile, false);
    }

       /**
     * Copies the database from the assets folder (or from the given file) over the just created
     * empty database, from where it can be accessed and handled.
     * */
    public boolean copyDatabaseFile(String databaseFile, boolean forceCopy){
    	// An existing database at or above mMinVer is kept unless forceCopy is set.
    	if(checkDataBaseExistence() && !forceCopy){
    		return true;
    	}

    		String outFileName = DB_PATH + mDBName;
    		CurrDBVer = -1;
    		InputStream myInput = null;
            OutputStream myOutput = null;
            SQLiteDatabase dbObj = null;
            try
            {
            	File f = new File(outFileName);
                // Deletes the old file first so that getReadableDatabase creates a fresh, empty
                // database at the path. That database is closed right away, and its file is then
                // overwritten.
                if (f.exists()) f.delete(); //first empty
            	dbObj = this.getReadableDatabase();
            	dbObj.close();
                //Open your local db as the input stream

            	if(databaseFile==null){
	            	// The asset has the database name plus ".jpg", for example "catalogx.db.jpg".
	            	myInput = myContext.getAssets().open(mDBName + ".jpg");
            	}
            	else{
            		myInput = new FileInputStream(databaseFile);
            	}
                // Path to the just created empty db
            	//Copy the database jpg from the assets to the just created empty database
                myOutput = new FileOutputStream(outFileName);
                int length;
                byte[] buffer = new byte[1024 * 100];
                // Copies in chunks of 102400 bytes until read reports no more data.
                while ((length = myInput.read(buffer))>0){
            		myOutput.write(buffer, 0, length);
                }
                //Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
             }
             catch (FileNotFoundException ex){
            	Log.e("CentroVolantini", "copyDatabaseFile 0", ex);
             }
             catch (IOException ex){
            	Log.e("CentroVolantini", "copyDatabaseFile 1", ex);
             }
             catch (Exception ex){
            	Log.e("CentroVolantini", "copyDatabaseFile 2", ex);
             }
             finally{
            	// Also runs after failures. Errors during the copy are only logged, so success is
            	// judged solely by the check that follows.
            	try{
                	if (dbObj != null && dbObj.isOpen()) dbObj.close();
                	if (myInput != null) myInput.close();
                	if (myOutput != null) myOutput.close();
            	}
            	catch(Exception ex){
            		Log.e("CentroVolantini", "copyDatabaseFile 3", ex);
            	}
             }
    	return checkDataBaseExistence();
    }

    /**
     * Opens the file read-only and reads "version" from the first row of db_version, but only when
     * CurrDBVer is not yet sufficient. A missing file or table is logged, leaves CurrDBVer
     * unchanged and makes the result false. For example, with mMinVer 1 and a stored version "3",
     * CurrDBVer becomes 3 and the method returns true.
     */
    private boolean checkDataBaseExistence(){
    	SQLiteDatabase dbToBeVerified = null;
        String ver = null;
        try{
            String myPath = DB_PATH + mDBName;
            dbToBeVerified = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor c = dbToBeVerified.rawQuery("select * from db_version", null);
            if(!isDbOk()){
                if (c.move(1)) ver = c.getString(c.getColumnIndex("version"));
                if (ver!=null) {
                    CurrDBVer = Integer.parseInt(ver);
                }
            }
            c.close();
    	}
    	catch(SQLiteException ex){
    		Log.e("CentroVolantini", "checkDataBaseExistence ", ex);
    	}
    	if (dbToBeVerified != null){
    		dbToBeVerified.close();
    	}
    	return isDbOk();
    }
    
  
    /**
     * Returns the number in the remote version file, or -1 if the download, read or parse fails.
     * The file is saved as appFileDir/download/ plus mDBVerFileName.
     */
    public int checkOnlineDB(){
    	int res = -1;
		try{
			String path = CentroVolantiniApp.appFileDir.toString() + "/download/";
			File f = new File(path);
			if(!f.isDirectory()){
				f.mkdirs();
			}
			String outPath = path + mDBVerFileName;
			if (FileManager.getHTTPFile(FileManager.SITE + FileManager.DB_DOWNLOAD_PATH + mDBVerFileName, outPath)){
				String ver = FileManager.readAllText(outPath).trim();
				res = Integer.parseInt(ver);
			}
		}
		catch(Exception ex){
			Log.e("CentroVolantini", "checkOnlineDB ", ex);
		}
    	return res;
    }
    
    /**
     * Empties the download folder before fetching, so only the new archive and its contents are
     * there to unzip. For newVer 9 the archive is "catalogx(9).zip". The copy is forced even if
     * the current database is valid, and true is returned only when the copied file passes the
     * version check.
     */
    public boolean updateDB(int newVer){
    	boolean res = false;
		try{
    		String path = CentroVolantiniApp.appFileDir.toString() + "/download/";
    		File f = new File(path);
    		if(!f.isDirectory()){
    			f.mkdirs();
    		}
    		String dbfile = mDBZipFileName.replace("(XX)", "(" + String.valueOf(newVer) + ")");
    		FileManager.deleteFiles(path);
    		if (FileManager.getHTTPFile(FileManager.SITE + FileManager.DB_DOWNLOAD_PATH + dbfile, path + dbfile)){
    			if(FileManager.unzip(path, path + dbfile)){
        			synchronized (mDBName) {
    					if (copyDatabaseFile(path + mDBName, true)) {
    						res = true;
    					}
    				}
    			}
    		}
    	}
    	catch(Exception ex){
    		Log.e("CentroVolantini", "updateDB ", ex);
    	}
		return res;
    }
    
    
    public boolean isDbOk(){
    	return (CurrDBVer >= mMinVer);
    }

    /**
     * Applies the same minimum-version rule to any number, such as the value returned by
     * checkOnlineDB.
     */
    public boolean isDbOk(int ver){
    	return (ver >= mMinVer);
    }

}
