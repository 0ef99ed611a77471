/*
 * Declares conversion between a model Method and its byte-array message form.
 */
package com.tellaza.controller;

import com.tellaza.model.Method;

public interface DecodableMethod {

    public Method encode(byte[] message);

    public byte[] decode(Method method);
    
}
