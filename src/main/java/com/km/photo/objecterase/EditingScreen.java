/*
 * Runs the object-erase editor around an ObjectEraseView, which works on the static
 * ObjectEraseView.sourceBitmap placed there before launch. When the view reports a stroke through
 * onAction, EdgeDetectTask computes an edge result in the background into the static resultBitmap.
 * showPreviews then crops the selected area and builds up to four side previews with
 * BitmapExtender. Tapping a preview passes its erase type (1 to 4) to the view and reveals the
 * save group, and save hands the source bitmap to CollageSaveTask. The optionsShown flag decides
 * whether back only closes the preview panel or leaves the screen.
 */
package com.km.photo.objecterase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ads.client.AdManager;
import com.km.photo.objecterase.helpview.HelpCutActivity;
import com.km.photo.objecterase.listener.ActionListener;
import com.km.photo.objecterase.listener.CancelListener;
import com.km.photo.objecterase.utils.BitmapExtender;
import com.km.photo.objecterase.utils.CollageSaveTask;
import com.km.photo.objecterase.utils.RoomChecker;
import com.km.photo.objecterase.view.ObjectEraseView;

public class EditingScreen extends Activity implements View.OnClickListener,ActionListener,CancelListener {



    private ImageView originalPreview,leftPreview,rightPreview,topPreview,bottomPreview,resetImage;
    private ImageView helpImage, eraseImage,zoomEraseImage,saveImage;

    /**
     * Static, so it outlives this activity instance. Each detection run and onDestroy recycle it
     * before dropping the reference.
     */
    public static Bitmap resultBitmap;
    private ObjectEraseView eraseView;

    private boolean optionsShown;
    private LinearLayout optionsLayout;






    private LinearLayout eraseButtonLayout,resetButtonLayout,saveButtonLayout;

    private Handler handler=null;

    private void findViews(){
        leftPreview=(ImageView)findViewById(R.id.previewLeft);
        rightPreview=(ImageView)findViewById(R.id.previewRight);
        topPreview=(ImageView)findViewById(R.id.previewTop);
        bottomPreview=(ImageView)findViewById(R.id.previewBottom);
        originalPreview=(ImageView)findViewById(R.id.previewOriginal);





        optionsLayout=(LinearLayout)findViewById(R.id.linearLayout_options);

        saveImage=(ImageView)findViewById(R.id.imageView_save);


        helpImage=(ImageView)findViewById(R.id.imageView_help);
        eraseImage=(ImageView)findViewById(R.id.imageView_erase);
        resetImage=(ImageView)findViewById(R.id.imageView_reset);



    }

    /**
     * Hiding the panel also discards the stroke drawn in the view, so a reset starts from an empty
     * selection.
     */
    private void hideOptions(){
        findViewById(R.id.linearLayout_options).setVisibility(View.GONE);
        eraseView.clearStroke();
    }





    private void startErasing() {
        eraseView.requestFinish();
    }

    /**
     * Every control reports to onClick. zoomEraseImage must already be found in onCreate, or this
     * call throws a NullPointerException.
     */
    private void setListeners() {
        leftPreview.setOnClickListener(this);
        rightPreview.setOnClickListener(this);
        topPreview.setOnClickListener(this);
        bottomPreview.setOnClickListener(this);
        eraseImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        resetImage.setOnClickListener(this);
        zoomEraseImage.setOnClickListener(this);

    }



    /**
     * Shows the reset and erase groups again after the reset, save or erase clicks have hidden
     * them.
     */
    public void showEraseButtons(){
        resetButtonLayout.setVisibility(View.VISIBLE);
        eraseButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(){

    }

    public void saveResult(){
        try{
            // Saves the view's source bitmap, not resultBitmap. Any exception while creating or
            // starting the task is only printed.
            Bitmap bitmap= ObjectEraseView.sourceBitmap;

            new CollageSaveTask(EditingScreen.this, bitmap).execute();





        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }



    private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {

        ProcessDialog processDialog;

        @Override
        protected Void doInBackground(Void... params) {
            return process(params);
        }

        protected Void process(Void...params){
            try{

                Path path=eraseView.getEdgePath();
                // The previous result is recycled first, so its pixel memory is freed before
                // detectEdges allocates a new bitmap.
                if(resultBitmap!=null && resultBitmap.isRecycled()==false){
                    resultBitmap.recycle();
                    resultBitmap=null;
                    System.gc();
                }
                 // Any exception here is logged and swallowed, so onPostExecute still runs and
                 // dismisses the dialog.
                 resultBitmap = com.km.edgedetection.EdgeDetector.detectEdges(ObjectEraseView.sourceBitmap, path, eraseView.getClippingRect());
            }
            catch (Exception ex){
                ex.printStackTrace();
                Log.e("test", "msg "+ex.getMessage());
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. Previews are built only when detection produced a bitmap;
         * otherwise only the dialog closes.
         */
        protected void finishProcessing(Void result){
            processDialog.dismiss();
            if(resultBitmap!=null){


                showPreviews();


            }
            super.onPostExecute(result);
        }

        protected void onPostExecute(Void result) {

            finishProcessing(result);
        }

        @Override
        protected void onPreExecute() {
            processDialog = new ProcessDialog(EditingScreen.this);
            super.onPreExecute();
        }

    }



    public void showPreviews(){
        // Nothing happens without an edge path or with an empty erase rect, and no message is
        // shown in that case.
        if (eraseView.getEdgePath() != null && eraseView.getEraseRect().isEmpty() == false)
        {
            Rect bounds = eraseView.getEraseRect();
            // The rect must lie wholly inside the source bitmap, because createBitmap below
            // rejects crops that go past its edges. For an 800x600 bitmap, bounds
            // (700,100,900,200) fail this check and the toast is shown instead.
            if (new Rect(0, 0, ObjectEraseView.sourceBitmap.getWidth(), ObjectEraseView.sourceBitmap.getHeight()).contains(bounds))
            {

                optionsLayout.setVisibility(View.VISIBLE);


                // The original preview is a plain crop of the selected area from the source
                // bitmap.
                originalPreview.setImageBitmap(Bitmap.createBitmap(ObjectEraseView.sourceBitmap, bounds.left, bounds.top, bounds.width(), bounds.height()));


                // Each side's preview is built only when RoomChecker reports room on that side.
                // The left preview uses extendRight, the right uses extendLeft, the top uses
                // extendDown and the bottom uses extendUp, each taking the source bitmap,
                // resultBitmap and the bounds.
                if (RoomChecker.hasRoomLeft(bounds)) {

                    leftPreview.setImageBitmap(BitmapExtender.extendRight(this, ObjectEraseView.sourceBitmap, resultBitmap, bounds,true));
                } else {

                    // A side without room shows the not_available drawable rather than keeping an
                    // earlier preview.
                    leftPreview.setImageResource(R.drawable.not_available);

                }

                if (RoomChecker.hasRoomRight(bounds, ObjectEraseView.sourceBitmap.getWidth())) {
                    rightPreview.setImageBitmap(BitmapExtender.extendLeft(this, ObjectEraseView.sourceBitmap, resultBitmap, bounds,true));
                } else {
                    rightPreview.setImageResource(R.drawable.not_available);
                }

                if (RoomChecker.hasRoomTop(bounds)) {
                    topPreview.setImageBitmap(BitmapExtender.extendDown(this, ObjectEraseView.sourceBitmap, resultBitmap,bounds,true));
                }
                else{
                    topPreview.setImageResource(R.drawable.not_available);
                }

                if (RoomChecker.hasRoomBottom(bounds, ObjectEraseView.sourceBitmap.getHeight())) {
                    bottomPreview.setImageBitmap(BitmapExtender.extendUp(this, ObjectEraseView.sourceBitmap, resultBitmap,bounds,true));
                }
                else{
                    bottomPreview.setImageResource(R.drawable.not_available);
                }

            }
            else {
                Toast.makeText(this, R.string.please_select_area_inside_image,Toast.LENGTH_SHORT).show();
            }
        }

    }



    @Override
    public void onBackPressed() {

        // While the preview panel is open, back only closes it and clears the stroke. A second
        // back offers the ad and leaves the screen.
        if(optionsShown==true)
            {
               optionsLayout.setVisibility(View.GONE);
                optionsShown=false;
                eraseView.clearStroke();

            }
            else{
                if (AdManager.isReady(getApplication())) {
                AdManager.show();
                }
            super.onBackPressed();
            }



    }

    @Override
    public void onClick(View v) {
        // Any click closes the preview panel first, so picking one preview also dismisses the
        // others.
        optionsShown=false;
        optionsLayout.setVisibility(View.GONE);
        switch(v.getId()){

            case R.id.previewLeft:
                // The left, right, top and bottom previews map to erase types 1, 2, 3 and 4 in the
                // view.
                eraseView.setEraseType(1);
                saveButtonLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.previewRight:
                eraseView.setEraseType(2);
                saveButtonLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.previewTop:
                eraseView.setEraseType(3);
                saveButtonLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.previewBottom:
                eraseView.setEraseType(4);
                saveButtonLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_zoom_erase:
                // Flips the view between eraser and zoom mode and swaps the toggle icon. Leaving
                // eraser mode also clears the unfinished stroke.
                if(eraseView.getEraseMode()==true){
                    eraseView.clearStroke();
                    eraseView.setEraserMode(false);
                    zoomEraseImage.setImageResource(R.drawable.toggle_zoom);
                }
                else {
                    eraseView.setEraserMode(true);
                    zoomEraseImage.setImageResource(R.drawable.toggle_erase);
                }
                break;


            case R.id.imageView_reset:

                // Reset clears the stroke and hides every action group until showEraseButtons
                // brings reset and erase back.
                hideOptions();
                saveButtonLayout.setVisibility(View.GONE);
                eraseButtonLayout.setVisibility(View.GONE);
                resetButtonLayout.setVisibility(View.GONE);

                break;
            case R.id.imageView_save:
                // After saving, the reset group stays visible while the save and erase groups are
                // hidden.
                saveResult();
                saveButtonLayout.setVisibility(View.GONE);
                eraseButtonLayout.setVisibility(View.GONE);



                break;
            case R.id.imageView_erase:
                // Asks the view to finish the stroke. The erase group is then hidden until
                // showEraseButtons shows it again.
                startErasing();
                eraseButtonLayout.setVisibility(View.GONE);


                break;
            case R.id.imageView_help:
                startActivity(new Intent(EditingScreen.this, HelpCutActivity.class));

                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.editing_layout);
        handler=new Handler();
        eraseView=(ObjectEraseView)findViewById(R.id.objectView);
        eraseView.setCallBack(this);

        saveButtonLayout=(LinearLayout)findViewById(R.id.saveButton);
        eraseButtonLayout=(LinearLayout)findViewById(R.id.eraseButton);
        resetButtonLayout=(LinearLayout)findViewById(R.id.resetButton);
        // These four views are found here, before setListeners runs, because it needs
        // zoomEraseImage to be non-null.
        zoomEraseImage=(ImageView) findViewById(R.id.btn_zoom_erase);



        //Initializing views and setting click listeners
        findViews();
        setListeners();


        if (AdManager.isReady(getApplication())) {
            AdManager.show();

        }

    }

    @Override
    protected void onDestroy() {

        // Resets the view and turns eraser mode off. It then recycles the static resultBitmap, so
        // the result isn't kept after this activity is gone.
        eraseView.recycleBitmap();
        eraseView.setEraserMode(false);
        if (resultBitmap != null && resultBitmap.isRecycled() == false) {
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    public void onAction() {
        // Starts background detection for the stroke and marks the panel as shown, so the next
        // back press closes the panel rather than leaving.
        new EdgeDetectTask().execute();
        optionsShown=true;
    }
}
