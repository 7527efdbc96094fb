// Stand-in for the support library's Toolbar, on the platform android.widget.Toolbar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing in the app tells what this does, so it does nothing. */
    public void d() {
    }
}
