/*
 * Lets a holder ask a product list to reload its rows.
 */
package com.alleno.rental_android;

public interface ProductListListener {
    void refreshData();
}
