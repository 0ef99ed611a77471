/*
 * Predicates for picking accessor methods by reflection. Getters have a "get" prefix and are not
 * getClass, setters have a "set" prefix and at least one parameter, and the "valuable" checks go
 * by the Order annotation's value.
 */
package com.tellaza.model;

import java.util.function.Predicate;

public final class GetterSetterPredicate {

    static Predicate<java.lang.reflect.Method> isGetter() {
        return method -> method.getName().startsWith("get") && !method.getName().equalsIgnoreCase("getClass");
    }

    static Predicate<java.lang.reflect.Method> isValuableGetter() {
        // Calls value() on the Order annotation directly, so these checks apply only to methods
        // that carry it; the values 0 and -1 are the ones excluded.
        return method -> method.getAnnotation(Order.class).value() != 0;
    }

    static Predicate<java.lang.reflect.Method> isValuableGetterMethod() {
        return method -> method.getAnnotation(Order.class).value() != -1;
    }

    static Predicate<java.lang.reflect.Method> isSetter() {
        return method -> method.getName().startsWith("set") && method.getParameterTypes().length >= 1;
    }

    static Predicate<java.lang.reflect.Method> isValuableSetter() {
        return method -> method.getAnnotation(Order.class).value() != 0;
    }

    static Predicate<java.lang.reflect.Method> isValuableSetterMethod() {
        return method -> method.getAnnotation(Order.class).value() != -1;
    }

}
