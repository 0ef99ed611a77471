/*
 * Names three baud rates and mirrors them in an EnumMap filled by the static block, so the static
 * lookups return the same values as each constant's own getBaudRate.
 */
package com.tellaza.communication;

import java.util.EnumMap;
import java.util.Map;

public enum Baud {
    HIGHER(38400),DEFAULT(9600),LOWER(19200);

    private final int baudRate;

    private static final Map<Baud,Integer> baudMap = new EnumMap<>(Baud.class);

    static void initMap(){
        for(Baud baud:values())
            baudMap.put(baud,baud.getBaudRate());
    }

    static {
        for(Baud baud:values())
            baudMap.put(baud,baud.getBaudRate());
    }

    Baud(int baudRate){
        this.baudRate = baudRate;
    }

    public int getBaudRate(){
        return this.baudRate;
    }

    /**
     * Unboxes the map value, so a null argument, which has no entry, throws NullPointerException.
     */
    public static int getBaudRate(Baud baud){
        return baudMap.get(baud);
    }

    public static Map<Baud,Integer> getBaudMap(){
        if(baudMap==null)
            initMap();
        return baudMap;
    }
}
