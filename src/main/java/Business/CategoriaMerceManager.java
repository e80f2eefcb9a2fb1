/*
 * Loads CategoriaMerce entities through EntityManager and exposes their CATEGORIA values as a list
 * of names.
 */
package Business;

import DataModel.Entities.CategoriaMerce;

import DataStore.EntityManager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CategoriaMerceManager extends  EntityManager<CategoriaMerce> {
	/**
	 * Static, so the list built on the first call is shared by every instance and is not rebuilt
	 * when the repository changes.
	 */
	static List<String> mCategorieNames = null;
	
	public CategoriaMerceManager(Activity activity) {		
		super(activity, new CategoriaMerce.Factory());		
	}

	public List<String> getCategorieNames() {
		if (mCategorieNames == null) {
			List<String> res = new ArrayList<String>();
			for (CategoriaMerce cat : getRepo().values()) res.add(cat.getCATEGORIA());
			mCategorieNames = res;
		}		
		return mCategorieNames;
	}
	
	
}
