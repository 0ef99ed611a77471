/*
 * Two operation modes, each with a one-byte code (Local 0, Remote 1), and a lazily filled map used
 * to list their names.
 */
package com.tellaza.method;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public enum OperationMode {
    Local(0),
    Remote(1);

    private final byte operationModeCode;

    private static final Map<OperationMode, Byte> modeMap = new EnumMap<>(OperationMode.class);

    public int getOperationModeCode() {
        return this.operationModeCode;
    }

    OperationMode(int operationModeCode) {
        this.operationModeCode = (byte) operationModeCode;
    }

    private static void initMap() {
        Stream.of(OperationMode.values())
                .forEach(operationMode -> modeMap.put(operationMode, operationMode.operationModeCode));
    }

    /**
     * Fills the map on the first call, then returns a new unordered set of the constant names,
     * "Local" and "Remote"; changing the set leaves the map untouched.
     */
    public static Set<String> getModeMap() {
        Set<String> modeSet = new HashSet<>();
        if (modeMap.isEmpty()) {
            initMap();
        }
        modeMap.keySet()
                .forEach(key -> modeSet.add(key.toString()));
        return modeSet;
    }
}
