/*
 * Shows PNG images from a folder on external storage in a grid, newest first, each labelled with a
 * date read from its file name; tapping an image opens ImageDisplayScreen with that image's path.
 * Each onResume starts an AsyncTask whose background step runs loadImages to rebuild the shared
 * items list. Its UI-thread step then either binds a new adapter over that list or, when the list
 * is empty, shows the warning text and finishes. If an interstitial ad is loaded, it is shown on
 * create and on back.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ads.core.InterstitialAds;
import com.km.photo.objecterase.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageListActivity extends Activity {
    
    private GridView gridView;
    private ImageGridAdapter adapter;
    private TextView warnView;
    /**
     * Written by loadImages on the background thread and read afterwards on the UI thread. Each
     * load replaces the list with a new one, so resuming rebuilds the grid rather than appending
     * to it.
     */
    private ArrayList<ImageItem> items = new ArrayList<ImageItem>();

    
    /**
     * Builds the folder path from the external storage root plus a string resource and lists its
     * PNG files. It sorts them by modification time, newest first, and adds one ImageItem per
     * file. A missing folder, or a listFiles call that returns null, leaves items empty.
     */
    private void loadImages() {
    	items = new ArrayList<ImageItem>();
        String filePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
        // Strip the trailing six characters of the configured image path
        filePath = filePath.substring(0,filePath.length()-6);
        Log.v("KM", "filePath :"+filePath);
        File f = new File(filePath);
        if (f.exists()) {
            // The match ignores case, so "a.PNG" and "a.png" are both accepted; files with any
            // other ending are skipped.
            File[] files = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String lowercaseName = name.toLowerCase();
                    if (lowercaseName.endsWith(".png")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            if (files!=null) {
            	// Newest files first
            	Arrays.sort(files, new Comparator() {
                    // The arguments are compared in reverse, so a larger lastModified sorts first;
                    // files stamped 200 and 100 come out as 200, then 100.
                    public int compareByModified(File file, File previous) {
                       
                        return Long.valueOf(previous.lastModified()).compareTo( file.lastModified());
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByModified( ((File) lhs), ((File) rhs));
                    }
                });
            	
                for (int i = 0; i < files.length; i++) {
                	
                    // sdf formats the label for display, and formatter parses the 14-digit stamp
                    // taken from the name.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
                    DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
                    // Assumes a six-character name prefix before a "yyyyMMddHHmmss" stamp, e.g. a
                    // name with that prefix and stamp "20240101093000" shows as "Jan 01 09:30 AM";
                    // a name shorter than six characters before its last dot keeps all of it.
                    String dateString = files[i].getName().substring(files[i].getName().lastIndexOf(".") < 6 ? 0 : 6,files[i].getName().lastIndexOf("."));
                    
                    try
                    {
                        dateString = sdf.format(formatter.parse(dateString));
                    }catch(ParseException pe)
                    {
                        // Keep the raw name part when it is not a timestamp
                    }
                    // Items keep the sorted file order, and the click handler relies on this when
                    // it looks up an item by grid position.
                    items.add(new ImageItem(dateString, files[i].getAbsolutePath()));
                }
            }
        }
    }
   
	@Override
	public void onBackPressed() {
		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}
		super.onBackPressed();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_layoutgrid);
        gridView = (GridView) findViewById(R.id.gridView);
        warnView = (TextView) findViewById(R.id.textWarn);
        warnView.setVisibility(View.GONE);
        if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}
    }

  
    @Override
    public void onResume() {
        super.onResume();
      
        // The background step always returns null, so showImages receives a null adapter; the real
        // adapter is built from items on the UI thread.
        new AsyncTask() {
       
        	protected ImageGridAdapter loadInBackground(String... params) {
            	loadImages();
                return null;
            }

           
        	protected void showImages(ImageGridAdapter adapterResult) {
            	// The click listener indexes items by position, which matches the order the
            	// adapter was given.
            	if(items.size()>0)
            	{
            		warnView.setVisibility(View.GONE);
	            	adapter = new ImageGridAdapter(ImageListActivity.this, R.layout.cp_row_grid, items);
	            	gridView.setAdapter(adapter);
	            	
	            	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view,
	                            int position, long id) {
	                        Intent i = new Intent(ImageListActivity.this, ImageDisplayScreen.class);
	                        i.putExtra("imgPath", items.get(position).getImagePath());
	                        startActivity(i);
	                    }
	                });
            	}else
            	{
            		// With no images, the grid is hidden and the warning is shown, and then the
            		// activity finishes at once.
            		gridView.setVisibility(View.GONE);
            		warnView.setVisibility(View.VISIBLE);
            		ImageListActivity.this.finish();
            	}
            	super.onPostExecute(adapterResult);
            }
			@Override
			protected Object doInBackground(Object... params) {
				return loadInBackground((String[])params);
			}
			@Override
			protected void onPostExecute(Object result) {
				showImages((ImageGridAdapter)result);
			}

        }.execute(new String[0]);
        
    }

}
