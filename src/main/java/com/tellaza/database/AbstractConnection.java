/*
 * Base declaring package-private connection check, close and reconnect operations.
 */
package com.tellaza.database;

import java.sql.Connection;

abstract class AbstractConnection {

    abstract boolean isConnected();

    abstract boolean closeConnection();
    
    abstract Connection reConnect();
    
}
