/*
 * Turns a flyer's downloaded page images into one PDF with the iText library. Process lets
 * ImageDownloader fetch the pages and builds the PDF only when it reports a complete set, then
 * deletes the images if a finished .pdf exists. Each page takes its size from its image's aspect
 * ratio, and pages at one position modulo ten get a faint banner drawn in and re-saved before
 * embedding.
 */
package Business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import mondo.volantino.lib.R;

public class PDFBuilder {

	 Bitmap mOverlay = null;
	 int mRnd = 0;
	 
	 PDFDownloadTask mTask;
	 private String mCatId;
	 private String mCalameoURL;
	 String mCatName;
	
	 private ImageDownloader mImgDownloader;
	
	public PDFBuilder(String catId, String calameoPath, String catName, PDFDownloadTask task) {
		mCatId = catId;
		mCalameoURL = calameoPath;
		mTask = task;
		mCatName = catName;
		// Makes a file-name-friendly name; e.g. "Super Sconti: 50%" becomes "Super-Sconti--50-",
		// then "super-sconti-50-" after collapsing dashes and lower-casing.
		mCatName = mCatName.replace("'","").replace("+", "-").replace(" ", "-").replace("\\", "").replace("/", "").replace("?", "").replace("€", "").replace("\"", "").replace(".", "");
		mCatName = mCatName.replace("è", "e").replace("à", "a").replace("ì", "i").replace("ò", "o").replace("ù", "u");
		mCatName = mCatName.replace(",", "-").replace(";", "-").replace(":", "-").replace("(", "-").replace(")", "-").replace("%", "-").replace("&", "-").replace("$", "");
		mCatName = mCatName.replace("--", "-").replace("--", "-").replace("--", "-");
		mCatName = mCatName.toLowerCase();
		// Random 1 to 4, the page position modulo 10 that gets the overlay.
		mRnd = (int)(Math.random()*4 +1);	
		
		// recupera l'overlay
		if (task.getActivity() != null) mOverlay = getOverlay(task.getActivity());
		mImgDownloader = new ImageDownloader(catId, calameoPath, task);
	}
	
	public void Process() {

		mImgDownloader.Process();
		
		// prova a convertire in PDF
		if (mImgDownloader.getHasNewPages()) {
			try {
				CreatePDF(mImgDownloader.getPages());							
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
			
			// se tutto ok cancella le immagini e lascia solo il PDF
			if (mImgDownloader.getPDFFile() != null) mImgDownloader.clean(false);
		}

	}
	
	private void CreatePDF(ArrayList<String> imageFiles) throws BadElementException, MalformedURLException, IOException {

		// Written with a ".pdf_" suffix and renamed only once every page is in, so getPDFFile,
		// which matches ".pdf", never returns a partial file.
		String pdfpath = mImgDownloader.getDownloadPath() + mCatName +".pdf_";
		
		// Points per centimetre (72/2.54); the base sheet is 29.7 by 42 cm.
		float cm = 28.346457f; 
		Size sz = new Size();
		sz.W = 29.7f;
		sz.H = 42f;
		
		// The first page is sized up front because the Document constructor takes the initial page
		// size.
		SetPageSize(imageFiles.get(0), sz, 0);
		float w = sz.W;
		float h = sz.H;								 
		Document doc = new Document(new Rectangle(w * cm, h * cm), 0, 0, 0, 0); 
		boolean complete = false;
		
		try {
			PdfWriter.getInstance(doc, new FileOutputStream(pdfpath, false));
			doc.open();

			AddDocImage(w * cm, h * cm, imageFiles.get(0), doc);
				
			for (int k = 1; k < imageFiles.size(); k++) {
				
				// Each page starts again from the base sheet.
				sz.W = 29.7f;
				sz.H = 42f;
				SetPageSize(imageFiles.get(k), sz, k);
				w = sz.W;
				h = sz.H;								 
								
				doc.setPageSize(new Rectangle(w * cm, h * cm)); 
				doc.newPage(); 
				AddDocImage(w * cm, h * cm, imageFiles.get(k), doc);
	
				if (mTask != null) { 
					// e.g. page 5 of 10 reports 90 + 5 = 95.
					mTask.setProgress(90 + (int)(10* ((float)k / (float)imageFiles.size() )));
					if (mTask.isCancelled()) break;
				}
			}
			// Stays false after a cancel or exception, so the partial file is never renamed.
			complete = mTask == null || !mTask.isCancelled();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			doc.close();
		}

		if (mTask != null) {
			mTask.setProgress(100);
		}
		
		File pdfFile = new File(pdfpath);
		if (complete && pdfFile.exists()) pdfFile.renameTo(new File(pdfpath.replace(".pdf_", ".pdf"))); 
	
	}

	private void AddDocImage(float w, float h, String imageFile, Document doc) throws MalformedURLException, IOException, DocumentException {
		Image img = Image.getInstance(imageFile);
		img.scaleAbsolute(w, h);
		doc.add(img);		
	}
		
	private void SetPageSize(String imagepath, Size sz, int pos) throws BadElementException, MalformedURLException, IOException {
		Bitmap img = BitmapFactory.decodeFile(imagepath);
		
		// Drawn on a mutable ARGB copy since decoded bitmaps are immutable; the JPEG is
		// overwritten so the embedded page carries the banner.
		if (mOverlay != null && (pos % 10 == mRnd)) { 
			try {
				Bitmap newImg = img.copy(Bitmap.Config.ARGB_8888, true);
				putOverlay(newImg, mOverlay);			
				FileOutputStream outStr = new FileOutputStream(imagepath);
				newImg.compress(Bitmap.CompressFormat.JPEG, 70, outStr);
				outStr.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Keeps one base side and stretches the other; e.g. 1000x1500 gives 29.7 by 44.55 cm,
		// 1500x1000 gives 63 by 42 cm.
		if (img.getWidth() > img.getHeight()) {
			float r = (float)img.getHeight()/img.getWidth();
			sz.W =  sz.H / r;
		} else {
			float r = (float)img.getWidth()/img.getHeight(); 
			sz.H = sz.W / r;
		} 
	
	}
	
	class Size {
		public float W;
		public float H;
	}
	
    private Bitmap getOverlay(Activity act) {
    	return ((BitmapDrawable) act.getResources().getDrawable(R.drawable.banner)).getBitmap();
    }
    
    public void putOverlay(Bitmap bitmap, Bitmap overlay) {

      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
      // Alpha 80 of 255 keeps the banner faint; it sits 100 px from the left, its top 250 px above
      // the bottom.
      paint.setAlpha(80);
      canvas.drawBitmap(overlay, 100, bitmap.getHeight()-250, paint);
     
    }
    
	
	

}
