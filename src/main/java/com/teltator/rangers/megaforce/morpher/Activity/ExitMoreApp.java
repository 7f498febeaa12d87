/*
 * Shows a four-column grid of apps fetched from a more-apps feed and opens each tapped app's Play
 * Store page. The list field is shared with the adapter. onCreate builds the adapter over the
 * still empty list and starts the request, and the response handler appends to that same list and
 * notifies the adapter, so items appear only once the network answers. Back closes the whole task.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.Idea.AppInfo;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.adapter.MoreAppsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shown by SplashActivity's back when online: the apps of the more-apps feed SplashActivity reads,
 * in a grid; a tap opens the app's store page and back leaves the app.
 */
public class ExitMoreApp extends BaseAdActivity {

    private final ArrayList<AppInfo> apps = new ArrayList<>();
    private MoreAppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_more_app);
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_exit_more_apps);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MoreAppsAdapter(this, apps);
        adapter.setOnItemClickListener(new MoreAppsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // position indexes apps directly, the same list the adapter shows, so the package
                // matches the tapped cell.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).getPackageName()));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        loadMoreApps();
    }

    /** The same POST and "FontView" items SplashActivity reads for its more-apps strip. */
    private void loadMoreApps() {
        // The address can be replaced through the morpher.moreapps.url system property, otherwise
        // the default is used; the POST carries no parameters.
        StringRequest request = new StringRequest(Request.Method.POST, System.getProperty("morpher.moreapps.url", "https://apps.example/moreapps/apps.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // optJSONArray gives null when "FontView" is absent or not an array;
                            // length() then throws, the catch logs it, and the grid stays empty.
                            // Missing item fields become empty strings through optString.
                            JSONArray jsonArray = new JSONObject(response).optJSONArray("FontView");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                apps.add(new AppInfo(item.optString("name"), item.optString("logo"), item.optString("package"), item.optString("image")));
                            }
                            // Volley delivers responses on the main thread, so the adapter can be
                            // notified here directly.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logException(error);
                    }
                });
        // A 60 second timeout and one retry; the backoff multiplier of 1 gives the retry the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this and every activity below it in the task, so back leaves the
        // app instead of returning to SplashActivity.
        finishAffinity();
    }
}
