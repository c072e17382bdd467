/*
 * Screen that lists other apps fetched as a remote JSON array, with a shimmer placeholder while
 * loading and an error panel with a retry button. onViewCreated builds the list and adapter, then
 * either calls loadApps or shows the error panel, depending on NetworkUtils.isNetworkAvailable.
 * loadApps sends a GET through VolleyUtils. Its success callback fills the shared list row by row,
 * and its error callback swaps the shimmer for the error panel. Row taps come back through
 * onItemClick, which opens the app's link, and several steps are reported to an optional static
 * AnalyticsListener.
 */
package com.ixdevex.moreappslib.views.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.ixdevex.moreappslib.R;
import com.ixdevex.moreappslib.adapters.MoreAppsAdapter;
import com.ixdevex.moreappslib.listeners.OnItemClickListener;
import com.ixdevex.moreappslib.listeners.ResponseListener;
import com.ixdevex.moreappslib.models.MoreApp;
import com.ixdevex.moreappslib.utils.NetworkUtils;
import com.ixdevex.moreappslib.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppsFragment extends Fragment implements OnItemClickListener {

    public static final String TAG = "a";
    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; it is created empty in onViewCreated and only grows in
     * the success callback.
     */
    List<MoreApp> apps;
    MoreAppsAdapter adapter;
    Context context;
    Activity activity;
    /**
     * Static, so one listener set through setAnalyticsListener serves every instance of this
     * fragment; it may be null.
     */
    static AnalyticsListener analyticsListener;

    LinearLayout errorLayout;
    Button retryButton;
    private ShimmerFrameLayout shimmerLayout;

    private void loadApps(){

        String url = "https://dev.publisher.example/api/more-apps/lang-en.json";
        // Only a device language of "pt" switches to the Portuguese list; every other language
        // gets the English one.
        if(Locale.getDefault().getLanguage().equals("pt")){
            url = "https://dev.publisher.example/api/more-apps/lang-pt.json";
        }

        // GET with a null body, sent under the fixed tag "moreAppsRequest".
        VolleyUtils.sendRequest(null,
            url, Request.Method.GET, "moreAppsRequest",
            new ResponseListener() {
                @Override
                public void onSuccess(JSONArray response) {
                    // The callback uses the views and context set in onViewCreated, so it relies
                    // on those fields still being set when the response arrives.
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Each element is handled on its own. An element that is not an object, or
                    // that lacks one of the ten keys read below, throws JSONException, shows a
                    // toast and is skipped, and the loop goes on. With three elements where the
                    // second lacks "link", two rows are added and one toast shows.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            // Skip the app that hosts this library
                            if(!jsonObject.getString("package_name").equals(context.getPackageName())){

                                MoreApp app = new MoreApp(jsonObject.getString("id"),
                                        jsonObject.getString("image"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("description"),
                                        jsonObject.getString("rating"),
                                        jsonObject.getString("total_ratings"),
                                        jsonObject.getString("downloads"),
                                        jsonObject.getString("link"),
                                        jsonObject.getString("button"),
                                        jsonObject.getString("package_name")
                                );
                                // The app is added to the same list the adapter holds, and
                                // adapter.notifyItemInserted is then called with the new row's index.
                                apps.add(app);
                                adapter.notifyItemInserted(apps.size() - 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context
                                            .getResources().getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(String error, String code) {
                    // The error panel is shown with its retry button; the recycler view's
                    // visibility is left as it was.
                    Log.e(TAG, "Error: " +error + " Status code: " + code);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context
                                    .getResources().getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT).show();
                }
            });
    }

    public static void setAnalyticsListener(AnalyticsListener analyticsListener) {
        MoreAppsFragment.analyticsListener = analyticsListener;
    }

    /**
     * Does nothing while no listener is set, so tracking is optional and events raised before
     * setAnalyticsListener are dropped.
     */
    private void trackEvent(String category, String type, String details) {
        if(analyticsListener != null) {
            analyticsListener.track(category, type, details);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_apps_library, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list on each view creation, so a recreated view starts empty, and the adapter
        // built below wraps this new list.
        apps = new ArrayList<>();
        context = getContext();
        activity = getActivity();

        shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_more_apps_details);
        retryButton = (Button) view.findViewById(R.id.try_again_button_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_response_linear_layout);
        adapter = new MoreAppsAdapter(context, apps, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.more_apps_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // With network, the shimmer is left for loadApps' callback to stop. Without network, it is
        // stopped and hidden here and only the error panel is shown.
        if (NetworkUtils.isNetworkAvailable(context, TAG)) {
            recyclerView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            loadApps();
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // Retry reruns loadApps only while the network check passes. The new request cancels any
        // pending one under the same tag, and the panels change only when a response arrives.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context, TAG)) {
                        loadApps();
                }
                else {
                    Toast.makeText(context,
                            context.getResources().
                                    getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Reported once per view creation.
        trackEvent("More Apps Library", "Message", "More apps opened");

    }

    @Override
    public void onItemClick(MoreApp app) {
        // The click is tracked before the network check, so it is reported even when no link is
        // opened.
        trackEvent("More Apps Library", "App clicked", app.getName());
        if (NetworkUtils.isNetworkAvailable(context, TAG)) {
            try {
                // Opens the app's link with ACTION_VIEW in whichever activity handles it; when
                // none does, the exception is caught and a toast is shown.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(app.getLink())));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, context
                        .getResources()
                        .getString(R.string.no_browser_found), Toast.LENGTH_LONG)
                        .show();
            }

        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_your_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on shimmerLayout having been set in onViewCreated; shimmerLayout.startShimmer() runs
     * after super.onResume().
     */
    @Override
    public void onResume() {
        super.onResume();
        shimmerLayout.startShimmer();
    }

    /**
     * shimmerLayout.stopShimmer() runs before super.onPause(), the reverse order of onResume().
     */
    @Override
    public void onPause() {
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    /**
     * Implemented by the host to receive the category, action and label strings passed through
     * trackEvent.
     */
    public interface AnalyticsListener{
        void track(String category,
                   String action,
                   String label);
    }
}
