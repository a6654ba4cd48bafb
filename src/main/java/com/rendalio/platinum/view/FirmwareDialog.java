/*
 * Builds a dialog that cannot be cancelled, holding a title line and a progress bar from its own
 * layout. While the dialog is shown, callers update both through setProgress and setTitle.
 */
package com.rendalio.platinum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendalio.platinum.R;

public class FirmwareDialog extends AlertDialog.Builder{
	private LayoutInflater inflater;
	private View customView;
	public TextView title;
	private String titleString;
	private ProgressBar progressBar;
	public AlertDialog alert;
	
	public FirmwareDialog(Activity context, String title) {
		super(context);
		titleString = title;
		inflater = LayoutInflater.from(context);
		setView();
		setCancelable(false);
	}
	
	private void setView(){
		customView = (inflater.inflate(R.layout.firmware_dialog, null));
		this.setView(customView);

		title = (TextView)customView.findViewById(R.id.firmware_dialog_textview);
		progressBar = (ProgressBar)customView.findViewById(R.id.firmware_dialog_progressbar);
		title.setText(titleString);
	}
	
	public void setProgress(int progress){
		// The value goes straight to the bar, so it is measured against the bar's max from the
		// layout.
		progressBar.setProgress(progress);
	}
	
	/**
	 * Sets the text of the inflated view, not the builder's dialog title; a String argument
	 * selects this overload over the builder's CharSequence one.
	 */
	public void setTitle(String title){
		this.title.setText(title);
	}

}
