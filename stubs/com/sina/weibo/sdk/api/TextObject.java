/* Stand-in for the Weibo SDK (not served; sign-in/share service): the text of a share. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
