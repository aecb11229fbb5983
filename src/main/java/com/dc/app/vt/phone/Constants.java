/*
 * Intent extra and argument keys shared by the call-slot screens and the contact picker.
 */
package com.dc.app.vt.phone;

public class Constants {
    public static final String EDIT_MODE = "edit_mode";
    public static final String SELECT_ORDER = "order";
    public static final String CALL_SET_NAME = "call_set_name";
    public static final String CALL_SET_NUMBER = "call_set_number";
}
