package com.alleno.rental_android;

import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the products of the map cluster last tapped, for the list screen that shows them.
 */
public class SharedDBManager {

	static SharedDBManager instance;

	ArrayList<JSONObject> clusteredData = new ArrayList<JSONObject>();

	public static SharedDBManager getInstance() {
		if (instance == null) {
			instance = new SharedDBManager();
		}
		return instance;
	}

	public ArrayList<JSONObject> getClusteredData() {
		return clusteredData;
	}

	/**
	 * Replaces the held products with those of the cluster's items, looked up by id in dataHash.
	 */
	public void changeClusteredData(HashMap<Integer, JSONObject> dataHash, Cluster<ProductItem> cluster) {
		clusteredData.clear();
		for (ProductItem item : cluster.getItems()) {
			JSONObject data = dataHash.get(item.id);
			if (data != null) {
				clusteredData.add(data);
			}
		}
	}
}
