/*
 * Rejection handler for thread pools. It logs each refused task at warn level, then throws
 * RejectedExecutionException, so the caller of execute sees the same outcome as the default abort
 * policy.
 */
package com.tellaza.core;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ASExecException implements RejectedExecutionHandler {

    private static final Logger logger = LogManager.getLogger(ASExecException.class);

    @Override
    public void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor executor) {
        logger.warn("The task " + runnable.toString() + " was rejected ");
        // This exception reaches the code that submitted the task to the pool, not a worker
        // thread.
        throw new RejectedExecutionException("The task " + runnable.toString() + " was rejected ");
    }
}
