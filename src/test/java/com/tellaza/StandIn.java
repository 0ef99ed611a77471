/*
 * Runs stubs/DeviceStandIn.java with the java launcher behind a socat pseudo-terminal, and exposes
 * the pseudo-terminal's link path as a serial port. The constructor blocks until the program
 * reports "ready" on stderr, then keeps forwarding the rest of its stderr to the test output.
 * stall and answer freeze and resume every process below socat, and close ends them all.
 */
package com.tellaza;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs stubs/DeviceStandIn.java behind a pseudo-terminal (socat), as stubs/device.sh does, and
 * gives the path of its serial port.
 */
public final class StandIn implements AutoCloseable {

    private final Process socat;
    private final String port;

    public StandIn() throws Exception {
        // The link lives in a fresh temporary directory, so parallel or repeated runs never share
        // a port path.
        port = Files.createTempDirectory("standin").resolve("ttyStandIn").toString();
        String standIn = Paths.get("stubs", "DeviceStandIn.java").toAbsolutePath().toString();
        // raw and echo=0 stop the terminal from changing or echoing the bytes that pass through.
        // The first argument, 5.02, is the firmware version that DeviceJobsTest expects to read
        // after connecting.
        socat = new ProcessBuilder("socat", "PTY,link=" + port + ",raw,echo=0,ignoreeof",
                "EXEC:java " + standIn + " 5.02 5").start();
        BufferedReader errors = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
        String line;
        // Lines before "ready" are copied to the test's stderr. If the stream ends first, line
        // stays null and the check below reports a failed start.
        while ((line = errors.readLine()) != null && !line.contains("ready")) {
            System.err.println(line);
        }
        if (line == null || !Files.exists(Path.of(port))) {
            throw new IllegalStateException("The device stand-in did not start");
        }
        // Keeps draining stderr, so that a full pipe buffer cannot block the running process.
        new Thread(() -> errors.lines().forEach(System.err::println)).start();
    }

    public String port() {
        return port;
    }

    /** Makes the stand-in stop answering, as a device that hangs, until answer() is called. */
    public void stall() throws Exception {
        signal("-STOP");
    }

    public void answer() throws Exception {
        signal("-CONT");
    }

    private void signal(String signal) throws Exception {
        // Sends the signal to socat's descendants only. socat itself keeps running, so the
        // pseudo-terminal stays open while the program behind it is stopped.
        for (ProcessHandle process : (Iterable<ProcessHandle>) socat.descendants()::iterator) {
            new ProcessBuilder("kill", signal, String.valueOf(process.pid())).start().waitFor();
        }
    }

    @Override
    public void close() {
        // Descendants are destroyed before socat, so that none of them is left running once socat
        // is gone.
        socat.descendants().forEach(ProcessHandle::destroy);
        socat.destroy();
    }
}
