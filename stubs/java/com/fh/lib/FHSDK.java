/*
 * Stand-in for the fisheye lens SDK (com.fh.lib.FHSDK); no lens correction is done. It answers the
 * one call the app makes, the largest vertical view angle of a fisheye window.
 */
package com.fh.lib;

public class FHSDK {

    /** The stand-in's fisheye lens can tilt its view up to this many degrees. */
    private static final float MAX_V_DEGREES = 60.0f;

    /**
     * Largest vertical view angle, in degrees, of the fisheye window hwin (GLFrameRenderer.hwin).
     */
    public static float getMaxVDegress(int hwin) {
        return MAX_V_DEGREES;
    }
}
