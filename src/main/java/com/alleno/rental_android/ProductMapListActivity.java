/*
 * Lists the products of the map cluster the user last opened: the title is the size of
 * SharedDBManager's clustered data with a fixed suffix, e.g. 12 items gives "12개 제품", and a
 * ProductGridListFragment from newInstanceFromMap fills the container.
 */
package com.alleno.rental_android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class ProductMapListActivity extends BaseActivity {

    Toolbar app_bar;
    ProductGridListFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_map_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(SharedDBManager.getInstance().getClusteredData().size() + "개 제품");

        // The fragment is added only on first creation; on recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if(savedInstanceState == null) {
            fragment = ProductGridListFragment.newInstanceFromMap();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
