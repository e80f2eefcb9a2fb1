/*
 * Coordinates checking and downloading two databases named by CentroVolantiniDB constants, for an
 * Activity that must implement IUpdatable. The static mWorking flag lets only one check or update
 * run at a time, and both entry points return at once while it is set. An update runs on a
 * background thread while a progress dialog shows on the UI thread. Afterwards the activity either
 * reloads through loadAsync or shows a connection message. The class also holds small helpers for
 * SharedPreferences and for splitting words.
 */
package Utils;

import DataStore.CentroVolantiniDB;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mondo.volantino.lib.AppPreferences;
import mondo.volantino.lib.CentroVolantiniApp;
import mondo.volantino.lib.IUpdatable;
import mondo.volantino.lib.R;

public class UIDBHelpers {

	private static ProgressDialog mProgressDialog = null;
	private static boolean mWorking = false;
	
	public static boolean getWorking(){
		return mWorking;
	}
	
	/**
	 * Runs both version checks on the calling thread. mWorking is cleared in finally before
	 * updateDB is called, because updateDB returns at once while the flag is set.
	 */
	public static synchronized void checkForUpdates(final Activity act) {
		if(mWorking)
			return;
		mWorking = true;
		int newVolVer=-1; 
		int newLocVer=-1;
		try{
			newVolVer = checkForUpdates(act,CentroVolantiniDB.VOLANTINI_DB_NAME, CentroVolantiniDB.VOLANTINI_DB_MIN_VER);
			newLocVer = checkForUpdates(act,CentroVolantiniDB.LOCALITA_DB_NAME, CentroVolantiniDB.LOCALITA_DB_MIN_VER);
		}
		finally{
			mWorking = false;
		}
		if(newVolVer>0 || newLocVer >0)
			updateDB(act,false);
	}
	
	/**
	 * The activity must implement IUpdatable or the cast throws. Returns the online version only
	 * when isDbOk accepts it and it is strictly above CurrDBVer; otherwise returns -1.
	 */
	private static int checkForUpdates(final Activity act, String dbName, int minVer){
		((IUpdatable)act).setUpdatesChecked(true);
		
		CentroVolantiniDB db = new CentroVolantiniDB(act.getApplicationContext(), dbName, minVer, true);
		int ver = db.checkOnlineDB();
		db.close();
		if(!db.isDbOk(ver) || ver <= db.CurrDBVer)
			ver = -1;
		return ver;
	}

	public static void updateDB(final Activity act){
		updateDB(act, true);
	}
	
	/**
	 * The flag is set here but cleared only in the worker's finally, so repeated calls during a
	 * download are ignored. If building or starting the thread throws, the catch clears the flag
	 * so later calls are not blocked.
	 */
	public static synchronized void updateDB(final Activity act, final boolean force){
		if(mWorking)
			return;
		
		
		mWorking = true;
		try{
			Runnable updateDBRunnable = new Runnable()
			{  
			    public void run(){
			        // The guard holds until the download has ended.
			        try{
			            _updateDB(act, force);
			        }
			        finally{
			            mWorking = false;
			        }
			    }
			};
			Thread thread =  new Thread(null, updateDBRunnable, "updateDBBackground");
			
			act.runOnUiThread(new Runnable() {
				public void run() {                      
					// Stays null when the activity is finishing, so _updateDB then has no dialog
					// to dismiss.
					mProgressDialog = null;
					if(!act.isFinishing())
						mProgressDialog = ProgressDialog.show(act, act.getResources().getString(R.string.wait), act.getResources().getString(R.string.download_db), true);
				}
			});
			
			thread.start();
		}
		catch(RuntimeException ex){
			mWorking = false;
			throw ex;
		}
		
	}
	
	private static void _updateDB(final Activity act, boolean force){
		// Updates volantini first, then localita; only after both are the preferiti rechecked.
		boolean res1 = updateDB(act, CentroVolantiniDB.VOLANTINI_DB_NAME, CentroVolantiniDB.VOLANTINI_DB_MIN_VER,force);
		boolean res2 = updateDB(act, CentroVolantiniDB.LOCALITA_DB_NAME, CentroVolantiniDB.LOCALITA_DB_MIN_VER, force);
		
		if(CentroVolantiniApp.volantinoManager != null)
			CentroVolantiniApp.volantinoManager.CheckPreferiti();
		
		act.runOnUiThread(new Runnable() {
			public void run() {                      
				try{
					if(mProgressDialog!=null)
		                mProgressDialog.dismiss();
	            }
	            catch(Exception ex){
	            	
	            }
	            mProgressDialog=null;
			}
		});
		
		// Each result is false both for a failed download and for nothing to update, so the
		// message appears only when neither database changed. For example, a non-forced run where
		// only volantini was newer and its update succeeded calls loadAsync.
		if(!res1 && !res2){
			act.runOnUiThread(new Runnable() {
				public void run() {                      
					if(!act.isFinishing())
			             UIHelpers.showMessage(act.getResources().getString(R.string.connection_problem),act);
				}
			});
		}
		else{
			act.runOnUiThread(new Runnable() {
				public void run() {                      
					if(!act.isFinishing())
						((IUpdatable)act).loadAsync();
				}
			});
		}
	}
	
	private static boolean updateDB(Activity act, String dbName, int minVer, boolean force){
		CentroVolantiniDB db = new CentroVolantiniDB(act.getApplicationContext(), dbName, minVer, true);
		int ver = db.checkOnlineDB();
		boolean res = false;
		// Equivalent to isDbOk(ver) and (force or ver above CurrDBVer). force skips only the
		// version comparison, never the validity check.
		if((db.isDbOk(ver) && force) || (db.isDbOk(ver) && ver>db.CurrDBVer)){
			res = db.updateDB(ver);
			// volantinoManager is reset only after a successful update of the volantini database,
			// never after the localita one.
			if(res && dbName.equals(CentroVolantiniDB.VOLANTINI_DB_NAME) && CentroVolantiniApp.volantinoManager != null)
				CentroVolantiniApp.volantinoManager.resetAll();
		}
		return res;
	}
	
	public static void openPreferences(final Activity act) {
	    Intent settingsActivity = new Intent(act.getBaseContext(),
                AppPreferences.class);
        act.startActivity(settingsActivity);
	}
	
	public static List<String> splitWords(List<String> lst){
		List<String> res = new ArrayList<String>();
    	for(String s: lst){
    		// Splits on single spaces, so "a  b" gives "a", "", "b". Trailing spaces add nothing,
    		// because split drops trailing empty strings.
    		String[] arr = s.split(" ");
    		for(String w: arr){
    			res.add(w);
    		}
    	}
    	return res;
	}
	
	/* Individual preferences read */

	public static int getInteger(SharedPreferences prefs, String key){
		// A missing key reads as 0, the same as a stored zero.
		return prefs.getInt(key, 0);
	}

	public static void setInteger(SharedPreferences prefs, String key, int val){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}
	
	public static String getString(SharedPreferences prefs, String key){
		return prefs.getString(key, "");
	}

	public static void setString(SharedPreferences prefs, String key, String val){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}

	
}
