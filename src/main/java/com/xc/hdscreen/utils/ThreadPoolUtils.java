package com.xc.hdscreen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools.
 */
public class ThreadPoolUtils {

    /**
     * A new pool of at most maxThreads threads; idle threads end after 60 s, so a pool that is no
     * longer used leaves no thread behind.
     */
    public static ExecutorService newCachedThreadPool(int maxThreads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
