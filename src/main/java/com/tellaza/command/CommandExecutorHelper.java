package com.tellaza.command;

class CommandExecutorHelper {

  private static final int MASK = 0XFF;
  private static final int STOPBIT = 32;

  /**
   * Extracts the position of a device from the packet bytes. The position bytes are read up to
   * the stop byte (32 decimal); any 'ok' in what was read is cut off.
   */
  static String extractPositionValue(final byte[] readBuffer) {
    StringBuilder position = new StringBuilder();
    for (int i = 0; i < readBuffer.length; i++) {
      // & 0XFF so that we can work with unsigned bytes
      int bit = readBuffer[i] & MASK;
      // For example, '1','2','0','o','k',CR becomes "120ok\r" and then "120". With no space and no
      // 'ok', zero bytes from a short read are appended as well.
      if (bit == STOPBIT) break;
      position.append((char) bit);
    }

    // cut off the trailing 'ok'
    int indexOfOK = position.toString().indexOf("ok");
    if (indexOfOK != -1) return position.toString().substring(0, indexOfOK);

    return position.toString();
  }
}
