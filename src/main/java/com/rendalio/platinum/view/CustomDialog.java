/*
 * Builds a text-entry dialog from a layout that holds a title and an edit field, with a Cancel
 * button that only closes it and no cancel by back press. Callers read the public editText and
 * title fields, and call resetView before they reuse the builder.
 */
package com.rendalio.platinum.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalio.platinum.R;

public class CustomDialog extends AlertDialog.Builder{
	private String editTextHint;
	private LayoutInflater inflater;
	private View customView;
	public EditText editText;
	public TextView title;
	private String titleString;
	
	public CustomDialog(Context context, String title) {
		super(context);
		titleString = title;
		inflater = LayoutInflater.from(context);
		setView();
		setCancelable(false);
		this.setNegativeButton("Cancel", null);
	}
	
	private void setView(){
		customView = (inflater.inflate(R.layout.custom_dialog, null));
		this.setView(customView);
		
		editText = (EditText)customView.findViewById(R.id.custom_dialog_edit_text);
		title = (TextView)customView.findViewById(R.id.custom_dialog_title);
		editText.setText(editTextHint);
		title.setText(titleString);
	}
	
	public void resetView(String hint){
		// A view that is already inside a dialog cannot be added to another one, so when it has a
		// parent a new view is inflated and the fields are bound again.
		if(customView.getParent()==null){  
			this.setView(customView);
		}else{
			customView=null;
			setView();
		}
		editText.setText(hint);
		// Puts the cursor at the end of the text; hint must not be null because its length is read
		// here.
		editText.setSelection(hint.length());
	}

}
