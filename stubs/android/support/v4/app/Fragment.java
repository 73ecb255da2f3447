/* Stand-in for the Android support library (not served here): the members this app calls, over the framework. */
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one extends the framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
