/*
 * Stand-in for the ad SDK's banner (outside code; no ad service is rebuilt here). show()
 * shows no ad: it only records, as a log line, that it was asked and by which activity.
 */
package test.ad;

import android.app.Activity;

import com.norlavex.support.utils.LogUtil;

public class Banner {

    private static int asked = 0;

    public static void show(Activity activity) {
        asked++;
        LogUtil.debug("Banner -> show():asked " + asked + " time(s), by "
                + (activity == null ? "null" : activity.getClass().getSimpleName()) + "; no ad shown");
    }
}
