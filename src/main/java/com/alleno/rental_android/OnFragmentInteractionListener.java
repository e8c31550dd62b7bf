/*
 * Callback through which fragments hand a URI to their host activity.
 */
package com.alleno.rental_android;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
