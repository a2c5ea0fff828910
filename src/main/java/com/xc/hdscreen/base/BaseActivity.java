/*
 * Gives each screen one broadcast receiver for the actions that it and its fragments list, a
 * progress dialog, and tag-based switching of content fragments. onCreate registers the screen's
 * own getActions(), and fragments can add theirs later through registerActions, which rebuilds the
 * receiver for the whole set. Each broadcast goes to action() when the screen lists it, and then,
 * unless requestAction2Fragment declines, to every added IFragment that lists it. Subclasses
 * override hasFragment, addFragment() and getFramentLayoutID so that showFragment can create,
 * hide, show or replace their fragments.
 */
package com.xc.hdscreen.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.xc.hdscreen.ui.dialog.ProcessDialog;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of every screen: receives the broadcasts that the screen and its fragments list in
 * getActions(), hosts the content fragments by tag, and shows the progress dialog.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 0: a shown fragment hides the previous one and keeps it; 1: it replaces the previous one,
     * so that it is made anew with the given arguments.
     */
    private int fragmentSwitchMode = 0;
    /**
     * Tag to class; showFragment creates a fragment from this only when none with the tag exists
     * or the existing one is discarded.
     */
    private final Map<String, Class<? extends Fragment>> fragmentClasses = new HashMap<>();
    /**
     * The fragment shown last; showing another tag hides it in mode 0 or removes it in mode 1.
     */
    private Fragment contentFragment;
    private Dialog prodialog;
    /**
     * -1 leaves the status bar as the theme sets it.
     */
    private int statusColor = -1;
    /**
     * The union of every action registered so far; the set ignores duplicates and keeps the order
     * in which actions were added.
     */
    private final Set<String> registeredActions = new LinkedHashSet<>();
    /**
     * One receiver for all registered actions, replaced each time the set grows.
     */
    private BroadcastReceiver receiver;

    /**
     * @param color 0 (Color.TRANSPARENT) for a transparent status bar, else a colour resource id
     */
    protected void setStatusColor(int color) {
        // onCreate reads this only once, so the call has effect only before super.onCreate.
        statusColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debugLog(getClass().getName() + "##onCreate running");
        // The screen is registered with the application object while that object exists, and
        // onDestroy removes it again.
        if (MyApplication.application != null) {
            MyApplication.application.addActivity(this);
        }
        // Color.TRANSPARENT is 0, so setStatusColor(0) makes the bar translucent; any other value
        // except -1 is resolved here as a colour resource id.
        if (statusColor == Color.TRANSPARENT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (statusColor != -1) {
            getWindow().setStatusBarColor(getResources().getColor(statusColor));
        }
        prodialog = new ProcessDialog(this);
        prodialog.setCanceledOnTouchOutside(false);
        List<String> actions = getActions();
        if (actions != null) {
            registerActions(actions);
        }
        if (hasFragment()) {
            addFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before the screen goes keeps a shown dialog from outliving its
        // window.
        dismissProgressDialog();
        if (receiver != null) {
            unregisterReceiver(receiver);
            // Cleared so that registerActions does not unregister a receiver that is already gone.
            receiver = null;
        }
        if (MyApplication.application != null) {
            MyApplication.application.destoryActivity(this);
        }
        super.onDestroy();
    }

    public void showProgressDialog() {
        // Skipped while finishing, because the window is going away.
        if (prodialog != null && !prodialog.isShowing() && !isFinishing()) {
            prodialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (prodialog != null && prodialog.isShowing()) {
            prodialog.dismiss();
        }
    }

    /**
     * The broadcast actions this screen receives in action().
     */
    public List<String> getActions() {
        // Null registers no actions of the screen's own.
        return null;
    }

    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        LogUtil.debugLog(getClass().getName() + "##action action = %s", action);
    }

    /**
     * Whether an action is also handed to the fragments that list it.
     */
    public boolean requestAction2Fragment(String action) {
        // Returning false keeps that action from the fragments, even from those that list it.
        return true;
    }

    /**
     * Adds actions to the ones received (the screen's own and those of its fragments).
     */
    public void registerActions(List<String> actions) {
        // If every action is already registered, the current receiver stays: with {A, B}
        // registered, [B] returns here, while [B, C] adds C and rebuilds the receiver for A, B and
        // C.
        if (actions == null || registeredActions.containsAll(actions)) {
            return;
        }
        registeredActions.addAll(actions);
        if (receiver != null) {
            // The old receiver is dropped first so that each broadcast is delivered only once.
            unregisterReceiver(receiver);
        }
        IntentFilter filter = new IntentFilter();
        for (String action : registeredActions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver itself is passed on so that handlers get the instance that received
                // the broadcast.
                dispatchAction(intent.getAction(), intent, this);
            }
        };
        registerReceiver(receiver, filter);
    }

    private void dispatchAction(String action, Intent intent, BroadcastReceiver r) {
        if (action == null) {
            return;
        }
        // The screen's list is read again on every broadcast, so an action registered only by a
        // fragment never reaches the screen's action().
        List<String> own = getActions();
        if (own != null && own.contains(action)) {
            action(action, intent, r);
        }
        if (!requestAction2Fragment(action)) {
            return;
        }
        // Iterates over a copy, so a handler that adds or removes fragments does not change the
        // list being walked.
        for (Fragment fragment : new ArrayList<>(getSupportFragmentManager().getFragments())) {
            // Fragments that are detached or not yet added get nothing, even when they list the
            // action.
            if (fragment instanceof IFragment && fragment.isAdded()) {
                List<String> actions = ((IFragment) fragment).getActions();
                if (actions != null && actions.contains(action)) {
                    ((IFragment) fragment).action(action, intent, r);
                }
            }
        }
    }

    public void setFragmentSwitchMode(int mode) {
        fragmentSwitchMode = mode;
    }

    /**
     * @return the container of a fragment tag; 0 when the layout places it itself
     */
    public int getFramentLayoutID(String fragmentTag) {
        // Returning 0 keeps showFragment from creating the fragment for that tag.
        return 0;
    }

    public boolean hasFragment() {
        return false;
    }

    /**
     * Hook: subclasses register their fragments here with addFragment(tag, class).
     */
    public void addFragment() {
    }

    public void addFragment(String tag, Class<? extends Fragment> fragmentClass) {
        fragmentClasses.put(tag, fragmentClass);
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    public void showFragment(String fragmentTag) {
        showFragment(fragmentTag, null);
    }

    public void showFragment(String fragmentTag, Bundle args) {
        // An empty tag, or a screen that is finishing, is ignored.
        if (TextUtils.isEmpty(fragmentTag) || isFinishing()) {
            return;
        }
        int container = getFramentLayoutID(fragmentTag);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(fragmentTag);
        // When the fragment is already current and no arguments are given, there is nothing to do.
        if (fragment != null && fragment == contentFragment && args == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (contentFragment != null && contentFragment != fragment) {
            if (fragmentSwitchMode == 1) {
                transaction.remove(contentFragment);
            } else {
                transaction.hide(contentFragment);
            }
        }
        // An existing fragment is discarded in mode 1, or whenever arguments are given, so that it
        // is rebuilt with those arguments.
        if (fragment != null && (fragmentSwitchMode == 1 || args != null)) {
            transaction.remove(fragment);
            fragment = null;
        }
        if (fragment == null) {
            Class<? extends Fragment> fragmentClass = fragmentClasses.get(fragmentTag);
            // Returning here leaves the transaction uncommitted, so the previous fragment stays
            // shown and contentFragment is unchanged.
            if (fragmentClass == null || container == 0) {
                return;
            }
            try {
                // newInstance needs a public no-argument constructor; a failure is logged and the
                // transaction is dropped in the same way.
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                LogUtil.e("BaseActivity", "cannot create " + fragmentClass + ": " + e);
                return;
            }
            if (args != null) {
                fragment.setArguments(args);
            }
            transaction.add(container, fragment, fragmentTag);
        } else {
            transaction.show(fragment);
        }
        contentFragment = fragment;
        // commitAllowingStateLoss also runs after the state is saved, at the cost of this change
        // being missing when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public int getStatusHeight() {
        int statusHeight = 0;
        // Looks up the framework's status_bar_height dimension; when the id is not found, the
        // height stays 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resId);
        }
        return statusHeight;
    }

    /**
     * Finishes every screen of the app.
     */
    public void exitApp() {
        if (MyApplication.application != null) {
            // The application's screens are finished first, and then this screen.
            MyApplication.application.exit();
        }
        finish();
    }
}
