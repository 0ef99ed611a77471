/*
 * Supplies the byte count expected for a packet type; PacketSize implements it.
 */
package com.tellaza.communication;

public interface SettablePort{
   int getExpectedNumberOfBytes();
}
