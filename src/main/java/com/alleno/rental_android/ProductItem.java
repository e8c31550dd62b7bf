/*
 * Adapts one product with coordinates to the map clustering library's ClusterItem, supplying its
 * position, its product name as title, and a price line as snippet.
 */
package com.alleno.rental_android;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ProductItem implements ClusterItem {

    int id;
    String product_name;
    String price_kind;
    int price;
    double lat;
    double lng;

    public ProductItem(int id, String product_name, String price_kind, int price, double lat, double lng) {
        this.id = id;
        this.product_name = product_name;
        this.price_kind = price_kind;
        this.price = price;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTitle() {
        return product_name;
    }

    public String getSnippet() {
        // The price kind, a space, the price and a suffix: price kind p and price 5000 give "p
        // 5000원".
        return price_kind+" "+price+"원";
    }

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on each call from the stored coordinates.
        return new LatLng(lat, lng);
    }
}
