package com.xc.hdscreen.ui.player;

import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.LogUtil;

/**
 * A job of a PlayerQueueWaitThread with at most two steps, 0 and 1. runWork returns true when the
 * thread should wait for a native message that isShouldMsg accepts; runMsgCallback then gets it.
 * The flags tell how far the job got.
 */
public abstract class WaitRunnable {

	/** 设备id加通道, 用于删除同一设备的任务 */
	private String deviceId;

	private boolean createPlayer = false;

	private boolean createSession = false;

	private boolean hasStreamInfo = false;

	public WaitRunnable() {
	}

	public WaitRunnable(String deviceIdAndChannel) {
		this.deviceId = deviceIdAndChannel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/** 生产者内容 */
	public abstract void workContent();

	/** 生产者需要处理的生产消息; false = 没有要等待的消息 */
	public boolean runWork(int step) {
		LogUtil.debugLog("WaitRunnable##runWork start workContent step = %d", step);
		workContent();
		LogUtil.debugLog("WaitRunnable##runWork stop workContent step = %d", step);
		return false;
	}

	public boolean isShouldMsg(JniResponseBean msg) {
		return false;
	}

	/** step 1生产者消息获取成功 */
	public boolean runMsgCallback(JniResponseBean msg, int step) {
		return false;
	}

	/** 超时或被清除 */
	public void error() {
	}

	public boolean isCreatePlayer() {
		return createPlayer;
	}

	public void setCreatePlayer(boolean createPlayer) {
		this.createPlayer = createPlayer;
	}

	public boolean isCreateSession() {
		return createSession;
	}

	public void setSession() {
		this.createSession = true;
	}

	public boolean isHasStreamInfo() {
		return hasStreamInfo;
	}

	public void setStreamInfo() {
		this.hasStreamInfo = true;
	}
}
