/*
 * Fixed set of four user roles, each with a numeric ID from 1 to 4, plus a way to list their names
 * as strings.
 */
package com.tellaza.model;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public enum Role {

    BASIC(1), ADVANCED(2), EST(3), SUDO(4);

    private final int userRoleID;
    private static final EnumMap<Role, Integer> roleMap = new EnumMap<>(Role.class);

    public int getUserRoleID() {
        return userRoleID;
    }

    Role(int userRoleID) {
        this.userRoleID = userRoleID;
    }

    private static void initMap() {
        Stream.of(Role.values()).forEach(
                role -> {
                    roleMap.put(role, role.getUserRoleID());
                }
        );
    }


    /**
     * Fills roleMap on the first call, then returns a new set of the constant names, such as
     * "SUDO", in no fixed order; callers may change that set freely.
     */
    public static Set<String> getRoleSet() {
        Set<String> roleSet = new HashSet<>();
        if (roleMap.isEmpty()) {
            initMap();
        }
        roleMap.keySet().forEach(
                key -> roleSet.add(key.toString())
        );
        return roleSet;

    }
}
