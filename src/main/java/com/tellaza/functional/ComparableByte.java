/*
 * Declares one check that takes a byte array and answers true or false.
 */
package com.tellaza.functional;

public interface ComparableByte {
    boolean checkOKSequence(byte[] inputData);
}
