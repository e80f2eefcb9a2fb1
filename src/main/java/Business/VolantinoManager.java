/*
 * Builds and runs the SQL filters that select flyers and owns the managers for chains, localities,
 * goods categories, flyer localities and sales points. Filter settings are combined by setFilter
 * into the repository's default filter. setCategoryFilter rebuilds that filter at once, while
 * setCatenaFilter and setTextFilter only take effect on the next rebuild, normally from fillData.
 * The query helpers getNovita, getAnteprime, getPreferiti and getVolantiniByText swap in their own
 * default filter under a lock and restore the old one in a finally block. Favourites are a set of
 * global ids loaded from and saved to a file.
 */
package Business;

import DataModel.Entities.Catena;
import DataModel.Entities.Localita;
import DataModel.Entities.Volantino;
import DataModel.PageInfo;

import DataStore.EntityManager;

import Utils.FileManager;
import Utils.UIHelpers;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mondo.volantino.lib.CentroVolantiniApp;

public class VolantinoManager extends EntityManager<Volantino> {
	public static String SORT_CATENA = "CATENA_ID";
	/**
	 * Sorting by TO_DATE_SORT ascending is the default order and puts the flyers that end soonest
	 * first.
	 */
	public static String SORT_DATA = "TO_DATE_SORT ASC";
	
    String mCategoryFilter = "";
    String mCatenaFilter="";
    boolean mUseLocation = true;
    boolean mFilterAnteprime = false;
    boolean mFilterPreferiti = false;
    String mTextFilter="";
    boolean mTextFilterContent=false;
    
    CatenaManager mCatenaManager;
    LocalitaManager mLocalitaManager;
    CategoriaMerceManager mCategoriaMerceManager;
    LocalitaVolantinoManager mLocalitaVolantinoManager;
    PuntoVenditaManager mPuntoVenditaManager;
    /**
     * Global ids of favourite flyers as returned by FileManager. When this is null, the favourite
     * setters and checks do nothing and getPreferiti returns null.
     */
    Set<String> mPreferiti;
    
	public VolantinoManager(Activity activity) {
		super(activity, new Volantino.Factory());
		mDefaultOrder=SORT_DATA;
		mCatenaManager = new CatenaManager(activity);
		mLocalitaManager =new LocalitaManager(activity);
		mCategoriaMerceManager = new CategoriaMerceManager(activity);
		mCategoriaMerceManager.createRepo();
		mLocalitaVolantinoManager = new LocalitaVolantinoManager(activity);
		mPuntoVenditaManager = new PuntoVenditaManager(activity);
		mPreferiti = FileManager.loadPreferiti();
	}

	/**
	 * Clears the loaded flyers and recreates the helper managers and the favourites, which drops
	 * their filters. The sales point manager is kept.
	 */
	public void resetAll(){
		clear();
		mCatenaManager = new CatenaManager(mActivity);
		mPreferiti = FileManager.loadPreferiti();
		mLocalitaManager =new LocalitaManager(mActivity);
		mCategoriaMerceManager = new CategoriaMerceManager(mActivity);
		mCategoriaMerceManager.createRepo();
		mLocalitaVolantinoManager = new LocalitaVolantinoManager(mActivity);
	}
	
	public CatenaManager getCatenaManager(){
		return mCatenaManager;
	}
	
	public PuntoVenditaManager getPuntoVenditaManager(){
        return mPuntoVenditaManager;
    }
	
    public CategoriaMerceManager getCategoriaMerceManager(){
        return mCategoriaMerceManager;
    }
	
    public LocalitaManager getLocalitaManager(){
        return mLocalitaManager;
    }
    
    public boolean getUseLocation(){
        return mUseLocation;
    }
    
    public void setUserLocation(boolean value){
        mUseLocation=value;
    }
    
    public void setFilterAnteprime(boolean value){
        mFilterAnteprime=value;
    }
    
    public boolean getFilterAnteprime(){
        return mFilterAnteprime;
    }

    public void setFilterPreferiti(boolean value){
        mFilterPreferiti=value;
    }

    public boolean getFilterPreferiti(){
        return mFilterPreferiti;
    }
    
	/**
	 * A category of 0 or less produces an empty list and so clears the category filter.
	 */
	public void setCategoryFilter(int category){
	    List<Integer> lst = new ArrayList<Integer>();
	    if (category>0)
	        lst.add(new Integer(category));
	    setCategoryFilter(lst);
    }
    
	/**
	 * Builds a subquery on rel_cat_merce_vol. For categories 3 and 7 the set is "3, 7, 0", where
	 * the trailing 0 closes the comma-separated list. The same expression is passed to the chain
	 * manager before the flyer filter is rebuilt.
	 */
	public void setCategoryFilter(List<Integer> categories){
        String catSet="";
        if (categories!=null && categories.size()>0){
            for (Integer cat:categories){
                catSet+= cat.toString() +", ";    
            }
            catSet += "0" ;
            
            mCategoryFilter=String.format(Locale.US, "NID in (SELECT DISTINCT volantino_nid FROM rel_cat_merce_vol WHERE cat_merce_tid in (%s) )", catSet);
        } else{
            mCategoryFilter="";
        }   
    
        getCatenaManager().setCategoryFilter(mCategoryFilter);
        setFilter();
    }
	
	public String getCategoryFilter(){
        return mCategoryFilter;
    }
	
	public String getCatenaFilter(){
        return mCatenaFilter;
    }
	
	/**
	 * Only stores the condition. It is applied the next time setFilter runs, from fillData or
	 * setCategoryFilter.
	 */
	public void setCatenaFilter(int catenaId){
	    if (catenaId>0){
            mCatenaFilter = "CATENA_ID=" + String.valueOf(catenaId);
        } else{
            mCatenaFilter ="";
        }   
	}
    
    /**
     * Reverse-geocodes the locality filter point to the locality of its first address and caches
     * that name in CentroVolantiniApp.currLocation. Returns null when location use is off, no
     * point is set, no address is found or the lookup throws IOException.
     */
    public String getFilterLocationName(){
        if (mUseLocation && mLocalitaManager.getFilterPoint()!=null){
            double[] point = mLocalitaManager.getFilterPoint();
            Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(point[0], point[1], 1);
                if (addresses!=null && addresses.size()>0){
                    CentroVolantiniApp.currLocation = addresses.get(0).getLocality();
                return CentroVolantiniApp.currLocation;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Lists the names of the localities linked to flyer nid, separated by commas, each lowercased
     * and then capitalised after spaces and hyphens. A fresh LocalitaManager is used so the shared
     * one keeps its spatial filter.
     */
    public String getLocalitaVolantino (int nid){
        String locVol = "";
        
        mLocalitaVolantinoManager.setVolantinoFilter(nid);
        mLocalitaVolantinoManager.fillData();
        String locFilter=mLocalitaVolantinoManager.getLocalitaFilter();
        
        if (locFilter!=""){
            LocalitaManager locMan = new LocalitaManager(mActivity);
            locMan.setDefaultFilter(String.format(" UID IN (%s)",locFilter));
            if (locMan.getRepo()!=null){
                for (Localita loc: locMan.getRepo().values()){
                    if (locVol!=""){
                        locVol += ", ";
                    }
                    locVol += UIHelpers.capitalize(UIHelpers.capitalize(loc.getLOCALITA().toLowerCase()," "),"-");
                }
            }
        }
        return locVol;
    }
	
	
    /**
     * Joins the active conditions with AND in a fixed order: category, chain, expiry, preview,
     * favourites, text, then location. The expiry condition is always present and keeps flyers
     * whose end date is no more than one day in the past.
     */
    private void setFilter(){
        String whereExpr = mCategoryFilter;
        
        if (mCatenaFilter!=""){
            if (whereExpr!=""){
                whereExpr += " AND ";
            }
            whereExpr += mCatenaFilter;
        }
        if (whereExpr!=""){
            whereExpr += " AND ";
        }
        whereExpr += String.format("Datetime(TO_DATE_SORT) >=  Datetime('now','-1 day')");       
        
        if(mFilterAnteprime){
            if (whereExpr!=""){
                whereExpr += " AND ";
            }
            // from_date holds the day in characters 1–2, the month in 4–5 and the year in 7–10.
            // The expression rebuilds it as YYYY-MM-DD and keeps the flyers whose start date plus
            // one day is still in the future.
            whereExpr += "datetime('now') < datetime(substr(from_date,7,4) || '-' || substr(from_date,4,2) || '-' || substr(from_date,1,2),'+1 day')";
        }
        
        if (mFilterPreferiti){
            if (whereExpr!=""){
                whereExpr += " AND ";
            }
            // A flyer passes if it is itself a favourite or belongs to a favourite chain.
            whereExpr+=" (UID IN ("+ getPreferitiFilter() + ") OR CATENA_ID IN ("+ mCatenaManager.getPreferitiFilter() + ")) "; 
        }
        
        if (mTextFilter!=null && !mTextFilter.equals("")){
        	String txtFilter = getVolantiniFilterByText( mTextFilter, mTextFilterContent );
        	if (txtFilter!=""){
        		if (whereExpr!=""){
                    whereExpr += " AND ";
                }
        		whereExpr+=" ("+ txtFilter + ") "; 
        	}
        }
        
        whereExpr = addLocationFilter(whereExpr);

        setDefaultFilter(whereExpr);
    }

    /**
     * When location use is on and the locality manager has no filter yet, that manager gets a 0.6
     * radius around the registered device location, which changes shared state. Flyers are then
     * limited to those linked in LOCALITA_VOLANTINO to a matching locality. The input is returned
     * unchanged when location use is off.
     */
    private String addLocationFilter(String whereExpr){
        if (mUseLocation){
            if (mLocalitaManager.getDefaultFilter()==null || mLocalitaManager.getDefaultFilter()==""){
                mLocalitaManager.setSpatialFilter(UIHelpers.registerLocation(mActivity), 0.6);
            }
            String locFilter=mLocalitaManager.getLocalitaFilter();
            if (locFilter!=""){
                if (whereExpr!=""){
                    whereExpr += " AND ";
                }
                whereExpr += String.format(" NID IN (SELECT DISTINCT VOLANTINO_NID FROM LOCALITA_VOLANTINO WHERE LOCALITA_ID IN (%s))", locFilter);
            }
        }
        return whereExpr;
    }
    
    /**
     * Order matters: the filter is rebuilt before the cache is cleared and the repository read,
     * the chain manager is filled first, and the loaded flyers are then handed to the chain
     * manager.
     */
    public void fillData(){
        setFilter();
        clear();
        getCatenaManager().fillData();
        getRepo();
        getCatenaManager().setVolantini(getRepo().values());
    }
    
    /**
     * Keeps only the saved ids that still match a flyer returned by getPreferiti, which leaves out
     * expired flyers. The file is rewritten only when at least one id was dropped.
     */
    public void CheckPreferiti(){
        //verifica se tutti i preferiti sono ancora validi
        if (mPreferiti!=null){
            Set<String> prefCopy= new HashSet<String>();  
            for (Volantino v:getPreferiti()){
                if (mPreferiti.contains(v.getGlobalID())){
                    prefCopy.add(v.getGlobalID());
                }
            }
            //se alcuni preferiti non sono più validi li elimina dal file
            if (prefCopy.size()<mPreferiti.size()){
                mPreferiti=prefCopy;
                FileManager.savePreferiti(mPreferiti);
            }
        }
    }
    
    /**
     * Takes the part of the key before the first hyphen, so "123-x" gives "123". A hyphen at index
     * 0 or 1, or no hyphen at all, gives an empty string.
     */
    private String getUIDFromKey(String key){
        int pos = key.indexOf('-');
        if (pos>1)
            return key.substring(0,pos);
        else 
            return "";
        }
    
    public Catena getCatena(Volantino v){
        return getCatenaManager().getRepo().findByROWID(v.getCATENA_ID());
    }
    
    /**
     * Returns up to 30 flyers created within the last three days that have started and not
     * expired, newest first. If fewer than 10 match, it falls back to the 10 newest started,
     * unexpired flyers whatever their creation date. The created column is read with the month in
     * characters 1–2, the day in 4–5 and the year in 7–10. The default filter is restored in
     * finally even when the query throws.
     */
    public  List<Volantino> getNovita() {
        synchronized (this) {
            String oldFilter = mDefaultFilter;
            try {
                String nonAnteprimeNonCad = " datetime('now') >= datetime(substr(from_date,7,4) || '-' || substr(from_date,4,2) || '-' || substr(from_date,1,2),'+1 day') and Datetime(TO_DATE_SORT) >=  Datetime('now','-1 day') ";
                String sortBy = "datetime(substr(created,7,4) || '-' || substr(created,1,2) || '-' || substr(created,4,2)) desc";
                mDefaultFilter = "datetime('now') <= datetime(substr(created,7,4) || '-' || substr(created,1,2) || '-' || substr(created,4,2),'+3 day') and (" + nonAnteprimeNonCad + ") ";
                mDefaultFilter = addLocationFilter(mDefaultFilter);
                PageInfo<Volantino> pgInfo = getEntitiesPaged("", sortBy, null, 0, 30);
                List<Volantino> res=pgInfo.entities;
                if (res.size()<10){
                	mDefaultFilter = addLocationFilter(nonAnteprimeNonCad);
                    res=getEntitiesPaged("", sortBy, null, 0, 10).entities;
                }
                return res;
            } finally {
                mDefaultFilter = oldFilter;
            }
        }
    }
    
    /**
     * Lists preview flyers, those not yet one day past their start date, near the current location
     * and ordered by from_date.
     */
    public List<Volantino> getAnteprime() {
        synchronized(this){
            String oldFilter = mDefaultFilter;
            try
            {
                mDefaultFilter = String.format("datetime('now') < datetime(substr(from_date,7,4) || '-' || substr(from_date,4,2) || '-' || substr(from_date,1,2),'+1 day')");
                mDefaultFilter = addLocationFilter(mDefaultFilter);
                return getEntitiesPaged("", "from_date", null, 0, 0).entities;
            } finally {
                mDefaultFilter=oldFilter;
                   
            }   
        }
    } 
    
    public boolean isPreferito(Volantino vol){
        return mPreferiti!=null ? mPreferiti.contains(vol.getGlobalID()) : false;
    }
    
    /**
     * The file is saved only when the favourite state actually changes.
     */
    public void setPreferito(Volantino vol, boolean value){
        if (mPreferiti!=null ){
            if ( value && !isPreferito(vol)){
                mPreferiti.add(vol.getGlobalID());
                
            } else if (!value && isPreferito(vol)) {
                mPreferiti.remove(vol.getGlobalID()) ;
            } else{
                return;
            }
            
            FileManager.savePreferiti(mPreferiti);
        }
    }
    
    /**
     * Returns null when the favourites are not loaded. Unlike setFilter, this query does not apply
     * the location filter.
     */
    public List<Volantino> getPreferiti() {
    	synchronized (this) {
    		List<Volantino> res=null;
    		if (mPreferiti!=null) {
            	String uids=getPreferitiFilter();	
            	String catUids=mCatenaManager.getPreferitiFilter();
            	String oldFilter=mDefaultFilter;
            	try {
            		this.mDefaultFilter = "(UID IN (" + uids + ") OR CATENA_ID IN ("+ catUids + "))";
            		this.mDefaultFilter+= String.format(" AND Datetime(TO_DATE_SORT) >=  Datetime('now','-1 day')");
            		PageInfo<Volantino> pgInfo = getEntitiesPaged("", "from_date", null, 0, 0);
            		res=pgInfo.entities;
            	} finally {
            		mDefaultFilter=oldFilter;
            	}
            }
            return res;
    	}
    }
    
    /**
     * Builds a quoted IN list of UIDs from the favourite keys. The list always begins with '_', so
     * it is never empty: the keys "12-a" and "34-b" give '_','12','34'.
     */
    private String getPreferitiFilter(){
        String uids="'_'";
        for (String key:mPreferiti){
            String uid = getUIDFromKey(key);
            if (uids!=""){
                uids+=",";
            }
            uids += "'" + uid + "'";
        }
        return uids;
    }
    
    /**
     * Matches the text against title, categories or chain title, and also against the NIDs found
     * in flyer content when searchContent is set, then limits the result to unexpired,
     * location-filtered flyers. Single quotes are doubled so the text stays inside the SQL
     * literal, and %% in the format yields the LIKE wildcard. Returns null for null or empty text.
     */
    public List<Volantino> getVolantiniByText(String searchText, boolean searchContent) {
    	synchronized (this) {
    		List<Volantino> res=null;
    		if (searchText!=null && !searchText.equals("")){
    			String contentMatchs = null;
    			if (searchContent) contentMatchs = getVolantiniFilterByContent(searchText);
    			
    			String oldFilter=mDefaultFilter;
    			String s=searchText.replace("'", "''");
    			try {
    						
	    			String searchCriteria = "";
	    			if (contentMatchs!=null){
	    				searchCriteria = " NID IN (" + contentMatchs + ") OR ";
	    			}
	    			
	    			searchCriteria += String.format("TITLE LIKE '%%%s%%' OR CATEGORIE LIKE '%%%s%%' OR CATENA_TITLE LIKE '%%%s%%'", s, s, s);
	    			this.mDefaultFilter = " (" + searchCriteria + ") ";
	    			this.mDefaultFilter += String.format(" AND Datetime(TO_DATE_SORT) >=  Datetime('now','-1 day')");
	    			this.mDefaultFilter = addLocationFilter(this.mDefaultFilter);
		    		PageInfo<Volantino> pgInfo = getEntitiesPaged("", "from_date", null, 0, 0);
		    		res=pgInfo.entities;
	    		} finally {
	        		mDefaultFilter=oldFilter;
	        	}
	        }
	        return res;
    	}
    }

    /**
     * Returns the same criteria as getVolantiniByText without running a query, for use by
     * setFilter. Empty or null text gives an empty string.
     */
    public String getVolantiniFilterByText(String searchText, boolean searchContent) {
		String searchCriteria = "";
		if (searchText!=null && !searchText.equals("")){
			String contentMatchs = null;
			if (searchContent) contentMatchs = getVolantiniFilterByContent(searchText);
			
			String s="%" + searchText.replace("'", "''") + "%";
			
			if (contentMatchs!=null){
				searchCriteria = " NID IN (" + contentMatchs + ") OR ";
			}
			
			searchCriteria += String.format("TITLE LIKE '%s' OR CATEGORIE LIKE '%s' OR CATENA_TITLE LIKE '%s'", s, s, s);
	    }
        return searchCriteria;
	}

    private String getVolantiniFilterByContent(String searchText){
    	String res="";
    	String path = CentroVolantiniApp.appFileDir.toString() + "/download/searchText"+ searchText.hashCode() +".xml";
    	File f=new File(path);
    	if (!f.exists()){
    		FileManager.getHTTPFile(FileManager.SITE +"mobile-app-feed-xml?field_rawcontent_value="+ Uri.encode(searchText) , path);
    	}
    	if (f.exists()){
	    	String searchResult = FileManager.readAllText(path);
	    	String prefix="<guid isPermaLink=\"false\">";
	    	String posfix=" at http://";
	    	Pattern pattern = Pattern.compile(prefix+"[0-9]*"+posfix);
	    	Matcher matcher = pattern.matcher(searchResult);
	    	while (matcher.find()){
	    	    String g = matcher.group();
	    	    g=g.substring(prefix.length(),g.length()-posfix.length()).trim();
	    	    int nid = Integer.parseInt(g);
	    	    if (nid>0){
	    	        if (res!=""){
	    	            res+=", ";
	    	        }
	    	        res+=g;
	    	    }
            }
	    	if (res=="") res=null;
	        return res;
    	}
    	return res;
    }
    
    /**
     * Stores the trimmed text, turning null into an empty string. It is applied on the next
     * setFilter.
     */
    public void setTextFilter(String searchText, boolean searchContent){
    	mTextFilter=searchText==null?"":searchText;
    	mTextFilter=mTextFilter.trim();
    	mTextFilterContent=searchContent;
    }
    
    public String getTextFilter(){
    	return mTextFilter;
    }
    
}
