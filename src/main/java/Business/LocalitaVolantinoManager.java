/*
 * Loads the LocalitaVolantino links of one flyer and derives a quoted, comma-separated list of
 * their distinct LOCALITA_ID values for SQL IN clauses.
 */
package Business;

import DataModel.Entities.LocalitaVolantino;

import DataStore.EntityManager;

import android.app.Activity;

import java.util.HashSet;
import java.util.Locale;

public class LocalitaVolantinoManager extends EntityManager<LocalitaVolantino> {

	String mUIDFilter = "";
	
	public LocalitaVolantinoManager(Activity activity) {
		super(activity, new LocalitaVolantino.Factory());
	}
	
	public void setVolantinoFilter(int nid) {
		this.mUIDFilter = String.valueOf(nid);
		setFilter();
	}
	
	private void setFilter() {
		String whereExpr = "";
		if (mUIDFilter != "") {	
			whereExpr = String.format(Locale.US, " VOLANTINO_NID IN (%s)", mUIDFilter);		
		}
		setDefaultFilter(whereExpr);
	}
	
	public String getLocalitaFilter() {
		String filter = "";
		if (getDefaultFilter() != null && getDefaultFilter() != "") {
			if (getRepo() != null) {
				HashSet<String> locHash = new HashSet<String>();
				for (LocalitaVolantino loc : getRepo().values()) {
					// Skips repeats and id "1"; e.g. ids 3, 3, 1, 7 give "'3', '7'".
					if (!locHash.contains(loc.getLOCALITA_ID()) && !loc.getLOCALITA_ID().equals("1")) {
						if (filter != "") filter += ", ";
						filter += "'" + loc.getLOCALITA_ID() + "'";
						locHash.add(loc.getLOCALITA_ID());
					}
				}
			}
		}
		return filter;		
	}

	/**
	 * The filter is set before clearing and reloading so the repository reflects the current
	 * flyer.
	 */
	public void fillData() {
		setFilter();
		this.clear();
		getRepo();
	}
}
