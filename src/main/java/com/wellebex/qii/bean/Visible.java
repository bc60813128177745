/*
 * Empty class with no fields, methods or behaviour.
 */
package com.wellebex.qii.bean;

public class Visible {
}
