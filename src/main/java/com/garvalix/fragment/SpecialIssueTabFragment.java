/*
 * Shows a magazine's special issues in a grid of two columns in portrait and three in landscape.
 * Issues still for sale get a card with preview and price buttons, while purchased or free issues
 * get a card with read and download controls. onCreateView starts GetMagazineSpecialIssuesTask,
 * and its completion callback fills the shared IssueDetailsHolder before building the adapter,
 * which copies those lists. Public notify and update methods then carry login, purchase, price and
 * download changes into the holder, the adapter's copies and any visible row. Purchases,
 * downloads, the reader and the login screen are all reached through the host's IssueInterface.
 */
package com.garvalix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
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
 * Receives the special-issue load through the task's callback interface. Each public notify or
 * update method first checks isAdded and does nothing while the fragment is not attached.
 */
public class SpecialIssueTabFragment extends Fragment implements GetMagazineSpecialIssuesTask.IGetMagazineSpecialIssueTask {

    /**
     * View type for a card with preview and price buttons, returned when the issue's edition id is
     * not in the adapter's purchaseList.
     */
    private final int TAB_SPECIAL_ISSUE = 0;
    /**
     * View type for a card with read and download controls, used for issues whose edition id is in
     * purchaseList.
     */
    private final int TAB_SPECIAL_PURCHASED_ISSUE = 1;
    private RecyclerView specialIssueListView;
    private SpecialIssueListAdapter specialIssueListAdapter;
    private View view;
    private IssueInterface issueInterface;
    private GridLayoutManager gridLayoutManager;
    private MProgress mProgress;
    private IssueDetailsHolder issueDetailsHolder;
    /**
     * Read by ItemDecoration to choose between two- and three-column spacing. It is set in
     * onCreate and kept in step with rotations in onConfigurationChanged.
     */
    private boolean isPortrait;
    /**
     * The two measures are swapped in landscape, so mScreenWidth always holds the shorter display
     * side and mScreenHeight the longer one. Card sizes in the holders therefore match in either
     * orientation; on a 1080 x 1920 screen they are 1080 and 1920 both ways.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public SpecialIssueTabFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the holder into the arguments Bundle under "IssueHolder" so onCreate can read it back,
     * which requires IssueDetailsHolder to be Parcelable.
     */
    public static SpecialIssueTabFragment newInstance(IssueDetailsHolder issueDetailsHolder) {
        SpecialIssueTabFragment fragment = new SpecialIssueTabFragment();
        Bundle args = new Bundle();
        args.putParcelable("IssueHolder", issueDetailsHolder);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onSpecialIssueCompleted and the adapter constructor dereference this holder without
            // a null check, so the fragment needs the argument set by newInstance.
            issueDetailsHolder = getArguments().getParcelable("IssueHolder");
        }

        // isPortrait starts false, so any orientation other than portrait, including an undefined
        // one, gets the three-column spacing.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is re-created.
        // As a result the list, the layout manager and the loading task are set up only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_special_issue, container, false);
            mProgress = (MProgress) view.findViewById(R.id.special_issue_progress_wheel);
            specialIssueListView = (RecyclerView) view.findViewById(R.id.special_issue_list_view);
            // Portrait gets two spans and landscape three. onConfigurationChanged reapplies the
            // same counts, and ItemDecoration's modulo arithmetic assumes them.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                mScreenWidth = displaymetrics.widthPixels;
                mScreenHeight = displaymetrics.heightPixels;
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                mScreenWidth = displaymetrics.heightPixels;
                mScreenHeight = displaymetrics.widthPixels;
            }

            // Horizontal list padding is 5 dp when the screen_type string resource is "3" and 6 dp
            // otherwise, converted to pixels for the current density. Vertical padding is zero.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                specialIssueListView.setPadding((int) Utility.convertDpToPixel(5, getActivity()), 0, (int) Utility.convertDpToPixel(5, getActivity()), 0);
            } else {
                specialIssueListView.setPadding((int) Utility.convertDpToPixel(6, getActivity()), 0, (int) Utility.convertDpToPixel(6, getActivity()), 0);
            }
            specialIssueListView.setLayoutManager(gridLayoutManager);
            specialIssueListView.addItemDecoration(new ItemDecoration());
            // Loads special issues for the magazine id held statically by MainActivity, and the
            // task reports through the callbacks this fragment implements. The adapter is created
            // only in onSpecialIssueCompleted, so specialIssueListAdapter stays null until then.
            new GetMagazineSpecialIssuesTask(SpecialIssueTabFragment.this, MainActivity.magazine_id);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the host activity handles the configuration change itself, so the fragment and
        // adapter survive and the grid is rebuilt in place. The first visible position is saved
        // before the swap and restored after it; for example, item 7 at the top of a two-column
        // grid is scrolled back into view in the new three-column grid.
        if (this.isAdded()) {
            int visibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            gridLayoutManager.scrollToPosition(0);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            } else {
                isPortrait = false;
                gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            }
            // A new GridLayoutManager must be attached for the span count to change. Setting the
            // adapter again rebinds every row, and ItemDecoration then computes offsets with the
            // new isPortrait.
            specialIssueListView.setLayoutManager(gridLayoutManager);
            specialIssueListView.setAdapter(specialIssueListAdapter);
            gridLayoutManager.scrollToPosition(visibleItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement IssueInterface, or this cast throws
            // ClassCastException during attach.
            issueInterface = (IssueInterface) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the private helpers that forward to the host skip their call
        // instead of reaching a detached activity.
        issueInterface = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's lists and holder map, then unhooks the adapter, layout manager and
        // scroll listeners from the RecyclerView before dropping both references.
        if (specialIssueListAdapter != null) {
            specialIssueListAdapter.clearData();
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

    /**
     * Fades the list out and the progress wheel in over the platform's long animation time. The
     * wheel is made VISIBLE only once its fade ends.
     */
    private void displayFragmentProgress() {
        specialIssueListView.animate()
                .alpha(0.0f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_longAnimTime))
                .setListener(null);

        mProgress.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Reverses displayFragmentProgress: the list fades back in, the wheel fades out and is then
     * set GONE so it no longer takes space. It is skipped when the fragment is not added, because
     * it calls getResources, which needs the fragment attached.
     */
    private void closeFragmentProgress() {
        if (this.isAdded()) {
            if (specialIssueListView != null) {
                specialIssueListView.animate()
                        .alpha(1.0f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (mProgress != null) {
                mProgress.animate()
                        .alpha(0.0f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mProgress.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Returns, as a string, the index of the first issue whose edition id matches shareIssueId
     * ignoring case. It returns "-1" when the list is null, empty or has no match; for example,
     * ids ["a12", "B7", "c3"] with "b7" give "1".
     */
    private String getIssueAvailable(ArrayList<Issues> mIssueList,
                                     String shareIssueId) {
        String id = "-1";
        if (mIssueList == null || mIssueList.size() <= 0) {
            return id;
        }
        for (int i = 0; i < mIssueList.size(); i++) {
            if (mIssueList.get(i).getEditionId().equalsIgnoreCase(shareIssueId)) {
                id = i + "";
                break;
            }
        }
        return id;
    }

    /**
     * Forwards to the host with both trailing flags true, and does nothing once the fragment is
     * detached.
     */
    private void startDownload(Issues issue, String type, String userId) {
        if (issueInterface != null) {
            issueInterface.startIssueDownload(issue, type, userId, true, true);
        }
    }

    private void gotoLoginScreen() {
        if (issueInterface != null) {
            issueInterface.gotoLoginActivity();
        }
    }

    /**
     * Passes the holder's forex price along with the row's price and the Google-payment flag from
     * the same price entry.
     */
    private void singleIssuePurchase(String price, Issues issue, boolean isPaymentThroughGoogle) {
        if (issueInterface != null) {
            issueInterface.singleIssuePurchase(price, issue, isPaymentThroughGoogle,issueDetailsHolder.getForexPrice());
        }
    }

    /**
     * Appends the newly bought edition ids to the holder's list, then hands the whole list to the
     * adapter. The adapter replaces its single-purchase list and appends to purchaseList, so those
     * rows switch to the purchased layout when rebound.
     */
    public void notifySingleIssue(PurchaseNotifyModel purchaseNotifyModel) {
        if (this.isAdded()) {
            if (issueDetailsHolder != null) {
                issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
            }

            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder.getSingleIssuePurchasedList() != null) {
                    specialIssueListAdapter.notifySingleIssuePurchase(issueDetailsHolder.getSingleIssuePurchasedList());
                }
            }
        }
    }

    /**
     * Replaces the price list both in the holder and in the adapter's copy, then rebinds every
     * row. Prices are read by position, so the new list must still line up with the issue list.
     */
    public void updatePriceList(ArrayList<SingleIssuePrice> pricelist) {
        if (this.isAdded()) {
            if (issueDetailsHolder != null) {
                issueDetailsHolder.setSpecialIssuePriceList(pricelist);
            }
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.updatePriceList(pricelist);
            }
        }
    }

    /**
     * Handles progress reported from the reader, acting only when a purchased row has been bound
     * for the identifier. It stores the percentage on the issue, then either marks the row
     * complete at "100" or shows the value and asks the adapter to restart the download. For
     * example, "45" leads to updateDownloadPercentage and then startDownloadFromReader, while
     * "100" only marks completion.
     */
    public void notifyDownloadFromReader(String identifier, String percentage) {
        if (this.isAdded() && specialIssueListAdapter != null) {
            SimpleArrayMap<String, RecyclerView.ViewHolder> mapList = specialIssueListAdapter.getList();
            if (mapList.containsKey(identifier)) {
                // The adapter copied this list with addAll, so both lists hold the same Issues
                // objects and this change is seen by the adapter's list too.
                for (Issues issues : issueDetailsHolder.getSpecialIssueList()) {
                    if (issues.getEditionId().equalsIgnoreCase(identifier)) {
                        issues.setDownnloadPercentage(percentage);
                        break;
                    }
                }

                if (percentage.equalsIgnoreCase("100")) {
                    specialIssueListAdapter.notifyDownloadComplete(identifier);
                } else {
                    specialIssueListAdapter.updateDownloadPercentage(identifier, percentage);
                }

                if (!percentage.equalsIgnoreCase("100")) {
                    specialIssueListAdapter.startDownloadFromReader(identifier);
                }
            }
        }
    }

    /**
     * Forwards plain progress to the adapter only when the identifier has a bound purchased row.
     * The adapter then ignores "" and "0".
     */
    public void notifyDownload(String identifier, String percentage) {
        if (this.isAdded() && specialIssueListAdapter != null) {
            SimpleArrayMap<String, RecyclerView.ViewHolder> mapList = specialIssueListAdapter.getList();
            if (mapList.containsKey(identifier)) {
                specialIssueListAdapter.updateDownloadPercentage(identifier, percentage);
            }
        }
    }

    /**
     * Stores the host's download queue in the holder whenever the adapter exists, even if no row
     * for the identifier has been bound. The adapter then copies the queue and marks the row as
     * waiting.
     */
    public void notifyNewDownload(String identifier,
                                  ArrayList<String> downloadingarrayList) {
        if (this.isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    issueDetailsHolder.setDownloadingArrayList(downloadingarrayList);
                }
                if (specialIssueListAdapter.getList().containsKey(identifier)) {
                    specialIssueListAdapter.notifyNewDownload(identifier, downloadingarrayList);
                }
            }
        }
    }

    /**
     * Used after a download is deleted, and updates the queue, then the row, then the stored
     * percentage, in that order. The adapter skips "" and "0" when storing, but this loop writes
     * whatever percentage it receives, so a "0" here does reset the shared issue.
     */
    public void notifyUserDelete(String identifier, String percentage, ArrayList<String> downloadingarrayList) {
        if (this.isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    issueDetailsHolder.setDownloadingArrayList(downloadingarrayList);
                }
                if (specialIssueListAdapter.getList().containsKey(identifier)) {
                    specialIssueListAdapter.notifyDeleteDownload(identifier, percentage, downloadingarrayList);

                    for (int i = 0; i < issueDetailsHolder.getSpecialIssueList().size(); i++) {
                        if (issueDetailsHolder.getSpecialIssueList().get(i).getEditionId().equalsIgnoreCase(identifier)) {
                            issueDetailsHolder.getSpecialIssueList().get(i).setDownnloadPercentage(percentage);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the new queue and refreshes the row if one is bound. It then sets the stored
     * percentage to "100" even when no row is bound, so a later bind shows the completed state
     * unless the issue is still in the queue.
     */
    public void notifyDownloadComplete(String identifier, ArrayList<String> downloadingarrayList) {
        if (this.isAdded()) {
            if (specialIssueListAdapter != null) {
                if (issueDetailsHolder != null) {
                    issueDetailsHolder.setDownloadingArrayList(downloadingarrayList);
                }
                if (specialIssueListAdapter.getList().containsKey(identifier)) {
                    specialIssueListAdapter.notifyDownloadComplete(identifier, downloadingarrayList);
                }
                for (int i = 0; i < issueDetailsHolder.getSpecialIssueList().size(); i++) {
                    if (issueDetailsHolder.getSpecialIssueList().get(i).getEditionId().equalsIgnoreCase(identifier)) {
                        issueDetailsHolder.getSpecialIssueList().get(i).setDownnloadPercentage("100");
                        break;
                    }
                }

            }
        }
    }

    /**
     * Adds the signed-in user's purchases and details to the holder. The adapter then appends the
     * holder's whole purchase list to its own lists and rebinds every row.
     */
    public void notifyLogin(PurchaseNotifyModel purchaseNotifyModel) {
        if (issueDetailsHolder != null && this.isAdded()) {
            issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
            issueDetailsHolder.setUserDetails(purchaseNotifyModel.getUserDetails());

            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyLogin(issueDetailsHolder);
            }
        }
    }

    /**
     * Clears purchases in the holder and takes the new user details. The adapter then keeps only
     * free issues as purchased, so bought issues return to the priced layout.
     */
    public void notifyLogout(UserDetails userDetails) {
        if (issueDetailsHolder != null && this.isAdded()) {
            issueDetailsHolder.getSingleIssuePurchasedList().clear();
            issueDetailsHolder.setUserDetails(userDetails);
            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyLogout(issueDetailsHolder);
            }
        }
    }

    /**
     * Opens the reader for an edition with an empty second argument and "1" as the third. It is
     * reached from the preview, read and cover clicks.
     */
    private void gotoReaderScreen(String editionId) {
        if (issueInterface != null) {
            issueInterface.startReaderActivity(editionId, "","1");
        }
    }

    /**
     * Looks the issue up in the holder by adapter position. An out-of-range position is caught and
     * printed, and no description is shown.
     */
    private void displayDescription(int pos) {
        if (issueInterface != null) {
            Issues issue = null;

            try {
                issue = issueDetailsHolder.getSpecialIssueList().get(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (issue != null) {
                issueInterface.displayMagDescription("", "", issue.getEditionName(), issue.getEditionDescription());
            }
        }
    }

    /**
     * Swaps only the user reference and does not rebind rows. The click listeners read the
     * adapter's userDetails at click time, so sign-in checks use the new value at once.
     */
    public void updateUserDetails(UserDetails userDetails) {
        if (this.isAdded()) {
            if (issueDetailsHolder != null) {
                issueDetailsHolder.setUserDetails(userDetails);
            }

            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.updateUserDetails(userDetails);
            }
        }
    }

    /**
     * Must run after the holder has been filled, because the adapter constructor copies the
     * holder's lists at that moment. Later holder changes reach the adapter only through the
     * notify methods.
     */
    private void setUi() {
        specialIssueListAdapter = new SpecialIssueListAdapter(issueDetailsHolder);
        specialIssueListView.setAdapter(specialIssueListAdapter);
    }

    @Override
    public void onSpecialIssueCompleted(ArrayList<Issues> mIssueList, ArrayList<SingleIssuePrice> priceList) {
        if (this.isAdded()) {
            // The holder is filled first because setUi, called last, builds the adapter from it.
            // The progress wheel is faded out in between.
            issueDetailsHolder.setSpecialIssueList(mIssueList);
            issueDetailsHolder.setSpecialIssuePriceList(priceList);
            closeFragmentProgress();
            // Asks the host to check prices for the whole range, from 0 to the list size, flagged
            // as special issues and carrying the holder's forex price.
            GetPriceFromIdentifier priceFromIdentifier = new GetPriceFromIdentifier();
            priceFromIdentifier.setStartPosition(0);
            priceFromIdentifier.setEndPosition(mIssueList.size());
            priceFromIdentifier.setSpecialIssue(true);
            priceFromIdentifier.setForexPrice(issueDetailsHolder.getForexPrice());
            priceFromIdentifier.setIssuesArrayList(mIssueList);
            if (issueInterface != null) {
                issueInterface.checkForIssuePriceList(priceFromIdentifier);
            }
            setUi();
        }
    }

    @Override
    public void onSpecialIssueFailed() {

    }

    /**
     * Resets the stored percentage to "0" on an exact, case-sensitive id match. The adapter then
     * resets its row, and its own lookup ignores case.
     */
    public void notifyIssueDeleted(String identifier) {
        if (this.isAdded() && specialIssueListAdapter != null) {
            if (issueDetailsHolder != null) {
                for (Issues issues : issueDetailsHolder.getSpecialIssueList()) {
                    if (issues.getEditionId().equals(identifier)) {
                        issues.setDownnloadPercentage("0");
                        break;
                    }
                }
            }
            specialIssueListAdapter.notifyIssueDeleted(identifier);
        }
    }

    /**
     * Holds copies of the holder's lists. specialIssueList drives the rows, purchaseList picks
     * each row's layout, and singleIssueList and freeIssueList pick the download type. priceList
     * is read by position, and downloadingArrayList marks queued issues.
     */
    class SpecialIssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Issues> specialIssueList;
        /**
         * Maps each edition id to the last purchased-row holder bound for it, and only clearData
         * removes entries. An entry outlives the holder's recycling, so the row updates below
         * compare the issue's position with the visible range before touching a holder.
         */
        private SimpleArrayMap<String, RecyclerView.ViewHolder> viewHolderHashMap = new SimpleArrayMap<>();
        private UserDetails userDetails;
        private ArrayList<String> purchaseList = new ArrayList<>();
        private ArrayList<SingleIssuePrice> priceList = new ArrayList<>();
        private ArrayList<String> freeIssueList = new ArrayList<>();
        private ArrayList<String> singleIssueList = new ArrayList<>();
        private ArrayList<String> downloadingArrayList = new ArrayList<>();

        public SpecialIssueListAdapter(IssueDetailsHolder issueDetailsHolder) {
            if (specialIssueList == null) {
                specialIssueList = new ArrayList<>();
            }
            specialIssueList.addAll(issueDetailsHolder.getSpecialIssueList());
            purchaseList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            priceList.addAll(issueDetailsHolder.getSpecialIssuePriceList());
            downloadingArrayList.addAll(issueDetailsHolder.getDownloadingArrayList());
            userDetails = issueDetailsHolder.getUserDetails();

            // Issues without a price are free and count as purchased
            for (int i = 0; i < priceList.size(); i++) {
                // Assumes priceList and specialIssueList share the same order and priceList is no
                // longer than the issue list. For example, an empty price at index 2 adds the
                // edition id at index 2 to both purchaseList and freeIssueList.
                if (priceList.get(i).getPrice().isEmpty()) {
                    purchaseList.add(specialIssueList.get(i).getEditionId());
                    freeIssueList.add(specialIssueList.get(i).getEditionId());
                }

            }
        }

        /**
         * Appends rather than replaces, so repeated logins can add an id more than once. These
         * lists are only queried with contains, so duplicates do not change any result.
         */
        public void notifyLogin(IssueDetailsHolder issueDetailsHolder) {
            singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            purchaseList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            userDetails = issueDetailsHolder.getUserDetails();

            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces singleIssueList with the full given list but only appends to purchaseList, so
         * free issues stay marked as purchased.
         */
        public void notifySingleIssuePurchase(ArrayList<String> purchaseIssueList) {
            singleIssueList.clear();
            singleIssueList.addAll(purchaseIssueList);
            purchaseList.addAll(purchaseIssueList);
            specialIssueListAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            Issues issue = specialIssueList.get(position);
            // purchaseList holds both bought and free ids. After logout only the free ids remain,
            // so a bought issue returns to TAB_SPECIAL_ISSUE.
            return (purchaseList.contains(issue.getEditionId())) ? TAB_SPECIAL_PURCHASED_ISSUE : TAB_SPECIAL_ISSUE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // The layout is chosen by view type, which lets onBindViewHolder cast the holder after
            // calling getItemViewType again for the same position.
            if (viewType == TAB_SPECIAL_PURCHASED_ISSUE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                holder = new TabBackIssuePurchaseHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_item, parent, false);
                holder = new TabBackIssueHolder(v);
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == TAB_SPECIAL_ISSUE) {
                TabBackIssueHolder tabBackIssueHolder = (TabBackIssueHolder) holder;
                final Issues issue = specialIssueList.get(position);

                tabBackIssueHolder.issueTitleView.setText(issue.getEditionName());
                tabBackIssueHolder.issueDescriptionView.setText(issue.getEditionDescription());
                // The price is read from priceList at the same position, so the price list must be
                // at least as long as the issue list.
                tabBackIssueHolder.issuePriceButton.setText(priceList.get(position).getPrice());

                // Loads the high-resolution cover without animation, with a thumbnail at half size
                // first and a placeholder meanwhile. onViewRecycled clears this request.
                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(tabBackIssueHolder.issueImageView);

                // Listeners capture the position and issue at bind time. Every
                // notifyDataSetChanged rebinds the rows and replaces them with current values.
                tabBackIssueHolder.issueDescriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayDescription(position);
                    }
                });

                tabBackIssueHolder.issuePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoReaderScreen(issue.getEditionId());
                    }
                });

                tabBackIssueHolder.issueImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoReaderScreen(issue.getEditionId());
                    }
                });

                tabBackIssueHolder.issuePriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user id that is non-null, non-empty and not "0" counts as signed in.
                        // Only then is the purchase started with this row's price and payment
                        // flag; otherwise the login screen opens.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            singleIssuePurchase(priceList.get(position).getPrice(), issue, priceList.get(position).isPaymentThroughGoogle());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });
            } else {
                TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) holder;
                final Issues issue = specialIssueList.get(position);
                purchaseIssueHolder.issueTitleView.setText(issue.getEditionName());
                purchaseIssueHolder.issueDescriptionView.setText(issue.getEditionDescription());
                // Download state is checked in this order: queued in downloadingArrayList, then a
                // "0" or empty percentage, then "100", then a partial value. A queued issue shows
                // the stop icon and the waiting label whatever its stored percentage.
                if (downloadingArrayList.contains(issue.getEditionId())) {
                    purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
                    int tempProgress = 0;
                    try {
                        // A percentage that does not parse as an integer is printed and shown as
                        // 0.
                        tempProgress = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchaseIssueHolder.issueDownloadPercentageBar.setProgress(tempProgress);
                    purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));

                } else if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                    purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                    purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                    purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                } else {
                    // For example, "100" hides the bar and progress icon and shows the completion
                    // icon. "37" shows "37% " followed by the downloaded label and fills the bar
                    // to 37.
                    if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                        purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                    } else {
                        int percentage = 0;
                        try {
                            percentage = Integer.parseInt(issue.getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                        purchaseIssueHolder.issueDownloadPercentage.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                        purchaseIssueHolder.issueDownloadPercentageBar.setProgress(percentage);
                    }
                }
                Glide.with(getActivity()).load(issue.getHighRes()).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.thumb_image).into(purchaseIssueHolder.issueImageView);

                // A signed-in user starts a download with type "4" when the issue is in
                // singleIssueList, or "5" when it is in freeIssueList. A purchased row in neither
                // list does nothing on click.
                purchaseIssueHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                    public void onClick(View v) {
                        displayDescription(position);
                    }
                });

                // Reading a purchased issue needs the same sign-in check as downloading; otherwise
                // the login screen opens.
                purchaseIssueHolder.issueReadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            gotoReaderScreen(issue.getEditionId());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });

                purchaseIssueHolder.issueImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            gotoReaderScreen(issue.getEditionId());
                        } else {
                            gotoLoginScreen();
                        }
                    }
                });
                // Registered after binding so the notify methods can find this row's holder by
                // edition id. Only purchased rows are registered.
                viewHolderHashMap.put(issue.getEditionId(), purchaseIssueHolder);
            }
        }

        /**
         * Called from the fragment's onDestroy, and leaves the adapter empty so getItemCount
         * returns 0.
         */
        public void clearData() {
            if (viewHolderHashMap != null) {
                viewHolderHashMap.clear();
            }

            if (specialIssueList != null) {
                specialIssueList.clear();
            }

            purchaseList.clear();
            priceList.clear();
            freeIssueList.clear();
            singleIssueList.clear();
            downloadingArrayList.clear();
        }

        /**
         * Returns the live map, so callers' containsKey checks tell whether a purchased row for
         * the id has been bound since the last clearData.
         */
        public SimpleArrayMap<String, RecyclerView.ViewHolder> getList() {
            return viewHolderHashMap;
        }

        /**
         * Copies the prices instead of keeping the caller's list, then rebinds every row through
         * the fragment's adapter field.
         */
        public void updatePriceList(ArrayList<SingleIssuePrice> pricelist) {
            priceList.clear();
            priceList.addAll(pricelist);
            specialIssueListAdapter.notifyDataSetChanged();
        }

        /**
         * Finds the issue by edition id ignoring case and restarts its download with the button's
         * type rule. That rule uses "4" for ids in singleIssueList and "5" for ids in
         * freeIssueList.
         */
        public void startDownloadFromReader(String identifier) {
            Issues issue = null;
            for (int i = 0; i < specialIssueList.size(); i++) {
                if (specialIssueList.get(i).getEditionId().equalsIgnoreCase(identifier)) {
                    issue = specialIssueList.get(i);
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
         * Copies the new queue, then stores the percentage unless it is empty or "0". The row is
         * updated only when the issue's position lies in the visible range. If the id is not in
         * specialIssueList, the loop ends with i equal to the list size, which is past the last
         * visible position, so the method returns.
         */
        public void notifyDeleteDownload(String identifier, String percentage, ArrayList<String> downloadingarrayList) {
            downloadingArrayList.clear();
            downloadingArrayList.addAll(downloadingarrayList);
            if (viewHolderHashMap.containsKey(identifier)) {
                int i = 0;
                for (i = 0; i < specialIssueList.size(); i++) {
                    if (specialIssueList.get(i).getEditionId().equalsIgnoreCase(identifier)) {
                        if (!percentage.isEmpty() && !percentage.equals("0")) {
                            specialIssueList.get(i).setDownnloadPercentage(percentage);
                        }
                        break;
                    }
                }

                if ((i < gridLayoutManager.findFirstVisibleItemPosition())
                        || (i > gridLayoutManager.findLastVisibleItemPosition())) {
                    return;
                }

                // An empty percentage makes the row fall back to the stored value. For example, a
                // stored "40" shows "40% " with the downloaded label and a bar at 40, while a
                // stored "0" or unparseable value shows the not-downloaded label.
                if (percentage == null || percentage.isEmpty()) {
                    TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(identifier);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                    int tempPercentage = 0;
                    try {
                        tempPercentage = Integer.parseInt(specialIssueList.get(i).getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchaseIssueHolder.issueDownloadPercentageBar
                            .setProgress(tempPercentage);
                    if (tempPercentage == 0) {
                        purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                    } else {
                        purchaseIssueHolder.issueDownloadPercentage.setText(tempPercentage + "% " + getResources().getString(R.string.downloaded));
                    }
                } else {
                    TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(identifier);
                    purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                    // "0" resets both the bar and the label, while any other value updates only
                    // the label and leaves the bar where it was.
                    if (percentage.equalsIgnoreCase("0")) {
                        purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                    } else {
                        purchaseIssueHolder.issueDownloadPercentage.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                    }
                }
            }
        }

        /**
         * Stores the host's new queue first so a later bind reads the current queue, then marks
         * the row complete.
         */
        public void notifyDownloadComplete(String identifier,
                                           ArrayList<String> downloadingarrayList) {
            downloadingArrayList.clear();
            downloadingArrayList.addAll(downloadingarrayList);
            notifyDownloadComplete(identifier);
        }

        /**
         * Sets the stored percentage to "100" and, for a visible row, hides the progress icon and
         * bar and shows the completion icon. This single-argument form leaves the queue unchanged.
         */
        public void notifyDownloadComplete(String identifier) {
            if (viewHolderHashMap.containsKey(identifier)) {
                int i = 0;
                for (i = 0; i < specialIssueList.size(); i++) {
                    if (specialIssueList.get(i).getEditionId()
                            .equalsIgnoreCase(identifier)) {
                        specialIssueList.get(i).setDownnloadPercentage("100");
                        break;
                    }
                }

                if ((i < gridLayoutManager.findFirstVisibleItemPosition())
                        || (i > gridLayoutManager.findLastVisibleItemPosition())) {
                    return;
                }

                TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(identifier);
                purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
            }
        }

        /**
         * Copies the queue and, for a visible row, switches to the stop icon and the bold italic
         * waiting label. The progress bar is left as it was.
         */
        public void notifyNewDownload(String identifier,
                                      ArrayList<String> downloadingarrayList) {
            downloadingArrayList.clear();
            downloadingArrayList.addAll(downloadingarrayList);
            if (viewHolderHashMap.containsKey(identifier)) {
                int i;
                for (i = 0; i < specialIssueList.size(); i++) {
                    if (specialIssueList.get(i).getEditionId().equalsIgnoreCase(identifier)) {
                        break;
                    }
                }
                // As in the other row updates, a holder off screen may show another issue by now.
                if ((i < gridLayoutManager.findFirstVisibleItemPosition())
                        || (i > gridLayoutManager.findLastVisibleItemPosition())) {
                    return;
                }
                TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(identifier);
                purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
                purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
            }
        }

        public void updateDownloadPercentage(String identifier,
                                             String percentage) {
            // Updates with "" or "0" are ignored entirely, so the stored percentage and the row
            // change only on other values. For example, "100" shows the completed state with the
            // bar at 100, and "45" shows "45% " with the downloading label in bold italic and the
            // bar at 45.
            if (viewHolderHashMap.containsKey(identifier)) {
                if (!percentage.isEmpty() && !percentage.equals("0")) {
                    int i = 0;
                    for (i = 0; i < specialIssueList.size(); i++) {
                        if (specialIssueList.get(i).getEditionId().equalsIgnoreCase(identifier)) {
                            specialIssueList.get(i).setDownnloadPercentage(percentage);
                            break;
                        }
                    }

                    if ((i < gridLayoutManager.findFirstVisibleItemPosition())
                            || (i > gridLayoutManager.findLastVisibleItemPosition())) {
                        return;
                    }

                    TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(identifier);
                    if (percentage.equalsIgnoreCase("0")
                            || percentage.isEmpty()) {
                        purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                        purchaseIssueHolder.issueDownloadPercentageBar
                                .setProgress(0);
                    } else if (percentage.equalsIgnoreCase("100")) {
                        purchaseIssueHolder.downloadProgressImageView.setVisibility(View.GONE);
                        purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                        purchaseIssueHolder.issueDownloadPercentageBar
                                .setProgress(100);
                    } else {
                        // A value that does not parse as an integer, such as "45.5", is printed
                        // and shown as 0%.
                        int progress = 0;
                        try {
                            progress = Integer.parseInt(percentage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        purchaseIssueHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + progress + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                        purchaseIssueHolder.issueDownloadPercentageBar
                                .setProgress(progress);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return specialIssueList.size();
        }

        /**
         * Replaces only the reference, with no rebind needed, because the click listeners read
         * this field when clicked.
         */
        public void updateUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {

            // Clears the Glide request and drops the cover image, so a recycled holder neither
            // keeps showing nor keeps loading the previous issue's cover.
            if (holder != null) {
                if(holder instanceof TabBackIssueHolder) {
                    TabBackIssueHolder tabBackIssueHolder = (TabBackIssueHolder) holder;
                    ImageView layout = tabBackIssueHolder.issueImageView;
                    if (layout != null) {
                        Glide.clear(layout);
                        layout.setImageDrawable(null);
                        layout.setImageBitmap(null);
                    }
                }else if(holder instanceof TabBackIssuePurchaseHolder){
                    TabBackIssuePurchaseHolder tabBackIssuePurchaseHolder = (TabBackIssuePurchaseHolder) holder;
                    ImageView layout = tabBackIssuePurchaseHolder.issueImageView;
                    if (layout != null) {
                        Glide.clear(layout);
                        layout.setImageDrawable(null);
                        layout.setImageBitmap(null);
                    }
                }
            }
            super.onViewRecycled(holder);
        }

        /**
         * Rebuilds purchaseList from freeIssueList and rebinds every row. For example, with free
         * id a and bought id b, purchaseList goes from [a, b] to [a], and b shows its price again.
         */
        public void notifyLogout(IssueDetailsHolder issueDetailsHolder) {
            singleIssueList.clear();
            purchaseList.clear();
            purchaseList.addAll(freeIssueList);
            userDetails = issueDetailsHolder.getUserDetails();

            if (specialIssueListAdapter != null) {
                specialIssueListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Sets the stored percentage to "0". For a visible row it shows the not-downloaded label,
         * an empty bar and the download icon in place of the completion icon.
         */
        public void notifyIssueDeleted(String identifier) {
            if (viewHolderHashMap.containsKey(identifier)) {
                int i = 0;
                for (i = 0; i < specialIssueList.size(); i++) {
                    if (specialIssueList.get(i).getEditionId()
                            .equalsIgnoreCase(identifier)) {
                        specialIssueList.get(i).setDownnloadPercentage("0");
                        break;
                    }
                }

                if ((i < gridLayoutManager.findFirstVisibleItemPosition())
                        || (i > gridLayoutManager.findLastVisibleItemPosition())) {
                    return;
                }
                TabBackIssuePurchaseHolder purchaseIssueHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(identifier);
                purchaseIssueHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                purchaseIssueHolder.issueDownloadPercentageBar.setProgress(0);
                purchaseIssueHolder.downloadCompleteImageView.setVisibility(View.GONE);
                purchaseIssueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
                purchaseIssueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
                purchaseIssueHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Card for purchased or free issues, whose constructor sizes the card from the fragment's
         * screen measures.
         */
        class TabBackIssuePurchaseHolder extends RecyclerView.ViewHolder {
            CardView tabBackIssueCardView;
            LinearLayout backIssueMainLayout;
            FrameLayout downloadLayout;
            ImageView issueImageView;
            ImageView downloadProgressImageView;
            ImageView downloadCompleteImageView;
            TextView issueTitleView;
            AppCompatTextView issueDescriptionView;
            AppCompatButton issueReadButton;
            AppCompatTextView issueDownloadPercentage;
            ProgressBar issueDownloadPercentageBar;

            public TabBackIssuePurchaseHolder(View itemView) {
                super(itemView);
                tabBackIssueCardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                downloadLayout = (FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                issueImageView = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadCompleteImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                downloadProgressImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
                issueTitleView = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
                issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
                issueReadButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
                issueDownloadPercentage = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_download_percentage);
                issueDownloadPercentageBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);

                // With screen_type "2" the card height is 20% of the longer screen side, with
                // padding of 1.5% of the shorter side; otherwise it is 19% and 1%. On 1080 x 1920
                // that gives 384 px and 16 px, or 364 px and 10 px.
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.2)));
                    tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.2));
                    backIssueMainLayout.setPadding((int) (mScreenWidth * 0.015), (int) (mScreenWidth * 0.015), (int) (mScreenWidth * 0.015), (int) (mScreenWidth * 0.015));
                } else {
                    tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.19)));
                    tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.19));
                    backIssueMainLayout.setPadding((int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01));
                }
            }
        }

        /**
         * Card for issues not yet purchased, with preview and price buttons. It is sized by the
         * same rule as the purchased card so both layouts line up in the grid.
         */
        class TabBackIssueHolder extends RecyclerView.ViewHolder {
            CardView tabBackIssueCardView;
            LinearLayout backIssueMainLayout;
            ImageView issueImageView;
            TextView issueTitleView;
            TextView issueDescriptionView;
            AppCompatButton issuePreviewButton;
            AppCompatButton issuePriceButton;

            public TabBackIssueHolder(View itemView) {
                super(itemView);
                tabBackIssueCardView = (CardView) itemView.findViewById(R.id.tab_back_issue_card_view);
                backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_main_layout);
                issueImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_imageView);
                issueTitleView = (TextView) itemView.findViewById(R.id.tab_back_issue_issue_title);
                issueDescriptionView = (TextView) itemView.findViewById(R.id.tab_back_issue_issue_description);
                issuePreviewButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_preview_textView);
                issuePriceButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_preview_price_view);
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.2)));
                    tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.2));
                    backIssueMainLayout.setPadding((int) (mScreenWidth * 0.015), (int) (mScreenWidth * 0.015), (int) (mScreenWidth * 0.015), (int) (mScreenWidth * 0.015));
                } else {
                    tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.19)));
                    tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.19));
                    backIssueMainLayout.setPadding((int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01));
                }
            }
        }
    }

    /**
     * Gives each card a gap of space at top and bottom, but on its sides only where it faces a
     * neighbouring column. Two neighbouring cards are then 2 * space apart, and the outer edges
     * rely on the list's padding.
     */
    class ItemDecoration extends RecyclerView.ItemDecoration {
        int space;
        int position;

        /**
         * space is 2 dp when screen_type is "3" and 3 dp otherwise, converted to pixels.
         */
        public ItemDecoration() {
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                space = (int) Utility.convertDpToPixel(2, getActivity());
            } else {
                space = (int) Utility.convertDpToPixel(3, getActivity());
            }

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);
            // position is recomputed for every view, so it is only a scratch value between calls.
            position = parent.getChildAdapterPosition(view);
            outRect.top = space;
            outRect.bottom = space;
            // In portrait, position 0 (left column) gets a right gap and position 1 (right column)
            // a left gap. In landscape, position 3 gets a right gap, position 4 both gaps and
            // position 5 a left gap. The column equals the position modulo the span count because
            // every item takes one span.
            if (isPortrait) {
                if (position % 2 != 0) {
                    outRect.left = space;
                } else {
                    outRect.right = space;
                }
            } else {
                if (position % 3 == 0) {
                    outRect.right = space;
                } else if (position % 3 == 1) {
                    outRect.left = space;
                    outRect.right = space;
                } else {
                    outRect.left = space;
                }
            }
        }

    }
}
