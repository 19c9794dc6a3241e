package lanrerio.tags.bridge;

import lanrerio.util.Callback;

/** Runs a task on a worker thread; the callbacks post to the UI thread themselves. */
class AsyncTasks {

    static void run(Runnable task, Runnable onDone, Callback<Exception> onError) {
        new Thread(() -> {
            try {
                task.run();
            } catch (Exception e1) {
                onError.call(e1);
                return;
            }
            onDone.run();
        }).start();
    }
}
