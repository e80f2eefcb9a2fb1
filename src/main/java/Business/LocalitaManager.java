/*
 * Manages Localita entities, optionally limited to places with a coordinate within a distance of a
 * point, and turns the loaded set into a quoted UID list for SQL IN clauses.
 */
package Business;

import DataModel.Entities.Localita;

import DataStore.CentroVolantiniDB;
import DataStore.EntityManager;

import android.app.Activity;

import java.util.Locale;

public class LocalitaManager extends  EntityManager<Localita> {
	
	double mFilterDistance;
	double[] mFilterPoint;
	
	public LocalitaManager(Activity activity) {
		super(activity, new Localita.Factory());
		mDBName = CentroVolantiniDB.LOCALITA_DB_NAME;
		mMinVer = CentroVolantiniDB.LOCALITA_DB_MIN_VER;
	}
		
	public void setSpatialFilter(double[] point, double distance) {
		this.mFilterPoint = point;
		this.mFilterDistance = distance;
		setFilter();
	}
	
	public double[] getFilterPoint() { return this.mFilterPoint; }
	
	private void setFilter() {
		String whereExpr = "";
		if (mFilterPoint != null && mFilterDistance > 0)  {
			float dist2 = (float)(mFilterDistance*mFilterDistance);
			// Compares squared planar distance in raw coordinate units, point[0] as latitude and
			// point[1] as longitude; e.g. distance 0.1 keeps coordinates whose squared offsets sum
			// below 0.01. Locale.US keeps decimal dots.
			String distExpr = String.format(Locale.US, "SELECT DISTINCT LOCALITA_ID FROM COORD_LOCALITA WHERE %f > (LONGITUDE-(%f))*(LONGITUDE-(%f))+(LATITUDE-(%f))*(LATITUDE-(%f))", 
					dist2, mFilterPoint[1], mFilterPoint[1], mFilterPoint[0], mFilterPoint[0]);
			// UID '1' is included whatever the distance.
			whereExpr = String.format(Locale.US, "UID IN (%s) OR UID='1'", distExpr);
		}
		setDefaultFilter(whereExpr);
	}

	public String getLocalitaFilter() {
		String filter = "";
		if (getDefaultFilter() != null && getDefaultFilter() != "") {
			if (getRepo() != null) {
				for (Localita loc : getRepo().values()) {
					if (filter != "") filter += ", ";
					filter += "'" + loc.getUID() + "'";
				}
			}
		}
		return filter;
		
	}

	public void fillData() {
		setFilter();
		this.clear();
		getRepo();
	}
	
}
