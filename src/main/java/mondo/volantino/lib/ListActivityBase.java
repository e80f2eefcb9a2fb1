/*
 * Base for list screens that share the process-wide VolantinoManager. Sorting and category changes
 * are passed to that manager, and the subclass's loadAsync is then called to reload the list.
 */
package mondo.volantino.lib;

import Business.CatenaManager;
import Business.VolantinoManager;

import android.app.ListActivity;
import android.os.Bundle;

public abstract class ListActivityBase extends ListActivity implements IUpdatable {
	public static int CATEGORY_GROUP_START_ID = 1000;
	protected boolean mUpdatesChecked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setClickable(true);
	}
	
	public void setUpdatesChecked(boolean value) {
		mUpdatesChecked = value;
	}
	
	public abstract void loadAsync();
	public VolantinoManager getVolantinoManager()
	{
		// Created lazily here if InitVars has not run yet, so subclasses and MainPageActivity
		// share the instance stored in CentroVolantiniApp.
		if (CentroVolantiniApp.volantinoManager==null) {
			CentroVolantiniApp.volantinoManager = new VolantinoManager(this);
		}
		return CentroVolantiniApp.volantinoManager;
	}
	public CatenaManager getCatenaManager()
	{
		return getVolantinoManager().getCatenaManager();
	}
	protected void setCategoryFilter(int filter)
	{
		getVolantinoManager().setCategoryFilter(filter);
		loadAsync();
	}
	protected void sortByData()
	{
		// Reloads only when the order actually changes, so tapping the current sort again causes
		// no reload.
		if (getVolantinoManager().getDefaultOrder()!=VolantinoManager.SORT_DATA) {
			getVolantinoManager().setDefaultOrder(VolantinoManager.SORT_DATA);
			loadAsync();
		}
	}

	protected void sortByCatena()
	{
		if (getVolantinoManager().getDefaultOrder()!=VolantinoManager.SORT_CATENA) {
			getVolantinoManager().setDefaultOrder(VolantinoManager.SORT_CATENA);
			loadAsync();
		}
	}

}
