/*
 * Screen that shows the image at the "path" extra in a square crop view. On save, it scales the
 * crop into a 1440 by 1440 PNG in the app's root folder. The file path is returned to the caller
 * as "crop_image_path" with RESULT_OK. The crop is read on the UI thread, drawn and written on a
 * background thread, and the screen closes when the task ends, whether or not the save worked.
 */
package com.alleno.rental_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alleno.util.DrawUtil;
import com.alleno.util.FileUtil;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CropActivity extends BaseActivity {

    public static final String TAG = "CropActivity";

    Toolbar app_bar;

    private ImageCropView imageCropView;
    String filePath;


    @Override
    protected int getLayoutId() {
        // Supplies the layout to BaseActivity, which is expected to set it as the content view
        // before findViewById runs here.
        return R.layout.activity_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app_bar = (Toolbar) findViewById(R.id.app_bar);

        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        imageCropView = (ImageCropView) findViewById(R.id.image);

        filePath = getIntent().getStringExtra("path");

        // maxWidth is already 1440 here, because field initializers run before onCreate, so the
        // decode bound is 1940.
        imageCropView.setImageBitmap(DrawUtil.safeDecodeBitmapFile(filePath, maxWidth + 500));

        // A 1:1 ratio keeps the crop square, so scaling it into the square output below does not
        // distort it.
        imageCropView.setAspectRatio(1, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveAndFinish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The side length in pixels of the square output image.
     */
    int maxWidth = 1440;

    private void saveAndFinish() {

        // A save request during a scale gesture is dropped; the user has to press save again.
        if (!imageCropView.isChangingScale()) {
            SaveTask task = new SaveTask();
            // On Honeycomb and later, the pool executor lets the save run in parallel. Older
            // versions run it with plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{});
            } else {
                task.execute(new Integer[]{});
            }
        }
    }

	class SaveTask extends AsyncTask<Integer, Long, String> {

        Bitmap croppedBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setLoading(true);

            // The crop is read from the view here, on the UI thread, before the background work
            // starts.
            croppedBitmap = imageCropView.getCroppedImage();
        }

        @Override
        protected String doInBackground(Integer... param) {
            String path = null;
            try {
                Canvas canvas = new Canvas();

                // The output size is fixed. For example, an 800x800 crop is scaled up to
                // 1440x1440, and a 2000x2000 crop is scaled down to it.
                Bitmap resultBit = Bitmap.createBitmap(maxWidth, maxWidth, Bitmap.Config.ARGB_8888);
                Rect bitmapRect = new Rect(0, 0, croppedBitmap.getWidth(),
                        croppedBitmap.getHeight());
                Rect rect = new Rect(0, 0, resultBit.getWidth(), resultBit.getHeight());

                canvas.setBitmap(resultBit);
                canvas.drawBitmap(croppedBitmap, bitmapRect, rect, null);

                // The name has a timestamp to the second, so two saves in the same second write to
                // the same file.
                String fileName = "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance()
                        .getTime())
                        + ".png";
                path = FileUtil.getRootFolder(context) + "/image_" + fileName;
                DrawUtil.saveBitmapPNG(path, resultBit);
                // Both bitmaps are released only on success; an exception skips these lines.
                resultBit.recycle();
                croppedBitmap.recycle();
            } catch (Exception ex) {
                // A null path tells onPostExecute that the save failed.
                path = null;
                Log.d("log", "crop save ex = " + ex.toString());
            }
            return path;
        }

        @Override
        protected void onPostExecute(String responseString) {
            setLoading(false);

            // On failure no result is set, so the caller gets the default canceled result and no
            // path.
            if (responseString != null) {
                getIntent().putExtra("crop_image_path", responseString);
                setResult(RESULT_OK, getIntent());
            }
            finish();
        }
    }
}
