/*
 * Reacts to data-available events on the serial port that ASSerialPort holds: it reads whatever
 * bytes are buffered at that moment and passes them to the shared DataLogger. serialEvent
 * re-fetches the port from ASSerialPort before sizing its buffer, so it reads from the port
 * current at event time rather than the one seen at construction.
 */
package com.tellaza.communication;

import com.tellaza.logging.DataLogger;
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ASPortListener implements SerialPortDataListener {

    private static final Logger logger = LogManager.getLogger(ASPortListener.class);

    private byte[] receivedData;

    private SerialPort serialPort;

    private static DataLogger dataLogger;

    {
        // Runs on every construction and reassigns the static dataLogger that all listeners share.
        dataLogger = DataLogger.getLogger();
        serialPort = ASSerialPort.getPort();
    }

    @Override
    public int getListeningEvents() {
        return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
    }

    @Override
    public void serialEvent(SerialPortEvent serialPortEvent) {
        if(serialPortEvent.getEventType()!=getListeningEvents())
            return;
        // The buffer is sized to the bytes available right now, and getSerialPort refreshes
        // serialPort so the read below uses that same port. Zero available bytes means nothing is
        // read or logged.
        receivedData = new byte[getSerialPort().bytesAvailable()];
        if(receivedData.length > 0) {
            serialPort.readBytes(receivedData, receivedData.length);
            dataLogger.logger(receivedData);
        }
    }

    private SerialPort getSerialPort(){
       return serialPort = ASSerialPort.getPort();
    }
}
