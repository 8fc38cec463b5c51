/*
 * Loads the lib_name library, then runs Activity.onCreate; unlike Android's NativeActivity, it has
 * no default library name and never starts the native code.
 */
package uk.co.torvalia.gs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for Android's native-activity glue under Robolectric: onCreate loads the library that
 * the meta-data android.app.lib_name names, then runs Activity.onCreate.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity nativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) throws Exception {
        System.loadLibrary(nativeActivity.getPackageManager().getActivityInfo(
                nativeActivity.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString(NativeActivity.META_DATA_LIB_NAME));
        reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
