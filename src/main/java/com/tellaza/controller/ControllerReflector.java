/*
 * Declares reflective lookups that map integer keys to getter results or setter Methods, either
 * precomputed or built from a given list of Methods.
 */
package com.tellaza.controller;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Method here is java.lang.reflect.Method, not the model class com.tellaza.model.Method.
 */
public interface ControllerReflector {
    
    Map<Integer, Integer> readValueGetters();
    
    Map<Integer, Integer> createGetterValueMap(List<Method> methodList);
    
    Map<Integer, Method> readValueSetters();
    
    Map<Integer, Method> createSetterValueMap(List<Method> methodList);
    
    
}
