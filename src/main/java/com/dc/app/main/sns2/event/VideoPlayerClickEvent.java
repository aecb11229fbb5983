package com.dc.app.main.sns2.event;

/**
 * Posted on EventBus each time a feed video's controller is tapped.
 */
public class VideoPlayerClickEvent {
}
