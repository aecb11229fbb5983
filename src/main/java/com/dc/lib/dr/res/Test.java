/*
 * Declares an empty public class with no fields or methods.
 */
package com.dc.lib.dr.res;

public class Test {
}
