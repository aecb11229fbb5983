/*
 * Turns a server error code plus an optional server message into the text to show the user in msg,
 * and sets needLogin when the code means the session token is no longer valid. All the work
 * happens in the constructor. A switch either keeps the server message with the code appended, or
 * picks a localized string resource for the code. An empty code or an unmatched code leaves msg
 * null, and the fallback block at the end then fills it. Callers only read the two public fields
 * after construction.
 */
package com.dc.heijian.m.main.lib.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dc.lib.main.common.R;

public class ApiErrorCodeHelp {

    /**
     * Every constructor path ends with this set: the switch sets it, or the fallback below does.
     */
    public String msg;
    /**
     * Set to true only for the token-error codes (CARNET_0001 to 0003, VC_0002, VC_0003, VC_0004,
     * VC_0006, VC_1005 and VC_1006), so the caller can send the user to log in again.
     */
    public boolean needLogin = false;

    public ApiErrorCodeHelp(Context context, String errorCode, String msg) {
        if (!TextUtils.isEmpty(errorCode)) {
            switch (errorCode){
                case "CARNET_0000":
                case "CARNET_1004":
                case "CARNET_1005":
                case "CARNET_1006":
                case "CARNET_1007":
                case "0000":
                case "0001":
                case "VC_0000":
                case "VC_1001":
                case "VC_2001":
                case "VC_3002":
                case "VC_3003":
                case "VC_6004":
                    // For these codes the server text is kept. For example, code "VC_1001" with
                    // msg "Busy" gives "Busy (VC_1001)", and an empty msg gives the request_error
                    // text followed by " (VC_1001)". Because this.msg is set here, the fallback
                    // block is skipped.
                    if(TextUtils.isEmpty(msg)){
                        msg = context.getResources().getString(R.string.request_error);
                    }
                    this.msg = msg + " (" + errorCode + ")";
                    break;
                case "CARNET_0001":
                case "CARNET_0002":
                case "CARNET_0003":
                case "VC_0002":
                case "VC_0003":
                case "VC_0004":
                case "VC_0006":
                case "VC_1005":
                    // The server message is ignored for token errors and replaced by one fixed
                    // string.
                    this.msg = context.getResources().getString(R.string.token_error);
                    needLogin = true;
                    break;
                case "CARNET_1008":
                    this.msg = context.getResources().getString(R.string.device_not_bind);
                    break;
                case "CARNET_1009":
                    this.msg = context.getResources().getString(R.string.remote_fail);
                    break;
                case "CARNET_1010":
                    this.msg = context.getResources().getString(R.string.lack_balance);
                    break;
                case "CARNET_2000":
                    this.msg = context.getResources().getString(R.string.username_or_password_error);
                    break;
                case "CARNET_9000":
                    this.msg = context.getResources().getString(R.string.have_get_package);
                    break;
                case "VC_0001":
                    this.msg = context.getResources().getString(R.string.para_error);
                    break;
                case "VC_0005":
                    this.msg = context.getResources().getString(R.string.content_error);
                    break;
                case "VC_1002":
                    this.msg = context.getResources().getString(R.string.have_bind);
                    break;
                case "VC_1003":
                    this.msg = context.getResources().getString(R.string.sms_error);
                    break;
                case "VC_1004":
                    this.msg = context.getResources().getString(R.string.login_error);
                    break;
                case "VC_1006":
                    this.msg = context.getResources().getString(R.string.token_error);
                    needLogin = true;
                    break;
                case "VC_1007":
                    this.msg = context.getResources().getString(R.string.user_have_exist);
                    break;
                case "VC_1008":
                    this.msg = context.getResources().getString(R.string.register_fail2);
                    break;
                case "VC_1009":
                    this.msg = context.getResources().getString(R.string.logout_fail);
                    break;
                case "VC_1010":
                    this.msg = context.getResources().getString(R.string.nick_name_exist);
                    break;
                case "VC_1011":
                    this.msg = context.getResources().getString(R.string.change_password_fail);
                    break;
                case "VC_2002":
                    this.msg = context.getResources().getString(R.string.share_not_exist);
                    break;
                case "VC_2003":
                    this.msg = context.getResources().getString(R.string.share_not_allow_comment);
                    break;
                case "VC_2004":
                    this.msg = context.getResources().getString(R.string.share_not_allow_delete);
                    break;
                case "VC_2008":
                    this.msg = context.getResources().getString(R.string.publish_not_allow);
                    break;
                case "VC_3001":
                    this.msg = context.getResources().getString(R.string.reported);
                    break;
                case "VC_3006":
                    this.msg = context.getResources().getString(R.string.reported_not_allow);
                    break;
                case "VC_3007":
                    this.msg = context.getResources().getString(R.string.comment_not_allow);
                    break;
                case "VC_6001":
                    this.msg = context.getResources().getString(R.string.fail_code);
                    break;
                case "VC_6003":
                    this.msg = context.getResources().getString(R.string.arg_error_time);
                    break;
                case "VC_6005":
                    this.msg = context.getResources().getString(R.string.repeat_code);
                    break;
                // Unknown codes leave this.msg null on purpose, so that the fallback below decides
                // the text.
                default:
                    break;
            }
        }
        // Reached for codes the switch does not know and for an empty or null errorCode, since the
        // switch is skipped in that case.
        if (this.msg == null) {
            if(TextUtils.isEmpty(msg)){
                this.msg = context.getResources().getString(R.string.request_error) + " (" + errorCode + ")";
            }else if (msg.contains("Unable to resolve host") || msg.contains("HTTP Request error")) {
                this.msg = context.getResources().getString(R.string.setting_no_network);
            } else {
                this.msg = msg + " (" + errorCode + ")";
            }
        }
    }
}
