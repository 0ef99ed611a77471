package com.tellaza.controller;

/**
 * Controller of the splash view that the preloader shows while the application starts.
 */
public class SplashScreenController {
}
