/*
 * Contract for closing the application and exiting Spring with a code.
 */
package com.tellaza.core;

import org.springframework.stereotype.Component;

@Component
public interface ASCloseable {

    void close() throws Exception;

    void springContextExit(final int exitCode);

}
