/*
 * EntityManager for CoordLocalita entities, pointed at the localita database name and minimum
 * version from CentroVolantiniDB.
 */
package Business;

import DataModel.Entities.CoordLocalita;

import DataStore.CentroVolantiniDB;
import DataStore.EntityManager;

import android.app.Activity;

public class CoordLocalitaManager extends  EntityManager<CoordLocalita>  {
	public CoordLocalitaManager(Activity activity) {
		super(activity, new CoordLocalita.Factory());
		mDBName = CentroVolantiniDB.LOCALITA_DB_NAME;
		mMinVer = CentroVolantiniDB.LOCALITA_DB_MIN_VER;
	}
}
