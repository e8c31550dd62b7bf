/*
 * Shows one product on a map. The product arrives as a JSON string in the "data" extra; onCreate
 * parses it, uses its product_name as the title and configures the map. refreshMarker then places
 * a single marker at the product's lat and lng and zooms to it. The up button closes the screen.
 */
package com.alleno.rental_android;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public class ProductSingleMapActivity extends ActionBarActivity {

    Toolbar app_bar;
    ProductSingleMapActivity context;

    JSONObject data;

    /* Google Map */
    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with ProductMapActivity, which supplies both the app_bar toolbar and
        // the map fragment looked up below.
        setContentView(R.layout.activity_product_map);
        context = this;

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // A missing or malformed extra throws and is swallowed here, leaving data null and the
            // title unchanged.
            data = new JSONObject(getIntent().getStringExtra("data"));
            setTitle(data.getString("product_name"));
        } catch (Exception e) {
        }

        /* MAP Settings */
        {
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment smf = (SupportMapFragment) fm.findFragmentById(R.id.map);
            mMap = smf.getMap();
            setUpMap();
        }

        refreshMarker();
    }

    /* Google Maps */
    private void setUpMap() {
        // The map settings match the clustered screen; every listener here does nothing or returns
        // false, so default marker behaviour applies.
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

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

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

    private void refreshMarker() {
        // Removes any earlier marker so only this product's marker is shown.
        mMap.clear();

        try {
            // If data is null or lacks one of these fields, the exception is caught below and
            // logged; no marker is added and the camera does not move.
            double lat = data.getDouble("lat");
            double lng = data.getDouble("lng");

            // add new marker
            {
                MarkerOptions target_location_marker = new MarkerOptions();
                target_location_marker.position(new LatLng(lat, lng));
                target_location_marker.title(data.getString("product_name"));
                // The snippet is the price kind, a space, the price and a currency suffix, e.g.
                // price 5000 gives "<price_kind> 5000원".
                target_location_marker.snippet(data.getString("price_kind") + " " + data.getInt("price") + "원");
                target_location_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.banana_map_marker));
                mMap.addMarker(target_location_marker);
            }

            // set center
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13.0f);
            // Zoom level 13 centred on the product, animated over 50 ms.
            mMap.animateCamera(cameraUpdate, 50, null);
        } catch (Exception e) {
            Log.d("log", "marker ex = " + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything, home (up) finishes this activity,
        // and any other item goes to the base class.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private OnFragmentInteractionListener mListener;

}
