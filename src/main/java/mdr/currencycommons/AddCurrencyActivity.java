/*
 * Lets the user pick a from and a to currency and hands them back to the calling activity as a
 * result. Both spinners share one adapter built from the currency name array, while the codes
 * array, read from a separate resource, turns a selected position into a code, so the two arrays
 * must line up index by index. Touching either spinner starts AutoComplete for a result instead of
 * opening the drop-down. The returned name is then looked up in the adapter and selected in the
 * spinner that started the search. The add button returns the two codes and a combined pair
 * string; any other click cancels.
 */
package mdr.currencycommons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class AddCurrencyActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult and gotoSearch which spinner a search belongs to.
     */
    public static final int REQ_SRCH_CURR_FRM = 1;
    public static final int REQ_SRCH_CURR_TO = 2;

    private Spinner          fromSpinner;
    private Spinner          toSpinner;

    /**
     * Indexed by spinner position, in parallel with the names in adapter.
     */
    private String[]         codes;
    private ArrayAdapter<CharSequence> adapter;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_currency_activity);

        fromSpinner = findViewById(R.id.spinnerFrm);
        toSpinner = findViewById(R.id.spinnerTo);

        codes = getResources().getStringArray(R.array.array_currency_codes);

        adapter = ArrayAdapter.createFromResource(
                this, R.array.array_currency_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        fromSpinner.setAdapter(adapter);
        toSpinner.setAdapter(adapter);
        
        // Touching a spinner opens the search screen instead of the drop-down
        fromSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent eve) {
                // Only ACTION_DOWN starts a search, so one touch gesture opens one search screen;
                // returning true consumes every event so the spinner's own drop-down never opens.
                if (eve.getAction() == MotionEvent.ACTION_DOWN) {
                    gotoSearch(REQ_SRCH_CURR_FRM);
                }
                
                return true;
            }
        });
        
        toSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent eve) {
                if (eve.getAction() == MotionEvent.ACTION_DOWN) {
                    gotoSearch(REQ_SRCH_CURR_TO);
                }
                return true;
            }
        });
        
        // Defaults are found by display text, so these strings must match entries of the names
        // array exactly.
        fromSpinner.setSelection(adapter.getPosition("Euro (EUR)"));
        toSpinner.setSelection(adapter.getPosition("British Pound (GBP)"));
        
        Button addBtn = findViewById(R.id.addBtn);
        Button cancelBtn = findViewById(R.id.cancelBtn);

        addBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        
        if(v.getId() == R.id.addBtn) {
            
            // Positions index straight into codes, which relies on codes and names sharing order
            // and length.
            int frmPos = fromSpinner.getSelectedItemPosition();
            String from = codes[frmPos];
            int toPos = toSpinner.getSelectedItemPosition();
            String to = codes[toPos];
    
            // For example EUR and GBP give "EURGBP=X".
            String addStr = from + to + "=X";
            Intent intent = new Intent();
            intent.putExtra("add_str", addStr);
            intent.putExtra("frmSymbl", from);
            intent.putExtra("toSymbl", to);
            setResult(RESULT_OK, intent);
        } else {
            // Any other clicked view, the cancel button here, returns RESULT_CANCELED; both paths
            // then finish.
            setResult(RESULT_CANCELED);
        }
        
        finish();
    }
    
    private void gotoSearch(int requestCode) {

        // Only REQ_SRCH_CURR_TO gets the "To" hint; any other code gets the "From" hint.
        String hint = requestCode == REQ_SRCH_CURR_TO ? "Search To Currency" : "Search From Currency";
        Intent intent = new Intent(AddCurrencyActivity.this, AutoComplete.class);
        intent.putExtra("search_hint", hint);
        
        startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // A cancelled search leaves both selections as they were.
        if(resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            
            // AutoComplete returns CurrencyUnit names built from the same names array, so the text
            // matches an adapter entry.
            int pos = adapter.getPosition(name);
            
            if (requestCode == REQ_SRCH_CURR_FRM) {
                fromSpinner.setSelection(pos);
            } else if (requestCode == REQ_SRCH_CURR_TO) {
                toSpinner.setSelection(pos);
            }
            
        }
    }
}
