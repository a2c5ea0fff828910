/*
 * Runs queued Runnables one after another on a single shared background thread. getInstance
 * creates the single instance lazily, and offerRunnable enqueues work and starts the thread on
 * first use. run then loops, polling the concurrent queue and executing each task. A task's
 * exception is caught, so the loop continues until the thread is interrupted.
 */
package com.xc.hdscreen.ui.player;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

public class PlayerQueueThread  extends Thread {

    private static PlayerQueueThread instance;
    private Queue<Runnable> mWorkerQueue = new ConcurrentLinkedQueue<>();
    private Runnable workRunnable;

    public static PlayerQueueThread getInstance() {
        synchronized (PlayerQueueThread.class) {
            if (instance == null) {
                instance = new PlayerQueueThread();
            }
        }
        return instance;
    }

    /**
     * Synchronized so that two first callers cannot both see the thread as not alive and both call
     * start.
     */
    public synchronized void offerRunnable(Runnable runnable) {
        if (runnable != null) {
            mWorkerQueue.offer(runnable);
            if (!this.isAlive()) {
                this.start();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            // The loop does not block on an empty queue; it keeps spinning, and interruption is
            // checked only between polls.
            if (mWorkerQueue.size() > 0) {
                try {
                    // 取出队列中的任务并执行，任务异常不会终止本线程
                    workRunnable = mWorkerQueue.poll();

                    if (workRunnable != null) {
                        workRunnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isInterrupted()) {
                return;
            }
        }
    }
}
