// Plain stand-in for the crash-reporting init, under the short names the app calls: there is no
// reporting service to reach.
package a.a.a.a;

import android.content.Context;

public class c {

    public static void a(Context context, Object... kits) {
    }
}
