/*
 * Main screen with a toolbar and two tabs backed by a FragmentPagerAdapter. The options menu
 * depends on whether a user is signed in, where a user_id of -1 means no one is. The profile
 * action opens login for a result and goes to the profile on success, and upload opens the upload
 * screen for a result. onResume reloads the current user and invalidates the menu so sign-in
 * changes show. Fragments pass URIs back through OnFragmentInteractionListener, and this activity
 * opens them with ACTION_VIEW.
 */
package com.alleno.rental_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alleno.model.CustomerModel;
import com.alleno.model.DeviceModel;

public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener {
    /**
     * Request codes let onActivityResult tell upload results from login results.
     */
    public static final int REQUEST_CODE_UPLOAD_PRODUCT = 1212;
    public static final int REQUEST_CODE_LOGIN = 1213;

    MyPagerAdapter adapterViewPager;
    ViewPager vpPager;
    TabLayout pager_header;
    /**
     * Holds this activity so anonymous classes and the pager adapter can use it as a Context.
     */
    MainActivity context;
    CustomerModel currentUser;
    Toolbar app_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // The empty title keeps the toolbar from showing the default activity label.
        setTitle("");

        app_bar.findViewById(R.id.mongkey_title).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }
        );
        // The user is loaded here before onCreateOptionsMenu reads currentUser.user_id.
        currentUser = CustomerModel.currentUser(context);
        DeviceModel.getCurrentInstallation(context);

        // ViewPager
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        adapterViewPager = new MyPagerAdapter(this, getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        pager_header = (TabLayout) findViewById(R.id.pager_header);
        // The tabs are built from the adapter's page count and getPageTitle.
        pager_header.setupWithViewPager(vpPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Signed-out users get menu_main and signed-in users get menu_user_main.
        if (currentUser.user_id == -1) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_user_main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_search) {
            Intent i = new Intent(context, CategoryListActivity.class);
            startActivity(i);
        } else if (id == R.id.action_profile) {
            Log.d("log", "clickprofile");
            // Not signed in, so login opens for a result; a RESULT_OK result then leads to
            // goProfile.
            if (currentUser.user_id == -1) {
                Log.d("log", "will go login");
                Intent i = new Intent(context, LoginActivity.class);
                startActivityForResult(i, REQUEST_CODE_LOGIN);
            } else {
                Log.d("log", "will go profile");
                goProfile();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void goProfile() {
        Log.d("log", "userId = " + currentUser.user_id);
        Intent i = new Intent(context, UserProfileActivity.class);
        // The profile screen gets the user id as an int extra.
        i.putExtra("user_id", currentUser.user_id);
        startActivity(i);
    }

    /**
     * Takes a View so it can serve directly as a click handler.
     */
    public void clickUpload(View v) {
        Intent i = new Intent(this, UploadProductActivity.class);
        startActivityForResult(i, REQUEST_CODE_UPLOAD_PRODUCT);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityForResult(myIntent, 1);
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        MainActivity context;

        public MyPagerAdapter(MainActivity context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and instantiate every page again whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return 2;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the admin grid, and every other position gives the regular grid.
            if (position == 0) {
                return ProductGridListAdminFragment.newInstance("", "");
            } else {
                return ProductGridListFragment.newInstance("", "");
            }
        }

        // Returns the tab title for that page
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return context.getString(R.string.main_tab_0);
            } else {
                return context.getString(R.string.main_tab_1);
            }
        }
    }

    private void refresh() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful upload triggers refresh; cancelled results are ignored.
        if (requestCode == REQUEST_CODE_UPLOAD_PRODUCT) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                goProfile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading the user and invalidating the menu makes onCreateOptionsMenu choose the menu
        // again after any sign-in or sign-out on another screen.
        currentUser = CustomerModel.currentUser(context);
        invalidateOptionsMenu();
    }
}
