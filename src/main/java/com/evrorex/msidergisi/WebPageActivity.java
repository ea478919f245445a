/*
 * Full-screen in-app browser that loads a URL passed in the launching intent, substitutes the
 * stored user id into it, and routes some links out of the WebView. onCreate configures the
 * WebView and its two clients. HtmlViewWebClient hands certain links to other apps or to a mail
 * composer and sets the header title when a page finishes. MyWebChromeClient drives the progress
 * bar and sends fullscreen HTML5 video to VideoPlayer. The DbHelper opened in onCreate stays open
 * for the activity's life, serves getMobileData when a mail link is followed, and is closed in
 * onDestroy.
 */
package com.evrorex.msidergisi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dci.evrorex.pdf.VideoPlayer;
import com.garvalix.db.DbHelper;
import com.garvalix.model.UserDetails;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebPageActivity extends Activity {
    private ImageView close;
    private WebView mwebPage;
    private TextView title;
    private String uid;
    private Context mContext;
    private String versionName;
    private PackageInfo pInfo = null;
    private URL image_value;
    // getMobileData rebuilds USER_NAME, userInfoHtml and details, and details becomes the mail
    // body.
    private String USER_NAME = "";
    private String userInfoHtml = "";
    private UserDetails userDetail;
    private DbHelper db;
    private UserDetails userDetails;
    private String details = "";
    private ProgressBar progressBar;
    private String desktopUserAgent;
    // Set when a fullscreen video is handed to VideoPlayer. onHideCustomView uses it to tell the
    // WebView the custom view is gone.
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient mChromeClient;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are applied before setContentView, which
        // requestFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        desktopUserAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 " + "Chrome/43.0.2357.65 Mobile Safari/537.36";
        this.mContext = this;
        db = new DbHelper(this);
        db.open();
        mwebPage = (WebView) findViewById(R.id.webview);
        close = (ImageView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.magfly_txtview);
        progressBar = (ProgressBar) findViewById(R.id.external_web_progress);

        // Read from the long-lived db connection. getMobileData later takes the country code from
        // this snapshot.
        userDetails = db.getUserDetails();
        mwebPage.setWebViewClient(new HtmlViewWebClient());
        mChromeClient = new MyWebChromeClient();
        mwebPage.setWebChromeClient(mChromeClient);
        // pInfo stays null if the lookup fails, and getMobileData reads its version fields.
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mwebPage.getSettings().setJavaScriptEnabled(true);
        mwebPage.getSettings().setBuiltInZoomControls(false);
        mwebPage.getSettings().setDatabaseEnabled(true);
        mwebPage.getSettings().setAllowFileAccess(true);
        mwebPage.getSettings().setLoadsImagesAutomatically(true);
        mwebPage.getSettings().setPluginState(WebSettings.PluginState.ON);
        mwebPage.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mwebPage.getSettings().setAllowContentAccess(true);
        mwebPage.setScrollbarFadingEnabled(false);
        mwebPage.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        mwebPage.getSettings().setLoadWithOverviewMode(true);
        mwebPage.getSettings().setUseWideViewPort(true);
        // Replaces the default user agent for every page this WebView loads.
        mwebPage.getSettings().setUserAgentString(desktopUserAgent);

        // A second, short-lived connection used only to resolve the user id. It is closed right
        // after, while db stays open.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();

        String userId = "0";
        UserDetails userDetails = dbHelper.getUserDetails();
        // Falls back to "0" when there is no stored user, the id is empty, or the id is the
        // literal text "null" in any letter case.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("null")) {
            userId = userDetails.getUserID();
        }
        dbHelper.close();
       // The url extra is required, since every later step calls methods on it.
       String url =getIntent().getStringExtra("url");

       // '#' is encoded so the fragment marker travels as part of the URL. With "a
       // b#c?u=MGZ_USR_ID" and user id 42, the three steps give "a%20b%23c?u=42".
       if(url.contains("#")){
           url = url.replace("#", "%23");
       }

        // Spaces in the URL are encoded by hand, WebView does not load them otherwise
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        // Every MGZ_USR_ID placeholder is replaced, so pages receive "0" for users without a
        // stored id.
        url = url.replace("MGZ_USR_ID",userId);
        mwebPage.loadUrl(url);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate. The one used for the user id was already
        // closed there.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the activity was launched from a push (isPush "1"), back always opens
        // SplashActivity and ends this screen, even if the page has history.
        if(getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")){
            startActivity(new Intent(WebPageActivity.this, SplashActivity.class));
            finish();
        }else
        if (mwebPage.canGoBack()) {
            mwebPage.goBack();
        } else {
            finish();
        }
    }

    class HtmlViewWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideUrlLoading;
            // PDF, market, Play and YouTube links open in whichever app handles ACTION_VIEW, and
            // NEW_TASK starts it as a separate task. onBackPressed then steps the WebView back in
            // its history, finishes, or goes to the splash screen, following its rules.
            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google.com") || url.contains("youtube.com")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                onBackPressed();
                overrideUrlLoading = true;
            } else if (url.startsWith("mailto")) {
                // Any mailto link opens a composer to a fixed support address with the device
                // report as its body. The address in the clicked link is not used.
                getMobileData();
                initShareItent("mail", "help@publisher.example");
                overrideUrlLoading = true;
            } else if (url.startsWith("itms-apps")) {
                // itms-apps links are consumed and nothing is opened.
                overrideUrlLoading = true;
            } else {
                overrideUrlLoading = false;
            }
            return overrideUrlLoading;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the loaded page's title in the header.
            title.setText(view.getTitle());
        }
    }

    // Builds the device report in details. The user label depends on getIsFBUser: "0" and "1" use
    // the email and "2" uses the first name. Null, "null" or any other value leaves USER_NAME
    // unchanged, which is empty on the first call. The method needs pInfo from onCreate and the
    // userDetails snapshot for the country.
    protected void getMobileData() {
        userDetail = db.getUserDetails();
        String usr = userDetail.getIsFBUser();

        if (usr == null || usr.equalsIgnoreCase("null")) {
            usr = "";
        }
        if (usr.equals("0")) {
            userInfoHtml = "" + Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> " + userDetail.getUsrEmail() + "</pre></big></br></b>");
            USER_NAME = userDetail.getUsrEmail();
        } else if (usr.equals("1")) {
            userInfoHtml = "" + Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> " + userDetail.getUsrEmail() + "</pre></big><br /></b>");
            try {
                image_value = new URL("http://graph.facebook.com/" + userDetail.getFb_graphid() + "/picture?width=45&height=45");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            USER_NAME = userDetail.getUsrEmail();
        } else if (usr.equals("2")) {
            userInfoHtml = "" + Html.fromHtml("<b>&nbsp;&nbsp;&nbsp;<big><br /><pre> " + userDetail.getUsrFName() + "</pre></big><br /></b>");
            try {
                image_value = new URL(userDetail.getUsrImg() + "");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            USER_NAME = userDetail.getUsrFName();
        }

        // Each field starts with a newline so the report shows one item per line in the mail body.
        String user_name = "\n User : " + USER_NAME;
        String device_name = "\n Manufacturing Name: " + android.os.Build.DEVICE;
        String device_model = "\n Model Name: " + android.os.Build.MODEL;
        String os_version = "\n Os Version: " + android.os.Build.VERSION.RELEASE;
        String language = "\n Language: " + "English";
        String app_version_name = "\n App Version Name: " + pInfo.versionName;
        String app_version_code = "\n App Version Code: " + pInfo.versionCode;
        String country = "\n Country: " + userDetails.getCountry_Code();
        details = "\n\nPlease do not delete the account details below \n" + user_name + device_name + device_model + os_version
                + language + app_version_name + app_version_code + country;

    }

    private void initShareItent(String user, String mailTo) {
        try {
            Intent mailIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // The subject is the app name followed by " Android Application", and the body and
            // recipient are placed in the mailto query as they stand.
            Uri data = Uri.parse("mailto:?subject=" + "" + getResources().getString(R.string.app_name) + " Android Application&body=" + details + "&to=" + mailTo);
            mailIntent.setData(data);
            startActivity(mailIntent);
        } catch (Exception e) {
            // A failure to start the composer, such as no app handling mailto, is caught and shown
            // as a toast.
            Toast.makeText(mContext, R.string.no_email_clients_found, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // Reads the media player and video URI of the fullscreen video view via reflection
                Field videoViewField = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView").getDeclaredField("this$0");
                videoViewField.setAccessible(true);
                Field playerField = videoViewField.getType().getSuperclass().getDeclaredField("mPlayer");
                playerField.setAccessible(true);
                Field uriField = videoViewField.getType().getSuperclass().getDeclaredField("mUri");
                uriField.setAccessible(true);
                Object html5VideoViewInstance = videoViewField.get(((FrameLayout) view).getChildAt(0));
                MediaPlayer mp = (MediaPlayer) playerField.get(html5VideoViewInstance);
                // Resume position in ms: the current position while playing (playback is then
                // stopped), 0 when finished, the current position when paused partway, and
                // otherwise 0. For example, paused at 30000 of 60000 gives 30000.
                int playerPosition = 0;
                if (mp.isPlaying()) {
                    playerPosition = mp.getCurrentPosition();
                    mp.stop();
                } else if (mp.getCurrentPosition() == mp.getDuration()) {
                    playerPosition = 0;
                } else if (mp.getCurrentPosition() > 0) {
                    playerPosition = mp.getCurrentPosition();
                }

                Uri videoUri = (Uri) uriField.get(html5VideoViewInstance); //Here's the video URL

                mCustomViewCallback = callback;
                Intent videointent = new Intent(WebPageActivity.this, VideoPlayer.class);
                videointent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                videointent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // VideoPlayer receives the URI path, the resume position under the key duration,
                // and source 1, with request code 1.
                videointent.putExtra("path", videoUri.getPath());
                videointent.putExtra("duration", playerPosition);
                videointent.putExtra("source", 1);
                startActivityForResult(videointent, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // If no video was redirected first, the callback is null and the exception is
                // caught.
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                // Resets the bar to empty once loading completes, instead of hiding it.
                progressBar.setProgress(0);
            }
        }
    }
}
