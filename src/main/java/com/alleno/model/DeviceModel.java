/*
 * Tracks this installation's device UUID and push registration token, and reports them to the API
 * server. getCurrentInstallation builds one shared instance from stored option values on first
 * use. Whenever the token is still empty, it asks GCMRegistrar for an existing registration id.
 * With no id it starts a registration using the configured sender id; otherwise it adopts the id
 * and posts it through updateDeviceToken. The token is written back to TempOptionValueManager only
 * after the server answers successfully.
 */
package com.alleno.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alleno.optionvalue.PersistentOptionValueManager;
import com.alleno.optionvalue.TempOptionValueManager;
import com.alleno.rental_android.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceModel {

	static DeviceModel instance;
	
	Context context;
	public String device_uuid;
	public String	device_token;
	RequestQueue queue;
	
	public static DeviceModel getCurrentInstallation(Context _context) {
		if(instance == null) {
			instance = new DeviceModel();
			// The Context is captured only when the instance is created, so later calls with a
			// different Context do not change the one used for requests.
			instance.context = _context;
			instance.device_uuid = PersistentOptionValueManager.getDeviceUUID(_context);
			instance.device_token = TempOptionValueManager.getDeviceToken(_context);
		}
		
		if(TextUtils.isEmpty(instance.device_token)) {
			final String regId = GCMRegistrar.getRegistrationId(_context);
			Log.d("log", "regId = "+regId);
			if(TextUtils.isEmpty(regId)) {
				// Registration does not return an id here, so device_token stays empty and this
				// branch runs again on the next call.
				GCMRegistrar.register(_context, _context.getString(R.string.sender_id));
			}
			else {
				instance.device_token = regId;
				instance.updateDeviceToken();
			}
		}
		return instance;
	}
	
	/**
	 * Posts this device's identity to the "/devices" endpoint. The request queue is built on the
	 * first call and reused.
	 */
	public void updateDeviceToken() {
		if(queue == null) queue = Volley.newRequestQueue(context);
		String url = context.getString(R.string.api_server_address) + "/devices";
		
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	Log.d("device Response", response);
		            	// The token is saved only after a successful response, so a failed post
		            	// leaves the stored value unchanged.
		            	TempOptionValueManager.setDeviceToken(context, device_token);
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	Log.d("Error.Response", error.toString());
		            }
		        }
		) {
		    @Override
		    protected Map<String, String> getParams() {  
		        Map<String, String>  params = new HashMap<String, String>();
		        // getParams runs when Volley builds the request body, so it reads the user id and
		        // token as they are at send time. An exception partway through leaves a partly
		        // filled map instead of failing the request. reg_time is milliseconds since the
		        // epoch.
		        try {
		        	CustomerModel customer = CustomerModel.currentUser(context);
		        	params.put("user_id", ""+customer.user_id);
		        	params.put("device_uuid", device_uuid);
		        	params.put("device_token", device_token);
		        	params.put("device_kind", "android");
		        	params.put("reg_time", ""+(new Date()).getTime());
		        }
		        catch(Exception e){}
		        return params;  
		    }
		};
		
		queue.add(postRequest);
	}
}
