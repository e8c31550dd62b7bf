/*
 * Toggles a product's like for the signed-in user. setLikeButton stores the product id in the
 * ImageView's tag and picks the icon. clickLike reads that tag, flips the id in the user's
 * in-memory like list, swaps the icon and queues a Volley request that adds or deletes the like on
 * the API server. setLikeButton must run on a view before clickLike, or the tag is not the
 * expected Integer. Server responses are ignored, so the local list and icon change whether or not
 * the request succeeds.
 */
package com.alleno.rental_android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alleno.model.CustomerModel;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LikeUtil {
	public static void clickLike(Context context, View v, final RequestQueue queue) {
		final CustomerModel currentUser = CustomerModel.currentUser(context);
		// The tag holds the int that setLikeButton autoboxed; it is null if setLikeButton never
		// ran on this view.
		final Integer id = (Integer)v.getTag();

		ImageView likeButton = (ImageView) v;

        // A user_id of -1 means no one is signed in, and then the click changes nothing.
        if (currentUser.user_id != -1) {
            // Because id is boxed, contains and remove match by value rather than treating it as
            // an index.
            if (currentUser.like_products.contains(id)) {
                // The local state changes before the request finishes, and the empty error
                // listeners mean a failed request is never undone here.
                currentUser.like_products.remove(id);
                LikeUtil.deleteLike(context, queue, currentUser.user_id, id);
                likeButton.setImageResource(R.drawable.btn_banana_white);
            } else {
                currentUser.like_products.add(id);
                LikeUtil.like(context, queue, currentUser.user_id, id);
                likeButton.setImageResource(R.drawable.btn_banana_yellow);
            }
        }
	}

	public static void setLikeButton(Context context, View v, int product_id) {
		CustomerModel currentUser = CustomerModel.currentUser(context);

		v.setTag(product_id);
		ImageView likeButton = (ImageView) v;

		if (currentUser.like_products.contains(product_id)) {
			likeButton.setImageResource(R.drawable.btn_banana_yellow);
		} else {
			likeButton.setImageResource(R.drawable.btn_banana_white);
		}
	}

	public static void like(Context context, RequestQueue queue, final int user_id, final int product_id) {
		// The ids go both in the query string and, through getParams, as form fields.
		String url = context.getString(R.string.api_server_address)+"/likes"+"?user_id="+user_id+"&product_id="+product_id;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", "" + user_id);
                params.put("product_id", "" + product_id);
                // reg_time is the client clock in milliseconds since the epoch, read when Volley
                // asks for the body parameters.
                params.put("reg_time", "" + (new Date().getTime()));
                return params;
            }
        };
        queue.add(postRequest);
	}

	public static void deleteLike(Context context, RequestQueue queue, final int user_id, final int product_id) {
		// Unlike like, this request carries the ids only in the query string; getParams returns an
		// empty map.
		String url = context.getString(R.string.api_server_address)+"/delete_like?user_id"+"="+user_id+"&product_id="+product_id;
		StringRequest postRequest = new StringRequest(Request.Method.DELETE, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; the caller has already removed the id locally.
						Log.d("Error.Response", error.toString());
					}
				}
		) {
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String> ();

				return params;
			}
		};
		queue.add(postRequest);
	}

}
