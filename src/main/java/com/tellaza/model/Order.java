/*
 * Runtime-retained rank annotation, read through getAnnotation by Method's reflective map
 * builders.
 */
package com.tellaza.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    int value();
}
