/* Stand-in for ijkplayer (not served; a native video renderer): the player interface and its listeners. */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/**
 * Unlike ijkplayer's interface, which also declares start, pause, seekTo and release, this one
 * declares only four methods.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
    int MEDIA_ERROR_UNKNOWN = MediaPlayer.MEDIA_ERROR_UNKNOWN;
    int MEDIA_ERROR_IO = MediaPlayer.MEDIA_ERROR_IO;

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    void setLooping(boolean looping);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
