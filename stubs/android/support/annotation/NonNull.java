/* Stand-in for the Android support library (not served by any registry here): only the members this app calls, handing on to the framework. */
package android.support.annotation;

public @interface NonNull {
}
