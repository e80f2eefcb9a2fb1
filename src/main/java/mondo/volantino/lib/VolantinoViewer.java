/*
 * Shows the volantino_viewer layout without a title bar; the window feature is requested before
 * setContentView, as Android requires.
 */
package mondo.volantino.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

public class VolantinoViewer extends Activity {
	
	Button mButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.volantino_viewer);
    }
}
