/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.brameria.smartaircondition.contant;

public class Configuration_my {
}
