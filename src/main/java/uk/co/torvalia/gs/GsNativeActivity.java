/*
 * Hosts a native game library, keeps the system bars hidden or dimmed, and plays a looping
 * background MP3 from the app's assets. Music state in the mp3, mediaPlayer and mp3Prepared fields
 * is shared by the lifecycle callbacks and the playback helpers: startMp3 must run first, onPause
 * and onResume then pause and resume it, and stopMp3 frees it. The native notifyMp3Start callback
 * reports each time playback starts. Other helpers return the internal storage path, a string
 * resource looked up by name, and the API level.
 */
package uk.co.torvalia.gs;

import android.app.NativeActivity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;

public class GsNativeActivity extends NativeActivity {

    public AssetFileDescriptor mp3 = null;
    public MediaPlayer mediaPlayer = null;
    /**
     * Set true only in onPrepared; pause and unpause check it because calling pause or start on a
     * player that is still preparing is an invalid state.
     */
    boolean mp3Prepared = false;

    static {
        // Loading in the static initializer binds native methods such as notifyMp3Start before any
        // instance exists.
        System.loadLibrary("gs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // From KitKat on, the flags are reapplied each time system UI visibility changes, so the
        // bars return to their hidden state after being shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setSystemUiVisibility();

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setSystemUiVisibility();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMp3();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unpauseMp3();

        // Reapplied on every resume, since the bars may be visible when the activity returns to
        // the foreground.
        setSystemUiVisibility();
    }

    /**
     * Picks the flag set for the running API level: for example, API 16 gets LOW_PROFILE plus
     * FULLSCREEN, API 19 and above get the immersive sticky set, and anything below 14 gets
     * LOW_PROFILE only.
     */
    void setSystemUiVisibility() {
        int flags = UI_VISIBILITY_FLAGS_SDK_11_TO_13;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = UI_VISIBILITY_FLAGS_SDK_19_UPWARDS;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags = UI_VISIBILITY_FLAGS_SDK_14_TO_18;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    String getInternalStoragePrefix() {
        String internalStorageDirectory = getFilesDir().getAbsolutePath();
        // A path without a trailing slash gets one appended, so a caller can concatenate a file
        // name directly.
        if (!internalStorageDirectory.endsWith("/")) {
            internalStorageDirectory = internalStorageDirectory + "/";
        }
        return internalStorageDirectory;
    }

    /**
     * Playback does not begin here: prepareAsync returns at once, and the player starts later in
     * onPrepared.
     */
    void startMp3(String mp3Resource) {
        try {
            mp3 = getAssets().openFd(mp3Resource);

            mediaPlayer = new MediaPlayer();
            // Cleared before preparing so that pause and unpause do nothing until this player is
            // ready.
            mp3Prepared = false;
            mediaPlayer.setLooping(false);
            mediaPlayer.setDataSource(
                    mp3.getFileDescriptor(),
                    mp3.getStartOffset(),
                    mp3.getLength()
            );
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // When the track finishes, start it again so the music loops.
            mediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Initiate looping the music by starting it playing again.
                        mediaPlayer.start();

                        // Fires on every loop restart as well as on the first start in onPrepared.
                        notifyMp3Start();
                    }
                }
            );

            // This OnPreparedListener will set the music playing once it is ready.
            mediaPlayer.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    // Called when the media file is ready for playback.
                    public void onPrepared(MediaPlayer mp) {
                        mp3Prepared = true;
                        mediaPlayer.start();

                        notifyMp3Start();
                    }
                }
            );

            mediaPlayer.prepareAsync();
        } catch (IOException iox1) {
            // On an IOException both resources are released, closing errors are ignored, and both
            // fields are nulled so the other helpers return early.
            if (mediaPlayer != null) mediaPlayer.release();
            try {
                if (mp3 != null) mp3.close();
            } catch (IOException iox2) {
            }
            mp3 = null;
            mediaPlayer = null;
        }
    }

    void pauseMp3() {
        if (mp3 == null || mediaPlayer == null || !mp3Prepared) return;
        mediaPlayer.pause();
    }

    void unpauseMp3() {
        if (mp3 == null || mediaPlayer == null || !mp3Prepared) return;
        mediaPlayer.start();
    }

    void stopMp3() {
        // Unlike pause and unpause, this does not require mp3Prepared. Nulling both fields
        // afterwards makes later calls to pause, unpause or stop return at once.
        if (mp3 == null || mediaPlayer == null) return;

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;

        try {
            mp3.close();
        } catch (IOException iox1) {
        }
        mp3 = null;
    }

    native void notifyMp3Start();

    String getUiString(String ident) {
        String value = "<undefined>";
        try {
            Resources res = getResources();
            // getIdentifier returns 0 when no string resource has that name, so the "<undefined>"
            // fallback is kept.
            int resId = res.getIdentifier(ident, "string", getPackageName());
            if (resId != 0) {
                value = res.getString(resId);
            }
        } catch (Resources.NotFoundException nfx1) {
        }
        return value;
    }

    int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * These are the three flag sets chosen by setSystemUiVisibility, from API level 11 to 13, 14
     * to 18, and 19 upwards.
     */
    final static int UI_VISIBILITY_FLAGS_SDK_11_TO_13 =
                                    View.SYSTEM_UI_FLAG_LOW_PROFILE;

    final static int UI_VISIBILITY_FLAGS_SDK_14_TO_18 =
                                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

    final static int UI_VISIBILITY_FLAGS_SDK_19_UPWARDS =
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
}
