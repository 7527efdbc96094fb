/*
 * Runs MainActivity's app downloads end to end under Robolectric against a local AppsServer that
 * serves two APK files from a temporary folder and is reached through the JVM's HTTP proxy
 * properties. Each test starts the activity; tapRow picks a spinner position and taps a row,
 * awaitDownload polls the latest wake lock until the background download lets it go, and
 * assertInstallerOpened checks the saved temp.apk and the installer intent. startServer and
 * stopServer give every test a fresh folder, port and FileProvider root cache.
 */
package com.zalrolio.cyanapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.Spinner;

import apps.example.AppsServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private AppsServer server;
    /**
     * Filled with (byte) i in startServer, so a shifted or truncated copy fails assertArrayEquals.
     */
    private byte[] audioFx = new byte[10000];
    private byte[] calculator = new byte[3000];

    @Before
    public void startServer() throws Exception {
        // The tests expect spinner position 0, row 0 to fetch cm14.1/AudioFX.apk and position 9,
        // row 0 to fetch cm7/Calculator.apk; position 0, row 1 finds no file here and gets the
        // 404.
        Path folder = Files.createTempDirectory("apps.example");
        for (int i = 0; i < audioFx.length; i++) audioFx[i] = (byte) i;
        Files.createDirectories(folder.resolve("cm14.1"));
        Files.write(folder.resolve("cm14.1/AudioFX.apk"), audioFx);
        Files.createDirectories(folder.resolve("cm7"));
        Files.write(folder.resolve("cm7/Calculator.apk"), calculator);
        // Port 0 lets the system pick a free port, which getPort reads back.
        server = new AppsServer(folder, 0);
        // With these set, java.net HTTP connections send plain http requests to this server as a
        // proxy, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // FileProvider caches its roots statically, and each test has another files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Each idle lets the main thread catch up: the spinner refills the rows before the click, and
     * the tapped row's dialog gets shown. The result is simply the latest dialog shown, an older
     * one if the tap opens none.
     */
    private static Dialog tapRow(MainActivity activity, int version, int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(version);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) activity.findViewById(R.id.appListView)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** DownloadTask runs on a background thread; its end releases the wake lock. */
    private static void awaitDownload() throws InterruptedException {
        // At most 200 × 50 ms = 10 s. getLatestWakeLock is null until a wake lock exists, so
        // calling this when no download began throws NullPointerException.
        for (int i = 0; i < 200 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * A missing intent makes getAction throw; below Android N the intent's data goes unchecked.
     */
    private static void assertInstallerOpened(MainActivity activity, byte[] served) throws Exception {
        File apk = new File(activity.getFilesDir(), "temp.apk");
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            assertEquals(FileProvider.getUriForFile(activity, "com.example.cyanapps.provider", apk), install.getData());
        }
    }

    @Test
    public void tappedAppsAreDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        // An owner-only file from an earlier run: the installer must be let to read it, and no one else to write it.
        Path apk = Files.createFile(new File(activity.getFilesDir(), "temp.apk").toPath(),
                PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        // Row 0 of spinner position 0 opens a progress dialog titled with the app's name, which
        // stays up until the download ends.
        Dialog progress = tapRow(activity, 0, 0);
        assertEquals("Downloading Audio FX...", shadowOf(progress).getTitle().toString());
        assertTrue(progress.isShowing());
        awaitDownload();
        assertFalse(progress.isShowing());
        assertInstallerOpened(activity, audioFx);
        // The bits may change after the installer intent is seen, so poll up to 100 × 20 ms = 2 s;
        // this needs a POSIX file system.
        for (int i = 0; i < 100 && !Files.getPosixFilePermissions(apk).contains(PosixFilePermission.OTHERS_READ); i++) {
            Thread.sleep(20);
        }
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk)));

        // Writes 3000 bytes over the 10000 in the same temp.apk, so a leftover tail from the first
        // file fails assertArrayEquals.
        tapRow(activity, 9, 0);
        awaitDownload();
        assertInstallerOpened(activity, calculator);
    }

    @Test
    public void aFailedDownloadShowsTheError() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        // Row 1 finds no file; the server's 404 must end in this toast and no installer.
        tapRow(activity, 0, 1);
        awaitDownload();
        assertEquals("Error: Server returned HTTP 404 Not Found. Please contact the developer.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAppForANewerAndroidAsksFirst() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT at 23, row 0 of position 0 counts as too new; the static field is restored
        // in finally so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            MainActivity activity = MainActivityTest.start().get();
            // This dialog has No as its first button and Yes as its second.
            Dialog ask = tapRow(activity, 0, 0);
            assertEquals(activity.getString(R.string.isVersionTooNew_title), MainActivityTest.text(ask, R.id.alertTitle));
            // BUTTON_POSITIVE presses button1, which is No here, so no download starts and no wake
            // lock ever exists.
            MainActivityTest.click(ask, DialogInterface.BUTTON_POSITIVE);
            assertNull(ShadowPowerManager.getLatestWakeLock());

            // BUTTON_NEGATIVE presses button2, Yes, so the download runs as usual.
            MainActivityTest.click(tapRow(activity, 0, 0), DialogInterface.BUTTON_NEGATIVE);
            awaitDownload();
            assertInstallerOpened(activity, audioFx);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cancellingStopsTheDownload() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        Dialog progress = tapRow(activity, 0, 0);
        // The progress dialog's second button cancels: the task still ends, but with no installer
        // and no error toast.
        MainActivityTest.click(progress, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(progress.isShowing());
        awaitDownload();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingDuringADownloadDismissesItsDialog() throws Exception {
        ActivityController<MainActivity> controller = MainActivityTest.start();
        Dialog progress = tapRow(controller.get(), 0, 0);
        // Destroying the activity mid-download must dismiss the dialog, and the task's end must
        // not start the installer.
        controller.get().finish();
        controller.destroy();
        assertFalse(progress.isShowing());
        awaitDownload();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
