/*
 * Shows one flyer, found by the "rowid" long extra in the repository of the app-wide
 * VolantinoManager, with its texts, cover and chain images, rating, favourite toggle and buttons
 * for the web view, store map and PDF. onCreate binds views and listeners, onStart and onRestart
 * fill the controls, and onResume refreshes the PDF buttons and the network state. Network checks
 * run on a background thread and post their button changes back through runOnUiThread. The
 * favourite toggle is kept disabled while the screen sets it from stored data, so its listener
 * acts only on user clicks.
 */
package mondo.volantino.lib;

import Business.ImageDownloader;
import Business.PDFDownloadTask;
import Business.VolantinoManager;

import DataModel.Entities.Catena;
import DataModel.Entities.Volantino;

import Utils.UIHelpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;

public class VolantinoDetailsActivity extends Activity
{
	
	private RelativeLayout adLayout = null;	

	/**
	 * Set by fillUIControls once the flyer is found in the repository; until then it is null, and
	 * checkPDF, showVolantinoWebView, downloadPDF and openPDF each do nothing.
	 */
	Volantino mCurrVolantino;
	
    private Button button_mapview;
    private Button button_mostra;
    private Button button_download_pdf;
    private Button button_show_pdf;
	private RatingBar rating_bar;
	private ImageView img_logo_catena;
	private TextView text_description;
	private TextView text_warning;
	private TextView text_nonet;
	private TextView text_data;
	private TextView text_vol_cat;
	private TextView text_vol_loc;
	
	private ImageView img_copertina;
	
	private ToggleButton toggle_button_pref;

    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volantino_details_act);
        
        // initialize application variables
        CentroVolantiniApp.InitVars(this);
        
        	// retrieve sub views
        	button_mapview = (Button)findViewById(R.id.button_mapview);
        	button_mostra = (Button)findViewById(R.id.button_mostra);
        	button_download_pdf = (Button)findViewById(R.id.button_pdf_download);
        	button_show_pdf = (Button)findViewById(R.id.button_pdf);
        	
        	rating_bar = (RatingBar)findViewById(R.id.rating_bar);
        	
        	img_logo_catena = (ImageView)findViewById(R.id.img_logo_catena);
        	
        	text_description = (TextView)findViewById(R.id.text_description);
        	text_data = (TextView)findViewById(R.id.text_data);
        	text_vol_cat = (TextView)findViewById(R.id.text_vol_category);
        	text_vol_loc = (TextView)findViewById(R.id.text_vol_localita);
        	
        	img_copertina = (ImageView)findViewById(R.id.img_copertina);
        	text_warning = (TextView)findViewById(R.id.text_warning);
        	text_nonet = (TextView)findViewById(R.id.text_nonet);
        	
        	toggle_button_pref = (ToggleButton)findViewById(R.id.toggleButtonPreferiti);
        	
        	// Hidden from the start; only setInternetControls shows it, when the background check
        	// finds no connection.
        	text_nonet.setVisibility(View.INVISIBLE);
        	
        	// connect buttons to methods
        	button_mostra.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// With ads on, the flyer is reached through AdsActivity first;
    				// onActivityResult opens it without ads once that screen returns ADS_FINISHED.
    				if(AdsActivity.googleAdsEnabled())
    					showVolantinoWebView(true);
    				else
    					showVolantinoWebView(false);
    			}
    		});

        	button_mapview.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				showPuntoVendita();
    			}
    		});

        	button_download_pdf.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				downloadPDF();
    			}
    		});

        	button_show_pdf.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				openPDF();
    			}
    		});
        	
         	// add listener to selectionchange (aggiungi a preferiti o no)
    		toggle_button_pref.setEnabled(false);
    		
    		// The checked state alone cannot tell a user click from the setChecked call in
    		// fillUIControls, so the enabled flag is the marker: fillUIControls disables the
    		// toggle before setChecked and enables it after, and only changes made while enabled
    		// are saved.
    		toggle_button_pref.setOnCheckedChangeListener(
    		new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(
                		CompoundButton buttonView,
                		boolean isChecked
                	)
                {
                	// segue solamente se o sono uscito dal caricamento (cioe' abilitato)
                	// oppure sono stato abilitato non a seguito di uno setChecked()
                	//   (quindi se preso click dall'user)!
                	if(toggle_button_pref.isEnabled())
                	{
                	    if(toggle_button_pref.isChecked())
                	    	setPreferito(true);
                	    else
                	    	setPreferito(false);
                	}
                }
            }
    		);
        
        // When the app state is lost the screen goes back to the main page and finishes; Android
        // then calls onDestroy right away, and onStart and onResume do not run.
        if(CentroVolantiniApp.initialized == false)
        {
        	// stato dell'app perso: torno alla pagina principale
        	Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
    		startActivity(intent);
    		finish();
    		
    		Log.println(Log.WARN, "MondoVolantini", "App reset redirect to MainPageActivity");
        }

    }

    @Override
	public void onResume() {
		// Re-run on every resume so the PDF buttons match the file now on storage and the network
		// buttons match the current connection.
		super.onResume();
		// see if sd card PDF exists or not
        checkPDF();
        
        checkInternet();
        
        UIHelpers.AdNewRequest(this);
    }
     
     @Override
 	public void onDestroy() {
 		super.onDestroy();
 		
 		UIHelpers.AdClose(this);
 	}
 	
 	/**
 	 * Creates the shared manager in CentroVolantiniApp on first use and hands back the same
 	 * instance afterwards.
 	 */
 	private VolantinoManager getVolantinoManager() // singleton
 	{
 		if(CentroVolantiniApp.volantinoManager == null)
 		{
			CentroVolantiniApp.volantinoManager= new VolantinoManager(this);
 		}
 		return CentroVolantiniApp.volantinoManager;
 	}

 	
 	private void setPreferito(boolean value)
 	{    	
 		// A missing extra gives -1, which fails the check below, so nothing is saved.
 		long rowid = getIntent().getLongExtra("rowid", -1);

		getVolantinoManager();
        
        if(rowid >= 0 && 
        	CentroVolantiniApp.volantinoManager != null &&
        	CentroVolantiniApp.volantinoManager.getRepo() != null
        )
        {
        	VolantinoManager volMan = CentroVolantiniApp.volantinoManager;
        	Volantino vol = volMan.getRepo().findByROWID(rowid);
        	
        	// toast is true here because this path starts from a user click on the toggle.
        	setPreferito(value, volMan, vol, true);
        }
 	
 	}

 	private void setPreferito(boolean value, VolantinoManager volMan, Volantino vol, boolean toast)
 	{    	
 		Drawable img;

        // The new state is stored first; the rest only picks the toast text and the star icon to
        // match it.
        volMan.setPreferito(vol, value);
        
        if(value)
        {
        	if(toast)
        		Toast.makeText(this, getResources().getString(R.string.preferiti_set), Toast.LENGTH_SHORT).show();
        	
        	img = getResources().getDrawable(R.drawable.star_48);
        }
        else
        {
        	if(toast)
        		Toast.makeText(this, getResources().getString(R.string.preferiti_unset), Toast.LENGTH_SHORT).show();
			
        	img = getResources().getDrawable(R.drawable.star_48_gray);
        }
        
        // The icon is sized at 39 density-independent pixels: with density 2.0 it gets bounds of
        // 78 by 78 px, with 1.5 it gets 58 (the cast truncates 58.5).
        final float scale = getResources().getDisplayMetrics().density;
        int px39 = (int) (39 * scale);

        img.setBounds(0, 0, px39, px39);
        toggle_button_pref.setCompoundDrawables(img, null, null, null);
 		     
 	}
 	
@Override
protected void onStart()
{
	super.onStart();
	fillUIControls();
}

@Override
protected void onRestart()
{
	super.onRestart();
	// Android calls onStart right after onRestart, so on a restart the controls are filled twice.
	fillUIControls();
}
    
   private void fillUIControls()
   {

    	long rowid;
    	
		rowid = getIntent().getLongExtra("rowid", -1);
		
		// Without a valid rowid or a loaded repository there is nothing to show, and the else
		// branch finishes the activity; a rowid that finds no flyer leaves the controls as they
		// are.
		if(rowid >= 0 && 
			CentroVolantiniApp.volantinoManager != null &&
			CentroVolantiniApp.volantinoManager.getRepo() != null
		)
		{
			// The map and web view buttons stay disabled until checkInternet reports a connection;
			// the toggle is disabled so the setChecked below does not count as a user click.
			button_mapview.setEnabled(false);
			button_mostra.setEnabled(false);
			toggle_button_pref.setEnabled(false);
			
			checkInternet();
			
			VolantinoManager volMan = CentroVolantiniApp.volantinoManager;
			Volantino vol = CentroVolantiniApp.volantinoManager.getRepo().findByROWID(rowid);
			if(vol != null)
			{
				mCurrVolantino = vol;
				
				checkPDF();
				
	            // aggiorna lo stato dei preferiti senza toast
	            toggle_button_pref.setChecked(volMan.isPreferito(vol));
	            // Writes back the state just read, without a toast, so the star icon matches it.
	            setPreferito(volMan.isPreferito(vol), volMan, vol, false);
	            
	            toggle_button_pref.setEnabled(true);
	            
				Catena cat = CentroVolantiniApp.volantinoManager.getCatena(vol);
				
				// dati volantino
				text_data.setText(vol.getTitle(getResources().getString(R.string.vol_title)));
				text_description.setText(vol.getDescription());
				
				// logo catena
				if(cat.getBitmap() != null)
				{
					img_logo_catena.setImageBitmap(cat.getBitmap());
			    } else
			    	CentroVolantiniApp.imageLoader.DisplayImage(cat, img_logo_catena);

				// copertina volantino
				if(vol.getBitmap() != null)
				{
					img_copertina.setImageBitmap(vol.getBitmap());
			    } else
			    	CentroVolantiniApp.imageLoader.DisplayImage(vol, img_copertina);

				// categoria
				if(vol.getCATEGORIE() != null)	
					text_vol_cat.setText(vol.getCATEGORIE());
				else
					text_vol_cat.setText("");
					
				// localita' (nascosta se vuota)
				String loc_vol = CentroVolantiniApp.volantinoManager.getLocalitaVolantino(vol.getNID());
				// An empty result hides the label with INVISIBLE, which keeps its space in the
				// layout.
				if(!"".equals(loc_vol))
				{
					text_vol_loc.setVisibility(TextView.VISIBLE);
					text_vol_loc.setText(loc_vol);
				} else
					text_vol_loc.setVisibility(TextView.INVISIBLE);


				// rating (dal ranking)
				rating_bar.setRating((float)(5.0 * vol.getRANKING() / 250.0));

				// gestione MapView
				volMan.getPuntoVenditaManager().setVolantinoFilter(vol);
				// The point-of-sale manager is filtered on this flyer and filled; the map button
				// shows only when that leaves a filter point and at least one store in its
				// repository.
				volMan.getPuntoVenditaManager().fillData();

				if(volMan.getPuntoVenditaManager().getFilterPoint() != null &&
		        	volMan.getPuntoVenditaManager().getRepo() != null &&
		        	volMan.getPuntoVenditaManager().getRepo().values().size() > 0
				)
					button_mapview.setVisibility(View.VISIBLE);
				else
					button_mapview.setVisibility(View.INVISIBLE);

				text_warning.setVisibility(View.GONE);
				
			}
		}
		else
		{
			// nessun volantino da mostrare
			finish();
		}
		
	   }
    

    	/**
    	 * The connection test runs off the UI thread; setInternetControls moves the view changes
    	 * back onto it.
    	 */
    	private void checkInternet()
    	{
    		Thread thread = new Thread(null, new Runnable() {
  			   public void run() {
  				  VolantinoDetailsActivity.this.setInternetControls(UIHelpers.checkInternet(VolantinoDetailsActivity.this));
  			   }
  		   }, "UpdatesCheckedBackground");
  		   thread.start();
    	}

    	/**
    	 * The connected branch leaves text_warning as it is, while the offline branch hides it
    	 * next to the no-network notice; in both the map, web view and PDF download buttons follow
    	 * the connection state.
    	 */
    	private void setInternetControls(boolean checkInternet)
    	{
    		if(checkInternet)
    		{
    			this.runOnUiThread(new Runnable() {
    		        @Override
    		        public void run() {
    		        	text_nonet.setVisibility(View.GONE);
    		        	button_mapview.setEnabled(true);
    		        	button_mostra.setEnabled(true);
    		        	button_download_pdf.setEnabled(true);
    		        }
    		    });
    		}
    		else
    		{
    			this.runOnUiThread(new Runnable() {
    		        @Override
    		        public void run() {
    		        	text_nonet.setVisibility(View.VISIBLE);
    		        	text_warning.setVisibility(View.GONE);
    		        	button_mapview.setEnabled(false);
    		        	button_mostra.setEnabled(false);
    		        	button_download_pdf.setEnabled(false);
    		        }
    		    });
    		}
    	}
    	

    
    /**
     * Only the isPlus build looks for a local PDF: a found file shows the open button; otherwise a
     * link to one of the two listed hosts shows the download button, and any other case hides
     * both.
     */
    public void checkPDF()
    {
		// see if sd card PDF exists or not
		if(mCurrVolantino != null)
		{
			String pdfPath = null;
			
			if(CentroVolantiniApp.isPlus)
			{
				// get PDF file name (based on proper source_url)
		       	ImageDownloader imgDownloader = new ImageDownloader(mCurrVolantino.getUID(), mCurrVolantino.getURL_LINK(), null);
		       	pdfPath = imgDownloader.getPDFFile();
			}
	        
	       	if(pdfPath != null && CentroVolantiniApp.isPlus)
	       	{
	       		button_download_pdf.setVisibility(Button.GONE);
	       		button_show_pdf.setVisibility(Button.VISIBLE);
	       	} else
	       	{
	       		if(CentroVolantiniApp.isPlus && ( mCurrVolantino.getURL_LINK().contains(".calameo.com/") ||
	       				mCurrVolantino.getURL_LINK().contains("mondovolantino.it/")
	       				))
	       		{
		    		button_download_pdf.setVisibility(Button.VISIBLE);
		    		button_show_pdf.setVisibility(Button.GONE);

		    		// aggiorna con le size
		    		String txt = button_download_pdf.getText().toString();
		    		// The "(" test keeps the size from being appended again, since this method
		    		// runs on every resume and every fill of the controls.
		    		if(txt.contains("(") == false && mCurrVolantino.getPDF_SIZE() > 0)
		    		{
		    			// The byte size becomes megabytes and is capped at 0.275 MB per page:
		    			// 10485760 bytes is 10.0 MB, and with 20 pages the cap of 5.5 applies, so
		    			// the label ends in "(5.5 MB)".
		    			float mb  = (float)mCurrVolantino.getPDF_SIZE() / 1048576f;
		    			
		    			if(mCurrVolantino.getPAGES() > 0 && mCurrVolantino.getPAGES() * 0.275f < mb)
		    				mb = mCurrVolantino.getPAGES() * 0.275f;
		    			
						txt = txt + " (" + String.format("%.1f", mb) + " MB)";
		    			button_download_pdf.setText(txt);
		    		}
	       		}
	       		else
	       		{
		    		button_download_pdf.setVisibility(Button.GONE);
	        		button_show_pdf.setVisibility(Button.GONE);
	       		}
	       	}
		}
    }
    
    private void showPuntoVendita()
    {
		// No extras are sent; a cancelled result comes back through onActivityResult and re-checks
		// the network.
		Intent intent = new Intent(this, CatenaMapView.class);
        startActivityForResult(intent, 2);
    }

    private void showVolantinoWebView(boolean showAds)
    {
    	// A local copy is read for the rest of the method, so a later change to the field cannot
    	// affect it.
    	Volantino mCurrVolantino = this.mCurrVolantino;
		try
		{
	    	if(mCurrVolantino != null)
	    	{
	    		if(showAds)
	    		{
					// click con ads manager
		            Intent intent = new Intent(this, AdsActivity.class);
		            startActivityForResult(intent, 1);
		            
	    		} else
	    		{
	    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    			// With no stored preference the in-app web view is used.
	    			boolean internalBrowser = prefs.getBoolean("internal_browser", true);
	    			
	    	    	if(internalBrowser == false)
		    		{
		    	    	String link = mCurrVolantino.getURL_LINK();
		    	    	if (link != null && !link.startsWith("http://") && !link.startsWith("https://")) link = "http://" + link;
		    	    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		    	    	startActivity(browserIntent);
		    		}
	    			else
	    			{
			            // The web view gets only the rowid and finds the flyer by it.
			            Intent intent = new Intent(this, VolantinoWebViewActivity.class);
						intent.putExtra("rowid", mCurrVolantino.getROWID());
			            startActivityForResult(intent, 1);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
			// Any failure, such as no app to handle the browser intent, is only printed and the
			// screen stays as it is.
			e.printStackTrace();
		}
    }
    
    private void downloadPDF()
    {
    	if(mCurrVolantino != null)
    	{
    		// The download is keyed by the flyer UID and link, the same pair checkPDF and openPDF
    		// give ImageDownloader, and is named from the title and end date.
    		PDFDownloadTask downloadTask = new PDFDownloadTask(
    			this,
	        	mCurrVolantino.getUID(),
	        	mCurrVolantino.getURL_LINK(),
	        	mCurrVolantino.getTITLE()+"-"+mCurrVolantino.getTO_DATE()
	        );
	  		// The task takes no arguments; everything it needs was given to its constructor.
	  		downloadTask.execute((String[]) null);
    	}
    }
    
    private void openPDF()
    {
    	if(mCurrVolantino != null)
    	{
    		// get PDF file name (based on proper source_url)
	       	ImageDownloader imgDownloader = new ImageDownloader(mCurrVolantino.getUID(), mCurrVolantino.getURL_LINK(), null);
	       	// The path comes from the same UID and link pair that checkPDF used, so the button
	       	// shown there leads to this file.
	       	String pdfPath = imgDownloader.getPDFFile();
	        
	       	if(pdfPath != null)
	       	{
	       		File pdfFile = new File(pdfPath);
	       		if(pdfFile.exists())
	        	{ 
	           		Uri path = Uri.fromFile(pdfFile); 
	           		Intent pdfIntent = new Intent(Intent.ACTION_VIEW); 
	           		pdfIntent.setDataAndType(path, "application/pdf"); 
	           		// FLAG_ACTIVITY_CLEAR_TOP is set on the PDF viewer intent.
	           		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           		
	           		try 
	           		{ 
	           		    startActivity(pdfIntent); 
	           		} 
	           		catch (ActivityNotFoundException e)
	           		{ 
	           		    // No app can display a PDF: a long toast says so instead of crashing.
	           		    Toast.makeText(this, getResources().getString(R.string.no_pdf_app_msg), Toast.LENGTH_LONG).show(); 
	           		} 
	           		catch (Exception e) 
	           		{
	           			e.printStackTrace();
	           		} 
	          	}
	       	}
    	}
    }
    
    /**
     * The two checks are independent: a cancelled child screen re-checks the network, and
     * ADS_FINISHED from AdsActivity goes on to open the flyer without ads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// When a child screen returns cancelled, the connection is checked again.
    	if(resultCode == RESULT_CANCELED)
    	{
    		// ricontrolla la rete
    		checkInternet();	
    	}
    	if(resultCode == AdsActivity.ADS_FINISHED)
    	{
    		showVolantinoWebView(false);
    	}
    }
    
}
