/*
 * Shows the image named by the "URI" extra in a rectangular cropper with a fixed aspect ratio. On
 * confirm, it returns the crop as a 300 by 300 bitmap under the "data" extra with RESULT_OK.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

public class AvatarCropActivity extends BaseActivity {

    private CropImageView cropImageView;

    public void clickBack(View v) {
        finish();
    }

    public void clickConfirm(View v) {
        Bitmap croppedImage = cropImageView.getCroppedImage();
        // If the cropper yields no bitmap, the screen stays open and no result is set.
        if (croppedImage == null) return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The crop is always scaled to exactly 300 by 300 pixels, whatever size was selected, with
        // filtering off.
        bundle.putParcelable("data", Bitmap.createScaledBitmap(croppedImage, 300, 300, false));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avatar_crop);

        Uri uri = getIntent().getParcelableExtra("URI");

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_CROP);

        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setFixedAspectRatio(true);

        // Loads the image asynchronously, so decoding does not block onCreate.
        cropImageView.setImageUriAsync(uri);
    }
}
