/*
 * Thread factory that makes non-daemon threads at maximum priority, all given the same fixed name,
 * and logs each one it creates.
 */
package com.tellaza.core;

import java.util.concurrent.ThreadFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ASThreadFactory implements ThreadFactory {

    private static final String THREADNAME = "EST Thread";
    /**
     * Holds only the most recently created thread; the synchronized newThread guards this shared
     * field.
     */
    private Thread thread;

    private static final Logger logger = LogManager.getLogger(ASThreadFactory.class);

    @Override
    public synchronized Thread newThread(final Runnable runnable) {
        thread = new Thread(runnable);
        // Non-daemon threads keep the JVM running until they end, so pools built with this factory
        // must be shut down or the process ended explicitly.
        thread.setDaemon(false);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setName(THREADNAME);
        logger.info("Created thread " + thread.getName());
        return thread;
    }
}
