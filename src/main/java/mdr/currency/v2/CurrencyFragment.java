/*
 * Shows a list of currency-pair quotes and lets the user add, remove, invert, reorder and refresh
 * the pairs. The watched pairs live in one string, currString, holding quoted symbols separated by
 * commas, which is saved in the activity's preferences. Each editing action changes that string,
 * stores it, clears the adapter, shows a progress dialog and calls loadListData. loadListData
 * starts a thread that runs getCurrencyQuote, and the fetched list is handed back on the UI thread
 * through returnRes, which fills the adapter and may show a rating dialog, a country notification
 * or a once-a-day toast. onActivityCreated must run first, because it builds the adapter and the
 * viewCurrencies runnable that loading depends on.
 */
package mdr.currency.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import mdr.currency.CurrencyDetails;
import mdr.currency.R;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyNotiObject;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.ImageUtil;
import mdr.currencycommons.Util;
import mdr.stock.commons.ReArrange;
import mdr.stock.commons.StockCountryNotification;
import mdr.stock.commons.StockNotiObject;
import mdr.util.HTTPUtil;

public class CurrencyFragment extends Fragment {

    private ListView lv;

    /**
     * Adapter over the list that currencies held when onActivityCreated ran; later reassignments
     * of currencies do not change the list it shows, so rows are replaced only through clear() and
     * add().
     */
    private CurrencyAdapter m_adapter;

    // timers
    private long stkDialogTime = 0; // last shown time of dialog together with stkDialogType
    private int stkDialogType = 0; // 0 - nothing, 1 - new, 2 - later, 3 - never
    /**
     * Shared by the rating dialog and both notification checks, so that no two of these prompts
     * appear within 300000 ms (5 minutes) of each other.
     */
    private long lastTimeDialogShown;

    /**
     * Values for stkDialogType: NEW waits 15 minutes before the first prompt, ACTIVE waits 4 days
     * before prompting again, and INACTIVE stops all prompts.
     */
    static final int STOCKDLG_TYPE_NEW = 1;
    static final int STOCKDLG_TYPE_ACTIVE = 2;
    static final int STOCKDLG_TYPE_INACTIVE = 3;

    /**
     * Set at the end of onActivityCreated; the rating dialog is held back until 90000 ms (90
     * seconds) after it.
     */
    private long activityStartTime;

    /**
     * Created lazily in promoHandler and used by PromoClickListener to save the user's answer.
     */
    private StockNotiObject promoNoti;
    private LinearLayout notiLayout;

    /**
     * Created on first use in checkforStkCntryNotification, once a country is known.
     */
    private StockCountryNotification stkCntryNotiObj = null;

    // edit list
    static final int REQ_CODE_REARRANGE = 0;

    // currency notification
    private CurrencyNotiObject currNotiObj;

    private static final String PREF_KEY_PROMO_NOTI = "pref_Key_Promo_Notification";
    private static final String PREF_KEY_STOCK_COUNTRY_NOTI_OBJ = "pref_key_curr_stock_cntry_noti_obj";
    static final String PREF_STOCK_LASTNOTI_KEY = "prefkey_stkLastNoti";
    static final String PREF_STOCK_TYPE_KEY = "prefkey_stktype";
    static final String PREF_NOTIFICATION_KEY = "pref_currLastNotiTime";

    static final String THREAD_NAME = "currencyThread";

    /**
     * Rating-dialog state is kept in this named preference file, while the currency string is kept
     * in the activity's own preferences.
     */
    static final String PREF_NAME = "pref_currencyList";
    static final String PREF_CURRSTR_KEY = "pref_currString";
    static final String PREF_CURR_TAB_NOTIF__KEY = "pref_currTabNotiKey";

    // default currency string
    static final String DEFAULT_CURRS = "'EURUSD=X','USDJPY=X','GBPUSD=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'";

    private Resources res;

    /**
     * Static default, overwritten from the is_goog_play boolean resource each time
     * onActivityCreated runs.
     */
    public static boolean isGoogPlay = true;

    private ProgressDialog m_ProgressDialog = null;

    /**
     * Holds the latest fetch result; the background thread writes it and returnRes reads it on the
     * UI thread.
     */
    private ArrayList<CurrencyQuote> currencies = null;

    String currString = null;

    /**
     * Only inflates the layout; listeners are wired in onActivityCreated, where getView() already
     * returns this view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_currency_f, container, false);
    }

    /**
     * Restores the saved pairs, wires the list and all buttons, prepares the fetch runnable and
     * starts the first load. When getView() is null, none of this wiring happens and
     * viewCurrencies stays null.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Currencies
        res = getResources();

        isGoogPlay = res.getBoolean(R.bool.is_goog_play);

        // Falls back to DEFAULT_CURRS when nothing has been saved yet.
        currString = getActivity().getPreferences(Activity.MODE_PRIVATE).getString(PREF_CURRSTR_KEY, DEFAULT_CURRS);
        currencies = new ArrayList<CurrencyQuote>();

        View view = getView();

        // Currency rows
        if (view != null) {
            lv = view.findViewById(R.id.list_f);
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Items come from the adapter, so the position maps straight to a fetched
                    // quote.
                    CurrencyQuote cr = (CurrencyQuote) parent.getItemAtPosition(position);

                    if (cr != null && cr.Symbol != null) {
                        showInterstitialInside();
                        Intent intent = new Intent(getActivity(), CurrencyDetails.class);
                        intent.putExtra("currPair", cr.Symbol);
                        // Clears any details screen already on the back stack above the target so
                        // only one is open at a time.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });

            // The adapter is backed by the empty list created just above; returnRes later fills
            // it.
            this.m_adapter = new CurrencyAdapter(getActivity(), R.layout.row, currencies);
            lv.setAdapter(m_adapter);

            // Buttons
            TextView addBtn = view.findViewById(R.id.addBtn);
            addBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    handleAdd();
                }
            });

            TextView removeBtn = view.findViewById(R.id.removeBtn);
            removeBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    handleRemove();
                }
            });

            TextView rearrangeBtn = view.findViewById(R.id.rearrangeBtn);
            rearrangeBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    rearrange();
                }
            });

            TextView inverseBtn = view.findViewById(R.id.inverseBtn);
            inverseBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Nothing happens when no pairs are saved. The inverted string is stored
                    // before the reload, so the inversion survives a restart even if the fetch
                    // fails.
                    if (currString != null && currString.trim().length() > 0) {
                        showProcessDialog();
                        currString = Util.inverseCurrencies(currString);
                        storeState();
                        // Clearing first matters because returnRes appends rows; without it the
                        // new quotes would follow the old ones.
                        m_adapter.clear();
                        loadListData(THREAD_NAME);
                    }
                }
            });

            TextView refreshBtn = view.findViewById(R.id.refreshBtn);
            refreshBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The interstitial is requested even when there are no pairs to refresh.
                    showInterstitialInside();

                    if (currString != null && currString.trim().length() > 0) {
                        showProcessDialog();
                        m_adapter.clear();
                        loadListData(THREAD_NAME);
                    }
                }
            });

            TextView consentBtn = view.findViewById(R.id.consentBtn);
            // The consent button is hidden outside the EEA; no click listener is attached to it
            // here.
            if (consentBtn != null && !mdr.commons.ad.StaticData.isEEA()) {
                consentBtn.setVisibility(View.GONE);
            }

            TextView exitBtn = view.findViewById(R.id.exitBtn);
            exitBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ((CurrencyActivity) getActivity()).handleBack();
                }
            });

            // Must be assigned before the loadListData call below, because every load starts a
            // thread with this runnable.
            viewCurrencies = new Runnable() {
                public void run() {
                    getCurrencyQuote();
                }
            };

            if (StaticData.displayPromo) {
                promoHandler(view);
            }

            // First load: the progress dialog stays up until returnRes or the offline branch of
            // loadListData dismisses it.
            showProcessDialog();
            loadListData(THREAD_NAME);
        }

        // Recorded after the first load has started, as the reference point for the rating
        // dialog's 90-second delay.
        activityStartTime = System.currentTimeMillis();
    }

    /**
     * Init promo screen
     */
    private void promoHandler(View view) {

        // Reuses the existing object when the view is wired again.
        if (promoNoti == null) {
            promoNoti = new StockNotiObject(getActivity(), PREF_KEY_PROMO_NOTI);
        }

        PromoClickListener promoClickHandler = new PromoClickListener();

        notiLayout = view.findViewById(R.id.promo);

        TextView txt = view.findViewById(R.id.promoTxt);
        TextView btn1 = view.findViewById(R.id.promoBtnYes);
        TextView btn2 = view.findViewById(R.id.promoBtnLater);
        TextView btn3 = view.findViewById(R.id.promoBtnNever);

        notiLayout.setOnClickListener(promoClickHandler);
        txt.setOnClickListener(promoClickHandler);
        btn1.setOnClickListener(promoClickHandler);
        btn2.setOnClickListener(promoClickHandler);
        btn3.setOnClickListener(promoClickHandler);

        // The banner is made visible only when the promo object reports it is due; otherwise it
        // keeps the visibility set by the layout.
        if (promoNoti.isNotiTime()) {
            notiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Add handler inside UI thread
     */
    private void handleAdd() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_currency, null);

        // Spinners
        final Spinner fromSpinner = view.findViewById(R.id.spinnerFrm);
        final Spinner toSpinner = view.findViewById(R.id.spinnerTo);

        // The names array fills the spinners and the codes array is indexed by spinner position,
        // so the two arrays must keep the same order and length.
        final String codes[] = getResources().getStringArray(R.array.array_currency_codes);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.array_currency_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(adapter);
        toSpinner.setAdapter(adapter);

        // Preselects EUR as the from currency and GBP as the to currency by their display text.
        fromSpinner.setSelection(adapter.getPosition("Euro (EUR)"));
        toSpinner.setSelection(adapter.getPosition("British Pound (GBP)"));

        // Dialog
        new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton("Add",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String from = codes[fromSpinner.getSelectedItemPosition()];
                        String to = codes[toSpinner.getSelectedItemPosition()];
                        // For example, EUR and GBP give "EURGBP=X", the same symbol form used in
                        // DEFAULT_CURRS.
                        String cp = from + "" + to + "=X";

                        // This is a substring test on the whole quoted string, so any saved symbol
                        // that contains cp counts as a duplicate.
                        if ((currString != null) && (currString.contains(cp))) {
                            // display toast
                            displayToast(R.string.toast_curr_exists, from + "/" + to);
                        } else {
                            // proceed addition
                            showProcessDialog();
                            m_adapter.clear();

                            // Appends with a leading comma to keep the quoted, comma-separated
                            // format; an empty or null string becomes a single quoted entry.
                            if (currString != null && currString.trim().length() > 0) {
                                currString += (",'" + cp + "'");
                            } else {
                                currString = "'" + cp + "'";
                            }

                            storeState();

                            // display toast
                            displayToast(R.string.toast_add_success, from + "/" + to);

                            // re - load data
                            currencies = new ArrayList<CurrencyQuote>();
                            loadListData(THREAD_NAME);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                }).create().show();
    }

    /**
     * Remove selected currency pairs
     */
    private void handleRemove() {

        // Row 0 holds raw symbols and row 1 holds display names at the same indexes; both are null
        // when no pairs are saved, so no dialog appears.
        String deleteDisplays[][] = getDeleteDisplays();

        final String displays[] = deleteDisplays[1];
        final String symbols[] = deleteDisplays[0]; // used in onClick

        if (displays != null && displays.length > 0) {

            // Collects the symbols of checked items; unchecking removes one matching entry, so the
            // list tracks the final checked state.
            final ArrayList<String> tobeRemList = new ArrayList<String>();

            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Remove")
                    .setMultiChoiceItems(displays, null, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            if (isChecked) {
                                tobeRemList.add(symbols[which]);
                            } else {
                                // Else, if the item is already in the array, remove it
                                tobeRemList.remove(symbols[which]);
                            }
                        }
                    })
                    // Set the action buttons
                    .setPositiveButton("Remove Selected", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Pressing Remove with nothing checked leaves everything unchanged.
                            if (!tobeRemList.isEmpty()) {
                                processRemove(tobeRemList);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    }).create();

            dialog.show();
        }
    }

    /**
     * process remove
     */
    private void processRemove(ArrayList<String> list) {
        showProcessDialog();

        // The three patterns cover a later entry, a first entry and a sole entry. Tracing
        // "'A','B','C'" minus B gives "'A','C'"; "'A','B'" minus A gives "'B'"; "'A'" minus A
        // gives an empty string. Trying the comma forms first keeps the separators balanced.
        for (String remSymbol : list) {

            currString = currString.replace(",'" + remSymbol + "'", "");
            currString = currString.replace("'" + remSymbol + "',", "");
            currString = currString.replace("'" + remSymbol + "'", "");
        }

        storeState();

        // display toast
        displayToast(R.string.toast_remove_success, null);

        m_adapter.clear();
        loadListData(THREAD_NAME);
    }

    /**
     * Re Arrange Elements
     */
    private void rearrange() {

        if (currString != null && currString.trim().length() > 0) {

            String deleteDisplays[][] = getDeleteDisplays();
            final String symbols[] = deleteDisplays[0];
            final String displays[] = deleteDisplays[1];

            if (symbols != null && displays != null) {

                // Maps each raw symbol to its display name; both arrays come from the same split,
                // so their indexes line up.
                HashMap<String, String> hMap = new HashMap<String, String>();

                for (int i = 0; i < symbols.length; i++) {
                    hMap.put(symbols[i], displays[i]);
                }

                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();

                // Gson turns the map into a JSON object string so it can travel as a plain intent
                // extra.
                String nameString = gson.toJson(hMap, type);

                Intent intent = new Intent(getActivity(), ReArrange.class);
                intent.putExtra("currString", currString);
                intent.putExtra("nameString", nameString);
                startActivityForResult(intent, REQ_CODE_REARRANGE);
            }
        }
    }

    /**
     * Process reArrange here and re set the list
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_REARRANGE) {

            if (resultCode == Activity.RESULT_OK) {

                // get rearranged currency string
                String reArrangeRemsString = data.getStringExtra("currString");

                // A null or blank result keeps the current order and skips the reload.
                if (reArrangeRemsString != null && reArrangeRemsString.trim().length() > 0) {
                    // re arrange the list
                    currString = reArrangeRemsString.trim();
                    storeState();
                    m_adapter.clear();
                    showProcessDialog();
                    loadListData(THREAD_NAME);
                }
            }
        }
    }

    /**
     * Store state of the program
     */
    private void storeState() {

        if (currString != null) {

            SharedPreferences settings = getActivity().getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREF_CURRSTR_KEY, currString.trim());
            // commit() writes synchronously, so the value is on disk before the reload starts.
            editor.commit();
        }
    }

    /**
     * Each call opens a new indeterminate dialog and replaces the reference that stopProcessDialog
     * uses.
     */
    private void showProcessDialog() {

        m_ProgressDialog = ProgressDialog.show(getActivity(), "", "Retrieving data ...", true);
    }

    /**
     * Dismisses the dialog only if it is still showing; any exception from dismiss is ignored so
     * the caller can continue.
     */
    private void stopProcessDialog() {
        try {
            if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
                m_ProgressDialog.dismiss();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    private Runnable viewCurrencies;

    /**
     * Load data
     */
    private void loadListData(final String threadName) {

        boolean isOnline = HTTPUtil.isOnline(getActivity());

        // With no saved pairs and a working connection, the progress dialog closes and the list
        // stays empty without any message.
        if ((currString == null) || (currString.trim().length() == 0) || !isOnline) {
            stopProcessDialog();

            if (!isOnline) {
                // connection error
                AlertDialog dialog = mdr.stock.commons.Util.getErrorDialog(getString(R.string.dialog_conn_error),
                        getActivity());
                // Retry reopens the progress dialog and retries with the same thread name.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        showProcessDialog();
                        loadListData(threadName);
                    }
                });
                dialog.show();
            }
        } else {
            // A new thread is started for each load, all named with the same threadName.
            Thread thread = new Thread(null, viewCurrencies, threadName);
            thread.start();
        }
    }

    /**
     * Handle Stock Country notification
     */
    private boolean checkforStkCntryNotification() {

        boolean showDialog = false;

        String cntry = mdr.commons.ad.StaticData.getCountry();

        if (cntry != null && getActivity() != null) {

            if (stkCntryNotiObj == null) {
                stkCntryNotiObj = new StockCountryNotification(getActivity(), PREF_KEY_STOCK_COUNTRY_NOTI_OBJ, cntry);
            }

            // Updating lastTimeDialogShown here also delays the rating dialog and the currency-tab
            // notification by 5 minutes.
            if (stkCntryNotiObj.isNotiTime() && System.currentTimeMillis() - lastTimeDialogShown > 300000) {
                stkCntryNotiObj.checkForNotification(false);
                showDialog = true;
                lastTimeDialogShown = System.currentTimeMillis();
            }
        }

        return showDialog;
    }

    /**
     * Check for notifications for currency tab
     */
    private boolean checkforCurrTabNotification() {

        boolean showDialog = false;

        if (currNotiObj == null) {
            currNotiObj = new CurrencyNotiObject(getActivity(), PREF_CURR_TAB_NOTIF__KEY);
        }

        if (currNotiObj.isNotiTime() && System.currentTimeMillis() - lastTimeDialogShown > 300000) {
            currNotiObj.checkForNotification(false);
            showDialog = true;
            lastTimeDialogShown = System.currentTimeMillis();
        }

        return showDialog;
    }

    /**
     * Fetch quotes and post the result to the UI thread
     */
    private void getCurrencyQuote() {

        CurrencyJSONResponse response = Util.getCurrencyDataFromWeb(currString, StaticData.getD_source());

        // Reset to null first so that a failed fetch or a response without quotes leads returnRes
        // into its else branch, which only closes the dialog.
        currencies = null;
        if (response != null && response.getQuotes() != null) {
            currencies = response.getQuotes();
        }

        // When the fragment has been detached there is no activity to post to, so the result is
        // dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(returnRes);
        }
    }

    /**
     * Handler used to return populated list to UI
     */
    private Runnable returnRes = new Runnable() {

        public void run() {

            if (getActivity() == null) {
                return; // return if detached
            }

            // Fills the adapter with the fetched quotes, then may run the prompts and the daily
            // toast; an empty or missing result only closes the progress dialog.
            if (currencies != null && currencies.size() > 0) {

                m_adapter.notifyDataSetChanged();

                for (int i = 0; i < currencies.size(); i++) {
                    m_adapter.add(currencies.get(i));
                }

                // Only in the Google Play build; the rating dialog takes priority, and the country
                // notification is checked only when it did not appear.
                if (isGoogPlay) {

                    boolean isDlgShown = checkForStockAppDialog();

                    if (!isDlgShown) {
                        checkforStkCntryNotification();
                    }
                }

                stopProcessDialog();
                m_adapter.notifyDataSetChanged();

                // show toast notification
                long checkTime = getActivity().getPreferences(Activity.MODE_PRIVATE).getLong(PREF_NOTIFICATION_KEY, 0);

                // Shows the details hint toast at most once per day: 1000 * 60 * 60 * 24 =
                // 86400000 ms is added to the current time as the next allowed time.
                if (System.currentTimeMillis() > checkTime) {

                    displayToast(R.string.toast_noti_curr_details, null);

                    SharedPreferences settings = getActivity().getPreferences(Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong(PREF_NOTIFICATION_KEY, System.currentTimeMillis() + 1000 * 60 * 60 * 24); // next day show toast
                    editor.commit();
                }

            } else {

                stopProcessDialog();
            }

        }
    };

    /**
     * Display toasts the UI
     */
    private void displayToast(int toastId, String prefix) {

        String displayMsg;

        if (prefix != null) {
            displayMsg = prefix + " : " + getResources().getString(toastId);
        } else {
            displayMsg = getResources().getString(toastId);
        }

        Toast toast = Toast.makeText(getActivity(), displayMsg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Display toasts the UI
     */
    private void displayToast(String message) {

        if (message != null) {
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Get element to display for deletion and re arrangement
     */
    private String[][] getDeleteDisplays() {

        final String result[][] = new String[2][];

        if (currString != null && currString.trim().length() > 0) {

            // Removes the outer quotes, so "'EURUSD=X','USDJPY=X'" becomes "EURUSD=X','USDJPY=X";
            // splitting on "','" then gives "EURUSD=X" and "USDJPY=X".
            String inner = currString.substring(1, currString.length() - 1);

            String symbols[] = inner.split("','");

            // Removing "=X" leaves the separators alone, so the second split gives "EURUSD" and
            // "USDJPY" at the same indexes as the symbols.
            inner = inner.replace("=X", "");
            String displays[] = inner.split("','");

            for (int i = 0; i < displays.length; i++) {
                displays[i] = Util.formatStr(displays[i]);
            }

            result[0] = symbols;
            result[1] = displays;
        }

        return result;
    }

    /**
     * Check and display dialog to rate app
     *
     * @return true if the dialog was shown
     */
    public boolean checkForStockAppDialog() {

        if (stkDialogType != STOCKDLG_TYPE_INACTIVE) {

            // Saved state is read only while both in-memory values are still 0, which is normally
            // the first call.
            if (stkDialogTime == 0 && stkDialogType == 0) {

                stkDialogTime = getActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).
                        getLong(PREF_STOCK_LASTNOTI_KEY, stkDialogTime);

                stkDialogType = getActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).
                        getInt(PREF_STOCK_TYPE_KEY, stkDialogType);
            }

            // Still 0 after loading means no saved state: the start time is recorded as NEW and
            // persisted, and no prompt is shown on this call.
            if (stkDialogTime == 0) {
                stkDialogTime = System.currentTimeMillis();
                stkDialogType = STOCKDLG_TYPE_NEW;

                mdr.stock.commons.Util.storeLongSharedPref(PREF_NAME, getActivity(), PREF_STOCK_LASTNOTI_KEY,
                        stkDialogTime);
                mdr.stock.commons.Util.storeIntSharedPref(PREF_NAME, getActivity(), PREF_STOCK_TYPE_KEY,
                        stkDialogType);

            } else if (stkDialogType == STOCKDLG_TYPE_NEW) { // check after 15 min

                long currentTime = System.currentTimeMillis();

                // 900000 ms is 15 minutes from the recorded NEW time, 300000 ms is 5 minutes since
                // any dialog, and 90000 ms is 90 seconds since activityStartTime.
                if (currentTime - stkDialogTime > 900000 && currentTime - lastTimeDialogShown > 300000
                        && currentTime - activityStartTime > 90000) {
                    showStockDialog();
                    return true;
                }
            } else if (stkDialogType == STOCKDLG_TYPE_ACTIVE) { // next 4 days

                long currentTime = System.currentTimeMillis();

                // 1000 * 60 * 60 * 24 * 4 = 345600000 ms, which is 4 days and still fits in an int
                // before it is compared with the long difference.
                if (currentTime - stkDialogTime >= 1000 * 60 * 60 * 24 * 4 && currentTime - lastTimeDialogShown > 300000
                        && currentTime - activityStartTime > 90000) {
                    showStockDialog();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stock rating note
     */
    private void showStockDialog() {

        lastTimeDialogShown = System.currentTimeMillis();

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setTitle(getResources().getString(R.string.stk_dialog_rate_title));
        dialog.setMessage(getResources().getString(R.string.stk_dialog_rate_txt));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                stkDialogType = STOCKDLG_TYPE_INACTIVE;
                storeStkDlgPrefs();

                // Rate passes this app's own package name to Util.goToApp.
                Util.goToApp(getActivity().getPackageName(), getActivity());
            }
        });

        // never button
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Never", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                stkDialogType = STOCKDLG_TYPE_INACTIVE;
                storeStkDlgPrefs();
            }
        });

        // later button
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Later saves the ACTIVE type and time that were set before the dialog was shown.
                storeStkDlgPrefs();
            }
        });

        // Set in memory only; if the dialog closes without a button press, nothing is persisted,
        // and the saved state from before is read again the next time the fields are reset.
        stkDialogType = STOCKDLG_TYPE_ACTIVE;
        stkDialogTime = System.currentTimeMillis();

        dialog.show();
    }

    /**
     * Store data in shared preferences
     */
    private void storeStkDlgPrefs() {

        mdr.stock.commons.Util.storeLongSharedPref(PREF_NAME, getActivity(), PREF_STOCK_LASTNOTI_KEY, stkDialogTime);
        mdr.stock.commons.Util.storeIntSharedPref(PREF_NAME, getActivity(), PREF_STOCK_TYPE_KEY, stkDialogType);
    }

    @Override
    public void onDestroy() {

        // Closes any open progress dialog before the fragment is destroyed, so it does not stay
        // attached to a closing window.
        stopProcessDialog();

        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Display interstitial inside
     */
    private void showInterstitialInside() {

        if (getActivity() != null && getActivity() instanceof CurrencyActivity) {
            ((CurrencyActivity) getActivity()).showInterstitialInside();
        }
    }

    /**
     * Adapter for displaying currency quotes
     */
    private class CurrencyAdapter extends ArrayAdapter<CurrencyQuote> {

        /**
         * The same list passed to the superclass, so rows added through add() are the ones getView
         * reads.
         */
        private ArrayList<CurrencyQuote> items;

        public CurrencyAdapter(Context context, int textViewResourceId, ArrayList<CurrencyQuote> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Reuses a recycled row view when one is given and inflates a new row only when it is
            // not.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row, null);
            }

            CurrencyQuote quote = items.get(position);

            if (quote != null) {

                TextView frmSymbTxt = v.findViewById(R.id.frmSymbl);
                TextView toSymbTxt = v.findViewById(R.id.toSymbl);
                TextView ltpTxt = v.findViewById(R.id.ltp);
                TextView askBidTxt = v.findViewById(R.id.askbid);

                ImageView frmImg = v.findViewById(R.id.fromImg);
                ImageView toImg = v.findViewById(R.id.toImg);

                // from / to images
                String symbArray[] = Util.divideSymbol(quote.getSymbol());

                if (symbArray != null) {

                    if (frmImg != null)
                        frmImg.setImageDrawable(ImageUtil.getDrawable(res, symbArray[0]));

                    if (toImg != null)
                        toImg.setImageDrawable(ImageUtil.getDrawable(res, symbArray[1]));

                    if (frmSymbTxt != null)
                        frmSymbTxt.setText(symbArray[0]);

                    if (toSymbTxt != null)
                        toSymbTxt.setText(symbArray[1]);
                }

                // Last trade
                if (ltpTxt != null) {
                    ltpTxt.setText(Util.getFormattedCurrency(quote.getLastTradePriceOnly()));
                }

                // Ask / bid
                if (askBidTxt != null) {

                    // Shown as "ask (bid)". The colour is set to green first so that a recycled
                    // row that was red is reset before the isNegative check.
                    askBidTxt.setText(quote.getAsk() + " (" + quote.getBid() + ")");
                    askBidTxt.setTextColor(Color.GREEN);

                    if (quote.isNegative()) {
                        askBidTxt.setTextColor(Color.RED);
                    }
                }
            }

            return v;
        }
    }

    /**
     * Hides the banner on any click and saves the choice in promoNoti. The banner, its text and
     * Yes mark it done and open the "mdr.shooter" package; Later saves the LATER type; Never marks
     * it done without opening anything.
     */
    private class PromoClickListener implements OnClickListener {

        public void onClick(View v) {

            notiLayout.setVisibility(View.GONE);

            if (v.getId() == R.id.promo) {
                promoNoti.setLastNotiTime(System.currentTimeMillis());
                promoNoti.setNotiType(StockNotiObject.NOTI_TYPE_DONE);
                promoNoti.storeState();

                Util.goToApp("mdr.shooter", getActivity());

            } else if (v.getId() == R.id.promoTxt) {

                promoNoti.setLastNotiTime(System.currentTimeMillis());
                promoNoti.setNotiType(StockNotiObject.NOTI_TYPE_DONE);
                promoNoti.storeState();

                Util.goToApp("mdr.shooter", getActivity());

            } else if (v.getId() == R.id.promoBtnYes) {

                promoNoti.setLastNotiTime(System.currentTimeMillis());
                promoNoti.setNotiType(StockNotiObject.NOTI_TYPE_DONE);
                promoNoti.storeState();

                Util.goToApp("mdr.shooter", getActivity());

            } else if (v.getId() == R.id.promoBtnLater) {

                // The LATER type together with the new time lets promoNoti decide when the banner
                // is due again.
                promoNoti.setLastNotiTime(System.currentTimeMillis());
                promoNoti.setNotiType(StockNotiObject.NOTI_TYPE_LATER);
                promoNoti.storeState();

            } else if (v.getId() == R.id.promoBtnNever) {

                promoNoti.setLastNotiTime(System.currentTimeMillis());
                promoNoti.setNotiType(StockNotiObject.NOTI_TYPE_DONE);
                promoNoti.storeState();

            }
        }
    }
}
