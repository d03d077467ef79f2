/*
 * Shows a themed dialog with a title, icon, message area, custom content area and OK and Cancel
 * buttons, all from the base_dialog layout. The constructor sets window options and the type.
 * onCreate inflates the layout and looks up the views. The public setters then change text and
 * listeners, and choose whether the message area or the content container is visible. The view
 * fields stay null until onCreate runs, so the setters must be called after the dialog has been
 * created.
 */
package com.sec.android.iap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.iap.R;

public class BaseDialog extends Dialog {
	
	private Context context = null; 
	/**
	 * Type 2 hides the Cancel button in findViews. Any other value keeps both buttons.
	 */
	private int dialogType = 1;
  private FrameLayout contentContainer = null;
  private TextView titleView = null;
  private ImageView iconView = null;
  private TextView messageView = null;
  private Button okButton = null;
  private Button cancelButton = null; 
  
    
    public BaseDialog(Context context,int type) {
        super(context, R.style.Theme_Base_Dialog);
        this.context = context;
        this.dialogType = type;
        // Android requires window features to be requested before content is set, so this runs in
        // the constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    private void findViews() {
		
    	titleView = (TextView) findViewById (R.id.base_dialog_title);
    	
    	iconView = (ImageView) findViewById (R.id.base_dialog_icon);
    	
    	messageView = (TextView) findViewById (R.id.base_dialog_message);
    	
    	contentContainer = (FrameLayout) findViewById (R.id.base_dialog_content);
    	
    	okButton = (Button) findViewById (R.id.softkey_ok_button_id);
    	
    	cancelButton = (Button) findViewById (R.id.softkey_cancel_button_id);

    	
    	// type 2 shows only the OK button
    	if(2 == dialogType){
    		cancelButton.setVisibility(View.GONE);
    	}
    	
	}
    
    
    public void setOkButtonText(int resId) {
        okButton.setText(context.getText(resId));
    }
    
    public void setOkButtonListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
    
    /**
     * The message and the custom content container are never shown together. Showing the message
     * hides the container, and setContentView(View) does the reverse.
     */
    public void setMessage(CharSequence message){
    	messageView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    	messageView.setText(message);
    }

    public void setOkButtonEnabled(boolean enable){
    	okButton.setEnabled(enable);
    }

    public void setCancelButtonText(int resId) {
        cancelButton.setText(context.getText(resId));
    }
    
    public void setCancelButtonListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
    
    
    /**
     * Unlike setMessage, this changes only the text and leaves visibility alone. If custom content
     * was set, the message stays hidden.
     */
    public void setMessageText(int resId){
    	messageView.setText(context.getText(resId));
    }
    
    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is Dialog's layout-id overload, not the View overload below, so it inflates
        // base_dialog without touching the still-null view fields. findViews must run after it.
        setContentView(R.layout.base_dialog);
        findViews();
    }
    /* (non-Javadoc)
     * @see android.app.Dialog#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
        messageView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        // Views are added rather than replaced, so calling this twice stacks both views in the
        // container.
        contentContainer.addView(view);
    }
    /* (non-Javadoc)
     * @see android.app.Dialog#setTitle(int)
     */
    
    @Override
    public void setTitle(int resId) {
        titleView.setText(context.getText(resId));
    }
    
    /* (non-Javadoc)
     * @see android.app.Dialog#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
    
  

 
	
}
