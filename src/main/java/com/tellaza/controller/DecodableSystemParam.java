/*
 * Declares parsing of a byte message into SystemParams and conversion of a byte message into
 * another byte array.
 */
package com.tellaza.controller;

import com.tellaza.model.SystemParams;

public interface DecodableSystemParam {
    
    public SystemParams     encode(byte[] message);
    
    public byte[]           decode(byte[] message);
    
}
