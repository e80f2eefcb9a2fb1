/*
 * Downloads the page images of a Calameo flyer into a per-flyer cache folder and reports which
 * pages are present. Process keeps valid JPEGs already on disk, fetches the book's JSON
 * description, extracts page count, image domain and key, then downloads each missing page,
 * reporting progress 2 to 90 to the owning PDFDownloadTask. PDFBuilder then reads getPages,
 * getHasNewPages and getPDFFile, and calls clean once a PDF exists. The page counters are read and
 * updated under the mCalameoPages lock.
 */
package Business;

import Utils.FileManager;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mondo.volantino.lib.CentroVolantiniApp;

public class ImageDownloader {

	 /**
	  * Full paths of page images on disk; the zero-padded names make the final sort put them in
	  * page order.
	  */
	 ArrayList<String> mCurrPages = new ArrayList<String>();
	 /**
	  * Maps each missing page's target file to its download URL.
	  */
	 HashMap<String, String> mCalameoPages = new HashMap<String, String>();
	 private int mMaxTrials = 3;
	 
	 PDFDownloadTask mTask;
	 private String mCatId;
	 private String mCalameoURL;
	 private String mDownloadPath;
	 private boolean mHasNewPages;
	 
	 private int mPagesToDownload;

	/** The Calameo book service's address, to which the book code is appended. */
	public static String CALAMEO_BOOK_URL = "http://d.calameo.com/3.0.0/book.php?bkcode=";
	 
	public class GenericFilter implements FilenameFilter {
		private String mMyExt = "";
		public GenericFilter(String myExt) {
			mMyExt = myExt.toLowerCase();
		}
	    public boolean accept(File dir, String name) {
	        return (name.toLowerCase().endsWith(mMyExt));
	    }
	}
	
	public ImageDownloader(String catId, String calameoPath, PDFDownloadTask task) {
		mCatId = catId;
		mCalameoURL = calameoPath;
		mTask = task;
		File sd = Environment.getExternalStorageDirectory();
		mDownloadPath = sd.getPath() + "/" + CentroVolantiniApp.packageName + "/cache/" + mCatId + "/";
		File dir = new File(mDownloadPath);
		if (!dir.exists()) dir.mkdirs();
	}
	
	public String getPDFFile() {
		File dirFile = new File(mDownloadPath);
		String[] arr = dirFile.list(new GenericFilter(".pdf"));
		// Returns the first file ending in ".pdf", or null; a ".pdf_" file still being written
		// does not match.
		if (arr.length > 0) {
			return mDownloadPath + arr[0];
		} else {
			return null;
		}
	}
	
	public boolean hasImages() {
		File dirFile = new File(mDownloadPath);
		String[] arr = dirFile.list(new GenericFilter(".jpg"));
		if (arr.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With all false, PDFs stay and everything else, page images and json.dat included, is
	 * deleted.
	 */
	public void clean(boolean all) {
		mCurrPages.clear();
		mCalameoPages.clear();
		File dirFile = new File(mDownloadPath);
		File[] list = dirFile.listFiles();
		for (File f : list) {			
			if (f.getName().endsWith(".pdf")) {
				if (all) f.delete();				
			} else {
				f.delete();				
			}
		}		
	}
	
	private void CheckImages() {
		mCurrPages.clear();
		File dirFile = new File(mDownloadPath);
		File[] list = dirFile.listFiles();
		for(File f : list) {
			// JPEGs of 10000 bytes or less are not counted, so they are fetched again; leftover
			// PDFs and .dat files are removed.
			if (f.getName().endsWith(".jpg") && f.length() > 10000) {
				mCurrPages.add(f.getPath());
			} else if (f.getName().endsWith(".pdf")){
				f.delete();
			} else if (f.getName().endsWith(".dat")){
				f.delete();				
			}
		}
	}
	
	public void Process() {

		int nPages = 0;
		String imgDom = null;
		String key = null;
		mPagesToDownload = 0;
		mHasNewPages = false;
		mCalameoPages.clear();
		
		CheckImages();
			
		String jsonBase = CALAMEO_BOOK_URL;
		// Appends the flyer URL's last path segment, slash included, with any '?' turned into '&'
		// so its query joins the bkcode parameter.
		jsonBase += mCalameoURL.substring(mCalameoURL.lastIndexOf('/')).replace("?", "&");
		FileManager.getHTTPFile(jsonBase, mDownloadPath + "json.dat");
		String jsonText = FileManager.readAllText(mDownloadPath + "json.dat");
		if (jsonText == null)  jsonText = FileManager.readAllText(mDownloadPath + "json.dat");
		if (jsonText != null) {
			
			if (mTask != null) {
				mTask.setProgress(2);
				if (mTask.isCancelled()) return;
			}
			
			Pattern pagesExpr = Pattern.compile("\"document\":\\{[^\\}]+\"pages\":([0-9]+)\\}");
			Pattern domainExpr = Pattern.compile("\"domains\":\\{[^\\}]+\"image\":\"([^\"]+)\"[^\\}]+\\}");
			Pattern keyExpr = Pattern.compile("\"key\":\"([0-9]+-[0-9a-z]+)\"");
			
			Matcher pageMatch = pagesExpr.matcher(jsonText);
			Matcher domMatch = domainExpr.matcher(jsonText);
			Matcher keyMatch = keyExpr.matcher(jsonText);
			
			if (pageMatch.find()) { 
				nPages = Integer.parseInt(pageMatch.group(1)); 
			}
			if (domMatch.find()) { 
				imgDom = domMatch.group(1).replace("\\", ""); 
			}
			if (keyMatch.find()) { 
				key = keyMatch.group(1); 
			}
			
			// Pages come from imgDom + key + "/p<n>.jpg" and are saved as pg0001.jpg and so on;
			// e.g. page 12 goes to pg0012.jpg.
			if (nPages > 0 && imgDom != null && key != null) {

				// preparo il elenco delle pagine da scaricare
				String pageUrl = imgDom + key + "/" + "p{pg}.jpg";
				synchronized (mCalameoPages) {					
					
					for (int k = 1; k <= nPages; k++) {
						String pgFile = mDownloadPath + "pg" + String.format("%04d", k) + ".jpg";
						String pgUrl = pageUrl.replace("{pg}", String.format("%d", k));
						if (!mCurrPages.contains(pgFile)) mCalameoPages.put(pgFile, pgUrl);
					}
				}
				
			} 
			mPagesToDownload = mCalameoPages.size();
		
			int fails = 0;
			// One failure budget for all pages: at least 4, or half the missing pages, e.g. 30
			// missing allow 15 failed requests before remaining pages are skipped.
			mMaxTrials = Math.max(4, mPagesToDownload/2);
			int cnt = 0;
			for (String file : mCalameoPages.keySet()) {			
				boolean res = false;
				while (!res && fails < mMaxTrials) {
					res = FileManager.getHTTPFile(mCalameoPages.get(file), file);
					if (res) {
						mCurrPages.add(file);
						cnt++;
						if (mTask != null) { 
							// Maps downloads onto 2 to 90; e.g. 10 of 20 pages gives 2 + 44 = 46.
							mTask.setProgress(2 + (int)(88* ((float)cnt / (float)mCalameoPages.size() )));
							if (mTask.isCancelled()) return;
						}
						synchronized (mCalameoPages) { mPagesToDownload--; }
					} else {					
						fails++;
					}
				}			
			}
			
			// True when every missing page arrived or none was missing; a cancelled run returns
			// before this and leaves it false.
			mHasNewPages = (mPagesToDownload == 0 && mCalameoPages.size() > 0) || (mCalameoPages.size() == 0) ;
			Collections.sort(mCurrPages);
		}
	}
	
	public ArrayList<String> getPages() {
		return mCurrPages;	
	}
	
	public boolean getHasNewPages() {
		return mHasNewPages;
	}
	
	/**
	 * Number of pages that were missing when Process started.
	 */
	public int getPagesToDownload() {
		synchronized (mCalameoPages) {
			return mCalameoPages.size();			
		}
	}
	
	/**
	 * Pages still not downloaded, decremented on each success.
	 */
	public int getDownloadedPages() {
		synchronized (mCalameoPages) {
			return mPagesToDownload;			
		}
	}
	
	public String getDownloadPath() {
		return mDownloadPath;
	}
	
	
}
