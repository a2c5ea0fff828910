/*
 * Runs PlayerWorkerRunnable tasks on one single-thread executor per player id, so tasks with the
 * same id run in order and one at a time while different ids run in parallel. Tasks offered with
 * cacheRun are kept by soft reference under their id. sendMessage passes a JniResponseBean to the
 * cached task for that id while it is still reachable.
 */
package com.xc.hdscreen.ui.player;

import com.xc.hdscreen.bean.JniResponseBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadPool {

    private static PlayerThreadPool instance;

    private Map<String, ExecutorService> threads;

    /**
     * Holds one task per id; caching a later task with the same id replaces the earlier one.
     */
    private Map<String, SoftReference<PlayerWorkerRunnable>> cache;

    /**
     * Used only as the initial capacity of threads, not as a limit on executors.
     */
    private static final int MAX_THREAD = 16;

    public PlayerThreadPool() {
        threads = new HashMap<String, ExecutorService>(MAX_THREAD);
        cache = new HashMap<String, SoftReference<PlayerWorkerRunnable>>();
    }

    /**
     * Created lazily under the class lock. The constructor is public, so other instances with
     * their own maps can still exist.
     */
    public static final PlayerThreadPool getInstance() {
        synchronized (PlayerThreadPool.class) {
            if (instance == null) {
                instance = new PlayerThreadPool();
            }
        }
        return instance;
    }

    /**
     * 添加任务，并调用线程池执行
     *
     * @param run
     */
    public void offerRunnable(boolean cacheRun, PlayerWorkerRunnable run) {
        if (run != null) {
            String deviceConfigId = run.getPlayerId();
            final ExecutorService execu = threads.get(deviceConfigId);
            // If no executor is stored for this id, a new single-thread executor is created and
            // stored for this id.
            ExecutorService singleThreadExecutor = (execu == null ? Executors.newSingleThreadExecutor() : execu);
            if (execu == null) {
                threads.put(deviceConfigId, singleThreadExecutor);
            }
            if (cacheRun) {
                cache.put(run.getPlayerId(), new SoftReference<PlayerWorkerRunnable>(run));
            }
            singleThreadExecutor.execute(run);

        }
    }

    public void offerRunnable(PlayerWorkerRunnable run) {
        offerRunnable(false, run);
    }

    /**
     * 消息传达
     *
     * @param jniMsg
     * @param playerId
     */
    public void sendMessage(JniResponseBean jniMsg, int playerId) {
        if (jniMsg != null) {
            // The int id becomes the string key, so it must match what getPlayerId() returned when
            // the task was cached.
            String deviceConfigId = String.valueOf(playerId);
            SoftReference<PlayerWorkerRunnable> run = cache.get(deviceConfigId);
            if (run != null) {
                // The soft reference may already be cleared; then the message is dropped.
                PlayerWorkerRunnable mRun = run.get();
                if (mRun != null) {
                    mRun.sendMessage(jniMsg);
                }
            }
        }
    }

}
