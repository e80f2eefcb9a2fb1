/*
 * Deletes per-flyer folders from the app's cache directory on external storage in the background.
 * With onlyExpired set, folders named after the UID of a Volantino in the given repository are
 * kept and the rest are removed; otherwise every folder goes. deleteRecursive works depth-first
 * and skips any path containing "/cache/cat" or "/cache/brand", so those entries and the folders
 * holding them stay.
 */
package Business;

import DataModel.Entities.Volantino;
import DataModel.EntityRepository;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import mondo.volantino.lib.CentroVolantiniApp;

public class CacheCleanTask extends AsyncTask<String, Integer, Long> {
	
	boolean mOnlyExpired = false;
	EntityRepository<Volantino> mVols = null;

	public CacheCleanTask(EntityRepository<Volantino> vols, boolean onlyExpired) {
		mOnlyExpired = onlyExpired;
		mVols = vols;
	}
	
	
	@Override
	protected Long doInBackground(String... params) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			String cachePath = sd.getPath() + "/" + CentroVolantiniApp.packageName + "/cache/";
			File cacheFile = new File(cachePath);
			if (!cacheFile.exists()) return 0L;
			
			// UIDs to keep; left empty when no repository was given, so with onlyExpired set every
			// folder then counts as expired.
			HashMap<String, String> volantiniOK = new HashMap<String, String>();
			if (mVols != null && mOnlyExpired) {
				for (Volantino vol : mVols.values()) volantiniOK.put(vol.getUID(), vol.getUID());
			} 
			
			File[] files = cacheFile.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					String id = file.getName();
					if ((mOnlyExpired && !volantiniOK.containsKey(id)) || !mOnlyExpired) {
						try {
							deleteRecursive(file);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();			
		}
		// Returns 1 whenever the cache folder existed, even if some deletions failed, and 0 only
		// when it was absent.
		return 1L;		
	}
	
	void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()) {
	    		if (!child.toString().contains("/cache/cat") && !child.toString().contains("/cache/brand")) 
	    			deleteRecursive(child);
	        }

		// Runs after the children loop so a directory is tried only once emptied; File.delete
		// leaves a non-empty directory in place.
		if (!fileOrDirectory.toString().contains("/cache/cat") && !fileOrDirectory.toString().contains("/cache/brand"))
			fileOrDirectory.delete();
	}

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }
}
