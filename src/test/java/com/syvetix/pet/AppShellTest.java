/*
 * Checks under Robolectric that the app's two wxapi entry activities are declared exported and can
 * be created and resumed.
 */
package com.syvetix.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.syvetix.pet.wxapi.WXEntryActivity;
import com.syvetix.pet.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void weChatEntriesAreExportedAndStart() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (Class<? extends Activity> entry : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            // An explicit intent for the app's own package; if an activity isn't declared,
            // resolveActivityInfo returns null and the next line throws.
            Intent intent = new Intent().setComponent(new ComponentName(BuildConfig.APPLICATION_ID, entry.getName()));
            assertTrue(intent.resolveActivityInfo(packageManager, 0).exported);
            // setup takes the activity through create, start and resume to visible; the activity
            // built must be of the class asked for.
            assertEquals(entry, Robolectric.buildActivity(entry, intent).setup().get().getClass());
        }
    }
}
