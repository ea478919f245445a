package com.garvalix.tasks;

import com.garvalix.db.DbHelper;
import com.garvalix.model.Issues;

import java.util.ArrayList;

/**
 * The edition ids that the user's subscriptions cover: those published within a subscription's
 * start and end dates.
 */
public class GetSubscriptionList {

    public ArrayList<String> getSubscribedList(DbHelper dbHelper, ArrayList<Issues> issues, String magId) {
        ArrayList<String> subscribed = new ArrayList<>();
        ArrayList<String[]> periods = dbHelper.getSubscriptions(magId);
        for (Issues issue : issues) {
            String published = issue.getEditionPublished();
            for (String[] period : periods) {
                if (published.compareTo(period[0]) >= 0 && published.compareTo(period[1]) <= 0) {
                    subscribed.add(issue.getEditionId());
                    break;
                }
            }
        }
        return subscribed;
    }
}
