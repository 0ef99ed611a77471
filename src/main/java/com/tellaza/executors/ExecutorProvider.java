/*
 * Hands out shared thread pools and records each returned pool once in a static queue, where
 * callers can later reach them. Each pool sits in a nested holder class, so it is built on first
 * request. The generic pool is a ForkJoinPool with parallelism 30. The device pool is a bounded
 * ThreadPoolExecutor using ASThreadFactory and ASExecException. Scheduled executors are made new
 * on each call and are not recorded.
 */
package com.tellaza.executors;

import com.tellaza.core.ASExecException;
import com.tellaza.core.ASThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExecutorProvider {

    private static final Logger logger = LogManager.getLogger(ExecutorProvider.class);

    /**
     * Milliseconds that a thread above the core count may sit idle before it ends.
     */
    private static final int KEEPALIVEPERIOD = 1500;
    private static final int COREPOOLSIZE = 1;
    private static final int MAXCOREPOOLSIZE = 15;
    /**
     * Trace: with one core thread and a queue of 32767, task 1 starts the thread and tasks 2 to
     * 32768 wait in the queue. Only later tasks add threads, up to 15, and once those are busy and
     * the queue is full, ASExecException rejects the task.
     */
    private static final int QUEUESIZE = Short.MAX_VALUE;

    /**
     * An unbounded LinkedBlockingQueue, so put does not block for lack of space. The contains
     * checks below keep each pool from being recorded twice.
     */
    private static BlockingQueue executors = new LinkedBlockingQueue<>();

    public static ScheduledExecutorService createScheduledThreadExecutor() {
        return Executors.newScheduledThreadPool(COREPOOLSIZE);
    }

    /**
     * Holder class: the JVM initialises it once, on first access, so the pool is built lazily and
     * only once even under concurrent calls.
     */
    private static class PacketDeliveryExecutor {

        private static final ThreadPoolExecutor connectionThreadPool = new ThreadPoolExecutor(COREPOOLSIZE,
                MAXCOREPOOLSIZE, KEEPALIVEPERIOD, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(QUEUESIZE),
                new ASThreadFactory(), new ASExecException());
    }

    private static class GenericExecutor {

        private static final ForkJoinPool genericThreadPool = new ForkJoinPool(30);

    }

    public static Executor createGenericThreadExecutor() {
        final ForkJoinPool genericExecutor = GenericExecutor.genericThreadPool;
        try {
            if (!executors.contains(genericExecutor)) {
                executors.put(genericExecutor);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return genericExecutor;
    }

    public static ThreadPoolExecutor createDeviceCommunicatorThreadExecutor() {
        final ThreadPoolExecutor executor = PacketDeliveryExecutor.connectionThreadPool;
        try {
            if (!executors.contains(executor)) {
                executors.put(executor);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return executor;
    }

    private static int getNUMBEROFCORES() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Returns the live queue itself, not a copy, so callers see later additions and can also
     * change it.
     */
    public static BlockingQueue<ExecutorService> getExecutors() {
        return executors;
    }
}
