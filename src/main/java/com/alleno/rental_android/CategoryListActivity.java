/*
 * Screen that lists the categories from a string-array resource and offers a keyword search field
 * in the toolbar. Tapping a category opens SearchProductActivity with a "category" extra.
 * Searching opens the same screen with a "keyword" extra instead, and an empty keyword only shows
 * a toast. The up button closes the screen.
 */
package com.alleno.rental_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

public class CategoryListActivity extends ActionBarActivity {

	CategoryListActivity context;
	Toolbar app_bar;
	EditText search_edit;
	ImageButton search;
	ListView listView;
	String[] category;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the anonymous listeners below can start activities and show toasts.
		context = this;
		
		setContentView(R.layout.activity_category_list);

		app_bar = (Toolbar)findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

		listView = (ListView)findViewById(R.id.listView);
		// The search field and button sit inside the toolbar, so they are looked up through it.
		search_edit = (EditText)app_bar.findViewById(R.id.search_edit);
		search = (ImageButton)app_bar.findViewById(R.id.search);

		// The same array backs the adapter and the click lookup, so a list position is also an
		// index into it.
		category = getResources().getStringArray(R.array.category_search);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, category);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String param_category = category[position];

				Intent i = new Intent(context, SearchProductActivity.class);
				// Only "category" is set here, while clickSearch sets only "keyword"; the target
				// screen gets one or the other.
				i.putExtra("category", param_category);

				startActivity(i);
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSearch();
			}
		});

		search_edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent e) {
				boolean handled = false;
				// Only key-down is handled, so one Enter press starts one search instead of one on
				// press and one on release. Other keys are not consumed.
				if (e.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						clickSearch();
						handled = true;
					}
				}
				return handled;
			}
		});
	}

	private void clickSearch() {
		final String str = search_edit.getText().toString();

		// Null or empty text shows a toast and does not navigate.
		if (TextUtils.isEmpty(str)) {
			Toast.makeText(context, "keyword", Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(context, SearchProductActivity.class);
			i.putExtra("keyword", str);
			startActivity(i);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
