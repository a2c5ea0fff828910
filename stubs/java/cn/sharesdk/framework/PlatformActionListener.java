/*
 * Stand-in for ShareSDK's listener (cn.sharesdk.framework.PlatformActionListener), part of the
 * ShareSDK sign-in stand-in: how a Platform answers an action such as Platform.ACTION_USER_INFOR.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
