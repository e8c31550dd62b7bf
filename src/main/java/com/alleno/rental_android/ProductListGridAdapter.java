/*
 * Binds product JSON objects to recycled row views for grid and list screens alike, with the row
 * layout, click listeners and image widths supplied by the caller. The caller's list is kept by
 * reference, so the caller changes it and calls notifyDataSetChanged. getView inflates a row only
 * when none is recycled, caches its views in a ViewHolder, and attaches the listeners once;
 * per-row data reaches those listeners through view tags, the product id on the row root and on
 * the like button. Images load through the shared ImageLoader at widths resized by ImageUrlMaker.
 */
package com.alleno.rental_android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.model.CustomerModel;
import com.alleno.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<JSONObject> dataArray;
    int layout;
    ImageLoader loader;
    View.OnClickListener listener;
    LoadMoreListener loadMoreListener;
    View.OnClickListener likeClickListener;
    /**
     * Read once at construction; its like_products decides each like button's image.
     */
    CustomerModel currentUser;
    /**
     * Widths passed to ImageUrlMaker for the product and profile images.
     */
    int imageWidth;
    int profileImageWidth;

    public interface LoadMoreListener{
        void loadMoreData();
    }

    public ProductListGridAdapter(Context context, int layout, ArrayList<JSONObject> dataArray, View.OnClickListener listener, LoadMoreListener loadMoreListener, View.OnClickListener likeClickListener, int imageSize, int profileSize) {
        this.context = context;
        this.dataArray = dataArray;
        this.listener = listener;
        this.loadMoreListener = loadMoreListener;
        this.layout = layout;
        this.likeClickListener = likeClickListener;
        // Taken from the context given here, before any row is bound.
        currentUser = CustomerModel.currentUser(context);

        loader = ImageLoaderHelper.getInstance(context);

        this.imageWidth = imageSize;
        this.profileImageWidth = profileSize;
    }

    @Override
    public int getCount() {
        // Rows are counted from the shared list, so it must be changed on the same thread as the
        // list view draws.
        return dataArray.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Listeners are set only on first inflation; a recycled row keeps them, and the tags set
        // below tell them which product the row holds.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.profile_image = (ImageView) convertView.findViewById(R.id.profile_image);
            holder.like_button = (ImageView) convertView.findViewById(R.id.like_button);

            holder.price_kind = (TextView) convertView.findViewById(R.id.price_kind);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.root = convertView.findViewById(R.id.root);
            holder.root.setOnClickListener(listener);
            holder.like_button.setOnClickListener(likeClickListener);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing field binds as empty (id and status 0), so a recycled row keeps nothing of the
        // product it last showed.
        try {
            JSONObject object = dataArray.get(position);

            // "images" holds a JSON array encoded as a string, so it is parsed again; only the
            // first image is shown, and a product without images shows none.
            JSONArray imageArray = new JSONArray(object.optString("images", "[]"));
            if (imageArray.length() > 0) {
                String imageUrl = imageArray.get(0).toString();
                imageUrl = ImageUrlMaker.getResizedImageUrl(imageUrl, this.imageWidth);
                loader.displayImage(imageUrl, holder.image);
            } else {
                loader.displayImage(null, holder.image);
            }

            String profileUrl = object.optString("profile_image");
            profileUrl = ImageUrlMaker.getResizedImageUrl(profileUrl, this.profileImageWidth);
            // The profile image is always requested, resized to the profile width, even when the
            // field is absent.
            loader.displayImage(profileUrl, holder.profile_image);

            holder.nickname.setText(object.optString("nickname"));
            holder.price_kind.setText(object.optString("price_kind"));
            holder.price.setText(object.optString("price"));
            holder.product_name.setText(object.optString("product_name"));

            // The row click listener reads this id back from the tag.
            holder.root.setTag(object.optInt("id"));

            int status = object.optInt("status");
            // Status 0 leaves the label empty; any other value shows the fixed rental label.
            if(status == 0){
                holder.status.setText("");
            }else{
                holder.status.setText("대여중");
            }

            // The yellow button marks products the current user has liked; all others get the
            // white one.
            if(currentUser.like_products.contains(object.optInt("id"))){
                holder.like_button.setImageResource(R.drawable.btn_banana_yellow);
            }else{
                holder.like_button.setImageResource(R.drawable.btn_banana_white);
            }
            // The like listener reads the product id from this tag.
            holder.like_button.setTag(object.optInt("id"));
        }catch(Exception ex){
            // A failure is only logged; the row is returned as bound up to that point.
            Log.d("log", "ex = " + ex.toString());
        }

        return convertView;
    }

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById lookups.
     */
    public static class ViewHolder {
        ImageView image;
        ImageView profile_image;
        ImageView like_button;

        View root;
        TextView price_kind;
        TextView price;
        TextView nickname;
        TextView product_name;
        TextView status;
    }
}
