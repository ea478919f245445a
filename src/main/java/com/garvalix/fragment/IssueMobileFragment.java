/*
 * Shows a magazine's issues in a vertical RecyclerView: the newest issue as a large header row,
 * then back issues either as preview cards with a price button or as owned cards with download
 * progress. The IssueDetailsHolder from the arguments is the fragment's model; the inner
 * IssueListAdapter copies its id and price lists but shares its Issues objects. User actions go to
 * the host activity through IssueInterface, and the host reports results back through the public
 * notify and update methods, which change the holder and then the adapter, which either patches
 * cached on-screen holders or rebinds. Reaching the end of the list requests the next page, which
 * arrives through loadMore.
 */
package com.garvalix.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrorex.msidergisi.R;
import com.garvalix.model.ForexPrice;
import com.garvalix.model.GetMagazineData;
import com.garvalix.model.GetPriceFromIdentifier;
import com.garvalix.model.IssueDetailsHolder;
import com.garvalix.model.Issues;
import com.garvalix.model.PurchaseNotifyModel;
import com.garvalix.model.SingleIssuePrice;
import com.garvalix.model.UserDetails;
import com.garvalix.utils.Utility;

import java.util.ArrayList;

/**
 * Holds the list, its scroll-to-end paging and the bridge to the host. The host must implement
 * IssueInterface, since onAttach casts to it, and the fragment must be created through
 * newInstance, because onCreateView uses the holder without a null check. The private helpers drop
 * their calls while detached. The public notify methods do nothing unless the fragment is added,
 * and most of them also need the adapter to exist.
 */
public class IssueMobileFragment extends Fragment{

    /**
     * Host callback, set in onAttach and cleared in onDetach. Every private helper below checks it
     * for null, so taps and price requests made while detached are dropped silently.
     */
    private IssueInterface issueInterface;
    /**
     * Fragment-level model. The adapter copies its id and price lists at construction, but the
     * Issues elements are the same objects. A percentage set here on an Issues is therefore also
     * what the adapter's rows read on their next bind.
     */
    private IssueDetailsHolder issueDetailsHolder;
    /**
     * Null before onCreateView and again after onDestroy; the public notify methods test it before
     * forwarding anything.
     */
    private IssueListAdapter issueListAdapter;
    /**
     * Root view kept across onCreateView calls, so the list, the adapter and the scroll listener
     * are built only once per fragment instance.
     */
    private View view;
    private RecyclerView issueListView;
    /**
     * Besides laying out rows, it supplies the first and last visible positions. The adapter's
     * update methods use them to decide whether a cached holder is currently on screen.
     */
    private LinearLayoutManager mListLayoutManager;
    /**
     * Set just before a page request and cleared at the end of loadMore. Scroll events that arrive
     * while a page is pending therefore cannot request the same page again.
     */
    private boolean isLoadMoreStarted;
    /**
     * Display height and width in pixels, read once in onCreateView. Row heights and paddings are
     * fractions of them: a 1920-pixel-tall display gives back-issue cards of (int)(1920 * 0.34) =
     * 652 pixels.
     */
    private int mScreenHeight;
    private int mScreenWidth;

    /**
     * View types returned by getItemViewType. Position 0 is always the header. Other positions
     * whose edition id is in readArrayList are owned rows, and the rest are preview rows.
     */
    private final int MOBILE_ZEROTH_ITEM = 0;
    private final int MOBILE_BACK_ITEM = 1;
    private final int MOBILE_BACK_PURCHASE_ITEM = 2;

    /**
     * Packs the holder as a Parcelable under the key "IssueHolder". onCreate reads the same key,
     * so the two strings must stay equal.
     */
    public static IssueMobileFragment newInstance(IssueDetailsHolder issueDetailsHolder) {
        IssueMobileFragment issueMobileFragment = new IssueMobileFragment();
        Bundle args = new Bundle();
        args.putParcelable("IssueHolder",issueDetailsHolder);
        issueMobileFragment.setArguments(args);
        return issueMobileFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Same key that newInstance wrote. Without arguments the holder stays null.
            issueDetailsHolder = getArguments().getParcelable("IssueHolder");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates and wires the list, so the listener, decoration and adapter
        // are added once. On later calls the cached view is removed from its old parent before it
        // is returned, because an Android View can have only one parent and adding it to the new
        // container would otherwise throw.
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_issue, container, false);

            issueListView = (RecyclerView) view.findViewById(R.id.issue_list_view);

            // Vertical linear layout. Both the paging listener and the adapter's update methods
            // read its visible range.
            mListLayoutManager = new LinearLayoutManager(getActivity());
            mListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // Sizes come from the whole display, not from the container, so card heights follow
            // the screen wherever the fragment sits.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            mScreenWidth = displayMetrics.widthPixels;
            mScreenHeight = displayMetrics.heightPixels;

            // Paging trigger: once the last adapter item is laid out, it asks the host for the
            // issues published before the last loaded one.
            final RecyclerView.OnScrollListener listner = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView,dx, dy);

                    // End-of-list test. With 10 items, the first visible at index 7 and 3 laid-out
                    // children, 7 + 3 = 10 equals the item count, so a request may start. With the
                    // first visible at index 6 the sum is 9 and nothing happens. The test repeats
                    // on every scroll event, which is why the flag below is needed.
                    int visibleItemCount = mListLayoutManager.getChildCount();
                    int totalItemCount = mListLayoutManager.getItemCount();
                    int firstVisibleItem = mListLayoutManager.findFirstVisibleItemPosition();

                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                        // All guards must pass: no request pending, metadata present, and at least
                        // one issue loaded to take the date from.
                        if (!isLoadMoreStarted) {
                            if (issueDetailsHolder.getMetaData() != null) {
                                if (issueDetailsHolder.getIssueList() != null) {
                                    if (issueDetailsHolder.getIssueList().size() > 0) {
                                        // The last loaded edition's publish date is the paging
                                        // cursor. If reading it throws, the empty default makes
                                        // the check below skip the request.
                                        String lastPublishedDate = "";
                                        try {
                                            lastPublishedDate = issueDetailsHolder.getIssueList().get(issueDetailsHolder.getIssueList().size() - 1).getEditionPublished();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!lastPublishedDate.equals("")) {
                                            // Paging stops for good once the last loaded edition's
                                            // publish date equals the metadata's first issue date.
                                            // Until then, each end-of-list scroll may send one
                                            // request.
                                            if (!issueDetailsHolder.getMetaData().getAnd_first_issue_date().equals(lastPublishedDate)) {
                                                // The flag is raised before the callback. loadMore
                                                // is the only method that clears it, so the request
                                                // counts as pending until loadMore runs.
                                                isLoadMoreStarted = true;
                                                if (issueInterface!=null) {
                                                    // The host receives the metadata's mag_cdn_ver value
                                                    // together with the cursor date.
                                                    issueInterface.loadMore(issueDetailsHolder.getMetaData().getMag_cdn_ver(), lastPublishedDate);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

            issueListView.addOnScrollListener(listner);
            issueListView.setLayoutManager(mListLayoutManager);
            // False lets adapter changes resize the list itself. Rows differ in height, and
            // updateZerothItem resizes the header.
            issueListView.setHasFixedSize(false);
            // Adds 8 dp of horizontal padding on both sides; ItemSpace adds the vertical gaps
            // between rows.
            issueListView.setPadding((int)Utility.convertDpToPixel(8,getActivity()),0,(int)Utility.convertDpToPixel(8,getActivity()),0);
            issueListView.addItemDecoration(new ItemSpace());

            // The adapter takes its own copies of the holder's lists here. Later changes must
            // therefore reach both, which is why the notify methods below update the holder and
            // then the adapter.
            issueListView.setAdapter(issueListAdapter = new IssueListAdapter(issueDetailsHolder));

            // Requests real prices for the whole first page, from 0 to the list size with the end
            // exclusive. updatePriceList takes its range in the same form.
            startGetPriceFromIdentifier(0,issueDetailsHolder.getIssueList().size(),issueDetailsHolder.getIssueList());
        }
        else if (view.getParent() != null){
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement IssueInterface. A
     * context that is not an Activity leaves the callback null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            issueInterface=(IssueInterface)getActivity();
        }
    }

    /**
     * Dropping the reference stops calls into an activity the fragment no longer belongs to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        issueInterface=null;
    }


    /**
     * Empties the adapter's lists and holder map, then detaches the adapter, layout manager and
     * scroll listeners from the RecyclerView before dropping both references. Afterwards the
     * notify methods return early because the adapter is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (issueListAdapter!=null){
            issueListAdapter.clearData();
        }
        if (issueListView!=null){
            issueListView.setAdapter(null);
            issueListView.setLayoutManager(null);
            issueListView.clearOnScrollListeners();
            issueListView.addItemDecoration(null);
            issueListView=null;
        }
        issueListAdapter=null;
    }

    /**
     * Builds a price request for entries start to end, end exclusive, of the full list; issues
     * holds only those entries. For 12 loaded issues and a page of 6, start is 12, end is 18 and
     * the list has 6 items. The special-issue flag is always false here, and the holder's forex
     * price goes along.
     */
    private void startGetPriceFromIdentifier(int startPosition, final int endPosition, ArrayList<Issues> issues){

        GetPriceFromIdentifier getPriceFromIdentifier=new GetPriceFromIdentifier();
        getPriceFromIdentifier.setStartPosition(startPosition);
        getPriceFromIdentifier.setEndPosition(endPosition);
        getPriceFromIdentifier.setSpecialIssue(false);
        getPriceFromIdentifier.setForexPrice(issueDetailsHolder.getForexPrice());
        getPriceFromIdentifier.setIssuesArrayList(issues);

        if (issueInterface!=null){
            issueInterface.checkForIssuePriceList(getPriceFromIdentifier);
        }
    }

    /**
     * Position 0 also passes the magazine's name and description, while other rows send empty
     * strings for those two. An out-of-range position is caught and printed, and nothing is shown.
     */
    private void displayDescription(int position) {
        if (issueInterface!=null) {
            Issues issues=null;
            try {
                issues = issueDetailsHolder.getIssueList().get(position);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            if (issues!=null) {
                if (position==0){
                    issueInterface.displayMagDescription(issueDetailsHolder.getMetaData().getMag_Name(),issueDetailsHolder.getMetaData().getMag_description(), issues.getEditionName(), issues.getEditionDescription());
                }
                else{
                    issueInterface.displayMagDescription("", "", issues.getEditionName(), issues.getEditionDescription());
                }
            }
        }
    }


    /**
     * Forwards to the host's login flow. The taps that require a signed-in user call this when the
     * user id test fails.
     */
    private void gotoLoginScreen() {
        if (issueInterface!=null){
            issueInterface.gotoLoginActivity();
        }
    }

    /**
     * Callers build the position string as position + "". The magazine name is taken from the
     * metadata.
     */
    private void gotoReaderScreen(String issueId, String position) {
        if (issueInterface!=null){
            issueInterface.startReaderActivity(issueId,issueDetailsHolder.getMetaData().getMag_Name(),position);
        }
    }

    /**
     * Callers choose issueStatus from list membership: "3" for subscribed, "4" for a single
     * purchase, "5" for free. The two trailing flags are fixed for this screen.
     */
    private void startDownload(Issues issues, String issueStatus, String userID) {
        if (issueInterface!=null){
            issueInterface.startIssueDownload(issues,issueStatus,userID,false,true);
        }
    }

    /**
     * Resets the model's percentage first, matching the id exactly, and then lets the adapter
     * redraw the row. The adapter matches ids ignoring case.
     */
    public void notifyIssueDeleted(String editionId){
        if (isAdded() && issueListAdapter!=null) {
            ArrayList<Issues> issues=issueDetailsHolder.getIssueList();
            for (Issues issue:issues){
                if (issue.getEditionId().equals(editionId)){
                    issue.setDownnloadPercentage("0");
                    break;
                }
            }
            issueListAdapter.notifyIssueDeleted(editionId);
        }
    }


    /**
     * An empty list is ignored outright, so it cannot clear existing subscriptions. Otherwise the
     * holder takes the given list object as its subscribed list.
     */
    public void notifySubscription(ArrayList<String> subscribedList){
        if (isAdded() && subscribedList.size()>0){

            if (issueDetailsHolder!=null) {
                issueDetailsHolder.setSubscribedIssueListArray(subscribedList);
            }

            if (issueListAdapter!=null){
                issueListAdapter.notifySubscription(subscribedList);
            }
        }
    }

    /**
     * The holder's purchased list grows by the new ids. The adapter then replaces its own copy
     * with the holder's complete list.
     */
    public void notifySingleIssue(PurchaseNotifyModel purchaseNotifyModel){
        if (isAdded()){

            if (issueDetailsHolder!=null) {
                issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
            }

            if (issueListAdapter!=null){
                issueListAdapter.notifySingleIssuePurchase(issueDetailsHolder.getSingleIssuePurchasedList());
            }
        }
    }

    /**
     * Acts only for editions that have been bound as a header or purchase row. "100" marks the row
     * complete. Any other value updates the percentage and then asks for the download again. A
     * null percentage counts as an empty one.
     */
    public void notifyDownloadFromReader(String editionID,String downloadPercentage){
        if (isAdded() && issueListAdapter !=null) {

            if (issueListAdapter.getList().containsKey(editionID)) {

                // Writes the value into the shared Issues object, so the next bind of this row
                // shows it.
                for (Issues issues:issueDetailsHolder.getIssueList()){
                    if (issues.getEditionId().equalsIgnoreCase(editionID)){
                        if (downloadPercentage!=null && !downloadPercentage.isEmpty()) {
                            issues.setDownnloadPercentage(downloadPercentage);
                        }
                        break;
                    }
                }

                // A null percentage is handled as an empty one, which leaves the row's value.
                if (downloadPercentage == null) {
                    downloadPercentage = "";
                }
                if (downloadPercentage.equalsIgnoreCase("100")){
                    // This overload marks the row complete but leaves the downloading list
                    // unchanged.
                    issueListAdapter.notifyDownloadComplete(editionID);
                }
                else{
                    issueListAdapter.updateDownloadPercentage(editionID,downloadPercentage);
                }

                // startDownloadFromReader picks the status from the adapter's lists, so an edition
                // that is in none of them is not restarted.
                if (!downloadPercentage.equalsIgnoreCase("100")) {
                    issueListAdapter.startDownloadFromReader(editionID);
                }
            }
        }
    }

    /**
     * No model update happens here. updateDownloadPercentage writes non-empty values other than
     * "0" into the Issues object itself, and the holder's list shares that object.
     */
    public void notifyDownload(String editionID,String downloadPercentage){
        if (isAdded() && issueListAdapter !=null) {

            if (issueListAdapter.getList().containsKey(editionID)){
                issueListAdapter.updateDownloadPercentage(editionID,downloadPercentage);
            }
        }
    }

    /**
     * The holder takes the new downloading list before the adapter copies it, so a later rebind
     * and the live update agree on which editions are waiting.
     */
    public void notifyNewDownload(String editionId,ArrayList<String> downloadingArrayList){
        if (isAdded() && issueListAdapter !=null) {

            if (issueDetailsHolder!=null) {
                issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
            }

            if (issueListAdapter.getList().containsKey(editionId)){
                issueListAdapter.notifyNewDownload(editionId, downloadingArrayList);
            }
        }
    }

    public void notifyUserDelete(String editionId,String downloadPercentage,ArrayList<String> downloadingArrayList){
        if (isAdded() && issueListAdapter !=null) {

            if (issueDetailsHolder!=null) {
                issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
            }

            // The adapter redraws first. The model loop below then stores the value even when it
            // is "0", which the adapter's own loop skips. A row reset to zero therefore reads as
            // not downloaded on its next bind.
            if (issueListAdapter.getList().containsKey(editionId)){
                issueListAdapter.notifyDeleteDownload(editionId,downloadPercentage,downloadingArrayList);

                for (int i=0;i<issueDetailsHolder.getIssueList().size();i++){
                    if (issueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)){
                        if (downloadPercentage!=null && !downloadPercentage.isEmpty()) {
                            issueDetailsHolder.getIssueList().get(i).setDownnloadPercentage(downloadPercentage);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void notifyDownloadComplete(String editionId,ArrayList<String> downloadingArrayList){
        if (isAdded() && issueListAdapter !=null) {

            if (issueDetailsHolder!=null) {
                issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
            }

            if (issueListAdapter.getList().containsKey(editionId)) {
                issueListAdapter.notifyDownloadComplete(editionId, downloadingArrayList);
            }

            // The model is marked "100" whether or not a holder was ever bound, so the row shows
            // as complete when it is first drawn.
            for (int i=0;i<issueDetailsHolder.getIssueList().size();i++){
                if (issueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)){
                    issueDetailsHolder.getIssueList().get(i).setDownnloadPercentage("100");
                    break;
                }
            }
        }
    }


    public void notifyLogin(PurchaseNotifyModel purchaseNotifyModel){
        if (issueDetailsHolder!=null && isAdded()){

            // The holder's lists grow by the login's ids first. The adapter then appends the
            // holder's complete lists, which rebuilds its read list for the signed-in user.
            issueDetailsHolder.getSubscribedIssueListArray().addAll(purchaseNotifyModel.getSubscribedIssueList());
            issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
            issueDetailsHolder.setUserDetails(purchaseNotifyModel.getUserDetails());

            if (issueListAdapter!=null){
                issueListAdapter.notifyLogin(issueDetailsHolder);
            }
        }
    }

    public void notifyLogout(UserDetails userDetails){
        if (issueDetailsHolder!=null && isAdded()){

            // Purchases and subscriptions are dropped from the holder. The given details replace
            // the old ones, and the adapter takes them from the holder for its sign-in tests.
            issueDetailsHolder.getSubscribedIssueListArray().clear();
            issueDetailsHolder.getSingleIssuePurchasedList().clear();
            issueDetailsHolder.setUserDetails(userDetails);

            if (issueListAdapter!=null){
                issueListAdapter.notifyLogout(issueDetailsHolder);
            }
        }
    }


    public void loadMore(ArrayList<Issues> issuesList, ArrayList<String> subscribedIssueList, ArrayList<SingleIssuePrice> priceList){
        if (isAdded() && issueDetailsHolder!=null){

            // startPosition is taken before appending, so the price request below covers only the
            // new page.
            int startPosition=issueDetailsHolder.getIssueList().size();

            // Issues and prices are appended together so that price index i stays with issue index
            // i, as binding and updatePriceList assume.
            issueDetailsHolder.getIssueList().addAll(issuesList);
            issueDetailsHolder.getIssuePriceList().addAll(priceList);
            issueDetailsHolder.getSubscribedIssueListArray().addAll(subscribedIssueList);

            if (issueListAdapter!=null){
                issueListAdapter.loadMore(issuesList,subscribedIssueList,priceList);
            }

            startGetPriceFromIdentifier(startPosition,issueDetailsHolder.getIssueList().size(),issuesList);
        }
        // Cleared even when the fragment is not added, so paging can resume on a later scroll.
        isLoadMoreStarted = false;
    }


    /**
     * Only the stored details change and no rebind happens. The adapter's click handlers read
     * userDetails at the moment of the tap, so they use the new value.
     */
    public void updateUserDetails(UserDetails userDetails){
        if (isAdded()) {
            if (issueDetailsHolder!=null) {
                issueDetailsHolder.setUserDetails(userDetails);
            }

            if (issueListAdapter!=null){
                issueListAdapter.updateUserDetails(userDetails);
            }
        }
    }

    /**
     * Copies singleIssuePrices into positions start to end, end exclusive, of the holder's list,
     * then does the same on the adapter's own list. For start 10 and end 13, indices 10, 11 and 12
     * receive k = 0, 1 and 2. ArrayList.set throws IndexOutOfBoundsException unless the price list
     * already has at least end entries and singleIssuePrices has at least end - start.
     * synchronized serialises concurrent calls on this fragment instance.
     */
    public synchronized void updatePriceList(ArrayList<SingleIssuePrice> singleIssuePrices, int startPosition, int endPosition) {
        if (isAdded() && issueDetailsHolder!=null) {
            ArrayList<SingleIssuePrice> singleIssuePriceArrayList = issueDetailsHolder.getIssuePriceList();

            int k = 0;
            for (int i = startPosition; i < endPosition; i++) {
                singleIssuePriceArrayList.set(i, singleIssuePrices.get(k));
                k++;
            }

            // The same list object goes back into the holder, because the loop above already
            // changed it in place.
            issueDetailsHolder.setIssuePriceList(singleIssuePriceArrayList);

            if (issueListAdapter!=null) {
                issueListAdapter.updatePriceList(singleIssuePrices, startPosition, endPosition);
            }
        }
    }


    /**
     * sharingType is the value 1 to 4 chosen by the tapped share view in the header.
     */
    private void onSharingTapped(String imageUrl, int sharingType) {
        if (issueInterface!=null){
            issueInterface.shareThisMagazine(imageUrl,sharingType);
        }
    }

    private void showSubscription(String magName,ForexPrice forexPrice, String issuePrice, boolean hasFreeTrial) {
        if (issueInterface!=null){
            issueInterface.onSubscriptionTapped(magName,forexPrice,issuePrice,hasFreeTrial);
        }
    }
    /**
     * Passes the price string as shown on the button, together with the price entry's payment flag
     * and the holder's forex price.
     */
    private void singleIssuePurchase(String localPirce,Issues issues,boolean paymentThroughGoogle){
        if (issueInterface!=null){
            issueInterface.singleIssuePurchase(localPirce,issues,paymentThroughGoogle,issueDetailsHolder.getForexPrice() );
        }
    }



    /**
     * Shows the host's subscribe popup only when the metadata has free trial "1", subscription "1"
     * and non-empty notes, and the newest issue is not yet subscribed. A null or empty subscribed
     * list counts as not subscribed. For trial "1", sub "1", notes set and subscribed ids [], the
     * popup shows. If the subscribed ids include issue 0's id, it does not.
     */
    public void checkAndDisplaySubscribePopup() {
        if (isAdded()) {
            if (issueDetailsHolder.getMetaData().getIsFreeTrialAvailable() != null && !issueDetailsHolder.getMetaData().getIsFreeTrialAvailable().isEmpty() &&
                    issueDetailsHolder.getMetaData().getIsFreeTrialAvailable().equals("1") && issueDetailsHolder.getMetaData().getIsSubAvailable().equals("1")) {
                if (issueDetailsHolder.getMetaData().getMag_Notes() != null && !issueDetailsHolder.getMetaData().getMag_Notes().isEmpty()) {
                    ArrayList<String> subscribedList = issueDetailsHolder.getSubscribedIssueListArray();
                    if (subscribedList != null && subscribedList.size() != 0) {
                        if (!subscribedList.contains(issueDetailsHolder.getIssueList().get(0).getEditionId())) {
                            if (issueInterface != null) {
                                issueInterface.displaySubscribePopup();
                            }
                        }
                    } else {
                        if (issueInterface != null) {
                            issueInterface.displaySubscribePopup();
                        }
                    }
                }
            }
        }
    }

    /**
     * Derives the per-issue price from the first price entry by splitting on whitespace and taking
     * the second token. "USD 2.99" gives "2.99", while "BUY", an empty price or a single token
     * give "". The host is then called with hasFreeTrial true. Unlike the notify methods this does
     * not check isAdded, and it needs a non-empty price list.
     */
    public void startSubscription() {
        String magazineName=issueDetailsHolder.getMetaData().getMag_Name();
        ForexPrice forexPrice=issueDetailsHolder.getForexPrice();
        ArrayList<SingleIssuePrice> priceList=issueDetailsHolder.getIssuePriceList();
        String issuePrice="";
        if (priceList.get(0).getPrice() != null && !priceList.get(0).getPrice().isEmpty() && !priceList.get(0).getPrice().equalsIgnoreCase("BUY")) {
            String[] temp = priceList.get(0).getPrice().split("\\s");
            if (temp != null && temp.length > 1) {
                issuePrice = temp[1];
            }
        }
        if (issueInterface!=null){
            issueInterface.onSubscriptionTapped(magazineName,forexPrice,issuePrice,true);
        }
    }

    /**
     * Delegates to the adapter, which clicks the cached header's subscribe button, so the same
     * parsing and callback run as for a real tap.
     */
    public void showSubscriptionFragment() {
        if (isAdded() && issueListAdapter!=null){
            issueListAdapter.showSubscriptionFragment();
        }
    }


    /**
     * Preview card for a back issue the user does not own: cover, title, description, price button
     * and preview button.
     */
    class MobileBackIssueHolder extends RecyclerView.ViewHolder{

        CardView mobileBackIssueCardView;
        LinearLayout backIssueMainLayout;
        LinearLayout backIssuePreview;
        ImageView issueImageView;
        TextView issueTitleView;
        AppCompatTextView issueDescriptionView;
        AppCompatButton issuePriceButton;
        AppCompatButton previewButton;

        public MobileBackIssueHolder(View itemView) {
            super(itemView);

            mobileBackIssueCardView = (CardView) itemView.findViewById(R.id.mobile_back_issue_card_view);
            backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.mobile_back_issue_main_layout);
            backIssuePreview=(LinearLayout) itemView.findViewById(R.id.mobile_back_issue_preview_layout);
            issueImageView = (ImageView) itemView.findViewById(R.id.mobile_back_issue_imageView);
            issueTitleView = (TextView) itemView.findViewById(R.id.mobile_back_issue_issue_title);
            issuePriceButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_price_view);
            previewButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_textView);
            issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.mobile_back_issue_issue_description);

            // The card height is 34% of the display height, for example 652 px on a 1920 px
            // display. setMinimumHeight repeats it so the content cannot shrink the card.
            mobileBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.34)));
            mobileBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.34));

            // Inner padding is 2% of the display width on every side: a 1080 px wide display gives
            // (int)21.6 = 21 px.
            backIssueMainLayout.setPadding((int) (mScreenWidth * 0.02),(int) (mScreenWidth * 0.02),(int) (mScreenWidth * 0.02),(int) (mScreenWidth * 0.02));
        }
    }

    /**
     * Card for an owned back issue: cover, read button and a download area with an icon,
     * percentage text and progress bar. It uses the same sizing rules as the preview card.
     */
    class MobileBackIssuePurchaseHolder extends RecyclerView.ViewHolder{

        FrameLayout downloadLayout;
        CardView tabBackIssueCardView;
        LinearLayout backIssueMainLayout;
        ImageView issueImageView;
        ImageView downloadProgressImageView;
        ImageView downloadCompleteImageView;
        TextView issueTitleView;
        AppCompatTextView issueDescriptionView;
        AppCompatButton issueReadButton;
        AppCompatTextView issueDownloadPercentage;
        ProgressBar issueDownloadPercentageBar;

        public MobileBackIssuePurchaseHolder(View itemView) {
            super(itemView);

            downloadLayout=(FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
            tabBackIssueCardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
            backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
            issueImageView = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
            downloadProgressImageView=(ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
            downloadCompleteImageView=(ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
            issueTitleView = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
            issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
            issueReadButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
            issueDownloadPercentage = (AppCompatTextView)itemView.findViewById(R.id.tab_back_issue_download_percentage);
            issueDownloadPercentageBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);

            tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.34)));
            tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.34));

            // Centres the percentage text inside the download area.
            issueDownloadPercentage.setGravity(Gravity.CENTER);

            backIssueMainLayout.setPadding((int) (mScreenWidth * 0.02),(int) (mScreenWidth * 0.02),(int) (mScreenWidth * 0.02),(int) (mScreenWidth * 0.02));
        }
    }


    /**
     * Adapter for the issue list. It owns copies of the id and price lists, and readArrayList
     * decides which back rows bind as owned: free ids (those with an empty price), single
     * purchases and subscriptions. Holders bound as owned or header rows are cached by edition id,
     * so download and purchase events can patch a visible row in place instead of rebinding.
     * hasToUpdateZerothItem asks the next header bind to recompute its layout.
     */
    class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Maps an edition id to the last holder bound for it. Only owned and header binds fill it,
         * and only clearData empties it. Because a holder may since show another row, the update
         * methods also require the row's index to lie within the visible range.
         */
        private SimpleArrayMap<String,RecyclerView.ViewHolder> viewHolderHashMap=new SimpleArrayMap<>();
        private ArrayList<Issues> issuesArrayList = new ArrayList<>();
        /**
         * Ids whose back rows bind as owned. Ids are appended from several sources, so it may hold
         * duplicates, which contains ignores.
         */
        private ArrayList<String> readArrayList=new ArrayList<>();
        private ArrayList<String> subscribedIssueList=new ArrayList<>();
        private ArrayList<String> singleIssueList=new ArrayList<>();
        /**
         * Ids whose price entry was empty when loaded. They are kept apart so that notifyLogout
         * can restore them to readArrayList.
         */
        private ArrayList<String> freeIssueList=new ArrayList<>();
        /**
         * Prices aligned by index with issuesArrayList; binding reads priceList.get(position).
         */
        private ArrayList<SingleIssuePrice> priceList=new ArrayList<>();
        /**
         * Ids that are waiting or downloading; bound rows in this list show the waiting state. At
         * construction it is the holder's own list object, not a copy.
         */
        private ArrayList<String> downloadingArrayList=new ArrayList<>();
        private GetMagazineData magazineData;
        private UserDetails userDetails;
        /**
         * Set by purchase, subscription, login and logout events. The next header bind runs
         * updateZerothItem once and clears it.
         */
        private boolean hasToUpdateZerothItem;

        IssueListAdapter(IssueDetailsHolder issueDetailsHolder){
            this.magazineData =issueDetailsHolder.getMetaData();
            this.issuesArrayList.addAll(issueDetailsHolder.getIssueList());
            this.subscribedIssueList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            this.singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            this.priceList.addAll(issueDetailsHolder.getIssuePriceList());
            this.downloadingArrayList=issueDetailsHolder.getDownloadingArrayList();

            // An empty price string marks the issue at the same index as free, so it is readable
            // without a purchase. Prices "", "USD 1.99", "" make issues 0 and 2 free. The loop
            // runs over the price list and indexes the issues with it, so there must be no more
            // prices than issues.
            for (int i=0;i<priceList.size();i++){
                if (priceList.get(i).getPrice().isEmpty()){
                    this.readArrayList.add(issuesArrayList.get(i).getEditionId());
                    this.freeIssueList.add(issuesArrayList.get(i).getEditionId());
                }
            }
            // Purchased and subscribed ids join the free ones, so the same id may be added more
            // than once.
            this.readArrayList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            this.readArrayList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            this.userDetails=issueDetailsHolder.getUserDetails();
        }

        /**
         * Recomputes the header's visible sections and size from sign-in and ownership state. In
         * the signed-in owned and signed-out paths it hides sections first, so leftovers from the
         * previous state go away. Each branch pairs a card height fraction with a weight sum for
         * mBaseLayout, so the children's layout weights share out the new height.
         * setPurchaseLayout applies a parallel set of branches when the holder is created.
         */
        private void updateZerothItem(TopViewHolder topViewHolder) {
            // Signed in means a user id that is non-null, non-empty and not "0". The login-gated
            // taps below use the same test, plus a null check on userDetails.
            if (userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")){

                // Owned newest issue: the preview section stays hidden and the read and download
                // sections are shown.
                if (readArrayList.contains(issuesArrayList.get(0).getEditionId())) {
                    topViewHolder.mobileTopPreviewLayout.setVisibility(View.GONE);
                    topViewHolder.mobileReadLayout.setVisibility(View.GONE);
                    topViewHolder.mobileDownloadPercentageView.setVisibility(View.GONE);
                    topViewHolder.mobileOfferLayout.setVisibility(View.GONE);
                    topViewHolder.mobileSubscribeLayout.setVisibility(View.GONE);

                    // Free or bought singly but not subscribed: the offer section is shown with
                    // the magazine notes.
                    if ((freeIssueList.contains(issuesArrayList.get(0).getEditionId())) || ((singleIssueList.contains(issuesArrayList.get(0).getEditionId())))) {
                        if (!subscribedIssueList.contains(issuesArrayList.get(0).getEditionId())) {
                            topViewHolder.mobileOfferLayout.setVisibility(View.VISIBLE);
                            topViewHolder.offerTextView.setText(magazineData.getMag_Notes());

                            // Notes count as absent when they are null, empty or the literal text
                            // "null". With notes present and subscription "1", the card is 95% of
                            // the display height with weight sum 128; with subscription not "1",
                            // it is 88% with 116.
                            if (magazineData.getMag_Notes()!=null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {
                                if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")) {
                                    topViewHolder.mobileReadLayout.setVisibility(View.VISIBLE);
                                    topViewHolder.mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                                    topViewHolder.mobileSubscribeLayout.setVisibility(View.VISIBLE);

                                    topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.95)));
                                    topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.95));
                                    topViewHolder.mBaseLayout.setWeightSum(128);
                                } else {
                                    topViewHolder.mobileReadLayout.setVisibility(View.VISIBLE);
                                    topViewHolder.mobileDownloadPercentageView.setVisibility(View.VISIBLE);

                                    topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.88)));
                                    topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.88));
                                    topViewHolder.mBaseLayout.setWeightSum(116);
                                }
                            } else {
                                // Without notes: subscription "1" gives 90% with weight sum 120
                                // and shows subscribe; otherwise 83% with 108.
                                if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")) {
                                    topViewHolder.mobileReadLayout.setVisibility(View.VISIBLE);
                                    topViewHolder.mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                                    topViewHolder.mobileSubscribeLayout.setVisibility(View.VISIBLE);

                                    topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.9)));
                                    topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.9));
                                    topViewHolder.mBaseLayout.setWeightSum(120);
                                } else {
                                    topViewHolder.mobileReadLayout.setVisibility(View.VISIBLE);
                                    topViewHolder.mobileDownloadPercentageView.setVisibility(View.VISIBLE);

                                    topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.83)));
                                    topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.83));
                                    topViewHolder.mBaseLayout.setWeightSum(108);
                                }
                            }
                        } else {
                            // A subscribed newest issue gets only the read and download sections,
                            // at 78% height with weight sum 108.
                            topViewHolder.mBaseLayout.setWeightSum(108);

                            topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                            topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.78));

                            topViewHolder.mobileReadLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An issue owned through subscription alone gets the same compact layout.
                        topViewHolder.mBaseLayout.setWeightSum(108);

                        topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                        topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.78));

                        topViewHolder.mobileReadLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Signed in without owning the newest issue: the preview is shown, and
                    // subscription "0" hides subscribe. With notes the card is 78% with weight sum
                    // 111, or 85% with 123; without notes it is 73% with 103, or 80% with 115.
                    if (magazineData.getMag_Notes()!=null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {

                        if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                            topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.78));
                            topViewHolder.mBaseLayout.setWeightSum(111);
                            topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mobileSubscribeLayout.setVisibility(View.GONE);
                            topViewHolder.mobileOfferLayout.setVisibility(View.VISIBLE);
                            topViewHolder.offerTextView.setText(magazineData.getMag_Notes());
                        } else {
                            topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.85)));
                            topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.85));
                            topViewHolder.mBaseLayout.setWeightSum(123);
                            topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mobileSubscribeLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mobileOfferLayout.setVisibility(View.VISIBLE);
                            topViewHolder.offerTextView.setText(magazineData.getMag_Notes());
                        }
                    } else {
                        if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.73)));
                            topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.73));
                            topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mobileSubscribeLayout.setVisibility(View.GONE);
                            topViewHolder.mBaseLayout.setWeightSum(103);
                        } else {
                            topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.8)));
                            topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.8));
                            topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mobileSubscribeLayout.setVisibility(View.VISIBLE);
                            topViewHolder.mBaseLayout.setWeightSum(115);
                        }
                    }
                }
            }

            else {
                // Signed out: the read, download, offer and subscribe sections are hidden first.
                // The same preview layouts as for a signed-in non-owner then apply, so the offer
                // and subscribe sections can reappear.
                topViewHolder.mobileReadLayout.setVisibility(View.GONE);
                topViewHolder.mobileDownloadPercentageView.setVisibility(View.GONE);
                topViewHolder.mobileOfferLayout.setVisibility(View.GONE);
                topViewHolder.mobileSubscribeLayout.setVisibility(View.GONE);

                if (magazineData.getMag_Notes()!=null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {

                    if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                        topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                        topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.78));
                        topViewHolder.mBaseLayout.setWeightSum(111);
                        topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mobileSubscribeLayout.setVisibility(View.GONE);
                        topViewHolder.mobileOfferLayout.setVisibility(View.VISIBLE);
                        topViewHolder.offerTextView.setText(magazineData.getMag_Notes());
                    } else {
                        topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.85)));
                        topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.85));
                        topViewHolder.mBaseLayout.setWeightSum(123);
                        topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mobileSubscribeLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mobileOfferLayout.setVisibility(View.VISIBLE);
                        topViewHolder.offerTextView.setText(magazineData.getMag_Notes());
                    }
                } else {
                    if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                        topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.73)));
                        topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.73));
                        topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mobileSubscribeLayout.setVisibility(View.GONE);
                        topViewHolder.mBaseLayout.setWeightSum(103);
                    } else {
                        topViewHolder.topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.8)));
                        topViewHolder.topView.setMinimumHeight((int) (mScreenHeight * 0.8));
                        topViewHolder.mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mobileSubscribeLayout.setVisibility(View.VISIBLE);
                        topViewHolder.mBaseLayout.setWeightSum(115);
                    }
                }
            }
        }

        /**
         * Performs the same copy over start to end, end exclusive, as the fragment's
         * updatePriceList, but on this adapter's own list. It then rebinds everything, because
         * prices are drawn in several rows. Updated prices do not change freeIssueList, which is
         * computed only at construction and in loadMore.
         */
        public void updatePriceList(ArrayList<SingleIssuePrice> singleIssuePrices,int startPosition,int endPosition) {
            int k = 0;
            for (int i = startPosition; i < endPosition; i++) {
                priceList.set(i, singleIssuePrices.get(k));
                k++;
            }

            if (issueListAdapter!=null) {
                issueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces the single-purchase list but only appends to readArrayList. The full rebind
         * lets newly owned rows change view type from preview to owned.
         */
        public void notifySingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
            this.singleIssueList.clear();
            this.singleIssueList.addAll(singleIssuePurchase);
            this.readArrayList.addAll(singleIssuePurchase);
            hasToUpdateZerothItem=true;
            issueListAdapter.notifyDataSetChanged();
        }

        /**
         * The new page's subscribed ids go into the read and the subscribed lists.
         */
        public void loadMore(ArrayList<Issues> issuesArrayList, ArrayList<String> subscribedList, ArrayList<SingleIssuePrice> priceList) {
            // The old size is the insertion point: 20 issues plus a page of 5 reports 5 items
            // inserted at position 20.
            int tempPosition=this.issuesArrayList.size();
            this.issuesArrayList.addAll(issuesArrayList);
            this.readArrayList.addAll(subscribedList);
            this.subscribedIssueList.addAll(subscribedList);
            this.priceList.addAll(priceList);

            // Here priceList and issuesArrayList are the parameters, not the fields. Index i
            // therefore walks only the new page, and the free test uses that page's own prices.
            for (int i=0;i<priceList.size();i++){
                if (priceList.get(i).getPrice().isEmpty()){
                    this.readArrayList.add(issuesArrayList.get(i).getEditionId());
                    this.freeIssueList.add(issuesArrayList.get(i).getEditionId());
                }
            }

            issueListAdapter.notifyItemRangeInserted(tempPosition,issuesArrayList.size());
        }

        /**
         * readArrayList keeps only the free ids. Until ids are added again, every other row except
         * the header binds as MOBILE_BACK_ITEM.
         */
        public void notifyLogout(IssueDetailsHolder issueDetailsHolder) {
            this.readArrayList.clear();
            this.readArrayList.addAll(freeIssueList);
            this.subscribedIssueList.clear();
            this.singleIssueList.clear();
            // The header layout is recomputed on its next bind.
            hasToUpdateZerothItem=true;
            this.userDetails=issueDetailsHolder.getUserDetails();

            if (issueListAdapter!=null){
                // The full rebind recomputes every view type, turning paid rows back into preview
                // rows.
                issueListAdapter.notifyDataSetChanged();
            }
        }

        public void notifyLogin(IssueDetailsHolder issueDetailsHolder) {
            // Appends the holder's lists, which the fragment has already extended with the login's
            // ids. The full rebind then shows owned rows as owned.
            this.readArrayList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            this.readArrayList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            this.subscribedIssueList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            this.singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            this.userDetails=issueDetailsHolder.getUserDetails();
            hasToUpdateZerothItem=true;
            if (issueListAdapter!=null){
                issueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Finds the first issue whose id matches ignoring case and picks the status from the first
         * list that contains it, checked in the order subscribed, single purchase, free. An id
         * that is both subscribed and free gets "3". If nothing matches, or the id is in no list,
         * no download starts.
         */
        public void startDownloadFromReader(String editionID){

            Issues issues=null;

            for (int i=0;i<issuesArrayList.size();i++){
                if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionID)){
                    issues=issuesArrayList.get(i);
                    break;
                }
            }

            if (issues!=null) {

                if (subscribedIssueList.contains(issues.getEditionId())) {
                    startDownload(issues, "3", userDetails.getUserID());
                } else if (singleIssueList.contains(issues.getEditionId())) {
                    startDownload(issues, "4", userDetails.getUserID());
                } else if (freeIssueList.contains(issues.getEditionId())) {
                    startDownload(issues, "5", userDetails.getUserID());
                }
            }
        }

        /**
         * Replaces the downloading list and stores a non-empty value other than "0" in the model.
         * The row is redrawn only when a holder is cached and the row is on screen.
         */
        public void notifyDeleteDownload(String editionID,String downloadPercentage,ArrayList<String> downloadingArrayList) {
            this.downloadingArrayList.clear();
            this.downloadingArrayList.addAll(downloadingArrayList);
            // i is declared outside the loop because its final value is the row index used below.
            // With no match it ends equal to the list size.
            int i=0;

            if (viewHolderHashMap.containsKey(editionID)) {

                for (i = 0; i < issuesArrayList.size(); i++) {
                    if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionID)) {
                        if (downloadPercentage!=null && !downloadPercentage.isEmpty() && !downloadPercentage.equals("0")) {
                            issuesArrayList.get(i).setDownnloadPercentage(downloadPercentage);
                        }
                        break;
                    }
                }

                if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                    if (i==0){
                        // An empty value falls back to the stored percentage. Any text that does
                        // not parse becomes 0 and shows as not downloaded.
                        if (downloadPercentage == null || downloadPercentage.isEmpty()) {
                            downloadPercentage = issuesArrayList.get(i).getDownloadPercentage();
                        }

                        int tempPercentage=0;

                        try{
                            tempPercentage=Integer.parseInt(downloadPercentage);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                        TopViewHolder purchaseIssueHolder = (TopViewHolder) viewHolderHashMap.get(editionID);
                        purchaseIssueHolder.readDownloadProgressImageView.setImageResource(R.drawable.download);

                        if (tempPercentage == 0) {
                            purchaseIssueHolder.downloadProgressTextView.setText(getResources().getString(R.string.notdownloaded));
                        }
                        else {
                            purchaseIssueHolder.downloadProgressTextView.setText(tempPercentage + "% " + getResources().getString(R.string.downloaded));
                        }
                    }

                    else {
                        // Back row with a value: "0" resets both text and bar. Any other value
                        // sets only the text, so "35" reads "35% " followed by the downloaded
                        // string.
                        if (downloadPercentage != null && !downloadPercentage.isEmpty()) {
                            MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionID);
                            purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);

                            if (downloadPercentage.equalsIgnoreCase("0")) {
                                purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                                purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                            } else {
                                purchaseIssueHolder.issueDownloadPercentage.setText(downloadPercentage + "% " + getResources().getString(R.string.downloaded));
                            }
                        } else {
                            // Back row without a value: the stored percentage drives both bar and
                            // text, so a stored "35" sets the bar to 35.
                            MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionID);
                            purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);


                            int tempPercentage = 0;

                            try {
                                tempPercentage = Integer.parseInt(issuesArrayList.get(i).getDownloadPercentage());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(tempPercentage);

                            if (tempPercentage == 0) {
                                purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                            } else {
                                purchaseIssueHolder.issueDownloadPercentage.setText(tempPercentage + "% " + getResources().getString(R.string.downloaded));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Marks the shared Issues as "100". If the row is on screen, it hides the download icon
         * and bar and shows the complete icon. The header and back rows use different holder
         * classes, chosen by whether the index is 0.
         */
        public void notifyDownloadComplete(String editionId) {

            if (viewHolderHashMap.containsKey(editionId)) {
                int i;
                for (i = 0; i < issuesArrayList.size(); i++) {
                    if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issuesArrayList.get(i).setDownnloadPercentage("100");
                        break;
                    }
                }
                // Outside the visible range only the model changes, and the next bind draws the
                // complete state from it.
                if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                    if (i==0){
                        TopViewHolder purchaseIssueHolder = (TopViewHolder) viewHolderHashMap.get(editionId);
                        purchaseIssueHolder.readDownloadProgressImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.readProgressBar.setVisibility(View.GONE);
                        purchaseIssueHolder.readDownloadCompleteImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadProgressTextView.setText("100% "+getResources().getString(R.string.downloaded));
                    }
                    else if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                        MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.issueDownloadPercentage.setText("100% "+getResources().getString(R.string.downloaded));
                    }
                }
            }
        }

        /**
         * The downloading list is replaced first, so a later rebind no longer shows the row as
         * waiting.
         */
        public void notifyDownloadComplete(String editionID,ArrayList<String> downloadingArrayList) {
            this.downloadingArrayList.clear();
            this.downloadingArrayList.addAll(downloadingArrayList);
            notifyDownloadComplete(editionID);
        }

        /**
         * Shows the waiting state on a visible cached row: the stop icon and bold italic waiting
         * text.
         */
        public void notifyNewDownload(String editionId,ArrayList<String> downloadingArrayList) {
            this.downloadingArrayList.clear();
            this.downloadingArrayList.addAll(downloadingArrayList);

            // i keeps its value after the loop as the row index for the visibility test. The
            // header is recognised by comparing with issue 0's id.
            int i;
            for (i=0;i<issuesArrayList.size();i++){
                if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)){
                    break;
                }
            }
            // As in the other row updates, a cached holder is only touched while row i is on screen.
            if (viewHolderHashMap.containsKey(editionId) && i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                if (issuesArrayList.get(0).getEditionId().equalsIgnoreCase(editionId)) {
                    TopViewHolder purchaseIssueHolder = (TopViewHolder) viewHolderHashMap.get(editionId);
                    purchaseIssueHolder.readDownloadProgressImageView.setImageResource(R.drawable.downloadstop);
                    purchaseIssueHolder.downloadProgressTextView.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
                } else {
                    MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
                    purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                }
            }

        }


        /**
         * Resets the shared Issues to "0". If the row is visible, it restores the not-downloaded
         * state: text, bar at 0 and shown again, download icon visible and complete icon hidden.
         */
        public void notifyIssueDeleted(String editionId) {

            if (viewHolderHashMap.containsKey(editionId)) {
                int i;
                for (i = 0; i < issuesArrayList.size(); i++) {
                    if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issuesArrayList.get(i).setDownnloadPercentage("0");
                        break;
                    }
                }
                if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {

                    if (i==0){

                        TopViewHolder purchaseIssueHolder = (TopViewHolder) viewHolderHashMap.get(editionId);
                        purchaseIssueHolder.downloadProgressTextView.setText(getResources().getString(R.string.notdownloaded));
                        purchaseIssueHolder.readProgressBar.setProgress(0);
                        purchaseIssueHolder.readDownloadCompleteImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.readDownloadProgressImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.readDownloadProgressImageView.setImageResource(R.drawable.download);
                        purchaseIssueHolder.readProgressBar.setVisibility(View.VISIBLE);
                    }

                    else {
                        MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                        purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Shows live progress on a visible cached row. Empty and "0" values are ignored before the
         * model is touched. "100" switches to the complete state. Other values are parsed, so "45"
         * sets the bar to 45 and the bold italic text to "45% " followed by the downloading
         * string; text that does not parse shows 0.
         */
        public void updateDownloadPercentage(String editionID,String downloadPercentage) {
            if (viewHolderHashMap.containsKey(editionID)&& !downloadPercentage.isEmpty() && !downloadPercentage.equals("0")) {
                int i;
                for (i=0;i<issuesArrayList.size();i++){
                    if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionID)) {
                        issuesArrayList.get(i).setDownnloadPercentage(downloadPercentage);
                        break;
                    }
                }
                if (i>=mListLayoutManager.findFirstVisibleItemPosition() && i<=mListLayoutManager.findLastVisibleItemPosition()){

                    if (i==0){
                        TopViewHolder purchaseIssueHolder = (TopViewHolder) viewHolderHashMap.get(editionID);

                        if (downloadPercentage.equalsIgnoreCase("0") || downloadPercentage.isEmpty()) {
                            purchaseIssueHolder.downloadProgressTextView.setText(Html.fromHtml("<b><i>" + "0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            purchaseIssueHolder.readProgressBar.setProgress(0);
                        }
                        else {
                            if (downloadPercentage.equalsIgnoreCase("100")){
                                purchaseIssueHolder.readDownloadProgressImageView.setVisibility(View.GONE);
                                purchaseIssueHolder.readProgressBar.setVisibility(View.GONE);
                                purchaseIssueHolder.readDownloadCompleteImageView.setVisibility(View.VISIBLE);
                                purchaseIssueHolder.downloadProgressTextView.setText("100% "+getResources().getString(R.string.downloaded));
                            }
                            else {
                                int percentage=0;

                                try{
                                    percentage=Integer.parseInt(downloadPercentage);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                purchaseIssueHolder.downloadProgressTextView.setText(Html.fromHtml("<b><i>" + percentage+ "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                                purchaseIssueHolder.readProgressBar.setProgress(percentage);
                            }
                        }
                    }
                    else if (i>=mListLayoutManager.findFirstVisibleItemPosition() && i<=mListLayoutManager.findLastVisibleItemPosition()){
                        MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionID);

                        if (downloadPercentage.equalsIgnoreCase("0") || downloadPercentage.isEmpty()) {
                            purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + "0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                        }
                        else {
                            if (downloadPercentage.equalsIgnoreCase("100")){
                                purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                                purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                                purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                                purchaseIssueHolder.issueDownloadPercentage.setText("100% "+getResources().getString(R.string.downloaded));
                                purchaseIssueHolder.issueDownloadPercentageBar.setProgress(100);
                            }
                            else {
                                int percentage=0;

                                try{
                                    percentage=Integer.parseInt(downloadPercentage);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + percentage+ "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                                purchaseIssueHolder.issueDownloadPercentageBar.setProgress(percentage);
                            }
                        }
                    }
                }
            }
        }


        /**
         * A null or empty list keeps the current subscriptions, but the rebind runs either way. A
         * non-empty list replaces subscribedIssueList and is only appended to readArrayList.
         */
        public void notifySubscription(ArrayList<String> subscribedList) {

            if (subscribedList!=null && subscribedList.size()>0){
                hasToUpdateZerothItem=true;
                subscribedIssueList.clear();
                subscribedIssueList.addAll(subscribedList);
                readArrayList.addAll(subscribedList);
            }

            if (issueListAdapter!=null){
                issueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Empties every list and the holder map. downloadingArrayList may be the holder's own list
         * object, so clearing it also empties the list the holder returned at construction.
         */
        public void clearData(){
            if (viewHolderHashMap!=null){
                viewHolderHashMap.clear();
            }
            issuesArrayList.clear();
            readArrayList.clear();
            subscribedIssueList.clear();
            singleIssueList.clear();
            freeIssueList.clear();
            priceList.clear();
            downloadingArrayList.clear();
        }

        /**
         * Position 0 is the header even when owned. Ids [a, b, c] with readArrayList [c] give
         * types 0, 1 and 2.
         */
        @Override
        public int getItemViewType(int position) {

            Issues issues=issuesArrayList.get(position);

            if (position==0){
                return MOBILE_ZEROTH_ITEM;
            }
            else if (readArrayList.contains(issues.getEditionId())){
                return MOBILE_BACK_PURCHASE_ITEM;
            }
            else{
                return MOBILE_BACK_ITEM;
            }
        }

        /**
         * Glide.clear cancels any pending load for the recycled image view, and the image is then
         * cleared. A reused view therefore cannot show the previous cover or receive a late image.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {

            if (holder!=null){
                if (holder instanceof IssueMobileFragment.MobileBackIssueHolder){
                    MobileBackIssueHolder mobileBackIssueHolder=(MobileBackIssueHolder)holder;
                    ImageView icon=mobileBackIssueHolder.issueImageView;

                    if (icon!=null){
                        Glide.clear(icon);
                        icon.setImageDrawable(null);
                        icon.setImageBitmap(null);
                    }
                }

                else if (holder instanceof IssueMobileFragment.MobileBackIssuePurchaseHolder){
                    MobileBackIssuePurchaseHolder purchaseIssueHolder=(MobileBackIssuePurchaseHolder)holder;
                    ImageView icon=purchaseIssueHolder.issueImageView;

                    if (icon!=null){
                        Glide.clear(icon);
                        icon.setImageDrawable(null);
                        icon.setImageBitmap(null);
                    }
                }

                else if (holder instanceof TopViewHolder){
                    TopViewHolder topViewHolder=(TopViewHolder)holder;
                    ImageView icon=topViewHolder.editionImageView;

                    if (icon!=null){
                        Glide.clear(icon);
                        icon.setImageDrawable(null);
                        icon.setImageBitmap(null);
                    }
                }
            }
            super.onViewRecycled(holder);
        }

        /**
         * Inflates one layout per view type; owned back rows use the purchase-item layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType==MOBILE_ZEROTH_ITEM){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_mobile_top_item, parent, false);

                return new TopViewHolder(v);
            }

            else if (viewType==MOBILE_BACK_PURCHASE_ITEM){
                View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new IssueMobileFragment.MobileBackIssuePurchaseHolder(v);
            }

            else{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_mobile_back_item, parent, false);
                return new IssueMobileFragment.MobileBackIssueHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (getItemViewType(position)==MOBILE_BACK_ITEM){

                IssueMobileFragment.MobileBackIssueHolder mobileBackIssueHolder = (IssueMobileFragment.MobileBackIssueHolder) holder;
                // Listeners capture this bind's position and issue. The list only grows at its
                // end, so earlier positions stay valid until clearData.
                final Issues issue = issuesArrayList.get(position);

                mobileBackIssueHolder.issueTitleView.setText(issue.getEditionName());
                mobileBackIssueHolder.issueDescriptionView.setText(issue.getEditionDescription());
                mobileBackIssueHolder.issuePriceButton.setText(priceList.get(position).getPrice());
                // Loads the high-resolution cover, showing a half-size thumbnail first and the
                // placeholder until then; dontAnimate skips Glide's default fade.
                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(mobileBackIssueHolder.issueImageView);

                mobileBackIssueHolder.issueDescriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayDescription(position);
                    }
                });

                mobileBackIssueHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoReaderScreen(issue.getEditionId(),position+"");
                    }
                });

                mobileBackIssueHolder.issueImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoReaderScreen(issue.getEditionId(),position+"");
                    }
                });


                // The price button is shown unless the price identifier is null or "-1".
                if (issue.getEditionPriceIdentifier()!=null && !(issue.getEditionPriceIdentifier().equals("-1"))) {
                    mobileBackIssueHolder.issuePriceButton.setVisibility(View.VISIBLE);
                }
                else {
                    mobileBackIssueHolder.issuePriceButton.setVisibility(View.GONE);
                }



                mobileBackIssueHolder.issuePriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Buying needs a signed-in user; otherwise the tap opens login. The price
                        // and payment flag come from the price entry at this position.
                        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {

                            singleIssuePurchase(priceList.get(position).getPrice(),issue,priceList.get(position).isPaymentThroughGoogle());
                        }
                        else {
                            gotoLoginScreen();
                        }
                    }
                });

            }

            else if (getItemViewType(position)==MOBILE_BACK_PURCHASE_ITEM){

                final IssueMobileFragment.MobileBackIssuePurchaseHolder purchaseIssueHolder = (IssueMobileFragment.MobileBackIssuePurchaseHolder) holder;
                final Issues issue = issuesArrayList.get(position);
                purchaseIssueHolder.issueTitleView.setText(issue.getEditionName());
                purchaseIssueHolder.issueDescriptionView.setText(issue.getEditionDescription());
                purchaseIssueHolder.issueDescriptionView.setMaxLines(5);

                // Waiting or downloading: stop icon, bar at the stored percentage (0 if it is not
                // a number) and the waiting text.
                if (downloadingArrayList.contains(issue.getEditionId())){

                    purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);

                    int  progressDetail = 0;
                    try {
                        progressDetail = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchaseIssueHolder.issueDownloadPercentageBar.setProgress(progressDetail);
                    purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
                }
                else {

                    // A stored "0" or empty value means not downloaded, and "100" shows the
                    // complete icon with no bar. Any other value, such as "60", shows "60% "
                    // followed by the downloaded string and a bar at 60.
                    if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                        purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                    }
                    else {
                        if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                            purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                            purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                            purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                        }
                        else {

                            int percentage=0;

                            try{
                                percentage=Integer.parseInt(issue.getDownloadPercentage());
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }

                            purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                            purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                            purchaseIssueHolder.issueDownloadPercentage.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(percentage);
                        }
                    }
                }

                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(purchaseIssueHolder.issueImageView);


                purchaseIssueHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A signed-in download tap gets its status from list membership, in the
                        // order subscribed, single, free. Signed-out users go to login.
                        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {
                            if (subscribedIssueList.contains(issue.getEditionId())) {
                                startDownload(issue, "3", userDetails.getUserID());
                            } else if (singleIssueList.contains(issue.getEditionId())) {
                                startDownload(issue, "4", userDetails.getUserID());
                            } else if (freeIssueList.contains(issue.getEditionId())) {
                                startDownload(issue, "5", userDetails.getUserID());
                            }
                        }
                        else {
                            gotoLoginScreen();
                        }
                    }
                });

                purchaseIssueHolder.issueDescriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayDescription(position);
                    }
                });

                purchaseIssueHolder.issueReadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reading an owned back issue needs sign-in; the cover tap below applies
                        // the same rule.
                        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {
                            gotoReaderScreen(issue.getEditionId(),position+"");
                        }
                        else {
                            gotoLoginScreen();
                        }
                    }
                });

                purchaseIssueHolder.issueImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {
                            gotoReaderScreen(issue.getEditionId(),position+"");
                        }
                        else {
                            gotoLoginScreen();
                        }
                    }
                });

                // Registers this holder for live download updates. A later bind of another row
                // with this holder adds a new key but does not remove this one.
                viewHolderHashMap.put(issue.getEditionId(),purchaseIssueHolder);


            }

            else if (getItemViewType(position)==MOBILE_ZEROTH_ITEM){
                TopViewHolder topViewHolder = (TopViewHolder) holder;
                final Issues issue = issuesArrayList.get(0);
                topViewHolder.editionDateView.setText(issue.getEditionName());
                topViewHolder.magazineTitleView.setText(magazineData.getMag_Name());
                // The header's price text always comes from the first price entry.
                topViewHolder.issuePriceButton.setText(priceList.get(0).getPrice());
                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(topViewHolder.editionImageView);

                // The layout is recomputed only after a state event; until then, the layout
                // setPurchaseLayout applied when the holder was created stays.
                if (hasToUpdateZerothItem){
                    hasToUpdateZerothItem=false;
                    updateZerothItem(topViewHolder);
                }

                // Download state is drawn only when the newest issue is owned, using the same
                // rules as owned back rows.
                if (readArrayList.contains(issue.getEditionId())) {
                    if (downloadingArrayList.contains(issue.getEditionId())) {

                        topViewHolder.readDownloadCompleteImageView.setVisibility(View.GONE);
                        topViewHolder.readDownloadProgressImageView.setVisibility(View.VISIBLE);
                        topViewHolder.readDownloadProgressImageView.setImageResource(R.drawable.downloadstop);

                        int  progressDetail = 0;
                        try {
                            progressDetail = Integer.parseInt(issue.getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        topViewHolder.readProgressBar.setProgress(progressDetail);
                        topViewHolder.downloadProgressTextView.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
                    }
                    else {

                        if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                            topViewHolder.readDownloadCompleteImageView.setVisibility(View.GONE);
                            topViewHolder.readDownloadProgressImageView.setVisibility(View.VISIBLE);
                            topViewHolder.readProgressBar.setVisibility(View.VISIBLE);
                            topViewHolder.readDownloadProgressImageView.setImageResource(R.drawable.download);
                            topViewHolder.downloadProgressTextView.setText(getResources().getString(R.string.notdownloaded));
                            topViewHolder.readProgressBar.setProgress(0);
                        }

                        else {
                            if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                                topViewHolder.readDownloadProgressImageView.setVisibility(View.GONE);
                                topViewHolder.readDownloadCompleteImageView.setVisibility(View.VISIBLE);
                                topViewHolder.readProgressBar.setVisibility(View.GONE);
                                topViewHolder.downloadProgressTextView.setText("100% " + getResources().getString(R.string.downloaded));
                            }
                            else {

                                int percentage=0;

                                try{
                                    percentage=Integer.parseInt(issue.getDownloadPercentage());
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                topViewHolder.readDownloadCompleteImageView.setVisibility(View.GONE);
                                topViewHolder.readDownloadProgressImageView.setVisibility(View.VISIBLE);
                                topViewHolder.readProgressBar.setVisibility(View.VISIBLE);
                                topViewHolder.readDownloadProgressImageView.setImageResource(R.drawable.download);

                                topViewHolder.downloadProgressTextView.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                                topViewHolder.readProgressBar.setProgress(percentage);
                            }
                        }
                    }
                }

                // Cached like owned rows, so download events can reach the header.
                viewHolderHashMap.put(issue.getEditionId(),topViewHolder);
            }
        }

        @Override
        public int getItemCount() {
            return issuesArrayList.size();
        }

        /**
         * Exposes the holder map. The fragment's containsKey checks use it to skip editions never
         * bound as owned or header rows.
         */
        public SimpleArrayMap<String, RecyclerView.ViewHolder> getList() {
            return viewHolderHashMap;
        }

        public void updateUserDetails(UserDetails userDetails) {
            // No rebind happens, because the click handlers read userDetails at the moment of the
            // tap.
            this.userDetails=userDetails;
        }

        public void showSubscriptionFragment() {
            try {
                // If the list is empty, the IndexOutOfBoundsException is caught. If the header was
                // never bound, the map returns null and nothing is clicked.
                TopViewHolder topViewHolder = (TopViewHolder) viewHolderHashMap.get(issuesArrayList.get(0).getEditionId());
                if (topViewHolder!=null) {
                    topViewHolder.issueSubscribeButton.performClick();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Header row for the newest issue. Its click handlers are set once here and read
         * issuesArrayList.get(0), priceList.get(0) and userDetails at tap time, so they follow
         * later data changes. The price button's visibility, by contrast, is fixed when the holder
         * is created.
         */
        private class TopViewHolder extends RecyclerView.ViewHolder {

            TextView magazineTitleView;
            TextView editionDateView;
            ImageView editionImageView;
            TextView downloadProgressTextView;
            FrameLayout readDownloadLayout;
            ProgressBar readProgressBar;
            ImageView readDownloadProgressImageView;
            ImageView readDownloadCompleteImageView;
            LinearLayout mobileSubscribeLayout;
            LinearLayout mobileInfoLayout;
            LinearLayout mobileReadLayout;
            LinearLayout mobileDownloadPercentageView;
            LinearLayout mobileTopPreviewLayout;
            LinearLayout mobileShareFacebook,mobileShareTwitter,mobileShareWhatsApp,mobileShareShowMore;
            AppCompatButton issuePriceButton;
            AppCompatButton issuePreviewButton;
            AppCompatButton issueSubscribeButton;
            AppCompatButton issueReadButton;
            CardView topView;
            TextView offerTextView;
            LinearLayout mobileOfferLayout;
            LinearLayout mBaseLayout;

            public TopViewHolder(View itemView) {
                super(itemView);

                topView=(CardView) itemView.findViewById(R.id.top_view_mobile_card_view);
                mBaseLayout=(LinearLayout)itemView.findViewById(R.id.top_issue_mobile_mainLayout);
                mobileShareFacebook=(LinearLayout) itemView.findViewById(R.id.mobile_facebook);
                mobileShareTwitter=(LinearLayout) itemView.findViewById(R.id.mobile_twitter);
                mobileShareWhatsApp=(LinearLayout) itemView.findViewById(R.id.mobile_whatsapp);
                mobileShareShowMore=(LinearLayout) itemView.findViewById(R.id.mobile_showmore);

                mobileSubscribeLayout=(LinearLayout) itemView.findViewById(R.id.top_issue_subscribe_Layout);
                mobileInfoLayout=(LinearLayout) itemView.findViewById(R.id.info_layout);
                mobileReadLayout=(LinearLayout) itemView.findViewById(R.id.top_issue_Read_Layout);
                mobileDownloadPercentageView=(LinearLayout) itemView.findViewById(R.id.mobile_top_issue_download_percentage_layout);
                mobileTopPreviewLayout=(LinearLayout) itemView.findViewById(R.id.top_issue_previewLayout);
                mobileOfferLayout=(LinearLayout) itemView.findViewById(R.id.top_issue_mobile_offerlayout);
                readDownloadLayout = (FrameLayout) itemView.findViewById(R.id.top_issue_read_layout_downloadLayout);
                offerTextView=(TextView)itemView.findViewById(R.id.top_issue_mobile_offertextView);
                magazineTitleView=(TextView)itemView.findViewById(R.id.top_issue_magazine_name);
                editionDateView=(TextView)itemView.findViewById(R.id.topissue_date);
                downloadProgressTextView=(TextView)itemView.findViewById(R.id.mobile_top_issue_download_percentage);
                issuePriceButton=(AppCompatButton)itemView.findViewById(R.id.top_issue_price);
                issuePreviewButton=(AppCompatButton)itemView.findViewById(R.id.top_issue_preview_textView);
                issueSubscribeButton=(AppCompatButton)itemView.findViewById(R.id.top_issue_preview_subscribe);
                issueReadButton=(AppCompatButton)itemView.findViewById(R.id.top_issue_read_Layout_read);
                editionImageView = (ImageView) itemView.findViewById(R.id.topIssue_mobile_imageView);
                readProgressBar = (ProgressBar) itemView.findViewById(R.id.top_issue_read_Layout_downloadProgress);
                readDownloadProgressImageView = (ImageView) itemView.findViewById(R.id.top_issue_mobile_readLayout_download);
                readDownloadCompleteImageView = (ImageView) itemView.findViewById(R.id.top_issue_mobile_readLayout_download_complete);

                // Runs after all views are found, because it sets their visibility and the card
                // size.
                setPurchaseLayout();

                // The title, info area and date all open the description of issue 0, which
                // includes the magazine's name and description.
                magazineTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayDescription(0);
                    }
                });

                mobileInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayDescription(0);
                    }
                });

                editionDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayDescription(0);
                    }
                });

                issueSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String issuePrice="";
                        // Uses the same whitespace split as startSubscription: "USD 2.99" passes
                        // "2.99". The host is called with hasFreeTrial false.
                        if (priceList.get(0).getPrice()!=null && !priceList.get(0).getPrice().isEmpty() && !priceList.get(0).getPrice().equalsIgnoreCase("BUY")){
                            String []temp=priceList.get(0).getPrice().split("\\s");
                            if (temp!=null && temp.length>1){
                                issuePrice=temp[1];
                            }
                        }

                        showSubscription(magazineData.getMag_Name(),issueDetailsHolder.getForexPrice(), issuePrice,false);
                    }
                });

                readDownloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A signed-in tap delegates to startDownloadFromReader, so the status
                        // follows list membership.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            startDownloadFromReader(issuesArrayList.get(0).getEditionId());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });

                issueReadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {
                            // The header always passes "0" as the position.
                            gotoReaderScreen(issuesArrayList.get(0).getEditionId(),0+"");
                        }
                        else {
                            gotoLoginScreen();
                        }
                    }
                });

                issuePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preview opens the reader without sign-in.
                        gotoReaderScreen(issuesArrayList.get(0).getEditionId(),0+"");
                    }
                });

                editionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cover tap: an owned or free newest issue requires sign-in. Otherwise the
                        // cover opens the reader directly, as the preview button does.
                        if (readArrayList.contains(issuesArrayList.get(0).getEditionId())||(freeIssueList.contains(issuesArrayList.get(0).getEditionId()))) {
                            if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {
                                gotoReaderScreen(issuesArrayList.get(0).getEditionId(),0+"");
                            }
                            else {
                                gotoLoginScreen();
                            }
                        }
                        else {
                            gotoReaderScreen(issuesArrayList.get(0).getEditionId(),0+"");
                        }
                    }
                });

                mobileShareFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The four share views pass types 1, 2, 3 and 4, each with the cover URL
                        // of issue 0.
                        onSharingTapped(issuesArrayList.get(0).getHighRes(), 1);
                    }
                });

                mobileShareTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSharingTapped(issuesArrayList.get(0).getHighRes(), 2);
                    }
                });


                mobileShareWhatsApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSharingTapped(issuesArrayList.get(0).getHighRes(), 3);
                    }
                });

                mobileShareShowMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSharingTapped(issuesArrayList.get(0).getHighRes(), 4);
                    }
                });

                // Visible only for a non-null, non-empty identifier other than "-1", and decided
                // once, when the header holder is created.
                if (issuesArrayList.get(0).getEditionPriceIdentifier()!=null && !issuesArrayList.get(0).getEditionPriceIdentifier().isEmpty() && !issuesArrayList.get(0).getEditionPriceIdentifier().equals("-1")) {
                    issuePriceButton.setVisibility(View.VISIBLE);
                }
                else {
                    issuePriceButton.setVisibility(View.GONE);
                }

                issuePriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") ) {
                            singleIssuePurchase(priceList.get(0).getPrice(),issuesArrayList.get(0),priceList.get(0).isPaymentThroughGoogle());
                        }
                        else {
                            gotoLoginScreen();
                        }
                    }
                });

                offerTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        String issuePrice="";

                        if (priceList.get(0).getPrice()!=null && !priceList.get(0).getPrice().isEmpty() && !priceList.get(0).getPrice().equalsIgnoreCase("BUY")){
                            String []temp=priceList.get(0).getPrice().split("\\s");
                            if (temp!=null && temp.length>1){
                                issuePrice=temp[1];
                            }
                        }

                        // Offer tap: trial "1" with subscription "1" opens the subscription with
                        // the free trial, and subscription "1" alone opens it without. Otherwise
                        // nothing happens.
                        if (magazineData.getIsFreeTrialAvailable()!=null && !magazineData.getIsFreeTrialAvailable().isEmpty() && magazineData.getIsFreeTrialAvailable()
                                .equals("1") && magazineData.getIsSubAvailable()!=null && !magazineData.getIsSubAvailable().isEmpty() &&
                                magazineData.getIsSubAvailable().equals("1")){
                            showSubscription(magazineData.getMag_Name(),issueDetailsHolder.getForexPrice(), issuePrice,true);
                        }
                        else if(magazineData.getIsSubAvailable()!=null && !magazineData.getIsSubAvailable().isEmpty() && magazineData.getIsSubAvailable().equals("1")){
                            showSubscription(magazineData.getMag_Name(),issueDetailsHolder.getForexPrice(), issuePrice,false);
                        }
                    }
                });
            }

            /**
             * Sets the initial header layout with the same branches as updateZerothItem, but
             * without the sign-in test and without hiding sections first, so ownership alone
             * decides. A free newest issue therefore gets the owned layout even when signed out.
             */
            void setPurchaseLayout(){
                if (readArrayList.contains(issuesArrayList.get(0).getEditionId())){
                    if ((freeIssueList.contains(issuesArrayList.get(0).getEditionId())) || (singleIssueList.contains(issuesArrayList.get(0).getEditionId()))){
                        if (!subscribedIssueList.contains(issuesArrayList.get(0).getEditionId())){
                            mobileOfferLayout.setVisibility(View.VISIBLE);
                            offerTextView.setText(magazineData.getMag_Notes());
                            if (magazineData.getMag_Notes()!=null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")){
                                if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")){
                                    mobileReadLayout.setVisibility(View.VISIBLE);
                                    mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                                    mobileSubscribeLayout.setVisibility(View.VISIBLE);

                                    topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.95)));
                                    topView.setMinimumHeight((int) (mScreenHeight * 0.95));
                                    mBaseLayout.setWeightSum(128);
                                }
                                else{
                                    mobileReadLayout.setVisibility(View.VISIBLE);
                                    mobileDownloadPercentageView.setVisibility(View.VISIBLE);

                                    topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.88)));
                                    topView.setMinimumHeight((int) (mScreenHeight * 0.88));
                                    mBaseLayout.setWeightSum(116);
                                }
                            }
                            else{
                                if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")){
                                    mobileReadLayout.setVisibility(View.VISIBLE);
                                    mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                                    mobileSubscribeLayout.setVisibility(View.VISIBLE);

                                    topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.9)));
                                    topView.setMinimumHeight((int) (mScreenHeight * 0.9));
                                    mBaseLayout.setWeightSum(120);
                                }
                                else{
                                    mobileReadLayout.setVisibility(View.VISIBLE);
                                    mobileDownloadPercentageView.setVisibility(View.VISIBLE);

                                    topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.8)));
                                    topView.setMinimumHeight((int) (mScreenHeight * 0.8));
                                    mBaseLayout.setWeightSum(108);
                                }
                            }
                        }
                        else {
                            mBaseLayout.setWeightSum(108);

                            topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                            topView.setMinimumHeight((int) (mScreenHeight * 0.78));

                            mobileReadLayout.setVisibility(View.VISIBLE);
                            mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mBaseLayout.setWeightSum(108);

                        topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                        topView.setMinimumHeight((int) (mScreenHeight * 0.78));

                        mobileReadLayout.setVisibility(View.VISIBLE);
                        mobileDownloadPercentageView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (magazineData.getMag_Notes()!=null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {

                        if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.78)));
                            topView.setMinimumHeight((int) (mScreenHeight * 0.78));
                            mBaseLayout.setWeightSum(111);
                            mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            mobileSubscribeLayout.setVisibility(View.GONE);
                            mobileOfferLayout.setVisibility(View.VISIBLE);
                            offerTextView.setText(magazineData.getMag_Notes());
                        } else {
                            topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.85)));
                            topView.setMinimumHeight((int) (mScreenHeight * 0.85));
                            mBaseLayout.setWeightSum(123);
                            mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            mobileSubscribeLayout.setVisibility(View.VISIBLE);
                            mobileOfferLayout.setVisibility(View.VISIBLE);
                            offerTextView.setText(magazineData.getMag_Notes());
                        }
                    } else {
                        if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.73)));
                            topView.setMinimumHeight((int) (mScreenHeight * 0.73));
                            mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            mobileSubscribeLayout.setVisibility(View.GONE);
                            mBaseLayout.setWeightSum(103);
                        } else {
                            topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.8)));
                            topView.setMinimumHeight((int) (mScreenHeight * 0.8));
                            mobileTopPreviewLayout.setVisibility(View.VISIBLE);
                            mobileSubscribeLayout.setVisibility(View.VISIBLE);
                            mBaseLayout.setWeightSum(115);
                        }
                    }
                }
            }
        }
    }


    /**
     * Adds vertical spacing between rows: the first row gets 10 dp above it and the others 4 dp,
     * and every row gets 4 dp below. Adjacent rows therefore end up 8 dp apart.
     */
    class ItemSpace extends RecyclerView.ItemDecoration {

        int space;

        public ItemSpace() {
            // Computed once, when the decoration is created in onCreateView while the fragment is
            // attached to its activity.
            space = (int) Utility.convertDpToPixel(4, getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // A view that is being removed may report RecyclerView.NO_POSITION, which is -1, and
            // then gets the 4 dp gap.
            int position = parent.getChildAdapterPosition(view);

            if (position == 0) {
                outRect.top = (int) Utility.convertDpToPixel(10, getActivity());
            }

            else {
                outRect.top = space;
            }
            outRect.bottom = space;
        }
    }
}
