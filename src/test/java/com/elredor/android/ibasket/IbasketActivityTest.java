/*
 * Robolectric tests of IbasketActivity covering the splash over the game view, the translation
 * fallback, the mail and WhatsApp intents, how activity results are routed, the holding of game
 * events until the GL view is ready, immersive mode, the back key and exit. Two shadows replace
 * native entry points and log their arguments into static lists, which are emptied before each
 * test. Tests drive the lifecycle through ActivityController and then idle the main looper. The GL
 * view here posts queued events to that looper, so nothing queued runs until the looper is idled
 * or a controller step lets it run.
 */
package com.elredor.android.ibasket;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.safejni.SafeJNI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config applies both recording shadows to every test in the class, so no test reaches real
 * native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IbasketActivityTest.ShadowIbasketActivity.class, IbasketActivityTest.ShadowSafeJNI.class})
public class IbasketActivityTest {
    /** Records the native callbacks, which are no-ops under Robolectric. */
    @Implements(IbasketActivity.class)
    public static class ShadowIbasketActivity extends ShadowActivity {
        /**
         * The list is static because the shadowed method is static, so entries survive from one
         * test to the next unless they are cleared.
         */
        static final List<Long> callbacks = new ArrayList<>();

        @Implementation
        protected static void nativeCallback(long callback) {
            callbacks.add(callback);
        }
    }

    /** Records the results handed to SafeJNI's native half. */
    @Implements(SafeJNI.class)
    public static class ShadowSafeJNI {
        /**
         * This holds only the request codes, which is all the tests compare.
         */
        static final List<Integer> requestCodes = new ArrayList<>();

        @Implementation
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            requestCodes.add(requestCode);
        }
    }

    @Before
    public void clearRecords() {
        // Without this, an earlier test's records would leak into assertions such as the one that
        // requestCodes stays empty.
        ShadowIbasketActivity.callbacks.clear();
        ShadowSafeJNI.requestCodes.clear();
    }

    private static IbasketActivity launch() {
        // setup() runs create through postResume and makes the activity visible, but it gives no
        // window focus, so events queued for the game stay held.
        return Robolectric.buildActivity(IbasketActivity.class).setup().get();
    }

    private static void idle() {
        // This runs every task already due on the main looper, which is where the GL view posts
        // queued events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsSplashOverGameViewAndKeepsScreenOn() {
        IbasketActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content view is the frame holding the GL view, and child 1 is the splash
        // ImageView laid over it.
        assertSame(activity.getGLSurfaceView(), ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertNotNull(((ImageView) content.getChildAt(1)).getDrawable());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Reflection is needed because SafeJNI keeps the registered activity in a private field.
        assertSame(activity, ReflectionHelpers.getField(SafeJNI.INSTANCE, "activity"));
    }

    @Test
    public void translateTakesDeviceLanguageElseEnglishElseKey() {
        // Each default locale is set before a launch, so the activity is created under that
        // locale.
        Locale.setDefault(new Locale("es"));
        launch();
        assertEquals("JUGAR", IbasketActivity.translate("PLAY", true));
        Locale.setDefault(Locale.FRENCH);
        launch();
        // French has no PLAY entry, so English "Play" is used; "Quit" has no entry at all, so the
        // key itself comes back.
        assertEquals("Play", IbasketActivity.translate("PLAY", false));
        assertEquals("Quit", IbasketActivity.translate("Quit", false));
    }

    @Test
    public void hideSplashRemovesItOnce() {
        ViewGroup content = launch().findViewById(android.R.id.content);
        IbasketActivity.hideSplash();
        assertEquals(1, content.getChildCount());
        // The second call must do nothing, so only the game frame remains.
        IbasketActivity.hideSplash();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void openMailOffersSupportMail() {
        IbasketActivity activity = launch();
        IbasketActivity.openMail();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("iBasket Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void whatsAppResultCallsGameOnce() {
        ActivityController<IbasketActivity> controller = Robolectric.buildActivity(IbasketActivity.class).setup();
        IbasketActivity activity = controller.get();
        IbasketActivity.shareWhatsApp("Score 21", 42L);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("com.whatsapp", started.intent.getPackage());
        assertEquals("text/plain", started.intent.getType());
        assertEquals("Score 21", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Focus is given first, since the game callback goes through the held event queue.
        controller.windowFocusChanged(true);
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        // The result is delivered twice so the test can check the callback fires only once.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of(42L), ShadowIbasketActivity.callbacks);
        // The WhatsApp request code is handled by the activity itself and is never forwarded to
        // SafeJNI.
        assertTrue(ShadowSafeJNI.requestCodes.isEmpty());
    }

    @Test
    public void otherResultsGoToSafeJNI() {
        // 7 stands for any request code that is not WhatsApp's, and it must reach SafeJNI
        // unchanged.
        launch().onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(List.of(7), ShadowSafeJNI.requestCodes);
    }

    @Test
    public void eventsWaitForGlAndRunInOrder() {
        // The activity is built without setup() so that window focus can be given at a chosen
        // moment.
        ActivityController<IbasketActivity> controller = Robolectric.buildActivity(IbasketActivity.class).create().start().resume().visible();
        IbasketActivity activity = controller.get();
        List<String> ran = new ArrayList<>();
        // The activity registers this dispatcher with SafeJNI, so it and processEvent must share
        // one queue and keep "a" before "b".
        SafeJNI.JavaToNativeDispatcher dispatcher = ReflectionHelpers.getField(SafeJNI.INSTANCE, "dispatcher");
        dispatcher.dispatch(() -> ran.add("a"));
        activity.processEvent(() -> ran.add("b"));
        idle();
        assertEquals(List.of(), ran);
        controller.windowFocusChanged(true);
        // No idle() is needed here, because giving focus alone released both held events in
        // dispatch order.
        assertEquals(List.of("a", "b"), ran);
        activity.processEvent(() -> ran.add("c"));
        idle();
        assertEquals(List.of("a", "b", "c"), ran);
        // Pausing holds new events again, and "d" runs only after resume and an idle.
        controller.pause();
        activity.processEvent(() -> ran.add("d"));
        idle();
        assertEquals(List.of("a", "b", "c"), ran);
        controller.resume();
        idle();
        assertEquals(List.of("a", "b", "c", "d"), ran);
    }

    @Test
    public void systemBarsHiddenOnResumeAndAgainAfterReveal() {
        IbasketActivity activity = launch();
        View decor = activity.getWindow().getDecorView();
        int hidden = decor.getSystemUiVisibility();
        int sticky = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // A mask is used because other visibility bits may also be set; only the three immersive
        // bits are required.
        assertEquals(sticky, hidden & sticky);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // This simulates the system bars being revealed, as a swipe would do.
        activity.getGLSurfaceView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        // Re-hiding is due 2000 ms after the reveal: at 1999 ms the bars are still visible, and 1
        // ms later the original flags are back exactly.
        ShadowLooper.idleMainLooper(1999, MILLISECONDS);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(hidden, decor.getSystemUiVisibility());
    }

    @Test
    public void backKeyFinishesWithNoAdShowing() {
        IbasketActivity activity = launch();
        // The Chartboost stub never takes the back key, so the press falls through to finishing
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFromGameKillsProcess() {
        launch();
        IbasketActivity.exitFromGame();
        // Under Robolectric the process is not really killed; ShadowProcess only records the pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
