/*
 * Runs doInBackground on an executor thread and posts the result to onPostExecute on the main
 * looper. execute() queues on one shared single-thread executor, so tasks started that way run one
 * at a time in submission order. executeOnExecutor accepts any executor, such as the five-thread
 * THREAD_POOL_EXECUTOR. There is no cancel step and no progress step.
 */
package com.gallavex.bitmap.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small AsyncTask for the bitmap loading: doInBackground runs on an executor, its result is
 * handed to onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Numbers threads "AsyncTask #1", "AsyncTask #2" and so on across both executors, and makes
     * them daemon threads so they do not keep the process running on their own.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(5, sThreadFactory);

    /** Runs tasks one after another; used by execute(). */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
            final Params... params) {
        exec.execute(new Runnable() {
            public void run() {
                // If doInBackground throws, the runnable ends on the worker thread and
                // onPostExecute is never posted.
                final Result result = doInBackground(params);
                // The Handler is bound to the main looper, so onPostExecute always runs on the UI
                // thread, whichever executor thread produced the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before the work has run; the result arrives only through onPostExecute.
        return this;
    }
}
