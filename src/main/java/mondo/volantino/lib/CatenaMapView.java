/*
 * Shows a map centred on the device position. It marks the points of sale of the chain chosen
 * through the point-of-sale manager's volantino filter, plus a pin at the current position. Both
 * sets of markers are added only when UIHelpers.registerLocation returns coordinates, and the map
 * keeps its default view otherwise.
 */
package mondo.volantino.lib;

import Business.VolantinoManager;

import DataModel.Entities.Catena;
import DataModel.Entities.PuntoVendita;

import Utils.UIHelpers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class CatenaMapView extends MapActivity {
	private MapView mMapView;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catena_mapview);

        // Marks the result as cancelled when there is no connection, but the map setup below still
        // runs.
        if(!UIHelpers.checkInternet(this)) setResult(RESULT_CANCELED);
        
        mMapView = (MapView) findViewById(R.id.mapview);        
        mMapView.setBuiltInZoomControls(true);
       
        double[] curLoc = UIHelpers.registerLocation(this);

    	if(curLoc != null){	        
 		   	 MapController controller = mMapView.getController();
 		   	 // GeoPoint takes microdegrees, so a latitude of 45.5 becomes 45500000; index 0 is
 		   	 // used as latitude and index 1 as longitude.
 		   	 GeoPoint pt = new GeoPoint((int)(curLoc[0]*1E6),(int)(curLoc[1]*1E6));
 		   	 controller.setCenter(pt);
 		   	 controller.setZoom(13);
 		   	 addPuntiVendita();
 		   	 // The point-of-sale overlay is added first, so the current-position pin comes later
 		   	 // in the overlay list.
 		   	 addCurrentLocation(pt);  	      	
    	}
    }
    
    private void addCurrentLocation(GeoPoint pt) {
        List<Overlay> mapOverlays = mMapView.getOverlays();

        Drawable drawable1 = this.getResources().getDrawable(R.drawable.pin);
        MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(drawable1, this);
       
     	OverlayItem overlayitem = new OverlayItem(pt, "", "");
     	itemizedoverlay.addOverlay(overlayitem);
     	mapOverlays.add(itemizedoverlay);
    }
    
    /**
     * Runs only when the manager, its repository, the point-of-sale repository and the volantino
     * filter are present and at least one point of sale exists. The marker icon is the chain
     * bitmap, else the image loader's cached image, else the app icon.
     */
    private void addPuntiVendita() {
    	if(CentroVolantiniApp.volantinoManager != null && CentroVolantiniApp.volantinoManager.getRepo() != null){
    		//Get the main data manager
	        VolantinoManager volMan = CentroVolantiniApp.volantinoManager;
	        
	        if(volMan.getPuntoVenditaManager().getRepo() != null && volMan.getPuntoVenditaManager().getVolantinoFilter() != null && volMan.getPuntoVenditaManager().getRepo().values().size() > 0){     	      	
	        
		        List<Overlay> mapOverlays = mMapView.getOverlays();
		        
		        Catena catena = volMan.getCatena(volMan.getPuntoVenditaManager().getVolantinoFilter());
		        Drawable drawable1 = null;
		        
		        float scale = getResources().getDisplayMetrics().density;
				
		        // A 120 dp square converted to pixels: density 2.0 gives 240 x 240.
		        int Wpx = (int) (120 * scale);
				int Hpx = (int) (120 * scale);
		        
		        if(catena.getBitmap() != null){ 			
		        	//Resizing bitmap
		        	drawable1 = new BitmapDrawable(UIHelpers.getResizedBitmap(catena.getBitmap(), Wpx, Hpx, true));
		        	
		        } else{
		        	Bitmap bmp = CentroVolantiniApp.imageLoader.getCacheImage(catena);
		        	if(bmp != null){
	        			//Resizing bitmap
	        			drawable1 = new BitmapDrawable(UIHelpers.getResizedBitmap(bmp, Wpx, Hpx, true));	
		    		}
		        }
		        if(drawable1 == null)
		        	drawable1 = this.getResources().getDrawable(R.drawable.icon);
		        
		        MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(drawable1, this);
		       
		        
		        GeoPoint pt;
		        
		        for(PuntoVendita puntoVen: volMan.getPuntoVenditaManager().getRepo().values())
		        {
		        	// Each point of sale becomes an item with its capitalised title and its
		        	// description.
		        	pt = new GeoPoint((int)(puntoVen.getLATITUDE()*1E6),(int)(puntoVen.getLONGITUDE()*1E6));
		        	OverlayItem overlayitem = new OverlayItem(pt, UIHelpers.capitalize(puntoVen.getTitle()," "), puntoVen.getDescription());
		        	itemizedoverlay.addOverlay(overlayitem);
		        	mapOverlays.add(itemizedoverlay);
		        }		        
	        }
    	}
    }

    /**
     * MapActivity requires this; no route is drawn on this map.
     */
    @Override
    protected boolean isRouteDisplayed() {
    	
        return false;
    }
}
