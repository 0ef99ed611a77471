/*
 * Checks how raw reply bytes from the device are parsed. The tests cover the value at the start of
 * a position or version reply, and whether a reply counts as the "ok" acknowledgement.
 */
package com.tellaza.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * How device replies are read: position and version values, and the ok acknowledgement.
 */
class CommandExecutorHelperTest {

    /**
     * US-ASCII gives one byte per character, the same as in the reply arrays.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void valueEndsAtTheFirstSpaceOrAtOk() {
        assertEquals("1500", CommandExecutorHelper.extractPositionValue(bytes("1500  ok\r")));
        assertEquals("5.02", CommandExecutorHelper.extractPositionValue(bytes("5.02  ok\r")));
        // The value may run straight into "ok" with no space, and zero padding after the carriage
        // return is ignored.
        assertEquals("12", CommandExecutorHelper.extractPositionValue(bytes("12ok\r\0\0\0\0")));
    }

    @Test
    void onlyAnOkReplyAcknowledges() {
        CommandExecutor executor = CommandExecutor.getCommandExecutor();
        assertTrue(executor.checkOKSequence(bytes("ok\r")));
        assertFalse(executor.checkOKSequence(bytes("ko\r")));
        // An all-zero buffer, like one that has received nothing, does not acknowledge.
        assertFalse(executor.checkOKSequence(new byte[3]));
    }
}
