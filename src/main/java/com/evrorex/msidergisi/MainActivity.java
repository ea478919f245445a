/*
 * Runs the magazine's main screen: a tab strip over a pager of issues, articles, downloads, clips,
 * bookmarks and related magazines, all scoped to the fixed magazine_id. Startup reads cached
 * metadata, issues, purchases and currency from DbHelper in UiTask, and setUi then builds the tabs
 * and IssuePagerAdapter. Fragments and async tasks call back through the implemented interfaces to
 * open the reader, download issues, share, delete clips, or buy single issues and subscriptions
 * through Google Play billing or PaymentActivity. Results come back through onActivityResult and
 * task callbacks, which usually end in GetUserPurchases and an adapter update. Between onResume
 * and onPause, MyReceiver forwards download broadcasts to the adapter. Several fields carry state
 * between these steps: dbHelper, the adapter, subscriprionDuration and purchaseIssueId.
 */
package com.evrorex.msidergisi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dci.evrorex.amazon.Kinesis;
import com.dci.evrorex.jncrypt.Security;
import com.dci.evrorex.pdf.PDFActivity;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;
import com.garvalix.adapter.IssuePagerAdapter;
import com.garvalix.db.DbHelper;
import com.garvalix.fragment.ArticleListFragment;
import com.garvalix.fragment.AutoLogin;
import com.garvalix.fragment.BookmarkFragment;
import com.garvalix.fragment.ClipsFragment;
import com.garvalix.fragment.IssueInterface;
import com.garvalix.fragment.OnMyDeviceFragment;
import com.garvalix.fragment.PublisherOtherMagazineFragment;
import com.garvalix.fragment.SubscriptionFragment;
import com.garvalix.model.Banners;
import com.garvalix.model.Clippings;
import com.garvalix.model.Flag;
import com.garvalix.model.Forex;
import com.garvalix.model.ForexPrice;
import com.garvalix.model.Formats;
import com.garvalix.model.GetDetailedArticles;
import com.garvalix.model.GetMagazineData;
import com.garvalix.model.GetPriceFromIdentifier;
import com.garvalix.model.IssueDetailsHolder;
import com.garvalix.model.IssueSharingProperty;
import com.garvalix.model.Issues;
import com.garvalix.model.PurchaseData;
import com.garvalix.model.PurchaseNotifyModel;
import com.garvalix.model.SingleIssuePrice;
import com.garvalix.model.UserDetails;
import com.garvalix.tasks.CheckPriceList;
import com.garvalix.tasks.DeleteClipingsAsyncTask;
import com.garvalix.tasks.GetAdCampaign;
import com.garvalix.tasks.GetMagazineIssueTask;
import com.garvalix.tasks.GetPriceFromIdentifierTask;
import com.garvalix.tasks.GetSubscriptionList;
import com.garvalix.tasks.GetUserDownloadTask;
import com.garvalix.tasks.GuestLoginTask;
import com.garvalix.tasks.InsertSingleIssuePurchaseTask;
import com.garvalix.tasks.InsertSubscriptionTask;
import com.garvalix.tasks.InsertTokenToDynamoDb;
import com.garvalix.tasks.MagazineShareTask;
import com.garvalix.tasks.SyncUserData;
import com.garvalix.utils.FlurryLogEvent;
import com.garvalix.utils.EvrorexApp;
import com.garvalix.utils.SharedPreferenceUtility;
import com.garvalix.utils.Utility;
import com.garvalix.utils.Values;
import com.garvalix.views.AdjustSizeScroll;
import com.garvalix.views.BannerViewNewCustom;
import com.garvalix.views.MProgress;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Most callbacks below first check isFinishing() and that mIssuePagerAdapter is not null, because
 * the adapter only exists after setUi has received metadata and at least one issue.
 */
public class MainActivity extends AppCompatActivity implements IssueInterface,
        BannerViewNewCustom.OnItemBannerClickListener,
        GetPriceFromIdentifierTask.IPriceFromIdentifier, ArticleListFragment.IArticleListFragment,
        SubscriptionFragment.ISubPriceTapped, PublisherOtherMagazineFragment.IPublisherOtherMagazine,
        BookmarkFragment.IBookMark, OnMyDeviceFragment.IOnMyDevice, GetMagazineIssueTask.IMagazineIssueTask,
        GuestLoginTask.IGuestLoginCompleted, ClipsFragment.IClippingFragment, InsertSubscriptionTask.IInsertSubscription,
        MagazineShareTask.ISharingBitmap, GetUserDownloadTask.IGetUserDownload, AutoLogin.IAutoLogin,
        DeleteClipingsAsyncTask.IDeleteClip, InsertSingleIssuePurchaseTask.ISingleIssueInserted, SyncUserData.ISyncUserPurchase,
        View.OnClickListener {

    /**
     * onBitmapReady compares these codes with IssueSharingProperty.getShareBy(); any other value,
     * such as 0 or 4, opens the generic share chooser instead.
     */
    private final int FACEBOOK_SHARE = 1;
    private final int TWITTER_SHARE = 2;
    private final int WHATSAPP_SHARE = 3;
    /**
     * Request code handed to IabHelper.launchPurchaseFlow; onActivityResult checks it together
     * with RESULT_OK before recording a Google purchase.
     */
    private final int GOOGLE_REQUEST_CODE = 10001;
    private final int GOOGLE_RESULT_CODE = -1;
    /**
     * onActivityResult acts on these in request/result pairs, so the same request can lead to
     * different work, e.g. SETTINGS_REQUEST_CODE with SETTINGS_RESULT_CODE refreshes purchases
     * while SETTINGS_REQUEST_CODE with LOGOUT_COMPLETED runs doLogout.
     */
    public static final int LOGIN_REQUEST_CODE = 200;
    public static final int LOGIN_RESULT_CODE = 201;
    public static final int SETTINGS_REQUEST_CODE = 202;
    public static final int SETTINGS_RESULT_CODE = 203;
    public static final int LOGOUT_COMPLETED = 204;
    public static final int DETAILED_ARTICLE_REQUEST_CODE = 230;
    public static final int DETAILED_ARTICLE_RESULT_CODE = 231;
    public static final int DETAILED_ARTICLE_LOGIN_CODE = 232;
    public static final int READER_REQUEST_CODE = 250;
    public static final int READER_RESULT_CODE = 251;
    public static final int READER_PURCHASE_RESULT_CODE = 252;
    public static final int READER_LOGIN_RESULT_CODE = 253;
    public static final int SINGLE_ISSUE_PAYMENT_REQUEST_CODE = 270;
    public static final int SINGLE_ISSUE_PAYMENT_RESULT_CODE = 271;
    public static final int SUBSCRIPTION_REQUEST_CODE = 272;
    public static final int SUBSCRIPTION_RESULT_CODE = 273;
    public static final int CLIP_REQUEST_CODE = 210;
    public static final int CLIP_RESULT_CODE = 211;
    /**
     * Set up in initGoogleInApp and released and nulled in onDestroy; when it is null,
     * onActivityResult passes every result straight to super and the Google payment branches are
     * skipped.
     */
    private IabHelper mHelper;



    /**
     * Created lazily by getIdlingResource.
     */
    SimpleIdlingResource mIdlingResource;

    private TabLayout mTabLayout;

    /**
     * Every database query, background task and download intent here is scoped to this id, and
     * MyReceiver compares it with the id carried in broadcasts so that only this magazine's
     * downloads change the UI.
     */
    public static final String magazine_id = "7605";

    private ViewPager mIssuePager;
    private IssuePagerAdapter mIssuePagerAdapter;
    private MProgress mProgress;
    private RelativeLayout mFailureLayout;

    /**
     * Edition id of the first issue in the list given to setUi; getReaderIntent compares each
     * opened issue with it to decide whether the reader offers a subscription.
     */
    private String latestIssueId;
    /**
     * True only when the metadata's subscription flag is exactly "1".
     */
    private boolean isSubAvailable;

    /**
     * Shared singleton; startDownloadService reads a key from it with jGetKeyA when it builds a
     * sei file path.
     */
    private Values valuesObj;

    /**
     * Opened in init and shared with every background task and with MyReceiver, so anything that
     * reads it has to run after findView has called init.
     */
    private DbHelper dbHelper;
    /**
     * Built in initGoogleInApp and passed to every launchPurchaseFlow call; it only consumes
     * successful purchases, and recording them is left to onActivityResult.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The screen_type resource also sizes the subscribe dialog and sets the device label sent
        // by writeKinesis; value "1" locks this screen to portrait.
        if (this.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        valuesObj = Values.getInstance();
        // The receiver and filter are only built here; onResume registers them and onPause
        // unregisters them, so download broadcasts reach this screen only while it is in the
        // foreground.
        mReceiver = new MyReceiver();
        filter = new IntentFilter();
        filter.addAction("com.dci.evrorex");

        // Billing setup comes first so mHelper exists before any fragment can start a purchase;
        // writeKinesis must follow findView because findView calls init, which opens dbHelper.
        initGoogleInApp();

        findView();
        writeKinesis();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each Flurry session runs from onStart to the matching onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the billing helper before the activity is torn down; it is nulled so later
        // callbacks see no helper.
        disposeBillingHelper();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and the exception only logged.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mReceiver != null && filter != null) {
                registerReceiver(mReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the pager, tabs, progress and failure views, wires the branding and settings
     * clicks, then calls init; init's displayFragmentProgress uses mIssuePager and mProgress, so
     * the lookups must come first.
     */
    private void findView() {

        mTabLayout = (TabLayout) findViewById(R.id.issue_activity_tab);
        mIssuePager = (ViewPager) findViewById(R.id.issue_activity_viewpager);
        mProgress = (MProgress) findViewById(R.id.issue_activity_progress);
        mFailureLayout = (RelativeLayout) findViewById(R.id.issue_activity_failure_layout);

        AppCompatTextView mPowerByTextView = (AppCompatTextView) findViewById(R.id.powered_by);
        mPowerByTextView.setOnClickListener(this);
        AppCompatTextView mEvrorexTextView = (AppCompatTextView) findViewById(R.id.evrorex_inc);
        mEvrorexTextView.setOnClickListener(this);
        LinearLayout mSettingsLayout = (LinearLayout) findViewById(R.id.settings_image_layout);
        mSettingsLayout.setOnClickListener(this);
        ImageView settingsImageView = (ImageView) findViewById(R.id.settings_image_view);
        settingsImageView.setOnClickListener(this);
        init();
    }

    /**
     * Nulling mHelper after dispose makes onActivityResult and the payment methods treat billing
     * as unavailable.
     */
    private void disposeBillingHelper() {

        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    /**
     * Shows the progress view, initialises the Facebook SDK before any share dialog can be built,
     * opens the database and starts UiTask on the thread pool with magazine_id as its only
     * argument; UiTask then calls setUi.
     */
    private void init() {
        displayFragmentProgress();
        FacebookSdk.sdkInitialize(getApplicationContext());
        dbHelper = new DbHelper(this);
        dbHelper.open();
        UiTask uiTask = new UiTask(this, dbHelper);
        uiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    /**
     * data is the result Intent from the reader or article screen; notifyPurchases uses it to
     * reopen what the user was viewing, and null means only refresh purchase state.
     */
    private void startFetchUserPurchaseTask(Intent data) {
        displayFragmentProgress();
        GetUserPurchases getUserPurchases = new GetUserPurchases(this, dbHelper, data);
        getUserPurchases.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    /**
     * Runs on the main thread when GetUserPurchases finishes. The model is null when no user is
     * logged in, in which case the adapter is not told anything. Any returned Intent is then
     * replayed: with an "articlemodel" extra the article list reopens at "position" (default 0),
     * otherwise the reader opens for "editionId".
     */
    private void notifyPurchases(PurchaseNotifyModel purchaseNotifyModel, Intent data) {
        closeFragmentProgress();
        if (purchaseNotifyModel != null && mIssuePagerAdapter != null) {
            mIssuePagerAdapter.notifyLogin(purchaseNotifyModel);
        }
        if (data != null) {
            if (data.hasExtra("articlemodel")) {
                int position = data.getIntExtra("position", 0);
                ArrayList<GetDetailedArticles.Articles> articleList = (ArrayList<GetDetailedArticles.Articles>)
                        data.getSerializableExtra("articlemodel");
                onArticleTapped(position, articleList);
            } else {
                String editionId = data.getStringExtra("editionId");
                String magName = data.getStringExtra("magName");
                startReaderActivity(editionId, magName, "");
            }
        }
    }

    /**
     * Builds the screen from UiTask's result when metadata and a non-empty issue list are present;
     * otherwise it hides the tabs, pager and progress and shows the failure layout. A finishing
     * activity is left unchanged.
     */
    private void setUi(IssueDetailsHolder issueDetailsHolder) {
        if (!isFinishing()) {
            closeFragmentProgress();
            if (issueDetailsHolder != null && issueDetailsHolder.getMetaData() != null
                    && issueDetailsHolder.getIssueList() != null && issueDetailsHolder.getIssueList().size() > 0) {
                // The ad campaign and token tasks are constructed without keeping a reference;
                // their constructors do the work.
                new GetAdCampaign(this, dbHelper, magazine_id);
                // Arms the one-time handling of launch-intent extras that runs on the next
                // onPriceCompleted.
                hasToShowSubscribeDialog = true;
                ArrayList<String> tabsList = getTabs(issueDetailsHolder);
                if (tabsList != null && tabsList.size() > 0) {
                    for (String tabName : tabsList) {
                        mTabLayout.addTab(mTabLayout.newTab().setText(tabName));
                    }
                }
                isSubAvailable = issueDetailsHolder.getMetaData().getIsSubAvailable().equals("1");
                // The reader only offers a subscription for this edition (see getReaderIntent),
                // and it is the first entry of the stored issue list.
                latestIssueId = issueDetailsHolder.getIssueList().get(0).getEditionId();
                // The same tabsList that labels the tabs is also handed to the adapter, so the tab
                // labels and the adapter's pages come from one list.
                mIssuePagerAdapter = new IssuePagerAdapter(getSupportFragmentManager(), this, issueDetailsHolder,
                        magazine_id, this.getResources().getString(R.string.screen_type), tabsList);
                mIssuePager.setAdapter(mIssuePagerAdapter);
                // Pager and tabs are linked both ways: page swipes move the tab indicator through
                // this listener, and tab taps move the pager through the listener below.
                mIssuePager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
                mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        mIssuePager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                new InsertTokenToDynamoDb(this, dbHelper, magazine_id);
            } else {
                mTabLayout.setVisibility(View.GONE);
                mIssuePager.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mFailureLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds an on-device row for the issue with a read date formatted as day, short month name and
     * year, the current time in milliseconds as a string, and the format type of the issue's first
     * format.
     */
    private void insertOnMyDevice(Issues issue, String downloadType) {
        SimpleDateFormat readSDF = new SimpleDateFormat("dd-MMM-yyyy");
        String readDateTime = readSDF.format(new Date());
        String time = "" + System.currentTimeMillis();
        dbHelper.insertOnMyDev(magazine_id, issue.getEditionId(), "1", readDateTime,
                issue.getEditionName(), getResources().getString(R.string.app_name),
                issue.getFormats().get(0).getFormat_type(), time, "",
                downloadType);
    }

    /**
     * Tab order is Issues, then Special Issues and Articles when their flags are "1", then On My
     * Device, Clips and Bookmarks, and Other Magazines last when related magazines is "1".
     * Example: special "1", articles null and related "0" give five tabs: Issues, Special Issues,
     * On My Device, Clips, Bookmarks.
     */
    private ArrayList<String> getTabs(IssueDetailsHolder issueDetailsHolder) {
        ArrayList<String> tabsList = new ArrayList<>();
        tabsList.add(getResources().getString(R.string.issues));
        if (issueDetailsHolder.getMetaData().getIsSpecialIssueAvailable().equalsIgnoreCase("1")) {
            tabsList.add(getResources().getString(R.string.special_issues));
        }
        if (issueDetailsHolder.getMetaData().getIsArticleAvailable() != null &&
                issueDetailsHolder.getMetaData().getIsArticleAvailable().equalsIgnoreCase("1")) {
            tabsList.add(getResources().getString(R.string.articles));
        }
        tabsList.add(getResources().getString(R.string.on_my_device));
        tabsList.add(getResources().getString(R.string.CLIPS));
        tabsList.add(getResources().getString(R.string.tab_bookmarks));
        if (issueDetailsHolder.getMetaData().getRelatedMagazines() != null
                && issueDetailsHolder.getMetaData().getRelatedMagazines().equals("1")) {
            tabsList.add(getResources().getString(R.string.other_magazines));
        }
        return tabsList;
    }

    /**
     * Before any adapter exists the pager fades out completely; after that it only dims to half
     * opacity so content stays visible under the spinner. The progress view becomes VISIBLE only
     * when its fade-in animation ends.
     */
    private void displayFragmentProgress() {
        if (mIssuePager.getAdapter() == null) {
            mIssuePager.animate().alpha(0.0f).setDuration(this.getResources()
                    .getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        } else {
            mIssuePager.animate().alpha(0.5f).setDuration(this.getResources()
                    .getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        }
        mProgress.animate().alpha(1.0f).setDuration(this.getResources()
                .getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reverses displayFragmentProgress: the pager fades back to full opacity and the progress view
     * is set GONE once its fade-out ends. Nothing happens while the activity is finishing.
     */
    private void closeFragmentProgress() {
        if (!isFinishing()) {
            if (mIssuePager != null) {
                mIssuePager.animate().alpha(1.0f).setDuration(this.getResources()
                        .getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            }
            if (mProgress != null) {
                mProgress.animate().alpha(0.0f).setDuration(this.getResources()
                        .getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgress.setVisibility(View.GONE);

                    }
                });
            }
        }
    }

    private void initGoogleInApp() {

        // After a successful inventory query, an owned purchase of the "com.evrorex.tier1" product
        // is consumed with no completion listener; a failed query is only logged.
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                if (result.isFailure()) {
                    // handle error
                    Log.e("Error", "Failed to query inventory: " + result);
                } else {
                    Purchase tierPurchase = inventory.getPurchase("com.evrorex.tier1");
                    if (tierPurchase != null) {
                        mHelper.consumeAsync(tierPurchase, null);
                    }
                }
            }
        };
        //base 64 key
        mHelper = new IabHelper(this, getResources().getString(R.string.edit_text_name));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {

                }
            }
        });
        // A successful purchase is consumed at once so the same product can be bought again; the
        // server record is made separately in checkGoogleInAppPurchase after onActivityResult.
        mPurchaseFinishedListener
                = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure()) {

                    return;
                } else if (purchase != null) {
                    mHelper.consumeAsync(purchase, null);
                }
            }
        };
    }

    /**
     * Builds an HTML offer line and appends " Magazine!" unless the app name already ends with
     * "magazine" or "Magazine". Example: "Travel" gives "...to Travel Magazine!", and "Travel
     * Magazine" gives "...to Travel Magazine!" as well. Claim hands over to the adapter's
     * subscription click; Not now only closes the dialog.
     */
    private void showSubscribePopup() {
        String offerText = "Get <b> 1 month FREE access </b> to ";
        String magazineName = getResources().getString(R.string.app_name);
        if (magazineName.endsWith("magazine") || magazineName.endsWith("Magazine")) {
            offerText = offerText + magazineName + "!";
        } else {
            offerText = offerText + magazineName + " Magazine!";
        }
        final Dialog subscibeDialog = new Dialog(this);
        subscibeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscibeDialog.setContentView(R.layout.subscribe_popup_layout);
        TextView text = (TextView) subscibeDialog.findViewById(R.id.subscribe_popup_textView);
        text.setText(Html.fromHtml(offerText));
        Button claimButton = (Button) subscibeDialog.findViewById(R.id.subscribe_popup_claim_button);
        Button notNowButton = (Button) subscibeDialog.findViewById(R.id.subscribe_popup_not_now);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscibeDialog.dismiss();
                if (mIssuePagerAdapter != null) {
                    mIssuePagerAdapter.performSubscriptionClick();
                }
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscibeDialog.dismiss();
            }
        });

        subscibeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // The transparent background lets the layout draw its own frame, and the size from
        // getDialogLayoutParams is applied before show().
        subscibeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        subscibeDialog.getWindow().setAttributes(getDialogLayoutParams(subscibeDialog));
        subscibeDialog.show();
    }

    /**
     * For phones (screen_type "1") the dialog takes 75% of the screen width and 65% of the height,
     * e.g. 1080x1920 gives 810x1248; type "2" gets a fixed 500x600 and any other type 800x950,
     * always centred.
     */
    private WindowManager.LayoutParams getDialogLayoutParams(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (this.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            lp.width = (int) (size.x * 0.75);
            lp.height = (int) (size.y * 0.65);
        } else if (this.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            lp.width = 500;
            lp.height = 600;
        } else {
            lp.width = 800;
            lp.height = 950;
        }
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    /**
     * Sends DownloadService a type 6 request for the issue's first format. A null issue does
     * nothing, and a sei-flagged issue with no stored sei row returns before any service call.
     */
    private void startDownloadService(Issues issue) {
        if (issue != null) {
            Intent downloadIntent = new Intent(this, DownloadService.class);
            downloadIntent.setAction("com.dci.evrorex.IDownloadService");
            downloadIntent.putExtra("type", 6);
            String bucketName = "";
            String pdfPath = issue.getFormats().get(0).getPath();
            String editionId = issue.getEditionId();
            String isSei = issue.getFormats().get(0).getIs_sei();
            String isS3 = issue.getFormats().get(0).getIssthree();
            String noOfPages = issue.getFormats().get(0).getNumber_pages();
            String formatType = issue.getFormats().get(0).getFormat_type();
            // The stored path is passed through Security.getD together with the edition id to get
            // the URL handed to the service.
            String decryptedURL = Security.getD(pdfPath, editionId);
            // For sei issues a file path is appended after a "/": taken directly from
            // getMagazineSei when checkIfseiExist finds a row, otherwise from the first
            // getMagazineSeiNew row passed through Security.getE with the key from valuesObj.
            if (isSei.equalsIgnoreCase("1")) {
                if (dbHelper.checkIfseiExist(editionId)) {

                    String seiFilePath = dbHelper.getMagazineSei(editionId).get(0).getFp();
                    decryptedURL = decryptedURL + "/" + seiFilePath;
                } else {
                    if (dbHelper.getMagazineSeiNew(magazine_id, editionId).size() > 0) {
                        String seiFilePath = Security.getE(
                                dbHelper.getMagazineSeiNew(magazine_id, editionId).get(0).getFp(), editionId,
                                valuesObj.jGetKeyA());
                        decryptedURL = decryptedURL + "/" + seiFilePath;
                    } else {
                        return;
                    }
                }
            }
            // Storage-bucket formats ("1") also get a bucket name and keep the URL unchanged.
            // Other URLs are rebuilt through the multi-part URI constructor, which escapes illegal
            // characters, e.g. a path "/a b.pdf" becomes "/a%20b.pdf". If parsing fails the URL is
            // sent as it was.
            if (isS3.equalsIgnoreCase("1")) {
                bucketName = Security.getD(issue.getFormats().get(0).getBucketname(), editionId);
            } else {
                try {
                    URL url = new URL(decryptedURL);
                    decryptedURL = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                            url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {

                downloadIntent.putExtra("url", decryptedURL);
                // Format is "editionId,magazineId,1,formatType"; MyReceiver splits broadcasts on
                // commas and reads parts 0 and 1 to decide which issue to update.
                downloadIntent.putExtra("zero_pdf_position", editionId
                        + "," + magazine_id + "," + "1" + "," + formatType);
                downloadIntent.putExtra("bulk_download", true);
                // Each edition downloads into its own folder under the app root, nested by
                // magazine id.
                downloadIntent.putExtra("fileRoot", EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" +
                        magazine_id + "/" + magazine_id + "/" + editionId);
                downloadIntent.putExtra("pageCount", noOfPages);
                downloadIntent.putExtra("bucket_name", bucketName);
                startService(downloadIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the URL of an in-progress download and sends the service a type 4 request for it;
     * when the database has no URL for the issue, no request is sent.
     */
    private void deleteDownloadService(String issueId) {
        String url = dbHelper.getDownloadingURL(magazine_id, issueId);
        if (!url.equals("")) {
            Intent downloadIntent = new Intent(this, DownloadService.class);
            downloadIntent.setAction("com.dci.evrorex.IDownloadService");
            downloadIntent.putExtra("type", 4);
            downloadIntent.putExtra("url", url);
            downloadIntent.putExtra("bulk_download", true);
            startService(downloadIntent);

        }
    }

    /**
     * If the issue is still in the magazine's download list, a type 4 request is sent before
     * opening the reader. hasToShowSubscription is true only for latestIssueId when a subscription
     * exists. A non-empty pageNo adds bookmark extras so the reader opens at that page. The
     * caller's result code is READER_REQUEST_CODE.
     */
    private Intent getReaderIntent(String magazineId, String issueId, String magazineName, String pageNo) {
        if (dbHelper.getDownloadForMagazine(magazineId).contains(issueId)) {
            deleteDownloadService(issueId);
        }
        Intent readerIntent = new Intent(this, PDFActivity.class);
        readerIntent.putExtra("magazineName", magazineName);
        readerIntent.putExtra("magazineId", magazineId);
        readerIntent.putExtra("editionId", issueId + "");
        if (latestIssueId.equalsIgnoreCase(issueId)) {
            if (isSubAvailable) {
                readerIntent.putExtra("hasToShowSubscription", true);
            } else {
                readerIntent.putExtra("hasToShowSubscription", false);
            }
        } else {
            readerIntent.putExtra("hasToShowSubscription", false);
        }
        if (pageNo != null && !pageNo.isEmpty()) {
            readerIntent.putExtra("user_selected", "bookmark");
            readerIntent.putExtra("page", pageNo);
        }
        readerIntent.setAction(Intent.ACTION_VIEW);
        readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return readerIntent;
    }

    /**
     * Duration code for the pending purchase: "6" one year, "5" six months, "4" three months, "2"
     * one month, "0" single issue, "-1" unrecognised. checkGoogleInAppPurchase reads it to choose
     * between a single-issue and a subscription record.
     */
    private String subscriprionDuration;

    /**
     * Maps the chosen duration label to a code, or returns at once for an unknown label. A Google
     * purchase needs a logged-in user (id non-null, non-empty, not "0"), and that id becomes the
     * developer payload. If the launch throws, flagEndAsync clears the helper's busy state and the
     * launch is retried once; a second failure shows a toast.
     */
    private void startSubscriptionPayment(boolean isPaymentThroughGoogle, String subDuration, String usdPrice,
                                          String identifier, String currencyCode, String localPrice) {
        boolean isPaymentStarted = true;
        UserDetails userDetails = dbHelper.getUserDetails();
        if (subDuration.equalsIgnoreCase(getResources().getString(R.string.one_year))) {
            subscriprionDuration = "6";
        } else if (subDuration.equalsIgnoreCase(getResources().getString(R.string.six_months))) {
            subscriprionDuration = "5";
        } else if (subDuration.equalsIgnoreCase(getResources().getString(R.string.three_months))) {
            subscriprionDuration = "4";
        } else if (subDuration.equalsIgnoreCase(getResources().getString(R.string.one_month))) {
            subscriprionDuration = "2";
        } else {
            subscriprionDuration = "-1";
            return;
        }
        if (isPaymentThroughGoogle && mHelper != null) {
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                    && !userDetails.getUserID().equals("0")) {
                SharedPreferenceUtility.getInstance(this).putString("purchase_type",
                        getResources().getString(R.string.flurry_payment_mode_google));
                try {
                    mHelper.launchPurchaseFlow(this, identifier, GOOGLE_REQUEST_CODE, IabHelper.ITEM_TYPE_SUBS, mPurchaseFinishedListener,
                            userDetails.getUserID());

                } catch (Exception e) {
                    e.printStackTrace();
                    mHelper.flagEndAsync();
                    try {
                        mHelper.launchPurchaseFlow(this, identifier, GOOGLE_REQUEST_CODE, IabHelper.ITEM_TYPE_SUBS, mPurchaseFinishedListener,
                                userDetails.getUserID());
                    } catch (Exception e1) {
                        isPaymentStarted = false;
                        e1.printStackTrace();
                        mHelper.flagEndAsync();
                        Toast.makeText(MainActivity.this, "Please try again after sometime", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // With no logged-in user, a guest login is started with device id, push token,
                // language, country, platform, app version and magazine id. The bundle keeps the
                // original arguments so onGuestLoginCompleted can call this method again.
                // isPaymentStarted is false so the started event is only logged on that second
                // pass.
                isPaymentStarted = false;
                displayFragmentProgress();
                String androidId = Settings.Secure.getString(
                        this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String token = SharedPreferenceUtility.getInstance(this).getString("fcm_token", "");
                String language = "en";
                String countryCode = userDetails.getCountry_Code();
                String dev = "android";
                String app_version = "" + Utility.getAppVersion(this);
                String[] params = new String[]{androidId, token, language, countryCode, dev, app_version, magazine_id};
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPaymentThroughGoogle", isPaymentThroughGoogle);
                bundle.putString("subDuration", subDuration);
                bundle.putString("usdPrice", usdPrice);
                bundle.putString("identifier", identifier);
                bundle.putString("currencyCode", currencyCode);
                bundle.putString("localPrice", localPrice);
                new GuestLoginTask(this, dbHelper, bundle, params);
            }
        } else {
            // The other payment route opens PaymentActivity with the USD price and local currency;
            // a SUBSCRIPTION_RESULT_CODE result then syncs subscriptions. Without a logged-in user
            // the login screen opens in register mode.
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                    && !userDetails.getUserID().equals("0")) {
                SharedPreferenceUtility.getInstance(this).putString("purchase_type",
                        getResources().getString(R.string.flurry_payment_mode_braintree));
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("userId", userDetails.getUserID());
                intent.putExtra("magId", magazine_id);
                intent.putExtra("issueId", "");
                intent.putExtra("subscDuration", "" + subscriprionDuration);
                intent.putExtra("editionPrice", "USD " + usdPrice);
                intent.putExtra("subscription", "1");
                intent.putExtra("itemId", "1");
                intent.putExtra("isGarvalix", "1");
                intent.putExtra("priceIdentifier", "");
                intent.putExtra("countryCode", "" + userDetails.getCountry_Code());
                intent.putExtra("local_cur", "" + currencyCode);
                intent.putExtra("local_price", localPrice);
                startActivityForResult(intent, SUBSCRIPTION_REQUEST_CODE);
            } else {
                isPaymentStarted = false;
                startLoginActivity(true);
            }
        }
        // The started event is logged only when a purchase flow actually launched; it also turns
        // on isFlurryPaymentStarted, which controls whether failures are logged later.
        if (isPaymentStarted) {
            flurryPurchaseStarted();
        }
    }

    /**
     * Sets subscriprionDuration to "0" and stores purchaseIssueId so the later Google result is
     * recorded as a single-issue purchase. The Google payload is "userId###editionId". Without a
     * logged-in user the register screen opens instead.
     */
    private void startSingleIssuePayment(boolean isPaymentThroughGoogle, Issues issue, String localPrice, ForexPrice forexPrice) {
        boolean isPaymentStarted = true;
        subscriprionDuration = "0";
        UserDetails userDetails = dbHelper.getUserDetails();
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0")) {
            SharedPreferenceUtility.getInstance(this).putString("purchase_type",
                    getResources().getString(R.string.flurry_payment_mode_google));
            purchaseIssueId = issue.getEditionId();
            if (mHelper != null && isPaymentThroughGoogle) {
                String identifier = issue.getEditionPriceIdentifier();
                try {
                    mHelper.launchPurchaseFlow(this, identifier,
                            GOOGLE_REQUEST_CODE, IabHelper.ITEM_TYPE_INAPP, mPurchaseFinishedListener,
                            userDetails.getUserID() + "###" + issue.getEditionId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mHelper.flagEndAsync();
                    try {
                        mHelper.launchPurchaseFlow(this, identifier,
                                GOOGLE_REQUEST_CODE, IabHelper.ITEM_TYPE_INAPP, mPurchaseFinishedListener,
                                userDetails.getUserID() + "###" + issue.getEditionId());
                    } catch (Exception e1) {
                        isPaymentStarted = false;
                        e1.printStackTrace();
                        Toast.makeText(MainActivity.this,
                                "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                        mHelper.flagEndAsync();
                    }
                }
            } else {
                // The purchase type stored a few lines above is overwritten here, so the started
                // event reports this payment mode.
                SharedPreferenceUtility.getInstance(this).putString("purchase_type",
                        getResources().getString(R.string.flurry_payment_mode_braintree));
                // localPrice is read as "<symbol> <amount>" and the amount is multiplied by the
                // dcr rate, then rounded to two decimals. Example: "€ 3.99" with dcr "1.1" gives
                // 4.389, Math.round(438.9) is 439, and 439/100.0 gives "4.39", sent as "USD 4.39".
                float forexRate = Float.parseFloat(localPrice.split("\\s")[1]) * Float.parseFloat(forexPrice.getForexDcr());
                String singleIssueRate = String.valueOf(Math.round(forexRate * 100.0) / 100.0);
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("userId", userDetails.getUserID());
                intent.putExtra("magId", magazine_id);
                intent.putExtra("issueId", "" + issue.getEditionId());
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "USD " + singleIssueRate);
                intent.putExtra("subscription", "0");
                intent.putExtra("itemId", "1");
                intent.putExtra("isGarvalix", "1");
                intent.putExtra("priceIdentifier", "");
                intent.putExtra("countryCode", "" + userDetails.getCountry_Code());
                intent.putExtra("local_cur", "" + forexPrice.getCurrencyCodes());
                intent.putExtra("local_price", "" + localPrice.split("\\s")[1]);
                startActivityForResult(intent, SINGLE_ISSUE_PAYMENT_REQUEST_CODE);
            }
        } else {
            isPaymentStarted = false;
            startLoginActivity(true);
        }
        if (isPaymentStarted) {
            flurryPurchaseStarted();
        }
    }

    /**
     * Shows a long Snackbar on the coordinator layout and finds the Snackbar's own text view by id
     * to centre the message and make it white.
     */
    private void displayFailureMessage(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.issue_coordinator), message, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that
     * exception becomes false.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getPackageManager();
        boolean isInstalled;

        try {
            isInstalled = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;

    }

    /**
     * Shows a toast when none of the four package names is installed. Otherwise it looks for the
     * first share target whose package contains "com.facebook.katana" and launches a chooser aimed
     * at that component; if no target matches, nothing is started. NEW_TASK is needed because the
     * application context is used to start the chooser.
     */
    private void onFaceBookTapped(String link, Uri uri) {
        if (!this.isPackageExisted("com.facebook.katana") &&
                !this.isPackageExisted("com.facebook.orca") &&
                !this.isPackageExisted("com.example.facebook") &&
                !this.isPackageExisted("com.facebook.android")) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.fb_not_found),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).contains("com.facebook.katana")) {
                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").
                            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    break;
                }
            }
        }
    }

    /**
     * Same pattern as the Facebook share, but it matches the first share target whose activity
     * name contains "twitter" and sends the link text with the screenshot as an image.
     */
    private void onTwitterTapped(String link, Uri uri) {
        if (!Utility.isPackageExisted(this, "com.twitter.android")) {
            displayFailureMessage(getResources().getString(R.string.twiiter_not_found));
        } else {
            Intent shareIntentTwitter = new Intent(android.content.Intent.ACTION_SEND);
            shareIntentTwitter.setType("image/*");
            shareIntentTwitter.putExtra(Intent.EXTRA_TEXT, link);
            shareIntentTwitter.putExtra(Intent.EXTRA_STREAM, uri);
            List<ResolveInfo> activityListTwitter =
                    getApplicationContext().getPackageManager().queryIntentActivities(
                            shareIntentTwitter, 0);
            for (final ResolveInfo app : activityListTwitter) {
                if (app.activityInfo.name.contains("twitter")) {
                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                            activity.name);
                    shareIntentTwitter.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntentTwitter.setComponent(name);
                    getApplicationContext().startActivity(Intent.createChooser(shareIntentTwitter, "Share with").
                            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    break;
                }
            }
        }
    }

    /**
     * Addresses the package directly instead of resolving targets; any launch failure is logged
     * and shown as a generic error Snackbar.
     */
    private void onWhatsAppTapped(String link, Uri uri) {
        if (!Utility.isPackageExisted(this, "com.whatsapp")) {
            displayFailureMessage(getResources().getString(R.string.whatsapp_not_found));
        } else {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("image/*");
                startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
                displayFailureMessage(getResources().getString(R.string.some_thing_went_wrong));
            }
        }
    }

    /**
     * Generic share sheet with subject, link and screenshot; the read-URI grant lets the chosen
     * app open the screenshot URI.
     */
    private void onShowMoreTapped(String link, Uri uri) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.read) + " " + getResources().getString(R.string.app_name) + " " + "on Evrorex");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, "Share image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a link-share model with the app name as title, the description, and both URLs parsed
     * with Uri.parse, then shows it in the Facebook SDK share dialog, which needs the SDK
     * initialisation done in init.
     */
    private void onFacebookTapped(String imageUrl, String description, String contentUrl) {
        ShareDialog shareDialog = new ShareDialog(this);
        ShareLinkContent photoLink = new ShareLinkContent.Builder()
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentDescription(description)
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .build();
        shareDialog.show(photoLink);
    }

    /**
     * Syncs subscriptions with the server; completion comes back in onSubscriptionSyncCompleted,
     * which reloads purchases.
     */
    private void syncUserSubscription() {

        SyncUserData syncUserData = new SyncUserData(this, null, dbHelper, magazine_id, true);
        syncUserData.starSyncingSubscriptions();
    }

    /**
     * Single-issue counterpart of syncUserSubscription; completion arrives in
     * onSingleIssueSyncCompleted.
     */
    private void syncUserSingleIssue() {
        SyncUserData syncUserData = new SyncUserData(this, null, dbHelper, magazine_id, false);
        syncUserData.starSyncingSingleIssue();
    }

    /**
     * Reads the purchase JSON and the buyer's account from the billing result Intent and sends
     * them, with the user id, to the server insert task. subscriprionDuration "0" records
     * purchaseIssueId as a single issue; any other value records a subscription of that duration.
     * Results arrive in onSingleIssueInserted or onSubscriptionInserted.
     */
    private void checkGoogleInAppPurchase(Intent data) {
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String email = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
        UserDetails userDetails = dbHelper.getUserDetails();
        if (subscriprionDuration.equals("0")) {
            PurchaseData singleIssuePurchaseData = new PurchaseData();
            singleIssuePurchaseData.setIssueId(purchaseIssueId);
            singleIssuePurchaseData.setUserId(userDetails.getUserID());
            singleIssuePurchaseData.setPurchaseData(purchaseData);
            singleIssuePurchaseData.setEmail(email);
            new InsertSingleIssuePurchaseTask(this, singleIssuePurchaseData);
            flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
        } else {
            PurchaseData subscriptionPurchaseData = new PurchaseData();
            subscriptionPurchaseData.setMagId(magazine_id);
            subscriptionPurchaseData.setSubscriptionDuration(subscriprionDuration);
            subscriptionPurchaseData.setUserId(userDetails.getUserID());
            subscriptionPurchaseData.setPurchaseData(purchaseData);
            subscriptionPurchaseData.setEmail(email);
            new InsertSubscriptionTask(this, subscriptionPurchaseData);
            flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_subscription), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
        }
    }

    /**
     * Edition id of the single issue being bought, set by startSingleIssuePayment and read once
     * the billing result returns.
     */
    private String purchaseIssueId;

    /**
     * IabHelper gets the result first and returns true when it handled the request; the custom
     * dispatch below still runs either way, so GOOGLE_REQUEST_CODE results are also recorded
     * there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // RESULT_CANCELED is 0; every other result code goes to the pair matching below.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_RESULT_CODE) {
                startFetchUserPurchaseTask(null);
            } else if (requestCode == SETTINGS_REQUEST_CODE && resultCode == SETTINGS_RESULT_CODE) {
                startFetchUserPurchaseTask(null);
            } else if (requestCode == SETTINGS_REQUEST_CODE && resultCode == LOGOUT_COMPLETED) {
                doLogout();
            } else if (requestCode == SINGLE_ISSUE_PAYMENT_REQUEST_CODE && resultCode == SINGLE_ISSUE_PAYMENT_RESULT_CODE) {
                displayFragmentProgress();
                syncUserSingleIssue();
                flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
            } else if (requestCode == SUBSCRIPTION_REQUEST_CODE && resultCode == SUBSCRIPTION_RESULT_CODE) {
                displayFragmentProgress();
                syncUserSubscription();
                flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
            } else if (requestCode == READER_REQUEST_CODE && resultCode == READER_RESULT_CODE) {
                // The reader reports the edition id and its download percentage so the matching
                // card can show the same progress.
                String id = data.getExtras().getString("editionId");
                String downloadPer = data.getExtras().getString("download");
                if (mIssuePagerAdapter != null) {
                    mIssuePagerAdapter.updateDownloadPercentageFromReader(id, downloadPer);
                }
            } else if (requestCode == READER_REQUEST_CODE && resultCode == READER_LOGIN_RESULT_CODE) {
                // A login started from the reader or an article screen refreshes purchases and
                // passes the Intent on, so notifyPurchases reopens what the user was viewing.
                startFetchUserPurchaseTask(data);
            } else if (requestCode == DETAILED_ARTICLE_REQUEST_CODE && resultCode == DETAILED_ARTICLE_RESULT_CODE) {
                startFetchUserPurchaseTask(data);
            } else if (GOOGLE_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
                displayFragmentProgress();
                checkGoogleInAppPurchase(data);
            }

        } else {
            // When a Google purchase is cancelled, a failure is logged. If the user was a guest
            // created just for this purchase (isNewUser "1"), the stored ids, email and database
            // user row are cleared so the next attempt starts from scratch.
            if (requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
                flurryPurchaseCancelled(getResources().getString(R.string.flurry_record_user_cancelled), "");
                if (SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0")
                        .equals("1")) {
                    SharedPreferenceUtility.getInstance(this).putString("uid", "");
                    SharedPreferenceUtility.getInstance(this).putString("uuid", "");
                    SharedPreferenceUtility.getInstance(this).putString("email", "");
                    SharedPreferenceUtility.getInstance(this).putString("isNewUser", "0");
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("user_id", "");
                    initialValues.put("uuid", "");
                    dbHelper.insertUserDetails(initialValues);
                }
            }
        }
    }

    /**
     * Reads the user details left after logout and passes them to the adapter so it can update
     * purchase state.
     */
    private void doLogout() {
        if (!isFinishing() && mIssuePagerAdapter != null) {
            UserDetails userDetails = dbHelper.getUserDetails();
            mIssuePagerAdapter.notifyLogout(userDetails);
        }
    }

    /**
     * Needs a connection; starts the download service and, when asked, records the issue as
     * on-device with the given download type.
     */
    private void startDownload(Issues issue, String downloadType, boolean hasToInsertOnMyDevice) {
        if (Utility.isOnline(this)) {
            startDownloadService(issue);
            if (hasToInsertOnMyDevice) {
                insertOnMyDevice(issue, downloadType);
            }
        } else {
            displayFailureMessage(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Asks the server whether the user may download the issue before any file transfer. The
     * parameter order is "1", user id, magazine id, issue id, "", "0", device id, platform twice,
     * download type and push token. GetUserDownloadTask answers through onDownloadSuccess, which
     * starts the download, or onDownloadFailure.
     */
    private void getUserDownload(Issues issue, String downloadType, String userId,
                                 boolean hasToInsertOnMyDevice) {

        if (Utility.isOnline(this)) {
            displayFragmentProgress();
            String issue_id = issue.getEditionId();
            String androidId = Settings.Secure.getString(
                    this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String regId = SharedPreferenceUtility.getInstance(this).getString("fcm_token", "");
            String[] params = new String[]{
                    "1", userId, magazine_id,
                    issue_id, "", "0", androidId, "android",
                    "android", downloadType, regId
            };
            GetUserDownloadTask getUserDownloadTask = new GetUserDownloadTask(this, issue,
                    hasToInsertOnMyDevice, downloadType, magazine_id, dbHelper);
            getUserDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            displayFailureMessage(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Shown instead of reading or downloading while the user is a guest; its register button comes
     * back through onAutoRegisterTapped.
     */
    private void showRegisterDialog() {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            AutoLogin.newInstance().show(fragmentManager, "Autologin Fragment");
        }
    }

    /**
     * Sends one open event with user id ("0" when missing), placeholder gender and age "0", the
     * country, Mobile or Tablet from screen_type, and the time in whole seconds, e.g.
     * 1700000000123 ms becomes "1700000000". Send failures are only logged.
     */
    private void writeKinesis() {
        Kinesis kinesis = new Kinesis(this);
        UserDetails userDetails = dbHelper.getUserDetails();
        String uid = userDetails.getUserID();
        if (uid == null || uid.isEmpty()) uid = "0";
        String gender = "0";
        String age = "0";
        String country = userDetails.getCountry_Code();
        String device;
        if (getResources().getString(R.string.screen_type).equals("1"))
            device = "Mobile";
        else
            device = "Tablet";
        String os = "Android";
        long logtime = System.currentTimeMillis() / 1000;
        String dateTime = String.valueOf(logtime);
        try {
            kinesis.putMagazine(magazine_id, uid, device, os, dateTime, country, gender, age);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the billing helper so the price task can look up store prices; results arrive in
     * onPriceCompleted.
     */
    @Override
    public void checkForIssuePriceList(GetPriceFromIdentifier getPriceFromIdentifier) {
        new GetPriceFromIdentifierTask(this, mHelper, getPriceFromIdentifier);
    }

    /**
     * Builds HTML text: the bold magazine title and description appear only when the title is not
     * empty, and the bold issue title and description only when the issue description is not
     * empty. The scroll view is capped at 75% of the screen height, e.g. 2000 px gives 1500. A tap
     * outside or on the dummy layout closes it.
     */
    @Override
    public void displayMagDescription(String magazine_title, String magDescription, String issueTitle, String issueDescription) {
        final Dialog mIssueDescriptionDialog = new Dialog(this);
        mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIssueDescriptionDialog.setCanceledOnTouchOutside(true);
        mIssueDescriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mIssueDescriptionDialog.setContentView(R.layout.issue_description);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int mScreenHeight = displayMetrics.heightPixels;
        AdjustSizeScroll mMagDescriptionScrollView = (AdjustSizeScroll) mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
        mMagDescriptionScrollView.setVerticalScrollBarEnabled(false);
        mMagDescriptionScrollView.setHorizontalScrollBarEnabled(false);
        mMagDescriptionScrollView.setMaxHeight((int) (mScreenHeight * 0.75));
        TextView mMag = (TextView) mIssueDescriptionDialog.findViewById(R.id.mag_description_value);
        mMagDescriptionScrollView.scrollTo(0, 0);
        String toDisplay = "";
        if (!magazine_title.equalsIgnoreCase("")) {
            toDisplay = "<b>" + magazine_title + "</b> <br /> <br />";
            toDisplay = toDisplay + magDescription + "<br /> <br />";
        }
        if (!issueDescription.equalsIgnoreCase("")) {
            toDisplay = toDisplay + "<b>" + issueTitle + "</b> <br /> <br />"
                    + issueDescription;
        }
        mMag.setText(Html.fromHtml(toDisplay));
        LinearLayout mDummyBtnLayout = (LinearLayout) mIssueDescriptionDialog.findViewById(R.id.dummyBtnLayout);
        mDummyBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIssueDescriptionDialog.dismiss();
            }
        });
        mIssueDescriptionDialog.show();
    }

    @Override
    public void gotoLoginActivity() {
        startLoginActivity(false);
    }

    /**
     * Guest users see the register dialog instead; others open the reader with no page, so no
     * bookmark extras are added.
     */
    @Override
    public void startReaderActivity(String issueId, String magazineName, String position) {
        if (SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0").equals("1")) {
            showRegisterDialog();
        } else {
            Intent readerIntent = getReaderIntent(magazine_id, issueId, magazineName, "");
            startActivityForResult(readerIntent, READER_REQUEST_CODE);
        }
    }

    /**
     * Guests get the register dialog. An issue already in the download list gets a type 4 request;
     * an empty or "0" percentage goes through the server check in getUserDownload; any other value
     * except "100" resumes through startDownload, and "100" does nothing.
     */
    @Override
    public void startIssueDownload(Issues issue, String downloadType,
                                   String userId, boolean isSpecialIssue, boolean hasToInsertOnMyDevice) {
        if (SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0").equals("1")) {
            showRegisterDialog();
        } else {
            if (dbHelper.getDownloadForMagazine(magazine_id).contains(issue.getEditionId())) {
                deleteDownloadService(issue.getEditionId());
            } else if (issue.getDownloadPercentage().isEmpty()
                    || issue.getDownloadPercentage().equalsIgnoreCase("0")) {
                getUserDownload(issue, downloadType, userId, hasToInsertOnMyDevice);
            } else if (!issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                startDownload(issue, downloadType, hasToInsertOnMyDevice);
            }
        }
    }

    /**
     * Opens the subscription sheet; a price chosen there returns through onSubPriceTapped.
     */
    @Override
    public void onSubscriptionTapped(String magazineName, ForexPrice forexPrice,
                                     String singleIssuePrice, boolean hasToPerformClick) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SubscriptionFragment.newInstance(magazine_id, magazineName,
                forexPrice, singleIssuePrice, hasToPerformClick)
                .show(fragmentManager, "SubscriptionFragment");
    }

    /**
     * Guests are stopped with the register dialog before any payment flow starts.
     */
    @Override
    public void singleIssuePurchase(String localPrice, Issues issue, boolean isPaymentThroughGoogle, ForexPrice forexPrice) {
        if (SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0").equals("1")) {
            showRegisterDialog();
        } else {
            startSingleIssuePayment(isPaymentThroughGoogle, issue, localPrice, forexPrice);
        }
    }

    /**
     * Fetches older issues from firstIssueDate; the result is appended in onIssueTaskCompleted,
     * which also hides the progress view.
     */
    @Override
    public void loadMore(String cdnVersion, String firstIssueDate) {
        displayFragmentProgress();
        new GetMagazineIssueTask(this, dbHelper, magazine_id, firstIssueDate, cdnVersion, false);
    }

    /**
     * Spaces in the image URL become %20; a logged-in user's id is added to the share link as
     * utm_ID. MagazineShareTask prepares the screenshot and calls onBitmapReady, which picks the
     * target from shareBy.
     */
    @Override
    public void shareThisMagazine(String url, int shareBy) {
        String imageUrlReplaceSpace = url.replaceAll(" ", "%20");
        String shareURL = "http://www.evrorex.com/share/mag/" + magazine_id + "?mg_pf=android_evrorex";
        UserDetails userDetails = dbHelper.getUserDetails();
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                !userDetails.getUserID().equalsIgnoreCase("0")) {
            shareURL = shareURL + "&utm_ID=" + userDetails.getUserID();
        }
        String shortLinkToShare = getString(R.string.read) + " " + getResources().getString(R.string.app_name) + " on Evrorex";
        new MagazineShareTask(this, imageUrlReplaceSpace, shortLinkToShare, "" + shareBy, shareURL);
    }

    @Override
    public void displaySubscribePopup() {

        showSubscribePopup();
    }

    /**
     * Banner types: "1" opens the subscription flow, "3" opens unitId as an external URL, "4"
     * opens unitId as an edition in the reader, and "5" opens store links externally and other
     * pages in WebPageActivity. Types "0" and "2" do nothing, and an out-of-range position is
     * ignored.
     */
    @Override
    public void onSingleTapListener(ArrayList<Banners> mCurrentBanner, int pos) {
        if (pos < mCurrentBanner.size()) {
            Banners banner = mCurrentBanner.get(pos);
            String type = banner.getType();
            String unitId = banner.getUnit_id();
            if (type.equals("1")) {
                if (mIssuePagerAdapter != null) {
                    mIssuePagerAdapter.performSubscriptionClick();
                }
            } else if (type.equals("2")) {

            } else if (type.equals("3")) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(unitId));
                startActivity(i);
            } else if (type.equals("4")) {
                startReaderActivity(unitId, getResources().getString(R.string.app_name), "1");
            } else if (type.equals("5")) {
                if (unitId.contains("play.google.co")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(unitId));
                    startActivity(i);
                } else {
                    Intent webPageIntent = new Intent(this, WebPageActivity.class);
                    webPageIntent.putExtra("url", unitId);
                    startActivity(webPageIntent);
                }
            } else if (type.equals("0")) {

            }
        }
    }

    /**
     * Updates the regular or special-issue prices. On the first call after setUi it also acts on
     * launch-intent extras, in priority order: showSubscribe, then openInternalBrowser with its
     * url, then coupon, and otherwise lets the adapter decide on the subscribe popup. The flag is
     * cleared first, so later price results do not repeat this.
     */
    @Override
    public void onPriceCompleted(ArrayList<SingleIssuePrice> singleIssuePrices, boolean isSpecialIssue,
                                 int startPosition, int endPosition) {
        if (!isFinishing() && mIssuePagerAdapter != null) {
            if (!isSpecialIssue) {
                mIssuePagerAdapter.updatePrice(singleIssuePrices, startPosition, endPosition);
            } else {
                mIssuePagerAdapter.updateSpecialIssuePrice(singleIssuePrices);
            }

            if (hasToShowSubscribeDialog) {
                hasToShowSubscribeDialog = false;
                if (getIntent().hasExtra("showSubscribe") && getIntent().getBooleanExtra("showSubscribe", false)) {
                    mIssuePagerAdapter.showSubscriptionFragment();
                } else if (getIntent().hasExtra("openInternalBrowser")) {
                    String url = getIntent().getStringExtra("url");
                    if (getIntent().getBooleanExtra("openInternalBrowser", false)) {
                        Intent internalBrowserIntent = new Intent(MainActivity.this, WebPageActivity.class);
                        internalBrowserIntent.putExtra("url", url);
                        startActivity(internalBrowserIntent);
                    }
                } else if (getIntent().hasExtra("coupon")) {
                    startSettingsActivity(getIntent().getStringExtra("coupon"));
                } else {
                    mIssuePagerAdapter.checkAndDisplaySubscribePopup();
                }
            }
        }
    }

    /**
     * Returns null once the activity has been destroyed.
     */
    public IabHelper getIabHelper() {
        return mHelper;
    }

    @Override
    public void onSubPriceTapped(boolean isPaymentThroughGoogle, String subDuration, String usdPrice, String identifier,
                                 String currencyCode, String localPrice) {
        startSubscriptionPayment(isPaymentThroughGoogle, subDuration, usdPrice, identifier, currencyCode, localPrice);
    }

    @Override
    public void onOtherMagazineTapped(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * Both branding labels open the companion app or its store page; the settings icon and its
     * layout both open settings with no coupon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.evrorex_inc:
                isPackageInstalled(this);
                break;
            case R.id.powered_by:
                isPackageInstalled(this);
                break;
            case R.id.settings_image_layout:
                startSettingsActivity("");
                break;
            case R.id.settings_image_view:
                startSettingsActivity("");
                break;
        }
    }

    /**
     * On any tab but the first, back returns to the first tab; only on the first tab does the
     * default back action run.
     */
    @Override
    public void onBackPressed() {
        int displayPosition = mIssuePager.getCurrentItem();

        if (displayPosition == 0) {
            super.onBackPressed();
        } else {
            mIssuePager.setCurrentItem(0);
        }
    }

    /**
     * Launches the installed companion app on top of its existing task. getPackageInfo throws when
     * the app is missing, and a null launch intent also throws, so both cases end in the catch,
     * which opens the fixed store listing URL.
     */
    private void isPackageInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = "com.dci.evrorex";
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            context.startActivity(pm.getLaunchIntentForPackage(packageName).
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        } catch (Exception e) {
            e.printStackTrace();
            String url = "https://play.google.com/store/apps/details?id=com.dci.evrorex&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5kY2kubWFnenRlciJd";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * A coupon is added only when it is non-empty; the settings result either refreshes purchases
     * or logs out, depending on the returned code.
     */
    private void startSettingsActivity(String coupon) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        if (coupon != null && !coupon.isEmpty()) {
            intent.putExtra("coupon", coupon);
        }
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    /**
     * isRegister chooses between the register and login modes; a LOGIN_RESULT_CODE result reloads
     * purchases.
     */
    private void startLoginActivity(boolean isRegister) {
        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        loginActivityIntent.putExtra("isRegister", isRegister);
        startActivityForResult(loginActivityIntent, LOGIN_REQUEST_CODE);
    }

    /**
     * Logs a completed payment with its type, purchase data and payment mode, with this screen as
     * the source.
     */
    private void flurryPaymentLog(String purchaseType, String purchaseData, String paymentMode) {
        FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
        flurryLogEvent.flurryPaymentGoogleInapp("MainActivity", purchaseType, purchaseData, paymentMode);
    }

    /**
     * Turned on by flurryPurchaseStarted and never turned off in this class, so once one purchase
     * has started, later failures are also logged.
     */
    private boolean isFlurryPaymentStarted = false;

    /**
     * Reads the payment mode just stored by the payment methods; with none stored, no event is
     * sent, but the flag is set anyway.
     */
    private void flurryPurchaseStarted() {
        isFlurryPaymentStarted = true;
        String purchaseType = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if (purchaseType != null && !purchaseType.isEmpty()) {
            try {
                FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
                flurryLogEvent.flurryPurchasingItem(purchaseType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only after the server accepts a purchase (flag "1"); the event is skipped when no
     * payment mode is stored.
     */
    private void flurryPurchaseSuccess(String purchaseData) {
        String purchaseMode = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if (purchaseMode != null && !purchaseMode.isEmpty()) {
            try {
                FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
                flurryLogEvent.flurryPurchasingSuccesfull(purchaseMode, purchaseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped entirely unless a purchase flow has started during this activity's life, so a
     * cancellation before any launch is not reported.
     */
    private void flurryPurchaseCancelled(String errorMessage, String purchaseData) {
        if (isFlurryPaymentStarted) {
            UserDetails userDetails = dbHelper.getUserDetails();
            String userId = userDetails.getUserID();
            String purchaseMode = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
            if (purchaseMode != null && !purchaseMode.isEmpty()) {
                try {
                    FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
                    flurryLogEvent.flurryPurchasingFailed(purchaseMode, errorMessage, userId, purchaseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the reader at the bookmarked page under this screen's magazine_id.
     */
    @Override
    public void onBookMarkTapped(String magName, String magId, String editionId, String pNo)
    {
        Intent readerIntent = getReaderIntent(magazine_id, editionId, magName, pNo);
        startActivityForResult(readerIntent, READER_REQUEST_CODE);
    }

    @Override
    public void onBookMarkLogin()
    {
        startLoginActivity(false);
    }

    /**
     * Opens the reader with no page for an issue tapped in the on-device list.
     */
    @Override
    public void onMyDeviceReadTapped(String editionId, String magazineName) {
        Intent readerIntent = getReaderIntent(magazine_id, editionId, magazineName, "");
        startActivityForResult(readerIntent, READER_REQUEST_CODE);
    }

    /**
     * Goes through the same guest check and download decisions as the issue list, without
     * special-issue handling or an on-device insert.
     */
    @Override
    public void onDownloadTapped(Issues issue, String downloadType, String userId) {
        startIssueDownload(issue, downloadType, userId, false, false);
    }

    /**
     * Tells the adapter the edition's files were removed so its cards can update.
     */
    @Override
    public void onIssueDelete(String editionId) {
        if (!isFinishing() && mIssuePagerAdapter != null) {
            mIssuePagerAdapter.onIssueDeletedFromDevice(editionId);
        }
    }

    /**
     * A null result is ignored; otherwise the progress view closes and the new issues,
     * subscriptions and prices are appended.
     */
    @Override
    public void onIssueTaskCompleted(GetMagazineIssueTask.IssueTaskResult issueTaskResult) {
        if (!isFinishing() && issueTaskResult != null) {
            closeFragmentProgress();
            if (mIssuePagerAdapter != null) {
                mIssuePagerAdapter.loadMore(issueTaskResult.getIssues(), issueTaskResult.getSubscribedList(),
                        issueTaskResult.getSingleIssuePrices());
            }
        }
    }

    /**
     * Unpacks the arguments that startSubscriptionPayment saved before the guest login and calls
     * it again, now that a user exists.
     */
    @Override
    public void onGuestLoginCompleted(Bundle bundle) {
        if (!isFinishing()) {
            boolean isPaymentThroughGoogle = bundle.getBoolean("isPaymentThroughGoogle");
            String subDuration = bundle.getString("subDuration");
            String usdPrice = bundle.getString("usdPrice");
            String identifier = bundle.getString("identifier");
            String currencyCode = bundle.getString("currencyCode");
            String localPrice = bundle.getString("localPrice");
            closeFragmentProgress();
            startSubscriptionPayment(isPaymentThroughGoogle, subDuration, usdPrice, identifier, currencyCode, localPrice);
        }
    }

    /**
     * Hides the progress view and shows the purchase-failure message.
     */
    @Override
    public void onGuestLoginFailed() {
        if (!isFinishing()) {
            closeFragmentProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
        }
    }

    /**
     * Flag "1" means the server stored the purchase: a subscription sync follows and keeps the
     * progress view up until GetUserPurchases reaches notifyPurchases. Any other flag is a server
     * failure, and a null flag is treated as a network failure; both hide the progress and log the
     * failure.
     */
    @Override
    public void onSubscriptionInserted(Flag flag, String purchaseData) {
        if (!isFinishing()) {
            if (flag != null) {
                if (flag.getFlag().equals("1")) {
                    syncUserSubscription();
                    flurryPurchaseSuccess(purchaseData);
                } else {
                    closeFragmentProgress();
                    displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                    flurryPurchaseCancelled("Server Failure", "Flag: " + flag.getFlag() + ", Purchase Data: " + purchaseData);
                }
            } else {
                closeFragmentProgress();
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                flurryPurchaseCancelled("Internet Failure", purchaseData);
            }
        }
    }

    /**
     * Network-level failure of the insert: hides the progress view and logs the failure with the
     * purchase data.
     */
    @Override
    public void onSubscriptionFailed(String purchaseData) {
        if (!isFinishing()) {
            closeFragmentProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            flurryPurchaseCancelled("Internet Failure", purchaseData);
        }
    }

    /**
     * Sends the full clip list and the tapped position so the clipping screen can page through all
     * clips.
     */
    @Override
    public void onClipTapped(ArrayList<Clippings> clippingsArrayList, int position) {
        Intent intent = new Intent(this, ClippingActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("clipList", clippingsArrayList);
        startActivityForResult(intent, CLIP_REQUEST_CODE);
    }

    @Override
    public void onClipLoginTapped() {
        startLoginActivity(false);
    }

    /**
     * Needs a connection; the delete task reports back through onClipDeleted.
     */
    @Override
    public void onClipDeletion(String[] deleteParams) {
        if (Utility.isOnline(this)) {
            displayFragmentProgress();
            new DeleteClipingsAsyncTask(this, deleteParams, magazine_id);
        } else {
            displayFailureMessage(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * A null property means preparing the screenshot failed, and a network message is shown;
     * otherwise shareBy picks the target, with the generic chooser as the fallback.
     */
    @Override
    public void onBitmapReady(IssueSharingProperty issueSharingProperty) {
        if (!isFinishing()) {
            closeFragmentProgress();
            if (issueSharingProperty != null) {
                int shareBy = issueSharingProperty.getShareBy();
                String shortLinkToShare = issueSharingProperty.getShareUrl();
                if (shareBy == FACEBOOK_SHARE) {
                    onFaceBookTapped(shortLinkToShare, issueSharingProperty.getScreenShotUri());
                } else if (shareBy == TWITTER_SHARE) {
                    onTwitterTapped(shortLinkToShare, issueSharingProperty.getScreenShotUri());
                } else if (shareBy == WHATSAPP_SHARE) {
                    onWhatsAppTapped(shortLinkToShare, issueSharingProperty.getScreenShotUri());
                } else {
                    onShowMoreTapped(shortLinkToShare, issueSharingProperty.getScreenShotUri());
                }
            } else {
                displayFailureMessage(getResources().getString(R.string.network_toast));
            }
        }
    }

    /**
     * Guests get the register dialog. The list and position sent here come back in the result
     * Intent after an in-article login, so notifyPurchases can reopen the same article.
     */
    @Override
    public void onArticleTapped(int positionTapped, ArrayList<GetDetailedArticles.Articles> articleList) {
        if (SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0").equals("1")) {
            showRegisterDialog();
        } else {
            Intent i = new Intent(this, DetailedArticleActivity.class);
            i.putExtra("articlemodel", articleList);
            i.putExtra("position", positionTapped);
            i.putExtra("from", "articles");
            startActivityForResult(i, DETAILED_ARTICLE_REQUEST_CODE);
        }
    }

    /**
     * The server allowed the download, so the actual file transfer starts now.
     */
    @Override
    public void onDownloadSuccess(Issues issue, String downloadType, boolean hasToInsertOnMyDevice) {
        if (!isFinishing()) {
            closeFragmentProgress();
            startDownload(issue, downloadType, hasToInsertOnMyDevice);
        }
    }

    /**
     * Shows the server's message when there is one, otherwise the generic purchase-failure text.
     */
    @Override
    public void onDownloadFailure(String message) {
        if (!isFinishing()) {
            closeFragmentProgress();
            if (message != null) {
                displayFailureMessage(message);
            } else {
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            }
        }
    }

    @Override
    public void onAutoRegisterTapped() {
        startLoginActivity(true);
    }

    @Override
    public void onClipDeleted() {
        if (!isFinishing()) {
            closeFragmentProgress();
            if (mIssuePagerAdapter != null) {
                mIssuePagerAdapter.notifyOnClipDeleted();
            }
        }
    }

    /**
     * Same outcome handling as onSubscriptionInserted, with a single-issue sync after success.
     */
    @Override
    public void onSingleIssueInserted(Flag flag, String purchaseData) {
        if (!isFinishing()) {
            if (flag != null) {
                if (flag.getFlag().equals("1")) {
                    syncUserSingleIssue();
                    flurryPurchaseSuccess(purchaseData);
                } else {
                    closeFragmentProgress();
                    displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                    flurryPurchaseCancelled("Server Failure", "Flag: " + flag.getFlag() + ", Purchase Data: " + purchaseData);
                }
            } else {
                closeFragmentProgress();
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                flurryPurchaseCancelled("Internet Failure", purchaseData);
            }
        }
    }

    /**
     * Network-level failure of the insert: hides the progress view and logs the failure with the
     * purchase data.
     */
    @Override
    public void onSingleIssueInsertionFailed(String purchaseData) {
        if (!isFinishing()) {
            closeFragmentProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            flurryPurchaseCancelled("Internet Failure", purchaseData);
        }
    }

    /**
     * Reloads purchases with no Intent to replay; notifyPurchases then closes the progress view
     * left open after the insert.
     */
    @Override
    public void onSubscriptionSyncCompleted() {
        GetUserPurchases getUserPurchases = new GetUserPurchases(this, dbHelper, null);
        getUserPurchases.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    /**
     * Same reload as after a subscription sync.
     */
    @Override
    public void onSingleIssueSyncCompleted() {
        GetUserPurchases getUserPurchases = new GetUserPurchases(this, dbHelper, null);
        getUserPurchases.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    /**
     * Static class with a weak reference so the task does not keep a destroyed activity alive; it
     * reads everything the first screen needs off the main thread.
     */
    private static class UiTask extends AsyncTask<String, Void, IssueDetailsHolder> {
        private WeakReference<MainActivity> activityRef;
        private DbHelper dbHelper;
        private boolean isCancelled;


        public UiTask(MainActivity mainActivity, DbHelper dbHelper) {
            activityRef = new WeakReference<>(mainActivity);
            this.dbHelper = dbHelper;
        }

        @Override
        protected IssueDetailsHolder doInBackground(String... s) {
            IssueDetailsHolder issueDetailsHolder = new IssueDetailsHolder();
            UserDetails userDetails = dbHelper.getUserDetails();
            ArrayList<GetMagazineData> magazineDataArrayList = dbHelper.getMagazineMetadata(s[0]);
            if (magazineDataArrayList != null && magazineDataArrayList.size() > 0) {
                issueDetailsHolder.setMetaData(magazineDataArrayList.get(0));
            }
            ArrayList<Issues> issues = dbHelper.getMagazineIssue(s[0], "0", "");
            if (issues != null && issues.size() > 0) {
                issueDetailsHolder.setIssueList(issues);
                CheckPriceList checkPriceList = new CheckPriceList();
                issueDetailsHolder.setIssuePriceList(checkPriceList.getPrice(issues));
                issueDetailsHolder.setUserDetails(userDetails);
                if (userDetails != null && userDetails.getUserID() != null
                        && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    issueDetailsHolder.setSingleIssuePurchasedList(dbHelper.getPurchasedIssue(s[0]));
                    GetSubscriptionList getSubscriptionList = new GetSubscriptionList();
                    issueDetailsHolder.setSubscribedIssueListArray(getSubscriptionList.getSubscribedList(dbHelper, issues, s[0]));
                }
            }
            // Each array item may hold several comma-separated entries; both arrays are flattened
            // in the same order so code i pairs with sign i, e.g. "USD,EUR" with "$,€" gives [USD,
            // EUR] and [$, €].
            String[] currCodeArray = activityRef.get().getResources()
                    .getStringArray(R.array.currencycode);
            String[] currSignArray = activityRef.get().getResources()
                    .getStringArray(R.array.currencysign);
            ArrayList<String> currCode = new ArrayList<String>();
            ArrayList<String> currSign = new ArrayList<String>();
            for (String currencycode : currCodeArray) {
                String[] codes = currencycode.split("\\,");
                Collections.addAll(currCode, codes);
            }
            for (String currencysign : currSignArray) {
                String[] signs = currencysign.split("\\,");
                Collections.addAll(currSign, signs);
            }
            // Uses the first forex row for the user's country; VND gets a fixed dcr value instead
            // of the stored one. No rows, or an exception while reading them, fall back to USD
            // with rate and dcr "1".
            ArrayList<Forex> forex = dbHelper.getForex(userDetails.getCountry_Code());
            String currencyCodes = "";
            String forexPrice = "";
            String forexDcr = "";
            if (forex != null && forex.size() != 0) {
                try {
                    if (forex.size() > 0) {
                        currencyCodes = forex.get(0).getCurrencyCode();
                        forexPrice = forex.get(0).getRate();
                        if (currencyCodes.equalsIgnoreCase("VND")) {
                            forexDcr = "0.000044";
                        } else {
                            forexDcr = forex.get(0).getDcr();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    currencyCodes = "USD";
                    forexPrice = "1";
                    forexDcr = "1";
                }
            } else {
                currencyCodes = "USD";
                forexPrice = "1";
                forexDcr = "1";
            }
            // A currency missing from the resource list also falls back to USD, and the lookup is
            // repeated so the symbol comes from the final code.
            int index = currCode.indexOf(currencyCodes);


            if (index < 0) {
                currencyCodes = "USD";
                forexPrice = "1";
                forexDcr = "1";
            }
            index = currCode.indexOf(currencyCodes);

            String currencySymbol = currSign.get(index);
            ForexPrice issueForexPrice = new ForexPrice();
            issueForexPrice.setCurrencySymbol(currencySymbol);
            issueForexPrice.setCurrencyCodes(currencyCodes);
            issueForexPrice.setForexDcr(forexDcr);
            issueForexPrice.setForexPrice(forexPrice);
            issueDetailsHolder.setForexPrice(issueForexPrice);
            // Ids of editions still downloading, so the adapter can show them as in progress.
            issueDetailsHolder.setDownloadingArrayList(dbHelper.getDownloadForMagazine(s[0]));
            return issueDetailsHolder;
        }

        /**
         * Records the cancellation so onPostExecute does not build the UI.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancelled = true;
        }

        /**
         * Calls setUi only when the task was not cancelled and the activity still exists.
         */
        @Override
        protected void onPostExecute(IssueDetailsHolder issueDetailsHolder) {
            super.onPostExecute(issueDetailsHolder);
            if (!isCancelled && activityRef != null && activityRef.get() != null)
                activityRef.get().setUi(issueDetailsHolder);
        }
    }

    /**
     * Reloads purchased issues and subscriptions after login, payment or sync. It returns null
     * when no user is logged in, and notifyPurchases still runs so the progress view closes and
     * any returned Intent is replayed.
     */
    private static class GetUserPurchases extends AsyncTask<String, Void, PurchaseNotifyModel> {
        private WeakReference<MainActivity> activityRef;
        private DbHelper dbHelper;
        private Intent data;

        public GetUserPurchases(MainActivity mainActivity, DbHelper dbHelper, Intent data) {
            this.data = data;
            activityRef = new WeakReference<>(mainActivity);
            this.dbHelper = dbHelper;
        }

        @Override
        protected PurchaseNotifyModel doInBackground(String... s) {
            PurchaseNotifyModel purchaseNotifyModel = null;
            UserDetails userDetails = dbHelper.getUserDetails();
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                    !userDetails.getUserID().equals("0")) {
                ArrayList<String> singleIssuePurchase = dbHelper.getPurchasedIssue(s[0]);
                GetSubscriptionList getSubscriptionList = new GetSubscriptionList();
                ArrayList<String> subscribedIssueList = getSubscriptionList.getSubscribedList(dbHelper,
                        dbHelper.getMagazineIssue(s[0], "0", ""), s[0]);
                purchaseNotifyModel = new PurchaseNotifyModel();
                purchaseNotifyModel.setSingleIssuePurchase(singleIssuePurchase);
                purchaseNotifyModel.setSubscribedIssueList(subscribedIssueList);
                purchaseNotifyModel.setUserDetails(userDetails);
            }
            return purchaseNotifyModel;
        }

        @Override
        protected void onPostExecute(PurchaseNotifyModel purchaseNotifyModel) {
            super.onPostExecute(purchaseNotifyModel);
            if (activityRef != null && activityRef.get() != null)
                activityRef.get().notifyPurchases(purchaseNotifyModel, data);
        }
    }

    /**
     * Non-static so it can reach the adapter and dbHelper; the parent's onReceive runs first, then
     * this screen's UI update.
     */
    private class MyReceiver extends DownloadReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {

            // Reads the edition and magazine ids from the comma-separated "zero_pdf_position"
            // extra; a missing or malformed extra throws inside the try, leaves the ids empty, and
            // the broadcast is ignored.
            if (intent != null && intent.getAction().equals("com.dci.evrorex")) {
                int type = intent.getIntExtra("type", -1);
                String editionId = "";
                String magId = "";
                try {
                    String zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                    if (!zeroPdfPosition.equalsIgnoreCase("")) {
                        editionId = zeroPdfPosition.split(",")[0];
                        magId = zeroPdfPosition.split(",")[1];
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!editionId.isEmpty() && !magId.isEmpty()) {
                    // Type 0 updates progress, 1 marks completion with the refreshed download
                    // list, 4 reports an add or delete (a progress of "0" is passed as ""), and 6
                    // marks a newly added download; other types and other magazines are ignored.
                    switch (type) {

                        case 0:
                            if (magazine_id.equalsIgnoreCase(magId) && mIssuePagerAdapter != null) {
                                mIssuePagerAdapter.updateDownloadPercentage(editionId, intent.getStringExtra("process_progress"));
                            }
                            break;
                        case 1:
                            if (magazine_id.equals(magId) && mIssuePagerAdapter != null) {
                                mIssuePagerAdapter.notifyCompleteDownload(editionId, dbHelper.getDownloadForMagazine(magazine_id));
                            }
                            break;
                        case 4:
                            if (magazine_id.equals(magId) && mIssuePagerAdapter != null) {
                                if (!intent.getStringExtra("process_progress").equals("0")) {
                                    mIssuePagerAdapter.notifyAddDeleteDownload(editionId,
                                            intent.getStringExtra("process_progress"),
                                            dbHelper.getDownloadForMagazine(magazine_id));
                                } else {
                                    mIssuePagerAdapter.notifyAddDeleteDownload(editionId,
                                            "", dbHelper.getDownloadForMagazine(magazine_id));
                                }

                            }
                            break;
                        case 6:
                            if (magazine_id.equalsIgnoreCase(magId) && mIssuePagerAdapter != null) {
                                mIssuePagerAdapter.addDownload(editionId, dbHelper.getDownloadForMagazine(magazine_id));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate; stays null until then, which is why onResume and onPause check it.
     */
    private MyReceiver mReceiver = null;
    private IntentFilter filter = null;
    /**
     * Armed in setUi and cleared by the first onPriceCompleted, so launch-intent extras are
     * handled once per load.
     */
    private boolean hasToShowSubscribeDialog;
    /**
     * Created on first request, so every caller gets the same instance.
     */
    public SimpleIdlingResource getIdlingResource() {
        if (mIdlingResource == null)
            mIdlingResource = new SimpleIdlingResource();

        return mIdlingResource;
    }
    /**
     * Null until setUi has received a non-empty issue list.
     */
    public String getLatestIssueId()
    {
        return latestIssueId;
    }

    public String getMagazineId()
    {
        return magazine_id;
    }
}
