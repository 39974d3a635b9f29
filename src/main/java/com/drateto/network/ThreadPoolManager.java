/*
 * Runs background work on one process-wide pool: execute hands each task to a static
 * ThreadPoolExecutor, and the count getters and shutdown read or stop that same executor. The
 * hand-off queue holds no tasks, so each submission either reaches an idle thread or starts a new
 * one, up to 60.
 */
package com.drateto.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager{

	private static int CORE_POOL_SIZE  = 5;//核心線程數
	private static int MAX_POOL_SIZE = 60;//最大線程池
	/**
	 * The unit is milliseconds, matching TimeUnit.MILLISECONDS below, so threads beyond the five
	 * core ones end after 10000 ms (10 seconds) idle.
	 */
	private static int KEEP_ALIVE_TIME  = 10*1000;//閒置線程保留的時間

	private static BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>(); //使用不保存任務的阻塞隊列 

	private static ThreadFactory threadFactory = new ThreadFactory() {        
        private final AtomicInteger integer = new AtomicInteger();
        @Override
        public Thread newThread(Runnable runnable) {
            // Names run "myThreadPool thread:0", ":1" and so on; the atomic counter keeps names
            // distinct when threads are created concurrently.
            return new Thread(runnable, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };
   
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
			KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, workQueue, threadFactory);

	private ThreadPoolManager(){
	    
    }

	public static void execute(Runnable runnable){
		// When all 60 threads are busy, the executor's default abort policy throws
		// RejectedExecutionException to the caller, and after shutdown new tasks are rejected the
		// same way.
		threadPool.execute(runnable);
	}

	public static int getActiveCount() {
        return threadPool.getActiveCount();
    }

    public static long getCompleteTaskCount() {
        return threadPool.getCompletedTaskCount();
    }
	
    public static long getTaskCount() {
        return threadPool.getTaskCount();
    }

    /**
     * 關閉線程池
     */
    public static void shutdown(){
        threadPool.shutdown();
    }

}
