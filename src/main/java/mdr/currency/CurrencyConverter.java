package mdr.currency;

import android.app.Activity;

/**
 * Target of the head_ccMain click in Currency, which opens it with FLAG_ACTIVITY_CLEAR_TOP.
 */
public class CurrencyConverter extends Activity {
}
