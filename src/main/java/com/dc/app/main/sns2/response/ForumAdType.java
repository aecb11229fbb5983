/*
 * Eight constants with no data or methods; ordinals follow declaration order, starting at ad.
 */
package com.dc.app.main.sns2.response;

public enum ForumAdType {
    ad,
    topic,
    banner,
    image,
    video,
    article,
    none,
    topicMy,
}
