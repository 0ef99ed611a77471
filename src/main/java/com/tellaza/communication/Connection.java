/*
 * Lifecycle and listener operations of a serial connection; ASSerialPort implements them over its
 * single shared port.
 */
package com.tellaza.communication;

import com.fazecast.jSerialComm.SerialPort;

public interface Connection{

  boolean isConnected();

  void terminateConnection();

  void openPort(SerialPort port);

  void discardBytes();

  boolean addListener();

  void removeListener();

}
