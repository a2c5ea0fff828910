/*
 * Runs queued WaitRunnable tasks one at a time on this thread, each in up to two steps, and each
 * step can wait for a matching native reply. offerRunnable adds tasks and starts the thread on
 * first use. run() polls the queue, calls runWork(step), then blocks on the shared lock until
 * sendMessage stores a reply the current task accepts (isShouldMsg) and notifies, or until 40
 * seconds pass. The reply is passed to runMsgCallback. clear and delSameDeviceIdRunnable drop
 * pending tasks and report each one through error().
 */
package com.xc.hdscreen.ui.player;

import android.text.TextUtils;

import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.LogUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 任务队列线程
 */
public class PlayerQueueWaitThread extends Thread {
    //超时时间40秒
    private static final int LOCK_TIME_OUT = 40 * 1000;
    /**
     * Static, so one monitor is shared by every instance: a notifyAll from any queue wakes the
     * waiting threads of all of them, and each re-checks its own nativeMsg.
     */
    public static Object lock = new Object();

    private Queue<WaitRunnable> mWorkerQueue;
    /**
     * The task run() is working on; sendMessage keeps a reply only if this task accepts it.
     */
    private WaitRunnable workRunnable;
    /**
     * Reply handed from sendMessage to run(); run() sets it back to null after each callback, so
     * the next step waits for a fresh one.
     */
    private JniResponseBean nativeMsg;
    /**
     * Set by run(), under this object's monitor, when it finds the queue empty and is about to end.
     */
    private boolean mWorkerDone;


    /**
     * Key given to the constructor; it prefixes every log line and is what getDeviceId returns.
     */
    private String deviceIdAndChannel = "";
    private static final String TAG = "PlayerQueueWaitThread##";

    public PlayerQueueWaitThread(String deviceId) {
        this.mWorkerQueue = new ConcurrentLinkedQueue<>();
        this.deviceIdAndChannel = deviceId;
    }

    public String getDeviceId() {
        return deviceIdAndChannel;
    }

    /**
     * Fails and removes every queued task whose device id equals deviceId. The task run() has
     * already polled is no longer in the queue and is left alone. The loop walks a copy, so
     * removals do not change the collection being iterated.
     */
    public synchronized void delSameDeviceIdRunnable(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        LogUtil.debugLog(TAG + deviceIdAndChannel + "##delSameDeviceIdRunnable deviceId = %s", deviceId);
        Queue<WaitRunnable> runnableQueue = new LinkedList<>();
        runnableQueue.addAll(mWorkerQueue);
        LogUtil.debugLog(TAG + deviceIdAndChannel + "##delSameDeviceIdRunnable del before size = %d", mWorkerQueue.size());
        for (WaitRunnable waitRunnable : runnableQueue) {
            if (waitRunnable != null && deviceId.equals(waitRunnable.getDeviceId())) {
                waitRunnable.error();
                LogUtil.debugLog(TAG + deviceIdAndChannel + "##delSameDeviceIdRunnable del deviceId = %s", waitRunnable.getDeviceId());
                mWorkerQueue.remove(waitRunnable);
            }
        }
        LogUtil.debugLog(TAG + deviceIdAndChannel + "##delSameDeviceIdRunnable del result size = %d", mWorkerQueue.size());
    }


    /**
     * 添加任务，并启动线程执行
     *
     * @param run
     */
    public synchronized void offerRunnable(WaitRunnable run) {
        if (run != null) {
            mWorkerQueue.offer(run);
            LogUtil.debugLog(TAG + deviceIdAndChannel + "##offerRunnable thread thread state = %s", getState().toString());
            try {
                // A Thread can be started only once. The first offer starts it. Once run() has
                // drained the queue and is ending or has ended, a new task does not wait for another thread: step 0
                // runs right here on the caller, and the queue is emptied.
                if (getState() == State.NEW) {
                    start();
                    LogUtil.debugLog(TAG + deviceIdAndChannel + "##offerRunnable start thread thread name = %s,thread id = %d", Thread.currentThread().getName(), Thread.currentThread().getId());
                } else if (getState() == State.TERMINATED || mWorkerDone) {
                    run.runWork(0);
                    mWorkerQueue.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息
     */
    public synchronized void sendMessage(JniResponseBean jniMsg) {
        if (jniMsg != null) {
            LogUtil.debugLog(TAG + deviceIdAndChannel + "##sendMessage msg = %s", jniMsg.toString());
            // With no current task, or one that rejects the reply, the reply is dropped.
            if (workRunnable != null) {
                if (workRunnable.isShouldMsg(jniMsg)) {
                    nativeMsg = jniMsg;
                    workRunOver();
                }
            }
        }
    }


    /**
     * 通知线程跑完
     */
    private void workRunOver() {
        // Waking does not end a wait by itself: run() re-checks nativeMsg and keeps waiting for
        // the time left unless a reply it accepts has been stored.
        synchronized (lock) {
            LogUtil.debugLog(TAG + deviceIdAndChannel + "##workRunOver thread name = %s,thread id = %d",
                    Thread.currentThread().getName(), Thread.currentThread().getId());
            lock.notifyAll();
        }
    }


    /**
     * The queue is copied and emptied before the error() calls, so each task is failed after it
     * has left the queue.
     */
    public synchronized void clear() {
        workRunOver();
        try {
            Queue<WaitRunnable> tempWorkRunnable = new LinkedList<>();
            tempWorkRunnable.addAll(mWorkerQueue);
            mWorkerQueue.clear();
            for (WaitRunnable run : tempWorkRunnable) {
                LogUtil.debugLog(TAG + deviceIdAndChannel + "##run clear error");
                run.error();
            }
            tempWorkRunnable.clear();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debugLog(TAG + deviceIdAndChannel + "##run clear exception");
        }
    }

    /**
     * Called by the loop condition only when the queue looked empty. If it is still empty under
     * the monitor, it sets mWorkerDone, which stays true from then on, and run() ends.
     */
    private synchronized boolean hasNextWork() {
        if (mWorkerQueue.size() > 0) {
            return true;
        }
        mWorkerDone = true;
        return false;
    }

    @Override
    public void run() {
        super.run();
        while (!mWorkerQueue.isEmpty() || hasNextWork()) {
            try {
                // poll can return null if clear or delSameDeviceIdRunnable emptied the queue after
                // the loop check; that iteration then does nothing.
                workRunnable = mWorkerQueue.poll();
                if (workRunnable != null) {
                    // Labelled so a timeout can leave the wait loop and the step loop at once.
                    // Steps run as 0, then 1.
                    execute:
                    for (int step = 0; step < 2; step++) {
                        LogUtil.debugLog(TAG + deviceIdAndChannel + "##run start for step = %d", step);
                        //准备发送参数
                        boolean prepareSucceed = workRunnable.runWork(step);
                        if (prepareSucceed) {
                            LogUtil.debugLog(TAG + deviceIdAndChannel + "##run wait thread name = %s,thread id = %d",
                                    Thread.currentThread().getName(), Thread.currentThread().getId());
                            LogUtil.debugLog(TAG + deviceIdAndChannel + "##run wait step = %d", step);
                            //如果当前消息不为空,则不等待
                            if (nativeMsg == null || !workRunnable.isShouldMsg(nativeMsg)) {
                                final long now = System.currentTimeMillis();
                                // waitTime is what remains of one 40 s budget for this step. For
                                // example, if woken after 15000 ms with no accepted reply, the
                                // next wait is 25000 ms. The loop breaks once 40000 ms have
                                // passed, so waitTime stays positive and wait never gets 0, which
                                // would mean no time limit.
                                long waitTime = LOCK_TIME_OUT;
                                while (true) {
                                    synchronized (lock) {
                                        LogUtil.debugLog(TAG + deviceIdAndChannel + "##run wait threadid = " + Thread.currentThread().getId());
                                        // A reply that came since the check above has already been notified.
                                        if (nativeMsg == null || !workRunnable.isShouldMsg(nativeMsg)) {
                                            lock.wait(waitTime);
                                        }
                                    }
                                    if (nativeMsg != null && workRunnable.isShouldMsg(nativeMsg)) {
                                        LogUtil.debugLog(TAG + deviceIdAndChannel + "##run wait outside threadid = " + Thread.currentThread().getId());
                                        break;
                                    } else {
                                        long sub = System.currentTimeMillis() - now;
                                        if (sub >= LOCK_TIME_OUT) {
                                            // On timeout the task is failed and its remaining
                                            // steps are skipped.
                                            workRunnable.error();
                                            LogUtil.debugLog(TAG + deviceIdAndChannel + "##run wait outside timeout threadid = " + Thread.currentThread().getId());
                                            break execute;
                                        }
                                        waitTime = LOCK_TIME_OUT - sub;
                                    }
                                }
                            }
                            if (nativeMsg != null) {
                                LogUtil.debugLog(TAG + deviceIdAndChannel + "##run msg step = %d,msg = %s", step, nativeMsg.toString());
                                //返回消息并操作
                                boolean runSucceed = workRunnable.runMsgCallback(nativeMsg, step);
                                nativeMsg = null;
                                if (!runSucceed) { //停止后续操作
                                    break;
                                }
                            }
                        } else { //准备操作就失败了
                            break;
                        }
                    }
                    LogUtil.debugLog(TAG + deviceIdAndChannel + "##run over");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checked after each task; the loop ends if the interrupted flag is set at that point.
            if (isInterrupted()) {
                break;
            }
        }
    }
}
