/* Stand-in for Toro (not served): where a player resumes. The app only hands a fresh one on (a start from the beginning) and reads none of it. */
package im.ene.toro.media;

/**
 * No fields here; Toro's PlaybackInfo holds a resume window and position.
 */
public class PlaybackInfo {
}
