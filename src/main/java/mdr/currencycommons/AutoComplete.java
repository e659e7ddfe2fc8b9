/*
 * Search screen that shows an autocomplete field over every currency unit and returns the one the
 * user taps. It reads an optional "search_hint" extra for the field, takes the shared unit list
 * from CurrencyUnitUtil and wraps it in a SpinnerAdapter. Tapping a suggestion returns "code" and
 * "name" extras with RESULT_OK, hides the keyboard and finishes.
 */
package mdr.currencycommons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

public class AutoComplete
    extends Activity
{
	
	private static final String TAG = "AutoComplete";
	AutoCompleteTextView tv = null;
	SpinnerAdapter sAdapter = null;
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.v2_cc_choose );
        
        Intent intent = getIntent();
        String hint = null;
        
        if (intent != null) {
            hint = intent.getStringExtra("search_hint");
        }
        
        tv = this.findViewById(R.id.autoc_c);
        // A threshold of zero lets suggestions appear before any character is typed.
        tv.setThreshold(0);

        if (hint != null) {
            tv.setHint(hint);
        }
        
        tv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                tv.showDropDown();
                // Returning false lets the field still handle the touch for focus and cursor after
                // the list opens.
                return false;
            }
        });

        final ArrayList<CurrencyUnit> units = CurrencyUnitUtil.getInstance(this).getCurrUnits();

        sAdapter = new SpinnerAdapter(this, R.layout.currency_autoc, units);
        tv.setAdapter( sAdapter );
        
        tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                
                if(units != null && units.size() > pos) {
                    // The item comes from the adapter, not units.get(pos), because pos indexes the
                    // filtered list on screen; the size check is against the full list.
                    CurrencyUnit unit = (CurrencyUnit) arg0.getAdapter().getItem(pos);
                    
                    Intent intent = new Intent();
                    intent.putExtra("code", unit.getSymbol());
                    intent.putExtra("name", unit.getName());
                    setResult(RESULT_OK, intent);
                }
                else {
                    setResult(RESULT_CANCELED);
                }
                
                // The keyboard is hidden before finish so it does not stay up over the caller.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                finish();
            }
        });
    }
    
}
