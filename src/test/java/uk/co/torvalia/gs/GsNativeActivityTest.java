/*
 * Checks GsNativeActivity under Robolectric: its volume stream, string lookup, storage prefix,
 * system UI flags for each SDK range, and how the music player follows startMp3, the lifecycle and
 * stopMp3. JUnit builds a new test instance for each test, so the field initialisers give every
 * test its own fully set-up activity. The music tests supply a one-second track through
 * ShadowMediaPlayer's provider and then advance the main looper's clock so playback events run.
 */
package uk.co.torvalia.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.torvalia.gs.GsNativeActivity.UI_VISIBILITY_FLAGS_SDK_11_TO_13;
import static uk.co.torvalia.gs.GsNativeActivity.UI_VISIBILITY_FLAGS_SDK_14_TO_18;
import static uk.co.torvalia.gs.GsNativeActivity.UI_VISIBILITY_FLAGS_SDK_19_UPWARDS;

import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import mxk.gs.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GsNativeActivityTest {
    /**
     * setup() runs the lifecycle through resume, so every test starts with a resumed, visible
     * activity.
     */
    private final ActivityController<GsNativeActivity> controller =
            Robolectric.buildActivity(GsNativeActivity.class).setup();
    private final GsNativeActivity activity = controller.get();
    private final View decor = activity.getWindow().getDecorView();

    @Test
    public void launchLoadsTheManifestsLibraryAndSetsTheMusicStream() {
        assertTrue(activity.isResumed());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void uiStringsComeFromStringResourcesByName() {
        assertEquals(activity.getString(R.string.game_over_dialog_message),
                activity.getUiString("game_over_dialog_message"));
        // An unknown name yields the literal "<undefined>", not null or an exception.
        assertEquals("<undefined>", activity.getUiString("no_such_string"));
    }

    @Test
    public void internalStoragePrefixIsTheFilesDirectoryWithOneSlash() {
        assertEquals(activity.getFilesDir() + "/", activity.getInternalStoragePrefix());
    }

    @Test
    public void immersiveFullScreenIsSetAtLaunchAndKeptWhenTheBarsComeBack() {
        assertEquals(UI_VISIBILITY_FLAGS_SDK_19_UPWARDS, decor.getSystemUiVisibility());
        // Clearing the flags and dispatching the change imitates the bars coming back; the
        // activity's listener has to put the immersive flags back.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(UI_VISIBILITY_FLAGS_SDK_19_UPWARDS, decor.getSystemUiVisibility());
        // This time the flags are cleared without a dispatch, so only the pause and resume path
        // can restore them.
        decor.setSystemUiVisibility(0);
        controller.pause().resume();
        assertEquals(UI_VISIBILITY_FLAGS_SDK_19_UPWARDS, decor.getSystemUiVisibility());
    }

    @Test
    public void olderSdksGetTheirOwnSystemUiFlags() {
        // SDK_INT is a static field changed through reflection, so the finally block restores the
        // real value even when an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
            activity.setSystemUiVisibility();
            assertEquals(UI_VISIBILITY_FLAGS_SDK_14_TO_18, decor.getSystemUiVisibility());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 12);
            activity.setSystemUiVisibility();
            assertEquals(UI_VISIBILITY_FLAGS_SDK_11_TO_13, decor.getSystemUiVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Advances the main looper's clock by millis, running any player callbacks that fall due, then
     * returns the player's shadow state; activity.mediaPlayer must be non-null here.
     */
    private State musicAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(activity.mediaPlayer).getState();
    }

    @Test
    public void musicLoopsByRestartingAtEachCompletion() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
        activity.startMp3("music.mp3");
        assertEquals(State.STARTED, musicAfter(0));
        // 2500 ms covers two completions of the 1000 ms track, so STARTED here means each
        // completion restarted playback.
        assertEquals(State.STARTED, musicAfter(2500));
    }

    @Test
    public void musicPausesResumesAndStopsWithTheActivity() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
        activity.startMp3("music.mp3");
        musicAfter(100);
        controller.pause();
        assertEquals(State.PAUSED, musicAfter(100));
        controller.resume();
        assertEquals(State.STARTED, musicAfter(100));
        activity.stopMp3();
        assertNull(activity.mp3);
        assertNull(activity.mediaPlayer);
        // A second stopMp3, with both fields already null, must not throw.
        activity.stopMp3();
    }

    @Test
    public void aMissingTrackLeavesTheMusicUnstarted() {
        // With no media info for this name, startMp3 leaves both fields null, and the lifecycle
        // calls and stopMp3 that follow must cope with having no player.
        activity.startMp3("no-such.mp3");
        assertNull(activity.mp3);
        assertNull(activity.mediaPlayer);
        controller.pause().resume();
        activity.stopMp3();
    }
}
