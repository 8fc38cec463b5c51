/*
 * Drives GsNativeActivity once under Robolectric and prints what it reports rather than asserting.
 * It shows UI strings looked up by name, the storage prefix, the API level and the system UI
 * flags. It then prints the music player's state as the main looper's clock advances, as the
 * activity pauses and resumes, and as stopMp3 runs twice. The play helper reads the player's
 * shadow state, so it runs only while startMp3 has left activity.mediaPlayer set.
 */
package uk.co.torvalia.gs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** The start (mvn -q test -Dtest=GsLaunch): launches the activity and makes native code's calls. */
@RunWith(RobolectricTestRunner.class)
public class GsLaunch {
    @Test
    public void launch() {
        ActivityController<GsNativeActivity> controller =
                Robolectric.buildActivity(GsNativeActivity.class).create().start().resume();
        GsNativeActivity activity = controller.get();
        // no_such_string is not a resource, so its line shows what getUiString returns for an
        // unknown name.
        for (String name : new String[] {"app_name", "game_over_dialog_title", "no_such_string"}) {
            System.out.println("getUiString(\"" + name + "\"): " + activity.getUiString(name));
        }
        System.out.println("getInternalStoragePrefix(): " + activity.getInternalStoragePrefix());
        System.out.println("getApiLevel(): " + activity.getApiLevel());
        System.out.println("system UI flags: 0x"
                + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));

        // In place of the device's decoder: a track lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
        activity.startMp3("music.mp3");
        play(activity, 0, "started");
        // A 2.5 s advance spans two ends of the one-second track, so this printed state shows what
        // the player does at each completion.
        play(activity, 2500, "after 2.5 s");
        controller.pause();
        play(activity, 0, "after pause");
        controller.resume();
        play(activity, 0, "after resume");
        for (String call : new String[] {"stopMp3()", "a second stopMp3()"}) {
            activity.stopMp3();
            System.out.println("after " + call + ": " + activity.mediaPlayer + ", " + activity.mp3);
        }
        controller.pause().stop().destroy();
    }

    private static void play(GsNativeActivity activity, long millis, String step) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        System.out.println("music " + step + ": " + shadowOf(activity.mediaPlayer).getState());
    }
}
