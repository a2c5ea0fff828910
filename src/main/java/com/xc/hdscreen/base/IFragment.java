package com.xc.hdscreen.base;

import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.List;

/**
 * What the host activity calls on its fragments.
 */
public interface IFragment {

    /** Whether the fragment follows the device orientation. */
    boolean shouldScreenChangeListener();

    void showFragment(String fragmentClassName);

    /** Broadcast actions this fragment wants; null for none. */
    List<String> getActions();

    void action(String action, Intent intent, BroadcastReceiver receiver);

    void onShow();

    void onHide();
}
