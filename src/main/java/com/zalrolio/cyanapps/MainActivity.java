/*
 * Lets the user pick a release from a spinner, lists that release's apps, and downloads a chosen
 * APK to a private file before handing it to the package installer. onCreate wires everything
 * together: a warning dialog when the device itself looks like CyanogenMod, a list adapter over
 * the shared apps list, an ad banner driven by the "Ads" preference, and a spinner whose selection
 * refills apps. A list click builds a download URL, creates a DownloadTask and stores a new
 * ProgressDialog in the shared progressDialog field, which the task then shows, updates and
 * dismisses. The task holds a partial wake lock from onPreExecute until it completes or is
 * cancelled, and on success it launches an install intent for the downloaded file.
 */
package com.zalrolio.cyanapps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {

	/**
	 * Reassigned by showAds every time ads are shown, and used there only to load the ad request.
	 */
	private AdView adView;
	Spinner versionSpinner;
	Toolbar toolbar;
	/**
	 * Replaced on every list click and shared with DownloadTask, which shows it in onPreExecute
	 * and dismisses it in onPostExecute; onDestroy dismisses it if it is still showing.
	 */
	ProgressDialog progressDialog;
	/**
	 * Assigned in onCreate, before any menu handler can read the "Ads" flag.
	 */
	SharedPreferences prefs;
	/**
	 * Backing data for the list; item clicks look entries up by row position, so its order must
	 * match the rows on screen.
	 */
	private ArrayList<AppInfo> apps = new ArrayList<>();

	/**
	 * Treats the device as CyanogenMod when os.version or the first line of /proc/version contains
	 * "cyanogenmod", or when the package manager reports the com.cyanogenmod.android feature; any
	 * exception on the way leaves the result false.
	 */
	private boolean isCyanogenMod(PackageManager pm) {
		boolean isCyanogenMod = false;
		BufferedReader br = null;
		try {
			final String os = System.getProperty("os.version");

			if (os.contains("cyanogenmod") ||
					pm.hasSystemFeature("com.cyanogenmod.android")) {
				isCyanogenMod = true;
			} else {
				// check /proc/version
				br = new BufferedReader(new FileReader("/proc/version"), 256);
				String line = br.readLine();
				// If the file is empty, readLine returns null, contains throws, and the catch
				// below keeps the result false.
				if (line.contains("cyanogenmod")) {
					isCyanogenMod = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The reader stays null when the first branch matched, so it is closed only if it was
			// actually opened.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		return isCyanogenMod;
	}

	/**
	 * For example, on API 23 with a minimum of 24 this returns true, which triggers the warning
	 * dialog in the click handler.
	 */
	private boolean isSdkOlderThan(int sdk_int) {
		return Build.VERSION.SDK_INT < sdk_int;
	}

	/**
	 * Makes the banner visible, loads an ad into it, and anchors the app list above it so the two
	 * do not overlap; the work is posted to the UI thread.
	 */
	private void showAds() {
		final AdView ad = (AdView) findViewById(R.id.adView);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ad.setEnabled(true);
				ad.setVisibility(View.VISIBLE);
				MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
				// Refreshes the adView field from the same view that ad refers to.
				adView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				// Place the app list above the ad
				((RelativeLayout.LayoutParams) findViewById(R.id.appListView).getLayoutParams())
						.addRule(RelativeLayout.ABOVE, R.id.adView);
			}
		});
	}

	/**
	 * Hides the banner and gives its space back to the list; clearing the ABOVE rule with a
	 * subject of 0 removes the anchor to the ad.
	 */
	private void hideAds() {
		final AdView ad = (AdView) findViewById(R.id.adView);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ad.setEnabled(false);
				ad.setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) findViewById(R.id.appListView).getLayoutParams())
						.addRule(RelativeLayout.ABOVE, 0);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a CyanogenMod device the user is asked whether to leave: yes finishes the activity,
		// no dismisses the dialog and keeps it running.
		if (isCyanogenMod(getPackageManager())) {
			new AlertDialog.Builder(this).setTitle(R.string.isCyanogenMod_title).setMessage(R.string.isCyanogenMod_text)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
		}

		a.a.a.a.c.a(this, new com.a.a.a_2());
		a.a.a.a.c.a(this, new com.a.a.a.a_2());
		// Must come before every findViewById call below, or they would return null.
		setContentView(R.layout.activity_main);

		// The adapter and the click handler share the apps list, so refilling apps and notifying
		// the adapter is what changes the rows.
		final ArrayAdapter<AppInfo> appAdapter = new AppListAdapter(this, 0, apps);
		ListView appListView = (ListView) findViewById(R.id.appListView);
		appListView.setAdapter(appAdapter);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo app = apps.get(position);
				String url = "http://apps.example/" + app.getFolder() + "/" + app.getFileName();
				// A new task is created per click because an AsyncTask can be executed only once.
				final DownloadTask task = new DownloadTask(MainActivity.this);
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setTitle("Downloading " + app.getLabel() + "...");
				progressDialog.setIndeterminate(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Cancelable, so the back key fires the cancel listener registered further down,
				// which cancels the task the same way the Cancel button does.
				progressDialog.setCancelable(true);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						task.cancel(true);
					}
				});
				// When the device API level is below the app's minimum, the user is warned first;
				// the button labelled yes is the negative one and starts the download anyway,
				// while the one labelled no does nothing.
				if (isSdkOlderThan(app.getMinSdk())) {
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.isVersionTooNew_title)
							.setMessage(R.string.isVersionTooNew_text).setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							task.execute(url);
						}
					}).setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				} else {
					task.execute(url);
				}
				// Registered after execute, yet in time: this handler finishes on the UI thread
				// before the user can interact with the dialog that onPreExecute shows.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}
				});
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so ads appear until the user turns them off from the menu.
		if (prefs.getBoolean("Ads", true)) {
			showAds();
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.showOverflowMenu();

		versionSpinner = (Spinner) findViewById(R.id.spinner);
		// The entries come from R.array.versions and are matched below by substring, so the labels
		// must contain text such as "CM 13".
		ArrayAdapter<String> spAdapter = new ArrayAdapter<>(this, R.layout.version_selector_layout, getResources().getStringArray(R.array.versions));
		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		versionSpinner.setAdapter(spAdapter);

		// Spinner also reports its initial selection once it is laid out, which fills the list for
		// the first entry without any user action.
		versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String selectedItem = versionSpinner.getSelectedItem().toString();

				// Order matters because matching uses contains: "CM 12.1" also contains "CM 12",
				// so the longer label must be tested first, and likewise "CM 10.2" and "CM 10.1"
				// before "CM 10".
				if (selectedItem.contains("CM 14.1")) {
					// Empties the adapter before this release's entries are appended to apps, so
					// the lists of different releases do not pile up.
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm14_1_audiofx, "Audio FX", 995, "cm14.1", "AudioFX.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_cmfilemanager, "File Manager", 2963, "cm14.1", "CMFileManager.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_cmwallpapers, "Wallpapers", 11553, "cm14.1", "CMWallpapers.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_eleven, "Eleven", 3482, "cm14.1", "Eleven.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_fmradio, "FM Radio", 383, "cm14.1", "FMRadio.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_gello, "Gello", 61242, "cm14.1", "Gello.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_lockclock, "Clock Widget", 3105, "cm14.1", "LockClock.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_snap, "Camera", 4594, "cm14.1", "Snap.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_soundrecorder, "Sound Recorder", 360, "cm14.1", "SoundRecorder.apk", 24));
					apps.add(new AppInfo(R.drawable.cm14_1_trebuchet, "Trebuchet", 1620, "cm14.1", "Trebuchet.apk", 24));

				} else if (selectedItem.contains("CM 13")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm13_audiofx, "Audio FX", 326, "cm13", "AudioFX.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_cmfilemanager, "File Manager", 2926, "cm13", "CMFileManager.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_cmwallpapers, "Wallpapers", 11549, "cm13", "CMWallpapers.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_eleven, "Eleven", 3357, "cm13", "Eleven.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_fmradio, "FM Radio", 375, "cm13", "FMRadio.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_gello, "Gello", 61174, "cm13", "Gello.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_lockclock, "Clock Widget", 3141, "cm13", "LockClock.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_snap, "Camera", 3892, "cm13", "Snap.apk", 23));
					apps.add(new AppInfo(R.drawable.cm13_trebuchet, "Trebuchet", 1841, "cm13", "Trebuchet.apk", 23));

				} else if (selectedItem.contains("CM 12.1")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm12_1_audiofx, "Audio FX", 295, "cm12.1", "AudioFX.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_calculator, "Calculator", 901, "cm12.1", "Calculator.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_cmfilemanager, "File Manager", 2451, "cm12.1", "CMFileManager.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_cmwallpapers, "Wallpapers", 9106, "cm12.1", "CMWallpapers.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_eleven, "Eleven", 3793, "cm12.1", "Eleven.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_fmradio, "FM Radio", 930, "cm12.1", "FMRadio.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_lockclock, "Clock Widget", 8659, "cm12.1", "LockClock.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_soundrecorder, "Sound Recorder", 193, "cm12.1", "SoundRecorder.apk", 22));
					apps.add(new AppInfo(R.drawable.cm12_1_trebuchet, "Trebuchet", 3337, "cm12.1", "Trebuchet.apk", 22));

				} else if (selectedItem.contains("CM 12")) {
					// Reached only for labels that contain "CM 12" but not "CM 12.1".
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm12_audiofx, "Audio FX", 387, "cm12", "AudioFX.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_calculator, "Calculator", 1054, "cm12", "Calculator.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_cmfilemanager, "File Manager", 2453, "cm12", "CMFileManager.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_cmwallpapers, "Wallpapers", 10956, "cm12", "CMWallpapers.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_eleven, "Eleven", 6801, "cm12", "Eleven.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_lockclock, "Clock Widget", 8556, "cm12", "LockClock.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_soundrecorder, "Sound Recorder", 193, "cm12", "SoundRecorder.apk", 21));
					apps.add(new AppInfo(R.drawable.cm12_trebuchet, "Trebuchet", 2911, "cm12", "Trebuchet.apk", 21));

				} else if (selectedItem.contains("CM 11")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm11_apollo, "Apollo", 1618, "cm11", "Apollo.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_calculator, "Calculator", 869, "cm11", "Calculator.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_cmfilemanager, "File Manager", 2377, "cm11", "CMFileManager.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_cmwallpapers, "Wallpapers", 8148, "cm11", "CMWallpapers.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_dspmanager, "DSP Manager", 712, "cm11", "DSPManager.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_lockclock, "Clock Widget", 8427, "cm11", "LockClock.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_soundrecorder, "Sound Recorder", 161, "cm11", "SoundRecorder.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_torch, "Torch", 181, "cm11", "Torch.apk", 19));
					apps.add(new AppInfo(R.drawable.cm11_trebuchet, "Trebuchet", 2055, "cm11", "Trebuchet.apk", 19));

				} else if (selectedItem.contains("CM 10.2")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm10_2_apollo, "Apollo", 1511, "cm10.2", "Apollo.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_calculator, "Calculator", 542, "cm10.2", "Calculator.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_cmfilemanager, "File Manager", 1397, "cm10.2", "CMFileManager.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_cmwallpapers, "Wallpapers", 19748, "cm10.2", "CMWallpapers.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_dspmanager, "DSP Manager", 477, "cm10.2", "DSPManager.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_lockclock, "Clock Widget", 1737, "cm10.2", "LockClock.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_soundrecorder, "Sound Recorder", 124, "cm10.2", "SoundRecorder.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_torch, "Torch", 161, "cm10.2", "Torch.apk", 18));
					apps.add(new AppInfo(R.drawable.cm10_2_trebuchet, "Trebuchet", 12335, "cm10.2", "Trebuchet.apk", 18));

				} else if (selectedItem.contains("CM 10.1")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm10_1_apollo, "Apollo", 1482, "cm10.1", "Apollo.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_calculator, "Calculator", 482, "cm10.1", "Calculator.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_cmfilemanager, "File Manager", 1341, "cm10.1", "CMFileManager.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_cmwallpapers, "Wallpapers", 7214, "cm10.1", "CMWallpapers.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_dspmanager, "DSP Manager", 387, "cm10.1", "DSPManager.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_lockclock, "Clock Widget", 1687, "cm10.1", "LockClock.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_soundrecorder, "Sound Recorder", 116, "cm10.1", "SoundRecorder.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_torch, "Torch", 161, "cm10.1", "Torch.apk", 17));
					apps.add(new AppInfo(R.drawable.cm10_1_trebuchet, "Trebuchet", 12273, "cm10.1", "Trebuchet.apk", 17));

				} else if (selectedItem.contains("CM 10")) {
					// Reached only for "CM 10" labels that matched neither "CM 10.2" nor "CM
					// 10.1".
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm10_apollo, "Apollo", 469, "cm10", "Apollo.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_calculator, "Calculator", 380, "cm10", "Calculator.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_cmfilemanager, "File Manager", 910, "cm10", "CMFileManager.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_cmwallpapers, "Wallpapers", 7201, "cm10", "CMWallpapers.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_dspmanager, "DSP Manager", 337, "cm10", "DSPManager.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_fmapplication, "FM Radio", 130, "cm10", "Fmapplication.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_soundrecorder, "Sound Recorder", 84, "cm10", "SoundRecorder.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_torch, "Torch", 121, "cm10", "Torch.apk", 16));
					apps.add(new AppInfo(R.drawable.cm10_trebuchet, "Trebuchet", 11962, "cm10", "Trebuchet.apk", 16));

				} else if (selectedItem.contains("CM 9")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm9_apollo, "Apollo", 380, "cm9", "Apollo.apk", 15));
					apps.add(new AppInfo(R.drawable.cm9_calculator, "Calculator", 113, "cm9", "Calculator.apk", 15));
					apps.add(new AppInfo(R.drawable.cm9_cmwallpapers, "Wallpapers", 7192, "cm9", "CMWallpapers.apk", 15));
					apps.add(new AppInfo(R.drawable.cm9_dspmanager, "DSP Manager", 189, "cm9", "DSPManager.apk", 15));
					apps.add(new AppInfo(R.drawable.cm9_soundrecorder, "Sound Recorder", 82, "cm9", "SoundRecorder.apk", 15));
					apps.add(new AppInfo(R.drawable.cm9_torch, "Torch", 133, "cm9", "Torch.apk", 15));
					apps.add(new AppInfo(R.drawable.cm9_trebuchet, "Trebuchet", 7296, "cm9", "Trebuchet.apk", 15));

				} else if (selectedItem.contains("CM 7")) {
					appAdapter.clear();
					apps.add(new AppInfo(R.drawable.cm7_calculator, "Calculator", 71, "cm7", "Calculator.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_cmwallpapers, "Wallpapers", 5147, "cm7", "CMWallpapers.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_dspmanager, "DSP Manager", 43, "cm7", "DSPManager.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_filemanager, "File Manager", 265, "cm7", "FileManager.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_fm, "FM", 514, "cm7", "FM.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_music, "Music", 483, "cm7", "Music.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_soundrecorder, "Sound Recorder", 82, "cm7", "SoundRecorder.apk", 10));
					apps.add(new AppInfo(R.drawable.cm7_torch, "Torch", 135, "cm7", "Torch.apk", 10));
				}
				// Also runs when no branch matched; in that case the list simply keeps its
				// previous contents.
				appAdapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismisses a download dialog that is still open, so it does not stay attached to the
		// destroyed activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressWarnings("SpellCheckingInspection")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.info:
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(MainActivity.this);
				infoDialog.setTitle(R.string.action_info);
				WebView wv = new WebView(this);
				final float scale = getResources().getDisplayMetrics().density;
				// Converts 16 dp to pixels with rounding; at density 2.0, 16 × 2.0 + 0.5 = 32.5,
				// which truncates to 32 px.
				int pixels = (int) (16 * scale + 0.5f);
				wv.setPadding(pixels, 0, pixels, 0);
				wv.loadUrl("http://apps.example/index.html");
				// Returning true after loading the URL keeps tapped links inside this WebView
				// instead of opening another app.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				infoDialog.setView(wv);
				infoDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				infoDialog.show();
				break;
			case R.id.ads:
				// The menu item toggles the flag: turning ads off asks for confirmation, while
				// turning them back on happens at once.
				if (prefs.getBoolean("Ads", true)) {
					new AlertDialog.Builder(this).setTitle(R.string.disableAds_title).setMessage(R.string.disableAds_text)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("Ads", false);
									// apply writes the preference asynchronously, and hideAds
									// updates the screen right away without waiting for the write.
									editor.apply();
									hideAds();
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("Ads", true);
					editor.apply();
					showAds();
				}
				break;
			case R.id.contact_dev:
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject));
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_text));
				// The chooser lets the user pick which mail app handles the prefilled message.
				startActivity(Intent.createChooser(i, "Send mail..."));
				break;
			default:
				// Unhandled items go to the superclass; every handled case falls through to return
				// true.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Downloads one URL into apkFile on a background thread, reporting percent progress to the
	 * shared progressDialog. The result string is null on success and an error description
	 * otherwise.
	 */
	@SuppressWarnings("all")
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock wakeLock;
		/**
		 * Every download uses the same path inside the activity's files directory, so each new
		 * download overwrites the previous file.
		 */
		private File apkFile = new File(getFilesDir().getAbsolutePath() + "/temp.apk");

		public DownloadTask(Context context) {
			this.context = context;
		}

		/**
		 * Only sUrl[0] is used. Any exception, including a malformed URL or an interrupted sleep,
		 * is turned into its toString as the error result.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// A non-200 status becomes an error result such as "Server returned HTTP 404 Not
				// Found", and no file is written.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				// This is -1 when the server sends no length; in that case no progress is
				// published and the dialog stays indeterminate.
				int fileLength = connection.getContentLength();
				// Waits one second before reading. cancel(true) interrupts this sleep, and the
				// resulting InterruptedException is caught below.
				Thread.sleep(1000);
				input = connection.getInputStream();
				output = new FileOutputStream(apkFile);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// Cancellation is checked once per 4096-byte chunk; after a cancel, AsyncTask
					// calls onCancelled instead of onPostExecute.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// total is a long so that total * 100 cannot overflow; for example, 2048 bytes
					// of 4096 gives 204800 / 4096 = 50.
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			// A null result means success and leads onPostExecute to start the installer.
			return null;
		}

		/**
		 * Runs on the UI thread before the background work starts. It takes a partial wake lock so
		 * the CPU keeps running while the screen is off, and shows the dialog prepared by the
		 * click handler.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			progressDialog.show();
		}

		/**
		 * The first update switches the dialog from indeterminate to a 0–100 bar.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress[0]);
		}

		/**
		 * Called instead of onPostExecute after a cancel. The isHeld check keeps the lock from
		 * being released twice.
		 */
		@Override
		protected void onCancelled(String result) {
			// Release the wake lock when the download is cancelled
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		/**
		 * Runs on the UI thread with the result from doInBackground. It releases the wake lock
		 * taken in onPreExecute, then skips all UI work if the activity is finishing.
		 */
		@Override
		protected void onPostExecute(String result) {
			wakeLock.release();
			if (!MainActivity.this.isFinishing()) {
				//noinspection ResultOfMethodCallIgnored
				try {
					// Sets the file's mode to 644 so that other processes, such as the installer
					// that receives a plain file URI on older releases, can read it.
					String command = "chmod 644 " + apkFile;
					Runtime.getRuntime().exec(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
				// Shows the error text from doInBackground, for example a non-200 status message,
				// instead of starting the installer.
				if (result != null) {
					Toast.makeText(context, "Error: " + result + ". Please contact the developer.", Toast.LENGTH_LONG).show();
				} else {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					// From Android N on, a file URI cannot be passed to another app, so a
					// FileProvider content URI is used together with a read grant.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// getUriForFile throws unless this authority and the files directory are
						// configured for the FileProvider.
						Uri fileUri = FileProvider.getUriForFile(MainActivity.this, "com.example.cyanapps.provider", apkFile);
						installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
					} else {
						installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						// NEW_TASK is set only in this branch, and it replaces the flags rather
						// than adding to them.
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(installIntent);
				}
			}
		}
	}
}
