/*
 * A serializable holder for the five credential and device strings. ExGetWebUrlModel reads them to
 * build a signed registration request.
 */
package com.xc.hdscreen.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExDeviceInfo implements Serializable {
    public String appKey;
    public String appSecret;
    public String dv_names;
    public String gid;
    public String org_serials;

    /**
     * The order is appKey, appSecret, gid, org_serials, dv_names, which differs from the field
     * order. Null fields become null entries.
     */
    public String[] toArray () {
        List<String> info = new ArrayList<String>();
        info.add(appKey);
        info.add(appSecret);
        info.add(gid);
        info.add(org_serials);
        info.add(dv_names);
        return info.toArray(new String[0]);
    }
}
