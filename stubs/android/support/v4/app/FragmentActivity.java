/* Stand-in for the Android support library (not served by any registry here): only the members this app calls, handing on to the framework. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
