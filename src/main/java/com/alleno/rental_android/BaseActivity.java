package com.alleno.rental_android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.alleno.model.CustomerModel;
import com.alleno.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets the subclass's layout and offers the busy indicator and the photo picker. A picked or shot
 * photo is copied under FileUtil.getRootFolder and handed to CropActivity, whose result comes back
 * to the subclass with request code 1018.
 */
public abstract class BaseActivity extends AppCompatActivity {
	public static final int REQUEST_CODE_GALLERY = 1016;
	public static final int REQUEST_CODE_CAMERA = 1017;
	public static final int REQUEST_CODE_CROP_IMAGE = 1018;

	BaseActivity context;
	CustomerModel currentUser;
	ProgressDialog progressDialog;
	File cameraFile;

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		currentUser = CustomerModel.currentUser(this);
		setContentView(getLayoutId());
	}

	public void setLoading(boolean value) {
		if (value) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		setLoading(false);
		super.onDestroy();
	}

	public void showSelectImageDialog() {
		String[] items = {getString(R.string.gallery), getString(R.string.camera)};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					startActivityForResult(i, REQUEST_CODE_GALLERY);
				} else {
					cameraFile = newImageFile();
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(i, REQUEST_CODE_CAMERA);
				}
			}
		}).show();
	}

	private File newImageFile() {
		return new File(FileUtil.getRootFolder(this), "pick_" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
			try {
				File file = newImageFile();
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
				startCrop(file);
			} catch (Exception ex) {
				Log.d("log", "pick ex = " + ex.toString());
			}
		} else if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null) {
			startCrop(cameraFile);
		}
	}

	private void startCrop(File file) {
		Intent i = new Intent(this, CropActivity.class);
		i.putExtra("path", file.getAbsolutePath());
		startActivityForResult(i, REQUEST_CODE_CROP_IMAGE);
	}
}
