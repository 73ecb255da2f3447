/* Stand-in for the Android support library (not served here): the members this app calls, over the framework. */
package android.support.annotation;

public @interface MainThread {
}
