/*
 * Maps each direction to a one-byte sign character, '+' or '-'. The constructor receives the char
 * as an int and narrows it to a byte. The static block copies these bytes into an EnumMap when the
 * class loads.
 */
package com.tellaza.command;

import java.util.EnumMap;
import java.util.stream.Stream;

public enum Directions {
    POSITIVE('+'),NEGATIVE ('-');

    private final byte direction;

    private static final EnumMap<Directions,Byte> directionEnumMap = new EnumMap<>(Directions.class);

    static{
       for(Directions direction : values())
           directionEnumMap.put(direction,direction.getDirection());
    }

    /**
     * Looks the constant up in the EnumMap. A null argument has no entry, so getOrDefault falls
     * back to '+'.
     */
    public static byte getDirectionEnumMap(Directions direction){
        if(directionEnumMap.isEmpty())
            initDirectionEnumMap();

        return directionEnumMap.getOrDefault(direction,(byte)'+');
    }

    private static void initDirectionEnumMap(){
       Stream.of(values()).forEach(
                direction -> directionEnumMap.put(direction,direction.getDirection())
        );
    }

    Directions(int direction){
        this.direction = (byte) direction;

    }

    public byte getDirection(){
        return this.direction;
    }
}
