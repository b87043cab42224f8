/*
 * Eager singleton whose mainThread executor runs each task on the main looper by posting it to a
 * Handler.
 */
package com.valmeza.livingdetection.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class AppExecutors {

    private static final AppExecutors instance = new AppExecutors();

    /**
     * Posting always queues, so even a call from the main thread runs the task later, not inline.
     */
    private final Executor mainThread = new Handler(Looper.getMainLooper())::post;

    public static AppExecutors getInstance() {
        return instance;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
