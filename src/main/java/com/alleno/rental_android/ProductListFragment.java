/*
 * Lists one user's products in a list view, paged in groups of 50 from the server's my_product
 * endpoint by user id and kind. Each resume or pull-to-refresh goes through refreshData, which
 * cancels this fragment's pending request, empties dataArray and calls loadMore, whose reply
 * appends rows and redraws the shared adapter. Row clicks are not handled here: they become a
 * detail URI passed to the host activity through OnFragmentInteractionListener, which onAttach
 * requires the host to implement. A footer and the swipe spinner both show loading state.
 */
package com.alleno.rental_android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alleno.model.Constant;
import com.alleno.model.CustomerModel;
import com.alleno.util.WindowSizeUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends Fragment {
    /**
     * Argument keys for the user id and kind stored by newInstance.
     */
    private static final String ARG_USER_ID = "USER_ID";
    private static final String ARG_KIND = "KIND";
    private int user_id;
    private int kind;
    ListView listView;

    ArrayList<JSONObject> dataArray = new ArrayList<>();
    ProductListGridAdapter adapter;
    /**
     * Page size sent as limit; a reply shorter than this clears haveMore.
     */
    int limit = 50;
    boolean haveMore = true;
    Activity context;
    RequestQueue queue;
    SwipeRefreshLayout swipe;
    LoadingFooter footer;
    CustomerModel currentUser;

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ProductListFragment() {
        // Required empty public constructor
    }

    public static ProductListFragment newInstance(int user_id, int kind) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, user_id);
        args.putInt(ARG_KIND, kind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when a key is absent.
            user_id = getArguments().getInt(ARG_USER_ID);
            kind = getArguments().getInt(ARG_KIND);
        }
        context = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_product_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        currentUser = CustomerModel.currentUser(context);
        int width = WindowSizeUtil.getWindowWidth(context);
        // Same adapter as the grids with the list row layout; dataArray is passed by reference, so
        // appended rows show after notifyDataSetChanged.
        adapter = new ProductListGridAdapter(context, R.layout.adapter_product_list, dataArray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = (Integer)v.getTag();
                String uriString = "rental://detail?product_id="+id;
                onButtonPressed(Uri.parse(uriString));
            }
        }, new ProductListGridAdapter.LoadMoreListener() {
            @Override
            public void loadMoreData() {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LikeUtil.clickLike(context, v, queue);
            }
        }, (int)(width/4 * Constant.IMAGE_QUALITY), width / 8);

        footer = new LoadingFooter(context);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // A queue per view, stopped in onDestroyView.
        queue = Volley.newRequestQueue(getActivity());
        return rootView;
    }
    public void setLoading(boolean value){
        // Keeps the footer and the swipe spinner in the same state.
        footer.setLoading(value);
        if(value)
            swipe.setRefreshing(true);
        else
            swipe.setRefreshing(false);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView, so the queue and adapter exist when the list is
        // rebuilt.
        refreshData();
    }

    public void loadMore(){
        // The offset is the number of rows held, which is 0 right after refreshData, so each
        // refresh fetches the first page.
        String url = getString(R.string.api_server_address)+"/my_product?kind="+ kind +"&user_id="+ user_id +"&offset="+dataArray.size()+"&limit="+limit;
        Log.d("log","list url ="+url);
        setLoading(true);
        JsonArrayRequest getRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        setLoading(false);
                        Log.d("Response", response.length()+","+response.toString());

                        for(int i=0;i<response.length();i++){
                            try {
                                dataArray.add(response.getJSONObject(i));
                            }catch (Exception ex){
                                Log.d("log", ex.toString());
                            }
                        }

                        // With a limit of 50, a reply of 50 rows keeps haveMore true; 49 or fewer
                        // sets it false.
                        if(response.length() < limit){
                            haveMore = false;
                        }else{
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
        // Lets refreshData cancel this request by tag.
        getRequest.setTag(this);
        queue.add(getRequest);
    }

    public void refreshData() {
        // A reply still pending from an earlier load is dropped, so it cannot add to the new rows.
        queue.cancelAll(this);
        dataArray.clear();
        loadMore();
    }

    public void onButtonPressed(Uri uri) {
        // After onDetach the listener is null and clicks are ignored.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time if the host cannot receive row clicks.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
