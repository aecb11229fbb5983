/* Stand-in for the Weibo SDK (not served; sign-in/share service): a share of text and an image. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
