/*
 * Shows the chains (Catena) that have at least one flyer, filtered by category, location, text
 * search and the FilterAnteprime/FilterPreferiti intent flags. onCreate wires the toolbar buttons
 * and calls loadAsync. Each later filter change, from the options menu or the search result,
 * updates state and calls loadAsync again. loadAsync clears the adapter, runs getCatene on a
 * worker thread and shows a progress dialog. getCatene posts the new rows, the empty-result
 * message and the dialog dismissal back to the UI thread, while updateTopBar builds the summary
 * line from mCategoryText, mLocalita and the manager's filters.
 */
package mondo.volantino.lib;

import DataModel.Entities.CategoriaMerce;
import DataModel.Entities.Catena;

import Utils.UIDBHelpers;
import Utils.UIHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CatenaListActivity extends ListActivityBase {	

	CatenaListAdapter mAdapter;
	Runnable mViewCatene;
	ProgressDialog mProgressDialog = null;
	boolean mAdding = false;
	boolean mUpdatesChecked = false;
	/**
	 * Category label for the top bar; empty means no category filter, and onOptionsItemSelected
	 * sets it together with mLastSelectedCategory.
	 */
	String mCategoryText = "";
	/**
	 * -1 means no load has run yet; getCatene turns it into 0 (no filter) on the first load, and
	 * afterwards it holds the chosen category TID used to pre-check the menu item.
	 */
	int mLastSelectedCategory = -1;
	/**
	 * Location phrase for the top bar, written from the GetLocalityBackground thread and reset to
	 * empty when the location filter is switched off.
	 */
	String mLocalita = "";
	/**
	 * Pending text search; getCatene hands it to the manager and then resets it to null, so it is
	 * consumed by exactly one load.
	 */
	String mSearchText = null;
	boolean mSearchContent;
	
	//Vars for intent filters
	boolean mFilterAnteprime = false;
	boolean mFilterPreferiti = false;
	
	Button button_search;
	Button button_loc_filter;
	Button button_cat_filter;
	ImageButton button_open_toolbar;
	
	LinearLayout toolbar_layout;
	
	TextView mTxt_no_result;
	
	Catena mCurrentCatena;
	Menu mOptionsMenu;
	
	/**
	 * Category menu ids are this value plus the category TID, so TID 7 gets id 1007 and the
	 * no-filter item gets 1000, which maps back to category 0.
	 */
	static int CATEGORY_GROUP_START_ID = 1000;
	/**
	 * Request codes for startActivityForResult; only SHOW_SEARCH results are acted on.
	 */
	static int SHOW_DETAILS = 1;
	static int SHOW_SEARCH = 2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);          
        setContentView(R.layout.catena_list_act); 
        
        CentroVolantiniApp.InitVars(this);
        
	    button_search = (Button) findViewById(R.id.button_search);        
        button_loc_filter = (Button) findViewById(R.id.button_loc_filter);
		button_cat_filter = (Button) findViewById(R.id.button_cat_filter);
		button_open_toolbar = (ImageButton) findViewById(R.id.button_open_toolbar);
		toolbar_layout = (LinearLayout) findViewById(R.id.toolbar_layout);
		
        mTxt_no_result = (TextView)findViewById(R.id.txt_no_result);
        
        mAdapter = new CatenaListAdapter(this, R.layout.catena_listrow, new ArrayList<Catena>());
        setListAdapter(mAdapter);
        
        Intent intent = getIntent();
        // Read before loadAsync runs, so the first getCatene call passes these flags to the
        // manager.
        mFilterAnteprime = intent.getBooleanExtra("FilterAnteprime", false);
        mFilterPreferiti = intent.getBooleanExtra("FilterPreferiti", false);
              
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {         	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the Catena that getView stored on the row.
				CatenaListActivity.this.ShowDetails((Catena)view.getTag());
			}
		});
        
        button_loc_filter.setOnClickListener(new View.OnClickListener() {
           	
			public void onClick(View v) {
				// When CentroVolantiniApp.adMarvelSet is set, every toolbar button calls
				// UIHelpers.AdMarvelSet instead of doing its own action.
				if(!CentroVolantiniApp.adMarvelSet){
					UIHelpers.animateViewColor(button_loc_filter, CatenaListActivity.this);	
					CatenaListActivity.this.openOptionsMenu();
					
					//Wait briefly if the menu has not been created yet
					try {
						// mOptionsMenu is assigned only inside onCreateOptionsMenu, which may not
						// have run yet; this waits once for 250 ms on the UI thread, and if the
						// menu is still null the submenu is simply not opened.
						if(mOptionsMenu == null)
							Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
					// Opens the location submenu directly, so the button acts as a shortcut into
					// the options menu.
					if (mOptionsMenu != null)
						mOptionsMenu.performIdentifierAction(R.id.menuItemLocation, 0);
					toolbar_layout.setVisibility(LinearLayout.GONE);
				} else {
					UIHelpers.AdMarvelSet(CatenaListActivity.this);
				}
			}
		});
        
        button_cat_filter.setOnClickListener(new View.OnClickListener() {
           	
			public void onClick(View v) {
				if(!CentroVolantiniApp.adMarvelSet){
					UIHelpers.animateViewColor(button_cat_filter, CatenaListActivity.this);			   	
					CatenaListActivity.this.openOptionsMenu();
					
					//Wait briefly if the menu has not been created yet
					try {
						// Same one-time 250 ms wait as the location button, here before jumping to
						// the category submenu.
						if(mOptionsMenu == null)
							Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mOptionsMenu != null)
						mOptionsMenu.performIdentifierAction(R.id.menuItemFilter, 0);
					
					toolbar_layout.setVisibility(LinearLayout.GONE);
				} else {
					UIHelpers.AdMarvelSet(CatenaListActivity.this);
				}
			}
		});
        
        //Initialization of Text Search button
        button_search.setOnClickListener(new View.OnClickListener() {
           	
			public void onClick(View v) {
				if(!CentroVolantiniApp.adMarvelSet){
					UIHelpers.animateViewColor(button_search, CatenaListActivity.this);
					
					openSearchIntent();
		        	toolbar_layout.setVisibility(LinearLayout.GONE);
				} else {
					UIHelpers.AdMarvelSet(CatenaListActivity.this);
				}
			}
		});
        
        //Initially show the toolbar
        toolbar_layout.setVisibility(LinearLayout.VISIBLE);
        
        //Show/Hide toolbar button 
        button_open_toolbar.setOnClickListener(new View.OnClickListener() {
           	
			public void onClick(View v) {
				if(!CentroVolantiniApp.adMarvelSet){
					UIHelpers.animateViewColor(button_open_toolbar, CatenaListActivity.this);
					
			        // Toggles the toolbar; the other toolbar buttons always hide it after their
			        // action.
			        if (toolbar_layout.getVisibility() == LinearLayout.VISIBLE)
			        	toolbar_layout.setVisibility(LinearLayout.GONE);
			        else
			        	toolbar_layout.setVisibility(LinearLayout.VISIBLE);
				} else {
					UIHelpers.AdMarvelSet(CatenaListActivity.this);
				}
			}
		});
		
        // Kick off the initial load thread
        loadAsync();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		UIHelpers.AdNewRequest(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIHelpers.AdClose(this);
	}

	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Always called on the UI thread, so the runOnUiThread block below runs at once and the dialog
	 * exists before the worker's final runnable tries to dismiss it.
	 */
	public void loadAsync(){
		// Clearing first stops rows from the previous load from mixing with the ones getCatene
		// posts.
		if(!mAdapter.isEmpty()) mAdapter.clear();
		
		// Kick off the initial load thread
		Thread thread = new Thread(null, new Runnable() {
			public void run() {
				getCatene();
			}
		}, "MagentoBackground");
		thread.start();
		
		//Show ProgressDialog
        runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Skips the dialog if the activity is already closing, so none is shown on a
				// window that is going away.
				if(!CatenaListActivity.this.isFinishing())
					mProgressDialog = ProgressDialog.show(CatenaListActivity.this, getResources().getString(R.string.wait), getResources().getString(R.string.data_loading), true);
			}  	
        });
	}

	/**
	 * The category submenu is filled only while it is empty, so repeated calls do not duplicate
	 * items. The no-filter entry is checked when mLastSelectedCategory is 0 or -1, otherwise the
	 * matching TID entry is checked. The location radio items mirror
	 * CentroVolantiniApp.defaultUserLoc. The menu is kept in mOptionsMenu for the toolbar
	 * shortcuts.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.catena_list_menu, menu);
		
		if(getVolantinoManager() != null){
			List<CategoriaMerce> cats = getVolantinoManager().getCategoriaMerceManager().getRepo().orderedList();
			
			MenuItem itemCatFilter = menu.findItem(R.id.menuItemFilter);
			
			//Fill category menu item
			if(itemCatFilter.getSubMenu().size() == 0){   
				//Add default category
				MenuItem item = itemCatFilter.getSubMenu().add(R.id.menuItemCategoryGroup, CATEGORY_GROUP_START_ID, 0, getResources().getString(R.string.nessun_filtro));
				if(mLastSelectedCategory <= 0)
					item.setChecked(true);
					
				//Add categories
				for (CategoriaMerce cat : cats) {
					MenuItem item1 = itemCatFilter.getSubMenu().add(R.id.menuItemCategoryGroup, CATEGORY_GROUP_START_ID + cat.getTID(), 0, cat.getCATEGORIA());
					if(mLastSelectedCategory == cat.getTID()){
						item1.setChecked(true);
					}
				}	
				// Exclusive checkable group, so checking one category unchecks the others and the
				// submenu behaves like radio buttons.
				itemCatFilter.getSubMenu().setGroupCheckable(R.id.menuItemCategoryGroup, true, true);
			} 					
			
			//Fill location menu item	
			MenuItem itemLocFilter = menu.findItem(R.id.menuItemLocation);
			MenuItem itemLocActive = menu.findItem(R.id.itemLocActive);
			MenuItem itemLocDeactive = menu.findItem(R.id.itemLocDeactive);
						
			if(CentroVolantiniApp.defaultUserLoc)		
				itemLocActive.setChecked(true);
			else	
				itemLocDeactive.setChecked(true);			
			itemLocFilter.getSubMenu().setGroupCheckable(R.id.menuItemLocationGroup, true, true);
		}
		 
		mOptionsMenu = menu;
		
		return true;
	}
	
	/**
	 * Fixed menu ids are tested first and category ids last. Category ids are accepted from 1000
	 * up to 10999, so the range check covers TIDs 0 to 9999.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		//Show preferences activity
		if (item.getItemId() == R.id.menuItemPreferences) {
			UIDBHelpers.openPreferences(this);
		}
		
		//Execute Refresh of Data 
		else if (item.getItemId() == R.id.menuItemUpdateDB) {
			UIDBHelpers.updateDB(this);
		}
		
		//Use current location to look for volantini
		else if (item.getItemId() == R.id.itemLocActive) { 
			item.setChecked(true);
			setUseLocation(true);
		}
		
		//Don't use current location to look for volantini
		else if (item.getItemId() == R.id.itemLocDeactive) { 
			item.setChecked(true);
			setUseLocation(false);
		}
		
		//Set filter for category
		else if (item.getItemId() >= CATEGORY_GROUP_START_ID 
				&& item.getItemId() < CATEGORY_GROUP_START_ID + 10000) 
		{
			item.setChecked(true);
			// Example: id 1007 gives category 7 and a label of the categoria string, a space and
			// the item title; id 1000 gives 0 and an empty label.
			mLastSelectedCategory = item.getItemId() - CATEGORY_GROUP_START_ID;
			if(mLastSelectedCategory == 0){
				mCategoryText = "";
			} else {
				mCategoryText = getResources().getString(R.string.categoria)+" "+item.getTitle();
			}
			setCategoryFilter(mLastSelectedCategory);
			
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Does nothing without a manager. Otherwise it updates the manager and the app-wide default
	 * read by onCreateOptionsMenu and the first getCatene. When the filter is on, getCatene later
	 * refreshes mLocalita through setLocationName.
	 */
	private void setUseLocation(boolean value){		
		if(getVolantinoManager() != null){	
			getVolantinoManager().setUserLocation(value);
			CentroVolantiniApp.defaultUserLoc = value;
			if(!value){
				mLocalita = "";
			}
			loadAsync(); 
		}	
	}
	
	/**
	 * mCurrentCatena is stored, but onActivityResult does nothing for SHOW_DETAILS.
	 */
	private void ShowDetails(Catena c) {
			Intent intent = new Intent(this, VolantinoListActivity.class);
			intent.putExtra("CatenaRowid", c.getROWID());
			mCurrentCatena = c;
			startActivityForResult(intent, SHOW_DETAILS);
	}
	
	private void openSearchIntent() {
		Intent intent = new Intent(this, VolantinoSearch.class);
		startActivityForResult(intent, SHOW_SEARCH);
	}
	
	@Override
	protected void onActivityResult(int reqCode,int resCode, Intent data) {
		// A search text equal, ignoring case, to the txt_tutti string is treated like an empty
		// one, and both clear the text filter through setSearchText(null, false).
		if(reqCode == SHOW_SEARCH){
			if(resCode == RESULT_OK){
				boolean searchContent = data.getBooleanExtra("searchContent", false);
				String searchText = data.getStringExtra("searchText");
				if(getResources().getString(R.string.txt_tutti).equalsIgnoreCase(searchText)){
					searchText = "";
				}
				if(searchText == null || searchText.equals("")){
					setSearchText(null, false);
				} else {
					setSearchText(searchText, searchContent);
				}			
			}
		}
	}

	
	/**
	 * Stores the search only when a manager exists, then reloads; getCatene consumes mSearchText
	 * on that load.
	 */
	private void setSearchText(String searchText, boolean searchContent){
		if(getVolantinoManager() != null){
			mSearchText = searchText;	
			mSearchContent = searchContent;
			loadAsync();
		}
	}
	
	/**
	 * Resolves the location phrase on its own thread. CentroVolantiniApp.currLocation wins when it
	 * is non-empty, otherwise the manager's filter location name is used. A null name becomes the
	 * nella_tua_loc phrase if location filtering is on with a filter point, or empty otherwise. A
	 * real name is wrapped with the msg_localita format, and the top bar is then redrawn.
	 */
	private void setLocationName() {
		if(this.getVolantinoManager() != null){
			
			Thread thread =  new Thread(null, new Runnable() {
			
				public void run() {
				//Recupera la localita' a cui corrispondono le coordinate usate per il filtro
				if(CentroVolantiniApp.currLocation == null || CentroVolantiniApp.currLocation.equals(""))
					mLocalita = getVolantinoManager().getFilterLocationName();
				else
					mLocalita = CentroVolantiniApp.currLocation;

				if (mLocalita == null) {
					if (getVolantinoManager().getUseLocation()
							&& getVolantinoManager().getLocalitaManager().getFilterPoint() != null) {
					
						mLocalita = getBaseContext().getString(R.string.nella_tua_loc);
					} else {
						mLocalita = "";
					}
				} else {
					mLocalita = String.format(
							getBaseContext().getString(R.string.msg_localita), mLocalita);
				}
					
				updateTopBar();
				}
			}, "GetLocalityBackground");
			thread.start();
		}
	}
	
	/**
	 * Builds the summary on the UI thread: the flyer count, then ",\n" and the location and/or
	 * category, then anteprime, preferiti and the quoted text filter, each joined with ", ".
	 * Example: 3 flyers, location L, no category, anteprime on gives the num_volantini text for 3,
	 * ",\n", L, ", " and the anteprime text.
	 */
	private void updateTopBar() {
		runOnUiThread(new Runnable() {
			
			public void run() {
				TextView tc = (TextView) findViewById(R.id.text_num_vol);
				int nv = getVolantinoManager().getRepo().size();
				
				String txt = getBaseContext().getString(R.string.un_volantino);
				// Only a count of exactly 1 uses the singular string, and 0 uses the plural
				// format.
				if (nv != 1) {
					 txt = String.format(getBaseContext().getString(R.string.num_volantini), nv);
				}
				if(!mCategoryText.equals("") || !mLocalita.equals(""))
					txt += ",\n";
				if(!mLocalita.equals(""))
					txt += mLocalita;
				if(!mCategoryText.equals("")){
					if(!mLocalita.equals(""))
						txt += ", "+mCategoryText;
					else
						txt += mCategoryText;
				}
				if (mFilterAnteprime) {
					if (!txt.equals("")) {
						txt += ", ";
					}
					txt += getBaseContext().getString(R.string.anteprime);
				}
				if (mFilterPreferiti) {
					if (!txt.equals("")) {
						txt += ", ";
					}
					txt += getBaseContext().getString(R.string.preferiti);
				}
				if (getVolantinoManager().getTextFilter() != null
						&& !getVolantinoManager().getTextFilter().equals("")) {
					if (!txt.equals("")) {
						txt += ", ";
					}
					
					txt += "\"";
					txt += getVolantinoManager().getTextFilter();
					txt += "\"";
				}
				
				tc.setText(txt);
			}
		});
	}

	/**
	 * Runs on the MagentoBackground thread and touches views only through runOnUiThread. The first
	 * call sets default filters on the manager, and every call then applies the text filter and
	 * calls fillData. Chains are listed only if the chain repo is non-empty. The final runnable
	 * dismisses the dialog whenever a manager exists.
	 */
	private void getCatene() {
		if(getVolantinoManager() != null){
		
			//Assegna il filtro di default al primo caricamento
			if(getVolantinoManager() != null && mLastSelectedCategory == -1){
				mLastSelectedCategory = 0;
				getVolantinoManager().setCategoryFilter(mLastSelectedCategory); 
				getVolantinoManager().setUserLocation(CentroVolantiniApp.defaultUserLoc);
				getVolantinoManager().setFilterAnteprime(mFilterAnteprime);
				getVolantinoManager().setFilterPreferiti(mFilterPreferiti);
			}
			getVolantinoManager().setTextFilter(mSearchText, mSearchContent);
			// Later reloads, such as a location or category change, pass null here unless a new
			// search has been set.
			mSearchText = null;
			
			getVolantinoManager().fillData();
		
			if(getCatenaManager().getRepo() != null && !getCatenaManager().getRepo().isEmpty()){	
				updateTopBar();
				if (getVolantinoManager().getUseLocation()){
					setLocationName();
				}
				
				int nVols = 0;
				List<Catena> catene = getCatenaManager().getRepo().orderedList();
				// Only chains with at least one flyer are added, each through its own UI-thread
				// post; c is final so the runnable can capture it.
				for (final Catena c: catene) {
					if(c.getVolantiniList().size() > 0){
						nVols++;
						runOnUiThread(new Runnable() {  		
							public void run() {
								mAdapter.add(c);
							}
						});
					}
				}
				
				// No chain had flyers: main_no_items is shown when no location, text or category
				// filter is active, and msg_no_result otherwise.
				if (nVols == 0) { 
					runOnUiThread(new Runnable() {
						public void run() {
							mTxt_no_result.setVisibility(View.VISIBLE);
							//Helpful message
							if(!getVolantinoManager().getUseLocation() && getVolantinoManager().getTextFilter().equals("") && getVolantinoManager().getCategoryFilter().equals(""))
								mTxt_no_result.setText(getResources().getString(R.string.main_no_items));
							else 
								mTxt_no_result.setText(getResources().getString(R.string.msg_no_result));
						}
					});
				} else	{
					 runOnUiThread(new Runnable() {  		
						public void run() {
			    			mTxt_no_result.setVisibility(View.INVISIBLE);
						}
					});
				}
				
			
			}
		
			 // Queued after all the add posts, so the list is refreshed and the dialog closed once
			 // the rows are in. Failures while dismissing are ignored, and the field is reset so a
			 // finished dialog is never reused.
			 runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
						if (mProgressDialog != null) {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
							}
						}
						mProgressDialog = null;
					}
			 });

		}
	}
	
	/**
	 * Renders one chain per row and tags the row with its Catena so the item click listener can
	 * recover it.
	 */
	private class CatenaListAdapter extends ArrayAdapter<Catena> {		
		public CatenaListAdapter(Context context, int textViewResourceId, ArrayList<Catena> items) {
			super(context, textViewResourceId, items);
		
			getVolantinoManager();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when given one and inflates catena_listrow only when
			// convertView is null.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.catena_listrow, null);
			}
						
			Catena cat = getItem(position);
			v.setTag(cat); //Set tag to find this object on click performed;
			
	        if (cat != null) {
	                TextView tt = (TextView) v.findViewById(R.id.toptext);  
	                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
	               	
	                ImageView ivc = (ImageView)v.findViewById(R.id.img_logo_catena);
	                ImageView ivp = (ImageView)v.findViewById(R.id.imagePreferiti);
	                
	                if (tt != null) {
	                	tt.setText(cat.getTITLE());
	                }
	                if (bt != null) {
	                		// More than one flyer uses the num_volantini format, otherwise the
	                		// singular un_volantino text.
	                		if(cat.getVolantiniList().size() > 1){
	                			bt.setText(String.format(this.getContext().getString(R.string.num_volantini), cat.getVolantiniList().size()));
	                		} else {
	                			bt.setText(this.getContext().getString(R.string.un_volantino));
	                		}
	                }
	            
	                if (ivc != null) {
	                	Bitmap bmp = cat.getBitmap();
                	
	                	// Uses the chain's bitmap if present, otherwise lets
	                	// CentroVolantiniApp.imageLoader fill the ImageView.
	                	if(bmp != null){
	                		ivc.setImageBitmap(bmp);  
	                	} else {
	                		CentroVolantiniApp.imageLoader.DisplayImage(cat, ivc);     	                
	                	}
	                	
	                }
	                if (ivp != null){
	                	// The favourite marker is set to INVISIBLE or VISIBLE on every bind,
	                	// because a recycled row may carry the state of a previous chain.
	                	if(!CentroVolantiniApp.volantinoManager.getCatenaManager().isPreferito(cat)){
	                		ivp.setVisibility(View.INVISIBLE);
	                	}else{
	                		ivp.setVisibility(View.VISIBLE);
	                	}
	                }
	        }
	        
	        return v;
		}
	}
}
