/*
 * Singleton that drives the device over a serial port using a fixed exchange. Each method writes a
 * command byte array, then blocks reading a reply of a fixed length into readBuffer. The reply is
 * either matched against the three-byte OK sequence or decoded into a position string by
 * CommandExecutorHelper. The static port is refreshed only inside getPort, which testConnection,
 * setActive, setActiveNOK and isConnectionDropped call; every other method uses the port fetched
 * last. The shared readBuffer and the static command arrays that are patched in place before
 * sending mean calls are expected to run one at a time.
 */
package com.tellaza.command;

import static com.tellaza.command.Commands.*;

import com.tellaza.communication.ASSerialPort;
import com.tellaza.communication.PacketSize;
import com.tellaza.core.ASException;
import com.tellaza.functional.ComparableByte;
import com.tellaza.gui.GUIWidget;
import com.fazecast.jSerialComm.SerialPort;

import java.util.Arrays;
import java.util.stream.IntStream;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public final class CommandExecutor implements ComparableByte {

  private static final Logger logger = LogManager.getLogger(CommandExecutor.class);
  /**
   * Fetched once at class load and replaced on each getPort call; the methods without a null check
   * dereference it directly.
   */
  private static SerialPort port = getPort();

  /**
   * Replaced with a new array on every call; getSystemParams and getMethod return this array
   * itself to the caller.
   */
  private byte[] readBuffer;

  /**
   * Reply sizes come from PacketSize; each readBytes requests exactly that many bytes, so the
   * reply type decides which constant a method uses.
   */
  private static final int expectedResponseLength =
      PacketSize.DEFAULT.getExpectedNumberOfBytes();
  private static final int expectedPositionResponseLength =
      PacketSize.POSITION.getExpectedNumberOfBytes();
  private static final int paramsReceivedPacketLength =
      PacketSize.SYSTEMRECEIVED.getExpectedNumberOfBytes();
  private static final int expectedNumberOfMethodBytes =
      PacketSize.METHODEXPECTED.getExpectedNumberOfBytes();
  private static final int numberOfMethodBytesToSend =
      PacketSize.METHODDELIVERED.getExpectedNumberOfBytes();

  /**
   * Only the first three bytes of a reply are compared against this sequence by checkOKSequence.
   */
  private static final byte[] OKSEQUENCE = new byte[] {0x6f, 0x6b, 0xd};
  /**
   * Built once; the jog, move-to-location, run, get-method and send-method arrays have bytes
   * overwritten on every call, so each send carries that call's arguments.
   */
  private static final byte[] xPositionCommand = Commands.getCommandBytes(LRINCDEC);
  private static final byte[] yPositionCommand = Commands.getCommandBytes(VERTICALINCDEC);
  private static final byte[] zPositionCommand = Commands.getCommandBytes(FBINCDEC);
  private static final byte[] plungerPositionCommand = Commands.getCommandBytes(PLUNGERINCDEC);
  private static final byte[] movetoLocationCommand = Commands.getCommandBytes(MOVETOLOC);

  private static final byte[] getParamsCommand = Commands.getCommandBytes(GETSYSPARAMS);
  private static final byte[] sendParamsCommand = Commands.getCommandBytes(SENDSYSPARAMS);
  private static final byte[] activeCommand = Commands.getCommandBytes(SETACTIVE);
  private static final byte[] stCommand = Commands.getCommandBytes(ST);
  private static final byte[] saveLocationCommand = Commands.getCommandBytes(SAVECURRENTLOC);
  private static final byte[] getPlungerPosition = Commands.getCommandBytes(GETPLUNGERPOSITION);
  private static final byte[] getMethodCommand = Commands.getCommandBytes(GETMETHOD);
  private static final byte[] sendMethodCommand = Commands.getCommandBytes(SENDMETHOD);
  private static final byte[] runMethodCommand = Commands.getCommandBytes(RUNMETHOD);
  private static final byte[] setVerboseOnCommand = getCommandBytes(SETVERBOSEON);
  private static final byte[] setVerboseOffCommand = getCommandBytes(SETVERBOSEOFF);
  private static final byte[] getFirmwareCommand = Commands.getCommandBytes(GETFIRMWAREVERSION);

  /**
   * Holder idiom: the instance is created on the first getCommandExecutor call, under the JVM's
   * class-initialisation locking.
   */
  private static class CommandExecutorSingleton {
    private static final CommandExecutor COMMANDEXECUTOR = new CommandExecutor();
  }

  public static CommandExecutor getCommandExecutor() {
    return CommandExecutorSingleton.COMMANDEXECUTOR;
  }

  /**
   * Returns false instead of throwing when no port is available; stale input is discarded first so
   * the reply read belongs to the SETACTIVE command.
   */
  public boolean testConnection() {
    if (getPort() == null) {
      return false;
    }
    ASSerialPort.getConnector().discardBytes();
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(activeCommand, activeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * Throws after queuing an error notification when there is no port, and throws again on a non-OK
   * reply, so the only value it can return is true.
   */
  public boolean setActive() {
    if (getPort() == null) {
      Platform.runLater(
          () ->
              GUIWidget.showNotification(
                  "Error", "Unable to connect to the device", GUIWidget.SEVERITY.ERROR));
      throw new ASException("Not Connected");
    }
    ASSerialPort.getConnector().discardBytes();
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(activeCommand, activeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    if (!checkOKSequence(readBuffer)) throw new ASException("Not Connected");
    return checkOKSequence(readBuffer);
  }

  /**
   * Same SETACTIVE write, but pending input is not discarded and the reply is read and ignored.
   */
  public void setActiveNOK() {
    if (getPort() == null) {
      Platform.runLater(
          () ->
              GUIWidget.showNotification(
                  "Error", "Unable to connect to the device", GUIWidget.SEVERITY.ERROR));
      throw new ASException("Not Connected");
    }
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(activeCommand, activeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
  }

  /**
   * Reads the reply only to consume it from the port; the contents are not checked.
   */
  public void saveCurrentLocation() {
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(saveLocationCommand, saveLocationCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
  }

  /**
   * Throws on a non-OK reply, so true is the only value it returns; no port refresh happens here.
   */
  public boolean askStatus() {
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(stCommand, stCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    if (!checkOKSequence(readBuffer)) throw new ASException("Not Connected");
    return checkOKSequence(readBuffer);
  }

  /**
   * Reuses the position reply size and parser; the reply bytes up to the first byte 32 become
   * characters, with any "ok" cut off.
   */
  public String getFirmwareVersion() {
    readBuffer = new byte[expectedPositionResponseLength];
    port.writeBytes(getFirmwareCommand, getFirmwareCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return CommandExecutorHelper.extractPositionValue(readBuffer);
  }

  /**
   * Sends the ESC command and reports whether the device acknowledged it.
   */
  public boolean isConnectionDropped() {
    if (getPort() == null) {
      Platform.runLater(
          () ->
              GUIWidget.showNotification(
                  "Error", "Not connected to the device", GUIWidget.SEVERITY.ERROR));
      throw new ASException("Not Connected");
    }
    readBuffer = new byte[expectedResponseLength];
    // Built at each call rather than held in a static field like the other commands.
    byte[] escCommand = Commands.getCommandBytes(ESC);
    port.writeBytes(escCommand, escCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean allHome() {
    readBuffer = new byte[expectedResponseLength];
    byte[] allHomeCommand = Commands.getCommandBytes(ALLHOME);
    port.writeBytes(allHomeCommand, allHomeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * Writes the axis into byte 0 and the first two bytes of targetLocation into bytes 1 and 2;
   * targetLocation needs at least two elements. A non-OK reply throws instead of returning.
   */
  public void moveNSteps(byte[] targetLocation, byte axis) {
    readBuffer = new byte[expectedResponseLength];
    byte[] moveNCommand = Commands.getCommandBytes(MOVENSTEPS);
    moveNCommand[0] = axis;
    moveNCommand[1] = targetLocation[0];
    moveNCommand[2] = targetLocation[1];
    port.writeBytes(moveNCommand, moveNCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    if (!checkOKSequence(readBuffer)) throw new ASException("Unsuccessful Operation");
  }

  public boolean verticalHome() {
    readBuffer = new byte[expectedResponseLength];
    byte[] verticalHomeCommand = Commands.getCommandBytes(VERTICALHOME);
    port.writeBytes(verticalHomeCommand, verticalHomeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean FBHome() {
    readBuffer = new byte[expectedResponseLength];
    byte[] FBHomeCommand = Commands.getCommandBytes(FBHOME);
    port.writeBytes(FBHomeCommand, FBHomeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean LRHome() {
    readBuffer = new byte[expectedResponseLength];
    byte[] LRHomeCommand = Commands.getCommandBytes(LRHOME);
    port.writeBytes(LRHomeCommand, LRHomeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean plungerHome() {
    readBuffer = new byte[expectedResponseLength];
    byte[] plungerHomeCommand = Commands.getCommandBytes(PLUNGERHOME);
    port.writeBytes(plungerHomeCommand, plungerHomeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean resume() {
    readBuffer = new byte[expectedResponseLength];
    byte[] resumeCommand = Commands.getCommandBytes(RESUME);
    port.writeBytes(resumeCommand, resumeCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean pause() {
    readBuffer = new byte[expectedResponseLength];
    // Only the first byte of the PAUSE command is sent.
    byte[] pauseCommand = new byte[] {Commands.getCommandBytes(PAUSE)[0]};
    port.writeBytes(pauseCommand, pauseCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * Discards pending input first so that bytes left over from a running operation are not read as
   * the abort reply.
   */
  public boolean abort() {
    ASSerialPort.getConnector().discardBytes();
    readBuffer = new byte[expectedResponseLength];
    byte[] abortCommand = Commands.getCommandBytes(ABORT);
    port.writeBytes(abortCommand, abortCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean setVerboseOn() {
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(setVerboseOnCommand, setVerboseOnCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean setVerboseOff() {
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(setVerboseOffCommand, setVerboseOffCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * Each position getter reads a POSITION-sized reply and returns the characters before the first
   * byte 32, minus any trailing "ok".
   */
  public String getVerticalPosition() {
    readBuffer = new byte[expectedPositionResponseLength];
    byte[] verticalPositionCommand = Commands.getCommandBytes(GETVERTICALPOSITION);
    port.writeBytes(verticalPositionCommand, verticalPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return CommandExecutorHelper.extractPositionValue(readBuffer);
  }

  public String getLRPosition() {
    readBuffer = new byte[expectedPositionResponseLength];
    byte[] lrPositionCommand = Commands.getCommandBytes(GETLRPOSITION);
    port.writeBytes(lrPositionCommand, lrPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return CommandExecutorHelper.extractPositionValue(readBuffer);
  }

  public String getFBPosition() {
    readBuffer = new byte[expectedPositionResponseLength];
    byte[] fbPositionCommand = Commands.getCommandBytes(GETFBPOSITION);
    port.writeBytes(fbPositionCommand, fbPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return CommandExecutorHelper.extractPositionValue(readBuffer);
  }

  public String getPlungerPosition() {
    readBuffer = new byte[expectedPositionResponseLength];
    port.writeBytes(getPlungerPosition, getPlungerPosition.length);
    port.readBytes(readBuffer, readBuffer.length);
    return CommandExecutorHelper.extractPositionValue(readBuffer);
  }

  /**
   * Byte 1 carries the direction and byte 2 the step count, while byte 0 keeps the command's own
   * value; the y, z and plunger variants below use the same layout.
   */
  public boolean xUpDownPressed(byte numberOfSteps, byte direction) {
    readBuffer = new byte[expectedResponseLength];
    xPositionCommand[1] = direction;
    xPositionCommand[2] = numberOfSteps;
    port.writeBytes(xPositionCommand, xPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean yUpDownPressed(byte numberOfSteps, byte direction) {
    readBuffer = new byte[expectedResponseLength];
    yPositionCommand[1] = direction;
    yPositionCommand[2] = numberOfSteps;
    port.writeBytes(yPositionCommand, yPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean zUpDownPressed(byte numberOfSteps, byte direction) {
    readBuffer = new byte[expectedResponseLength];
    zPositionCommand[1] = direction;
    zPositionCommand[2] = numberOfSteps;
    port.writeBytes(zPositionCommand, zPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  public boolean plungerUpDownPressed(byte numberOfSteps, byte direction) {
    readBuffer = new byte[expectedResponseLength];
    plungerPositionCommand[1] = direction;
    plungerPositionCommand[2] = numberOfSteps;
    port.writeBytes(plungerPositionCommand, plungerPositionCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * The target code goes into byte 2 of the shared MOVETOLOC array.
   */
  public boolean moveToLocation(byte target) {
    readBuffer = new byte[expectedResponseLength];
    movetoLocationCommand[2] = target;
    port.writeBytes(movetoLocationCommand, movetoLocationCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * Returns the raw SYSTEMRECEIVED-sized reply without an OK check.
   */
  public byte[] getSystemParams() {
    readBuffer = new byte[paramsReceivedPacketLength];
    port.writeBytes(getParamsCommand, getParamsCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return readBuffer;
  }

  /**
   * Two-step handshake: the command must be acknowledged before the parameters are sent, or
   * ASException is thrown. Then the first SYSTEMDELIVERED-length bytes of systemParams are
   * written, and the second reply, read into the same buffer, decides the result.
   */
  public boolean sendSystemParams(byte[] systemParams) {
    readBuffer = new byte[expectedResponseLength];
    port.writeBytes(sendParamsCommand, sendParamsCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    if (!checkOKSequence(readBuffer)) throw new ASException("Not Connected");
    port.writeBytes(systemParams, PacketSize.SYSTEMDELIVERED.getExpectedNumberOfBytes());
    port.readBytes(readBuffer, readBuffer.length);
    return checkOKSequence(readBuffer);
  }

  /**
   * The method number is narrowed to a byte at index 1, so 300 is sent as 44; the reply is read
   * but not checked.
   */
  public void runMethod(final int methodNumber) {
    readBuffer = new byte[expectedResponseLength];
    runMethodCommand[1] = (byte) methodNumber;
    port.writeBytes(runMethodCommand, runMethodCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
  }

  /**
   * The method number goes into byte 2, and the METHODEXPECTED-sized reply is returned raw.
   */
  public byte[] getMethod(final int methodNumber) {
    readBuffer = new byte[expectedNumberOfMethodBytes];
    getMethodCommand[2] = (byte) methodNumber;
    port.writeBytes(getMethodCommand, getMethodCommand.length);
    port.readBytes(readBuffer, readBuffer.length);
    return readBuffer;
  }

  /**
   * Same handshake as sendSystemParams, but the whole methodParams array is written and either
   * failed acknowledgement throws. Both replies are read into okBuffer.
   */
  public void sendMethod(final int methodNumber, byte[] methodParams) {
    byte[] okBuffer = new byte[expectedResponseLength];
    sendMethodCommand[2] = (byte) methodNumber;
    port.writeBytes(sendMethodCommand, sendMethodCommand.length);
    port.readBytes(okBuffer, okBuffer.length);
    if (!checkOKSequence(okBuffer)) throw new ASException("Exception Occurred");

    readBuffer = new byte[numberOfMethodBytesToSend];
    port.writeBytes(methodParams, methodParams.length);
    port.readBytes(okBuffer, okBuffer.length);
    if (!checkOKSequence(okBuffer)) throw new ASException("Exception Occurred");
  }

  /**
   * Assigns and returns in one step, so a null result also clears the cached port.
   */
  private static SerialPort getPort() {
    return port = ASSerialPort.getPort();
  }

  /**
   * Compares reply bytes 0 to 2 with OKSEQUENCE; both sides are shifted the same way, so equality
   * follows byte equality. Bytes after index 2 are ignored, and a reply shorter than three bytes
   * throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public boolean checkOKSequence(final byte[] bytes) {
    return Arrays.equals(
        IntStream.rangeClosed(0, 2).map(bit -> bytes[bit] << 8).toArray(),
        IntStream.rangeClosed(0, 2).map(bit -> OKSEQUENCE[bit] << 8).toArray());
  }
}
