/*
 * Shows the products that match a category and keyword, given as intent extras, as clustered
 * markers on a Google Map. onCreate sets the title, configures the map, and wires a ClusterManager
 * and its renderer into the map's listeners. It then calls refreshData, which uses Volley to
 * request up to limit products from the API server, sending the user's position. The response
 * fills dataArray, and refreshMarker turns each entry into a ProductItem while indexing the raw
 * JSON by id in dataHash. Tapping a product's info window opens its detail link; tapping a
 * cluster's info window hands dataHash and the cluster to SharedDBManager and opens
 * ProductMapListActivity.
 */
package com.alleno.rental_android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductMapActivity extends BaseActivity {

    Toolbar app_bar;
    RequestQueue queue;

    String category;
    String keyword;

    /* Google Map */
    GoogleMap mMap;

    ClusterManager<ProductItem> mClusterManager;

    /**
     * Raw product objects from the last response, in server order; cleared at the start of each
     * refreshData call and read by refreshMarker.
     */
    ArrayList<JSONObject> dataArray = new ArrayList<JSONObject>();
    /**
     * Maximum number of products asked for in one request, sent as the limit query parameter.
     */
    int limit = 1000;

    /**
     * Maps product id to its raw JSON and is rebuilt by refreshMarker from dataArray; if an id
     * appears twice, the later object wins. It is handed to SharedDBManager when a cluster's info
     * window is tapped.
     */
    HashMap<Integer, JSONObject> dataHash = new HashMap<Integer, JSONObject>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_map;
    }

    /* initialize */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either extra may be absent; the TextUtils checks below treat null and empty alike as not
        // set.
        category = getIntent().getStringExtra("category");
        keyword = getIntent().getStringExtra("keyword");

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = "검색";
        // The title is built from whichever filters are present: category "tools" and keyword
        // "drill" give "tools,drill", a keyword alone gives ",drill", and with neither the default
        // title stays.
        if(!TextUtils.isEmpty(category) && !TextUtils.isEmpty(keyword)) {
            title = category + "," + keyword;
        } else if(!TextUtils.isEmpty(category)) title = category;
        else if(!TextUtils.isEmpty(keyword)) {
            title = "," + keyword;
        }
        setTitle(title);

        queue = Volley.newRequestQueue(this);

        /* MAP Settings */
        {
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment smf = (SupportMapFragment) fm.findFragmentById(R.id.map);
            // setUpMap must run only after mMap is assigned, because it dereferences the map at
            // once.
            mMap = smf.getMap();
            setUpMap();
        }

        {
            // Initialize the manager with the context and the map.
            // (Activity extends context, so we can pass 'this' in the constructor.)
            mClusterManager = new ClusterManager<ProductItem>(this, mMap);

            // The cluster manager must exist before the map listeners below are pointed at it and
            // before refreshData adds items to it.
            mClusterManager.setRenderer(new ProductRenderer(context, mMap, mClusterManager));

            // Point the map's listeners at the listeners implemented by the cluster
            // manager.
            mMap.setOnCameraChangeListener(mClusterManager);
            // This replaces the marker click listener installed in setUpMap, so marker taps now go
            // through the cluster manager, which routes them to the item and cluster listeners
            // below.
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ProductItem>() {
                @Override
                public boolean onClusterItemClick(ProductItem productItem) {
                    // Returning false leaves the tap unconsumed, so the map's default marker
                    // behaviour, such as showing the info window, still runs.
                    return false;
                }
            });
            mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<ProductItem>() {
                @Override
                public void onClusterItemInfoWindowClick(ProductItem productItem) {
                    // go to detail state
                    String uriString = "rental://detail?product_id=" + productItem.id;

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(i);
                }
            });
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ProductItem>() {
                @Override
                public boolean onClusterClick(Cluster<ProductItem> cluster) {
                    return false;
                }
            });
            mClusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ProductItem>() {
                @Override
                public void onClusterInfoWindowClick(Cluster<ProductItem> cluster) {
                    // change data to map data in activity
                    SharedDBManager.getInstance().changeClusteredData(dataHash, cluster);

                    // goto new activity
                    Intent i = new Intent(context, ProductMapListActivity.class);
                    i.putExtra("isFromMap", true);
                    // This start must come after changeClusteredData, because
                    // ProductMapListActivity reads getClusteredData in its onCreate to build its
                    // title.
                    context.startActivity(i);
                }
            });
        }

        {
            // Data loads once here, after the cluster manager is set up, because the response
            // handler adds items to it.
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the request queue created in onCreate so its dispatcher threads end along with the
        // activity.
        queue.stop();
        super.onDestroy();
    }

    /* Google Maps */
    private void setUpMap() {
        // Turns on the my-location layer, zoom controls and gestures, compass, location button and
        // rotation; the listeners set below do nothing or return false, and onCreate later
        // replaces the marker click one.
        mMap.setMyLocationEnabled(true);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(android.location.Location location) {

            }
        });

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
    }

    public void refreshData() {
        // Clearing first makes dataArray.size() zero, so the offset sent is always 0 and each call
        // asks for the first limit results again, e.g. offset=0&limit=1000.
        dataArray.clear();

        String url = getString(R.string.api_server_address) + "/search_products?offset=" + dataArray.size() + "&limit=" + limit;

        // generate query parameters
        try {
            // Filters are URL-encoded as UTF-8; if encoding throws, the exception is only logged,
            // and any parameters not yet appended, including lat and lng, are left off the URL.
            if (!TextUtils.isEmpty(category)) {
                url += "&category=" + URLEncoder.encode(category, "utf-8");
            }
            if (!TextUtils.isEmpty(keyword)) {
                url += "&keyword=" + URLEncoder.encode(keyword, "utf-8");
            }
            // The user's coordinates go out as lat and lng; refreshMarker uses the same values as
            // the camera fallback.
            url += "&lat=" + currentUser.lat + "&lng=" + currentUser.lng;
        } catch (Exception e) {
            Log.d("log", "ex = " + e.toString());
        }

        // Both the success and the error listener switch the loading indicator off again.
        setLoading(true);
        JsonArrayRequest getRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        setLoading(false);

                        // Each element is read on its own, so an entry that is not an object is
                        // logged and skipped without losing the rest.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                dataArray.add(response.getJSONObject(i));
                            } catch (Exception e) {
                                Log.d("log", e.toString());
                            }
                        }

                        // Markers are rebuilt only on success; on error the map keeps whatever it
                        // showed before.
                        refreshMarker();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoading(false);
                        Log.d("Error.Response", error.toString());
                    }
                }
        );

        // add it to the RequestQueue
        queue.add(getRequest);
    }

    private void refreshMarker() {
        // The plain markers, the id index and the cluster items from the previous load are all
        // cleared first, so repeated refreshes do not stack duplicates.
        mMap.clear();
        dataHash.clear();
        mClusterManager.clearItems();

        // The camera target starts at the user's position and is overwritten by each product's
        // coordinates, so the camera ends on the last product read; with no products it centres on
        // the user.
        double lat = currentUser.lat;
        double lng = currentUser.lng;

        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject aData = dataArray.get(i);

            try {
                // lat and lng are assigned before the other fields are read, so an entry with
                // coordinates that fails later still moves the camera target even though it gets
                // no marker.
                lat = aData.getDouble("lat");
                lng = aData.getDouble("lng");

                // Add markers
                String product_name = aData.getString("product_name");
                String price_kind = aData.getString("price_kind");
                int price = aData.getInt("price");
                int id = aData.getInt("id");

                final ProductItem item = new ProductItem(id, product_name, price_kind, price, lat, lng);

                // Items go to the cluster manager rather than straight onto the map; markers are
                // drawn when the manager re-clusters, which the camera move below triggers through
                // its camera-change listener.
                mClusterManager.addItem(item);

                // add to hash
                dataHash.put(id, aData);
            } catch (Exception e) {
                Log.d("log", "marker ex = " + e.toString());
            }
        }

        final LatLng latLng = new LatLng(lat, lng);
        // Zoom level 13 around the chosen point, animated over 50 ms with no completion callback.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 13.0f);
        mMap.animateCamera(cameraUpdate, 50, null);
    }


    private class ProductRenderer extends DefaultClusterRenderer<ProductItem> {

        /**
         * One descriptor is built per renderer and shared by every single-product marker.
         */
        BitmapDescriptor aBanana = BitmapDescriptorFactory.fromResource(R.drawable.map_banana);

        public ProductRenderer(Context context, GoogleMap map, ClusterManager<ProductItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ProductItem item, MarkerOptions markerOptions) {
            // The custom title, snippet and icon are set first, and the base implementation then
            // still runs on the same options.
            markerOptions.title(item.getTitle());
            markerOptions.snippet(item.getSnippet());
            markerOptions.icon(aBanana);
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ProductItem> cluster, MarkerOptions markerOptions) {
            // A cluster marker's title is its size followed by a fixed suffix, e.g. a cluster of 7
            // gives "7개 제품", and its snippet is a fixed string.
            markerOptions.title(cluster.getSize() + "개 제품");
            markerOptions.snippet("자세히 보기");
            super.onBeforeClusterRendered(cluster, markerOptions);
        }
    }
}
