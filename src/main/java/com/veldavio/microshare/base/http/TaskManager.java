package com.veldavio.microshare.base.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.IView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a chain of tasks in order: a BackgroundTask on a worker thread, a UITask on the main thread.
 * Each task gets the value the previous one returned. A BackgroundTask that throws stops the chain;
 * the failure goes to the view of the presenter that created the task (onNoNetwork for
 * NoNetworkException, onNetworkTimeout for other I/O failures).
 */
public class TaskManager {
    private static final String TAG = "TaskManager";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final List<Task> tasks = new ArrayList<>();

    public TaskManager next(Task task) {
        tasks.add(task);
        return this;
    }

    public void start() {
        run(0, null);
    }

    private void run(final int index, final Object data) {
        if (index >= tasks.size()) {
            return;
        }
        final Task task = tasks.get(index);
        if (task instanceof UITask) {
            UI_HANDLER.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    Object result = ((UITask) task).doWork(data);
                    TaskManager.this.run(index + 1, result);
                }
            });
        } else {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object result = ((BackgroundTask) task).doWork(data);
                        TaskManager.this.run(index + 1, result);
                    } catch (NoNetworkException e) {
                        final IView view = viewOf(task);
                        final String message = e.getMessage();
                        if (view != null) {
                            UI_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onNoNetwork(message);
                                }
                            });
                        }
                    } catch (IOException e) {
                        final IView view = viewOf(task);
                        final String message = e.getMessage();
                        if (view != null) {
                            UI_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onNetworkTimeout(message);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Tasks are written as anonymous classes inside a presenter, so the presenter is their
     * enclosing instance; its view is the one to tell.
     */
    private static IView viewOf(Task task) {
        for (Field field : task.getClass().getDeclaredFields()) {
            if (BasePresenter.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    BasePresenter presenter = (BasePresenter) field.get(task);
                    return presenter == null ? null : presenter.getView();
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "presenter not readable", e);
                }
            }
        }
        return null;
    }

    public static abstract class Task {
    }

    public static abstract class BackgroundTask extends Task {
        public abstract Object doWork(Object data) throws IOException, NoNetworkException;
    }

    public static abstract class UITask<T> extends Task {
        public abstract Object doWork(T data);
    }
}
