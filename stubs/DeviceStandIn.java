/*
 * STAND-IN for the AS 120 sample-handling robot, so that the desktop program and its tests can run
 * without the device. It is not the robot's firmware: it answers the serial protocol that
 * command/CommandExecutor and logging/DataLogger speak, on its standard input and output, and keeps
 * its state (axis positions, system parameters, methods) from what it is sent. stubs/device.sh puts
 * it behind a pseudo-terminal that the program opens as a serial port.
 *
 * Usage: java DeviceStandIn.java [firmware version, default 5.02] [milliseconds between run messages, default 20]
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceStandIn {

    private static final byte[] OK = {'o', 'k', '\r'};
    private static final int PARAMS_LENGTH = 314;
    private static final int METHOD_LENGTH = 56;
    /** Steps between two neighbouring vials of the tray, on both axes. */
    private static final int VIAL_PITCH = 150;
    private static final int VIALS_PER_ROW = 12;
    /** Axis indexes: as in the jog, home and position commands ('0' to '3'). */
    private static final int FB = 0, VERTICAL = 1, PLUNGER = 2, RL = 3;

    private final int[] positions = new int[4];
    private final byte[] params = new byte[PARAMS_LENGTH];
    private final Map<Integer, byte[]> methods = new HashMap<>();
    private final String firmwareVersion;
    private final long messageDelay;
    private final DataInputStream in;
    private final OutputStream out;
    private final Object lock = new Object();
    private boolean paused;
    private boolean aborted;
    private boolean verbose;

    DeviceStandIn(String firmwareVersion, long messageDelay) {
        this.firmwareVersion = firmwareVersion;
        this.messageDelay = messageDelay;
        this.in = new DataInputStream(System.in);
        this.out = System.out;
    }

    public static void main(String[] args) throws IOException {
        new DeviceStandIn(args.length > 0 ? args[0] : "5.02", args.length > 1 ? Long.parseLong(args[1]) : 20).serve();
    }

    private void serve() throws IOException {
        System.err.println("stand-in: ready, firmware " + firmwareVersion);
        int first;
        while ((first = in.read()) >= 0) {
            if (first == 'P') {
                // PAUSE comes as its first byte alone
                synchronized (lock) {
                    paused = true;
                }
                reply(OK);
                continue;
            }
            byte[] rest = new byte[3];
            in.readFully(rest);
            handle(first, rest[0] & 0xff, rest[1] & 0xff);
        }
    }

    private void handle(int b0, int b1, int b2) throws IOException {
        switch (b0) {
            case 'Q', 0x1b, 'W', 's' -> reply(OK);
            case 'V' -> {
                verbose = b1 == '1';
                reply(OK);
            }
            case 'F' -> reply(padded(firmwareVersion));
            case '0', '1', '2', '3' -> axisCommand(b0 - '0', b1, b2);
            case '5', '6', '7', '8' -> {
                // move N steps: axis code 53 front-back, 54 vertical, 55 plunger, 56 right-left
                positions[b0 - '5'] = (b1 << 8) | b2;
                reply(OK);
            }
            case 'g' -> {
                if (b2 == 0) {
                    Arrays.fill(positions, 0);
                } else {
                    moveToLocation(b2);
                }
                reply(OK);
            }
            case 'S' -> systemParams(b1);
            case 'M' -> method(b1, b2);
            case 'R' -> {
                reply(OK);
                startRun(b1);
            }
            case 'G' -> {
                synchronized (lock) {
                    paused = false;
                    lock.notifyAll();
                }
                reply(OK);
            }
            case 'A' -> {
                synchronized (lock) {
                    aborted = true;
                    lock.notifyAll();
                }
                reply(OK);
            }
            default -> System.err.println("stand-in: unknown command " + b0);
        }
    }

    private void axisCommand(int axis, int b1, int b2) throws IOException {
        switch (b1) {
            case '+' -> positions[axis] += b2;
            case '-' -> positions[axis] = Math.max(0, positions[axis] - b2);
            case 'z' -> positions[axis] = 0;
            case '?' -> {
                reply(padded(String.valueOf(positions[axis])));
                return;
            }
            default -> System.err.println("stand-in: unknown axis command " + b1);
        }
        reply(OK);
    }

    /** Moves to the stored system-parameter position of an injection, rinse or waste code, or of a vial. */
    private void moveToLocation(int location) {
        int[] orders = switch (location) {
            case 255 -> new int[] {47, 55, 51};
            case 254 -> new int[] {49, 57, 53};
            case 245 -> new int[] {175, 171, 173};
            case 244 -> new int[] {181, 177, 179};
            case 235 -> new int[] {247, 243, 245};
            case 234 -> new int[] {253, 249, 251};
            default -> new int[] {63, 87, 75};
        };
        positions[FB] = param(orders[0]);
        positions[VERTICAL] = param(orders[1]);
        positions[RL] = param(orders[2]);
        if (location < 234) {
            positions[FB] += (location - 1) / VIALS_PER_ROW * VIAL_PITCH;
            positions[RL] += (location - 1) % VIALS_PER_ROW * VIAL_PITCH;
        }
    }

    /** The value of the SystemParams getter with this @Order: bytes order-3 and order-2, high byte first. */
    private int param(int order) {
        return (short) (((params[order - 3] & 0xff) << 8) | (params[order - 2] & 0xff));
    }

    private void systemParams(int b1) throws IOException {
        if (b1 == 'W') {
            reply(OK);
            in.readFully(params);
            reply(OK);
        } else {
            byte[] packet = new byte[PARAMS_LENGTH + OK.length];
            System.arraycopy(params, 0, packet, 0, PARAMS_LENGTH);
            System.arraycopy(OK, 0, packet, PARAMS_LENGTH, OK.length);
            reply(packet);
        }
    }

    private void method(int b1, int number) throws IOException {
        if (b1 == 'W') {
            reply(OK);
            byte[] method = new byte[METHOD_LENGTH];
            in.readFully(method);
            methods.put(number, method);
            reply(OK);
        } else {
            byte[] packet = new byte[2 + METHOD_LENGTH + OK.length];
            packet[0] = (byte) (number >> 8);
            packet[1] = (byte) number;
            System.arraycopy(storedMethod(number), 0, packet, 2, METHOD_LENGTH);
            System.arraycopy(OK, 0, packet, 2 + METHOD_LENGTH, OK.length);
            reply(packet);
        }
    }

    private byte[] storedMethod(int number) {
        return methods.getOrDefault(number, new byte[METHOD_LENGTH]);
    }

    /** A field of a method as SENDMETHOD sent it: the value of Order k sits at bytes k-2 and k-1. */
    private static int field(byte[] method, int order) {
        return ((method[order - 2] & 0xff) << 8) | (method[order - 1] & 0xff);
    }

    private void startRun(int number) {
        synchronized (lock) {
            paused = false;
            aborted = false;
        }
        Thread run = new Thread(() -> {
            try {
                runMethods(number);
                reply("ok\rok\r".getBytes(StandardCharsets.US_ASCII));
            } catch (InterruptedException | IOException e) {
                System.err.println("stand-in: run ended, " + e.getMessage());
            }
        }, "run");
        run.setDaemon(true);
        run.start();
    }

    /** Streams the messages of method number and of the methods linked from it (1-based link, 0 ends). */
    private void runMethods(int number) throws InterruptedException, IOException {
        List<Integer> chain = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (int slot = number; slot >= 0 && seen.add(slot); ) {
            chain.add(slot);
            slot = field(storedMethod(slot), 52) - 1;
        }
        Thread.sleep(300);
        for (int slot : chain) {
            byte[] method = storedMethod(slot);
            int repeats = Math.max(1, field(method, 6));
            for (int iteration = 1; iteration <= repeats; iteration++) {
                message("Method " + (slot + 1));
                message("Iteration#" + iteration);
                message("START");
                for (int vial = field(method, 2); vial <= field(method, 4); vial++) {
                    if (verbose) {
                        message("Vial " + vial);
                    }
                    for (int rinse = 0; rinse < field(method, 8); rinse++) {
                        message("Rinse");
                    }
                    message("Sample");
                    for (int pump = 0; pump < field(method, 22); pump++) {
                        message("Pump");
                    }
                    message("Dispense");
                    message("Waste");
                }
            }
        }
        message("Ready waiting");
    }

    /** A run message ends with an upper-case O (followed by K); it waits while the run is paused. */
    private void message(String text) throws InterruptedException, IOException {
        Thread.sleep(messageDelay);
        synchronized (lock) {
            while (paused && !aborted) {
                lock.wait();
            }
            if (aborted) {
                throw new InterruptedException("aborted");
            }
            out.write((text + "OK").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    /** Value replies are 9 bytes: the value, a space, padding, then ok and a carriage return. */
    private static byte[] padded(String value) {
        return String.format("%-6sok\r", value + " ").substring(0, 9).getBytes(StandardCharsets.US_ASCII);
    }

    private void reply(byte[] bytes) throws IOException {
        synchronized (lock) {
            out.write(bytes);
            out.flush();
        }
    }
}
