/* Stand-in for the JPush SDK (a push service, not served here and not rebuilt): there is no push server, so nothing is pushed and an alias is answered with a failure code. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
