package com.alleno.rental_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.util.ImageLoaderHelper;
import com.alleno.util.WindowSizeUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the product of rental://detail?product_id=N with its like button, map, edit for its owner,
 * and its comments.
 */
public class ProductDetailActivity extends BaseActivity {
	public static final int REQUEST_CODE_EDIT_PRODUCT = 1400;

	Toolbar app_bar;
	RequestQueue queue;
	int product_id;
	JSONObject product;

	ImageView image;
	ImageView like_button;
	TextView product_name, price_kind, price, nickname, product_desc, address, contact;
	Button map, edit, send;
	EditText comment;
	ListView listView;

	ArrayList<JSONObject> dataArray = new ArrayList<JSONObject>();
	CommentListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");

		image = (ImageView) findViewById(R.id.image);
		like_button = (ImageView) findViewById(R.id.like_button);
		product_name = (TextView) findViewById(R.id.product_name);
		price_kind = (TextView) findViewById(R.id.price_kind);
		price = (TextView) findViewById(R.id.price);
		nickname = (TextView) findViewById(R.id.nickname);
		product_desc = (TextView) findViewById(R.id.product_desc);
		address = (TextView) findViewById(R.id.address);
		contact = (TextView) findViewById(R.id.contact);
		map = (Button) findViewById(R.id.map);
		edit = (Button) findViewById(R.id.edit);
		send = (Button) findViewById(R.id.send);
		comment = (EditText) findViewById(R.id.comment);
		listView = (ListView) findViewById(R.id.listView);

		queue = Volley.newRequestQueue(this);
		product_id = Integer.parseInt(getIntent().getData().getQueryParameter("product_id"));

		adapter = new CommentListAdapter(context, dataArray, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(context, UserProfileActivity.class);
					i.putExtra("user_id", dataArray.get((Integer) v.getTag()).getInt("user_id"));
					startActivity(i);
				} catch (Exception ex) {
					Log.d("log", "ex = " + ex.toString());
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					deleteComment(dataArray.get((Integer) v.getTag()).getInt("id"));
				} catch (Exception ex) {
					Log.d("log", "ex = " + ex.toString());
				}
			}
		}, WindowSizeUtil.getWindowWidth(context) / 8);
		listView.setAdapter(adapter);

		LikeUtil.setLikeButton(context, like_button, product_id);
		like_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LikeUtil.clickLike(context, v, queue);
			}
		});
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (product == null) {
					return;
				}
				Intent i = new Intent(context, ProductSingleMapActivity.class);
				i.putExtra("data", product.toString());
				startActivity(i);
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UploadProductActivity.class);
				i.putExtra("product_id", product_id);
				startActivityForResult(i, REQUEST_CODE_EDIT_PRODUCT);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		loadProduct();
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void loadProduct() {
		setLoading(true);
		String url = getString(R.string.api_server_address) + "/products/" + product_id;
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setLoading(false);
						product = response;
						try {
							product_name.setText(response.getString("product_name"));
							price_kind.setText(response.getString("price_kind"));
							price.setText(response.getString("price"));
							nickname.setText(response.getString("nickname"));
							product_desc.setText(response.getString("product_desc"));
							address.setText(response.getString("address"));
							contact.setText(response.getString("contact"));
							edit.setVisibility(currentUser.user_id == response.getInt("user_id") ? View.VISIBLE : View.GONE);
							adapter.changeOwnerUserId(response.getInt("user_id"));

							JSONArray images = new JSONArray(response.getString("images"));
							if (images.length() > 0) {
								ImageLoaderHelper.getInstance(context).displayImage(images.getString(0), image);
							}
						} catch (Exception ex) {
							Log.d("log", "ex = " + ex.toString());
						}
						loadComments();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setLoading(false);
				Log.d("Error.Response", error.toString());
			}
		});
		queue.add(getRequest);
	}

	private void loadComments() {
		String url = getString(R.string.api_server_address) + "/comments?product_id=" + product_id;
		JsonArrayRequest getRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						dataArray.clear();
						for (int i = 0; i < response.length(); i++) {
							try {
								dataArray.add(response.getJSONObject(i));
							} catch (Exception ex) {
								Log.d("log", ex.toString());
							}
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error.Response", error.toString());
			}
		});
		queue.add(getRequest);
	}

	private void sendComment() {
		final String text = comment.getText().toString();
		if (currentUser.user_id == -1) {
			Toast.makeText(context, R.string.login, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(text)) {
			Toast.makeText(context, R.string.comment, Toast.LENGTH_LONG).show();
		} else {
			String url = getString(R.string.api_server_address) + "/comments";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							comment.setText("");
							loadComments();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("Error.Response", error.toString());
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("product_id", "" + product_id);
					params.put("user_id", "" + currentUser.user_id);
					params.put("comment", text);
					params.put("reg_time", "" + new Date().getTime());
					return params;
				}
			};
			queue.add(postRequest);
		}
	}

	private void deleteComment(int comment_id) {
		String url = getString(R.string.api_server_address) + "/comments/" + comment_id;
		StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadComments();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error.Response", error.toString());
			}
		});
		queue.add(deleteRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT_PRODUCT && resultCode == RESULT_OK) {
			loadProduct();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
