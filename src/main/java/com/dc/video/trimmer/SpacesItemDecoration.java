/*
 * Adds horizontal space around a RecyclerView's thumbnail strip. The first item gets space on its
 * left. The item at thumbnailCount - 1 gets space on its right only when there are more than ten
 * thumbnails. Every other item gets no offset.
 */
package com.dc.video.trimmer;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int  space;
    private int thumbnailCount;

    public SpacesItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        final int itemPosition = parent.getChildAdapterPosition(view);
        // Position 0 is checked first, so a lone item gets only the left gap; an adapter position
        // of -1 falls through to zero offsets.
        if (itemPosition == 0) {
            outRect.left = space;
            outRect.right = 0;
        } else if (thumbnailCount > 10 && itemPosition == (thumbnailCount - 1)) {
            outRect.left = 0;
            outRect.right = space;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
