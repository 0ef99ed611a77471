/*
 * Starts the Spring context once through Program.startContext and takes each service from the
 * context as a bean. The tests save, read, replace and delete users, accessories, methods, system
 * parameters and connections. All tests share one context and its stored data, so each checks only
 * the rows it creates or changes, or compares counts before and after.
 */
package com.tellaza.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellaza.Program;
import com.tellaza.controller.UserAccountOperations;
import com.tellaza.cryptography.Crypto;
import com.tellaza.model.Accessories;
import com.tellaza.model.Connection;
import com.tellaza.model.Method;
import com.tellaza.model.SystemParams;
import com.tellaza.model.User;
import com.tellaza.service.AccessoryService;
import com.tellaza.service.ConnService;
import com.tellaza.service.MethodService;
import com.tellaza.service.ParamService;
import com.tellaza.service.UserService;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * The Spring context that BootStrap.init starts, with its services on H2.
 */
class BootStrapTest {

    private static ApplicationContext context;

    @BeforeAll
    static void startContext() {
        Program.startContext();
        context = new ContextProvider().getApplicationContext();
    }

    @Test
    void defaultUsersAreAddedOnceAndFoundByName() {
        UserService userService = context.getBean(UserService.class);
        // The default users are added here explicitly, so the test does not depend on whether
        // startup already added them.
        new UserAccountOperations().addDefaultUsers();
        assertEquals("BASIC", userService.getUser("user").get().getUserRole());
        assertEquals("ADVANCED", userService.getUser("advanced").get().getUserRole());
        assertEquals("EST", userService.getUser("est").get().getUserRole());
        assertEquals("SUDO", userService.getUser("sudo").get().getUserRole());
        long users = userService.fetchNumberOfUsers();

        // A second call must not add rows: the count stays the same when the four default names
        // already exist.
        new UserAccountOperations().addDefaultUsers();
        assertEquals(users, userService.fetchNumberOfUsers());
        assertFalse(userService.getUser("nobody").isPresent());
    }

    @Test
    void storedPasswordsAreEncryptedAsTheLoginComparesThem() {
        new UserAccountOperations().addDefaultUsers();
        String stored = context.getBean(UserService.class).getUser("sudo").get().getUserPass();
        assertNotEquals("sudoUser", stored);
        // Encryption must give the same text each time and must be reversible, since the next line
        // decrypts it back to the plain password.
        assertEquals(Crypto.encrypt("sudoUser"), stored);
        assertEquals("sudoUser", Crypto.decrypt(stored));
    }

    @Test
    void deletedUserIsGone() {
        UserService userService = context.getBean(UserService.class);
        userService.saveUser(new User("operator", "operatorPass", false, "BASIC"));
        long users = userService.fetchNumberOfUsers();
        // The id is looked up by name because the saved User is not read back here.
        userService.deleteUserById(userService.getUser("operator").get().getId());
        assertEquals(users - 1, userService.fetchNumberOfUsers());
        assertFalse(userService.getUser("operator").isPresent());
    }

    @Test
    void accessoriesWithIdZeroAreReplacedOnSave() {
        AccessoryService accessoryService = context.getBean(AccessoryService.class);
        // Row 0 is expected to exist already with tray type 120, before anything is saved.
        Accessories accessories = accessoryService.getAccessories(0);
        assertEquals(120, accessories.getTrayType());
        accessories.setSyringeType(25);
        accessories.setTrayType(96);
        accessoryService.saveAccessories(accessories);

        // Reading id 0 again shows the save replaced that row and did not add a new one.
        Accessories stored = accessoryService.getAccessories(0);
        assertEquals(25, stored.getSyringeType());
        assertEquals(96, stored.getTrayType());
    }

    @Test
    void savingAllMethodsReplacesTheStoredOnesIncludingIdZero() {
        MethodService methodService = context.getBean(MethodService.class);
        List<Method> methods = List.of(new Method(), new Method(), new Method());
        // Ids 0, 1 and 2 with the names Method 1 to 3. The test checks that id 0 is stored as a
        // real id.
        for (int id = 0; id < methods.size(); id++) {
            methods.get(id).setId(id);
            methods.get(id).setMethodName("Method " + (id + 1));
        }
        methodService.saveAll(methods);

        methods.get(0).setLastVial(7);
        // Everything is deleted and the three methods are saved again, so the list must hold
        // exactly these three, with the change to method 0 stored.
        methodService.deleteAll();
        methodService.saveAll(methods);

        List<Method> stored = methodService.getMethodList();
        assertEquals(3, stored.size());
        assertEquals(7, stored.stream().filter(method -> method.getId() == 0).findFirst().get().getLastVial());
    }

    @Test
    void systemParamsAreCreatedThenReplaced() {
        ParamService paramService = context.getBean(ParamService.class);
        // Row 1 is read and used as returned, with no separate step to create it.
        SystemParams params = paramService.getParam(1);
        params.setPositionWaste1FB(2222);
        paramService.saveParam(params);
        assertEquals(2222, paramService.getParam(1).getPositionWaste1FB());
    }

    @Test
    void savedConnectionIsReadBack() {
        ConnService connService = context.getBean(ConnService.class);
        Connection connection = new Connection();
        connection.setPortName("ttyUSB9");
        connection.setBaudRate(19200);
        connService.saveSetting(connection);
        // Other tests may leave saved connections, so this only looks for a row with both values.
        assertTrue(connService.getSavedConnections().stream()
                .anyMatch(saved -> saved.getPortName().equals("ttyUSB9") && saved.getBaudRate() == 19200));
    }
}
