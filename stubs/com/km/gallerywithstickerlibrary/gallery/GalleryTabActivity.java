// Stand-in for com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity of the maker's gallery
// library (not available): lists the jpg/jpeg/png files found under external storage, newest
// first, and returns the tapped one as RESULT_OK with extra "path" (plain absolute path). It shows
// EXTRA_TITLE when given. It has no online source, so it never returns "licence".
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryTabActivity extends Activity {

    private final List<File> images = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setTextSize(20);
        titleView.setPadding(24, 24, 24, 24);
        String title = getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE);
        titleView.setText(title != null ? title : "Select a photo");
        int barBackground = getIntent().getIntExtra(GalleryExtras.EXTRA_SEARCH_BAR_BACKGROUND, 0);
        if (barBackground != 0) {
            titleView.setBackgroundResource(barBackground);
        }
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setText("Searching for photos...");
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("path", images.get(position).getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        final File storage = Environment.getExternalStorageDirectory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                collectImages(storage, found);
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImages(found);
                    }
                });
            }
        }).start();
    }

    private void showImages(List<File> found) {
        images.clear();
        images.addAll(found);
        adapter.clear();
        for (File f : found) {
            adapter.add(f.getParentFile().getName() + "/" + f.getName());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText("No photos found");
    }

    /** Walks the folder, skipping hidden folders and folders marked with .nomedia. */
    private static void collectImages(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collectImages(f, out);
            } else {
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(f);
                }
            }
        }
    }
}
