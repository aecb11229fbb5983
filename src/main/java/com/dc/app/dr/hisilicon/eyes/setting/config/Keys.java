/*
 * String keys that name each device setting, from codec and resolutions through recording, sensor,
 * parking, display, sound and power options. Each key is compared as an exact string.
 */
package com.dc.app.dr.hisilicon.eyes.setting.config;

public class Keys {

  public static final String KEY_VIDEO_CODEC = "video_codec";
  public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
  public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
  /**
   * Casing is mixed: this key and a few others are camelCase, while most are snake_case.
   */
  public static final String KEY_TIME_LAPSE = "timeLapse";
  public static final String KEY_LOOPING_VIDEO = "looping_video";
  public static final String KEY_GSENSOR = "gsensor";
  public static final String KEY_MOVIE_PARK = "movie_park";
  public static final String KEY_SCREEN_OFF = "screen_off";
  public static final String KEY_FLIP = "flip";
  public static final String KEY_MIRROR = "mirror";
  public static final String KEY_CROSS_LINES = "cross_lines";
  /**
   * The time watermark is stored under the plain name "watermark".
   */
  public static final String KEY_TIME_WATERMARK = "watermark";
  public static final String KEY_SOUND_VOLUME = "sound_volume";
  public static final String KEY_SPEECH = "speech";
  public static final String KEY_SOUND_INDICATOR = "sound_indicator";
  public static final String KEY_LOW_POWER_PROTECT = "low_power_protect";
  public static final String KEY_BOOTSOUND = "bootSound";
  public static final String KEY_ANTI_FLICKER = "antiFlicker";
  public static final String KEY_LOW_FPS_REC = "lowFpsRec";
}
