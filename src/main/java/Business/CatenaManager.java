/*
 * Manages Catena entities, optionally limited to catene that have flyers matching a Volantino
 * where-clause, and tracks favourite catene whose UIDs are loaded and saved through FileManager.
 * setCategoryFilter or fillData turn the current filter into the default where-clause before the
 * repository is reloaded. setVolantini then attaches given Volantino objects to their catena by
 * CATENA_ID.
 */
package Business;

import DataModel.Entities.Catena;
import DataModel.Entities.Volantino;

import DataStore.EntityManager;

import Utils.FileManager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CatenaManager  extends EntityManager<Catena> {
	static List<String> mCateneNames = null;
	Set<String> mPreferiti;
	public CatenaManager(Activity activity) {
		super(activity, new Catena.Factory());
		mDefaultOrder = "TITLE";
		mPreferiti = FileManager.loadCatPreferiti();
	}

	String mCategoryFilter = "";
	
	public void setCategoryFilter(String volantinoCategoryFilter) {
		if (volantinoCategoryFilter != null && volantinoCategoryFilter != "") {
			// Wraps the Volantino clause in a subquery; e.g. "X=1" becomes NID IN (SELECT DISTINCT
			// CATENA_ID FROM VOLANTINO WHERE X=1).
			this.mCategoryFilter = "NID IN (SELECT DISTINCT CATENA_ID FROM VOLANTINO WHERE " + volantinoCategoryFilter +")";
		} else {
			mCategoryFilter = "";
		}
		setFilter();
	}
	
	private void setFilter() {
		String whereExpr = "";
		if (mCategoryFilter != "") whereExpr = mCategoryFilter;
		setDefaultFilter(whereExpr);
	}
	public void fillData() {
		setFilter();
		this.clear();
		getRepo();
	}
	
	public List<String> getCatenaNames() {
		if (mCateneNames == null) {
			List<String> res = new ArrayList<String>();
			// Drops the filter and reloads so the list covers all catene, then reloads state and
			// restores the filter; the result is cached statically for every instance.
			String oldFilter = mDefaultFilter;
			mDefaultFilter = "";
			clear();
			for (Catena cat : getRepo().values()) 
				res.add(cat.getTITLE());
			clear();
			mDefaultFilter = oldFilter;
			mCateneNames = res;
		}		
		return mCateneNames;
	}
	
	public void setVolantini(Collection<Volantino> volantini) {
		if (getRepo() != null) {
			List<Catena> catene = getRepo().orderedList();
			for (Catena c : catene) {
				// Lists are emptied first so repeated calls do not pile up duplicates; a Volantino
				// whose CATENA_ID matches no loaded catena is dropped.
				c.getVolantiniList().clear();
			}
			for (Volantino v : volantini) {
				String uid = String.valueOf(v.getCATENA_ID());
				Catena c = getRepo().findByUID(uid);
				if (c != null) {
					c.getVolantiniList().add(v);
				}
			}
		}
	}
	
	public void setPreferito(Catena cat, boolean value) {
		if (mPreferiti != null && cat != null) {
			if (value && !isPreferito(cat)) {
				mPreferiti.add(cat.getUID());				
			} else if (!value && isPreferito(cat)){
				mPreferiti.remove(cat.getUID()); 
			} else {
				return;
			}
			// Reached only when the favourites set actually changed.
			FileManager.saveCatPreferiti(mPreferiti);
		}
	}
	
	public String getPreferitiFilter() {
		// Starting from "0" keeps the result a valid IN list even with no favourites; e.g.
		// favourites 5 and 9 give "0,5,9" in set order.
		String uids = "0";
		for (String uid: mPreferiti) {
			if (uids != "") uids += ",";
			uids += uid;
		}
		return uids;
	}
	
	public boolean isPreferito(Catena cat) {
		if (mPreferiti != null && cat != null) {
			return mPreferiti.contains(cat.getUID()); 
		}
		return false;
	}
}
