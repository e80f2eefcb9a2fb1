/*
 * Static helpers for the app's file work: downloading a URL into a file, reading and writing whole
 * text files, extracting a zip into a folder, and persisting two string sets as Java-serialized
 * files. Failures are printed or logged and turned into a false, null or empty result rather than
 * thrown, so callers must check what they get back. The set loaders and savers share the folder
 * CentroVolantiniApp.appFileDir plus "/download/". In that folder deleteFiles spares the ".ser"
 * files.
 */
package Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mondo.volantino.lib.CentroVolantiniApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class FileManager {

	/**
	 * Public and not final, so any code may reassign them.
	 */
	public static String SITE = "http://www.leaflets.example/";
	public static String DB_DOWNLOAD_PATH = "sites/default/files/apps/android/";
	
	
	/**
	 * Deletes every direct entry except names ending in ".ser", which keeps preferiti.ser and
	 * preferiticat.ser. Subfolders that still hold content are not removed, because File.delete
	 * fails on them.
	 */
	public static void deleteFiles(String path){
		File dirFile = new File(path);
		File[] list = dirFile.listFiles();
		for (File f : list) {
			if(!f.getName().endsWith(".ser"))
				f.delete();
		}
	}

	public static boolean getHTTPFile(String url,String outFileName) {
		
		try
		{
			Log.v("log_tag","PATH: "+outFileName);
	        
	        HttpParams params = new BasicHttpParams();
	        // Forces HTTP/1.1 on this client. A new client is built on every call, so no
	        // connection state carries over between downloads.
	        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	        DefaultHttpClient defaultHttpClient = new DefaultHttpClient( params );
	        
	        HttpGet httpget = new HttpGet(url);
	        HttpResponse response = defaultHttpClient.execute(httpget);
	        // An error status, such as 404, saves nothing and reports failure.
	        if (response.getStatusLine().getStatusCode() >= 300)
	        	return false;
	        HttpEntity entity = response.getEntity();
	        
	        // The target is created or truncated only after a status below 300, so a rejected
	        // request leaves any existing file untouched. A failure mid-transfer leaves a partial
	        // file and returns false.
	        FileOutputStream fout = new FileOutputStream(outFileName);
	        try {
	        	entity.writeTo(fout);
	        } finally {
	        	fout.close();
	        }
	        return true;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public static String readAllText(String fileName){
		try {
			// Returns null when the file cannot be opened; otherwise the overload below reads the
			// stream and closes it.
			FileInputStream fin = new FileInputStream(fileName);
			return readAllText(fin);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String readAllText(InputStream fin){
		try {
			// Uses the platform default charset. Each line is re-terminated with '\n', so "\r\n"
			// endings become "\n" and a last line without a newline gains one; an empty stream
			// gives an empty string.
			InputStreamReader inputreader = new InputStreamReader(fin);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line;
			StringBuilder text = new StringBuilder();

			
			while (( line = buffreader.readLine()) != null) {
			  text.append(line);
			  text.append('\n');
			}
			buffreader.close();
			
			return text.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeAllText(String fileName, String text){
		try {
			// Opening the stream creates or truncates the file. Errors are only printed, so the
			// caller cannot tell that a write failed.
			FileOutputStream fout = new FileOutputStream(fileName);
			writeAllText(fout,text);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private static void writeAllText(FileOutputStream fout, String text){
		try {
			OutputStreamWriter outputwriter = new OutputStreamWriter(fout);
			outputwriter.write(text);
			outputwriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * outPath is joined to entry names by plain concatenation, so it must end with a separator.
	 * Returns true only if every entry was handled. On any error the streams are closed, files
	 * already extracted remain, and false is returned.
	 */
	public static boolean unzip(String outPath, String zipFileName) {
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try  {
			FileInputStream fin = new FileInputStream(zipFileName);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());
				// Skip entries that would be written outside the target folder
				if(ze.getName().contains(".."))
					continue;
				if(ze.isDirectory()) {
				 // Directory entries create their folders. A file entry whose folder was neither
				 // listed earlier nor already present fails to open, which ends the extraction
				 // with false.
				 _dirChecker(outPath, ze.getName());
				} 
				else {
					fout = new FileOutputStream(outPath + ze.getName());
					byte[] buffer = new byte[1024*100];
					int count;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so this loop copies exactly one entry through the 100 KB buffer.
					while ((count = zin.read(buffer)) != -1)
					{
					 fout.write(buffer, 0, count);             
					}

					zin.closeEntry();
					fout.close();
				}
			}
			zin.close();
			return true;
		}
		catch(Exception e)
		{
			Log.e("Decompress", "unzip", e);
			try {
				if (fout != null) fout.close();
				if (zin != null) zin.close();
			} catch (IOException ex) {
			}
		}
		return false;
	}

	private static void _dirChecker(String _location, String dir) {
			File f = new File(_location + dir);
			if(!f.isDirectory())
			f.mkdirs();
	}
	
	/**
	 * Always returns a set, never null: a missing, corrupt or incompatible preferiti.ser gives an
	 * empty set. The cast is unchecked, so the file must hold a HashSet of strings, as written by
	 * savePreferiti.
	 */
	public static Set<String> loadPreferiti(){
		HashSet<String> res = null;
		FileInputStream fis = null;
    	try
    	{    
    	    String path = CentroVolantiniApp.appFileDir.toString()+"/download/";
    	    fis = new FileInputStream(path + "preferiti.ser");
    	    ObjectInputStream ois = new ObjectInputStream(fis);
    	    res = (HashSet<String>) ois.readObject();
    	    ois.close();
    	}
    	catch(FileNotFoundException ex){
    		ex.printStackTrace();
    	} catch (StreamCorruptedException ex) {
    		ex.printStackTrace();
    	} catch (IOException ex) {
    		ex.printStackTrace();
    	} catch (ClassNotFoundException ex) {
    		ex.printStackTrace();
        }
    	// fis is closed here as well, because an exception before ois.close leaves it open.
    	if(fis!=null)
    		try { fis.close(); } catch (IOException ex) { }
    	if(res==null)
    		res = new HashSet<String>();
		return res;
	}
	
	/**
	 * Overwrites preferiti.ser with the whole set. The set passed must be serializable, and
	 * failures are only printed.
	 */
	public static void savePreferiti(Set<String> preferiti){
		try
		{
			String path = CentroVolantiniApp.appFileDir.toString()+"/download/";
			FileOutputStream fos = new FileOutputStream(path + "preferiti.ser");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(preferiti);
			oos.close();
		}
		catch(FileNotFoundException ex){
		ex.printStackTrace();
		} catch (StreamCorruptedException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same contract as loadPreferiti, but reads preferiticat.ser, which saveCatPreferiti writes.
	 */
	public static Set<String> loadCatPreferiti(){
		HashSet<String> res = null;
		FileInputStream fis = null;
    	try
    	{    
    	    String path = CentroVolantiniApp.appFileDir.toString()+"/download/";
    	    fis = new FileInputStream(path + "preferiticat.ser");
    	    ObjectInputStream ois = new ObjectInputStream(fis);
    	    res = (HashSet<String>) ois.readObject();
    	    ois.close();
    	}
    	catch(FileNotFoundException ex){
    		ex.printStackTrace();
    	} catch (StreamCorruptedException ex) {
    		ex.printStackTrace();
    	} catch (IOException ex) {
    		ex.printStackTrace();
    	} catch (ClassNotFoundException ex) {
    		ex.printStackTrace();
        }
    	if(fis!=null)
    		try { fis.close(); } catch (IOException ex) { }
    	if(res==null)
    		res = new HashSet<String>();
		return res;
	}
	
	public static void saveCatPreferiti(Set<String> preferiti){
		try
		{
			String path = CentroVolantiniApp.appFileDir.toString()+"/download/";
			FileOutputStream fos = new FileOutputStream(path + "preferiticat.ser");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(preferiti);
			oos.close();
		}
		catch(FileNotFoundException ex){
		ex.printStackTrace();
		} catch (StreamCorruptedException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * An inner non-static class, so creating one needs a FileManager instance. The suffix match
	 * ignores case: new GenericFilter(".JPG") accepts "a.jpg".
	 */
	public class GenericFilter implements FilenameFilter{

        private String mMyExt;
        public GenericFilter(String myExt){
        	mMyExt=myExt.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String name) {
            return (name.toLowerCase().endsWith(mMyExt));
        }

        
	}



}
