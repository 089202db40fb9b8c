package com.lanvovex.go.fantasy.app;

import java.util.concurrent.Callable;

/** Work for TaskRunner: call() runs off the main thread, onMyPostExecute on it with call's result. */
public abstract class BaseTask<R> implements Callable<R> {
    public void onMyPostExecute(R result) {
    }
}
