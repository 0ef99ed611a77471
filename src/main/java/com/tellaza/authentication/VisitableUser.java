/*
 * Declares authorize overloaded for BasicUser, AdvancedUser, ESTUser and SudoUser, each with an
 * accreditate flag, plus authorizeAll, which takes only the flag.
 */
package com.tellaza.authentication;

public interface VisitableUser {
    void authorize(BasicUser basicUser, boolean accreditate);
    void authorize(AdvancedUser advancedUser, boolean accreditate);
    void authorize(ESTUser estUser, boolean accreditate);
    void authorize(SudoUser sudoUser, boolean accreditate);
    void authorizeAll(boolean accreditate);

}
