/*
 * Autocomplete field that filters on any amount of text and shows the whole list as soon as it
 * gains focus. A released back key, seen before the input method handles it, hides the keyboard
 * and finishes the activity that hosts the field.
 */
package mdr.currencycommons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public class MyAutoCompleteView extends AutoCompleteTextView{

    public MyAutoCompleteView(Context context) {
        super(context);
    }

    public MyAutoCompleteView(Context context,
                           AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
}

    public MyAutoCompleteView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
}
    /**
     * Always true, so even empty text is filtered and the full list can show.
     */
    @Override   
     public boolean enoughToFilter() {
         return true;
     }   

  
     @Override  
     protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {   
         // Filtering runs before super so the list is already built when focus handling continues.
         if (focused) {
             // Show the full list as soon as the field gets focus
             performFiltering("", 0);
         }
         super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }   
     
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Acts only on ACTION_UP, so a single back press finishes once rather than on both down
        // and up.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
        {
            // If the context is not an Activity, nothing is hidden or finished, and false is still
            // returned.
            if (getContext() instanceof Activity)
            {
                Activity a = (Activity)getContext();
                InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                a.finish();
            }
            // Returning false leaves the back event to the normal dispatch after the activity has
            // been asked to finish.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
