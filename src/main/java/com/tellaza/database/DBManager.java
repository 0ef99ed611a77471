/*
 * Contract for starting and stopping a database server.
 */
package com.tellaza.database;

public interface DBManager {

    void startTheServer();

    void stopTheServer();
}
