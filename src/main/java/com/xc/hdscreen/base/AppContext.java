package com.xc.hdscreen.base;

/**
 * Process-wide state shared between the managers.
 */
public class AppContext {

    /** Host of the user's platform server, from the server lookup (AccountManager.getLocaleIP). */
    public static String reginPlatform;

    /** Whether the last native device-parameter request (get_param) succeeded. */
    public static boolean getDeviceInfo = false;

    /** Action of the device-parameter request last sent to the native layer. */
    public static String setDeviceParamsTag;
}
