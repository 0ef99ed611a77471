package com.tellaza.startUp;

import com.tellaza.communication.ASSerialPort;
import com.tellaza.database.DBConnection;
import com.tellaza.executors.ExecutorProvider;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class holds method properties for
 * properly closing the application with its different
 * modules and executor service
 */
public final class ShutDownApp {

    private static final Logger logger = LogManager.getLogger(ShutDownApp.class);

    public static void terminateExecutors() {
        logger.info("Shutting Down executors");
        for (ExecutorService executorService : ExecutorProvider.getExecutors()) {
            // shutdown stops new tasks from being accepted but does not wait for running ones to
            // finish.
            executorService.shutdown();
        }
    }

    /**
     * Method to perform closing of the database connection
     */
    public static void closeDBConnections() {
        // closeConnection runs while the message is built, so it happens whatever the log level,
        // and its result is logged.
        logger.info("The DB Connection is now closing " + DBConnection.getConnection().closeConnection());
    }

    /**
     * Terminate the Device Connection
     */
    public static void closeDeviceConnection() {
        logger.info("Disconnecting from device");
        ASSerialPort.getConnector().terminateConnection();
    }

    /**
     * exit the application
     */
    public static void shutDownVM() {
        logger.info("Exiting the application " + LocalDateTime.now());
        Platform.exit();
        // System.exit(0) ends the JVM even if threads are still running after the executor
        // shutdown requests.
        System.exit(0);
    }

}
