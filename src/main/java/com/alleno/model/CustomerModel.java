/*
 * Keeps one process-wide customer record. currentUser creates it on first call, loads user_id from
 * TempOptionValueManager, and stores the given Context again on every call.
 */
package com.alleno.model;

import android.content.Context;

import com.alleno.optionvalue.TempOptionValueManager;

import java.util.ArrayList;

public class CustomerModel {
	
	static CustomerModel instance;
	
	Context context;
	
	public ArrayList<Integer> like_products;
	
	public int user_id;
	public double lat, lng;
	public String email, password;
	
	public CustomerModel(){
		like_products = new ArrayList<Integer>();
		// Stays -1 until currentUser overwrites it with the stored id.
		user_id = -1;
	}
	
	public static CustomerModel currentUser(Context _context){
		if(instance == null) {
			instance = new CustomerModel();			
			instance.user_id = TempOptionValueManager.getUserId(_context);
		}
		instance.context = _context;
		return instance;
	}
	
}
