/*
 * Maps image URLs to cache files in two folders, one for names starting with "CAT" and one for all
 * others, and deletes those files in bulk or by a date embedded in the name. The constructor picks
 * external storage when it is mounted, otherwise the app's internal cache directory, and creates
 * both folders. Every other instance method works on the two folder fields it sets. When external
 * storage is chosen, the internal brand and cat folders that the other branch would use are
 * deleted first.
 */
package LazyList;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import mondo.volantino.lib.CentroVolantiniApp;

public class FileCache {
    
    private File cacheDirBrand;
    private File cacheDirCat; 
    
    public FileCache(Context context)
    {
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            cacheDirBrand=new File(android.os.Environment.getExternalStorageDirectory(),CentroVolantiniApp.packageName +"/cache/brand");
            cacheDirCat=new File(android.os.Environment.getExternalStorageDirectory(),CentroVolantiniApp.packageName +"/cache/cat"); 
            // Runs only on the external branch and removes the internal-cache folders that the
            // else branch would have used.
            trimLocalCache(context);
        }
        else
        {
            cacheDirBrand= new File(context.getCacheDir().toString() + "/brand");
            cacheDirCat=new File(context.getCacheDir().toString() + "/cat");
        }
        // A failed mkdirs is only logged, so later writes into that folder can fail.
        if(!cacheDirBrand.exists())
        {
        	if(!cacheDirBrand.mkdirs())
        		Log.e("FileCache","Can't create " + cacheDirBrand.toString());
        }
        if(!cacheDirCat.exists())
        {
        	if(!cacheDirCat.mkdirs())
        		Log.e("FileCache","Can't create " + cacheDirCat.toString());
        }
    }
    
    public File getFile(String url){
        // Takes everything after the last "&fn=" and adds ".jpg_"; getName then keeps only the
        // final path segment. For example "...&fn=CAT_7" gives "CAT_7.jpg_", which goes to the cat
        // folder. Without "&fn=", lastIndexOf gives -1 and the name starts at the fourth character
        // of the URL.
        String filename = new File(url.substring(url.lastIndexOf("&fn=")+4, url.length())+".jpg_").getName();
        File f;
        
        if(filename.startsWith("CAT"))
        	f = new File(cacheDirCat, filename);
        else
        	f = new File(cacheDirBrand, filename);
        return f;
        
    }
    
    public void clear(){
    	clear(cacheDirCat);
    	clear(cacheDirBrand);
    }
    
    
    void clear(File cacheDir){
    
        try{
        	// listFiles returns null for a missing folder, and per-file failures are swallowed so
        	// one undeletable file does not stop the rest. Non-empty subfolders stay, because
        	// File.delete fails on them.
        	File[] files = cacheDir.listFiles();
        	if(files!=null)
        		for(File f:files)
        			try{
        				f.delete();
        			}catch(Exception ex){}
        }catch(Exception ex){}
    }
    
    public void clearOld(){
    	File[] files = cacheDirCat.listFiles();
    	if(files!=null){
    		Calendar c = Calendar.getInstance();
    		Date currentDate = c.getTime();
    		// Date.getYear counts from 1900 and getMonth from zero, hence the offsets. Zero
    		// padding gives a yyyyMMdd string whose text order matches date order.
    		String curr = String.format("%d%02d%02d", currentDate.getYear()+1900, currentDate.getMonth()+1, currentDate.getDate());
    		String todate;
    		int pos;
    		for(File f:files){
    			pos = f.toString().lastIndexOf("-");
    			if(pos>0){
    				// The eight characters after the last '-' are read as a yyyyMMdd expiry. A
    				// file is deleted only when that expiry is strictly before today, so a file
    				// dated today stays.
    				todate = f.toString().substring(pos+1, pos+1+8);
    				if(todate.compareTo(curr)<0)
    					f.delete();
    			}
    		}
    	}
    }
    
    /**
     * Always targets the internal cache folders, whichever storage an instance uses.
     */
    public static void trimLocalCache(Context context){
    	File _cacheDirBrand= new File(context.getCacheDir().toString() + "/brand");
        File _cacheDirCat=new File(context.getCacheDir().toString() + "/cat");
        
        trimLocalCache(_cacheDirBrand);
        trimLocalCache(_cacheDirCat);
    }
    
    public static void trimLocalCache(File cache)
    {
        try {
            if (cache != null && cache.exists() && cache.isDirectory())
            	deleteDir(cache);
        } catch (Exception e) {
        }
    }
    
	/**
	 * Removes children depth-first and stops at the first one that cannot be removed, returning
	 * false and leaving the rest. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}
    
}
