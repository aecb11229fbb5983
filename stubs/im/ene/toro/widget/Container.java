/*
 * Stand-in for Toro (not served): the RecyclerView that holds ToroPlayer items. Whenever it settles
 * (after a layout or when a scroll stops) it plays the first attached player, in player order, that
 * wants to play (once, until another one has been chosen) and pauses the others; a player whose
 * view leaves the list is released.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import im.ene.toro.ToroPlayer;

public class Container extends RecyclerView {

    private final List<ToroPlayer> players = new ArrayList<>();
    /** The player last asked to play; it is asked again only after another one has played. */
    private ToroPlayer current;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            dispatchUpdate();
        }
    };

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && !players.contains(holder)) {
            ToroPlayer player = (ToroPlayer) holder;
            players.add(player);
            player.initialize(this, player.getCurrentPlaybackInfo());
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && players.remove(holder)) {
            ToroPlayer player = (ToroPlayer) holder;
            if (player == current) {
                current = null;
            }
            if (player.isPlaying()) {
                player.pause();
            }
            player.release();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        removeCallbacks(update);
        post(update);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchUpdate();
        }
    }

    private void dispatchUpdate() {
        ToroPlayer selected = null;
        for (ToroPlayer player : players) {
            if (player.wantsToPlay() && (selected == null || player.getPlayerOrder() < selected.getPlayerOrder())) {
                selected = player;
            }
        }
        for (ToroPlayer player : players) {
            if (player != selected && player.isPlaying()) {
                player.pause();
            }
        }
        if (selected != null && selected != current) {
            selected.play();
        }
        current = selected;
    }
}
