/*
 * Shows a payment page in a WebView and reports the outcome to the caller through the activity
 * result. onCreate sets the layout and orientation, findViews binds and configures the views, and
 * init reads the purchase details from the launching intent, installs the page and progress
 * clients, and loads a query URL built from those details. The page client checks each URL as it
 * starts loading and sets a result code according to the keyword it contains.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class PaymentActivity extends AppCompatActivity {
	
	private WebView webView;
	private ProgressBar progressBar; 
	/**
	 * init fills these from intent extras. The page client reads subscription each time a page
	 * starts, so it must be set before loadUrl runs.
	 */
	private String url, magId, issueId, subscription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// Locks the screen to portrait only when the screen_type string resource is exactly "1".
		// Any other value leaves orientation to the system.
		if (getResources().getString(R.string.screen_type).equals("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		findViews();
		
	}
	
	private void findViews(){
		
		progressBar = (ProgressBar) findViewById(R.id.payment_progress_bar);
		webView = (WebView) findViewById(R.id.payment_webview);
		
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setUserAgentString("1");
		webView.getSettings().setBuiltInZoomControls(true);
		
		// init must run after both views are bound, because it attaches clients to webView and
		// progressBar.
		init();
	}
	
	private void init(){
		String userId = getIntent().getStringExtra("userId");
		magId = getIntent().getStringExtra("magId");
		issueId = getIntent().getStringExtra("issueId");
		String subscDuraion = getIntent().getStringExtra("subscDuration");
		// The editionPrice extra must be present and must hold a currency and an amount separated
		// by whitespace. Commas are stripped first, so "USD 1,299.00" splits into ["USD",
		// "1299.00"], giving price[0] as currency and price[1] as amount. Without whitespace,
		// price[1] throws.
		String editionPrice = getIntent().getStringExtra("editionPrice").replace(",", "");
		// Price is given as "<currency> <amount>"
		String[] price = editionPrice.split("\\s");
		subscription = getIntent().getStringExtra("subscription");
		String isGarvalix = "1";
		String countryCode = getIntent().getStringExtra("countryCode");
		String local_cur = getIntent().getStringExtra("local_cur");
		String local_price = getIntent().getStringExtra("local_price");

		webView.setWebViewClient(new WebViewClient() {
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon); 
				// Keywords are tested in the order success, failure, cancel, so a URL holding more
				// than one counts as the first match. A success with a subscription other than "0"
				// or "1" sets no result but still finishes.
				if (url.contains("success")) {
					if (subscription.equals("0")) {
						Intent i = new Intent();
						i.putExtra("subscription", ""+subscription);
						setResult(MainActivity.SINGLE_ISSUE_PAYMENT_RESULT_CODE, i);
					} else if (subscription.equals("1")) {
						Intent i = new Intent();
						i.putExtra("subscription", ""+subscription);
						setResult(MainActivity.SUBSCRIPTION_RESULT_CODE, i);
					}
					finish();
				}else if (url.contains("failure")) {
					// Failure records -101 but leaves the activity open, so the page stays on
					// screen.
					setResult(-101);
				}else if (url.contains("cancel")) {
					setResult(102);
					finish();
				}
			}
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
			}
        	
        	@Override
        	public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
        	    super.onReceivedSslError(view, handler, error);
        	}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				
				// The bar reappears whenever a new load starts after an earlier one reached 100
				// and hid it.
				if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}

				if (newProgress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
                }
			}
		});
		
		// Extras are concatenated as they stand, and a missing extra appears as the text null in
		// the query.
		url = "https://payment.publisher.example/android/index.php?"
				+ "user_id=" + userId
				+ "&mag_id=" + magId
				+ "&issue_id=" + issueId
				+ "&duration=" + subscDuraion
				+ "&price=" + price[1]
				+ "&is_garvalix=" + isGarvalix
				+ "&currency=" + price[0]
				+ "&cc_code=" + countryCode
				+ "&local_cur=" + local_cur
				+ "&local_price=" + local_price;

		webView.loadUrl(url);
	}
}
