/*
 * Base for the replies here, holding a success flag plus an error code and message; isSuccessful
 * reads only returnSuccess, which is false until set.
 */
package com.dc.heijian.m.main.app.main.api.response;

/**
 * 接口响应基类
 */

public class Response {

    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;

    public boolean isSuccessful(){
        return returnSuccess;
    }

    @Override
    public String toString() {
        return "Response{" +
                "returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
