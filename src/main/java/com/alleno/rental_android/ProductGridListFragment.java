/*
 * Shows products in a grid for the general search and, as a ProductListListener, reloads them on
 * demand as well as on each resume and pull-to-refresh. Rows come from the server's
 * search_products endpoint, filtered by category, keyword and the user's coordinates, or, for
 * instances from newInstanceFromMap, from SharedDBManager's clustered data without any request.
 * refreshData cancels requests tagged with this fragment, clears dataArray and refills it, and the
 * adapter shares that list, so notifyDataSetChanged redraws the grid. The queue, adapter and swipe
 * view exist only after onCreateView, which refreshData and loadMore depend on.
 */
package com.alleno.rental_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alleno.model.Constant;
import com.alleno.model.CustomerModel;
import com.alleno.util.WindowSizeUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductGridListFragment extends Fragment implements ProductListListener {

    private static final String ARG_CATEGORY = "ARG_CATEGORY";
    private static final String ARG_KEYWORD = "ARG_KEYWORD";

    private String category;
    private String keyword;
    GridView gridView;
    int width;

    ArrayList<JSONObject> dataArray = new ArrayList<>();
    ProductListGridAdapter adapter;
    /**
     * Page size sent as limit; a reply shorter than this clears haveMore.
     */
    int limit = 1000;
    boolean haveMore = true;
    Activity context;
    RequestQueue queue;
    SwipeRefreshLayout swipe;
    CustomerModel currentUser;
    /**
     * True only for instances from newInstanceFromMap; then rows come from SharedDBManager instead
     * of the server.
     */
    boolean isFromMap = false;

    public ProductGridListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the queue and adapter are ready; the list is rebuilt
        // each time the fragment comes back.
        refreshData();
    }

    public static ProductGridListFragment newInstance(String category, String keyword) {
        ProductGridListFragment fragment = new ProductGridListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        args.putString(ARG_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Only the map flag goes into the arguments, so category and keyword stay null.
     */
    public static ProductGridListFragment newInstanceFromMap() {
        ProductGridListFragment fragment = new ProductGridListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromMap", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_CATEGORY);
            keyword = getArguments().getString(ARG_KEYWORD);
            // An absent key reads as false, which keeps newInstance fragments in search mode.
            isFromMap = getArguments().getBoolean("isFromMap");
        }
        context = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_product_grid_list, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridView);

        currentUser = CustomerModel.currentUser(context);
        width = WindowSizeUtil.getWindowWidth(context);
        // The adapter holds dataArray by reference, not a copy. Integer division comes first in
        // the sizes: a 720 wide window gives 360 times Constant.IMAGE_QUALITY, cut to an int, and
        // a profile width of 90.
        adapter = new ProductListGridAdapter(context, R.layout.adapter_product_grid_list, dataArray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = (Integer)v.getTag();
                String uriString = "rental://detail?product_id="+id;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivityForResult(i, 1);
            }
        }, new ProductListGridAdapter.LoadMoreListener() {
            @Override
            public void loadMoreData() {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like button's tag is the product id; the click goes on with this fragment's
                // queue.
                LikeUtil.clickLike(context, v, queue);
            }
        }, (int)(width/2 * Constant.IMAGE_QUALITY), width / 8);

        gridView.setAdapter(adapter);

        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Made per view and stopped in onDestroyView.
        queue = Volley.newRequestQueue(getActivity());
        return rootView;
    }

    public void scrollTop(){
        gridView.smoothScrollToPosition(0);
    }

    public void setLoading(boolean value){
        if(value)
            swipe.setRefreshing(true);
        else
            swipe.setRefreshing(false);
    }

    public void loadMore(){
        if(!isFromMap) {
            // dataArray.size() is 0 after refreshData clears the list, so each refresh asks for
            // the first page.
            String url = getString(R.string.api_server_address) + "/search_products?offset=" + dataArray.size() + "&limit=" + limit;
            try {
                // Null or empty filters are omitted; others are URL-encoded as UTF-8.
                if (!TextUtils.isEmpty(category)) {
                    url += "&category=" + URLEncoder.encode(category, "utf-8");
                }
                if (!TextUtils.isEmpty(keyword)) {
                    url += "&keyword=" + URLEncoder.encode(keyword, "utf-8");
                }
                url += "&lat="+currentUser.lat+"&lng="+currentUser.lng;

            } catch (Exception ex) {
                // A failure here leaves the URL as far as it got, and the request is still sent.
                Log.d("log", "ex = " + ex.toString());
            }

            setLoading(true);
            JsonArrayRequest getRequest = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            setLoading(false);
                            Log.d("Response", response.length() + "," + response.toString());

                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    dataArray.add(response.getJSONObject(i));
                                } catch (Exception ex) {
                                    Log.d("log", ex.toString());
                                }
                            }

                            // With a limit of 1000, a full page of 1000 keeps haveMore true;
                            // anything shorter sets it false.
                            if (response.length() < limit) {
                                haveMore = false;
                            } else {
                                haveMore = true;
                            }

                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setLoading(false);
                            Log.d("Error.Response", error.toString());
                        }
                    }
            );
            // Tagging with this fragment lets refreshData cancel the request.
            getRequest.setTag(this);
            queue.add(getRequest);
        }

    }

    @Override
    public void refreshData() {
        // A reply still pending from an earlier load is dropped, so it cannot add to the new rows.
        queue.cancelAll(this);
        dataArray.clear();

        // The map path fills rows synchronously, so it must turn off the spinner itself.
        if(isFromMap){
            dataArray.addAll(SharedDBManager.getInstance().getClusteredData());
            adapter.notifyDataSetChanged();
            setLoading(false);
        }else {
            loadMore();
        }
    }

    /**
     * New filters take effect in the loadMore reached through refreshData.
     */
    public void refreshSearchData(String category, String keyword){
        this.category = category;
        this.keyword = keyword;
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops request dispatch while there is no view; a new queue comes with the next view.
        queue.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
