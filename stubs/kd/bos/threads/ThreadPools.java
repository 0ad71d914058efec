/* 平台替身（host platform stand-in）：线程池，任务带上调用者的 RequestContext。 */
package kd.bos.threads;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {
    private static final ExecutorService ONCE_POOL = Executors.newCachedThreadPool(factory("once"));

    public static void executeOnce(String name, Runnable task) {
        ONCE_POOL.execute(withContext(task));
    }

    public static ExecutorService newExecutorService(String name, int poolSize) {
        // Caps the pool at 8 threads whatever poolSize asks, where the platform pool uses the
        // requested size.
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(poolSize, 8), factory(name));
        return new AbstractExecutorService() {
            public void execute(Runnable command) {
                pool.execute(withContext(command));
            }

            public void shutdown() {
                pool.shutdown();
            }

            public java.util.List<Runnable> shutdownNow() {
                return pool.shutdownNow();
            }

            public boolean isShutdown() {
                return pool.isShutdown();
            }

            public boolean isTerminated() {
                return pool.isTerminated();
            }

            public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
                return pool.awaitTermination(timeout, unit);
            }
        };
    }

    private static Runnable withContext(Runnable task) {
        RequestContext context = RequestContext.get().copy();
        return () -> {
            RequestContext.set(context);
            try {
                task.run();
            } finally {
                RequestContext.remove();
            }
        };
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
