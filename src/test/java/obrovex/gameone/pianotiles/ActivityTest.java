/*
 * Drives MainActivity on a Robolectric StartExample host and checks what each renderer action
 * number starts or changes. act() runs one action and returns the intent it started. Actions 0 to
 * 3 give the store listing, a share chooser, a Facebook share and the promoted app, while 100 and
 * 101 set the banner's visibility and a play tap reaches the interstitial path. Package-manager
 * shadows decide which form each intent takes, and the last test walks the controller through
 * pause, resume and destroy.
 */
package obrovex.gameone.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import game.input.SoundManager;

/** MainActivity's store, share and promoted-app actions, its ad paths and its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * act(0) and act(3) are expected to open MARKET plus a package id; shared text carries LISTING
     * plus this app's package.
     */
    static final String PACKAGE = "obrovex.gameone.pianotiles", PROMOTED = "pocomasenodotgame.antsmasher";
    static final String MARKET = "market://details?id=", LISTING = "https://play.google.com/store/apps/details?id=";
    StartExample host;

    /** Runs the action as the renderer asks for it and returns the activity it started, if any. */
    Intent act(int action) {
        host.activity.handleAction(action);
        host.settle();
        // getNextStartedActivity removes the intent it returns, so each act call sees only what
        // its own action started, or null if it started nothing.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Makes the intent resolve to an activity of the given package. */
    static void handles(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The promoted-app test reads this class name back from the launched component.
        info.activityInfo.name = packageName + ".Main";
        packages().addResolveInfoForIntent(intent, info);
    }

    @Test
    public void actionsBelow100OpenListingShareAndPromotedListing() {
        // 0x20000 packs GL ES version 2.0, with the major version in the high 16 bits.
        host = new StartExample().start(0x20000);
        assertEquals(MARKET + PACKAGE, act(0).getDataString());
        Intent chooser = act(1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT; its text is the web listing, not
        // the market URI.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(LISTING + PACKAGE, shared.getStringExtra(Intent.EXTRA_TEXT));
        // no Facebook app: the web sharer; promoted app missing: its listing
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + LISTING + PACKAGE, act(2).getDataString());
        assertEquals(MARKET + PROMOTED, act(3).getDataString());
    }

    @Test
    public void storeListingOpensOnTheWebOnlyWithoutAStoreApp() {
        // With checkActivities on, Robolectric refuses intents that nothing resolves. With only a
        // browser for the web listing, action 0 must end there, and once a store handler exists
        // the same action must switch to the market URI.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse(LISTING + PACKAGE)), "browser");
        host = new StartExample().start(0x20000);
        assertEquals(LISTING + PACKAGE, act(0).getDataString());
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET + PACKAGE)), "store");
        assertEquals(MARKET + PACKAGE, act(0).getDataString());
    }

    @Test
    public void shareGoesToTheInstalledFacebookApp() {
        handles(new Intent(Intent.ACTION_SEND), "org.mail");
        // The Facebook package is registered second, so the share must pick it by package, not by
        // order.
        handles(new Intent(Intent.ACTION_SEND), "com.facebook.katana");
        host = new StartExample().start(0x20000);
        Intent shared = act(2);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals(LISTING + PACKAGE, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promotedAppLaunchesOnlyWhenInstalledAndEnabled() {
        PackageInfo promoted = new PackageInfo();
        promoted.packageName = PROMOTED;
        promoted.applicationInfo = new ApplicationInfo();
        promoted.applicationInfo.packageName = PROMOTED;
        packages().installPackage(promoted);
        // The package is installed and its launcher intent resolves, so action 3 is expected to
        // launch it directly.
        handles(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PROMOTED), PROMOTED);
        host = new StartExample().start(0x20000);
        assertEquals(PROMOTED + ".Main", act(3).getComponent().getClassName());
        // Disabling it while it stays installed sends action 3 back to the store page.
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting(PROMOTED,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(MARKET + PROMOTED, act(3).getDataString());
    }

    @Test
    public void adActionsDriveTheBannerAndTheInterstitial() {
        host = new StartExample().start(0x20000);
        // These actions start no activity, so only the banner's visibility is read.
        act(101);
        assertEquals(View.VISIBLE, host.activity.bannerAd.getVisibility());
        act(100);
        assertEquals(View.GONE, host.activity.bannerAd.getVisibility());
        Object shown = host.activity.interstitialAd;
        host.tap(540, 1152); // play: scene 1 waits on the interstitial (action 102)
        assertEquals(1, host.renderer.sceneIndex);
        assertTrue(host.renderer.elapsed < 10f);
        // A new interstitial object means another one was loaded; elapsed under 10 contrasts with
        // the 120 seen when none is loaded.
        assertNotSame(shown, host.activity.interstitialAd);
    }

    @Test
    public void withNoInterstitialLoadedTheSceneRestartsAtOnce() {
        host = new StartExample().start(0x20000);
        host.activity.interstitialAd = null;
        host.tap(540, 1152);
        assertEquals(1, host.renderer.sceneIndex);
        assertEquals(120f, host.renderer.elapsed, 0f);
        assertNotNull(host.activity.interstitialAd);
    }

    @Test
    public void pauseResumeAndDestroyFollowTheActivity() throws Exception {
        host = new StartExample().start(0x20000);
        SoundManager audio = host.renderer.audio;
        MediaPlayer music = new MediaPlayer();
        music.setDataSource("pass.mp3");
        music.prepare();
        music.start();
        // The player is handed to the sound manager on the GL thread, not on the test thread.
        host.onGlThread(() -> audio.music = music);
        host.controller.pause();
        host.settle();
        assertFalse(music.isPlaying());
        host.controller.resume();
        host.settle();
        assertTrue(music.isPlaying());
        // The full pause, stop and destroy sequence is expected to leave the sound pool null.
        host.controller.pause().stop().destroy();
        assertNull(audio.soundPool);
    }
}
