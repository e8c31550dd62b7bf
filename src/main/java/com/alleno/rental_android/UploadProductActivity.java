/*
 * Screen for creating a rental product listing or editing an existing one. onCreate binds the form
 * and fills both spinners from string arrays. When the intent carries a product_id,
 * loadProductData fetches that product into the fields and into dataArray, the list of image URLs.
 * Tapping an image records its slot in targetPosition and opens the inherited select-image dialog.
 * The crop result then starts PutCloudImageTask, which stores the file and writes its URL into
 * that slot. clickUpload checks the name and sends every field by POST for a new product or PUT
 * for an existing one, finishing with RESULT_OK on success.
 */
package com.alleno.rental_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.ncloud.SharedNCloudFileManger;
import com.alleno.util.StringPositionUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadProductActivity extends BaseActivity {


	Spinner price_kind;
	Spinner category;

	EditText price;
	EditText contact;

	EditText product_name;
	EditText product_desc;
	String filename;

	Button upload;
	HListView gridView;


	/**
	 * Image URLs of the listing in display order. The adapter renders it, the delete callback and
	 * PutCloudImageTask change it, loadProductData fills it, and both requests send it as JSON
	 * text under images.
	 */
	ArrayList<String> dataArray = new ArrayList<>();

	/**
	 * Local path of the latest cropped image, set in onActivityResult before the upload task
	 * starts and read on that task's background thread.
	 */
	String selectedImagePath;
	LocalDrawImageListAdapter adapter;
	RequestQueue queue;
	/**
	 * Slot the next uploaded image fills: -1 appends to dataArray, and any other value replaces
	 * that index. It starts at 0 and is overwritten from the tapped item's tag.
	 */
	int targetPosition = 0;

	/**
	 * -1 means a new product, sent by POST to /products; any other value is the id being edited,
	 * sent by PUT to /products/<id>.
	 */
	int product_id;

	Toolbar app_bar;

	String[] price_kind_data;

	/**
	 * Kept as fields so loadProductData can turn the stored category and price-kind text back into
	 * spinner positions.
	 */
	String[] category_data;


	/**
	 * Both are copied from the form in clickUpload and read later by getParams; loadProductData
	 * also fills them from the server.
	 */
	String address = null;
	EditText location;
	String contact_string = null;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_upload_product;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before loadProductData can run at the end of onCreate; onDestroy
		// stops it.
		queue = Volley.newRequestQueue(this);
		this.app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");

		TextView title_text = (TextView) app_bar.findViewById(R.id.title);
		title_text.setText(R.string.title_upload_product);


		contact = (EditText) findViewById(R.id.contact);
		product_name = (EditText) findViewById(R.id.product_name);
		price = (EditText) findViewById(R.id.price);
		product_desc = (EditText) findViewById(R.id.product_desc);
		price_kind = (Spinner) findViewById(R.id.price_kind);
		category = (Spinner) findViewById(R.id.category);
		upload = (Button) findViewById(R.id.upload);
		location = (EditText) findViewById(R.id.location);

		price_kind_data = getResources().getStringArray(R.array.price_kind);
		category_data = getResources().getStringArray(R.array.category);


		// User id 1 gets the category_admin array instead. This must happen before
		// adapter_category is built, because the adapter takes whichever array is in category_data
		// at that moment.
		if (currentUser.user_id == 1) {
			///admin 일때는 admin 카테고리 사용
			category_data = getResources().getStringArray(R.array.category_admin);
		}

		ArrayAdapter<String> adapter_price_kind = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, price_kind_data);
		ArrayAdapter<String> adapter_category = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, category_data);


		price_kind.setAdapter(adapter_price_kind);
		category.setAdapter(adapter_category);

		// Each selection restyles the spinner's shown view, child 0, as white centered text.
		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
				((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
				((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
			}
		});


		///추가된 이미지 표시해주는 HListView
		gridView = (HListView) findViewById(R.id.gridView);

		///업로드 버튼
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUpload();
			}
		});


		///Upload Image를 선택할때
		adapter = new LocalDrawImageListAdapter(context, dataArray, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter puts the item's index into the view tag as an Integer.
				Integer position = (Integer) v.getTag();
				targetPosition = position;

				clickImage();

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				Log.d("log", "delete = " + position);
				Log.d("log", "before size = " + dataArray.size());
				// intValue() makes this remove(int), which removes by index; remove(Integer) would
				// look for an equal object in a list of Strings, find none and remove nothing.
				dataArray.remove(position.intValue());
				Log.d("log", "size = " + dataArray.size());
				///notify
				adapter.notifyDataSetChanged();

			}
		});


		gridView.setAdapter(adapter);


		///사용자 로그인이 안되어 있을때
		if (currentUser.user_id == -1) {
			Intent i = new Intent(context, LoginActivity.class);
			startActivityForResult(i, 10101);
		}

		product_id = getIntent().getIntExtra("product_id", -1);
		if (product_id != -1) {
			loadProductData();
		}

	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}


	private void loadProductData() {

		// The loading state stays on until one of the two callbacks clears it.
		setLoading(true);

		String url = getString(R.string.api_server_address) + "/products/" + product_id;
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						setLoading(false);
						try {

							// The images field holds a JSON array as text, so it is parsed a
							// second time. For example, a value listing two URLs adds two entries
							// to dataArray.
							JSONArray array = new JSONArray(response.getString("images"));
							for (int i = 0; i < array.length(); i++) {
								dataArray.add(array.get(i).toString());
							}
							product_name.setText(response.getString("product_name"));
							product_desc.setText(response.getString("product_desc"));
							price.setText(response.getString("price"));

							// The spinner moves to the position StringPositionUtil returns for the
							// stored category text; price_kind is mapped the same way.
							category.setSelection(StringPositionUtil.selectStringPosition(category_data, response.getString("category")));
							price_kind.setSelection(StringPositionUtil.selectStringPosition(price_kind_data, response.getString("price_kind")));

							contact_string = response.getString("contact");
							address = response.getString("address");

							// The contact field is filled only when a contact is stored, while the
							// location is always set.
							if (!TextUtils.isEmpty(contact_string)) {
								contact.setText(contact_string);
							}
							location.setText(address);

							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
							// A missing key stops the parse here: fields set before it keep their
							// values, and the list is not refreshed.
							Log.d("log", "error =" + ex.toString());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setLoading(false);
				Log.d("Error.Response", error.toString());
			}
		}
		);

		queue.add(getRequest);


	}

	private void clickUpload() {
		String error = null;

		// Captured on the UI thread so that getParams, which runs when Volley builds the body,
		// sends these values.
		address = location.getText().toString();
		contact_string = contact.getText().toString();

		// The product name is the only required field; every other field may be empty.
		if (TextUtils.isEmpty(product_name.getText().toString())) {
			error = getString(R.string.insert_title);
		}


		if( error != null){
			Toast.makeText( context, error, Toast.LENGTH_LONG).show();
		}else {

			setLoading(true);

			if (product_id == -1) {

				String url = getString(R.string.api_server_address) + "/products";
				StringRequest postRequest = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {

								setLoading(false);
								Log.d("Response", response);

								// The launching intent is handed back as the result so the caller
								// can react to RESULT_OK.
								setResult(RESULT_OK, getIntent());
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

						params.put("user_id", "" + currentUser.user_id);
						params.put("product_name", "" + product_name.getText().toString());
						params.put("product_desc", "" + product_desc.getText().toString());
						params.put("price", "" + price.getText().toString());
						params.put("price_kind", "" + price_kind.getSelectedItem().toString());
						params.put("price_kind_int", "" + price_kind.getSelectedItemPosition());
						params.put("category", "" + category.getSelectedItem().toString());
						params.put("lat", "0");
						params.put("lng", "0");
						params.put("address", address);
						params.put("reg_time", "" + new Date().getTime());

						// The list goes out as JSON array text; for example, two URLs become a
						// two-element array string.
						params.put("images", new JSONArray(dataArray).toString());
						params.put("contact", contact_string);

						return params;
					}
				};
				queue.add(postRequest);
			} else {

				String url = getString(R.string.api_server_address) + "/products/" + product_id;
				// Same parameters as the POST branch, sent to the product's own URL.
				StringRequest postRequest = new StringRequest(Request.Method.PUT, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {

								setLoading(false);
								Log.d("Response", response);

								setResult(RESULT_OK, getIntent());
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

						params.put("user_id", "" + currentUser.user_id);
						params.put("product_name", "" + product_name.getText().toString());
						params.put("product_desc", "" + product_desc.getText().toString());
						params.put("price", "" + price.getText().toString());
						params.put("price_kind", "" + price_kind.getSelectedItem().toString());
						params.put("price_kind_int", "" + price_kind.getSelectedItemPosition());
						params.put("category", category.getSelectedItem().toString());
						params.put("lat", "0");
						params.put("lng", "0");
						params.put("address", "" + address);
						params.put("reg_time", "" + new Date().getTime());

						params.put("images", new JSONArray(dataArray).toString());
						params.put("contact", contact_string);


						return params;
					}
				};
				queue.add(postRequest);


			}

		}
	}


	private void clickAddress() {

	}

	private void clickImage() {
		// The inherited dialog leads to a crop result that returns through onActivityResult with
		// REQUEST_CODE_CROP_IMAGE.
		showSelectImageDialog( );
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the same confirmation as the home arrow, so leaving always needs
		// an explicit OK.
		confirmFinish();
	}

	/**
	 * OK dismisses the dialog and closes the screen without sending anything; Cancel only
	 * dismisses it.
	 */
	private void confirmFinish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.stop_upload);
		builder.setMessage(R.string.will_delete_text);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("log", "onActivityResultUpload - code = " + requestCode);
		// 1018: 이미지 크롭 결과
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CROP_IMAGE) {

			// The crop screen returns the cropped file's path in the crop_image_path extra.
			String filePath = data.getStringExtra("crop_image_path");
			Log.d("log", "REQUEST_CODE_CROP_IMAGE filepath  =" + filePath);

			selectedImagePath = filePath;
			PutCloudImageTask task = new PutCloudImageTask();
			// From HONEYCOMB on, the task is placed on the shared thread pool instead of the
			// default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}

		} else if (requestCode == 10101) {
			// The login started from onCreate was not completed, so the screen closes.
			if (resultCode != RESULT_OK) {
				finish();
			}
		} else if (requestCode == 1004) {

			// A successful result carries an address extra, which replaces both the field and the
			// address value.
			if (resultCode == RESULT_OK) {
				address = data.getStringExtra("address");
				location.setText(address);
			}

		}
	}

	/**
	 * Uploads the file at selectedImagePath and returns its public URL, or null when the put fails
	 * or throws.
	 */
	private class PutCloudImageTask extends AsyncTask<Void, Long, String> {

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
			try {

				// The current epoch milliseconds serve as the stored file name.
				String file_name = "" + new Date().getTime();

				SharedNCloudFileManger manager = SharedNCloudFileManger.getInstance(context);
				boolean success = manager.putImageFile(context, new File(selectedImagePath), "rental", file_name);

				if (success) {
					// The URL is built from the storage host and port resources, then /rental/ and
					// the file name, under the same rental name passed to putImageFile.
					response = "http://" + getString(R.string.file_storage_host) + ":"
							+ getResources().getInteger(R.integer.file_storage_port) + "/rental/" + file_name;
				}
			} catch (Exception ex) {
				Log.d("log", "ex = " + ex.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String address) {
			setLoading(false);

			// A null result leaves dataArray unchanged.
			if (address == null) {
				Toast.makeText(context, "Cannot get image", Toast.LENGTH_LONG).show();
			} else {
				filename = address;

				if (targetPosition == -1) {
					dataArray.add(filename);
				} else {
					dataArray.set(targetPosition, filename);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The home arrow asks for confirmation just like back; other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			confirmFinish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
