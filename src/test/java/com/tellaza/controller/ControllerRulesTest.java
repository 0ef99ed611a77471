/*
 * Checks the pure rules below the method editor and the device protocol. These are the bounds
 * enforced by Fieldsvalidator, the 16-bit signed encoding in ControllerHelper, and the round trip
 * of a Method through MethodController's 56-byte packet. The tests also cover Method equality and
 * the fallback names for unknown target and mode codes.
 */
package com.tellaza.controller;

import static com.tellaza.Program.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellaza.model.Method;

import java.lang.reflect.Field;
import java.util.stream.IntStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

/**
 * The rules that the method editor and the device packets rest on.
 */
class ControllerRulesTest {

    @Test
    void methodLinksMayNotPointAtThemselvesOrBack() {
        // The same method id gives different answers for link 1 and link 2, so isLinkRecursive
        // depends on the exact link value, not just on whether one is set.
        assertFalse(Fieldsvalidator.isLinkRecursive(0, 1));
        assertTrue(Fieldsvalidator.isLinkRecursive(0, 2));
        assertTrue(Fieldsvalidator.isLinkCyclic(1, 2));
        assertFalse(Fieldsvalidator.isLinkCyclic(1, 0));
        // 10 is the highest link value accepted, and 11 is rejected.
        assertTrue(Fieldsvalidator.isLinkedToValid(10));
        assertFalse(Fieldsvalidator.isLinkedToValid(11));
    }

    @Test
    void fieldRangesAndCredentials() {
        // Vial numbers are accepted from the range that contains 384 and excludes 385 and -1.
        // Volumes are accepted up to 100 but not 101.
        assertTrue(Fieldsvalidator.isVialNumValid(384));
        assertFalse(Fieldsvalidator.isVialNumValid(385));
        assertFalse(Fieldsvalidator.isVialNumValid(-1));
        assertTrue(Fieldsvalidator.isVolumeValid(100));
        assertFalse(Fieldsvalidator.isVolumeValid(101));
        assertFalse(Fieldsvalidator.isNumeric("12a"));
        // Raising the name from two to three characters, or the password from five to six, changes
        // the result.
        assertTrue(Fieldsvalidator.isUsernamePasswordValid("abc", "123456"));
        assertFalse(Fieldsvalidator.isUsernamePasswordValid("ab", "123456"));
        assertFalse(Fieldsvalidator.isUsernamePasswordValid("abc", "12345"));
    }

    @Test
    void valuesTravelAsSignedHighByteFirstPairs() {
        // 500 is 0x01F4, so the high byte 0x01 comes first and then 0xF4.
        assertArrayEquals(new byte[] {0x01, (byte) 0xF4}, ControllerHelper.intByteConverter(500));
        assertEquals(500, ControllerHelper.castAndComposeBytes((byte) 0x01, (byte) 0xF4));
        byte[] minusOne = ControllerHelper.intByteConverter(-1);
        // -1 encodes as two 0xFF bytes and composes back to -1, so the composition is signed.
        assertEquals(-1, ControllerHelper.castAndComposeBytes(minusOne[0], minusOne[1]));
        byte[] large = ControllerHelper.intByteConverter(70000);
        // 70000 is 0x11170. Only the low 16 bits, 0x1170, survive the round trip, and they read
        // back as 4464.
        assertEquals(4464, ControllerHelper.castAndComposeBytes(large[0], large[1]));
    }

    @Test
    void aMethodPacketIsReadBackIntoTheMethodWithItsNumber() throws Exception {
        MethodController controller = new MethodController();
        ObservableList<Method> methods = FXCollections.observableArrayList();
        IntStream.range(0, 10).forEach(id -> {
            Method method = new Method();
            method.setId(id);
            methods.add(method);
        });
        // The list of ten methods with ids 0 to 9 is injected directly, so that encode can find a
        // method by the number in the reply without any database.
        Field methodList = MethodController.class.getDeclaredField("methodList");
        methodList.setAccessible(true);
        methodList.set(controller, methods);

        Method sent = new Method();
        sent.setFirstVial(7);
        sent.setLastVial(300);
        sent.setTarget("a_and_B");
        sent.setOperationMode("Local");
        sent.setMethodLink(3);
        byte[] packet = controller.decode(sent);
        // The method link appears twice in the packet, in bytes 40–41 and again in bytes 50–51.
        assertEquals(56, packet.length);
        assertEquals(7, ControllerHelper.castAndComposeBytes(packet[0], packet[1]));
        assertEquals(3, ControllerHelper.castAndComposeBytes(packet[40], packet[41]));
        assertEquals(3, ControllerHelper.castAndComposeBytes(packet[50], packet[51]));

        // A device reply carries the method number in byte 1 and the 56-byte packet from byte 2
        // onwards. encode then updates and returns the existing list element at that number, not a
        // new object.
        byte[] reply = new byte[61];
        reply[1] = 4;
        System.arraycopy(packet, 0, reply, 2, packet.length);
        Method received = controller.encode(reply);
        assertEquals(methods.get(4), received);
        assertEquals(4, received.getId());
        assertEquals(7, received.getFirstVial());
        assertEquals(300, received.getLastVial());
        assertEquals("a_and_B", received.getTarget());
        assertEquals("Local", received.getOperationMode());
        assertEquals(3, received.getMethodLink());
        // Reads the controller's private methodParams after encode, to check the name it holds.
        assertEquals("Method", ((Method) field(controller, "methodParams")).getMethodName());
    }

    @Test
    void methodsWithTheSameValuesAreEqualAndEachKeepsItsOwnValues() {
        Method first = new Method();
        first.setLastVial(300);
        Method same = new Method();
        same.setLastVial(300);
        // Equal values must give equal objects and equal hash codes, so Methods can be compared
        // and used as keys by value.
        assertEquals(first, same);
        assertEquals(first.hashCode(), same.hashCode());

        // Key 4 holds the last vial. A second Method building its map afterwards must not change
        // the first map, which shows the map is not shared between instances.
        java.util.Map<Integer, Integer> firstValues = first.readValueGetters();
        new Method().readValueGetters();
        assertEquals(300, firstValues.get(4));
    }

    @Test
    void unknownTargetAndModeCodesFallBack() throws Exception {
        MethodController controller = new MethodController();
        // Called reflectively with an offset. For offset 42 the code is read from byte 43, and for
        // offset 46 from byte 47.
        java.lang.reflect.Method extract = MethodController.class.getDeclaredMethod("extractStringValues", int.class, byte[].class);
        extract.setAccessible(true);
        byte[] packet = new byte[61];
        packet[43] = 9;
        packet[47] = 7;
        // Unknown codes fall back to "A" for the target and "Remote" for the mode, while 0 gives
        // "None" and "Local".
        assertEquals("A", extract.invoke(controller, 42, packet));
        assertEquals("Remote", extract.invoke(controller, 46, packet));
        packet[43] = 0;
        packet[47] = 0;
        assertEquals("None", extract.invoke(controller, 42, packet));
        assertEquals("Local", extract.invoke(controller, 46, packet));
    }
}
