/*
 * Holds an eagerly created single instance that starts and stops an embedded H2 TCP server.
 * getConnection returns that instance. startTheServer creates and starts a server and keeps it in
 * a field, and stopTheServer stops that server if one is set. isConnected returns a flag that
 * starts false, closeConnection returns true, and reConnect returns null.
 */
package com.tellaza.database;

import com.tellaza.core.ASException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.Server;

public final class DBConnection extends AbstractConnection implements DBManager {

    private static final Logger logger = LogManager.getLogger(DBConnection.class);

    private boolean isConnected = false;

    private static DBConnection dbConnection = new DBConnection();

    private Server server;

    public static DBConnection getConnection() {
        // dbConnection is assigned during class initialisation, so Optional.of receives the
        // instance built there.
        return Optional.of(dbConnection)
                .orElseThrow(() -> new ASException("No DB Instance Found "));
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public boolean closeConnection() {
        return true;
    }

    @Override
    Connection reConnect() {
        return null;
    }

    @Override
    public void startTheServer() {
        try {
            // Each call replaces the field, so stopTheServer only reaches the most recently
            // created server. Errors are printed, not rethrown.
            server = Server.createTcpServer();
            Optional.of(server).ifPresent(server1 -> {
                try {
                    server1.start();
                    logger.debug("DB server has started at " + server);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopTheServer() {
        // Does nothing when no server was created, but the stop message is logged either way.
        Optional.ofNullable(server).ifPresent(Server::stop);
        logger.debug("DB server has stopped at " + server);
    }
}
