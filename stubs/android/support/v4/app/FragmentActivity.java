/* Stand-in for the Android support library (not served here): the members this app calls, over the framework. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Wraps the framework manager in a new object on each call, whereas the support library
        // keeps its own manager.
        return new FragmentManager(getFragmentManager());
    }
}
