/*
 * Shows a magazine's special issues in a vertical list and keeps each row in step with purchase,
 * login and download events. On the first view creation it fades in a progress wheel and starts
 * GetMagazineSpecialIssuesTask for MainActivity.magazine_id. onSpecialIssueCompleted stores the
 * issues and prices in the shared IssueDetailsHolder, asks the host for a price check and only
 * then builds the adapter. After that, the host activity (which must implement IssueInterface)
 * pushes updates through the public notify and update methods, which write to the holder and
 * forward to the adapter. The adapter rewrites visible rows in place through holders it has
 * registered by edition id.
 */
package com.garvalix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.evrorex.msidergisi.MainActivity;
import com.evrorex.msidergisi.R;
import com.garvalix.model.GetPriceFromIdentifier;
import com.garvalix.model.IssueDetailsHolder;
import com.garvalix.model.Issues;
import com.garvalix.model.PurchaseNotifyModel;
import com.garvalix.model.SingleIssuePrice;
import com.garvalix.model.UserDetails;
import com.garvalix.tasks.GetMagazineSpecialIssuesTask;
import com.garvalix.utils.Utility;
import com.garvalix.views.MProgress;

import java.util.ArrayList;

/**
 * Results of the special-issue task arrive through the two callbacks at the bottom of the class.
 * Every public update method returns early while the fragment is not added, so pushes from the
 * host that come before attach or after detach are dropped.
 */
public class SpecialIssueMobileFragment extends Fragment implements GetMagazineSpecialIssuesTask.IGetMagazineSpecialIssueTask {

    /**
     * Null until setUi runs after a successful load and again after onDestroy. Each forwarding
     * method checks it, so updates that arrive before the load only reach the holder.
     */
    private IssueListAdapter specialIssueListAdapter;
    private RecyclerView specialIssueListView;
    /**
     * State shared with the host through the arguments. The adapter copies its lists once at
     * construction, so a later change here reaches the rows only through the matching adapter
     * call.
     */
    private IssueDetailsHolder issueDetailsHolder;
    /**
     * Kept across onCreateView calls so a re-created view returns the same hierarchy and does not
     * start the task a second time.
     */
    private View view;
    private LinearLayoutManager mListLayoutManager;
    private MProgress mProgress;
    /**
     * Set in onAttach and cleared in onDetach. Every helper that calls the host checks it for
     * null, so row clicks after detach do nothing.
     */
    private IssueInterface issueInterface;
    /**
     * View-type codes returned by getItemViewType: 1 is a row that can be bought, 2 is an owned or
     * free row with download and read controls.
     */
    private final int MOBILE_BACK_ITEM = 1;
    private final int MOBILE_BACK_PURCHASE_ITEM = 2;
    /**
     * Both screen sizes are captured in onCreateView before any view holder exists. The holders
     * size their cards from them.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public SpecialIssueMobileFragment() {
    }


    /**
     * The holder travels in the arguments bundle under "IssueHolder", the same key onCreate reads,
     * so the framework can re-create the fragment with the same data.
     */
    public static SpecialIssueMobileFragment newInstance(IssueDetailsHolder issueDetailsHolder) {
        SpecialIssueMobileFragment specialIssueMobileFragment = new SpecialIssueMobileFragment();
        Bundle args = new Bundle();
        args.putParcelable("IssueHolder", issueDetailsHolder);
        specialIssueMobileFragment.setArguments(args);
        return specialIssueMobileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was built without newInstance, the holder stays null.
        if (getArguments() != null) {
            issueDetailsHolder = getArguments().getParcelable("IssueHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout, reads the screen size and starts the load.
        // Later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_special_issue, container, false);
            specialIssueListView = (RecyclerView) view.findViewById(R.id.special_issue_list_view);
            mProgress = (MProgress) view.findViewById(R.id.special_issue_progress_wheel);

            // The same layout manager is later used by the adapter's row updates to test whether
            // an edition's position is on screen.
            mListLayoutManager = new LinearLayoutManager(getActivity());
            mListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            mScreenWidth = displayMetrics.widthPixels;
            mScreenHeight = displayMetrics.heightPixels;

            // The list fades out and the wheel fades in before the load starts, so an empty list
            // is never shown while loading.
            displayFragmentProgress();

            // The task is given this fragment as its callback and the magazine id held by
            // MainActivity. Its result comes back through onSpecialIssueCompleted or
            // onSpecialIssueFailed.
            new GetMagazineSpecialIssuesTask(this, MainActivity.magazine_id);

        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity does not implement
        // IssueInterface.
        if (context instanceof Activity) {
            issueInterface = (IssueInterface) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        issueInterface = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's caches are emptied, and the list drops its adapter and layout manager, so
        // the list no longer holds them once the fragment is destroyed.
        if (specialIssueListAdapter != null) {
            specialIssueListAdapter.clear();
        }
        if (specialIssueListView != null) {
            specialIssueListView.setAdapter(null);
            specialIssueListView.setLayoutManager(null);
            specialIssueListView.clearOnScrollListeners();
            specialIssueListView.addItemDecoration(null);
            specialIssueListView = null;
        }
        specialIssueListAdapter = null;
    }

    private void displayFragmentProgress() {
        // Both animations use the platform's long animation time. The wheel becomes VISIBLE only
        // when its fade-in ends.
        specialIssueListView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        mProgress.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void closeFragmentProgress() {
        // getResources needs the fragment to be attached, so the fade is skipped if the fragment
        // was removed before the load finished.
        if (isAdded()) {
            if (specialIssueListView != null) {
                specialIssueListView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            }
            if (mProgress != null) {
                mProgress.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // GONE is applied only after the fade-out ends, so the wheel stops
                                // taking layout space without cutting the animation short.
                                mProgress.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Looks up the issue at the bound row's position in the holder's list, which has the same
     * order as the adapter's copy. A lookup that throws is caught and leaves issues null, so
     * nothing is shown. The host receives two empty strings and then the edition's name and
     * description.
     */
    private void displayDescription(int position) {
        Issues issues = null;
        if (issueInterface != null) {
            try {
                issues = issueDetailsHolder.getSpecialIssueList().get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (issues != null) {
                issueInterface.displayMagDescription("", "", issues.getEditionName(), issues.getEditionDescription());
            }
        }
    }

    /**
     * The adapter is not rebound here. The click handlers read the adapter's userDetails when the
     * tap happens, so the new user takes effect on the next click.
     */
    public void updateUserDetails(UserDetails userDetails) {
        if (isAdded()) {
            if (issueDetailsHolder != null) {
                issueDetailsHolder.setUserDetails(userDetails);
            }
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.updateUserDetails(userDetails);
            }
        }
    }

    private void startDownload(Issues issues, String downloadReason, String userId) {
        if (issueInterface != null) {
            // The download reason and user id are passed through unchanged, and the two boolean
            // flags are always true from this screen.
            issueInterface.startIssueDownload(issues, downloadReason, userId, true, true);
        }
    }

    private void singleIssuePurchase(String price, Issues issues, boolean paymentThroughGoogle) {
        if (issueInterface != null) {
            // The holder's forex price is attached to every purchase request made from this list.
            issueInterface.singleIssuePurchase(price, issues, paymentThroughGoogle, issueDetailsHolder.getForexPrice());
        }
    }

    private void gotoLoginScreen() {
        if (issueInterface != null) {
            issueInterface.gotoLoginActivity();
        }
    }

    /**
     * The price list is replaced in both the holder and the adapter. The adapter then rebinds
     * every row, so the price buttons show the new values.
     */
    public void updatePriceList(ArrayList<SingleIssuePrice> singleIssuePriceList) {
        if (isAdded()) {
            if (issueDetailsHolder != null) {
                issueDetailsHolder.setSpecialIssuePriceList(singleIssuePriceList);
            }
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.updatePriceList(singleIssuePriceList);
            }
        }
    }

    /**
     * New purchases are appended to the holder's list, and the whole accumulated list goes to the
     * adapter. The adapter replaces its bought-id list with it and adds the ids to purchaseList,
     * so those rows switch to the owned row type.
     */
    public void notifySingleIssue(PurchaseNotifyModel purchaseNotifyModel) {
        if (isAdded()) {
            if (issueDetailsHolder != null) {
                issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
            }
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifySingleIssuePurchase(issueDetailsHolder.getSingleIssuePurchasedList());
            }
        }

    }

    /**
     * Clears the holder's purchases and stores the logged-out user details. The adapter then falls
     * back to showing only the free editions as owned.
     */
    public void notifyLogout(UserDetails userDetails) {
        if (issueDetailsHolder != null && isAdded()) {
            issueDetailsHolder.getSingleIssuePurchasedList().clear();
            issueDetailsHolder.setUserDetails(userDetails);
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyLogout(issueDetailsHolder);
            }
        }
    }

    /**
     * The login's purchases are appended to the holder and its user details replace the current
     * ones. The adapter then adds the same purchases to its own lists and rebinds.
     */
    public void notifyLogin(PurchaseNotifyModel purchaseNotifyModel) {
        if (issueDetailsHolder != null && isAdded()) {
            issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
            issueDetailsHolder.setUserDetails(purchaseNotifyModel.getUserDetails());
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyLogin(issueDetailsHolder);
            }
        }
    }

    /**
     * Acts only for editions whose owned row has been bound at least once. A non-empty percentage
     * is written to the holder's matching issue. Then "100" marks the row complete, and any other
     * value updates the row and asks the adapter to start the download. For example, "40" updates
     * the row to 40% and then starts the download with reason "4" or "5".
     */
    public void notifyDownloadFromReader(String editionId, String downloadPercentage) {
        if (isAdded()) {
            if (specialIssueListAdapter != null && specialIssueListAdapter.getList().containsKey(editionId)) {
                for (Issues issue : issueDetailsHolder.getSpecialIssueList()) {
                    if (issue.getEditionId().equalsIgnoreCase(editionId)) {
                        if (downloadPercentage != null && !downloadPercentage.isEmpty()) {
                            issue.setDownnloadPercentage(downloadPercentage);
                        }
                        break;
                    }
                }

                // A null percentage is handled as an empty one, which leaves the row's value.
                if (downloadPercentage == null) {
                    downloadPercentage = "";
                }
                // The percentage is compared as text, so only the exact string "100" counts as
                // complete.
                if (downloadPercentage.equalsIgnoreCase("100")) {
                    specialIssueListAdapter.notifyDownloadComplete(editionId);
                } else {
                    specialIssueListAdapter.updateDownloadPercentage(editionId, downloadPercentage);
                }
                // An empty value also reaches startDownloadFromReader, while
                // updateDownloadPercentage above ignores it.
                if (!downloadPercentage.equalsIgnoreCase("100")) {
                    specialIssueListAdapter.startDownloadFromReader(editionId);
                }

            }
        }
    }

    /**
     * Only the adapter's copy and the visible row change; the holder's percentage is left as it
     * was.
     */
    public void notifyDownload(String editionId, String percentage) {
        if (isAdded()) {
            if (specialIssueListAdapter != null && specialIssueListAdapter.getList().containsKey(editionId)) {
                specialIssueListAdapter.updateDownloadPercentage(editionId, percentage);
            }
        }
    }

    /**
     * The holder's queue is replaced even when the edition has no registered row, so a later
     * adapter built from the holder sees the new queue. The adapter's own queue is replaced only
     * for a registered edition.
     */
    public void notifyNewDownload(String editionId, ArrayList<String> downloadingArrayList) {
        if (isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
                }
                if (specialIssueListAdapter.getList().containsKey(editionId)) {
                    specialIssueListAdapter.notifyNewDownload(editionId, downloadingArrayList);
                }
            }
        }
    }

    /**
     * The adapter updates its copy and the row first. Then the holder's issue takes the new
     * percentage when it is non-empty, including "0", which the adapter's own copy skips.
     */
    public void notifyUserDelete(String editionId, String percentage, ArrayList<String> downloadingArrayList) {
        if (isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
                }
                if (specialIssueListAdapter.getList().containsKey(editionId)) {
                    specialIssueListAdapter.notifyDeleteDownload(editionId, percentage, downloadingArrayList);
                    for (int i = 0; i < issueDetailsHolder.getSpecialIssueList().size(); i++) {
                        if (issueDetailsHolder.getSpecialIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
                            if (percentage != null && !percentage.isEmpty()) {
                                issueDetailsHolder.getSpecialIssueList().get(i).setDownnloadPercentage(percentage);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The holder's percentage is reset to "0" whether or not the edition's row was ever bound. The
     * adapter then resets its row only if it is registered.
     */
    public void notifyIssueDeleted(String editionId) {
        if (isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    for (Issues issue : issueDetailsHolder.getSpecialIssueList()) {
                        if (issue.getEditionId().equals(editionId)) {
                            issue.setDownnloadPercentage("0");
                            break;
                        }
                    }
                }
                specialIssueListAdapter.notifyIssueDeleted(editionId);
            }
        }
    }

    /**
     * The holder gets both the new queue and a stored percentage of "100", so an adapter rebuilt
     * from the holder shows the edition as complete.
     */
    public void notifyDownloadComplete(String editionId, ArrayList<String> downloadingArrayList) {
        if (isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
                }
                if (specialIssueListAdapter.getList().containsKey(editionId)) {
                    specialIssueListAdapter.notifyDownloadComplete(editionId, downloadingArrayList);
                }
                for (int i = 0; i < issueDetailsHolder.getSpecialIssueList().size(); i++) {
                    if (issueDetailsHolder.getSpecialIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issueDetailsHolder.getSpecialIssueList().get(i).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    private void gotoReaderScreen(String editionId) {
        if (issueInterface != null) {
            // Opens the reader for the edition with the magazine name from the holder's metadata,
            // always passing "1" as the third argument.
            issueInterface.startReaderActivity(editionId, issueDetailsHolder.getMetaData().getMag_Name(), "1");
        }
    }

    /**
     * Must run after the holder's issue and price lists are set, because the adapter copies them
     * when it is constructed. The list gets 8 dp of left and right padding and the ItemSpace gaps.
     */
    private void setUi() {
        specialIssueListView.setLayoutManager(mListLayoutManager);
        specialIssueListView.setHasFixedSize(false);
        specialIssueListView.setPadding((int) Utility.convertDpToPixel(8, getActivity()), 0, (int) Utility.convertDpToPixel(8, getActivity()), 0);
        specialIssueListView.addItemDecoration(new ItemSpace());
        specialIssueListAdapter = new IssueListAdapter(issueDetailsHolder);
        specialIssueListView.setAdapter(specialIssueListAdapter);
    }

    /**
     * Stores both lists, hides the wheel, then describes the whole range to the host for a price
     * check. For example, 6 issues give start 0 and end 6 with the special-issue flag set. The
     * adapter is built last. updatePriceList is the entry point that later replaces prices in both
     * the holder and the adapter.
     */
    @Override
    public void onSpecialIssueCompleted(ArrayList<Issues> specialIssueList, ArrayList<SingleIssuePrice> priceList) {
        if (isAdded()) {
            issueDetailsHolder.setSpecialIssueList(specialIssueList);
            issueDetailsHolder.setSpecialIssuePriceList(priceList);
            closeFragmentProgress();

            GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
            getPriceFromIdentifier.setStartPosition(0);
            getPriceFromIdentifier.setEndPosition(specialIssueList.size());
            getPriceFromIdentifier.setSpecialIssue(true);
            getPriceFromIdentifier.setForexPrice(issueDetailsHolder.getForexPrice());
            getPriceFromIdentifier.setIssuesArrayList(specialIssueList);
            if (issueInterface != null) {
                issueInterface.checkForIssuePriceList(getPriceFromIdentifier);
            }
            // The adapter is created with the price list that arrived with the issues.
            setUi();
        }
    }

    @Override
    public void onSpecialIssueFailed() {
        if (isAdded()) {
            closeFragmentProgress();
        }
    }

    /**
     * The first row gets 10 dp above it and every other row 4 dp. Every row gets 4 dp below, so
     * adjacent rows sit 4 + 4 = 8 dp apart.
     */
    class ItemSpace extends RecyclerView.ItemDecoration {

        /**
         * Converted once when the decoration is created, which requires an attached activity.
         * setUi only runs after the isAdded check.
         */
        int space = (int) Utility.convertDpToPixel(4, getActivity());

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A view with no adapter position gets -1, which is not 0, so it receives the normal
            // top space.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = (int) Utility.convertDpToPixel(10, getActivity());
            } else {
                outRect.top = space;
            }
            outRect.bottom = space;
        }
    }

    /**
     * Holds per-edition state as id lists. purchaseList holds bought and free ids and decides the
     * row type. singleIssueList and freeIssueList decide the download reason. The downloading list
     * marks rows as waiting. Owned-row holders are kept by edition id so progress events can
     * rewrite a row on screen without rebinding it.
     */
    class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Filled only in onBindViewHolder for owned rows, and emptied only by clear(). Entries can
         * outlive the row they were bound for, which is why each row update also checks that the
         * edition's position is within the visible range.
         */
        private SimpleArrayMap<String, RecyclerView.ViewHolder> viewHolderHashMap = new SimpleArrayMap<>();
        private ArrayList<Issues> issuesArrayList = new ArrayList<>();
        /**
         * Bought ids plus free ids. Ids can be appended more than once by purchase and login
         * events. contains() is the only query, so duplicates do not change the row type.
         */
        private ArrayList<String> purchaseList = new ArrayList<>();
        /**
         * Read by row position, so entry i must describe issuesArrayList entry i.
         */
        private ArrayList<SingleIssuePrice> priceList = new ArrayList<>();
        /**
         * Editions whose price string was empty when the adapter was built.
         */
        private ArrayList<String> freeIssueList = new ArrayList<>();
        private ArrayList<String> singleIssueList = new ArrayList<>();
        /**
         * Ids of editions queued for download. Their rows show the waiting state on bind.
         */
        private ArrayList<String> downloadingArrayList = new ArrayList<>();
        private UserDetails userDetails;

        IssueListAdapter(IssueDetailsHolder issueDetailsHolder) {
            issuesArrayList.addAll(issueDetailsHolder.getSpecialIssueList());
            purchaseList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            priceList.addAll(issueDetailsHolder.getSpecialIssuePriceList());
            downloadingArrayList.addAll(issueDetailsHolder.getDownloadingArrayList());
            userDetails = issueDetailsHolder.getUserDetails();
            // Prices are matched to issues by index, so the price list must be in issue order and
            // no longer than the issue list. For example, prices ["", "2.99"] make the first issue
            // free, adding its id to purchaseList and freeIssueList, while the second stays a row
            // that can be bought.
            for (int i = 0; i < priceList.size(); i++) {
                if (priceList.get(i).getPrice().isEmpty()) {
                    purchaseList.add(issuesArrayList.get(i).getEditionId());
                    freeIssueList.add(issuesArrayList.get(i).getEditionId());
                }
            }

        }

        /**
         * freeIssueList is not recomputed, so free status stays as it was at construction. Only
         * the price text shown on bind changes.
         */
        public void updatePriceList(ArrayList<SingleIssuePrice> singleIssuePriceList) {
            priceList.clear();
            priceList.addAll(singleIssuePriceList);
            specialIssueListAdapter.notifyDataSetChanged();
        }

        /**
         * The fragment checks this map before forwarding a row update, so editions whose owned row
         * was never bound are skipped.
         */
        public SimpleArrayMap<String, RecyclerView.ViewHolder> getList() {
            return viewHolderHashMap;
        }

        /**
         * Bought ids are replaced wholesale but appended to purchaseList. For example, holder ids
         * [A, B] make singleIssueList [A, B] and add A and B to purchaseList, so their rows rebind
         * as owned.
         */
        public void notifySingleIssuePurchase(ArrayList<String> arrayList) {
            singleIssueList.clear();
            singleIssueList.addAll(arrayList);
            purchaseList.addAll(arrayList);
            specialIssueListAdapter.notifyDataSetChanged();
        }

        /**
         * Finds the edition by case-insensitive id. It starts the download with reason "4" if
         * bought or "5" if free, and does nothing otherwise or when the id is not in the list.
         * userDetails must be set before this is called.
         */
        public void startDownloadFromReader(String editionId) {
            Issues issue = null;
            for (int i = 0; i < issuesArrayList.size(); i++) {
                if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                    issue = issuesArrayList.get(i);
                    break;
                }
            }
            if (issue != null) {
                if (singleIssueList.contains(issue.getEditionId())) {
                    startDownload(issue, "4", userDetails.getUserID());
                } else if (freeIssueList.contains(issue.getEditionId())) {
                    startDownload(issue, "5", userDetails.getUserID());
                }
            }
        }

        /**
         * Replaces the queue, then looks up the edition's index. A non-empty percentage other than
         * "0" is stored; "0" or empty keeps the stored value. On screen, an explicit percentage
         * shows "not downloaded" for "0" or "N% downloaded" otherwise. An empty or null percentage
         * redraws from the stored value: stored "35" gives bar 35 and "35% downloaded", and an
         * unparsable value counts as 0.
         */
        public void notifyDeleteDownload(String editionId, String percentage, ArrayList<String> downloadingArrayList) {
            this.downloadingArrayList.clear();
            this.downloadingArrayList.addAll(downloadingArrayList);
            if (viewHolderHashMap.containsKey(editionId)) {
                int i;
                for (i = 0; i < issuesArrayList.size(); i++) {
                    if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        if (percentage != null && !percentage.isEmpty()) {
                            if (!percentage.equals("0")) {
                                issuesArrayList.get(i).setDownnloadPercentage(percentage);
                            }
                        }
                        break;
                    }
                }
                // If the id is not found, i equals the list size, which is past the last visible
                // position, so no holder is written.
                if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                    if (percentage != null && !percentage.isEmpty()) {
                        MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                        purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                        if (percentage.equalsIgnoreCase("0")) {
                            purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                        } else {
                            purchaseIssueHolder.issueDownloadPercentage.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                        }
                    } else {
                        MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                        purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                        int tempPercentage = 0;
                        try {
                            tempPercentage = Integer.parseInt(issuesArrayList.get(i).getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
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

        /**
         * Swaps in the new queue before the shared completion step, so a later rebind no longer
         * shows the edition as waiting.
         */
        public void notifyDownloadComplete(String editionId, ArrayList<String> downloadingArrayList) {
            this.downloadingArrayList.clear();
            this.downloadingArrayList.addAll(downloadingArrayList);
            notifyDownloadComplete(editionId);

        }

        /**
         * Stores "100", then on screen hides the progress icon and bar and shows the completion
         * icon with "100% downloaded".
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
                if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                    MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                    purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                    purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * Like the other row updates, this one writes to the registered holder only while the
         * edition's row is on screen.
         */
        public void notifyNewDownload(String editionId, ArrayList<String> downloadingArrayList) {
            this.downloadingArrayList.clear();
            this.downloadingArrayList.addAll(downloadingArrayList);
            // The loop leaves i at the matching index, or at the list size when the id is absent,
            // which then fails the visibility test.
            int i;
            for (i = 0; i < issuesArrayList.size(); i++) {
                if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                    break;
                }
            }
            if (viewHolderHashMap.containsKey(editionId) && i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                // Shows the stop icon and a bold-italic waiting label. The stored percentage and
                // the bar are left unchanged.
                purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
                purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
            }
        }

        /**
         * Resets the stored value to "0" and restores every view that the completed state hid, so
         * the row looks like one never downloaded.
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

        /**
         * percentage must not be null. Empty and "0" are ignored entirely, so resetting a row has
         * to go through notifyIssueDeleted or notifyDeleteDownload.
         */
        public void updateDownloadPercentage(String editionId, String percentage) {
            if (viewHolderHashMap.containsKey(editionId)) {
                if (!percentage.isEmpty() && !percentage.equals("0")) {
                    int i;
                    for (i = 0; i < issuesArrayList.size(); i++) {
                        if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                            issuesArrayList.get(i).setDownnloadPercentage(percentage);
                            break;
                        }
                    }
                    if (i >= mListLayoutManager.findFirstVisibleItemPosition() && i <= mListLayoutManager.findLastVisibleItemPosition()) {
                        MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
                        if (percentage.equalsIgnoreCase("0") || percentage.isEmpty()) {
                            purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                        } else if (percentage.equalsIgnoreCase("100")) {
                            purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                            purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                            purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(100);
                        } else {
                            int tempPercentage = 0;
                            try {
                                tempPercentage = Integer.parseInt(percentage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + tempPercentage + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(tempPercentage);

                        }
                    }
                }
            }
        }

        /**
         * purchaseList keeps only the free editions, so the bought ones bind as MOBILE_BACK_ITEM
         * after this.
         */
        public void notifyLogout(IssueDetailsHolder holder) {
            singleIssueList.clear();
            purchaseList.clear();
            purchaseList.addAll(freeIssueList);
            // The new user details replace the current ones, so owned-row taps from now on lead to
            // the login screen until someone logs in.
            userDetails = holder.getUserDetails();
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Appends rather than replaces, so purchases already known stay owned. The rebind turns
         * the newly bought rows into owned rows.
         */
        public void notifyLogin(IssueDetailsHolder holder) {
            singleIssueList.addAll(holder.getSingleIssuePurchasedList());
            purchaseList.addAll(holder.getSingleIssuePurchasedList());
            userDetails = holder.getUserDetails();
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Empties every list and the holder map. Called from onDestroy before the list drops this
         * adapter.
         */
        public void clear() {
            viewHolderHashMap.clear();
            issuesArrayList.clear();
            purchaseList.clear();
            priceList.clear();
            freeIssueList.clear();
            singleIssueList.clear();
            downloadingArrayList.clear();
        }

        @Override
        public int getItemViewType(int position) {
            // A row is owned when its id is in purchaseList, whether bought or free.
            // onBindViewHolder calls this again, so the type always follows the current lists.
            Issues issue = issuesArrayList.get(position);
            if (purchaseList.contains(issue.getEditionId())) {
                return MOBILE_BACK_PURCHASE_ITEM;
            } else {
                return MOBILE_BACK_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mRecyclerViewHolder;
            View v;
            // Owned rows inflate the purchase layout, and every other type inflates the layout
            // with a price button.
            if (viewType == MOBILE_BACK_PURCHASE_ITEM) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                mRecyclerViewHolder = new MobileBackIssuePurchaseHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_mobile_back_item, parent, false);
                mRecyclerViewHolder = new MobileBackIssueHolder(v);
            }
            return mRecyclerViewHolder;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder != null) {
                if (holder instanceof MobileBackIssueHolder) {
                    MobileBackIssueHolder mobileBackIssueHolder = (MobileBackIssueHolder) holder;
                    ImageView icon = mobileBackIssueHolder.issueImageView;
                    if (icon != null) {
                        // Cancelling Glide's pending request for the view keeps a late image from
                        // landing in the row it is reused for. The image is then cleared so the
                        // old cover never shows.
                        Glide.clear(icon);
                        icon.setImageDrawable(null);
                        icon.setImageBitmap(null);
                    }
                } else if (holder instanceof MobileBackIssuePurchaseHolder) {
                    MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) holder;
                    ImageView icon = purchaseIssueHolder.issueImageView;
                    if (icon != null) {
                        Glide.clear(icon);
                        icon.setImageDrawable(null);
                        icon.setImageBitmap(null);
                    }
                }
            }
            super.onViewRecycled(holder);
        }

        /**
         * Each listener captures the bound position and issue. After any list change
         * notifyDataSetChanged rebinds the rows, so those captured values match the data again.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == MOBILE_BACK_ITEM) {
                MobileBackIssueHolder mobileBackIssueHolder = (MobileBackIssueHolder) holder;
                final Issues issue = issuesArrayList.get(position);
                mobileBackIssueHolder.issueTitleView.setText(issue.getEditionName());
                mobileBackIssueHolder.issueDescriptionView.setText(issue.getEditionDescription());
                // The price comes from the entry at the same position, following the index pairing
                // set up in the constructor.
                mobileBackIssueHolder.issuePriceButton.setText(priceList.get(position).getPrice());
                // The high-resolution cover loads without a fade animation, with a half-size
                // thumbnail first and a placeholder until then.
                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(mobileBackIssueHolder.issueImageView);
                mobileBackIssueHolder.issueDescriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayDescription(position);
                    }
                });
                // Preview opens the reader without checking login, unlike the read actions on
                // owned rows.
                mobileBackIssueHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoReaderScreen(issue.getEditionId());
                    }
                });

                mobileBackIssueHolder.issueImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoReaderScreen(issue.getEditionId());
                    }
                });

                mobileBackIssueHolder.issuePriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A user counts as logged in only when the id is non-null, non-empty and
                        // not "0". For example, an id of "0" opens the login screen instead of the
                        // purchase.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            singleIssuePurchase(priceList.get(position).getPrice(), issue, priceList.get(position).isPaymentThroughGoogle());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });
            } else if (getItemViewType(position) == MOBILE_BACK_PURCHASE_ITEM) {
                MobileBackIssuePurchaseHolder purchaseIssueHolder = (MobileBackIssuePurchaseHolder) holder;
                final Issues issue = issuesArrayList.get(position);
                purchaseIssueHolder.issueTitleView.setText(issue.getEditionName());
                purchaseIssueHolder.issueDescriptionView.setText(issue.getEditionDescription());
                // Owned rows limit the description to 5 lines.
                purchaseIssueHolder.issueDescriptionView.setMaxLines(5);

                // The queued state takes priority over the stored percentage. The bar shows the
                // parsed stored value (0 if it does not parse) under a waiting label with the stop
                // icon.
                if (downloadingArrayList.contains(issue.getEditionId())) {
                    purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
                    int tempProgress = 0;
                    try {
                        tempProgress = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchaseIssueHolder.issueDownloadPercentageBar.setProgress(tempProgress);
                    purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                } else {
                    // Every branch sets the visibility of all the download views, because a holder
                    // can arrive from a row in a different state. The stored percentage must be
                    // non-null: "0" or "" means not downloaded, "100" means complete, and anything
                    // else is partial, so "60" shows "60% downloaded".
                    if (!issue.getDownloadPercentage().equalsIgnoreCase("0") && !issue.getDownloadPercentage().isEmpty()) {
                        if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                            purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                            purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                            purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                        } else {
                            int tempPercentage = 0;
                            try {
                                tempPercentage = Integer.parseInt(issue.getDownloadPercentage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                            purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                            purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                            purchaseIssueHolder.issueDownloadPercentage.setText(tempPercentage + "% " + getResources().getString(R.string.downloaded));
                            purchaseIssueHolder.issueDownloadPercentageBar.setProgress(tempPercentage);
                        }
                    } else {
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                        purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                    }
                }
                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(purchaseIssueHolder.issueImageView);

                purchaseIssueHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A logged-in tap starts the download with reason "4" for a bought edition
                        // or "5" for a free one. Any other owned edition does nothing.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            if (singleIssueList.contains(issue.getEditionId())) {
                                startDownload(issue, "4", userDetails.getUserID());
                            } else if (freeIssueList.contains(issue.getEditionId())) {
                                startDownload(issue, "5", userDetails.getUserID());
                            }
                        } else {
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
                        // Reading an owned edition, whether by the button or the cover, requires a
                        // logged-in user; otherwise the login screen opens.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            gotoReaderScreen(issue.getEditionId());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });

                purchaseIssueHolder.issueImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            gotoReaderScreen(issue.getEditionId());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });

                // Registration happens on every bind, so a reused holder can end up mapped under
                // several edition ids. This is why updates recheck that the position is visible.
                viewHolderHashMap.put(issue.getEditionId(), purchaseIssueHolder);
            }
        }

        @Override
        public int getItemCount() {
            return issuesArrayList.size();
        }

        public void updateUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        /**
         * Cards fill the width and are 35% of the screen height, with 2% of the screen width as
         * padding on every side. For example, a 1080 x 1920 screen gives a 672 px card and 21 px
         * of padding.
         */
        class MobileBackIssueHolder extends RecyclerView.ViewHolder {

            CardView mobileBackIssueCardView;
            LinearLayout backIssueMainLayout;
            ImageView issueImageView;
            TextView issueTitleView;
            AppCompatButton issuePriceButton;
            AppCompatButton previewButton;
            AppCompatTextView issueDescriptionView;

            public MobileBackIssueHolder(View itemView) {
                super(itemView);
                mobileBackIssueCardView = (CardView) itemView.findViewById(R.id.mobile_back_issue_card_view);
                backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.mobile_back_issue_main_layout);
                issueImageView = (ImageView) itemView.findViewById(R.id.mobile_back_issue_imageView);
                issueTitleView = (TextView) itemView.findViewById(R.id.mobile_back_issue_issue_title);
                issuePriceButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_price_view);
                previewButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_textView);
                issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.mobile_back_issue_issue_description);

                mobileBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * .35)));
                mobileBackIssueCardView.setMinimumHeight((int) (mScreenHeight * .35));

                backIssueMainLayout.setPadding((int) (mScreenWidth * .02), (int) (mScreenWidth * .02), (int) (mScreenWidth * .02), (int) (mScreenWidth * .02));

            }
        }

        /**
         * Sized the same way as the row that can be bought, so both row types have equal height.
         * The download percentage text is centred both ways inside its view.
         */
        class MobileBackIssuePurchaseHolder extends RecyclerView.ViewHolder {

            ImageView downloadProgressImageView;
            ImageView downloadCompleteImageView;
            FrameLayout downloadLayout;
            CardView tabBackIssueCardView;
            LinearLayout backIssueMainLayout;
            ImageView issueImageView;
            TextView issueTitleView;
            AppCompatTextView issueDescriptionView;
            AppCompatButton issueReadButton;
            AppCompatTextView issueDownloadPercentage;
            ProgressBar issueDownloadPercentageBar;

            public MobileBackIssuePurchaseHolder(View itemView) {
                super(itemView);
                downloadProgressImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                downloadLayout = (FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                tabBackIssueCardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                issueImageView = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                issueTitleView = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
                issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
                issueReadButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
                issueDownloadPercentage = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_download_percentage);
                issueDownloadPercentageBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);

                issueDownloadPercentage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * .35)));
                tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * .35));

                backIssueMainLayout.setPadding((int) (mScreenWidth * .02), (int) (mScreenWidth * .02), (int) (mScreenWidth * .02), (int) (mScreenWidth * .02));

            }
        }
    }
}
