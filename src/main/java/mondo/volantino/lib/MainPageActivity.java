/*
 * Drives the home screen: a gallery of new Volantino entries, a detail panel for the selected
 * entry, and buttons that open CatenaListActivity with the preview filter, the favourites filter
 * or no filter. loadAsync runs loadData on a background thread; loadData resets the shared
 * manager's filters, fetches the lists and posts gallery and button updates back to the UI thread.
 * The mAdding flag keeps loadData and onActivityResult from refreshing at the same time. On start,
 * CheckForNews may open a welcome or news page in WebViewActivity instead of loading, using
 * counters kept in preferences.
 */
package mondo.volantino.lib;

import Business.CacheCleanTask;
import Business.VolantinoManager;

import DataModel.Entities.Catena;
import DataModel.Entities.Volantino;
import DataModel.EntityRepository;

import Utils.UIDBHelpers;
import Utils.UIHelpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class MainPageActivity extends Activity implements IUpdatable {
	private Gallery img_gallery;
	private TextView text_vol_category;
	private TextView text_description;
	private TextView text_data;
	private ImageView img_copertina;
	private ImageView img_logo_catena;
	private RatingBar rating_bar;
	private Button button_elenco;
	private Button button_anteprime;
	private Button button_preferiti;
	private LinearLayout volantino_panel;
	private LinearLayout top_layout;
	private ImageView img_preferiti;
	ProgressDialog mProgressDialog = null;
	
	/**
	 * Set while loadData or onActivityResult is refreshing the manager; a call that finds it
	 * already set does nothing.
	 */
	boolean mAdding = false;
	boolean mUpdatesChecked = false;
	/**
	 * True until a load has posted its UI work; while it is true, onResume skips the ad request.
	 */
	boolean mIsFirstTime = true;
	/**
	 * Set by the downloadPref thread only after the download returns without an exception;
	 * CheckForNews reads the news settings only when it is true.
	 */
	boolean mDownloadPref = false;
	String mLocalita = "";
	ImageAdapter mImgAdp = null;
	List<Volantino> mNovitaLst = null;
	List<Volantino> mAnteprimaLst = null;
	List<Volantino> mPreferitiLst = null;
	/**
	 * The last entry shown in the detail panel; clicking the panel opens its details, and onResume
	 * redraws it.
	 */
	Volantino mCurrentVolantino = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centrovolantini_main);
		img_gallery = (Gallery) findViewById(R.id.img_gallery);
		text_vol_category = (TextView)findViewById(R.id.text_vol_category);
		img_logo_catena = (ImageView)findViewById(R.id.img_logo_catena);
		text_description = (TextView)findViewById(R.id.text_description);
		text_data = (TextView)findViewById(R.id.text_data);
		img_copertina = (ImageView)findViewById(R.id.img_copertina);
		rating_bar = (RatingBar)findViewById(R.id.rating_bar);
		button_elenco = (Button)findViewById(R.id.button_elenco);
		button_anteprime = (Button)findViewById(R.id.button_anteprime);
		volantino_panel = (LinearLayout)findViewById(R.id.vonantino_panel);
		top_layout = (LinearLayout)findViewById(R.id.top_layout);
		button_preferiti = (Button) findViewById(R.id.button_preferiti);
		img_preferiti = (ImageView) findViewById(R.id.imagePreferiti);

		// Must run before the gallery adapter or the panel use the shared image loader.
		CentroVolantiniApp.InitVars(this);

		// With false, the XML defaults are applied only if they have never been applied before.
		PreferenceManager.setDefaultValues(this, R.xml.app_preferences, false);

		img_gallery.setUnselectedAlpha(0.5f);
		volantino_panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowVolantinoDetails(mCurrentVolantino);
			}
		});
		button_anteprime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					UIHelpers.animateViewColor(button_anteprime,MainPageActivity.this);
					Intent i = new Intent(MainPageActivity.this, CatenaListActivity.class);
					i.putExtra("FilterAnteprime", true);
					startActivityForResult(i, 0);
				} 
				catch (Exception ex)
				{
				}
			}
		});

		button_preferiti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelpers.animateViewColor(button_preferiti,MainPageActivity.this);
				Intent i = new Intent(MainPageActivity.this,CatenaListActivity.class);
				i.putExtra("FilterPreferiti", true);
				startActivityForResult(i, 0);
			}
		});

		button_elenco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelpers.animateViewColor(button_elenco,MainPageActivity.this);
				Intent i = new Intent(MainPageActivity.this,CatenaListActivity.class);
				startActivityForResult(i,0);
			}
		});

		img_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Gallery positions match list indices because the adapter is built from
				// mNovitaLst.
				SetSelectedVolantino(mNovitaLst.get(position));
			}
		});

		// Started here, so the news settings may only be ready by a later onStart.
		downloadPref();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIHelpers.AdClose(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_page_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.menuItemPreferences)
			UIDBHelpers.openPreferences(this);
		else if (item.getItemId()==R.id.menuItemUpdateDB) {
			// Marking the next load as first makes onResume skip the ad request until a load has
			// posted its results.
			mIsFirstTime = true;
			UIDBHelpers.updateDB(this);
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load runs only when no welcome or news page was opened and the gallery list is still
		// null or empty, so returning to this screen keeps the current data.
		if (!CheckForNews()) {
			if ((mNovitaLst==null)||(mNovitaLst.isEmpty()))
				loadAsync();
		}
	}
	
	/**
	 * Returns true only when a page was opened. On the first run it tries the bundled
	 * welcome.html, at most once. Otherwise, once the preferences have been downloaded, the news
	 * page named in MVPref opens only if show_after_run is below runTimes: show_after_run 3 with
	 * runTimes 4 allows it, while runTimes 3 does not.
	 */
	public boolean CheckForNews() {
		boolean ret = true;
		SharedPreferences sp = getSharedPreferences("MVPref",Activity.MODE_PRIVATE);
		// The empty if body leaves ret true when the welcome page opens; otherwise the news check
		// runs.
		if ((UIHelpers.IsFirstTime(this))&&ShowWebPage("welcome.html",1));
		else {
			if (mDownloadPref) {
				String newsPage = UIDBHelpers.getString(sp, "news_page");
				int newsPageMaxTimes = UIDBHelpers.getInteger(sp, "news_page_maxtimes");
				int newsPageShowInstall = UIDBHelpers.getInteger(sp, "news_page_show_install");
				String newsPageBtnLink = UIDBHelpers.getString(sp, "news_page_btn_link");
				String newsPageBtnText = UIDBHelpers.getString(sp, "news_page_btn_text");
				int showAfterRun = UIDBHelpers.getInteger(sp, "show_after_run");
				int dontShowIfVoted = UIDBHelpers.getInteger(sp, "dont_show_if_voted");
				if ((showAfterRun<CentroVolantiniApp.runTimes)
						&&ShowWebPage(newsPage,newsPageMaxTimes,(newsPageShowInstall==1),newsPageBtnLink,newsPageBtnText,((dontShowIfVoted==1)&&(newsPageShowInstall==1))));
				else
					return false;
			}
			else 
				return false;
		}
		return ret;
	}

	
	public boolean ShowWebPage(String web,int maxTimes)
		{ return ShowWebPage(web,maxTimes,false,null,null,false);
		}

	/**
	 * Opens the page at most once per process (tracked in msgShow) and at most maxTimes overall,
	 * counted in AppPref under the page name. With maxTimes 1, the first call stores 1 and opens
	 * the page; in a later process the stored 1 is not below 1, so the call returns false. A
	 * nonzero userVotes count also blocks the page when dontShowIfVoted is set.
	 */
	public boolean ShowWebPage(String web,int maxTimes,boolean bInstall,String btnLink,String btnText,boolean dontShowIfVoted)
	{ boolean ret = true;
	  if (!CentroVolantiniApp.msgShow.containsKey(web)) {
		// Recorded before the checks, so a page refused below is not tried again in this process.
		CentroVolantiniApp.msgShow.put(web, web);
		SharedPreferences sp = getSharedPreferences("AppPref",Activity.MODE_PRIVATE);
		int nTimes = UIDBHelpers.getInteger(sp, web);
		int nVotes = UIDBHelpers.getInteger(sp, "userVotes");
		if ((nTimes<maxTimes)&&((!dontShowIfVoted)||(nVotes==0))) {
			UIDBHelpers.setInteger(sp, web, nTimes+1);
			Intent intent = new Intent(this,WebViewActivity.class);
			// Full http links are passed unchanged; any other name is loaded from the app's
			// assets.
			if (web.startsWith("http://"))
				intent.putExtra("link", web);
			else
				intent.putExtra("link", "file:///android_asset/"+web);
			// The install button takes precedence; the custom button is added only when both its
			// link and its text are given.
			if (bInstall) {
				intent.putExtra("show_install",true);
			}
			else if ((btnLink!=null)&&(btnText!=null)){
				intent.putExtra("button_link", btnLink);
				intent.putExtra("button_text", btnText);
			}
			startActivity(intent);	
		}
		else {
			ret = false;
		}
	  }
	  else
		ret =  false;
	  return ret;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (!mIsFirstTime)
			UIHelpers.AdNewRequest(this);
		// Redraws the panel from current data, such as the favourite marker, when the screen comes
		// back.
		if (this.mCurrentVolantino!=null)
			SetSelectedVolantino(mCurrentVolantino);
	}

	@Override
	public void loadAsync() {
		// Makes loadData fetch the new and preview lists again.
		mIsFirstTime = true;
		Thread thread = new Thread(null, new Runnable() {
		public void run() {
		loadData();
		}
		}, "MagentoBackground");
		thread.start();
		// Posted to the UI thread, where dialogs must be created; loadData's final UI post
		// dismisses the dialog and clears the field.
		runOnUiThread(new Runnable() {
		public void run() {
		// While a load's dialog is up, that load dismisses it, so no second dialog is shown.
		if (!isFinishing() && mProgressDialog == null) {
			try {
				mProgressDialog = ProgressDialog.show(MainPageActivity.this,
						MainPageActivity.this.getResources().getString(R.string.wait), MainPageActivity.this.getResources().getString(R.string.data_loading), true);
			} catch (Exception ex) {
			}
		}
		}
		});
	}


	/**
	 * Fades each child of the panel from full to 30% opacity over 150 ms; the 0.125 delay staggers
	 * the children by an eighth of that duration, about 19 ms.
	 */
	public static void setColorAnim(ViewGroup panel,Context ctx)
	{
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(150);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.125f);
		panel.setLayoutAnimation(controller);
	}

	/**
	 * Each child fades in over 50 ms while sliding from one of its own widths to the right into
	 * place over 250 ms; children are staggered by an eighth of 250 ms, about 31 ms.
	 */
	private static void setLayoutAnim_slidedownfromtop(ViewGroup panel,Context ctx) {

	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(50);
	    set.addAnimation(animation);

		animation = new TranslateAnimation(
		    Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF,0.0f,
		      Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
		);
	    animation.setDuration(250);
	    set.addAnimation(animation);

	    LayoutAnimationController controller = 
	            new LayoutAnimationController(set, 0.125f);
	    panel.setLayoutAnimation(controller);
	}
	
	/**
	 * The choice becomes the app-wide default, turning it off also clears mLocalita, and either
	 * way a reload starts.
	 */
	private void setUserLocation(boolean userLocation) {
		if (getVolantinoManager()!=null)
		{
			getVolantinoManager().setUserLocation(userLocation);		
			CentroVolantiniApp.defaultUserLoc = userLocation;
			if (!userLocation)
				mLocalita = "";
			loadAsync();
		}
	}
	/**
	 * Same lazy creation as in ListActivityBase, so both use the manager stored in
	 * CentroVolantiniApp.
	 */
	private VolantinoManager getVolantinoManager()
	{
		if (CentroVolantiniApp.volantinoManager==null) {
			CentroVolantiniApp.volantinoManager = new VolantinoManager(this);
		}
		return CentroVolantiniApp.volantinoManager;
	}
	/**
	 * Feeds the gallery from a list of Volantino entries; getItem and getItemId return the
	 * position itself, so callers look entries up in the list.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private List<Volantino> mVolantini = null;
	    int mGalleryItemBackground;
	    private Context mContext;
	    private float scale = 1;
	    private float dpScale = 0;
	    
	    public ImageAdapter(Context c, List<Volantino> volantini) 
	    {
	    	mContext = c; mVolantini = volantini; dpScale = getResources().getDisplayMetrics().density;
	    	// Takes the first MyGallery style attribute as the item background, or 0 if it is
	    	// unset; the array is recycled once it has been read.
	    	TypedArray a = obtainStyledAttributes(R.styleable.MyGallery);
	    	mGalleryItemBackground = a.getResourceId(0, 0);
	    	a.recycle();
	    }
	    public int getCount() 
	    {
	    	return mVolantini.size();
	    }
	    
	    public void setScale(float new_scale)
	    {
	    	scale = new_scale;
	    }
	    
	    public Object getItem(int position) 
	    {
	    	return position;
	    }
	    
	    public long getItemId(int position) 
	    {
	    	return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	
	    	int selPos = ((Gallery)parent).getSelectedItemPosition();
	    	float alpha = 1 - (0.5f*Math.abs(position-selPos))/(getCount()/2);
	    	ImageView i = new ImageView(mContext);
	    	Volantino v = this.mVolantini.get(position);
	    	// A bitmap the entry already holds is used directly; otherwise the shared loader fills
	    	// the view.
	    	Bitmap myBitmap = v.getNewBitmap();
	    	if (myBitmap!=null) {
	    		i.setImageBitmap(myBitmap);
	    	}
	    	else {
	    		CentroVolantiniApp.imageLoader.DisplayImage(v,i);
	    	}	    	
	    	// Size is 100 by 135 dp times scale: at density 2 with scale 1.3, that is 260 by 351
	    	// pixels.
	    	int Wpx = (int)(100*dpScale*scale);
	    	int Hpx = (int)(135*dpScale*scale);
	    	i.setLayoutParams(new Gallery.LayoutParams(Wpx,Hpx));
	    	i.setScaleType(ImageView.ScaleType.FIT_XY);
	    	i.setBackgroundResource(mGalleryItemBackground);
	    	return i;
	    }
	}
	/**
	 * Plays the fade on the panel. If an entry is given, it then starts VolantinoDetailsActivity
	 * with that entry's row id from a short-lived thread, after a 25 ms pause.
	 */
	private void ShowVolantinoDetails(Volantino v)
	{
		this.volantino_panel.setVisibility(View.INVISIBLE);
		setColorAnim(this.volantino_panel,this);
		this.volantino_panel.setVisibility(View.VISIBLE);
		if (v!=null) {
			Thread thread = new Thread(null, 
				  new Runnable() { public void run() {
					  try { Thread.sleep(25,0); } 
					  catch (InterruptedException e) { }
					  Intent i = new Intent(MainPageActivity.this,VolantinoDetailsActivity.class);
					  i.putExtra("rowid", v.getROWID());
					  startActivity(i);
				  } } , "ShowVolantinoThread");
			thread.start();
		}
	}
	/**
	 * Does nothing without connectivity; mDownloadPref then stays false, and CheckForNews skips
	 * news pages for this activity.
	 */
	private void downloadPref() {
		if (UIHelpers.checkInternet(this)) {
			Thread thread = new Thread(null, 
			  new Runnable() { public void run() {
			  try {
				  UIHelpers.downloadPreferences(MainPageActivity.this);
				  mDownloadPref = true;
			  } 
			  catch (Exception ex) {	}
			  } } , "downloadPref");
			thread.start();
		}
	}
	
	/**
	 * Fills the panel only when both the entry and its Catena resolve; otherwise the panel and
	 * mCurrentVolantino keep their previous state.
	 */
	private void SetSelectedVolantino(Volantino vol) {
		if (vol!=null) {
			Catena cat = getVolantinoManager().getCatena(vol);
			if (cat!=null) {
				// animate volantino panel
				setLayoutAnim_slidedownfromtop(this.volantino_panel,this);
				this.text_data.setText(vol.getTitle(getResources().getString(R.string.vol_title)));
				this.text_description.setText(vol.getDescription());
				if (cat.getBitmap()!=null)
			    	this.img_logo_catena.setImageBitmap(cat.getBitmap());
				else
					CentroVolantiniApp.imageLoader.DisplayImage(cat,img_logo_catena);
				
				// show cover image, loading it if not available yet
				if (vol.getBitmap()!=null) {
					this.img_copertina.setImageBitmap(vol.getBitmap());
				}
				else {
					CentroVolantiniApp.imageLoader.DisplayImage(vol,this.img_copertina);
				}
				// A ranking of 250 maps to 5 stars, and 125 maps to 2.5.
				this.rating_bar.setRating((float)(5.0*vol.getRANKING()/250.0)); 
				// The static manager can be used directly because getVolantinoManager above has
				// already created it if it was null.
				if (CentroVolantiniApp.volantinoManager.isPreferito(vol)) {
					this.img_preferiti.setVisibility(View.VISIBLE);
				}
				else {
					this.img_preferiti.setVisibility(View.INVISIBLE);
				}
				mCurrentVolantino = vol;
		    }
		 }
	}
	
	/**
	 * Runs whenever a screen started for a result returns, whatever the request and result codes.
	 * It resets the filters to their defaults, refills the data and enables the favourites button
	 * only when favourites exist. The gallery lists are not fetched again here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mAdding) {
			mAdding = true;
			try { 
					getVolantinoManager().setCategoryFilter(0);
					getVolantinoManager().setUserLocation(true);
					getVolantinoManager().setFilterAnteprime(false);
					getVolantinoManager().setFilterPreferiti(false);
					getVolantinoManager().setTextFilter(null,false);
					getVolantinoManager().fillData();
					mPreferitiLst = getVolantinoManager().getPreferiti();
					if ((mPreferitiLst!=null)&&(mPreferitiLst.size()>0))
						button_preferiti.setEnabled(true);
					else
						button_preferiti.setEnabled(false);
			} finally {	mAdding = false; }
	    }
	}

	/**
	 * Called on the background thread started by loadAsync. Under the mAdding guard it resets
	 * filters, fetches the lists and fills data, then posts the gallery, the buttons and the
	 * dialog dismissal to the UI thread. On plus packages it also starts a cache clean, once per
	 * process.
	 */
	private void loadData()
    {
		if (!mAdding) {
			mAdding = true;
			try { 
				if (getVolantinoManager()==null) return;
					getVolantinoManager().setCategoryFilter(0);
					getVolantinoManager().setUserLocation(true);
					getVolantinoManager().setFilterAnteprime(false);
					getVolantinoManager().setFilterPreferiti(false);
					if (mIsFirstTime) {
						mNovitaLst = getVolantinoManager().getNovita();
						mAnteprimaLst = getVolantinoManager().getAnteprime();
					}
					mPreferitiLst = getVolantinoManager().getPreferiti();
					getVolantinoManager().fillData();
					if ((!CentroVolantiniApp.checkedClean)&&(CentroVolantiniApp.isPlus)) {
						CentroVolantiniApp.checkedClean = true;
						final EntityRepository<Volantino> vols = getVolantinoManager().getRepo();
						MainPageActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								new CacheCleanTask(vols,true).execute((String[]) null);
							} } 
						);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if ((mAnteprimaLst!=null)&&(mAnteprimaLst.size()>0))
								button_anteprime.setEnabled(true);
							else
								button_anteprime.setEnabled(false);
							button_preferiti.setEnabled(true);
							
							mImgAdp = new ImageAdapter(MainPageActivity.this,mNovitaLst);
							mImgAdp.setScale(1.3f);
					    	img_gallery.setAdapter(mImgAdp);
					    	// Integer division picks the middle entry: 5 entries select index 2,
					    	// and 4 entries also select index 2.
					    	int idx = mNovitaLst.size()/2;
					    	if (mNovitaLst.size()>0) {
								img_gallery.setSelection(idx, true);
								SetSelectedVolantino(mNovitaLst.get(idx));
						    }
							if (mProgressDialog!=null)
								try { mProgressDialog.dismiss(); } catch (Exception ex) {} 
							mProgressDialog = null;
						} } );
					// Cleared once the UI work has been posted, which lets onResume request ads
					// again.
					mIsFirstTime = false;
			} finally {	mAdding = false; }
			// Repeated on every load until setUpdatesChecked(true) is called, and only while the
			// autoupdate preference is on, which is its default.
			if (!mUpdatesChecked) {
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autoupdate", true)) {
					Thread thread = new Thread(null, 
						      new Runnable() { 
								public void run() { UIDBHelpers.checkForUpdates(MainPageActivity.this); CentroVolantiniApp.imageLoader.clearOldCache(); } },
								"UpdatesCheckedBackground");
					thread.start();
				}
			}
		}
    }
	
	@Override
	public void setUpdatesChecked(boolean value) {
		mUpdatesChecked = value;
	}
}
