/*
 * Shows a full-screen, translucent, non-cancelable dialog with an animated image as soon as the
 * object is built, since the constructor calls showDialog. The dialog stays up until dismiss stops
 * the animation and closes it, so every instance needs a matching dismiss call.
 */
package com.km.photo.objecterase;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class ProcessDialog {
	
	AnimationDrawable animation;
	private Dialog dialog;
	private Activity activity;

	public ProcessDialog(Activity activity) {
		this.activity = activity;
		showDialog();
	}
	
	private void showDialog() {
		
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        
        View view = layoutInflater.inflate( R.layout.process_dialog, null );

          dialog.setContentView(view);
        
        // The back key cannot close the dialog, so dismiss is the only way it ends.
        dialog.setCancelable(false);
        
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewProcess);
        // The cast requires the layout's image to be an AnimationDrawable, or a ClassCastException
        // is thrown.
        animation = (AnimationDrawable) imageView.getDrawable();
        animation.setCallback(imageView);
        animation.setVisible(true, true);
        animation.start();
        
        dialog.show();
		
	}
	
	public void dismiss() {
		if(animation!=null)
			animation.stop();
		dialog.dismiss();
	}

}
