// Stand-in for the image crop view library, which no registry serves; see README.md.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the image crop view library: it shows the image and crops the largest centred
 * region of the set aspect ratio. It has no touch scaling, so it is never changing scale.
 */
public class ImageCropView extends ImageView {
	private Bitmap bitmap;
	private int aspectX = 1, aspectY = 1;

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	public boolean isChangingScale() {
		return false;
	}

	public Bitmap getCroppedImage() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = width * aspectY / aspectX;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}
}
