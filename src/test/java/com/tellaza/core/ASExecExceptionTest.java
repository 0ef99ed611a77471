/*
 * Builds a thread pool with ASThreadFactory and ASExecException, shuts it down, and expects a
 * later execute call to reach the caller as a RejectedExecutionException.
 */
package com.tellaza.core;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The device executor's handler for tasks it cannot take, as ExecutorProvider builds that executor.
 */
class ASExecExceptionTest {

    @Test
    void aTaskRefusedByAShutDownExecutorFailsOnce() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 15, 1500, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1), new ASThreadFactory(), new ASExecException());
        executor.shutdown();
        // After shutdown the pool passes every new task to its rejection handler, so this throw
        // comes from ASExecException.
        assertThrows(RejectedExecutionException.class, () -> executor.execute(() -> { }));
    }
}
