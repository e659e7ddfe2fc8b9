/*
 * Runs the main tabbed screen: action-bar tabs switch the content pane between a stock list, a
 * mutual-fund portfolio and a screen that offers ad removal. onCreate restores the remembered tab,
 * reads the layout and tab indexes from resources, sets up an optional ad controller, and then
 * actionBar() builds the tabs. onTabSelected attaches or reuses fragments and records them in
 * currentFragment, and onOptionsItemSelected sends menu commands to whichever fragment that is.
 * Lifecycle callbacks forward to the ad controller when it exists, and the back key opens a
 * confirm-to-leave dialog.
 */
package mdr.stocks.tab;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import mdr.commons.ad.AdControllerNew;
import mdr.commons.ad.RemoveAd;
import mdr.commons.ad.StaticData;
import mdr.commons.cofig.RemoteConfigUtil;
import mdr.commons.eea.EEAUtil;
import mdr.stock.commons.Constants;
import mdr.stock.commons.Util;
import mdr.stocks.commons.tab.R;
import mdr.stocks.portfolio.fragments.MFPortfolioFragment;

public class StockListTab extends Activity implements Constants, ActionBar.TabListener {
    protected String adid_banner, adid_interstitial;
    private View detailsFrame;
    protected Fragment currentFragment;
    /**
     * Defaults only; onCreate overwrites all three tab indexes from integer resources before any
     * tab is built.
     */
    protected int AD_TAB_INDX = 3;
    protected int PORTFOLIO_TAB_INDX = 2;
    protected int NO_OF_STK_INDX_TABS = 2;
    protected boolean isPro = false, isDualPane = false;
    protected boolean isTitle = false;
    private AdControllerNew ad;
    protected boolean isAdjustOnResume = true;
    /**
     * Position of the last selected tab, saved in onSaveInstanceState and read back in onCreate so
     * the same tab is selected again.
     */
    private int tab = 0;
    /**
     * Stays null when rearranging is not supported, so the visibility changes in onTabSelected are
     * skipped.
     */
    private MenuItem menuReArrange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("**TAG***", "StockListTab:onCreate");

        if (savedInstanceState != null) {
            // Read before actionBar() runs, because the tab loop compares each position against
            // this value to pick the selected tab.
            tab = savedInstanceState.getInt("tab", tab);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);

        isDualPane = getResources().getBoolean(R.bool.has_two_panes);
        isTitle = getResources().getBoolean(R.bool.display_title);

        detailsFrame = findViewById(R.id.details);

        AD_TAB_INDX = getResources().getInteger(R.integer.ad_tab_indx);
        PORTFOLIO_TAB_INDX = getResources().getInteger(R.integer.portfolio_tab_indx);
        NO_OF_STK_INDX_TABS = getResources().getInteger(R.integer.no_of_stk_indx_tabs);

        // A package name ending in "pro" turns off the whole ad setup below.
        if (getPackageName().endsWith("pro")) isPro = true;

        // Any exception from remote config or ad creation is dropped and ad stays null; every
        // later ad call checks for null and so does nothing.
        try {
            Log.d("RemoteConfig-Inside","is_ad - " + RemoteConfigUtil.isAd());
            Log.d("RemoteConfig-Inside","is_int_ad - " + RemoteConfigUtil.isIntAd());
            Log.d("RemoteConfig-Inside","banner_id - " + RemoteConfigUtil.getBannerId());
            Log.d("RemoteConfig-Inside","interstitial_id - " + RemoteConfigUtil.getInterstitialId());
            Log.d("RemoteConfig-Inside","fb_id - " + RemoteConfigUtil.getFBId());

            String bannerId = RemoteConfigUtil.getBannerId();
            String interstitialId = RemoteConfigUtil.getInterstitialId();

            if (!isPro && RemoteConfigUtil.isAd()) {
                // A null or empty remote id falls back to the id bundled in string resources.
                adid_banner = (Util.isNullOrEmpty(bannerId)) ? getString(R.string.adid_stktablist) : bannerId;
                adid_interstitial = (Util.isNullOrEmpty(interstitialId)) ? getString(R.string.adid_stktabinterstitial) : interstitialId;

                LinearLayout layout = findViewById(R.id.ad);

                // The ad container may be missing from the layout, and ad-free users get no
                // controller at all.
                if (layout != null && !StaticData.isAdFree(this)) {
                    ad = new AdControllerNew(this, adid_banner, adid_interstitial, layout, true);
                    ad.loadAd();
                }
            }
        } catch (Exception e) {
        }

        actionBar();
    }

    protected void actionBar() {

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        if (!isTitle) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        String[] headtags = getResources().getStringArray(R.array.tab_head_titles);

        ActionBar.Tab tab;
        // Stops one short of the array, so the last title never gets a tab; with four titles only
        // positions 0 to 2 are added.
        for (int i = 0; i < (headtags.length - 1); i++) { //add all tabs except ads
            tab = actionBar.newTab().setText(headtags[i]).setTabListener(this);

            // Only the remembered position is added as selected; every other tab is added
            // unselected.
            if (this.tab == i) {
                actionBar.addTab(tab, i, true); //select the remembered tab
            } else {
                actionBar.addTab(tab, i, false);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        boolean retval = super.onCreateOptionsMenu(menu);

        // The rearrange item is only captured when the resource flag allows it, so onTabSelected
        // can show or hide it later.
        if (menu != null && getResources().getBoolean(R.bool.is_rearrange_supported)) {
            menuReArrange = menu.findItem(R.id.menu_rearrange);
        }

        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.menu_consent);

            // The consent item is only kept visible for EEA users.
            if (menuItem != null && !StaticData.isEEA()) {
                menuItem.setVisible(false);
            }
        }

        // One resource flag hides the privacy, rate and share items together.
        if (menu != null && getResources().getBoolean(R.bool.is_external_menu_links_hidden)) {
            MenuItem menuItem = menu.findItem(R.id.menu_policy);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.menu_rate);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.menu_share);
            menuItem.setVisible(false);
        }

        return retval;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        //tabs session
        if (currentFragment != null && !currentFragment.isDetached()) {
            // Commands go to the current fragment only when it is attached. Refresh shows an
            // interstitial first. For the portfolio, the search item means add, and rearrange
            // exists only for the stock list.
            if (currentFragment instanceof StockListFragment) {
                StockListFragment stockListFragment = (StockListFragment) currentFragment;

                if (itemId == R.id.menu_refresh) {
                    showInterstitialInside();
                    stockListFragment.refresh();
                    return true;
                } else if (itemId == R.id.menu_remove) {
                    stockListFragment.remove();
                    return true;
                } else if (itemId == R.id.menu_search) {
                    stockListFragment.searchStock();
                    return true;
                } else if (getResources().getBoolean(R.bool.is_rearrange_supported) && itemId == R.id.menu_rearrange) {
                    stockListFragment.reArrange();
                    return true;
                } else if (itemId == R.id.menu_settings) {
                    stockListFragment.settings();
                    return true;
                }
            } else if (currentFragment instanceof MFPortfolioFragment) {
                MFPortfolioFragment portfolioFragment = (MFPortfolioFragment) currentFragment;

                if (itemId == R.id.menu_refresh) {
                    showInterstitialInside();
                    portfolioFragment.refresh();
                    return true;
                } else if (itemId == R.id.menu_remove) {
                    portfolioFragment.remove();
                    return true;
                } else if (itemId == R.id.menu_search) {
                    portfolioFragment.add();
                    return true;
                } else if (itemId == R.id.menu_settings) {
                    portfolioFragment.settings();
                    return true;
                }
            }
        }

        //exit, rate, share session does not need tab specific info
        if (itemId == R.id.menu_exit) {
            // These items do not depend on the tab. Consent and policy run their action and then
            // still fall through to the super call.
            exit();
            return true;
        } else if (itemId == R.id.menu_rate) {
            Util.goToApp(getPackageName(), this);
            return true;
        } else if (itemId == R.id.menu_share) {
            share();
            return true;
        } else if(itemId == R.id.menu_consent) {
            EEAUtil.triggerEEAConsent(this, true, null);
        } else if(itemId == R.id.menu_policy) {
            mdr.util.Util.triggerPrivacyPolicy(this);
        }

        return super.onOptionsItemSelected(item);
    }

    ////////////implementation of TabListener///////////////

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Handles every tab switch, including the first selection made while actionBar() adds
        // tabs.
        int pos = tab.getPosition();

        final FragmentManager fm = getFragmentManager();
        Class newFragment = null;
        String fragmentId = null;

        // Recorded before any branch, so even the ad tab position is what gets saved.
        this.tab = pos;

        // Every tab switch except to the ad tab may show an interstitial.
        if (pos != AD_TAB_INDX) {
            showInterstitialInside();
        }

        // All positions below NO_OF_STK_INDX_TABS share one StockListFragment. With the value 2,
        // moving from tab 0 to tab 1 while the list is attached only calls changeMode(1, true) and
        // leaves the transaction empty.
        if (pos < NO_OF_STK_INDX_TABS) {
            newFragment = StockListFragment.class;

            if (currentFragment != null && !currentFragment.isDetached()) {
                if (currentFragment instanceof StockListFragment) {
                    ((StockListFragment) currentFragment).changeMode(pos, true);
                    return;
                }
            }

            if (menuReArrange != null) menuReArrange.setVisible(true);

            fragmentId = "stock_list";
        } else {
            if (pos == PORTFOLIO_TAB_INDX) {
                if (currentFragment != null && !currentFragment.isDetached()) {
                    // The stock list is detached here, since onTabUnselected only detaches when
                    // leaving the portfolio tab.
                    ft.detach(currentFragment);
                }

                newFragment = MFPortfolioFragment.class;

                // The details pane is hidden while the portfolio is shown, and onTabUnselected
                // makes it visible again.
                if (detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE) {
                    detailsFrame.setVisibility(View.GONE);
                }

                fragmentId = "portfolio";
            } else if (pos == AD_TAB_INDX && !StaticData.isAdFree(this)) {
                // The ad tab only launches RemoveAd. currentFragment keeps pointing at the previous
                // fragment.
                Util.gotoActivity(this, RemoveAd.class);
                // The ad tab only launches RemoveAd. currentFragment keeps pointing at the
                // previous fragment, and onPostResume later moves the selection back to tab 0.
                return;
            }

            // Rearranging only applies to the stock list, so the item is hidden on other tabs.
            if (menuReArrange != null) menuReArrange.setVisible(false);
        }

        // The tag finds a fragment created on an earlier visit. The first visit builds one from
        // the activity's intent extras and puts it in the titles container; later visits just
        // attach the detached instance.
        currentFragment = fm.findFragmentByTag(fragmentId);

        if (currentFragment == null) {
            currentFragment = Fragment.instantiate(this, newFragment.getName(), getIntent().getExtras());
            ft.replace(R.id.titles, currentFragment, fragmentId);
        } else {
            ft.attach(currentFragment);
        }

        // The mode is set after attaching so a new or reattached list shows the data for this
        // position.
        if (currentFragment instanceof StockListFragment) {
            ((StockListFragment) currentFragment).changeMode(pos, true);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Only leaving the portfolio tab needs work here: the details pane is shown again and the
        // portfolio fragment is detached.
        if (detailsFrame != null && tab.getPosition() == PORTFOLIO_TAB_INDX) {
            if (detailsFrame.getVisibility() == View.GONE) {
                detailsFrame.setVisibility(View.VISIBLE);
            }
        }

        if (currentFragment != null && !currentFragment.isDetached() && tab.getPosition() == PORTFOLIO_TAB_INDX) {
            ft.detach(currentFragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    ////////////////end of tab listeners/////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first, non-repeated back press opens the leave dialog instead of the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        handleBack();
    }

    public void goPro() {
        Util.displayUpgradeDialog(this, 0);
    }

    protected void share() {
        Util.share(getResources().getString(R.string.stk_share_txt), getResources().getString(R.string.stk_share_email_subj), this);
    }

    @Override
    protected void onPostResume() { //move away from the ad tab when resuming
        Log.d("**TAG***", "StockListTab:onResume");

        super.onPostResume();

        try {
            if (isAdjustOnResume) {
                if (!StaticData.isAdFree(this) && getActionBar().getSelectedNavigationIndex() == AD_TAB_INDX) {
                    getActionBar().setSelectedNavigationItem(0);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("**TAG***", "StockListTab:onSaveInstanceState");

        super.onSaveInstanceState(outState);
        // Saved after the super call, under the same "tab" key that onCreate reads.
        outState.putInt("tab", tab);
    }

    @Override
    public void onDestroy() {
        Log.d("**TAG***", "StockListTab:onDestroy");

        // The ad controller is released before the activity is torn down.
        if (ad != null) {
            ad.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ads pause before super.onPause and resume after super.onResume, so the ad is only active
        // between those points.
        if (ad != null) {
            ad.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ad != null) {
            ad.resume();
        }
    }

    public void handleBack() {
        // The dialog can't be cancelled with back. Leave finishes every activity in the task
        // affinity and then ends the process; Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); //avoid back button to be used
        //set dialog message
        builder.setMessage("Are you sure want to leave current screen?");
        //Leave button with listener
        builder.setNeutralButton("Leave", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                System.exit(0);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //show the dialog
        builder.show();
    }

    //// AD ////
    public void showInterstitial(boolean exit) {
        // Without an ad controller, an exit request finishes the activity right away; with one,
        // the controller is given the exit flag along with the interstitial.
        if (ad != null) {
            ad.showInterstitial(exit);
        } else if (exit) {
            finish();
        }
    }

    public void showInterstitialInside() {
        // Used on tab switches and refreshes; does nothing when no ad controller exists.
        if (ad != null) {
            ad.showInterstitialInside();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Ad start and stop follow the activity: start after super.onStart and stop before
        // super.onStop.
        if (ad != null) {
            ad.start();
        }
    }

    @Override
    public void onStop() {
        if (ad != null) {
            ad.stop();
        }

        super.onStop();
    }
}
