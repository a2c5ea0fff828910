/*
 * Builds a ChooseItem from a JSON string. Player id, stream count and mode go on the item itself,
 * and device id, model and name go on a nested EqupInfo.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

public class PaserChooseItem {
    public static ChooseItem PaserSelectDevice(String JSON){
        ChooseItem chooseItem  = new ChooseItem();
        EqupInfo info = new EqupInfo();
        try {
            JSONObject object = new JSONObject(JSON);
            chooseItem.setPlayerId(object.getInt("playerId"));
            chooseItem.setDeviceStreams(object.getInt("deviceStreams"));
            chooseItem.setMode(object.getInt("mode"));
            info.setEqupId(object.getString("deviceId"));
            info.setEquoModle(object.getString("deviceModle"));
            info.setDeviceName(object.getString("deviceName"));
            chooseItem.setInfo(info);
        } catch (Exception e) {
            // Any parse or missing-key error is only printed. The item is still returned, and if
            // the error comes before setInfo it has no info attached.
            e.printStackTrace();
        }
        return  chooseItem;
    }
}
