/*
 * Starts the application once per test JVM and gives tests helpers to work with it. startContext
 * builds the Spring context against an in-memory H2 database, start then starts the JavaFX toolkit
 * and shows the screens, and onFx runs work on the FX thread. waitFor polls a condition, and field
 * reads private fields reflectively. Both starters are synchronized and guarded by static flags,
 * so test classes that each call them share one context and one window.
 */
package com.tellaza;

import static org.junit.jupiter.api.Assertions.fail;

import com.tellaza.core.BootStrap;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Starts the program in the test JVM as its launcher does: BootStrap.init builds the Spring context
 * on H2 (here an in-memory database), then BootStrap.start loads the screens onto a stage.
 */
public final class Program {

    private static BootStrap bootStrap;
    private static boolean windowShown;

    public static synchronized void startContext() {
        if (bootStrap == null) {
            // Set before init so that the context picks up the in-memory URL. DB_CLOSE_DELAY=-1
            // keeps the database alive while no connection is open.
            System.setProperty("spring.datasource.url", "jdbc:h2:mem:as120test;DB_CLOSE_DELAY=-1");
            bootStrap = new BootStrap();
            bootStrap.init();
        }
    }

    public static synchronized void start() throws Exception {
        startContext();
        if (!windowShown) {
            // Platform.startup may run only once per JVM, and the windowShown flag makes sure this
            // line is reached once.
            Platform.startup(() -> { });
            onFx(() -> {
                bootStrap.start(new Stage());
                return null;
            });
            windowShown = true;
        }
    }

    /**
     * Blocks the calling test thread until the FX thread has run the work, for at most 30 seconds.
     * An exception thrown by the work is rethrown wrapped in an ExecutionException, and a timeout
     * ends in a TimeoutException. Calling this from the FX thread itself would wait on its own
     * queue until the timeout.
     */
    public static <T> T onFx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /**
     * Checks the condition every 50 ms and fails the test once 30 seconds have passed without it
     * holding. A condition that is already true returns at once, without sleeping.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only at fields declared by the object's own runtime class, not by its
        // superclasses. The unchecked cast means a wrong T shows up as a ClassCastException at the
        // caller.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
