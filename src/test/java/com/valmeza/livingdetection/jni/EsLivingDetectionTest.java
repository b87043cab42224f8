/*
 * Checks the static entry points of EsLivingDetection under Robolectric. It covers the init reply
 * built from device settings and build fields, the process values for tiny raw YUV and RGB frames,
 * and the lower clamp on the colour delay.
 */
package com.valmeza.livingdetection.jni;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void verifyInitAnswersWithTheInitMessage() {
        // Fixing ANDROID_ID makes the deviceId in the init JSON predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        LDTResult result = EsLivingDetection.verifyInit(app, 1);
        assertEquals(JNIUtil.getInitMsg(app), result.data);
        assertEquals("{\"sdkVersion\":\"1.5.1\",\"osVersion\":\"" + Build.VERSION.RELEASE + "\",\"deviceModel\":\"" + Build.MODEL
                + "\",\"appName\":\"Pet\",\"bundleId\":\"com.syvetix.pet\",\"deviceId\":\"a1b2c3d4\",\"isRoot\":\"0\"}", result.data);
        assertEquals(JNIUtil.getDeviceID(app), result.msg);
    }

    @Test
    public void rawYuvAndRgbFramesAreDetected() {
        // The same 48 bytes of value 150 are passed as both YUV and RGB, and declaring the frame
        // as 4x5 instead of 4x4 gives process 0.
        byte[] frame = new byte[48];
        Arrays.fill(frame, (byte) 150);
        assertEquals(27, EsLivingDetection.startDetectWithYUVData(app, "1-raw", frame, 4, 4, -1).process);
        assertEquals(53, EsLivingDetection.startDetectWithRGBData(app, "1-raw", frame, 4, 4, -1).process);
        assertEquals(0, EsLivingDetection.startDetectWithRGBData(app, "1-raw", frame, 4, 5, -1).process);
    }

    @Test
    public void colourDelayHasA250MillisecondFloor() {
        // A value below 250 is raised to 250, while 400 is kept as given.
        EsLivingDetection.setColorDelayTime(100);
        assertEquals(250, EsLivingDetection.getColorDelayTime());
        EsLivingDetection.setColorDelayTime(400);
        assertEquals(400, EsLivingDetection.getColorDelayTime());
    }
}
