/*
 * Builds one list of sticker file paths from folders named in the launching intent, shows it in a
 * four-column grid and opens the sticker editor for the tapped file. onCreate gathers the folders,
 * lists and sorts each one, then hands the combined list to the adapter. The click handler reads
 * the same list by position. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, lets the editor close this screen.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.adapter.PhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the sticker files of the folders Edit_photo names, relative to AppLinks.STORAGE_PATH:
 * "c1".."c20" ("NO/NO/NO" is an unused slot), or the kids folder for "sticker_type" "kid". A tap
 * opens StikerEdit with the file's path as "sticker_path"; StikerEdit's "ACTION_LIST" broadcast
 * (extra "FINISHLIST") closes this list once a sticker is saved.
 */
public class StickerList extends BaseAdActivity {

    /**
     * Absolute paths in display order: folder order first, then sorted file order within each
     * folder.
     */
    private final ArrayList<String> stickers = new ArrayList<>();

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of "FINISHLIST" matters, not its value.
            if (intent.getExtras() != null && intent.getExtras().containsKey("FINISHLIST")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
        }
        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));

        ArrayList<String> folders = new ArrayList<>();
        // The kid type ignores the c extras entirely.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            folders.add("sticker/kids/");
        } else {
            // Extras are read in c1..c20 order, so that is the folder order; absent ones come back
            // null and are skipped along with the placeholder.
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(folder);
                }
            }
        }
        for (String folder : folders) {
            // listFiles gives null when the folder is missing or not a directory, so such a folder
            // adds nothing.
            File[] files = new File(AppLinks.STORAGE_PATH + folder).listFiles();
            if (files != null) {
                // Files sort by path name, which within one folder is file-name order.
                Arrays.sort(files);
                for (File file : files) {
                    // Subfolders are skipped; only plain files are listed.
                    if (file.isFile()) {
                        stickers.add(file.getAbsolutePath());
                    }
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.rv_sticker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        PhotoAdapter adapter = new PhotoAdapter(this) {
            @Override
            public void onBindViewHolder(PhotoAdapter.PhotoViewHolder holder, int position) {
                // The listener is set on every bind, so a recycled row always opens the path at
                // its current position.
                super.onBindViewHolder(holder, position);
                final String path = stickers.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                        intent.putExtra("sticker_path", path);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // The same list backs setPhotos and the click lookup, so their positions agree.
        adapter.setPhotos(stickers);

        findViewById(R.id.img_sticker_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; without it the system reports a leaked receiver
        // when the activity is destroyed.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
