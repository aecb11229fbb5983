/*
 * Declares two plain enum constants with no fields or methods of their own.
 */
package com.dc.app.main.sns.enums;

public enum PersonalHomeEnum {
    IS_OTHER_HOME_PAGE, USER_ID
}
