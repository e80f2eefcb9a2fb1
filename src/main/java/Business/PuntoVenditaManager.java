/*
 * Keeps the default SQL filter of the sales point repository, which lives in the locality
 * database, in step with two criteria: a chain id and a circle around a point. Every setter
 * rebuilds the filter at once, and fillData rebuilds it, clears the cache and reloads.
 */
package Business;

import DataModel.Entities.PuntoVendita;
import DataModel.Entities.Volantino;

import DataStore.CentroVolantiniDB;
import DataStore.EntityManager;

import Utils.UIHelpers;

import android.app.Activity;

import java.util.Locale;

public class PuntoVenditaManager extends EntityManager<PuntoVendita> {
   
    int mCatenaId = 0;
    
    Volantino mCurrVolantino = null;
    double[] mFilterPoint;
    double mFilterDistance;
	
	public PuntoVenditaManager(Activity activity) {
		super(activity, new PuntoVendita.Factory ());
		mDBName =CentroVolantiniDB.LOCALITA_DB_NAME;
	    mMinVer =CentroVolantiniDB.LOCALITA_DB_MIN_VER;
	}
	
	public void setVolantinoFilter(Volantino vol){
	    mCurrVolantino = vol;
	    setCatenaId(vol.getCATENA_ID());
	    // The point is the device's registered location, and 0.6 is a radius in the same units as
	    // the LATITUDE and LONGITUDE columns.
	    setSpatialFilter(UIHelpers.registerLocation(mActivity),0.6);
	}
	
	public Volantino getVolantinoFilter(){
        return mCurrVolantino;
    }
	
	
    public void setSpatialFilter(double[] point, double distance){
        mFilterPoint=point;
        mFilterDistance=distance;
        setFilter();
    }
    
    public void setCatenaId(int nid){
        mCatenaId=nid;
        setFilter();
    }

    public int getCatenaId(){
        return mCatenaId;
    }
    
    public double[] getFilterPoint(){
        return mFilterPoint;
    }
   
    private void setFilter(){
        String whereExpr = "";
        
        // Comparing squared distances avoids a square root. With a distance of 0.6, dist2 is 0.36,
        // and a row passes when (LONGITUDE-point[1])² + (LATITUDE-point[0])² is below 0.36, so
        // point[0] is the latitude and point[1] the longitude. Locale.US keeps the decimal
        // separator a dot.
        if (mFilterPoint!=null && mFilterDistance>0){
            float dist2 = (float)(mFilterDistance*mFilterDistance);
            whereExpr = String.format(Locale.US, "%f > (LONGITUDE-(%f))*(LONGITUDE-(%f))+(LATITUDE-(%f))*(LATITUDE-(%f))",
                      dist2, mFilterPoint[1], mFilterPoint[1], mFilterPoint[0], mFilterPoint[0]);
        }   
        
        // A chain id of 0 or less adds no chain condition.
        if (mCatenaId > 0){
            if (whereExpr!=""){
                whereExpr += " AND ";
            }
            whereExpr += String.format("CATENA_NID = %d", mCatenaId);
        }
    
        setDefaultFilter(whereExpr);
    }
    

    public void fillData(){
        setFilter();
        clear();
        getRepo();
        
    }
	
}
