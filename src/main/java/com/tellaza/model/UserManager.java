/*
 * Declares a hook for adding default users, plus four static factories that each build a User with
 * a fixed name, password and role, all with the default-user flag false.
 */
package com.tellaza.model;

/**
 * Interface to hold the users
 *
 *
 */

public interface UserManager {

    void addDefaultUsers();

    static User basicUser() {
        String userName = "user";
        String userPass = "basicUser";
        boolean defaultUser = false;
        // The User constructor passes the password through Crypto.encrypt, so the returned object
        // holds the encrypted form rather than the plain string above.
        return new User(userName, userPass, defaultUser, "BASIC");
    }

    static User advancedUser() {
        String userName = "advanced";
        String userPass = "advancedUser";
        boolean defaultUser = false;
        return new User(userName, userPass, defaultUser, "ADVANCED");
    }

    static User estUser() {
        String userName = "est";
        String userPass = "estUser";
        boolean defaultUser = false;
        return new User(userName, userPass, defaultUser, "EST");
    }

    static User sudoUser() {
        String userName = "sudo";
        String userPass = "sudoUser";
        boolean defaultUser = false;
        return new User(userName, userPass, defaultUser, "SUDO");
    }

}
