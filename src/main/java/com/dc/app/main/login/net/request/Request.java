/*
 * Base request whose userToken is shared by the request bodies that extend it.
 */
package com.dc.app.main.login.net.request;

public class Request {
    public String   userToken;
}
