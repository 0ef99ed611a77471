/*
 * Declares the focus callbacks a login view runs after credentials are found invalid or valid.
 */
package com.tellaza.controller;

public interface DesignableLogin {
    
    void invalidCredentialsFocus();
    
    void validCredentialsFocus();
    
}
