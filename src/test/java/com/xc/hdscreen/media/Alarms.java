package com.xc.hdscreen.media;

import static com.xc.hdscreen.AppTestBase.awaitBroadcast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.xc.hdscreen.bean.EventDeviceList;
import com.xc.hdscreen.manage.ChatManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The alarm messages the server replacement seeds at a device's first binding: twelve, two hours apart
 * (less up to half an hour each), the newest two hours before the seeding.
 */
final class Alarms {

    static final long HOUR = 3600000L;

    private Alarms() {
    }

    /** The time (ms) of the device's newest message, from the app's device list. */
    static long newest(String deviceId) throws Exception {
        Intent reply = awaitBroadcast("com.longse.freeip.geteventmsgdevicelist", () -> ChatManager.getInstace().getMsgDeviceList());
        Bundle bundle = reply.getBundleExtra("responseDatakey");
        for (EventDeviceList device : (List<EventDeviceList>) bundle.getSerializable("responseDatakey")) {
            if (deviceId.equals(device.getDevice_id())) {
                return Long.parseLong(device.getLast_time());
            }
        }
        throw new AssertionError("no messages of " + deviceId);
    }

    /**
     * Sets the default time zone so that the newest message shows at 11:00: then the device's six newest
     * messages fall on that day (01:00-11:00, give or take half an hour) and the six others on the day before.
     */
    static void splitIntoTwoDays(long newest) {
        long offset = 11 * HOUR - Math.floorMod(newest, 24 * HOUR);
        if (offset < -12 * HOUR) {
            offset += 24 * HOUR;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "media-test"));
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
