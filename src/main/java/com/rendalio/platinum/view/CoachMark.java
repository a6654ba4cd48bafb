/*
 * Shows a full-screen transparent dialog with a message, a button and an arrow that points at an
 * action-bar menu item. The constructor replaces the item's view with an image that passes clicks
 * to the host activity, which must implement CoachMarkListener. When the dialog gains focus, the
 * arrow moves to the item's screen X and the item is hidden. The button, any touch on the dialog,
 * back and outside taps each make the item visible again.
 */
package com.rendalio.platinum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalio.platinum.R;

public class CoachMark extends AlertDialog {
	private String mText;
	public Button mButton;
	private TextView mTextView;
	private MenuItem mMenuItem;
    private CoachMarkListener mListener;
	private ImageView mArrowView;

	public interface CoachMarkListener{
		public void menuItemSelected();
	}

    public CoachMark(Activity context, MenuItem menuItem, int menuItemImageResource) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMenuItem = menuItem;
        // The cast throws ClassCastException if the activity does not implement CoachMarkListener.
        mListener = (CoachMarkListener)context;

        // The image takes the action-button style attributes, so it looks like a normal action-bar
        // icon.
        ImageView menuItemImageView = (new ImageView(context, null,
                android.R.attr.actionButtonStyle));
        menuItemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.menuItemSelected();

            }
        });
        menuItemImageView.setImageResource(menuItemImageResource);

		// With this action view in place, getActionView in onWindowFocusChanged returns this
		// image, and its screen position places the arrow.
		mMenuItem.setActionView(menuItemImageView);


		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		// Back and outside touches cancel without passing the dismiss paths below.
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mMenuItem.setVisible(true);
			}
		});
	}

	/**
	 * Set the text
	 * @param text
	 */
	public void setText(String text){
		// The text is only stored and reaches the TextView in onCreate, so it must be set before
		// the dialog is first shown.
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Fill the whole screen so a touch anywhere reaches the dialog and dismisses it
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.FILL;

		setContentView(R.layout.coachmark);
		mTextView = (TextView)findViewById(R.id.coachmark_text);
		mTextView.setText(mText);
		mButton = (Button)findViewById(R.id.coachmark_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				mMenuItem.setVisible(true);
			}
		});
	}
	

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus){
			// The location is read here, after the dialog window has focus, not in onCreate.
			mArrowView = (ImageView)findViewById(R.id.coachmark_arrow_image);
			int coordinates[] = new int[2];
			View actionView = (mMenuItem.getActionView());
			actionView.getLocationOnScreen(coordinates);
			// An X of 0 or 1 is treated as not yet placed, and the arrow keeps its position from
			// the layout.
			if(coordinates[0] > 1){
				mArrowView.setX(coordinates[0]);
				mArrowView.setY(0);
			}


            // The item stays hidden until one of the closing paths makes it visible.
            mMenuItem.setVisible(false);
		}
		
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
       // Any touch that reaches the dialog cancels it; the cancel listener also makes the item
       // visible.
       this.cancel();
	   mMenuItem.setVisible(true);
       return super.onTouchEvent(event);
	}

}
