/*
 * Runs a worker through up to two steps. Each step calls runWork, and only if it returns true does
 * the thread wait, up to five seconds, on the static lock for a message that sendMessage stores
 * from another thread. runMsgCallback then decides whether step 1 runs. With the base runWork,
 * which runs workContent and returns false, run ends after step 0.
 */
package com.xc.hdscreen.ui.player;

import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.LogUtil;

public abstract class PlayerWorkerRunnable implements Runnable {

	private static final String TAG = "PlayerWorkerRunnable";

	/**
	 * Static, so it is shared by every worker. Its notifyAll wakes every waiter, and each one
	 * checks for its own message.
	 */
	public static Object lock = new Object();

	private static final int LOCK_TIME_OUT = 5000;
	
	private JniResponseBean nativeMsg;
	
	private String playerId;
	
	private String deviceId;

	public boolean isShouldMsg(JniResponseBean msg) {
		return false;
	}
	
	public void error(){
		
	}

	/** 生产者线程通知消费者接口 */
	public void sendMessage(JniResponseBean msg) {
		if (msg != null) {
			LogUtil.debugLog(TAG+"##sendMessage msg = %s",msg.toString());
			// The device id must match exactly; a worker built with the one-argument constructor
			// has deviceId "", so only messages with an empty device id pass.
			if (msg.getDeviceId().equals(deviceId)) {
				if (isShouldMsg(msg)) {
					nativeMsg = msg;
					workRunOver();
				}
			}
		}
	}

	private void workRunOver() {
		synchronized (lock) {
			LogUtil.debugLog(TAG+"##workRunOver thread name = %s,thread id = %d",Thread.currentThread().getName(),Thread.currentThread().getId());
			lock.notifyAll();
		}
	}

	/** step 1生产者消息获取成功 */
	public boolean runMsgCallback(JniResponseBean msg,int step) {
		return false;
	}

	/** 生产者需要处理的生产消息 */
	public boolean runWork(int step) {
		LogUtil.debugLog("PlayerQueueWaitThread##runWork start workContent step = %d",step);
		workContent();
		LogUtil.debugLog("PlayerQueueWaitThread##runWork stop workContent step = %d",step);
		return false;
	}
	
	/** 生产者内容 */
	public abstract void workContent();

	@Override
	public void run() {
		try {
			int step = 0;
			while (step < 2) {
				LogUtil.debugLog(TAG+"##run start for step = %d",step);
				boolean is_run_step2 = runWork(step);
				if (is_run_step2) {
					LogUtil.debugLog(TAG+"##run wait thread name = %s,thread id = %d",Thread.currentThread().getName(),Thread.currentThread().getId());
					LogUtil.debugLog(TAG+"##run wait step = %d",step);
					synchronized (lock) {
						long deadline = System.currentTimeMillis() + LOCK_TIME_OUT;
						long remaining = LOCK_TIME_OUT;
						// Looping on the condition with a recomputed remaining time ignores
						// wakeups meant for other workers and spurious ones, so the total wait
						// stays at 5000 ms.
						while ((nativeMsg == null || !isShouldMsg(nativeMsg)) && remaining > 0) {
							lock.wait(remaining);
							remaining = deadline - System.currentTimeMillis();
						}
						LogUtil.debugLog(TAG+"##run wait");
					}
					LogUtil.debugLog(TAG+"##run wait outside");
					// After a timeout nativeMsg is still null, so the callback is skipped and the
					// loop still moves on to the next step.
					if (nativeMsg != null) {
						LogUtil.debugLog(TAG+"##run msg step = %d,msg = %s",step,nativeMsg.toString());
						boolean isRunNext = runMsgCallback(nativeMsg,step);
						// Reset so the next step waits for a fresh message instead of reusing this
						// one.
						nativeMsg = null;
						if (!isRunNext) {
							break;
						}
					}
				} else {
					break;
				}
				
				step++;
			}
			LogUtil.debugLog(TAG+"##run over");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生产者线程
	 * 
	 * @param playerid
	 */
	
	public PlayerWorkerRunnable(String playerid) {
		this.playerId = playerid;
		this.deviceId = "";
	}

	public PlayerWorkerRunnable(String playerid,String deviceId) {
		this.playerId = playerid;
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getPlayerId() {
		return playerId;
	}
}
