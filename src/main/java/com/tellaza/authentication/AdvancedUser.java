/*
 * An empty public class with no fields, constructors or methods of its own.
 */
package com.tellaza.authentication;

public class AdvancedUser {
}
