/*
 * Search screen: a search field and a map button in the toolbar sit above a
 * ProductGridListFragment showing results for the current category and keyword. Both filters start
 * from intent extras. Submitting non-empty text with the search button or the Enter key replaces
 * the keyword, asks the fragment to reload and refreshes the header text. The map button opens
 * ProductMapActivity with the same filters, and links the fragment reports through
 * onFragmentInteraction open as ACTION_VIEW intents.
 */
package com.alleno.rental_android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.util.KeyboardUtil;

public class SearchProductActivity extends ActionBarActivity implements OnFragmentInteractionListener {

    Toolbar app_bar;
    SearchProductActivity context;
    ProductGridListFragment fragment;

    String category;
    String keyword;

    // search form
    EditText search_edit;
    ImageButton search;
    ImageButton map;
    TextView category_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        context = this;

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // The search field and both buttons live inside the toolbar layout, so they are looked up
        // in app_bar; the category label is looked up in the activity layout.
        search_edit = (EditText) app_bar.findViewById(R.id.search_edit);
        search = (ImageButton) app_bar.findViewById(R.id.search);
        map = (ImageButton) app_bar.findViewById(R.id.map);
        category_text = (TextView) findViewById(R.id.category_text);

        category = getIntent().getStringExtra("category");
        keyword = getIntent().getStringExtra("keyword");

        // init
        if(savedInstanceState == null) {
            // On first creation the fragment is built with the starting filters; after recreation
            // the restored fragment is fetched instead, so clickSearch still has one to refresh.
            fragment = ProductGridListFragment.newInstance(category, keyword);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (ProductGridListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSearch();
            }
        });

        search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so one press does not search
                // twice; returning true consumes it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    clickSearch();
                    return true;
                }

                return false;
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMap();
            }
        });

        resetTitle();
    }

    /**
     * The label shows the category when one is set, otherwise the keyword with a search suffix,
     * e.g. "drill 검색", or nothing at all; the field is refilled with the keyword, and is left as
     * typed when the keyword is empty.
     */
    private void resetTitle() {
        // reset category title
        if(!TextUtils.isEmpty(category)) {
            category_text.setText(category);
        } else {
            category_text.setText("");
            if(!TextUtils.isEmpty(keyword)) {
                category_text.setText(keyword + " 검색");
            }
        }

        // set keyword
        if(!TextUtils.isEmpty(keyword)) {
            search_edit.setText(keyword);
        }
    }

    /**
     * Passes the current filters, so after a search the map shows the latest keyword rather than
     * the one the screen opened with.
     */
    private void clickMap() {
        Intent i = new Intent(context, ProductMapActivity.class);
        i.putExtra("category", category);
        i.putExtra("keyword", keyword);
        startActivity(i);
    }

    private void clickSearch() {
        final String searchText = search_edit.getText().toString();

        // check
        if(TextUtils.isEmpty(searchText)) {
            // Empty text only shows a toast; the keyword and the results stay as they were.
            Toast.makeText(context, "keyword", Toast.LENGTH_LONG).show();
        } else {
            KeyboardUtil.hideSoftKeyboard(context, search_edit);

            // keyword is updated before the refresh so both the fragment call and resetTitle see
            // the new value.
            keyword = searchText;
            fragment.refreshSearchData(category, keyword);
            resetTitle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Opens the Uri the fragment reports as an ACTION_VIEW intent in a new task.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        // go to detail state
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }
}
