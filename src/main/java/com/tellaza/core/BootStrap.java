/*
 * Runs a JavaFX application together with Spring Boot. main launches JavaFX with ASPreloader. The
 * launcher then calls init off the FX thread before start. init starts an embedded H2 TCP server
 * and then the Spring context, which is kept in a static field. start hands the primary stage to
 * GUIConfig to build the window. close stops JavaFX, then the Spring context with code 0, then the
 * JVM.
 */
package com.tellaza.core;

import com.tellaza.startUp.ASPreloader;
import com.tellaza.startUp.GUIConfig;
import com.tellaza.startUp.SharedSpringConfig;
import com.sun.javafx.application.LauncherImpl;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.Server;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import(SharedSpringConfig.class)
public class BootStrap extends Application implements ASCloseable {

    private static final Logger logger = LogManager.getLogger(BootStrap.class);

    private static ConfigurableApplicationContext appContext;

    private GUIConfig guiConfig;

    public BootStrap() {
        guiConfig = new GUIConfig();
    }

    @Override
    public void start(final Stage startUpStage) {
        logger.info("FX has started at " + LocalDateTime.now());
        guiConfig.loadWindow(startUpStage);
    }

    @Override
    public void init() {
        // SpringApplication keeps an existing java.awt.headless value and otherwise sets it to
        // true, so setting false here, before run, keeps AWT usable.
        System.setProperty("java.awt.headless", "false");
        // Set as a system property so the devtools restart setting is in place before the context
        // is created.
        System.setProperty("spring.devtools.restart.enabled", "false");
        // H2 is started before Spring so the database server is already listening while the
        // context comes up.
        bootUpH2();
        appContext = SpringApplication.run(BootStrap.class);
    }

    public static void main(final String[] args) {
        LauncherImpl.launchApplication(BootStrap.class, ASPreloader.class, args);
    }

    /**
     * Failures are only logged: a SQLException from start at fatal, anything thrown while creating
     * the server at warn. Boot continues in both cases.
     */
    private static void bootUpH2() {
        try {
            final Server h2TCPServer = Server.createTcpServer();
            Optional.ofNullable(h2TCPServer).ifPresent(h2Server -> {
                try {
                    h2Server.start();
                    logger.info("H2 DB server has started at " + h2Server);
                } catch (SQLException e) {
                    logger.fatal("Failed starting H2 DB server " + e.getMessage());
                }
            });
        } catch (Exception e) {
            logger.warn("Failed starting H2 DB server " + e.getMessage());
        }
    }

    @Override
    public void close() {
        // Order matters: FX first, then the Spring context, then System.exit(0), which also ends
        // any remaining non-daemon threads.
        Platform.exit();
        logger.debug("FX has stopped" + LocalDateTime.now());
        springContextExit(0);
        logger.debug("SpringBoot has stopped at " + LocalDateTime.now());
        System.exit(0);
    }

    @Override
    public void springContextExit(final int exitCode) {
        // SpringApplication.exit closes the context and computes the exit code from this
        // generator. The returned code is not used here.
        SpringApplication.exit(appContext, new ExitCodeGenerator[] { () -> exitCode });
    }
}
