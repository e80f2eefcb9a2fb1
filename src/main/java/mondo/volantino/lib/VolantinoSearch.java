/*
 * Search screen that collects a query and returns it to the calling activity as a result. The text
 * field suggests category and chain names from the shared manager. The suggestion list is static,
 * so it is built once per process and grows with each new query. A background connectivity check
 * enables or disables the content checkbox and sets the hint message.
 */
package mondo.volantino.lib;

import Business.VolantinoManager;

import Utils.UIHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class VolantinoSearch extends Activity
{	
	private CheckBox chkContent;
	private ImageButton buttonSearch;
	private AutoCompleteTextView edText;
	private TextView txtMsg;
	/**
	 * Shared by every instance of this screen and null until the first onCreate fills it; later
	 * searches add a term only if it is not already present.
	 */
	public static List<String> txtList = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volantini_search);
        
        CentroVolantiniApp.InitVars(this);
        
        chkContent = (CheckBox)findViewById(R.id.chkContent);
        buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);
        edText = (AutoCompleteTextView) findViewById(R.id.edText);
        txtMsg = (TextView) findViewById(R.id.txt_msg);
        edText.setSelectAllOnFocus(true);
        
        // Opens the soft keyboard together with the screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        // Runs asynchronously, so the checkbox state and message may change after onCreate has
        // returned.
        checkInternet();
        
        buttonSearch.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		String txt = edText.getText().toString().trim();
        		// Blank input does nothing and the screen stays open.
        		if (txt != null && !txt.equals("")) {
        			if (!txtList.contains(txt))
        				txtList.add(txt);
        			
	        		Intent resultIntent = new Intent();
	        		resultIntent.putExtra("searchText", txt);
	        		// The caller gets the trimmed text and whether content search was ticked, e.g.
	        		// "pasta" and true.
	        		resultIntent.putExtra("searchContent", chkContent.isChecked());
	        		setResult(Activity.RESULT_OK, resultIntent);
	        		finish();
        		}
        	}
		});

        chkContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
        
        
        // Only the first creation in a process builds suggestions, appending chain names after
        // category names.
        if (txtList == null) {
        	List<String> lst = getVolantinoManager().getCategoriaMerceManager().getCategorieNames();
        	lst.addAll(getVolantinoManager().getCatenaManager().getCatenaNames());
        	txtList = lst;
        }
        
        // The adapter is backed by the shared list, so terms added at the button appear the next
        // time the screen opens.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, txtList);
        edText.setAdapter(adapter);
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    	UIHelpers.AdNewRequest(this);
    }
    
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Destroy the AdView.
        UIHelpers.AdClose(this);
    }

    private void checkInternet() {
        Thread t = new Thread(null, 
        		new Runnable() {
        			public void run() {
        				setInternetControls(UIHelpers.checkInternet(VolantinoSearch.this));
        			}
        		}, "UpdatesCheckedBackground");
        t.start();
    }
    
    /**
     * Called from the worker thread, so each branch posts its view changes to the UI thread, where
     * Android requires views to be touched.
     */
    private void setInternetControls(final boolean checkInternet) {
        if (checkInternet) {
            runOnUiThread(new Runnable() {
                public void run() {
                	chkContent.setEnabled(true);
                	txtMsg.setText(getResources().getString(R.string.search_msg));
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                	chkContent.setEnabled(false);
                	txtMsg.setText(getResources().getString(R.string.search_msg_online));
                }
            });
        }
    }

	/**
	 * Lazily creates the app-wide manager held in CentroVolantiniApp and returns that same
	 * instance on later calls.
	 */
	public VolantinoManager getVolantinoManager() {
    	if (CentroVolantiniApp.volantinoManager == null)
    		CentroVolantiniApp.volantinoManager = new VolantinoManager(this);
    	return CentroVolantiniApp.volantinoManager;
    }
}
