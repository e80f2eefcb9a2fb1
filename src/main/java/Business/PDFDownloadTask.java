/*
 * Builds a PDF for one catalogue on a background thread while a horizontal progress dialog from 0
 * to 100 is shown. PDFBuilder receives this task and reports progress through setProgress, which
 * publishes it to onProgressUpdate on the UI thread. When the work ends, the dialog closes and the
 * hosting VolantinoDetailsActivity is asked to check the PDF.
 */
package Business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import mondo.volantino.lib.R;
import mondo.volantino.lib.VolantinoDetailsActivity;

public class PDFDownloadTask extends AsyncTask<String, Integer, Long> {

    ProgressDialog mProgressDialog;
	
	Activity mAct=null;
	String mCatUID, mUrl, mCatName = null;
	public PDFDownloadTask(Activity act, String sCatUID, String aUrl, String catName) {
		mProgressDialog = new ProgressDialog(act);
		mProgressDialog.setMessage(act.getResources().getString(R.string.downloading_pdf));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		// Cancelling the dialog cancels the task with interruption, and AsyncTask then skips
		// onPostExecute, so checkPDF is not called.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
		        PDFDownloadTask.this.cancel(true);
		    }
		}); 
		mAct=act;
		mCatUID = sCatUID;
		mUrl = aUrl;
		mCatName = catName;
    }
	
	@Override
	protected Long doInBackground(String... params) {
		try{
			if (mCatUID!=null && mUrl!=null){
				PDFBuilder pdfBuilder = new PDFBuilder(mCatUID, mUrl, mCatName, this);
				pdfBuilder.Process();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return 100L;
	}
	
	public void setProgress(int v){
		publishProgress(v);
	}
	
	public Activity getActivity(){
		return mAct;
	}
	
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if (mProgressDialog!=null) {
			mProgressDialog.dismiss();
			mProgressDialog=null;
			// The cast requires the task to be started from a VolantinoDetailsActivity.
			if (mAct!=null && !mAct.isFinishing())
				((VolantinoDetailsActivity)mAct).checkPDF();
		}	
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog!=null){
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (mProgressDialog!=null) mProgressDialog.setProgress(progress[0]);
	}

}
