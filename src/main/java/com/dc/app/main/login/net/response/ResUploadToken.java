/*
 * Reply holding the upload token that Uploader takes as its qiniuToken.
 */
package com.dc.app.main.login.net.response;

public class ResUploadToken extends Response {
    public String   uploadToken;
}
