package app.database;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a Runnable, possibly on another thread, and lets the caller wait until it has run.
 */
public class RunnableWrapper implements Runnable {
    private final Runnable runnable;
    private final CountDownLatch done = new CountDownLatch(1);

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            // The latch is released in finally, so awaitCompletion() returns even when the
            // runnable throws.
            done.countDown();
        }
    }

    /**
     * Blocks the calling thread until run() has finished.
     */
    public void awaitCompletion() {
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt, this returns without waiting further and restores the thread's
            // interrupt flag.
            Thread.currentThread().interrupt();
        }
    }
}
