/*
 * Shows a magazine's issues as a grid and passes user actions to the hosting activity through
 * IssueInterface. The first item is a full-width top card and every later item is a back-issue
 * card. The fragment keeps an IssueDetailsHolder with the issue, price, purchase, subscription and
 * download lists. The inner adapter copies those lists when it is built, and each public notify
 * method updates the holder first and then the adapter. Scrolling to the end asks the activity for
 * issues after the last published date; loadMore appends them and requests prices for the new
 * range, which come back through updatePriceList. Download state is drawn straight onto cached
 * view holders keyed by edition id, and only for rows the layout manager reports as visible.
 */
package com.garvalix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
 * The hosting activity must implement IssueInterface because onAttach casts it. Every private
 * helper that forwards to the activity drops the call while issueInterface is null, which is the
 * case before attach and after detach.
 */
public class IssueTabFragment extends Fragment {
	/**
	 * Kept across onCreateView calls, so the inflated tree, the adapter and the scroll listener
	 * are built only once per fragment instance. Later calls detach the view from its old parent
	 * and return it again.
	 */
	private View view;
	private RecyclerView issueList;
	/**
	 * In landscape, onCreateView and TabTopIssueHolder swap the display's height and width into
	 * these fields. The card sizes derived from them (19% of mScreenHeight, 1% of mScreenWidth)
	 * therefore use the same axes in both orientations.
	 */
	private int mScreenWidth, mScreenHeight;
	private IssueListAdapter issueListAdapter;
	private IssueInterface issueInterface;
	private IssueDetailsHolder issueDetailsHolder;
	/**
	 * isPortrait is read by ItemDecoration to pick 2-column or 3-column spacing. isLoadMoreStarted
	 * is set when a load-more request goes out and is cleared only by loadMore, so at most one
	 * request is pending at a time.
	 */
	private boolean isPortrait,isLoadMoreStarted;
	private GridLayoutManager gridLayoutManager;
	/**
	 * These are view-type ids. TAB_ZEROTH_ITEM also doubles as the adapter position of the top
	 * card in getItemViewType.
	 */
	private final int TAB_ZEROTH_ITEM = 0;
	private final int TAB_BACK_ITEM = 1;
	private final int TAB_BACK_PURCHASE_ITEM = 2;

	/**
	 * Stores the holder as a Parcelable under "IssueHolder", which is the key onCreate reads back.
	 * Arguments set this way are restored by the framework when it recreates the fragment.
	 */
	public static IssueTabFragment newInstance(IssueDetailsHolder issueDetailsHolder) {
		IssueTabFragment tabFragment = new IssueTabFragment();
		Bundle args = new Bundle();
		args.putParcelable("IssueHolder", issueDetailsHolder);
		tabFragment.setArguments(args);
		return tabFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the holder stays null. onCreateView and the adapter constructor read
		// it without a null check.
		if (getArguments() != null)
			issueDetailsHolder = getArguments().getParcelable("IssueHolder");
		// isPortrait starts as false, so only the portrait case needs setting here.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call builds everything. The else branch covers a retained view that is still
		// attached to a previous container, which must be removed before it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_issue, container, false);
			issueList = (RecyclerView) view.findViewById(R.id.issue_list_view);
			// Portrait uses two columns and landscape uses three. setGridLayoutManager then makes
			// item 0 span the full row in both cases.
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ) {
				gridLayoutManager = new GridLayoutManager(getActivity(), 2);
				DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
				mScreenWidth = mDisplayMetrics.widthPixels;
				mScreenHeight = mDisplayMetrics.heightPixels;
			} else {
				gridLayoutManager = new GridLayoutManager(getActivity(), 3);
				DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
				// In landscape the width and height are swapped on purpose, so mScreenHeight keeps
				// the display's portrait-axis height.
				mScreenWidth = mDisplayMetrics.heightPixels;
				mScreenHeight = mDisplayMetrics.widthPixels;
			}
			// The span lookup belongs to the manager instance, so it has to be installed on every
			// new GridLayoutManager, including the one built in onConfigurationChanged.
			setGridLayoutManager();
			// The side padding of the list is 5dp when the screen_type resource is "3" and 6dp
			// otherwise, converted to pixels for the current display.
			if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
				issueList.setPadding((int) Utility.convertDpToPixel(5, getActivity()), 0, (int) Utility.convertDpToPixel(5, getActivity()), 0);
			} else {
				issueList.setPadding((int) Utility.convertDpToPixel(6, getActivity()), 0, (int) Utility.convertDpToPixel(6, getActivity()), 0);
			}
			issueList.setLayoutManager(gridLayoutManager);
			// Adds per-item spacing whose amounts depend on the position and on isPortrait.
			issueList.addItemDecoration(new ItemDecoration());
			RecyclerView.OnScrollListener listner = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// The last item counts as reached when the first visible position plus the
					// attached child count equals the item count. For example, 20 items with the
					// first visible at 14 and 6 children attached gives 14 + 6 = 20, which
					// triggers a load.
					int visibleItemCount = issueList.getChildCount();
					int totalItemCount = gridLayoutManager.getItemCount();
					int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
					if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoadMoreStarted) {
					// Paging needs metadata and at least one loaded issue, because the cursor is
					// the last issue's published date.
					if ((issueDetailsHolder.getMetaData() != null) && issueDetailsHolder.getIssueList() != null && issueDetailsHolder.getIssueList().size() > 0) {
						String lastPublishedDate = "";
						try{
							// Any exception here leaves the date as "", which the next check
							// treats as "do not load".
							lastPublishedDate = issueDetailsHolder.getIssueList().get(issueDetailsHolder.getIssueList().size() - 1).getEditionPublished();
						}catch (Exception e){e.printStackTrace();}
						if (!lastPublishedDate.equals("")) {
							// Paging stops once the last loaded issue's published date equals
							// getAnd_first_issue_date() from the metadata.
							if (!issueDetailsHolder.getMetaData().getAnd_first_issue_date().equals(lastPublishedDate)) {
								// The flag is set before the request, so further scroll events
								// during the wait do not send duplicates. It stays set even when
								// no interface is attached to receive the request.
								isLoadMoreStarted = true;
								if (issueInterface != null)
									issueInterface.loadMore(issueDetailsHolder.getMetaData().getMag_cdn_ver(), lastPublishedDate);
							}
						}
					}
				}
				}
			};
			issueList.addOnScrollListener(listner);

			// The adapter copies the holder's lists at this point, so later changes must be pushed
			// to both, as the notify methods do.
			issueListAdapter = new IssueListAdapter(issueDetailsHolder);
			issueList.setAdapter(issueListAdapter);
			// Requests prices for every issue loaded so far, covering positions 0 up to the list
			// size.
			startGetPriceFromIdentifier(0,issueDetailsHolder.getIssueList().size(),issueDetailsHolder.getIssueList());

		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * Runs only when the activity handles configuration changes itself, so the view is not
	 * rebuilt. The grid gets a new span count here instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isAdded()) {
			// The first visible position is read before the manager is replaced, so it can be
			// restored afterwards.
			int visibleItem = gridLayoutManager.findFirstVisibleItemPosition();
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isPortrait = true;
				gridLayoutManager = new GridLayoutManager(getActivity(), 2);
			} else {
				isPortrait = false;
				gridLayoutManager = new GridLayoutManager(getActivity(), 3);
			}
			// The new manager needs its own span lookup, or the top card would take a single
			// column.
			setGridLayoutManager();

			issueList.setLayoutManager(gridLayoutManager);
			// Setting the adapter again makes the list bind its rows under the new manager.
			issueList.setAdapter(issueListAdapter);
			// Brings back the row that was first on screen before the rotation.
			gridLayoutManager.scrollToPosition(visibleItem);
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement IssueInterface makes this cast throw ClassCastException.
		if (context instanceof Activity)
			issueInterface = (IssueInterface) getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Once this is cleared, every forwarding helper becomes a no-op until the next attach.
		issueInterface = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the adapter's copied lists and its map of cached holders, so no holder or issue
		// is held past the fragment's life.
		if(issueListAdapter!=null){
			issueListAdapter.clearData();
		}
		if(issueList!=null){
			issueList.setAdapter(null);
			issueList.setLayoutManager(null);
			issueList.clearOnScrollListeners();
			issueList.addItemDecoration(null);
			// Nulling the references ends the list's ties to this fragment. The adapter field is
			// cleared right after.
			issueList=null;
		}
		issueListAdapter=null;
	}

	/**
	 * Packages a range for a price lookup by the activity. Start and end are absolute positions in
	 * the holder's issue list, while the list can hold only the new issues. For example, after
	 * loadMore adds 5 issues to 10 loaded ones, the call is (10, 15, those 5). updatePriceList
	 * later takes the same start and end positions.
	 */
	private void startGetPriceFromIdentifier(int start,int end,ArrayList<Issues> issuesArrayList) {
		GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
		getPriceFromIdentifier.setStartPosition(start);
		getPriceFromIdentifier.setEndPosition(end);
		getPriceFromIdentifier.setSpecialIssue(false);
		getPriceFromIdentifier.setForexPrice(issueDetailsHolder.getForexPrice());
		getPriceFromIdentifier.setIssuesArrayList(issuesArrayList);
		if (issueInterface != null) {
			issueInterface.checkForIssuePriceList(getPriceFromIdentifier);
		}
	}

	/**
	 * Position 0 takes every span (2 or 3), so the top card fills the row. Every other item takes
	 * one span.
	 */
	private void setGridLayoutManager(){
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return position == 0 ? gridLayoutManager.getSpanCount() : 1;
			}
		});
	}

	/**
	 * Copies the prices into positions start up to end - 1 of the holder's list, so priceList
	 * needs at least end - start entries. For example, start 10 and end 15 writes priceList[0..4]
	 * into slots 10..14. Those slots must already exist, which holds because loadMore appends
	 * placeholder prices first. The adapter then repeats the copy on its own list.
	 */
	public synchronized void updatePriceList(ArrayList<SingleIssuePrice> priceList, int startPosition, int endPosition) {
		if (isAdded() && issueDetailsHolder != null) {
			ArrayList<SingleIssuePrice> issuePriceList = issueDetailsHolder.getIssuePriceList();
			int k = 0;
			for (int i = startPosition; i < endPosition; i++) {
				issuePriceList.set(i, priceList.get(k));
				k++;
			}
			issueDetailsHolder.setIssuePriceList(issuePriceList);
			if (issueListAdapter != null) {
				issueListAdapter.updatePriceList(priceList,startPosition,endPosition);
			}
		}
	}

	/**
	 * Appends the new purchases to the holder, then hands the holder's full purchased list to the
	 * adapter, which replaces its own single-issue list with it.
	 */
	public void notifySingleIssue(PurchaseNotifyModel purchaseNotifyModel) {
		if (isAdded()) {
			if(issueDetailsHolder!=null) {
				issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
			}
			if (issueListAdapter != null) {
				issueListAdapter.notifySingleIssuePurchase(issueDetailsHolder.getSingleIssuePurchasedList());
			}
		}
	}

	/**
	 * Drops every subscription and purchase from the holder. The adapter then keeps only free
	 * issues readable.
	 */
	public void notifyLogout(UserDetails userDetails) {
		if (isAdded()&&issueDetailsHolder!=null) {
			issueDetailsHolder.getSubscribedIssueListArray().clear();
			issueDetailsHolder.getSingleIssuePurchasedList().clear();
			issueDetailsHolder.setUserDetails(userDetails);
			if (issueListAdapter != null) {
				issueListAdapter.notifyLogout(issueDetailsHolder);
			}
		}
	}

	/**
	 * Adds the login's subscriptions and purchases to the holder before the adapter copies them,
	 * so the holder's lists must be filled first.
	 */
	public void notifyLogin(PurchaseNotifyModel purchaseNotifyModel) {
		if(issueDetailsHolder!=null&&isAdded()) {
			issueDetailsHolder.getSubscribedIssueListArray().addAll(purchaseNotifyModel.getSubscribedIssueList());
			issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
			issueDetailsHolder.setUserDetails(purchaseNotifyModel.getUserDetails());
			if (issueListAdapter != null) {
				issueListAdapter.notifyLogin(issueDetailsHolder);
			}
		}
	}

	/**
	 * The start position is taken before anything is appended, so it marks the first new index.
	 * Issues and prices are appended in the same order, which keeps index i of the issue list
	 * matched with index i of the price list. The price request and the clearing of
	 * isLoadMoreStarted come last, after the adapter has inserted the rows.
	 */
	public void loadMore(ArrayList<Issues> list, ArrayList<String> subscribedIssueList, ArrayList<SingleIssuePrice> priceList) {
		if (isAdded() && issueDetailsHolder != null) {
			int startPosition = issueDetailsHolder.getIssueList().size();
			issueDetailsHolder.getSubscribedIssueListArray().addAll(subscribedIssueList);
			issueDetailsHolder.getIssuePriceList().addAll(priceList);
			issueDetailsHolder.getIssueList().addAll(list);
			if (issueListAdapter != null) {
				issueListAdapter.loadMore(list, subscribedIssueList, priceList);
			}
			startGetPriceFromIdentifier(startPosition,issueDetailsHolder.getIssueList().size(),list);
			isLoadMoreStarted = false;
		}
	}
	/**
	 * The final flag is passed through to onSubscriptionTapped unchanged.
	 */
	private void showSubscription(String magazineName, ForexPrice forexPrice, String singleIssuePrice, boolean hasToPerformClick) {
		if (issueInterface != null) {
			issueInterface.onSubscriptionTapped(magazineName, forexPrice, singleIssuePrice, hasToPerformClick);
		}
	}

	/**
	 * Adds the holder's forex price to the purchase request.
	 */
	private void singleIssuePurchase(String price, Issues issue,boolean isPaymentThroughGoogle) {
		if (issueInterface != null) {
			issueInterface.singleIssuePurchase(price, issue,isPaymentThroughGoogle,issueDetailsHolder.getForexPrice());
		}
	}

	/**
	 * The adapter position travels as a string. The magazine name comes from the holder's
	 * metadata.
	 */
	private void gotoReaderScreen(String id, String position) {
		if (issueInterface != null) {
			issueInterface.startReaderActivity(id, issueDetailsHolder.getMetaData().getMag_Name(), position);
		}
	}

	private void onSharingTapped(String url,int which) {
		if (issueInterface != null) {
			issueInterface.shareThisMagazine(url,which);
		}
	}

	private void gotoLoginScreen() {
		if (issueInterface != null)
			issueInterface.gotoLoginActivity();
	}

	/**
	 * The two trailing booleans are always false and true for downloads started from this
	 * fragment.
	 */
	private void startDownload(Issues issue, String issueType, String userID) {
		if (issueInterface != null) {
			issueInterface.startIssueDownload(issue, issueType, userID,false,true);
		}
	}
	/**
	 * Position 0 also sends the magazine's name and description, while other positions send empty
	 * strings for those two. An out-of-range position is caught, and nothing is shown.
	 */
	private void displayDescription(int position){
		if(issueInterface!=null){
			Issues singleIssue = null;
			try{
				singleIssue = issueDetailsHolder.getIssueList().get(position);
			}catch (Exception e){e.printStackTrace();}
			if(singleIssue!=null) {
				if(position==0) {
					issueInterface.displayMagDescription(issueDetailsHolder.getMetaData().getMag_Name(), issueDetailsHolder.getMetaData().getMag_description(), singleIssue.getEditionName(), singleIssue.getEditionDescription());
				}else{
					issueInterface.displayMagDescription("","",singleIssue.getEditionName(), singleIssue.getEditionDescription());
				}
			}
		}
	}
	/**
	 * Acts only for editions that have a cached holder. The stored percentage is written before
	 * the adapter call, so a later bind shows the same value. "100" switches the row to its
	 * complete state. Any other value redraws the progress and starts the download again, with the
	 * type chosen in startDownloadFromReader.
	 */
	public void notifyDownloadFromReader(String id, String downloadPercentage) {
		if (isAdded() && issueListAdapter != null) {
			if (issueListAdapter.getList().containsKey(id)) {
				for(Issues issues : issueDetailsHolder.getIssueList()){
					if(issues.getEditionId().equalsIgnoreCase(id)){
						issues.setDownnloadPercentage(downloadPercentage);
						break;
					}
				}
				if(downloadPercentage.equalsIgnoreCase("100")){
					issueListAdapter.notifyDownloadComplete(id);
				}else{
					issueListAdapter.updateDownloadPercentage(id, downloadPercentage);
				}

				if(!downloadPercentage.equalsIgnoreCase("100")){
					issueListAdapter.startDownloadFromReader(id);
				}
			}
		}
	}
	/**
	 * The adapter writes the percentage onto its Issues objects. These are the same objects as in
	 * the holder's list, because addAll copies references, so the holder sees the change too.
	 */
	public void notifyDownload(String id, String downloadPercentage) {
		if (isAdded() && issueListAdapter != null) {
			if (issueListAdapter.getList().containsKey(id)) {
				issueListAdapter.updateDownloadPercentage(id, downloadPercentage);
			}
		}
	}

	/**
	 * The holder gets the new downloading list even when the edition has no cached holder, so the
	 * next bind shows the waiting state.
	 */
	public void notifyNewDownload(String editionId, ArrayList<String> downloadingArrayList) {
		if (isAdded() && issueListAdapter != null) {
			if(issueDetailsHolder!=null) {
				issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
			}
			if (issueListAdapter.getList().containsKey(editionId)) {
				issueListAdapter.notifyNewDownload(editionId,downloadingArrayList);
			}
		}
	}

	/**
	 * The adapter's copy of the list is replaced first. The stored percentage is changed only for
	 * an edition that has a cached holder.
	 */
	public void notifyUserDelete(String editionId, String downloadPercentage,ArrayList<String> downloadingArrayList) {
		if (isAdded() && issueListAdapter != null) {
			if(issueDetailsHolder!=null) {
				issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
			}
			if (issueListAdapter.getList().containsKey(editionId)) {
				issueListAdapter.notifyDeleteDownload(editionId, downloadPercentage,downloadingArrayList);
				for(int i=0;i<issueDetailsHolder.getIssueList().size();i++){
					if(issueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)){
						issueDetailsHolder.getIssueList().get(i).setDownnloadPercentage(downloadPercentage);
						break;
					}
				}
			}
		}
	}

	/**
	 * Unlike the other download notices, the "100" is stored on the holder's issue even when no
	 * holder is cached for the edition.
	 */
	public void notifyDownloadComplete(String editionId, ArrayList<String> downloadingArrayList) {
		if (isAdded() && issueListAdapter != null) {
			if(issueDetailsHolder!=null) {
				issueDetailsHolder.setDownloadingArrayList(downloadingArrayList);
			}
			if (issueListAdapter.getList().containsKey(editionId)) {
				issueListAdapter.notifyDownloadComplete(editionId,downloadingArrayList);
			}
			for(int i=0;i<issueDetailsHolder.getIssueList().size();i++){
				if(issueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)){
					issueDetailsHolder.getIssueList().get(i).setDownnloadPercentage("100");
					break;
				}
			}
		}
	}

	/**
	 * An empty list is ignored, so this call can only set subscriptions and never clear them;
	 * notifyLogout does the clearing.
	 */
	public void notifySubscription(ArrayList<String> subscribedIssueList) {
		if (isAdded() && subscribedIssueList.size() > 0) {
			if(issueDetailsHolder!=null) {
				issueDetailsHolder.setSubscribedIssueListArray(subscribedIssueList);
			}
			if (issueListAdapter != null) {
				issueListAdapter.notifySubscription(subscribedIssueList);
			}
		}
	}

	/**
	 * Stores the user details for the tap handlers. No row is redrawn.
	 */
	public void updateUserDetails(UserDetails userDetails) {
		if (isAdded()) {
			if(issueDetailsHolder!=null) {
				issueDetailsHolder.setUserDetails(userDetails);
			}
			if(issueListAdapter!=null){
				issueListAdapter.updateUserDetails(userDetails);
			}
		}
	}

	/**
	 * Takes the price of the latest issue (index 0) and keeps the second whitespace-separated
	 * token. For example, "USD 4.99" gives "4.99". An empty price, "BUY" or a single token gives
	 * "". The price list must not be empty.
	 */
	public void startSubscription() {
		String magName = issueDetailsHolder.getMetaData().getMag_Name();
		ForexPrice forexPrice = issueDetailsHolder.getForexPrice();
		ArrayList<SingleIssuePrice> singleIssuePrices = issueDetailsHolder.getIssuePriceList();
		String price = "";
		if (singleIssuePrices.get(0).getPrice() != null && !singleIssuePrices.get(0).getPrice().isEmpty()&&!singleIssuePrices.get(0).getPrice().equalsIgnoreCase("BUY")) {
			String editionIssuePrice[] = singleIssuePrices.get(0).getPrice().split("\\s");
			if (editionIssuePrice != null && editionIssuePrice.length > 1) {
				price = editionIssuePrice[1];
			}
		}
		if (issueInterface != null) {
			issueInterface.onSubscriptionTapped(magName, forexPrice, price, true);
		}
	}
	/**
	 * Shows the popup only when the free-trial flag and the subscription flag are both "1" and the
	 * magazine has notes. It is then shown unless the latest issue's edition id is already in the
	 * subscribed list.
	 */
	public void checkAndDisplaySubscribePopup() {
		if(isAdded()) {
			if (issueDetailsHolder.getMetaData().getIsFreeTrialAvailable() != null
					&& !issueDetailsHolder.getMetaData().getIsFreeTrialAvailable().isEmpty()
					&& issueDetailsHolder.getMetaData().getIsFreeTrialAvailable().equals("1")
					&& issueDetailsHolder.getMetaData().getIsSubAvailable().equals("1")
					&& issueDetailsHolder.getMetaData().getMag_Notes() != null
					&& !issueDetailsHolder.getMetaData().getMag_Notes().isEmpty()) {
				ArrayList<String> subscribedIssueList = issueDetailsHolder.getSubscribedIssueListArray();
				if(subscribedIssueList!=null&&subscribedIssueList.size()!=0){
					if(!subscribedIssueList.contains(issueDetailsHolder.getIssueList().get(0).getEditionId())){
						if(issueInterface!=null)
						issueInterface.displaySubscribePopup();
					}
				}else {
					if(issueInterface!=null)
					issueInterface.displaySubscribePopup();
				}
			}
		}
	}

	/**
	 * Resets the holder's stored percentage to "0" so a later bind shows the issue as not
	 * downloaded.
	 */
	public void notifyIssueDeleted(String editionId) {
		if (isAdded()&&issueListAdapter!=null) {
			if(issueDetailsHolder!=null){
				ArrayList<Issues> issuesArrayList = issueDetailsHolder.getIssueList();
				for(Issues issues:issuesArrayList){
					if(issues.getEditionId().equals(editionId)){
						issues.setDownnloadPercentage("0");
						break;
					}
				}
			}
			if (issueListAdapter != null) {
				issueListAdapter.notifyIssueDeleted(editionId);
			}
		}
	}

	/**
	 * Opens the subscription flow by clicking the top card's subscribe button in code.
	 */
	public void showSubscriptionFragment() {
		if(isAdded()){
			if(issueListAdapter!=null) {
				issueListAdapter.showSubscriptionFragment();
			}
		}
	}

	/**
	 * Adds spacing only on the inner sides of each column pair, so the list padding alone forms
	 * the outer edges.
	 */
	class ItemDecoration extends RecyclerView.ItemDecoration{
		/**
		 * The gap is 2dp when screen_type is "3" and 3dp otherwise, computed once when the
		 * decoration is built.
		 */
		final int space;
		int position;

		public ItemDecoration() {
			if(getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
				space = (int) Utility.convertDpToPixel(2, getActivity());
			}else{
				space = (int) Utility.convertDpToPixel(3, getActivity());
			}
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Item 0 spans the full row, so item 1 starts the first column. That is why odd
			// positions are the left column in portrait.
			position = parent.getChildAdapterPosition(view);
			if (position == 0) {
				outRect.top = (int) Utility.convertDpToPixel(10, getActivity());
				outRect.bottom = (int) Utility.convertDpToPixel(5, getActivity());
			} else {
				outRect.top = space;
				outRect.bottom = space;
				// In portrait, position 1 (left column) gets right spacing and position 2 (right
				// column) gets left spacing, so the gap sits between the two.
				if(isPortrait) {
					if (position % 2 == 0) {
						outRect.left = space;
					} else {
						outRect.right = space;
					}
				}else{
					// In landscape, position % 3 == 1 is the first column and gets right spacing.
					// == 2 is the middle column and gets both sides. == 0 is the last column and
					// gets left spacing. For example, 4 → right, 5 → both, 6 → left.
					if (position % 3 == 0) {
						outRect.left = space;
					} else if (position % 3 == 1) {
						outRect.right = space;
					} else {
						outRect.right = space;
						outRect.left = space;
					}
				}
			}
		}
	}
	/**
	 * Works on copies of the holder's lists. readArrayList gathers the purchased, subscribed and
	 * free edition ids, and it decides which back issues bind as purchase rows.
	 */
	class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		/**
		 * Maps an edition id to the last holder bound for it. Only top and purchase rows are
		 * stored, so download updates for a TAB_BACK_ITEM edition find no entry and are skipped.
		 */
		private SimpleArrayMap<String, RecyclerView.ViewHolder> viewHolderHashMap;
		private ArrayList<Issues> issuesArrayList;
		/**
		 * These lists grow through addAll without a duplicate check, so an id can appear more than
		 * once. Only contains is used on them.
		 */
		private ArrayList<String> readArrayList,freeIssueList,subscribedIssueList,singleIssueList,downloadingArrayList;
		private ArrayList<SingleIssuePrice> priceList;
		private GetMagazineData magazineData;
		private UserDetails userDetails;

		/**
		 * An issue counts as free when its price at the same index is empty. For example, prices
		 * ["", "USD 2"] mark issue 0 free and readable. This needs the price list to be no longer
		 * than the issue list.
		 */
		IssueListAdapter(IssueDetailsHolder issueDetailsHolder){
			viewHolderHashMap = new SimpleArrayMap<>();
			issuesArrayList = new ArrayList<>();
			readArrayList = new ArrayList<>();
			freeIssueList = new ArrayList<>();
			subscribedIssueList = new ArrayList<>();
			singleIssueList=new ArrayList<>();
			priceList = new ArrayList<>();
			downloadingArrayList=new ArrayList<>();
			this.magazineData = issueDetailsHolder.getMetaData();
			this.issuesArrayList.addAll(issueDetailsHolder.getIssueList());
			this.readArrayList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
			this.readArrayList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
			this.subscribedIssueList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
			this.singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
			this.priceList.addAll(issueDetailsHolder.getIssuePriceList());
			for(int i=0;i<priceList.size();i++){
				if(priceList.get(i).getPrice().isEmpty()){
					this.readArrayList.add(issuesArrayList.get(i).getEditionId());
					freeIssueList.add(issuesArrayList.get(i).getEditionId());
				}
			}
			this.userDetails = issueDetailsHolder.getUserDetails();
			this.downloadingArrayList.addAll(issueDetailsHolder.getDownloadingArrayList());
		}

		/**
		 * New free ids come from the same index in the new batch. Rows are inserted at the old
		 * size, so 10 existing plus 5 new notifies positions 10 to 14.
		 */
		public void loadMore(ArrayList<Issues> list, ArrayList<String> subscribedIssueList, ArrayList<SingleIssuePrice> priceList) {
			int tempPosition = issuesArrayList.size();
			this.issuesArrayList.addAll(list);
			this.readArrayList.addAll(subscribedIssueList);
			this.subscribedIssueList.addAll(subscribedIssueList);
			this.priceList.addAll(priceList);
			for(int i=0;i<priceList.size();i++){
				if(priceList.get(i).getPrice().isEmpty()){
					this.readArrayList.add(list.get(i).getEditionId());
					freeIssueList.add(list.get(i).getEditionId());
				}
			}
			// issueListAdapter is the fragment's reference to this same adapter. It becomes null
			// after onDestroy, and then nothing is notified.
			if(issueListAdapter!=null){
				issueListAdapter.notifyItemRangeInserted(tempPosition,list.size());
			}
		}

		/**
		 * Uses the same absolute-range copy as the fragment's updatePriceList, then rebinds every
		 * row so price buttons show the new text.
		 */
		public void updatePriceList(ArrayList<SingleIssuePrice> priceList, int startPosition, int endPosition) {
			int k = 0;
			for (int i = startPosition; i < endPosition; i++) {
				this.priceList.set(i, priceList.get(k));
				k++;
			}
			if(issueListAdapter!=null){
				issueListAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Ids are appended to the existing lists, so a second login without a logout in between
		 * adds duplicates. That does no harm to the contains checks.
		 */
		public void notifyLogin(IssueDetailsHolder issueDetailsHolder) {
			this.readArrayList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
			this.readArrayList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
			this.subscribedIssueList.addAll(issueDetailsHolder.getSubscribedIssueListArray());
			this.singleIssueList.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
			this.userDetails = issueDetailsHolder.getUserDetails();
			if(issueListAdapter!=null)
				issueListAdapter.notifyDataSetChanged();
		}
		/**
		 * Also used by onDestroy to empty the holder map, so cached holders are not kept after the
		 * fragment goes away.
		 */
		public void clearData(){
			if(viewHolderHashMap!=null)
			viewHolderHashMap.clear();
			issuesArrayList.clear();
			readArrayList.clear();
			freeIssueList.clear();
			subscribedIssueList.clear();
			singleIssueList.clear();
			priceList.clear();
			downloadingArrayList.clear();
		}

		/**
		 * The fragment calls this to skip download notices for editions that have no cached
		 * holder.
		 */
		public SimpleArrayMap<String, RecyclerView.ViewHolder> getList() {
			return viewHolderHashMap;
		}

		/**
		 * Chooses the download type by checking membership in order: subscribed gives "3", single
		 * purchase gives "4", free gives "5". An issue in none of these lists is not downloaded.
		 * No login check is made here, so userDetails must be set.
		 */
		public void startDownloadFromReader(String editionId) {
			Issues issue = null;
			for(int i=0;i<issuesArrayList.size();i++) {
				if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
					issue=issuesArrayList.get(i);
					break;
				}
			}
			if(issue!=null) {
				if(subscribedIssueList.contains(issue.getEditionId())){
					startDownload(issue, "3",userDetails.getUserID());
				}else if(singleIssueList.contains(issue.getEditionId())){
					startDownload(issue, "4",userDetails.getUserID());
				}else if(freeIssueList.contains(issue.getEditionId())){
					startDownload(issue, "5",userDetails.getUserID());
				}
			}
		}
		public void notifyDeleteDownload(String editionId, String downloadPercentage, ArrayList<String> downloadingArrayList) {
			this.downloadingArrayList.clear();
			this.downloadingArrayList.addAll(downloadingArrayList);
			if (viewHolderHashMap.containsKey(editionId)) {
				// stays past the last item when the edition is not in the list
				int position = issuesArrayList.size();
				for(int i=0;i<issuesArrayList.size();i++){
					if(issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)){
						// A deletion notice with an empty or "0" percentage leaves the stored
						// percentage as it was.
						if(!(downloadPercentage.isEmpty()||downloadPercentage.equals("0"))){
							issuesArrayList.get(i).setDownnloadPercentage(downloadPercentage);
						}
						position = i;
						break;
					}
				}
				// Rows outside the visible range are skipped; they are drawn from the stored
				// percentage the next time they are bound.
				if(position>=gridLayoutManager.findFirstVisibleItemPosition()&&position<=gridLayoutManager.findLastVisibleItemPosition()) {
					if (position == 0) {
						TabTopIssueHolder issueHolder = (TabTopIssueHolder) viewHolderHashMap.get(editionId);
						// In this branch the bar keeps its previous progress unless it is "0"; the
						// icon and text change.
						if (downloadPercentage != null && !downloadPercentage.isEmpty()) {
							issueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
							if (downloadPercentage.equalsIgnoreCase("0")) {
								issueHolder.tabTopDownloadPercentageTextView.setText(getResources().getString(R.string.notdownloaded));
								issueHolder.downloadProgressBar.setProgress(0);
							} else {
								issueHolder.tabTopDownloadPercentageTextView.setText(downloadPercentage + "% " + getResources().getString(R.string.downloaded));
							}
						} else {
							// With no percentage in the notice, the row is redrawn from the
							// issue's stored value. A missing or non-numeric value parses to 0 and
							// shows "not downloaded".
							issueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
							int percentage = 0;
							try{
								percentage = Integer.parseInt(issuesArrayList.get(position).getDownloadPercentage());
							}catch (Exception e){e.printStackTrace();}
							issueHolder.downloadProgressBar.setProgress(percentage);
							if (percentage == 0) {
								issueHolder.tabTopDownloadPercentageTextView.setText(getResources().getString(R.string.notdownloaded));
							} else {
								issueHolder.tabTopDownloadPercentageTextView.setText(percentage + "% " + getResources().getString(R.string.downloaded));
							}
						}
					} else {
						// Visible rows other than position 0 are assumed to be purchase rows,
						// because only those and the top card are cached.
						TabBackIssuePurchaseHolder issuePurchaseHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
						if (downloadPercentage != null && !downloadPercentage.isEmpty()) {
							issuePurchaseHolder.downloadProgressImageView.setImageResource(R.drawable.download);
							if (downloadPercentage.equalsIgnoreCase("0")) {
								issuePurchaseHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
								issuePurchaseHolder.issueDownloadPercentageBar.setProgress(0);
							} else {
								issuePurchaseHolder.issueDownloadPercentage.setText(downloadPercentage + "% " + getResources().getString(R.string.downloaded));
							}
						} else {
							issuePurchaseHolder.downloadProgressImageView.setImageResource(R.drawable.download);
							int percentage = 0;
							try{
								percentage = Integer.parseInt(issuesArrayList.get(position).getDownloadPercentage());
							}catch (Exception e){e.printStackTrace();}
							issuePurchaseHolder.issueDownloadPercentageBar.setProgress(percentage);
							if (percentage == 0) {
								issuePurchaseHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
							} else {
								issuePurchaseHolder.issueDownloadPercentage.setText(percentage + "% " + getResources().getString(R.string.downloaded));
							}
						}
					}
				}
			}
		}

		/**
		 * The list contents are copied, not the reference, so later changes the caller makes to
		 * its list do not reach the adapter.
		 */
		public void notifyDownloadComplete(String editionId, ArrayList<String> downloadingArrayList) {
			this.downloadingArrayList.clear();
			this.downloadingArrayList.addAll(downloadingArrayList);
			notifyDownloadComplete(editionId);
		}

		/**
		 * Stores "100" on the issue. A visible row then hides the download icon and bar, shows the
		 * complete image and text, and ends in the same state onBindViewHolder draws for "100".
		 */
		public void notifyDownloadComplete(String id) {
			if (viewHolderHashMap.containsKey(id)) {
				// stays past the last item when the edition is not in the list
				int position = issuesArrayList.size();
				for (int i = 0; i < issuesArrayList.size(); i++) {
					if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(id)) {
						issuesArrayList.get(i).setDownnloadPercentage("100");
						position = i;
						break;
					}
				}
				if(position>=gridLayoutManager.findFirstVisibleItemPosition()&&position<=gridLayoutManager.findLastVisibleItemPosition()) {
					if (position == 0) {
						TabTopIssueHolder issueHolder = (TabTopIssueHolder) viewHolderHashMap.get(id);
						issueHolder.downloadProgressImageView.setVisibility(View.GONE);
						issueHolder.downloadProgressBar.setVisibility(View.GONE);
						issueHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
						issueHolder.tabTopDownloadPercentageTextView.setText("100% " + getResources().getString(R.string.downloaded));
					} else {
						TabBackIssuePurchaseHolder purchaseHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(id);
						purchaseHolder.downloadProgressImageView.setVisibility(View.GONE);
						purchaseHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
						purchaseHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
						purchaseHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
					}
				}
			}
		}

		/**
		 * Replaces the downloading list so a later bind also shows the waiting state.
		 */
		public void notifyNewDownload(String editionId, ArrayList<String> downloadingArrayList) {
			this.downloadingArrayList.clear();
			this.downloadingArrayList.addAll(downloadingArrayList);
			if (viewHolderHashMap.containsKey(editionId)) {
				// stays past the last item when the edition is not in the list
				int position = issuesArrayList.size();
				for(int i=0;i<issuesArrayList.size();i++){
					if(issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)){
						position = i;
						break;
					}
				}
				// A holder off screen may show another issue by now, so only a visible row is
				// drawn. The top card is chosen by comparing with item 0's edition id.
				if(position<gridLayoutManager.findFirstVisibleItemPosition()||position>gridLayoutManager.findLastVisibleItemPosition()) {
					return;
				}
				if (issuesArrayList.get(0).getEditionId().equalsIgnoreCase(editionId)) {
					TabTopIssueHolder holder = (TabTopIssueHolder) viewHolderHashMap.get(editionId);
					// The stop icon and bold italic waiting text match what onBindViewHolder draws
					// for ids in downloadingArrayList.
					holder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
					holder.tabTopDownloadPercentageTextView.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
				} else {
					TabBackIssuePurchaseHolder issuePurchaseHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
					issuePurchaseHolder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
					issuePurchaseHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
				}
			}
		}

		public void updateDownloadPercentage(String id, String downloadPercentage) {
			if (viewHolderHashMap.containsKey(id)) {
				// An empty or "0" percentage changes nothing here, neither the stored value nor
				// the row.
				if (!downloadPercentage.isEmpty() && !downloadPercentage.equals("0")) {
					// stays past the last item when the edition is not in the list
					int position = issuesArrayList.size();
					for (int i = 0; i < issuesArrayList.size(); i++) {
						if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(id)) {
							issuesArrayList.get(i).setDownnloadPercentage(downloadPercentage);
							position = i;
							break;
						}
					}
					if (position >= gridLayoutManager.findFirstVisibleItemPosition() && position <= gridLayoutManager.findLastVisibleItemPosition()) {
						if (position == 0) {
							TabTopIssueHolder purchaseHolder = (TabTopIssueHolder) viewHolderHashMap.get(id);
							if (!downloadPercentage.equalsIgnoreCase("0") && !downloadPercentage.isEmpty()) {
								// "100" switches the top card to its complete state. Any other
								// value is parsed, with 0 on failure. For example, "42" shows "42%
								// " plus the downloading text and sets the bar to 42.
								if (downloadPercentage.equalsIgnoreCase("100")) {
									purchaseHolder.downloadProgressImageView.setVisibility(View.GONE);
									purchaseHolder.downloadProgressBar.setVisibility(View.GONE);
									purchaseHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
									purchaseHolder.tabTopDownloadPercentageTextView.setText("100% " + getResources().getString(R.string.downloaded));
								} else {
									int percentage = 0;
									try {
										percentage = Integer.parseInt(downloadPercentage);
									} catch (Exception e) {
										e.printStackTrace();
									}
									purchaseHolder.tabTopDownloadPercentageTextView.setText(Html.fromHtml("<b><i>" + percentage + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
									purchaseHolder.downloadProgressBar.setProgress(percentage);
								}
							} else {
								purchaseHolder.tabTopDownloadPercentageTextView.setText(Html.fromHtml("<b><i>" + 0 + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
								purchaseHolder.downloadProgressBar.setProgress(0);
							}
						} else {
							TabBackIssuePurchaseHolder purchaseHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(id);
							if (!downloadPercentage.equalsIgnoreCase("0") && !downloadPercentage.isEmpty()) {
								// Back purchase rows follow the same rules as the top card, using
								// their own text view and progress bar.
								if (downloadPercentage.equalsIgnoreCase("100")) {
									purchaseHolder.downloadProgressImageView.setVisibility(View.GONE);
									purchaseHolder.issueDownloadPercentageBar.setVisibility(View.GONE);
									purchaseHolder.downloadCompleteImageView.setVisibility(View.VISIBLE);
									purchaseHolder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
								} else {
									int percentage = 0;
									try {
										percentage = Integer.parseInt(downloadPercentage);
									} catch (Exception e) {
										e.printStackTrace();
									}
									purchaseHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + percentage + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
									purchaseHolder.issueDownloadPercentageBar.setProgress(percentage);
								}
							} else {
								purchaseHolder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + 0 + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
								purchaseHolder.issueDownloadPercentageBar.setProgress(0);
							}
						}
					}
				}
			}
		}
		/**
		 * Position 0 is always the top card. Any other issue is a purchase row when its id is in
		 * readArrayList, so changes to that list take effect only after notifyDataSetChanged
		 * rebinds the rows.
		 */
		@Override
		public int getItemViewType(int position) {
			final Issues issue = issuesArrayList.get(position);
			if (position == TAB_ZEROTH_ITEM) {
				return TAB_ZEROTH_ITEM;
			} else {
				if (readArrayList.contains(issue.getEditionId())) {
					return TAB_BACK_PURCHASE_ITEM;
				} else {
					return TAB_BACK_ITEM;
				}
			}
		}

		/**
		 * Cancels any pending Glide load and clears the cover, so a reused row does not briefly
		 * show another issue's image. The top card is not cleared here, because its constructor
		 * loads the cover once.
		 */
		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			super.onViewRecycled(holder);
			if (holder != null) {
				if (holder instanceof TabBackIssueHolder) {
					TabBackIssueHolder tabBackIssueHolder = (TabBackIssueHolder) holder;
					ImageView view = tabBackIssueHolder.issueImageView;
					if(view!=null) {
						Glide.clear(view);
						view.setImageDrawable(null);
						view.setImageBitmap(null);
					}
				} else if (holder instanceof TabBackIssuePurchaseHolder) {
					TabBackIssuePurchaseHolder tabBackIssuePurchaseHolder = (TabBackIssuePurchaseHolder) holder;
					ImageView view = tabBackIssuePurchaseHolder.issueImageView;
					if (view != null) {
						Glide.clear(view);
						view.setImageDrawable(null);
						view.setImageBitmap(null);
					}
				}
			}
		}

		/**
		 * Each of the three view types has its own layout and holder class.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder;
			if (viewType == TAB_ZEROTH_ITEM) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_top_item, parent, false);
				viewHolder = new TabTopIssueHolder(v);
			} else if (viewType == TAB_BACK_PURCHASE_ITEM) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
				viewHolder = new TabBackIssuePurchaseHolder(v);
			} else {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_item, parent, false);
				viewHolder = new TabBackIssueHolder(v);
			}
			return viewHolder;
		}

		/**
		 * The view type is computed again for each branch test, from the same readArrayList state
		 * as at creation.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int recycleViewPosition) {
			if (getItemViewType(recycleViewPosition) == TAB_BACK_ITEM) {
				// The position is captured for the click handlers. Rows are only appended, so a
				// bound position keeps pointing at the same issue until the next rebind.
				final int position = recycleViewPosition;
				TabBackIssueHolder holder = (TabBackIssueHolder) mHolder;
				final Issues issue = issuesArrayList.get(position);
				holder.issueTitleView.setText(issue.getEditionName());
				holder.issueDescriptionView.setText(issue.getEditionDescription());
				// The button text is the price at the same index, so it changes when
				// updatePriceList rebinds.
				holder.issuePriceButton.setText(priceList.get(position).getPrice());
				Glide.with(getActivity())
						.load(issue.getHighRes())
						.dontAnimate()
						.thumbnail(0.5f)
						.placeholder(R.drawable.thumb_image)
						.into(holder.issueImageView);
				holder.issueDescriptionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayDescription(position);
					}
				});
				holder.issuePreviewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						gotoReaderScreen(issue.getEditionId(), position + "");
					}
				});
				holder.issueImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						gotoReaderScreen(issue.getEditionId(), position + "");
					}
				});
				// The price button shows only for a non-empty identifier other than "-1".
				if (issue.getEditionPriceIdentifier() != null && !issue.getEditionPriceIdentifier().isEmpty() && !issue.getEditionPriceIdentifier().equals("-1")) {
					holder.issuePriceButton.setVisibility(View.VISIBLE);
				} else {
					holder.issuePriceButton.setVisibility(View.GONE);
				}
				holder.issuePriceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A user counts as logged in when the user id is non-null, non-empty and
						// not "0". The same test guards every action below that needs a login.
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							singleIssuePurchase(priceList.get(position).getPrice(), issue,priceList.get(position).isPaymentThroughGoogle());
						} else {
							gotoLoginScreen();
						}
					}
				});
				holder.backIssueGoldLitePreview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						gotoReaderScreen(issue.getEditionId(),position+"");
					}
				});
			} else if (getItemViewType(recycleViewPosition) == TAB_BACK_PURCHASE_ITEM) {
				final int position = recycleViewPosition;
				TabBackIssuePurchaseHolder holder = (TabBackIssuePurchaseHolder) mHolder;
				final Issues issue = issuesArrayList.get(position);
				holder.issueTitleView.setText(issue.getEditionName());
				holder.issueDescriptionView.setText(issue.getEditionDescription());
				// The downloading state comes before the stored percentage: the row shows the stop
				// icon and waiting text, and the bar keeps the stored progress.
				if(downloadingArrayList.contains(issue.getEditionId())){
					holder.downloadCompleteImageView.setVisibility(View.GONE);
					holder.downloadProgressImageView.setVisibility(View.VISIBLE);
					holder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
					int downloadPercentage = 0;
					try{
						downloadPercentage = Integer.parseInt(issue.getDownloadPercentage());
					}catch (Exception e){e.printStackTrace();}
					holder.issueDownloadPercentageBar.setProgress(downloadPercentage);
					holder.issueDownloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
				}else {
					// The stored percentage has three cases. "0" or "" means not downloaded, "100"
					// means complete, and anything else parses to a number shown with the
					// downloaded label, where a failed parse gives 0.
					if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
						holder.downloadCompleteImageView.setVisibility(View.GONE);
						holder.downloadProgressImageView.setVisibility(View.VISIBLE);
						holder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
						holder.downloadProgressImageView.setImageResource(R.drawable.download);
						holder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
						holder.issueDownloadPercentageBar.setProgress(0);
					} else {
						if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
							holder.downloadProgressImageView.setVisibility(View.GONE);
							holder.downloadCompleteImageView.setVisibility(View.VISIBLE);
							holder.issueDownloadPercentageBar.setVisibility(View.GONE);
							holder.issueDownloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
						} else {
							int downloadPercentage = 0;
							try {
								downloadPercentage = Integer.parseInt(issue.getDownloadPercentage());
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.downloadCompleteImageView.setVisibility(View.GONE);
							holder.downloadProgressImageView.setVisibility(View.VISIBLE);
							holder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
							holder.downloadProgressImageView.setImageResource(R.drawable.download);
							holder.issueDownloadPercentage.setText(downloadPercentage + "% " + getResources().getString(R.string.downloaded));
							holder.issueDownloadPercentageBar.setProgress(downloadPercentage);
						}
					}
				}
				Glide.with(getActivity())
						.load(issue.getHighRes())
						.dontAnimate()
						.thumbnail(0.5f)
						.placeholder(R.drawable.thumb_image)
						.into(holder.issueImageView);
				// A download starts only for a logged-in user, with the type picked in the same
				// order as startDownloadFromReader.
				holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							if (subscribedIssueList.contains(issue.getEditionId())) {
								startDownload(issue, "3", userDetails.getUserID());
							} else if (singleIssueList.contains(issue.getEditionId())) {
								startDownload(issue, "4", userDetails.getUserID());
							} else if (freeIssueList.contains(issue.getEditionId())) {
								startDownload(issue, "5", userDetails.getUserID());
							}
						} else {
							gotoLoginScreen();
						}
					}
				});
				holder.issueDescriptionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayDescription(position);
					}
				});
				holder.issueReadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							// A purchase row opens the reader only after the login check. An
							// unpurchased row's preview opens it without one.
							gotoReaderScreen(issue.getEditionId(), position + "");
						} else {
							gotoLoginScreen();
						}
					}
				});
				holder.issueImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							gotoReaderScreen(issue.getEditionId(), position + "");
						} else {
							gotoLoginScreen();
						}
					}
				});
				// The holder is cached under its edition id so download notices can draw on it
				// directly.
				viewHolderHashMap.put(issue.getEditionId(), holder);
			} else if (getItemViewType(recycleViewPosition) == TAB_ZEROTH_ITEM) {
				final TabTopIssueHolder holder = (TabTopIssueHolder) mHolder;
				// The top card always shows the first issue, whatever position the call reports.
				final Issues issue = issuesArrayList.get(0);
				String editionName = issue.getEditionName();
				// The title reads "edition | language,country". The first span colors the edition
				// name darker and the second colors the rest lighter. For example, name "May"
				// gives a dark span 0–3 and a light span from 3 to the end.
				String editionTitle = editionName + " | " + magazineData.getMagLanguage() + "," + magazineData.getMagCountry();
				SpannableString mSpannable = new SpannableString(editionTitle);
				int start = 0, end = editionName.length();
				ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#434343"));
				mSpannable.setSpan(mForegroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end;
				end = mSpannable.length();
				mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#929292"));
				mSpannable.setSpan(mForegroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				String offerText = "";
				// The same HTML text with bold labels fills both the description view and the
				// offer description view. Only one of their layouts is shown.
				String offerMessage = "<b>" + getResources().getString(R.string.magdescription) + ":</b>" + "<br/>" + magazineData.getMag_description() + "<br/>" + "<b>" + getResources().getString(R.string.issuedescription) + ":</b>" + "<br/>" + issue.getEditionDescription();
				// A notes value equal to the text "null" counts as absent, the same as in
				// isOfferNotesAvailable.
				if (magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {
					offerText = magazineData.getMag_Notes();
				}
				holder.tabMagazineTitleView.setText(magazineData.getMag_Name());
				holder.tabEditionTitleView.setText(mSpannable);
				String publishedBy = getActivity().getString(R.string.publishedby) +": "+magazineData.getPublisherName();
				holder.publisherName.setText(publishedBy);
				holder.descriptionView.setText(Html.fromHtml(offerMessage));
				holder.tabOfferDescriptionTextView.setText(Html.fromHtml(offerMessage));
				holder.tabOfferTextView.setText(offerText + "");
				holder.tabTopSingleIssuePrice.setText(priceList.get(0).getPrice());
				// The readable branch sets the main layout's weight sum to 80 when screen_type is
				// "2" and to 100 when it is "3". Other values keep the layout's own weight sum.
				if (readArrayList.contains(issue.getEditionId())) {
					if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
						holder.tabTopIssueMainLayout.setWeightSum(80f);
					} else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
						holder.tabTopIssueMainLayout.setWeightSum(100f);
					}
					// A subscribed issue hides the price, the preview, the offer and the subscribe
					// button, and shows the description and the read controls.
					if (subscribedIssueList.contains(issue.getEditionId())) {
						holder.tabTopSingleIssuePrice.setVisibility(View.INVISIBLE);
						holder.tabTopIssuePreviewLayout.setVisibility(View.GONE);
						holder.tabOfferLayout.setVisibility(View.GONE);
						holder.tabTopReadLayoutSubscribe.setVisibility(View.GONE);
						holder.tabDescriptionLayout.setVisibility(View.VISIBLE);
						holder.tabTopReadLayout.setVisibility(View.VISIBLE);
						holder.tabTopDownloadPercentageTextView.setVisibility(View.VISIBLE);
						// In portrait the read button and the percentage text get weights of 60/60
						// when screen_type is "3" and 70/65 otherwise.
						if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
								holder.tabReadButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));
								holder.tabTopDownloadPercentageTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));
							} else {
								holder.tabReadButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70f));
								holder.tabTopDownloadPercentageTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 65f));
							}
						}
					} else if (singleIssueList.contains(issue.getEditionId())) {
						holder.tabTopSingleIssuePrice.setVisibility(View.INVISIBLE);
						holder.tabTopIssuePreviewLayout.setVisibility(View.GONE);
						if (isOfferNotesAvailable()) {
							holder.tabDescriptionLayout.setVisibility(View.GONE);
							holder.tabOfferLayout.setVisibility(View.VISIBLE);
						} else {
							holder.tabOfferLayout.setVisibility(View.GONE);
							holder.tabDescriptionLayout.setVisibility(View.VISIBLE);
						}
						if (isSubscriptionAvailable()) {
							holder.tabTopReadLayoutSubscribe.setVisibility(View.VISIBLE);
						} else {
							holder.tabTopReadLayoutSubscribe.setVisibility(View.GONE);
							if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
									holder.tabReadButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));
									holder.tabTopDownloadPercentageTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));
								} else {
									holder.tabReadButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70f));
									holder.tabTopDownloadPercentageTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 65f));
								}
							}
						}
						holder.tabTopReadLayout.setVisibility(View.VISIBLE);
						holder.tabTopDownloadPercentageTextView.setVisibility(View.VISIBLE);
					} else if (priceList.get(0).getPrice().isEmpty()) {
						holder.tabTopSingleIssuePrice.setVisibility(View.INVISIBLE);
						holder.tabTopIssuePreviewLayout.setVisibility(View.GONE);
						if (isOfferNotesAvailable()) {
							holder.tabDescriptionLayout.setVisibility(View.GONE);
							holder.tabOfferLayout.setVisibility(View.VISIBLE);
						} else {
							holder.tabOfferLayout.setVisibility(View.GONE);
							holder.tabDescriptionLayout.setVisibility(View.VISIBLE);
						}
						if (isSubscriptionAvailable()) {
							holder.tabTopReadLayoutSubscribe.setVisibility(View.VISIBLE);
						} else {
							holder.tabTopReadLayoutSubscribe.setVisibility(View.GONE);
							if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
									holder.tabReadButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));
									holder.tabTopDownloadPercentageTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));
								} else {
									holder.tabReadButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70f));
									holder.tabTopDownloadPercentageTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 65f));
								}
							}
						}
						holder.tabTopReadLayout.setVisibility(View.VISIBLE);
						holder.tabTopDownloadPercentageTextView.setVisibility(View.VISIBLE);
					}
					// The top card's download state follows the same rules as a purchase row:
					// waiting first, then complete, then partial, then not downloaded.
					if (downloadingArrayList.contains(issue.getEditionId())) {
						holder.downloadCompleteImageView.setVisibility(View.GONE);
						holder.downloadProgressImageView.setVisibility(View.VISIBLE);
						holder.downloadProgressImageView.setImageResource(R.drawable.downloadstop);
						int downloadPercentage = 0;
						try {
							downloadPercentage = Integer.parseInt(issue.getDownloadPercentage());
						} catch (Exception e) {
							e.printStackTrace();
						}
						holder.downloadProgressBar.setProgress(downloadPercentage);
						holder.tabTopDownloadPercentageTextView.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
					} else if (!issue.getDownloadPercentage().equalsIgnoreCase("0") && !issue.getDownloadPercentage().isEmpty()) {
						if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
							holder.downloadProgressImageView.setVisibility(View.GONE);
							holder.downloadCompleteImageView.setVisibility(View.VISIBLE);
							holder.downloadProgressBar.setVisibility(View.GONE);
							holder.tabTopDownloadPercentageTextView.setText("100% " + getResources().getString(R.string.downloaded));
						} else {
							int downloadPercentage = 0;
							try {
								downloadPercentage = Integer.parseInt(issue.getDownloadPercentage());
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.downloadCompleteImageView.setVisibility(View.GONE);
							holder.downloadProgressImageView.setVisibility(View.VISIBLE);
							holder.downloadProgressBar.setVisibility(View.VISIBLE);
							holder.downloadProgressImageView.setImageResource(R.drawable.download);
							holder.tabTopDownloadPercentageTextView.setText(downloadPercentage + "% " + getResources().getString(R.string.downloaded));
							holder.downloadProgressBar.setProgress(downloadPercentage);
						}
					} else {
						holder.downloadCompleteImageView.setVisibility(View.GONE);
						holder.downloadProgressImageView.setVisibility(View.VISIBLE);
						holder.downloadProgressBar.setVisibility(View.VISIBLE);
						holder.downloadProgressImageView.setImageResource(R.drawable.download);
						holder.tabTopDownloadPercentageTextView.setText(getResources().getString(R.string.notdownloaded));
						holder.downloadProgressBar.setProgress(0);
					}
				} else {
					// An unread top issue shows the price and preview controls instead of the read
					// controls.
					holder.tabTopReadLayout.setVisibility(View.GONE);
					holder.tabTopDownloadPercentageTextView.setVisibility(View.GONE);
					holder.tabTopSingleIssuePrice.setVisibility(View.VISIBLE);
					holder.tabTopIssuePreviewLayout.setVisibility(View.VISIBLE);
					if (!isSubscriptionAvailable()) {
						holder.tabPreViewSubscribeButton.setVisibility(View.GONE);
					}
					// INVISIBLE keeps the button's space in the layout, while GONE would let the
					// row shift.
					if (issuesArrayList.get(0).getEditionPriceIdentifier() == null || issuesArrayList.get(0).getEditionPriceIdentifier().equals("-1")) {
						holder.tabTopSingleIssuePrice.setVisibility(View.INVISIBLE);
					}
					if (isOfferNotesAvailable()) {
						holder.tabDescriptionLayout.setVisibility(View.GONE);
						holder.tabOfferLayout.setVisibility(View.VISIBLE);
					} else {
						holder.tabOfferLayout.setVisibility(View.GONE);
						holder.tabDescriptionLayout.setVisibility(View.VISIBLE);
					}
				}
				// The top card's holder is cached under issue 0's id, which
				// showSubscriptionFragment looks up.
				viewHolderHashMap.put(issue.getEditionId(), holder);
			}
		}

		@Override
		public int getItemCount() {
			return issuesArrayList.size();
		}

		/**
		 * Notes count as present when they are non-null, non-empty and not the text "null".
		 */
		private boolean isOfferNotesAvailable() {
			return magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null");
		}

		/**
		 * The subscription flag must be non-null, because it is compared without a check.
		 */
		private boolean isSubscriptionAvailable() {
			return magazineData.getIsSubAvailable().equalsIgnoreCase("1");
		}

		/**
		 * The single-purchase list is replaced by the full list it receives, while readArrayList
		 * only grows. A rebind then moves newly purchased issues to purchase rows.
		 */
		public void notifySingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
			if (singleIssueList != null) {
				singleIssueList.clear();
				singleIssueList.addAll(singleIssuePurchase);
				readArrayList.addAll(singleIssuePurchase);
			}
			if (issueListAdapter != null)
				issueListAdapter.notifyDataSetChanged();
		}

		/**
		 * An empty or null list leaves both lists untouched, but the rows are still rebound.
		 */
		public void notifySubscription(ArrayList<String> subscribedList) {
			if (subscribedList != null && subscribedList.size() > 0) {
				subscribedIssueList.clear();
				subscribedIssueList.addAll(subscribedList);
				readArrayList.addAll(subscribedList);
			}
			if (issueListAdapter != null)
				issueListAdapter.notifyDataSetChanged();
		}

		/**
		 * No rows are rebound. The click handlers read this field when tapped, so the new user
		 * applies from the next tap on.
		 */
		public void updateUserDetails(UserDetails userDetails) {
			this.userDetails = userDetails;
		}

		/**
		 * Clears every read id except the free ones added in the constructor. After logout, only
		 * free back issues bind as TAB_BACK_PURCHASE_ITEM, until a login adds ids again.
		 */
		public void notifyLogout(IssueDetailsHolder issueDetailsHolder) {
			readArrayList.clear();
			readArrayList.addAll(freeIssueList);
			subscribedIssueList.clear();
			singleIssueList.clear();
			this.userDetails = issueDetailsHolder.getUserDetails();
			if (issueListAdapter != null)
				issueListAdapter.notifyDataSetChanged();
		}

		/**
		 * Stores "0" on the issue and puts a visible row back into the not-downloaded state, with
		 * the download icon and the bar at 0.
		 */
		public void notifyIssueDeleted(String editionId) {
			if (viewHolderHashMap.containsKey(editionId)) {
				// stays past the last item when the edition is not in the list
				int position = issuesArrayList.size();
				for (int i = 0; i < issuesArrayList.size(); i++) {
					if (issuesArrayList.get(i).getEditionId().equalsIgnoreCase(editionId)) {
						issuesArrayList.get(i).setDownnloadPercentage("0");
						position = i;
						break;
					}
				}
				if (position >= gridLayoutManager.findFirstVisibleItemPosition() && position <= gridLayoutManager.findLastVisibleItemPosition()) {
					if (position == 0) {
						TabTopIssueHolder issueHolder = (TabTopIssueHolder) viewHolderHashMap.get(editionId);
						issueHolder.tabTopDownloadPercentageTextView.setText(getResources().getString(R.string.notdownloaded));
						issueHolder.downloadProgressBar.setProgress(0);
						issueHolder.downloadCompleteImageView.setVisibility(View.GONE);
						issueHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
						issueHolder.downloadProgressImageView.setImageResource(R.drawable.download);
						issueHolder.downloadProgressBar.setVisibility(View.VISIBLE);
					} else {
						TabBackIssuePurchaseHolder purchaseHolder = (TabBackIssuePurchaseHolder) viewHolderHashMap.get(editionId);
						purchaseHolder.issueDownloadPercentage.setText(getResources().getString(R.string.notdownloaded));
						purchaseHolder.issueDownloadPercentageBar.setProgress(0);
						purchaseHolder.downloadCompleteImageView.setVisibility(View.GONE);
						purchaseHolder.downloadProgressImageView.setVisibility(View.VISIBLE);
						purchaseHolder.downloadProgressImageView.setImageResource(R.drawable.download);
						purchaseHolder.issueDownloadPercentageBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/**
		 * performClick runs the subscribe button's listener, which calls showSubscription with
		 * hasToPerformClick false. If there is no cached top holder, nothing happens. An empty
		 * issue list throws, and the exception is caught and printed.
		 */
		public void showSubscriptionFragment() {
			try {
				TabTopIssueHolder holder = (TabTopIssueHolder) viewHolderHashMap.get(issuesArrayList.get(0).getEditionId());
				if (holder != null) {
					holder.tabPreViewSubscribeButton.performClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * When screen_type is "2" the card is a fixed 165dp tall with 7dp padding. Otherwise it is
		 * 19% of mScreenHeight with 1% of mScreenWidth as padding. For example, 1920 and 1080 give
		 * a 364px card with 10px padding.
		 */
		class TabBackIssuePurchaseHolder extends RecyclerView.ViewHolder {
			CardView tabBackIssueCardView;
			LinearLayout backIssueMainLayout;
			FrameLayout downloadLayout;
			ImageView issueImageView, downloadProgressImageView, downloadCompleteImageView;
			TextView issueTitleView;
			AppCompatTextView issueDescriptionView, issueDownloadPercentage;
			ProgressBar issueDownloadPercentageBar;
			AppCompatButton issueReadButton;

			public TabBackIssuePurchaseHolder(View itemView) {
				super(itemView);
				tabBackIssueCardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
				backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
				downloadLayout = (FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
				issueImageView = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
				downloadProgressImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
				downloadCompleteImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
				issueTitleView = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
				issueDownloadPercentageBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);
				issueReadButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
				issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
				issueDownloadPercentage = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_download_percentage);
				if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
					int height = (int) Utility.convertDpToPixel(165, getActivity());
					int padding = (int) Utility.convertDpToPixel(7, getActivity());
					tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
					tabBackIssueCardView.setMinimumHeight(height);
					backIssueMainLayout.setPadding(padding, padding, padding, padding);
				} else {
					tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.19)));
					tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.19));
					backIssueMainLayout.setPadding((int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01));
				}
			}
		}

		/**
		 * Sized by the same rules as the purchase holder, so both kinds of back-issue card line up
		 * in the grid.
		 */
		class TabBackIssueHolder extends RecyclerView.ViewHolder {
			CardView tabBackIssueCardView;
			LinearLayout backIssueMainLayout, backIssueGoldLite;
			ImageView issueImageView;
			TextView issueTitleView;
			AppCompatTextView issueDescriptionView;
			LinearLayout backIssuePreviewLayout;
			AppCompatButton issuePriceButton, issuePreviewButton, backIssueGoldLitePreview;

			public TabBackIssueHolder(View itemView) {
				super(itemView);
				tabBackIssueCardView = (CardView) itemView.findViewById(R.id.tab_back_issue_card_view);
				backIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_main_layout);
				backIssueGoldLite = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_gold_lite_layout);
				issueImageView = (ImageView) itemView.findViewById(R.id.tab_back_issue_imageView);
				issueTitleView = (TextView) itemView.findViewById(R.id.tab_back_issue_issue_title);
				issueDescriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_issue_description);
				backIssuePreviewLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_preview_layout);
				issuePriceButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_preview_price_view);
				issuePreviewButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_preview_textView);
				backIssueGoldLitePreview = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_gold_lite_layout_preview_textView);
				if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
					int height = (int) Utility.convertDpToPixel(165, getActivity());
					int padding = (int) Utility.convertDpToPixel(7, getActivity());
					tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
					tabBackIssueCardView.setMinimumHeight(height);
					backIssueMainLayout.setPadding(padding, padding, padding, padding);
				} else {
					tabBackIssueCardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.19)));
					tabBackIssueCardView.setMinimumHeight((int) (mScreenHeight * 0.19));
					backIssueMainLayout.setPadding((int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01), (int) (mScreenWidth * 0.01));
				}
			}
		}

		/**
		 * Built once per top card. It loads issue 0's cover, sizes the card from the current
		 * orientation, and wires listeners that read index 0 of the lists when tapped, so they
		 * follow later list changes.
		 */
		class TabTopIssueHolder extends RecyclerView.ViewHolder {
			final LinearLayout tabTopIssueMainLayout;
			LinearLayout tabTopIssuePreviewLayout, tabTopReadLayout, tabDescriptionLayout, tabOfferLayout, tabShareFaceBookLayout, tabShareTwitterLayout, tabShareWhatsAppLayout, tabShareShowMoreLayout;
			FrameLayout downloadLayout;
			ProgressBar downloadProgressBar;
			ImageView downloadProgressImageView, downloadCompleteImageView;
			ImageView tabTopImageView;
			TextView tabMagazineTitleView, tabEditionTitleView,publisherName;
			AppCompatTextView descriptionView,tabOfferDescriptionTextView,tabOfferTextView;
			AppCompatButton tabTopReadLayoutSubscribe, tabReadButton;
			TextView tabTopDownloadPercentageTextView;
			AppCompatButton tabTopSingleIssuePrice, tabPreviewButton, tabPreViewSubscribeButton;

			public TabTopIssueHolder(View itemView) {
				super(itemView);
				tabTopIssueMainLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_main_layout);
				tabTopIssuePreviewLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_preview_layout);
				tabTopReadLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_Read_layout);
				tabDescriptionLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_magazine_description_layout);
				tabOfferLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_magazine_offer_layout);
				tabShareFaceBookLayout = (LinearLayout) itemView.findViewById(R.id.tab_facebook_layout);
				tabShareTwitterLayout = (LinearLayout) itemView.findViewById(R.id.tab_twitter_layout);
				tabShareWhatsAppLayout = (LinearLayout) itemView.findViewById(R.id.tab_whatsapp_layout);
				tabShareShowMoreLayout = (LinearLayout) itemView.findViewById(R.id.tab_showMore_layout);
				downloadLayout = (FrameLayout) itemView.findViewById(R.id.tab_top_issue_read_progress_layout);
				downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.tab_top_issue_read_progressBar);
				downloadProgressImageView = (ImageView) itemView.findViewById(R.id.tab_top_issue_read_download);
				downloadCompleteImageView = (ImageView) itemView.findViewById(R.id.tab_top_issue_read_complete);
				tabTopImageView = (ImageView) itemView.findViewById(R.id.tab_top_issue_imageView);
				tabMagazineTitleView = (TextView) itemView.findViewById(R.id.tab_top_magazine_title);
				tabEditionTitleView = (TextView) itemView.findViewById(R.id.tab_top_editionName);
				publisherName = (TextView) itemView.findViewById(R.id.tab_top_publisherName);
				descriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_top_magazineDescription);
				tabOfferDescriptionTextView = (AppCompatTextView) itemView.findViewById(R.id.tab_top_magazine_offer_magazineDescription);
				tabOfferTextView = (AppCompatTextView) itemView.findViewById(R.id.tab_top_magazine_offer_offertextView);
				tabTopReadLayoutSubscribe = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_read_layout_subscribe);
				tabReadButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_read_readTextview);
				tabTopDownloadPercentageTextView = (TextView) itemView.findViewById(R.id.tab_top_download_percentage);
				tabTopSingleIssuePrice = (AppCompatButton) itemView.findViewById(R.id.tab_top_view_single_price);
				tabPreviewButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_preview_textview);
				tabPreViewSubscribeButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_preview_subscribe);
				Glide.with(getActivity())
						.load(issuesArrayList.get(0).getHighRes())
						.dontAnimate()
						.thumbnail(0.5f)
						.placeholder(R.drawable.thumb_image)
						.into(tabTopImageView);
				// This also rewrites the fragment's mScreenWidth and mScreenHeight, which
				// back-issue holders created later use for their sizes.
				if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
					mScreenWidth = mDisplayMetrics.widthPixels;
					mScreenHeight = mDisplayMetrics.heightPixels;
					if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
						// In portrait the card is 38% of mScreenHeight when screen_type is "2" and
						// 34% otherwise. For example, 2048 × 0.38 gives 778px.
						tabTopIssueMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.38)));
					} else {
						tabTopIssueMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.34)));
					}
				} else {
					DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
					// Width and height are swapped, as in onCreateView. Landscape then uses 45% or
					// 36% of mScreenHeight.
					mScreenWidth = mDisplayMetrics.heightPixels;
					mScreenHeight = mDisplayMetrics.widthPixels;
					if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
						tabTopIssueMainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.45)));
					} else {
						tabTopIssueMainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.36)));
					}
				}
				// Buying issue 0 needs a login. The price string and the payment flag come from
				// price entry 0.
				tabTopSingleIssuePrice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							singleIssuePurchase(priceList.get(0).getPrice(), issuesArrayList.get(0),priceList.get(0).isPaymentThroughGoogle());
						} else {
							gotoLoginScreen();
						}
					}
				});
				descriptionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayDescription(0);
					}
				});
				tabOfferDescriptionTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayDescription(0);
					}
				});
				tabTopImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// When issue 0 is readable or free, tapping the cover needs a login.
						// Otherwise the reader opens without the login check.
						if (readArrayList.contains(issuesArrayList.get(0).getEditionId()) || priceList.get(0).getPrice().isEmpty()) {
							if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
								gotoReaderScreen(issuesArrayList.get(0).getEditionId(), "0");
							} else {
								gotoLoginScreen();
							}
						} else {
							gotoReaderScreen(issuesArrayList.get(0).getEditionId(), "0");
						}
					}
				});
				// Each of the four share layouts passes issue 0's cover URL with its own code,
				// from 1 to 4.
				tabShareFaceBookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSharingTapped(issuesArrayList.get(0).getHighRes(),1);
					}
				});
				tabShareTwitterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSharingTapped(issuesArrayList.get(0).getHighRes(),2);
					}
				});
				tabShareWhatsAppLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSharingTapped(issuesArrayList.get(0).getHighRes(),3);
					}
				});
				tabShareShowMoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSharingTapped(issuesArrayList.get(0).getHighRes(),4);
					}
				});
				tabPreviewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						gotoReaderScreen(issuesArrayList.get(0).getEditionId(), "0");
					}
				});
				// The price is taken the same way as in startSubscription. With the free-trial and
				// subscription flags both "1", hasToPerformClick is true. With only the
				// subscription flag, it is false. With neither, the tap does nothing.
				tabOfferTextView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String price = "";
						if (priceList.get(0).getPrice() != null && !priceList.get(0).getPrice().isEmpty()&&!priceList.get(0).getPrice().equalsIgnoreCase("BUY")) {
							String editionIssuePrice[] = priceList.get(0).getPrice().split("\\s");
							if (editionIssuePrice != null && editionIssuePrice.length > 1) {
								price = editionIssuePrice[1];
							}
						}
						if (magazineData.getIsFreeTrialAvailable() != null && !magazineData.getIsFreeTrialAvailable().isEmpty() && magazineData.getIsFreeTrialAvailable().equals("1") &&
								magazineData.getIsSubAvailable() != null && !magazineData.getIsSubAvailable().isEmpty() && magazineData.getIsSubAvailable().equals("1")) {
							showSubscription(magazineData.getMag_Name(), issueDetailsHolder.getForexPrice(), price, true);
						} else if (magazineData.getIsSubAvailable() != null && !magazineData.getIsSubAvailable().isEmpty() && magazineData.getIsSubAvailable().equals("1")) {
							showSubscription(magazineData.getMag_Name(), issueDetailsHolder.getForexPrice(), price, false);
						}
					}
				});
				// Always passes false and does not check the subscription flag. This is the button
				// showSubscriptionFragment clicks.
				tabPreViewSubscribeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String price = "";
						if (priceList.get(0).getPrice() != null && !priceList.get(0).getPrice().isEmpty()&&!priceList.get(0).getPrice().equalsIgnoreCase("BUY")) {
							String editionIssuePrice[] = priceList.get(0).getPrice().split("\\s");
							if (editionIssuePrice != null && editionIssuePrice.length > 1) {
								price = editionIssuePrice[1];
							}
						}
						showSubscription(magazineData.getMag_Name(), issueDetailsHolder.getForexPrice(), price, false);
					}
				});

				// Uses the same price token rule as the other subscribe handlers.
				tabTopReadLayoutSubscribe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String price = "";
						if (priceList.get(0).getPrice() != null && !priceList.get(0).getPrice().isEmpty()&&!priceList.get(0).getPrice().equalsIgnoreCase("BUY")) {
							String editionIssuePrice[] = priceList.get(0).getPrice().split("\\s");
							if (editionIssuePrice != null && editionIssuePrice.length > 1) {
								price = editionIssuePrice[1];
							}
						}
						showSubscription(magazineData.getMag_Name(), issueDetailsHolder.getForexPrice(), price, false);
					}
				});
				// Reading issue 0 from the read layout needs a login.
				tabReadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							gotoReaderScreen(issuesArrayList.get(0).getEditionId(), "0");
						} else {
							gotoLoginScreen();
						}
					}
				});
				// Starts issue 0's download using the same type order as the back-issue rows:
				// subscribed, then single purchase, then free.
				downloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
							Issues issue = issuesArrayList.get(0);
							if (subscribedIssueList.contains(issue.getEditionId())) {
								startDownload(issue, "3", userDetails.getUserID());
							} else if (singleIssueList.contains(issue.getEditionId())) {
								startDownload(issue, "4", userDetails.getUserID());
							} else if (freeIssueList.contains(issue.getEditionId())) {
								startDownload(issue, "5", userDetails.getUserID());
							}
						} else {
							gotoLoginScreen();
						}
					}
				});

			}
		}
	}

}
