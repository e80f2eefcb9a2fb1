/*
 * Lists flyers from the shared VolantinoManager repository, filtered to one chain when the
 * "CatenaRowid" extra is positive, and opens VolantinoDetailsActivity on a tap. Each resume calls
 * loadAsync, which fills the chain header and favourite toggle, clears the adapter and starts a
 * thread that only posts getVolantini's runnable, so the repository is read and the adapter filled
 * on the UI thread. Rows carry their Volantino as the view tag, which the click listener reads
 * back. As in the detail screen, the toggle is disabled while it is set from stored data, so only
 * user clicks save a chain favourite.
 */
package mondo.volantino.lib;

import DataModel.Entities.Catena;
import DataModel.Entities.Volantino;

import LazyList.ImageLoader;

import Utils.UIHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class VolantinoListActivity extends ListActivityBase
{

    static int CATEGORY_GROUP_START_ID = 1000;
	VolantiniListAdapter mAdapter;
	
	// finestra di progressione per il caricamento dei dati della lista
	
	 ProgressDialog mProgressDialog = null;
     Runnable mViewVolantini;
     boolean mAdding = false;
     boolean mUpdatesChecked = false;
     
	/**
	 * Set in ShowDetails to the flyer whose detail screen was last opened.
	 */
	Volantino mCurrentVolantino;
 	/**
 	 * Read from the intent in loadAsync and setPreferito; a value of zero or less means no chain
 	 * filter and no chain header.
 	 */
 	long mCatenaRowid = 0;
 	
	private ToggleButton toggle_button_pref;

     // adapter for showing the list items
     private class VolantiniListAdapter extends ArrayAdapter<Volantino>  {

         public ImageLoader imageLoader; 

         public VolantiniListAdapter(Context context, int textViewResourceId, ArrayList<Volantino> items) {
                 super(context, textViewResourceId, items);
                         getVolantinoManager();
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
                 View v = convertView;
                 // A recycled row is reused; only when none is given is a new one inflated.
                 if (v == null) {
                     LayoutInflater vi =
                         (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     v = vi.inflate(R.layout.volantino_listrow, null);
                 }

                 Volantino vol = getItem(position);

                 // The tag is set on every row, including a null item, and the item click listener
                 // reads the flyer back from it.
                 v.setTag(vol); // whole row back reference
                 
                 if (vol != null)
                 {
                	 TextView tt = (TextView) v.findViewById(R.id.toptext);
                	 TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                	 TextView bc = (TextView) v.findViewById(R.id.bottomcattext);
					 ImageView ivv = (ImageView) v.findViewById(R.id.img_copertina);
					 ImageView ivp = (ImageView) v.findViewById(R.id.imagePreferiti);

			        	if(tt != null){
			        		tt.setText(vol.getTitle(getResources().getString(R.string.vol_title)));
			        	}
			   
			        	if(bt != null){
			        		bt.setText(vol.getDescription());
			        	}
			        	
			        	if(bc != null){
			        		if(vol.getCATEGORIE() != null)
			        			bc.setText(vol.getCATEGORIE());
			        		else
			        			bc.setText("");
			        	}
		        	
					 if(ivv != null){
						Bitmap bmp = vol.getBitmap();
						if(bmp != null)
						{
							// A cover bitmap already held by the flyer is used directly; otherwise
							// the shared image loader fetches it.
							ivv.setImageBitmap(bmp);
					    } else
					    	CentroVolantiniApp.imageLoader.DisplayImage(vol, ivv);
					 }

					 if(ivp != null){
						// The star is looked up on every bind, so returning from the detail screen
						// and reloading shows current favourites.
						if(CentroVolantiniApp.volantinoManager.isPreferito(vol) == false)
							ivp.setVisibility(View.INVISIBLE);
						else
							ivp.setVisibility(View.VISIBLE);
					 }
                }
                return v;
        }
		}

     
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volantino_list_act);
        
        // initialize application variables
        CentroVolantiniApp.InitVars(this);
        
        // The list starts empty; loadAsync fills it on each resume.
        mAdapter = new VolantiniListAdapter(this, R.layout.volantino_listrow, new ArrayList<Volantino>());

    	toggle_button_pref = (ToggleButton)findViewById(R.id.toggleButtonPreferiti);
    

    	this.setListAdapter(mAdapter);
        
        // set click event on each item row
        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flyer comes from the row's tag set in getView, not from the position.
                ShowDetails((Volantino)view.getTag());
                
                }
        });
        
    

     	// add listener to selectionchange (aggiungi a preferiti o no)
		toggle_button_pref.setEnabled(false);
		
		// The enabled check tells user clicks apart from the setChecked call in loadAsync, made
		// while the toggle is still disabled.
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
    
    }

    @Override
	public void onStart() {
		// The activity is about to become visible.
		super.onStart();
    }

    @Override
    public void onResume() {
    		// The activity has become visible (it is now "resumed").
            super.onResume();

            // The list is rebuilt on every resume, including the return from a detail screen.
            UIHelpers.AdNewRequest(this);
            
            // --- ricarica la lista
            this.loadAsync();

    }

    @Override
	public void onDestroy() {
    		// The activity is about to be destroyed.
    		super.onDestroy();
            UIHelpers.AdClose(this);
    }
    
    
    /* Carica in modo asincrono i volantini e li aggiunge alla lista */
    @Override
    public void loadAsync()
    {
 		// A missing extra gives -1, so the chain header and toggle are skipped and every flyer is
 		// listed.
 		this.mCatenaRowid = getIntent().getLongExtra("CatenaRowid", -1);
 		
        if(this.mCatenaRowid > 0 && super.getCatenaManager() != null)
        {
    		TextView tc = (TextView) findViewById(R.id.text_catena);
    		ImageView ilc = (ImageView) findViewById(R.id.img_logo_catena);
    		
    		Catena c = super.getCatenaManager().getEntity(this.mCatenaRowid);

    		if(c != null)
    		{
    			// logo catena
    			Bitmap bmp = c.getBitmap();

    			if(bmp != null)
    			{
    				ilc.setImageBitmap(bmp);
    		    } else
    		    	CentroVolantiniApp.imageLoader.DisplayImage(c, ilc);
    			
    			tc.setText(c.getTITLE());
    			
			    toggle_button_pref.setChecked(super.getCatenaManager().isPreferito(c));
			    // Writes back the stored state without a toast so the star icon matches it.
			    setPreferito(super.getCatenaManager().isPreferito(c), c, false);
    		}
            
			// Enabled after setChecked so the listener treats only later changes as clicks; it
			// stays disabled when there is no chain.
			toggle_button_pref.setEnabled(true);
        }
    	
      	// Clearing before the reload keeps each resume from adding the flyers a second time.
      	if(mAdapter.isEmpty() == false)
    	  mAdapter.clear();

        // Fire off the thread to load the list
        Thread thread = new Thread(null, new Runnable()
			{
				public void run()
				{
					VolantinoListActivity.this.getVolantini();
				}
      		}, "MagentoBackground");
        thread.start();
        // Show the progress bar
        if(this.mCatenaRowid <= 0)
        	mProgressDialog = ProgressDialog.show(VolantinoListActivity.this, getResources().getString(R.string.wait), getResources().getString(R.string.data_loading),  true);
        
    }
    
	/** Inizializzazione del menu (con il rel. MenuInflater) */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.volantino_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean res = true;
    	// The chosen menu item is checked so the menu shows the active sort order.
    	if(item.getItemId() == R.id.menuItemSortByCategory) {
    		sortByCatena();
          	item.setChecked(true);
    	} else
    	if(item.getItemId() == R.id.menuItemSortByDate) {
    		sortByData();
          	item.setChecked(true);
    	} else
    		res = super.onOptionsItemSelected(item);
    	
    	return res;
    }
    
    private void ShowDetails(Volantino v)
    {
        Intent intent = new Intent(this, VolantinoDetailsActivity.class);
		// The detail screen takes only the rowid and finds the flyer by it in the shared
		// repository.
		intent.putExtra("rowid", v.getROWID());
		
        mCurrentVolantino = v;

        startActivityForResult(intent, 1);
    }
    

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
    }

	/**
	 * Runs on the loader thread but posts all its work to the UI thread, because ArrayAdapter and
	 * the dialog must be touched there.
	 */
	private void getVolantini()
	{		
		// Pass the results into a Runnable and use Activity.runOnUiThread to
		// update the UI thread:
		// Update the ListView via the ArrayAdapter and clear the ProgressDialog
		// again..
		
		Runnable loadVolantiniRunnable = new Runnable() {
			public void run()
			{
				if(	getVolantinoManager().getRepo() != null &&
		        	!getVolantinoManager().getRepo().isEmpty())
				{
	                mAdapter.notifyDataSetChanged();
	                // orderedList gives the repository order; with a chain filter, flyers of other
	                // chains are skipped.
	                for(Volantino v : getVolantinoManager().getRepo().orderedList())
	                {
						// se forzo l'id della catena imposto il filtro da qui
						if(mCatenaRowid > 0 && v.getCATENA_ID() != mCatenaRowid)
							continue;
						
	                	// --- Inserisco
	                    mAdapter.add(v);
	                }
				}

				if(VolantinoListActivity.this.mProgressDialog != null)
				{
					VolantinoListActivity.this.mProgressDialog.dismiss();
				}
				// Cleared so a later loadAsync without the dialog does not dismiss an old one.
				VolantinoListActivity.this.mProgressDialog = null;
				
				// --- notifico al componente gestore della lista lo refresh pieno
				VolantinoListActivity.this.mAdapter.notifyDataSetChanged();
			}
			};
		runOnUiThread(loadVolantiniRunnable);
	}
	
	private void setPreferito(boolean value)
 	{    	
 		Catena c = null;

		// The chain id is read again from the intent; with no chain (-1) nothing is saved.
		mCatenaRowid = getIntent().getLongExtra("CatenaRowid", -1);
        
        if(mCatenaRowid > 0 &&
        	getCatenaManager() != null
        )
        {
        	c = getCatenaManager().getEntity(mCatenaRowid);
        	setPreferito(value, c, true);
        }
 	
 	}

 	/**
 	 * The chain's favourite state is stored first, then the toast text and a star icon 39
 	 * density-independent pixels wide are chosen to match it.
 	 */
 	private void setPreferito(boolean value, Catena cat, boolean toast)
 	{    	
 		Drawable img;
 		
        getCatenaManager().setPreferito(cat, value);
        
        if(value)
        {
        	if(toast == true)
        		Toast.makeText(this, getResources().getString(R.string.preferiti_set), Toast.LENGTH_SHORT).show();
        	
        	img = getResources().getDrawable(R.drawable.star_48);
        }
        else
        {
        	if(toast == true)
        		Toast.makeText(this, getResources().getString(R.string.preferiti_unset), Toast.LENGTH_SHORT).show();
			
        	img = getResources().getDrawable(R.drawable.star_48_gray);
        }
        
        final float scale = getResources().getDisplayMetrics().density;
        int px39 = (int) (39 * scale);

        img.setBounds(0, 0, px39, px39);
        toggle_button_pref.setCompoundDrawables(img, null, null, null);
 	}

}
