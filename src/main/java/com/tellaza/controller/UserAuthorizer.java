/*
 * Shows, hides or disables GUI controls for each user kind through visitor-style authorize
 * overloads. The method and navigation controllers come from GUIConfig, and the constructor starts
 * with every managed control enabled. The basic overload drives the run-method and parameter
 * boxes, and the advanced overload drives the raw-values box. The EST and sudo overloads change
 * nothing.
 */
package com.tellaza.controller;

import com.tellaza.authentication.AdvancedUser;
import com.tellaza.authentication.BasicUser;
import com.tellaza.authentication.ESTUser;
import com.tellaza.authentication.SudoUser;
import com.tellaza.authentication.VisitableUser;
import com.tellaza.startUp.GUIConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserAuthorizer implements VisitableUser {

    private static final Logger logger = LogManager.getLogger(UserAuthorizer.class);

    private MethodController methodController;

    private SettingsController settingsController;

    public UserAuthorizer() {
        // The controllers must be fetched before authorizeAll runs, because it dereferences both
        // fields.
        initControllers();
        authorizeAll(true);
    }

    private void initControllers() {
        methodController = (MethodController) GUIConfig.getController("Method");
        settingsController = (SettingsController) GUIConfig.getController("Navigation");

    }

    @Override
    public void authorize(BasicUser basicUser, boolean visibility) {
        // The basic overload fetches the controllers again on each call. The advanced overload
        // does not, and uses the references set by the constructor.
        initControllers();
        methodController.runMethodVBox.setVisible(visibility);
        // Disable is the inverse of visibility, so visibility true shows the run box and enables
        // the parameter box.
        methodController.methodParamsVBox.setDisable(!visibility);

    }

    @Override
    public void authorize(AdvancedUser advancedUser, boolean visibility) {
        settingsController.rawValuesVBox.setVisible(visibility);

    }

    @Override
    public void authorize(ESTUser estUser, boolean visibility) {

    }

    @Override
    public void authorize(SudoUser sudoUser, boolean visibility) {

    }

    @Override
    public void authorizeAll(boolean visibility) {
        // Applies the basic and advanced overloads' changes together, with the same inverse rule
        // for the parameter box.
        methodController.runMethodVBox.setVisible(visibility);
        methodController.methodParamsVBox.setDisable(!visibility);
        settingsController.rawValuesVBox.setVisible(visibility);
    }
}
