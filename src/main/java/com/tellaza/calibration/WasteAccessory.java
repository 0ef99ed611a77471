/*
 * Pairs each accessory with a one-byte device code and a display label.
 */
package com.tellaza.calibration;

public enum WasteAccessory {
  A(255,"INJECTION A"),
  B(254,"INJECTION B"),
  RINSE1(245,"RINSE 1"),
  RINSE2(244,"RINSE 2"),
  WASTE1(235,"WASTE 1"),
  WASTE2(234,"WASTE 2");

  private final byte accessoryCode;
  private final String accessoryDescription;

  public String getAccessoryDescription() {
    return accessoryDescription;
  }

  public byte getAccessoryCode() {
    return accessoryCode;
  }

  /**
   * The cast keeps the low eight bits, so 255 is stored as -1 and 234 as -22.
   */
  WasteAccessory(int accessoryCode, String accessoryDescription) {
    this.accessoryCode = (byte) accessoryCode;
    this.accessoryDescription = accessoryDescription;
  }
}
