/*
 * Builds a full-screen OpenGL ES 2.0 game view with a banner ad pinned below it and an
 * interstitial ad, and carries out integer action ids on the UI thread as store, share, promotion
 * and ad operations. onCreate marks each promoted package as installed or not, builds the song
 * database from that and hands it to the renderer, sets up the mobile ads SDK under its lock, and
 * reads both ad unit ids from the database's infoTable. The lifecycle methods pass pause, resume
 * and destroy on to the GL view and the banner. handleAction and loadAd use fields that are set
 * only in the ES 2.0 branch of onCreate.
 */
package obrovex.gameone.pianotiles;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.FutureTask;

import com.google.ads.mediation.admob.AdMobAdapter;

import d.b.b.a.a.a0.a;
import d.b.b.a.a.f;
import d.b.b.a.a.h;
import d.b.b.a.a.y.c_2;
import d.b.b.a.e.a.b0;
import d.b.b.a.e.a.db;
import d.b.b.a.e.a.fo2;
import d.b.b.a.e.a.hl;
import d.b.b.a.e.a.ho2;
import d.b.b.a.e.a.io2;
import d.b.b.a.e.a.l0;
import d.b.b.a.e.a.l8;
import d.b.b.a.e.a.lo2;
import d.b.b.a.e.a.mo2;
import d.b.b.a.e.a.no2;
import d.b.b.a.e.a.om2;
import d.b.b.a.e.a.oo2;
import d.b.b.a.e.a.sk2;
import d.b.b.a.e.a.ul2;
import d.b.b.a.e.a.wk2;
import d.b.b.a.e.a.xa;

import app.render.GameRenderer;
import app.render.GameSurfaceView;
import app.game.render.InterstitialAdCallback;
import app.render.ReleaseSoundTask;
import app.data.SongDatabase;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
    /**
     * Created on every onCreate, but given a renderer only when ES 2.0 is supported; the lifecycle
     * methods test glView.renderer to tell the two cases apart.
     */
    public GameSurfaceView glView; // use GLSurfaceView

	/**
	 * Promoted package names: entry i lines up with listSongNames[i] and TonalValueOfSongs[i] in
	 * onCreate and with action id i + 3 in handleAction.
	 */
	public String[] targetPackages;
	public String packageName;
	/**
	 * Action ids: 0 opens this app's listing, 1 and 2 share it, 3 and up launch or list a promoted
	 * app, 100 reloads and hides the banner, 101 shows it, and 102 and up show the interstitial.
	 */
	public static final int STORE_ACTION = 0;

	public Bundle adExtras;
	public h bannerAd;
	/**
	 * Stays null until the load callback delivers an ad; while it is null, a show request restarts
	 * the scene and loads again instead.
	 */
	public a interstitialAd;
	public String adUnitId;
	/**
	 * Requests an interstitial for adUnitId, attaching adExtras under the AdMobAdapter class name,
	 * so onCreate must set both adExtras and adUnitId before the first call.
	 */
	public final void loadAd(){
		io2 requestParcel = new io2();
		requestParcel.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
		Bundle extras = adExtras;
		requestParcel.b.putBundle(AdMobAdapter.class.getName(), extras);
		// the adapter extras may ask for live ads on emulators
		if (AdMobAdapter.class.equals(AdMobAdapter.class) && extras.getBoolean("_emulatorLiveAds")) {
			requestParcel.d.remove("B3EEABB8EE11C2BE770B684D95219ECB");
		}
		fo2 adRequest = new fo2(requestParcel);
		String unitId = adUnitId;
		class InterstitialLoadCallback extends d.b.b.a.a.a0.b_2 {
			@Override
			public void onAdLoaded(a loadedAd) {
				// Only a successful load writes the field, so a failed load leaves any earlier
				// value in place.
				interstitialAd = loadedAd;
			}
		}
		InterstitialLoadCallback loadCallback = new InterstitialLoadCallback();
		d.b.b.a.a.x.a.j(this, "Context cannot be null.");
		d.b.b.a.a.x.a.j(unitId, "AdUnitId cannot be null.");
		d.b.b.a.a.x.a.j(loadCallback, "LoadCallback cannot be null.");
		l8 adLoader = new l8(this, unitId);
		try {
			adLoader.b.E2(wk2.a(this, adRequest), new sk2<>(loadCallback, adLoader));
		} catch (RemoteException e) {
			d.b.b.a.a.x.a.v2("#007 Could not call remote method.", e);
			Log.i("TAG", "Internal Error.");
			// After a RemoteException the field is cleared, so the next show request takes the
			// not-ready path and retries the load.
			interstitialAd = null;
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Do standard activity creation
        super.onCreate(savedInstanceState);
        glView = new GameSurfaceView(this);

        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 means 2.0; a 3.0 device (0x30000) passes as well.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        if (supportsEs2)
        {
            // request OpenGL ES 2.0 compatible context.
            glView.setEGLContextClientVersion(2);

			packageName = getPackageName();
			// The three arrays are parallel by index, so adding a promoted app means adding an
			// entry to each; the status array takes its length from targetPackages.
			targetPackages = new String[]{ "pocomasenodotgame.antsmasher" };
			String[] listSongNames = {"Ant Smasher"};
			int[] TonalValueOfSongs = new int[]{15};
			boolean[] TargetPackagesStatus = new boolean[targetPackages.length];
			for(int i = 0; i< TargetPackagesStatus.length; i++)
			{
				boolean isExisted = false;
				try {
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, which leaves isExisted false; with one package the result is
					// either {true} or {false}.
					getPackageManager().getPackageInfo(targetPackages[i], PackageManager.GET_ACTIVITIES);
					isExisted = true;
				}
				catch (PackageManager.NameNotFoundException e)
				{}
				TargetPackagesStatus[i] = isExisted;
			}
			SongDatabase songDatabase = new SongDatabase(this,
					listSongNames,
					TonalValueOfSongs,
					TargetPackagesStatus,
					getSharedPreferences("appInfor", MODE_PRIVATE));
            glView.setRenderer(new GameRenderer(this, songDatabase));

			// initialize the mobile ads SDK
			c_2 listener = new c_2() {
				@Override
				public void a(d.b.b.a.a.y.b_2 initializationStatus) {
				}
			};
			mo2 instance = mo2.e();
			// Under the shared lock, the third branch sets d_4 before running setup, so a later
			// onCreate in the same process that finds it set only adds its listener.
			synchronized (instance.b) {
				if (instance.d_4) {
					mo2.e().a_4.add(listener);
				} else if (instance.e) {
					instance.a();
				} else {
					instance.d_4 = true;
					mo2.e().a_4.add(listener);
					try {
						if (xa.b == null) {
							xa.b = new xa();
						}
						xa.b.a(this, null);
						instance.d(this);
						instance.c.m1(instance.new a(null));
						instance.c.C2(new db());

						instance.c.v0();
						instance.c.z6(null, new d.b.b.a.c.b_2<>(new lo2(instance, this)));
						instance.g.getClass();
						instance.g.getClass();
						l0.a(this);
						b0<Boolean> initFlag = l0.a3;
						if (!ul2.j.f.a(initFlag).booleanValue() && !instance.b().endsWith("0")) {
							d.b.b.a.a.x.a.B2("Google Mobile Ads SDK initialization functionality "
									+ "unavailable for this session. Ad requests can be made at any time.");
							instance.h = new no2(instance);
							hl.b.post(new oo2(instance, listener));
						}
					} catch (RemoteException e2) {
						d.b.b.a.a.x.a.p2("MobileAdsSettingManager initialization failed", e2);
					}
				}
			}

			// A "G" maximum content rating goes with both the banner request and every
			// interstitial request, because loadAd reads this same bundle.
			adExtras = new Bundle();
			adExtras.putString("max_ad_content_rating", "G");

			bannerAd = new h(this);
			// The ad unit ids are read from infoTable of the song database, row 1 for the banner
			// and row 2 for the interstitial, so those rows must exist before this point.
			bannerAd.setAdUnitId(songDatabase.infoTable.get(1).get(1));
			bannerAd.setAdSize(f.h);
			d.b.b.a.a.e_2.a bannerRequestBuilder = new d.b.b.a.a.e_2.a();
			bannerRequestBuilder.a(AdMobAdapter.class, adExtras);
			bannerAd.a(new d.b.b.a.a.e_2(bannerRequestBuilder));
			// The banner loads while hidden; action 101 makes it visible, and action 100 loads a
			// fresh one and hides it again.
			bannerAd.setVisibility(View.GONE);
			RelativeLayout container = new RelativeLayout(this);
			container.addView(glView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The banner sits at the bottom centre on top of the full-size GL view, because
			// RelativeLayout draws later children above earlier ones.
			container.addView(bannerAd, params);
			setContentView(container);
			// The interstitial unit id comes from infoTable row 2, column 1, and is set just
			// before loadAd, which reads it.
			adUnitId = songDatabase.infoTable.get(2).get(1);
			loadAd();
        }
        else
        {
            // This is where you could create an OpenGL ES 1.x compatible
            // renderer if you wanted to support both ES 1.x and ES 2.0.
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // On this path no content view is set, and bannerAd, adExtras, adUnitId and
            // targetPackages stay null; onPause, onResume and onDestroy check for that.
            return;
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(glView.renderer != null) {
            // Wrapping ReleaseSoundTask in a FutureTask lets this thread block on get() until the
            // GL thread has run it.
            FutureTask<Void> release = new FutureTask<>(new ReleaseSoundTask(glView), null);
            glView.queueEvent(release);
            // The view is detached right after onDestroy and its GL thread then exits without
            // running what is still queued, so the release is waited for here.
            try {
                release.get();
            } catch (Exception e) {
                // An interrupted or failed release is only printed, so the banner teardown below
                // still runs.
                e.printStackTrace();
            }
        }
		if (bannerAd != null) {
			// The banner's manager is null until a load has reached it, so it is destroyed only
			// when present.
			ho2 bannerController = bannerAd.b;
			try {
				om2 adManager = bannerController.h;
				if (adManager != null) {
					adManager.destroy();
				}
			} catch (RemoteException e) {
				d.b.b.a.a.x.a.v2("#007 Could not call remote method.", e);
			}
		}
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The GL view must be paused and resumed together with the activity so that its render
        // thread and EGL context follow the lifecycle.
        // Without ES 2.0 the view has no renderer and so no GL thread to pause or resume.
        if (glView.renderer != null)
            glView.onPause();
		if (bannerAd != null) {
			ho2 bannerController = bannerAd.b;
			try {
				om2 adManager = bannerController.h;
				if (adManager != null) {
					// The banner is paused and resumed together with the activity, through the
					// same null-checked manager used in onDestroy.
					adManager.l();
				}
			} catch (RemoteException e) {
				d.b.b.a.a.x.a.v2("#007 Could not call remote method.", e);
			}
		}
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Ask the system to hide the status bar (if present) and make the app content expand to overlay the area previously occupied by the status bar.
        // Hide the navigation bar and status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (glView.renderer != null)
            glView.onResume();
		if (bannerAd != null) {
			ho2 bannerController = bannerAd.b;
			try {
				om2 adManager = bannerController.h;
				if (adManager != null) {
					adManager.A();
				}
			} catch (RemoteException e) {
				d.b.b.a.a.x.a.v2("#007 Could not call remote method.", e);
			}
		}
    }

    /**
     * Tries the market: scheme first and falls back to the https listing page when no installed
     * activity handles that scheme.
     */
    public final void openStoreListing(String specificPackageName)
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + specificPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + specificPackageName)));
        }
    }
    public void handleAction(final int actionId) {
		// All work is posted to the UI thread, so this method can be called from any thread, such
		// as the GL render thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ids below 100 are navigation, 100 and 101 drive the banner, and everything from
				// 102 up shows the interstitial.
				if (actionId < 100) {
					if (actionId == STORE_ACTION)
						openStoreListing(packageName);
					else if (actionId == 1) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
						startActivity(Intent.createChooser(shareIntent, "Share via"));
					}
					else if (actionId == 2) {
						String sharingListing = "https://play.google.com/store/apps/details?id=" + packageName;
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingListing);

						PackageManager packManager = getPackageManager();
						// Picks the first activity that handles plain-text sharing and whose
						// package name contains "facebook"; if none is found, the Facebook web
						// sharer page is opened with the listing URL appended as is.
						final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(sharingIntent, 0);
						boolean resolved = false;
						for (ResolveInfo resolveInfo : resolvedInfoList) {
							if (resolveInfo.activityInfo.packageName.contains("facebook")) {
								sharingIntent.setPackage(resolveInfo.activityInfo.packageName);
								resolved = true;
								break;
							}
						}
						if (!resolved)
							sharingIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + sharingListing));
						startActivity(sharingIntent);
					}
					else {
						// launch the promoted app if it is installed and enabled, otherwise open its store listing
						String targetPackage = targetPackages[actionId - 3];
						boolean isInstalled = true;
						try {
							getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
						} catch (PackageManager.NameNotFoundException e) {
							isInstalled = false;
						}
						if (isInstalled) {
							boolean isEnabled = false;
							try {
								// An app that is installed but disabled is treated like a missing
								// one and ends at its store listing.
								ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(targetPackage, 0);
								if (applicationInfo != null) {
									isEnabled = applicationInfo.enabled;
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// A launch only happens for an installed and enabled app; the early
							// return skips the store fallback.
							if (isEnabled) {
								startActivity(getPackageManager().getLaunchIntentForPackage(targetPackage));
								return;
							}
						}
						openStoreListing(targetPackage);
					}
				} else if (actionId < 102) {
					// Id 100 builds a new request with the same adExtras and hides the banner
					// until id 101 shows it.
					if (actionId < 101) {
						d.b.b.a.a.e_2.a bannerRequestBuilder = new d.b.b.a.a.e_2.a();
						bannerRequestBuilder.a(AdMobAdapter.class, adExtras);
						bannerAd.a(new d.b.b.a.a.e_2(bannerRequestBuilder));
						bannerAd.setVisibility(View.GONE);
					} else
						bannerAd.setVisibility(View.VISIBLE);
				} else {
					// A loaded ad gets its callback before it is shown, and interstitialAd itself
					// is not cleared here.
					if (interstitialAd != null) {
						interstitialAd.a(new InterstitialAdCallback(MainActivity.this));
						interstitialAd.b(MainActivity.this);
					} else {
						// While no ad is ready, the game scene restarts at once and a new load
						// starts, so a later show request can succeed.
						glView.restartScene();
						loadAd();
						Log.d("TAG", "The interstitial ad wasn't ready yet.");
					}
				}
			}
		});
    }

	@Override
	public void onStop() {
		super.onStop();
	}
}
