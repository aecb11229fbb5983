/* Stand-in for PhotoView (not served): x and y are the tap position as fractions of the shown drawable. */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
