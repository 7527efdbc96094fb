/*
 * Checks MainActivity's main screen, version list, size text, start-up warning and menu actions
 * under Robolectric, and holds the static helpers DownloadTest also uses. start, clickMenu and
 * click each idle the main looper after acting, so work posted to the main thread is done before
 * any assert; text and rowText read views back. Calling start again within one test gives a new
 * activity that shares the package manager features and default SharedPreferences of the first.
 */
package com.zalrolio.cyanapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start, post-create and resume and makes the activity visible.
     */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The result is the latest dialog shown, an older one if the item opens none.
     */
    static Dialog clickMenu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The platform's and the support library's alert layouts both hold their buttons under these ids. */
    static void click(Dialog dialog, int which) {
        // Any value but BUTTON_POSITIVE presses button2, BUTTON_NEUTRAL included.
        dialog.findViewById(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    static String rowText(ListView list, int position, int viewId) {
        // getChildAt counts laid-out rows from the first one on screen, so it matches the adapter
        // position only while the list is at its top.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void opensTheMainScreen() {
        MainActivity activity = start().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("CM Extras", toolbar.getTitle().toString());
        assertEquals(3, toolbar.getMenu().size());
        assertEquals(10, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        ListView list = activity.findViewById(R.id.appListView);
        assertEquals(10, list.getCount());
        assertEquals("Audio FX", rowText(list, 0, R.id.appName));
        // Sizes are held in kilobytes, as formatSize shows below, so this one is under 1024.
        assertEquals("995 KB", rowText(list, 0, R.id.appSize));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void choosingAnotherVersionReplacesTheRows() {
        MainActivity activity = start().get();
        ListView list = activity.findViewById(R.id.appListView);
        // The list's observers must be told of the new rows, not only of the emptied list.
        final int[] notifiedCount = {-1};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifiedCount[0] = list.getAdapter().getCount();
            }
        });
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // 8 at the last onChanged shows a notification came after the new rows were in; notifying
        // only on clearing would leave 0.
        assertEquals(8, notifiedCount[0]);
        assertEquals(8, list.getCount());
        assertEquals("Calculator", rowText(list, 0, R.id.appName));
        assertEquals("71 KB", rowText(list, 0, R.id.appSize));
        assertEquals("Wallpapers", rowText(list, 1, R.id.appName));
        assertEquals("5.03 MB", rowText(list, 1, R.id.appSize));
    }

    @Test
    public void sizesAreFormattedInKilobytesAndUp() {
        AppInfo app = new AppInfo(0, "App", 0, "cm", "App.apk", 10);
        // formatNumber rounds to two decimals and drops a zero fraction: 3.0 gives 3, 1.456 gives
        // 1.46.
        assertEquals("3", AppInfo.formatNumber(3.0));
        assertEquals("1.46", AppInfo.formatNumber(1.456));
        // formatSize takes kilobytes and steps up by 1024: 1023 stays KB, 1024 is 1 MB, and 1536 ×
        // 1024 = 1572864 KB is 1536 MB, so 1.5 GB.
        assertEquals("1023 KB", app.formatSize(1023));
        assertEquals("1 MB", app.formatSize(1024));
        assertEquals("1.5 GB", app.formatSize(1536 * 1024));
    }

    @Test
    public void warnsOnADeviceAlreadyRunningCyanogenMod() {
        // Set before start, because the warning appears as the activity starts; it stays set for
        // the second start below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.cyanogenmod.android", true);
        MainActivity kept = start().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(kept.getString(R.string.isCyanogenMod_title), text(dialog, R.id.alertTitle));
        assertEquals(kept.getString(R.string.isCyanogenMod_text), text(dialog, android.R.id.message));
        // The second button closes the warning and leaves the activity running; a second launch
        // warns again, and its first button finishes it.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(kept.isFinishing());

        MainActivity closed = start().get();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void infoShowsThePageInADialog() {
        MainActivity activity = start().get();
        Dialog dialog = clickMenu(activity, R.id.info);
        assertEquals(activity.getString(R.string.action_info), text(dialog, R.id.alertTitle));
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("http://apps.example/index.html", shadowOf(page).getLastLoadedUrl());
        // The client returns true and loads the link itself, so followed links stay in the
        // dialog's WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://apps.example/more.html"));
        assertEquals("http://apps.example/more.html", shadowOf(page).getLastLoadedUrl());
        // Close sits on button1 and dismisses the dialog.
        assertEquals("Close", text(dialog, android.R.id.button1));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adsCanBeSwitchedOffAndOnAndTheChoiceHolds() {
        MainActivity activity = start().get();
        View ad = activity.findViewById(R.id.adView);
        // Read once: the asserts below expect the activity to change these same params in place.
        RelativeLayout.LayoutParams listParams =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.appListView).getLayoutParams();

        Dialog ask = clickMenu(activity, R.id.ads);
        assertEquals(activity.getString(R.string.disableAds_title), text(ask, R.id.alertTitle));
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, ad.getVisibility());

        // Agreeing stores false under Ads, hides the banner and clears the list's ABOVE rule (0 is
        // no anchor); a new activity then starts with the banner hidden too.
        click(clickMenu(activity, R.id.ads), DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Ads", true));
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, listParams.getRules()[RelativeLayout.ABOVE]);
        assertEquals(View.GONE, start().get().findViewById(R.id.adView).getVisibility());

        // With ads off, the item turns them on at once with no dialog. The getBoolean defaults
        // oppose the asserted values, so a missing key fails both checks.
        shadowOf(activity).clickMenuItem(R.id.ads);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Ads", false));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(R.id.adView, listParams.getRules()[RelativeLayout.ABOVE]);
    }

    @Test
    public void contactMailsTheDeveloper() {
        MainActivity activity = start().get();
        // The chooser wraps an ACTION_SEND mail whose recipient, subject and text are checked
        // below.
        shadowOf(activity).clickMenuItem(R.id.contact_dev);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.contact_text), mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
