package com.alleno.rental_android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.optionvalue.TempOptionValueManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs in with email and password. On success the current user and the stored user id are set
 * and RESULT_OK returns; back returns RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity {

	Toolbar app_bar;
	EditText email;
	EditText password;
	Button login;
	RequestQueue queue;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");
		((TextView) app_bar.findViewById(R.id.title)).setText(R.string.login);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		queue = Volley.newRequestQueue(this);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogin();
			}
		});
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void clickLogin() {
		final String emailText = email.getText().toString();
		final String passwordText = password.getText().toString();

		if (TextUtils.isEmpty(emailText) || TextUtils.isEmpty(passwordText)) {
			Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
			return;
		}

		setLoading(true);
		String url = getString(R.string.api_server_address) + "/login";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						setLoading(false);
						try {
							JSONObject user = new JSONObject(response);
							currentUser.user_id = user.getInt("id");
							currentUser.email = emailText;
							currentUser.password = passwordText;
							currentUser.like_products.clear();
							JSONArray likes = user.getJSONArray("like_products");
							for (int i = 0; i < likes.length(); i++) {
								currentUser.like_products.add(likes.getInt(i));
							}
							TempOptionValueManager.setUserId(context, currentUser.user_id);

							setResult(RESULT_OK, getIntent());
							finish();
						} catch (Exception ex) {
							Log.d("log", "login ex = " + ex.toString());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setLoading(false);
						Log.d("Error.Response", error.toString());
						Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", emailText);
				params.put("password", passwordText);
				return params;
			}
		};
		queue.add(postRequest);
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
