package com.lanvovex.go.fantasy.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs a BaseTask's call() on a background thread and hands its result to the main thread. */
public class TaskRunner {
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void executeAsync(BaseTask<R> task) {
        executor.execute(() -> {
            try {
                R result = task.call();
                handler.post(() -> task.onMyPostExecute(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
