/*
 * A list footer that inflates view_list_footer into itself and switches between an app-name view
 * and a loading row holding a spinner and a message. Both constructors call init, which finds the
 * child views that setLoading and showMessage depend on and starts in the idle state.
 */
package com.alleno.rental_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingFooter extends LinearLayout {
    Context context;
    ProgressBar progress;
    TextView loading_message;
    View loading_layout;
    View app_name;

    public LoadingFooter(Context context) {
        super(context);
        init(context, null);
    }
	
	public LoadingFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs);
	}
	
	public void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_list_footer, this, true);
        progress = (ProgressBar) findViewById(R.id.progress);
        loading_message = (TextView) findViewById(R.id.loading_message);
        loading_layout = findViewById(R.id.loading_layout);
        app_name = findViewById(R.id.app_name);

        // Starts idle: the loading row is hidden and the app name is shown.
        setLoading(false);
	}

    public void setLoading(boolean value) {
        // The spinner is made visible on every call, which undoes showMessage hiding it.
        progress.setVisibility(View.VISIBLE);
        if (value) {
            loading_message.setText("Loading...");
            loading_layout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the app name's layout space while loading.
            app_name.setVisibility(View.INVISIBLE);
        } else {
            loading_layout.setVisibility(View.GONE);
            app_name.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a text message with no spinner, leaving the app name's visibility as it was.
     */
    public void showMessage(String message) {
        loading_message.setText(message);
        loading_layout.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }
}
