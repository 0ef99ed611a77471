package com.tellaza.startUp;

import com.tellaza.controller.SplashScreenController;
import com.tellaza.core.BootStrap;

import javafx.application.Preloader;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Preloader class to show a splash screen
 * before the application is loaded
 *
 */
public class ASPreloader extends Preloader {

    private static final String ICONLOC = "/images/EST Symbol 02-01.png";
    private Stage preloaderStage;
    private Scene splashScreen;
    private Parent splashRoot;
    private SplashScreenController splashScreenController;


    /**
     *
     * @param stage the stage to show the splash screen on, with the
     *              TRANSPARENT style to make it undecorated
     */
    @Override
    public void start(Stage stage) {
        this.preloaderStage = stage;
        //Puts an icon image to the stage
        this.preloaderStage.getIcons().add(new Image(BootStrap.class.
                getResourceAsStream(ICONLOC)));
        // The scene is built here, on the application thread, from the content loaded in init.
        this.splashScreen = new Scene(splashRoot, Color.TRANSPARENT);
        this.preloaderStage.setScene(splashScreen);
        // initStyle must come before show, because calling it on a shown stage throws
        // IllegalStateException. TRANSPARENT, with the transparent scene fill, leaves only the
        // FXML content visible.
        this.preloaderStage.initStyle(StageStyle.TRANSPARENT);
        this.preloaderStage.show();
    }

    @Override
    public void init() throws Exception {
        // JavaFX calls init before start, so the splash content is loaded here and is already set
        // when start builds its scene; init runs off the application thread, where no Scene may
        // be built.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/Splash.fxml"));
        this.splashRoot = loader.load();
    }

    /**
     * Application notifications are ignored; only the state change below affects the splash.
     */
    @Override
    public void handleApplicationNotification(PreloaderNotification preloaderNotification) {

    }

    //Method to hide the splash screen once the app is loaded
    @Override
    public void handleStateChangeNotification(StateChangeNotification stateChangeNotification) {
        // BEFORE_START arrives just before the application's start method runs, so the splash
        // hides as the main window is about to appear.
        if (stateChangeNotification.getType() == StateChangeNotification.Type.BEFORE_START) {
            this.preloaderStage.hide();

        }
    }
}
