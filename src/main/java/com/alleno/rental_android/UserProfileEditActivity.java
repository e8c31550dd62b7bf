/*
 * Screen for editing a user's nickname, phone number and profile image. onCreate reads user_id
 * from the intent, and getData loads the current values into the form. The image button opens the
 * inherited select-image dialog. On the crop result the local file is shown at once, while
 * PutCloudImageTask uploads it and replaces user_profile_image_address with the new URL. saveData
 * sends the form by PUT to /users/<id> and finishes with RESULT_OK on success.
 */
package com.alleno.rental_android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.ncloud.SharedNCloudFileManger;
import com.alleno.util.ImageLoaderHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileEditActivity extends BaseActivity{

	String selectedImagePath;
	Toolbar app_bar;

	ImageView profile_image;

	/**
	 * -1 when the intent has no user_id extra.
	 */
	int user_id;
	File mTempFile;
	RequestQueue queue;
	/**
	 * URL sent as profile_image. It starts from the loaded profile and is replaced only when an
	 * upload finishes.
	 */
	String user_profile_image_address;

	Button save;
	EditText nickname;
	EditText phone_number;
	ImageButton change_user_profile_image;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_profile_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app_bar = (Toolbar)findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");

		TextView title_text = (TextView) app_bar.findViewById(R.id.title);
		title_text.setText(R.string.edit_profile);

		user_id = getIntent().getIntExtra("user_id", -1);

		save = (Button)findViewById(R.id.save);
		nickname = (EditText)findViewById(R.id.nickname);
		phone_number = (EditText)findViewById(R.id.phone_number);
		profile_image = (ImageView)findViewById(R.id.profile_image);
		change_user_profile_image = (ImageButton)findViewById(R.id.change_user_profile_image);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});

		// The queue must be created before getData runs at the end of onCreate.
		queue = Volley.newRequestQueue(this);
		change_user_profile_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickImage();
			}
		});

		getData();

	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void getData() {
		String url = getString(R.string.api_server_address) + "/users/" + user_id;



		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d( "Response", response.toString() );

						try{

							nickname.setText(response.getString("nickname"));
							user_profile_image_address = response.getString("profile_image");
							ImageLoaderHelper.getInstance(context).displayImage(response.getString("profile_image"), profile_image);
							String phone = response.getString("phone_number");
							// JSONObject.getString returns the text "null" for a JSON null, so
							// that value is treated like an empty phone number and the field stays
							// blank.
							if( !TextUtils.isEmpty(phone) && !phone.equals("null")){
								phone_number.setText(phone);
							}

						}catch(Exception ex){

							// A missing key skips the remaining fields; values set before it stay.
							Log.d("log", "ex = " + ex.toString());

						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Log.d("Error.Response", error.toString() );
			}
		}
		);

		queue.add(getRequest);
	}

	private void saveData() {

		// The nickname is the only required field; when it is empty a toast is shown and nothing
		// is sent.
		if( TextUtils.isEmpty(nickname.getText().toString())){

			Toast.makeText(context, "이름을 입력해주세요", Toast.LENGTH_LONG).show();

		}else {

			setLoading(true);
			String url = getString(R.string.api_server_address) + "/users/" + user_id;
			StringRequest postRequest = new StringRequest(Request.Method.PUT, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							setLoading(false);
							Log.d("Response", response);

							setResult( RESULT_OK, getIntent() );
							finish();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							setLoading(false);
							Log.d("Error.Response", error.toString());
							Toast.makeText(context, "error = " + error.toString(), Toast.LENGTH_LONG).show();

						}
					}
			) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					params.put("id", "" + user_id);

					params.put("nickname", "" + nickname.getText().toString());
					// An empty phone number is sent as a single space, so the phone_number
					// parameter is always present.
					if( !TextUtils.isEmpty(phone_number.getText().toString())){
						params.put("phone_number", "" + phone_number.getText().toString());
					}else{
						params.put("phone_number", " ");
					}

					// profile_image is left out when no URL is known, for example when the load
					// failed and no upload has finished.
					if( !TextUtils.isEmpty(user_profile_image_address)){
						params.put("profile_image", "" + user_profile_image_address);
					}

					return params;
				}
			};
			queue.add(postRequest);
		}
	}

	private void clickImage(){
		showSelectImageDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("log", "onActivityResultUpload");
		// 1018: 이미지 크롭 결과
		if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_CROP_IMAGE ){

			String filePath = data.getStringExtra("crop_image_path");
			Log.d("log", "REQUEST_CODE_CROP_IMAGE filepath  =" + filePath);
			selectedImagePath = filePath;


			// The upload runs in the background, so user_profile_image_address changes only when
			// the task finishes.
			PutCloudImageTask task = new PutCloudImageTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				task.execute();
			}

			// The local file is previewed right away through a file:/ URI, before the upload is
			// done.
			ImageLoaderHelper.getInstance(context).displayImage("file:/" + selectedImagePath, profile_image);


		}
	}

	private class PutCloudImageTask extends AsyncTask<Void,Long,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
		}

		@Override
		protected String doInBackground(Void... params) {

			String response = null;
			try{

				// The name is profile_ followed by the current epoch milliseconds.
				String file_name =  "profile_" + new Date().getTime();

				SharedNCloudFileManger manager = SharedNCloudFileManger.getInstance(context);
				boolean success = manager.putImageFile( context, new File( selectedImagePath ), "rental",file_name );

				if (success) {

					response = "http://" + getString(R.string.file_storage_host) + ":"
							+ getResources().getInteger(R.integer.file_storage_port) + "/rental/" + file_name;

				}

			}catch(Exception ex){
				Log.d("log", "ex = " + ex.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String address) {
			setLoading(false);

			// On failure the previous image address is kept, so saving sends the old URL.
			if( address ==null){
				Toast.makeText(context, "Cannot get image", Toast.LENGTH_LONG).show();
			}else{

				user_profile_image_address = address;

			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		// The profile-edit item is consumed without further action; every other item goes to the
		// base class.
		if(item.getItemId() == R.id.action_profile_edit){

			ret = true;

		}else{
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

}
