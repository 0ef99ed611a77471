/*
 * Three targets, each with a one-byte code (A 1, B 2, a_and_B 3), and a lazily filled map used to
 * list their names and to turn codes back into names.
 */
package com.tellaza.method;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public enum Target {
    A(1),
    B(2),
    a_and_B(3);

    private final byte targetCode;

    private static final Map<Target, Byte> targetMap = new EnumMap<>(Target.class);

    Target(int targetCode) {
        this.targetCode = (byte) targetCode;
    }

    public byte getTargetCode() {
        return this.targetCode;
    }

    /**
     * Takes a Target, not a code, and returns its code from the map, filling the map first if
     * needed; for example, B gives 2.
     */
    public static byte getTargetByCode(Target target) {
        if (targetMap.isEmpty()) {
            initMap();
        }
        return targetMap.getOrDefault(target, (byte) 0x00);
    }

    /**
     * Reverse lookup: for example, 3 gives "a_and_B". It returns null when no code matches, or
     * while neither other static method has filled the map yet.
     */
    public static String getKeyByValue(byte value) {
        for (Map.Entry<Target, Byte> entry : targetMap.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey().toString();
            }
        }
        return null;
    }

    private static void initMap() {
        Stream.of(Target.values())
                .forEach(target -> targetMap.put(target, target.targetCode));
    }

    public static Set<String> getTargetSet() {
        Set<String> targetSet = new HashSet<>();
        if (targetMap.isEmpty()) {
            initMap();
        }
        targetMap.keySet()
                .forEach(key -> targetSet.add(key.toString()));
        return targetSet;
    }
}
