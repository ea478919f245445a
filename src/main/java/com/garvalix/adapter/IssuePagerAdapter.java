/*
 * Turns a list of tab titles into view-pager pages, creating a new fragment for each page by
 * matching its title, ignoring case, against titles read from string resources. Issue and
 * special-issue pages use phone fragments when screenType is "1" and tablet fragments otherwise.
 * The most recently created instance of each fragment type that can receive events is kept in a
 * field. The public methods forward login, logout, price, download and deletion events to those
 * instances, but only while they are non-null and attached. The IssueDetailsHolder goes to the
 * issue fragments' factories and is also changed in place by notifyLogin and
 * onIssueDeletedFromDevice.
 */
package com.garvalix.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.evrorex.msidergisi.R;
import com.garvalix.fragment.ArticleListFragment;
import com.garvalix.fragment.BookmarkFragment;
import com.garvalix.fragment.ClipsFragment;
import com.garvalix.fragment.IssueMobileFragment;
import com.garvalix.fragment.IssueTabFragment;
import com.garvalix.fragment.OnMyDeviceFragment;
import com.garvalix.fragment.PublisherOtherMagazineFragment;
import com.garvalix.fragment.SpecialIssueMobileFragment;
import com.garvalix.fragment.SpecialIssueTabFragment;
import com.garvalix.model.IssueDetailsHolder;
import com.garvalix.model.Issues;
import com.garvalix.model.PurchaseNotifyModel;
import com.garvalix.model.SingleIssuePrice;
import com.garvalix.model.UserDetails;

import java.util.ArrayList;

public class IssuePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each of these fragment fields stays null until getItem first builds that page, and is
     * overwritten with the newer instance every time the pager asks for the page again; the event
     * methods below reach only the instance stored here.
     */
    private IssueMobileFragment issueMobileFragment;
    private SpecialIssueMobileFragment specialIssueMobileFragment;
    private IssueTabFragment issueTabFragment;
    private SpecialIssueTabFragment specialIssueTabFragment;
    private BookmarkFragment bookmarkFragment;
    private ClipsFragment clipsFragment;
    private IssueDetailsHolder issueDetailsHolder;
    /**
     * "1" selects the phone fragments and any other value selects the tablet ones;
     * getIssueFragment compares ignoring case, while every other check uses an exact match.
     */
    private String screenType;
    private String magazineId;

    /**
     * The list's order sets the page order and its size sets the page count, so position n always
     * shows the tab whose title sits at index n.
     */
    private ArrayList<String> tabList = new ArrayList<>();

    // Tab titles
    private String issue, specialIssue, article, onMyDevice, clips, bookmarks, otherMagazine;
    private OnMyDeviceFragment onMyDeviceFragment;

    /**
     * The titles are copied into tabList, so later changes to the caller's list do not change the
     * pages, and a null tabTitles throws at addAll. The seven resource titles are resolved once
     * here so getItem can compare against them without a Context.
     */
    public IssuePagerAdapter(FragmentManager fm, Context context, IssueDetailsHolder issueDetailsHolder, String magazineId, String screenType, ArrayList<String> tabTitles) {
        super(fm);

        this.screenType = screenType;
        this.magazineId = magazineId;
        this.issueDetailsHolder = issueDetailsHolder;
        tabList.addAll(tabTitles);

        issue = context.getResources().getString(R.string.issues);
        specialIssue = context.getResources().getString(R.string.special_issues);
        article = context.getResources().getString(R.string.articles);
        onMyDevice = context.getResources().getString(R.string.on_my_device);
        clips = context.getResources().getString(R.string.CLIPS);
        bookmarks = context.getResources().getString(R.string.tab_bookmarks);
        otherMagazine = context.getResources().getString(R.string.other_magazines);
    }

    /**
     * Returning null gives the pager no saved fragment states from this adapter, so pages come
     * from getItem rather than from earlier saved instances.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    // Swallow NPE thrown by the support library while finishing an update
    @Override
    public void finishUpdate(ViewGroup container) {
        // Only a NullPointerException is caught; its stack trace is printed and the update returns
        // normally, while any other exception still propagates.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }

    }

    /**
     * Each title is checked against the resource titles in a fixed order and the first match wins,
     * and a title that matches none falls back to the issue page. For example, with tabList
     * ["Issues", "Articles"] and a matching locale, position 1 yields a new ArticleListFragment. A
     * position outside tabList throws IndexOutOfBoundsException.
     */
    @Override
    public Fragment getItem(int position) {

        if (tabList.get(position).equalsIgnoreCase(issue))
            return getIssueFragment();
        else if (tabList.get(position).equalsIgnoreCase(specialIssue))
            return getSpecialIssueFragment();
        else if (tabList.get(position).equalsIgnoreCase(article))
            return getArticleFragment();
        else if (tabList.get(position).equalsIgnoreCase(onMyDevice))
            return getOnMyDeviceFragment();
        else if (tabList.get(position).equalsIgnoreCase(clips))
            return getClipsFragment();
        else if (tabList.get(position).equalsIgnoreCase(bookmarks))
            return getBookmarksFragment();
        else if (tabList.get(position).equalsIgnoreCase(otherMagazine))
            return getPublishOtherMagazineFragment();
        else
            return getIssueFragment();
    }

    /**
     * Only one of the two fields is replaced on each call, so after a switch of screen type the
     * other field could still hold an older instance. Event methods read only the field that
     * matches the current type.
     */
    private Fragment getIssueFragment() {
        Fragment fragment;
        if (screenType.equalsIgnoreCase("1")) {
            issueMobileFragment = IssueMobileFragment.newInstance(issueDetailsHolder);
            fragment = issueMobileFragment;
        } else {
            issueTabFragment = IssueTabFragment.newInstance(issueDetailsHolder);
            fragment = issueTabFragment;
        }

        return fragment;
    }

    private Fragment getSpecialIssueFragment() {
        Fragment fragment;
        if (screenType.equals("1")) {
            specialIssueMobileFragment = SpecialIssueMobileFragment.newInstance(issueDetailsHolder);
            fragment = specialIssueMobileFragment;
        } else {
            specialIssueTabFragment = SpecialIssueTabFragment.newInstance(issueDetailsHolder);
            fragment = specialIssueTabFragment;
        }
        return fragment;
    }

    /**
     * The article fragment is not stored in a field, so none of the event methods below ever reach
     * it.
     */
    private Fragment getArticleFragment() {
        return ArticleListFragment.newInstance(magazineId);
    }

    private Fragment getOnMyDeviceFragment() {
        onMyDeviceFragment = OnMyDeviceFragment.newInstance(magazineId);
        return onMyDeviceFragment;
    }

    private Fragment getClipsFragment() {
        clipsFragment = ClipsFragment.newInstance();
        return clipsFragment;
    }

    private Fragment getBookmarksFragment() {
        bookmarkFragment = BookmarkFragment.newInstance(magazineId);
        return bookmarkFragment;
    }

    /**
     * This needs issueDetailsHolder.getMetaData() to be non-null, because the magazine name is
     * read from it to build the page.
     */
    private Fragment getPublishOtherMagazineFragment() {
        return PublisherOtherMagazineFragment.newInstance(magazineId, issueDetailsHolder.getMetaData().getMag_Name());
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    /**
     * Issue and special-issue pages of the current screen type get the user details, while
     * bookmarks and clips only re-check their own state. Any fragment that is null or detached is
     * skipped.
     */
    public void notifyLogout(UserDetails userDetails) {

        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.notifyLogout(userDetails);
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded())
                specialIssueMobileFragment.notifyLogout(userDetails);
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.notifyLogout(userDetails);
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded())
                specialIssueTabFragment.notifyLogout(userDetails);
        }

        if (bookmarkFragment != null && bookmarkFragment.isAdded()) {
            bookmarkFragment.checkAndSetBookmark();
        }

        if (clipsFragment != null && clipsFragment.isAdded()) {
            clipsFragment.checkAndSetClipsLayout();
        }
    }

    /**
     * Only the regular issue page of the current screen type can show the popup; special issues
     * are not asked.
     */
    public void checkAndDisplaySubscribePopup() {
        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.checkAndDisplaySubscribePopup();
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.checkAndDisplaySubscribePopup();
        }
    }

    /**
     * The start and end positions go to the issue page unchanged, and no range check is made here.
     */
    public void updatePrice(ArrayList<SingleIssuePrice> priceList, int startPosition, int endPosition) {
        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.updatePriceList(priceList, startPosition, endPosition);
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.updatePriceList(priceList, startPosition, endPosition);
        }
    }

    /**
     * Special-issue pages take the whole price list without a range.
     */
    public void updateSpecialIssuePrice(ArrayList<SingleIssuePrice> priceList) {
        if (screenType.equals("1")) {
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded()) {
                specialIssueMobileFragment.updatePriceList(priceList);
            }
        } else {
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded()) {
                specialIssueTabFragment.updatePriceList(priceList);
            }
        }
    }

    /**
     * The purchased lists are appended to the holder before any fragment is notified, and
     * appending does not remove entries that are already present. A null list from the model makes
     * addAll throw before the user details are set.
     */
    public void notifyLogin(PurchaseNotifyModel purchaseNotifyModel) {
        issueDetailsHolder.getSubscribedIssueListArray().addAll(purchaseNotifyModel.getSubscribedIssueList());
        issueDetailsHolder.getSingleIssuePurchasedList().addAll(purchaseNotifyModel.getSingleIssuePurchase());
        issueDetailsHolder.setUserDetails(purchaseNotifyModel.getUserDetails());

        if (bookmarkFragment != null && bookmarkFragment.isAdded()) {
            bookmarkFragment.checkAndSetBookmark();
        }

        if (clipsFragment != null && clipsFragment.isAdded()) {
            clipsFragment.checkAndSetClipsLayout();
        }

        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.notifyLogin(purchaseNotifyModel);
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded())
                specialIssueMobileFragment.notifyLogin(purchaseNotifyModel);
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.notifyLogin(purchaseNotifyModel);
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded())
                specialIssueTabFragment.notifyLogin(purchaseNotifyModel);
        }
    }

    /**
     * New issues, subscription ids and prices go only to the regular issue page of the current
     * screen type.
     */
    public void loadMore(ArrayList<Issues> issueList, ArrayList<String> subList, ArrayList<SingleIssuePrice> priceList) {
        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.loadMore(issueList, subList, priceList);
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.loadMore(issueList, subList, priceList);
        }
    }

    /**
     * Progress reported from the reader goes to both the issue and special-issue pages of the
     * current type, but not to the on-device page.
     */
    public void updateDownloadPercentageFromReader(String editionId, String percentage) {
        if (!screenType.equals("1")) {
            if (issueTabFragment != null && issueTabFragment.isAdded()) {
                issueTabFragment.notifyDownloadFromReader(editionId, percentage);
            }
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded()) {
                specialIssueTabFragment.notifyDownloadFromReader(editionId, percentage);
            }
        } else {
            if (issueMobileFragment != null && issueMobileFragment.isAdded()) {
                issueMobileFragment.notifyDownloadFromReader(editionId, percentage);
            }
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded()) {
                specialIssueMobileFragment.notifyDownloadFromReader(editionId, percentage);
            }
        }
    }

    public void performSubscriptionClick() {
        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.startSubscription();
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.startSubscription();
        }
    }

    /**
     * After the issue pages are told about the new download, the on-device page rebuilds its list
     * by reloading device magazines rather than adding a single entry.
     */
    public void addDownload(String editionId, ArrayList<String> list) {
        if (!screenType.equals("1")) {
            if (issueTabFragment != null && issueTabFragment.isAdded()) {
                issueTabFragment.notifyNewDownload(editionId, list);
            }
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded()) {
                specialIssueTabFragment.notifyNewDownload(editionId, list);
            }
        } else {
            if (issueMobileFragment != null && issueMobileFragment.isAdded()) {
                issueMobileFragment.notifyNewDownload(editionId, list);
            }
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded()) {
                specialIssueMobileFragment.notifyNewDownload(editionId, list);
            }
        }
        if (onMyDeviceFragment != null && onMyDeviceFragment.isAdded()) {
            onMyDeviceFragment.getDeviceMagazines();
        }
    }

    /**
     * The same edition id and percentage string go to both issue pages of the current type and to
     * the on-device page.
     */
    public void updateDownloadPercentage(String editionId, String percentage) {
        if (!screenType.equals("1")) {
            if (issueTabFragment != null && issueTabFragment.isAdded()) {
                issueTabFragment.notifyDownload(editionId, percentage);
            }
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded()) {
                specialIssueTabFragment.notifyDownload(editionId, percentage);
            }
        } else {
            if (issueMobileFragment != null && issueMobileFragment.isAdded()) {
                issueMobileFragment.notifyDownload(editionId, percentage);
            }
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded()) {
                specialIssueMobileFragment.notifyDownload(editionId, percentage);
            }
        }
        if (onMyDeviceFragment != null && onMyDeviceFragment.isAdded()) {
            onMyDeviceFragment.updateDownloadPercentage(editionId, percentage);
        }
    }

    /**
     * Completion goes to the issue pages and to the on-device page; the list is passed on as
     * given.
     */
    public void notifyCompleteDownload(String editionId, ArrayList<String> list) {
        if (!screenType.equals("1")) {
            if (issueTabFragment != null && issueTabFragment.isAdded()) {
                issueTabFragment.notifyDownloadComplete(editionId, list);
            }
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded()) {
                specialIssueTabFragment.notifyDownloadComplete(editionId, list);
            }
        } else {
            if (issueMobileFragment != null && issueMobileFragment.isAdded()) {
                issueMobileFragment.notifyDownloadComplete(editionId, list);
            }
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded()) {
                specialIssueMobileFragment.notifyDownloadComplete(editionId, list);
            }
        }

        if (onMyDeviceFragment != null && onMyDeviceFragment.isAdded()) {
            onMyDeviceFragment.downloadComplete(editionId, list);
        }
    }

    /**
     * The on-device page gets stopDownload with the same arguments that the issue pages receive as
     * a user delete.
     */
    public void notifyAddDeleteDownload(String editionId, String downloadPercentage, ArrayList<String> list) {
        if (!screenType.equals("1")) {
            if (issueTabFragment != null && issueTabFragment.isAdded()) {
                issueTabFragment.notifyUserDelete(editionId, downloadPercentage, list);
            }
            if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded()) {
                specialIssueTabFragment.notifyUserDelete(editionId, downloadPercentage, list);
            }
        } else {
            if (issueMobileFragment != null && issueMobileFragment.isAdded()) {
                issueMobileFragment.notifyUserDelete(editionId, downloadPercentage, list);
            }
            if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded()) {
                specialIssueMobileFragment.notifyUserDelete(editionId, downloadPercentage, list);
            }
        }
        if (onMyDeviceFragment != null && onMyDeviceFragment.isAdded()) {
            onMyDeviceFragment.stopDownload(editionId, downloadPercentage, list);
        }
    }

    /**
     * Regular issues are searched first, and the first match has its download percentage reset to
     * "0". The special list is searched only when no regular issue matched. The issue list itself
     * must be non-null, because only the special list is checked for null.
     */
    public void onIssueDeletedFromDevice(String editionId) {
        boolean isIssue = false;

        ArrayList<Issues> issues = issueDetailsHolder.getIssueList();
        for (Issues issue : issues) {
            if (issue.getEditionId().equals(editionId)) {
                issue.setDownnloadPercentage("0");
                isIssue = true;
                break;
            }
        }

        // isIssue is set only by the regular-list search, so an edition id found in neither list
        // is still reported to the special-issue page in the branch below.
        if (!isIssue) {
            ArrayList<Issues> specialIssues = issueDetailsHolder.getSpecialIssueList();
            if (specialIssues != null && specialIssues.size() > 0) {
                for (Issues issue : specialIssues) {
                    if (issue.getEditionId().equals(editionId)) {
                        issue.setDownnloadPercentage("0");
                        break;
                    }
                }
            }
        }

        // For example, on a phone ("1") with an id found only in the special list, isIssue stays
        // false and only specialIssueMobileFragment is notified.
        if (screenType.equals("1")) {
            if (isIssue) {
                if (issueMobileFragment != null && issueMobileFragment.isAdded())
                    issueMobileFragment.notifyIssueDeleted(editionId);
            } else {
                if (specialIssueMobileFragment != null && specialIssueMobileFragment.isAdded())
                    specialIssueMobileFragment.notifyIssueDeleted(editionId);
            }
        } else {
            if (isIssue) {
                if (issueTabFragment != null && issueTabFragment.isAdded())
                    issueTabFragment.notifyIssueDeleted(editionId);
            } else {
                if (specialIssueTabFragment != null && specialIssueTabFragment.isAdded())
                    specialIssueTabFragment.notifyIssueDeleted(editionId);
            }
        }
    }

    /**
     * Only the clips page reacts, by checking and setting its layout again.
     */
    public void notifyOnClipDeleted() {
        if (clipsFragment != null && clipsFragment.isAdded()) {
            clipsFragment.checkAndSetClipsLayout();
        }
    }

    /**
     * Only the regular issue page of the current screen type is asked to show subscriptions.
     */
    public void showSubscriptionFragment() {
        if (screenType.equals("1")) {
            if (issueMobileFragment != null && issueMobileFragment.isAdded())
                issueMobileFragment.showSubscriptionFragment();
        } else {
            if (issueTabFragment != null && issueTabFragment.isAdded())
                issueTabFragment.showSubscriptionFragment();
        }
    }
}
