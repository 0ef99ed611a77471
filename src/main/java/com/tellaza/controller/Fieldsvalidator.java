/*
 * Static checks on form input: number format, fixed numeric ranges, method-link relations and
 * login field lengths, each a pure function of its arguments.
 */
package com.tellaza.controller;

public final class Fieldsvalidator {

    static boolean isNumeric(String message){
        // The empty string passes, since allMatch over no characters is true.
        return message.chars().allMatch(Character::isDigit);
    }

    static boolean isVialNumValid(int vialNumber){
        return vialNumber >= 0 && vialNumber < 385;
    }

    static boolean isVolumeValid(int volume){
        return volume >= 0 && volume < 101;
    }

    static boolean isOffsetValid(int rate){
        return rate >= 0 && rate < 20;
    }

    static boolean isAuxValid(int secs){
        return secs >= 0 && secs < 1000;
    }

    static boolean isLinkedToValid(int intLink){
        return intLink >= 0 && intLink < 11;
    }

    static boolean isLinkRecursive(int methodId, int link) {
        // Example: methodId 2 with link 3 gives false, any other link gives true.
        return (methodId + 1) != link;
    }

    static boolean isLinkCyclic(int methodId, int targetLinkedMethod) {
        // The exact negation of isLinkRecursive for the same pair: methodId 2 with target 3 gives
        // true.
        return methodId == (targetLinkedMethod - 1);
    }

    static boolean isUsernamePasswordValid(String username, String pass){
        // Needs at least 3 username and 6 password characters; the isEmpty checks are already
        // implied by those lengths.
        return !username.isEmpty() && !pass.isEmpty() && username.toCharArray().length > 2 && pass.toCharArray().length > 5;
    }


}
