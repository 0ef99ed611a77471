/*
 * Manages one static jSerialComm port shared by the whole application. connectToDevice configures
 * it with 8 data bits, no parity and one stop bit, then opens it asynchronously and asks
 * CommandExecutor to activate the device, recording the outcome in isAlive. terminateConnection
 * closes the port after querying CommandExecutor, and the listener methods attach ASPortListener
 * (which reads getPort()) and drain unread bytes. Every field except commandExecutor is static, so
 * all instances share them. discardBytes, addListener and removeListener dereference the port
 * directly, so a port must be set first.
 */
package com.tellaza.communication;

import com.tellaza.command.CommandExecutor;
import com.tellaza.core.ASException;
import com.tellaza.gui.GUIWidget;
import com.fazecast.jSerialComm.SerialPort;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ASSerialPort implements Connection {

    private static final Logger logger = LogManager.getLogger(ASSerialPort.class);

    /**
     * Current port: null until setPort succeeds, and read by getPort and by ASPortListener.
     */
    private static SerialPort port = null;

    private static final ASSerialPort CONNECTOR;

    /**
     * Emptied and refilled on each getAvailablePorts call.
     */
    private static Set<SerialPort> availablePorts = null;

    /**
     * Millisecond timeouts for jSerialComm's blocking-read mode, used when a port is configured;
     * resetPortTimeout applies them again.
     */
    private static final int READTIMEOUT = 500;

    private static final int WRITETIMEOUT = 500;

    /**
     * Written only inside the async stages of pingPort and terminateConnection, and read through
     * isConnected.
     */
    private static boolean isAlive = false;

    private CommandExecutor commandExecutor;

    static {
        CONNECTOR = new ASSerialPort();
    }

    /**
     * Also replaces the static availablePorts set, so every construction discards any list
     * gathered earlier.
     */
    private ASSerialPort(){
        availablePorts = new HashSet<>();
        commandExecutor = CommandExecutor.getCommandExecutor();
    }

    public static SerialPort getPort(){
        return port;
    }

    /**
     * Returns the instance built in the static initializer.
     */
    public static ASSerialPort getConnector(){
        return Optional.ofNullable(CONNECTOR)
                .orElse(new ASSerialPort());
    }

    /**
     * Closes any previous port before replacing it. Exceptions are only logged, so the result is
     * null if getCommPort threw, or a configured but unopened port otherwise. setComPortParameters
     * takes (baud, dataBits, stopBits, parity), unlike this method's own parameter order.
     */
    private SerialPort setPort(String portName, int baudRate, int parity, int dataBits, int stopBits){
           try{
               Optional.ofNullable(port).ifPresent(SerialPort::closePort);
               // Cleared first so that a failed lookup leaves null rather than the just-closed old
               // port.
               port = null;
               port = SerialPort.getCommPort(portName);
               port.setComPortParameters(baudRate,dataBits,stopBits,parity);
               port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING,READTIMEOUT,WRITETIMEOUT);
           }catch(Exception e){
               logger.warn(e.getMessage());
           }
           return port;
    }

    /**
     * Does nothing when no port is set.
     */
    public void setPortTimeouts(int readTimout,int writeTimeout){
        Optional.ofNullable(port)
                .ifPresent(port -> port.setComPortTimeouts(port.TIMEOUT_READ_BLOCKING,readTimout,writeTimeout));
    }

    /**
     * Detaches the data listener as well as restoring the default timeouts, and does nothing when
     * no port is set.
     */
    public void resetPortTimeout(){
        Optional.ofNullable(port)
                .ifPresent(
                        port -> {
                            port.removeDataListener();
                            port.setComPortTimeouts(port.TIMEOUT_READ_BLOCKING, READTIMEOUT, WRITETIMEOUT);
                        });
    }

    /**
     * setPort swallows its own exceptions, so this catch only sees failures from openPort. The
     * notification is posted with Platform.runLater because it touches JavaFX.
     */
    public void connectToDevice(String portName, int baudRate){
       try{
            openPort(setPort(portName,baudRate,SerialPort.NO_PARITY,8,SerialPort.ONE_STOP_BIT));
        }catch(Exception e){
            logger.warn("Unable to connect to the device "+e.getMessage());
            Platform.runLater(() -> GUIWidget.showNotification("Connection Error"," Unable to connect to the device", GUIWidget.SEVERITY.ERROR));
          }
    }

    /**
     * Returns each detected port's system name from the freshly refilled shared set. When no ports
     * are present the result is an empty list.
     */
    public static List<String> getAvailablePorts(){
        availablePorts.clear();
        availablePorts.addAll(Arrays.asList(SerialPort.getCommPorts()));
        return Optional
                .of(availablePorts.stream().map(SerialPort::getSystemPortName).collect(Collectors.toList()))
                .orElseThrow(() -> new ASException("No Ports Present"));
    }

    @Override
    public void openPort(SerialPort port){
        // A null port means setPort could not produce one, so the user is told and nothing is
        // opened.
        if(port == null)
            Platform.runLater(() -> GUIWidget.showNotification("Connection Error"," No Port is Found", GUIWidget.SEVERITY.ERROR));
        else
            pingPort(port);
    }

    /**
     * Opens the port on the common pool, then calls commandExecutor.setActive. Any exception from
     * either stage reaches handle, which notifies the user, closes the port and clears isAlive.
     * setActive's return value is not inspected, only whether it threw. The chain has 3000 ms; on
     * timeout or interruption only a fatal log is written and isAlive keeps its previous value.
     */
    void pingPort(SerialPort port){
        try{
            CompletableFuture
                    .supplyAsync(port::openPort)
                    .thenApply(
                            (isPortOpen) -> {
                             // Turning a false from openPort into an exception routes it to the
                             // failure branch of handle.
                             if(!isPortOpen)
                                 throw new ASException("Could not open the port ");
                                return commandExecutor.setActive();
                            }
                    )
                    .handle(
                            (result,ex) -> {
                                if(ex!=null){
                                    Platform.runLater(
                                            () -> GUIWidget.showNotification("Connection Error"," Unable to connect to the device", GUIWidget.SEVERITY.ERROR)
                                    );
                                    isAlive = false;
                                    port.closePort();
                                    return isAlive;
                                    }
                                    isAlive = true;
                                 return true;
                            }
                          )
                           .get(3000L, TimeUnit.MILLISECONDS);
        }catch (InterruptedException | ExecutionException | TimeoutException e){
            logger.fatal("Cannot ping the port "+port.getSystemPortName()+" "+e.getMessage());
        }
    }

    @Override
    public boolean isConnected(){
       return isAlive;
    }

    @Override
    public void terminateConnection(){
        if(!isConnected())
            return;
        try{
            CompletableFuture
                    .supplyAsync(
                            commandExecutor::isConnectionDropped
                    )
                    .thenApply(
                            result -> port.closePort()
                    )
                    .handle(
                            (result, ex) -> {
                                if (ex == null && result) {
                                    isAlive = false;
                                    Platform.runLater(
                                                () -> GUIWidget.showNotification("Connection"," Disconnected from the device", GUIWidget.SEVERITY.WARN)
                                            );
                                    return true;
                                   }
                                       return false;
                            }
                   )
                    .get(1500L,TimeUnit.MILLISECONDS);
            }catch(TimeoutException | InterruptedException | ExecutionException exception ){
            logger.warn(exception.getMessage());
            }
    }

    @Override
    public void discardBytes(){
        int availableBytes;
        if((availableBytes = port.bytesAvailable())>0){
            byte[] deleteBuffer = new byte[availableBytes];
            port.readBytes(deleteBuffer,availableBytes);
            discardBytes();
        }
    }

    @Override
    public boolean addListener() {
       getPort().removeDataListener();
       return getPort().addDataListener(new ASPortListener());
    }

    @Override
    public void removeListener() {
        discardBytes();
        getPort().removeDataListener();
        discardBytes();
    }
}
