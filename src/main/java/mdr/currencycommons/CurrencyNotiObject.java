/*
 * Shows the currency-tab upgrade prompt as an AlertDialog, replacing showStockDialog from
 * StockNotiObject, which supplies ctx, notiType, lastNotiTime and storeState. The dialog body is
 * HTML taken from a string resource. Just before showing, the state is set to LATER with the
 * current time, and each button then calls storeState to save it, with "Get it" and "Never"
 * switching to DONE first.
 */
package mdr.currencycommons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mdr.stock.commons.StockNotiObject;

public class CurrencyNotiObject extends StockNotiObject {

    public CurrencyNotiObject(Activity ctx, String prefKey) {
        super(ctx, prefKey);
    }

    @Override
    public void showStockDialog() {
        
        LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the view is handed to the dialog builder.
        final View textEntryView = factory.inflate(R.layout.upgrade_dialog, null);

        TextView masterDesc = textEntryView.findViewById(R.id.htmlTxt);
        masterDesc.setText(Html.fromHtml(ctx.getString(R.string.dialogtext_upgrade_currency_tab)));

        
        AlertDialog dlg = new AlertDialog.Builder(ctx).setView(textEntryView).create();
        dlg.setTitle("Forex Currency Rates 2");
        
        // "Get it" and "Never" both set notiType to NOTI_TYPE_DONE before storing; only "Get it"
        // opens the store.
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Get it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                notiType = NOTI_TYPE_DONE; 
                storeState();
                // Opens the store through the stock commons Util, not this package's Util.
                mdr.stock.commons.Util.goToApp("mdr.currency.tab", ctx); 
                }
            });
        
        dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "Never", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                notiType = NOTI_TYPE_DONE; storeState();
            }
        });
        
        // "Later" stores the notiType NOTI_TYPE_LATER and time set just before show, so the prompt
        // can come back.
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                storeState();
            }
        });
        
        // Set before show so every button sees LATER unless it overrides it; closing the dialog
        // without a button calls none of these handlers, so nothing is stored.
        notiType = NOTI_TYPE_LATER;
        lastNotiTime = System.currentTimeMillis();
        dlg.show();
    }
}
