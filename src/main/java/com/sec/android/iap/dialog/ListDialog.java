/*
 * Turns the base dialog into a single-choice list picker with only an OK button. showList hides
 * the scroll view and the button row and shows the list view bound to the given adapter. It also
 * stores one DialogInterface listener, which receives both item taps and view clicks, each with
 * this dialog and an index.
 */
package com.sec.android.iap.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;

import com.sec.android.iap.R;

public class ListDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    DialogInterface.OnClickListener itemClickListener = null;
    ListView listView = null;
    
    public ListDialog(Context context) {
        // OK-only dialog type
        super(context, 2);
    }
    
    /**
     * Must run after the dialog is created, because it looks up views by id. The adapter must
     * implement ListAdapter as well as SpinnerAdapter, or the cast below throws
     * ClassCastException.
     */
    public void showList(Context context, int currentSelection,  SpinnerAdapter adapter, DialogInterface.OnClickListener listener) {
       
        itemClickListener = listener;
        
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setVisibility(View.GONE);
        
        LinearLayout dialogButtonLayout = (LinearLayout)findViewById(R.id.dialog_button_layout);
        dialogButtonLayout.setVisibility(View.GONE);
        
        listView = (ListView)findViewById(R.id.list_view);        
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter((ListAdapter) adapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // currentSelection scrolls the list to that row; nothing here marks the row as checked.
        listView.setSelection(currentSelection);
                
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // -1 is the value of DialogInterface.BUTTON_POSITIVE, so a listener can tell a click from
        // item positions, which start at 0.
        if (itemClickListener != null)
            itemClickListener.onClick(this, -1);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (itemClickListener != null)
            itemClickListener.onClick(this, position);
    }

    /* (non-Javadoc)
     * @see com.sec.android.iap.dialog.BaseDialog#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
    
    

   
}
