package com.xc.hdscreen.manage;

import android.content.Context;

/**
 * A manager singleton, initialised once with the application context (MyApplication.setManager).
 */
public interface IManager {

    void init(Context ctx);
}
