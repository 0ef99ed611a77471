package com.tellaza.core;

/**
 * Marker interface.
 */
public interface ASThrowable {

}
