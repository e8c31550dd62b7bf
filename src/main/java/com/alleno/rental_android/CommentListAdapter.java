/*
 * List adapter that binds JSON comment objects to chat-style rows. Comments from the owner user
 * are shown on the right, and all others on the left. The caller's click and delete listeners are
 * shared by all rows. Each row's position is stored as a tag on its profile image and delete
 * buttons, so the listeners can find which comment was tapped. Delete buttons appear only for the
 * current user's own comments, or when the current user's id is 1.
 */
package com.alleno.rental_android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.model.CustomerModel;
import com.alleno.util.DurationFromNow;
import com.alleno.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {
	
	Activity context;
	ImageLoader loader;
	DisplayImageOptions options;
	ArrayList<JSONObject> dataArray;
    View.OnClickListener clickListener;
    View.OnClickListener deleteListener;
    CustomerModel currentUser;
    /**
     * Stays 0 until changeOwnerUserId is called, so before that only comments with user_id 0 go to
     * the right side.
     */
    int ownerUserId;
    int profileWidth;
	
	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	public CommentListAdapter(
			Activity _context,
			ArrayList<JSONObject> _array,
            View.OnClickListener _clickListener,
            View.OnClickListener _deleteListener,
            int _profileWidth) {

		context = _context;
		// The list is kept by reference; after changing it, the caller must notify the adapter for
		// the rows to update.
		dataArray = _array;
		loader = ImageLoaderHelper.getInstance(context);
        clickListener = _clickListener;
        deleteListener = _deleteListener;
        options = ImageLoaderHelper.getCircleDisplayerOption(100);
        currentUser = CustomerModel.currentUser(_context);
        profileWidth = _profileWidth;
	}

    public void changeOwnerUserId(int _userId) {
        ownerUserId = _userId;
    }

	@Override
	public int getCount() {
		return dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not looked up through getItem or getItemId; listeners read the position tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    private int lastPosition = -1;

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView nickname;
        public TextView message;
        public TextView message_right;
        public TextView reg_time;
        public TextView reg_time_right;
        public ImageView profile_image;
        public View sender;
        public View left;
        public View right;
        public View root;
        public Button delete;
        public Button delete_left;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up and listeners attached only when a row is first inflated; recycled
        // rows reuse them through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_chat_message, null);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.message = (TextView)convertView.findViewById(R.id.message);
            holder.reg_time = (TextView)convertView.findViewById(R.id.reg_time);
            holder.profile_image = (ImageView)convertView.findViewById(R.id.profile_image);
            holder.root = convertView.findViewById(R.id.root);
            holder.sender = convertView.findViewById(R.id.sender);
            holder.left = convertView.findViewById(R.id.left);
            holder.right = convertView.findViewById(R.id.right);
            holder.message_right = (TextView)convertView.findViewById(R.id.message_right);
            holder.reg_time_right = (TextView)convertView.findViewById(R.id.reg_time_right);
            holder.delete = (Button)convertView.findViewById(R.id.delete);
            holder.delete_left = (Button)convertView.findViewById(R.id.delete_left);

            holder.profile_image.setOnClickListener(clickListener);
            holder.delete.setOnClickListener(deleteListener);
            holder.delete_left.setOnClickListener(deleteListener);
            convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        JSONObject data = dataArray.get(position);
        try {
            holder.message.setText(data.optString("comment"));
            // reg_time is read as epoch milliseconds; if it is missing, optLong gives 0, which the
            // label treats as the 1970 epoch.
            holder.reg_time.setText(DurationFromNow.getTimeDiffLabel(context, new Date(data.optLong("reg_time"))));
            // Both sides get the same text and time, so choosing a side below is only a matter of
            // visibility.
            holder.message_right.setText(data.optString("comment"));
            holder.reg_time_right.setText(DurationFromNow.getTimeDiffLabel(context, new Date(data.optLong("reg_time"))));
            String resizedUrl = ImageUrlMaker.getResizedImageUrl(data.optString("profile_image"), profileWidth );
            ImageLoaderHelper.getInstance(context).displayImage(resizedUrl, holder.profile_image);
            holder.nickname.setText(data.optString("nickname"));

            // optInt gives 0 when user_id is missing, which matches an owner id that was never
            // set.
            if (ownerUserId == data.optInt("user_id")) {
                holder.left.setVisibility(View.GONE);
                holder.right.setVisibility(View.VISIBLE);
            } else {
                holder.left.setVisibility(View.VISIBLE);
                holder.right.setVisibility(View.GONE);
            }
            // Tags are set on every bind because recycled rows get new positions, and the shared
            // listeners read them.
            holder.profile_image.setTag(position);
            holder.delete.setTag(position);
            holder.delete_left.setTag(position);
            // Example: current user 5 and comment by 7 hides both buttons. Current user 5 and
            // comment by 5 shows them, and current user 1 shows them on every comment.
            if (data.optInt("user_id") != currentUser.user_id && currentUser.user_id != 1) {
                holder.delete.setVisibility(View.GONE);
                holder.delete_left.setVisibility(View.GONE);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete_left.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {}
		return convertView;
	}

}
