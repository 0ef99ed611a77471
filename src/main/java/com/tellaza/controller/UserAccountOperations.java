/*
 * Creates the predefined users when they are missing. It gets the UserService bean through the
 * static Spring context held by ContextProvider. Only if no user with the basic user's name is
 * found does it save the basic, advanced, EST and sudo users from UserManager.
 */
package com.tellaza.controller;

import com.tellaza.core.ContextProvider;
import com.tellaza.model.User;
import com.tellaza.model.UserManager;
import com.tellaza.service.UserService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public final class UserAccountOperations implements UserManager {

    private static final Logger logger = LogManager.getLogger(UserAccountOperations.class);

    @Override
    public void addDefaultUsers() {
        final User defaultUser = UserManager.basicUser();
        // ContextProvider reads a static field that Spring fills in, so this call needs the Spring
        // context to have been injected already.
        final UserService userService = new ContextProvider().getApplicationContext().getBean(UserService.class);
        // Only the basic user's name is checked. If that user exists, none of the other three are
        // saved, even when some of them are absent.
        if (!userService.getUser(defaultUser.getUserName()).isPresent()) {
            logger.debug("The default User does not exists. Creating default users. ");
            userService.saveUser(defaultUser);
            userService.saveUser(UserManager.advancedUser());
            userService.saveUser(UserManager.estUser());
            userService.saveUser(UserManager.sudoUser());
        }
    }
}
