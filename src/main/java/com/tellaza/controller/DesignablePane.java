/*
 * Declares a single hook through which a pane applies its own styling to an Alert.
 */
package com.tellaza.controller;

import javafx.scene.control.Alert;

public interface DesignablePane {
    
    void addAlertStyling(Alert alert);
    
}
