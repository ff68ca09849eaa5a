package com.dortelin.tripmanager.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池, 网络请求和数据库操作在这里执行
 */
public class ThreadManager {

    private static ThreadPool threadPool;

    public static synchronized ThreadPool getThreadPool() {
        if (threadPool == null) {
            threadPool = new ThreadPool(5);
        }
        return threadPool;
    }

    public static class ThreadPool {
        private final ExecutorService executor;

        private ThreadPool(int size) {
            executor = Executors.newFixedThreadPool(size);
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
