/*
 * Reply stating whether the queried user exists, on top of the base Response status.
 */
package com.dc.app.main.login.net.response;

public class ResCheckUser extends Response {
    public boolean  userExist;
}
