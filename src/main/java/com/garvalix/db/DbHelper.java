/*
 * Wraps one writable SQLite database whose tables the nested OpenHelper creates on first use.
 * open() must run before any query or write, because every other method works through the db field
 * it sets. Magazine metadata and issues are stored as Gson JSON in data columns and decoded on
 * read, while users, forex rates, purchases, subscriptions, downloads, samples and bookmarks are
 * kept in plain text columns. The purchase and subscription methods read the current user id from
 * the single user row each time they run. Rows are upserted either by update-then-insert or by
 * CONFLICT_REPLACE on a primary key.
 */
package com.garvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.garvalix.model.Forex;
import com.garvalix.model.GetMagazineData;
import com.garvalix.model.GetMagazineSeiSample;
import com.garvalix.model.Issues;
import com.garvalix.model.UserDetails;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: the user, the magazine's metadata and issues, forex rates, the user's
 * purchases and subscriptions, downloads (On my device) and sample editions.
 */
public class DbHelper {

    /**
     * SQLiteOpenHelper calls onCreate only when this file does not exist yet, and onUpgrade only
     * when the version here is higher than the stored one.
     */
    private static final String DATABASE_NAME = "evrorex.db";
    private static final int DATABASE_VERSION = 1;

    private final OpenHelper openHelper;
    /**
     * One Gson instance serves every method that turns metadata and issues into JSON for the data
     * columns and back.
     */
    private final Gson gson = new Gson();
    /**
     * Null until open() runs; every query and write method uses it directly.
     */
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        // The application context is used, so the helper does not keep a reference to the activity
        // or fragment that created it.
        openHelper = new OpenHelper(context.getApplicationContext());
    }

    /**
     * Opens the database, creating it if needed, and returns this so callers can chain new
     * DbHelper(context).open().
     */
    public DbHelper open() {
        db = openHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; db still refers to it, so open() must run again before any
     * further call.
     */
    public void close() {
        openHelper.close();
    }

    /**
     * Builds the whole schema in one pass the first time the database is opened.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // user_details has no key, and insertUserDetails keeps it to one row by updating every
            // row before it would insert.
            db.execSQL("CREATE TABLE user_details (user_id TEXT, uuid TEXT, is_fb_user TEXT, email TEXT, "
                    + "fb_graphid TEXT, fname TEXT, img TEXT, country_code TEXT)");
            // One JSON row per magazine id, replaced whole on each insert.
            db.execSQL("CREATE TABLE magazine (mag_id TEXT PRIMARY KEY, data TEXT)");
            // published sits beside the JSON so getMagazineIssue can sort by it, and is_special
            // separates regular issues from special ones.
            db.execSQL("CREATE TABLE issues (edition_id TEXT PRIMARY KEY, mag_id TEXT, is_special TEXT, "
                    + "published TEXT, data TEXT)");
            // Keyed by country, so a newer rate replaces the old one.
            db.execSQL("CREATE TABLE forex (country_code TEXT PRIMARY KEY, currency_code TEXT, rate TEXT, dcr TEXT)");
            // purchases and subscriptions have no key; their insert methods first delete the
            // current user's rows for the magazine.
            db.execSQL("CREATE TABLE purchases (user_id TEXT, mag_id TEXT, edition_id TEXT)");
            db.execSQL("CREATE TABLE subscriptions (user_id TEXT, mag_id TEXT, start_date TEXT, end_date TEXT)");
            // One row per magazine and edition. percentage, url and downloading have defaults, so
            // a row created by insertOnMyDev alone reads as 0 percent, no url and not downloading.
            db.execSQL("CREATE TABLE on_my_device (mag_id TEXT, edition_id TEXT, is_read TEXT, read_date TEXT, "
                    + "edition_name TEXT, app_name TEXT, format_type TEXT, time TEXT, page TEXT, download_type TEXT, "
                    + "percentage TEXT DEFAULT '0', url TEXT DEFAULT '', downloading TEXT DEFAULT '0', "
                    + "PRIMARY KEY (mag_id, edition_id))");
            // sei has no key; is_new '0' or '1' decides whether getMagazineSei or
            // getMagazineSeiNew returns a row.
            db.execSQL("CREATE TABLE sei (mag_id TEXT, edition_id TEXT, fp TEXT, is_new TEXT)");
            // Magazine, edition and page form the key, so bookmarking the same page again replaces
            // its names.
            db.execSQL("CREATE TABLE bookmarks (mag_id TEXT, edition_id TEXT, page TEXT, mag_name TEXT, "
                    + "edition_name TEXT, PRIMARY KEY (mag_id, edition_id, page))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Reads a column by name and gives "" for SQL NULL, so callers never see null; throws
     * IllegalArgumentException if the query lacks the column.
     */
    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    /**
     * The one user row; when there is none, a logged-out user with empty fields.
     */
    public UserDetails getUserDetails() {
        UserDetails userDetails = new UserDetails();
        // LIMIT 1 means only the first row is read if more than one ever exists.
        Cursor cursor = db.rawQuery("SELECT * FROM user_details LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                userDetails.setUserID(text(cursor, "user_id"));
                userDetails.setUuid(text(cursor, "uuid"));
                userDetails.setIsFBUser(text(cursor, "is_fb_user"));
                userDetails.setUsrEmail(text(cursor, "email"));
                userDetails.setFb_graphid(text(cursor, "fb_graphid"));
                userDetails.setUsrFName(text(cursor, "fname"));
                userDetails.setUsrImg(text(cursor, "img"));
                userDetails.setCountry_Code(text(cursor, "country_code"));
            }
        } finally {
            // Closed in finally, so a failing column lookup does not leave the cursor open.
            cursor.close();
        }
        return userDetails;
    }

    /**
     * Writes the given columns into the one user row, creating it when there is none.
     */
    public void insertUserDetails(ContentValues values) {
        // An update with no where clause writes every row and returns how many it changed; only 0,
        // an empty table, leads to an insert.
        if (db.update("user_details", values, null, null) == 0) {
            db.insert("user_details", null, values);
        }
    }

    /**
     * Writes all eight fields; a null getter stores NULL, which getUserDetails reads back as "".
     */
    public void insertUserDetails(UserDetails userDetails) {
        ContentValues values = new ContentValues();
        values.put("user_id", userDetails.getUserID());
        values.put("uuid", userDetails.getUuid());
        values.put("is_fb_user", userDetails.getIsFBUser());
        values.put("email", userDetails.getUsrEmail());
        values.put("fb_graphid", userDetails.getFb_graphid());
        values.put("fname", userDetails.getUsrFName());
        values.put("img", userDetails.getUsrImg());
        values.put("country_code", userDetails.getCountry_Code());
        insertUserDetails(values);
    }

    public void insertMagazineMetadata(String magId, GetMagazineData metadata) {
        ContentValues values = new ContentValues();
        values.put("mag_id", magId);
        // The whole object is serialised, and CONFLICT_REPLACE on mag_id swaps in the new JSON.
        values.put("data", gson.toJson(metadata));
        db.insertWithOnConflict("magazine", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Holds at most one element because mag_id is the key, and is empty when nothing is stored.
     */
    public ArrayList<GetMagazineData> getMagazineMetadata(String magId) {
        ArrayList<GetMagazineData> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT data FROM magazine WHERE mag_id = ?", new String[]{magId});
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), GetMagazineData.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores issues; isSpecial is "1" for special issues, "0" for the regular ones.
     */
    public void insertMagazineIssues(String magId, List<Issues> issues, String isSpecial) {
        // Each issue is written on its own; a known edition id is replaced whole and takes the
        // isSpecial value passed in this call.
        for (Issues issue : issues) {
            ContentValues values = new ContentValues();
            values.put("edition_id", issue.getEditionId());
            values.put("mag_id", magId);
            values.put("is_special", isSpecial);
            values.put("published", issue.getEditionPublished());
            values.put("data", gson.toJson(issue));
            db.insertWithOnConflict("issues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The magazine's issues of the given kind ("0" regular, "1" special), newest first, each with
     * its download percentage; editionId "" gives all of them, else just that one.
     */
    public ArrayList<Issues> getMagazineIssue(String magId, String isSpecial, String editionId) {
        ArrayList<Issues> list = new ArrayList<>();
        // The LEFT JOIN keeps issues that have no download row, giving them a NULL percentage.
        // editionId is bound twice: with "" every issue passes the test, otherwise only that
        // edition does. Rows are sorted by the text of published, descending.
        Cursor cursor = db.rawQuery("SELECT i.data, d.percentage FROM issues i LEFT JOIN on_my_device d "
                        + "ON d.mag_id = i.mag_id AND d.edition_id = i.edition_id "
                        + "WHERE i.mag_id = ? AND i.is_special = ? AND (? = '' OR i.edition_id = ?) "
                        + "ORDER BY i.published DESC",
                new String[]{magId, isSpecial, editionId, editionId});
        try {
            while (cursor.moveToNext()) {
                Issues issue = gson.fromJson(cursor.getString(0), Issues.class);
                // An issue with no download row gets "0", so an issue never downloaded shows 0
                // percent.
                issue.setDownnloadPercentage(cursor.isNull(1) ? "0" : cursor.getString(1));
                list.add(issue);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insertForex(List<Forex> forexList) {
        for (Forex forex : forexList) {
            ContentValues values = new ContentValues();
            values.put("country_code", forex.getCountryCode());
            values.put("currency_code", forex.getCurrencyCode());
            values.put("rate", forex.getRate());
            values.put("dcr", forex.getDcr());
            // If the list holds two entries for one country, the later one wins.
            db.insertWithOnConflict("forex", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public ArrayList<Forex> getForex(String countryCode) {
        ArrayList<Forex> list = new ArrayList<>();
        // A null country code is searched as "", because rawQuery does not accept null bind
        // arguments.
        Cursor cursor = db.rawQuery("SELECT * FROM forex WHERE country_code = ?",
                new String[]{countryCode == null ? "" : countryCode});
        try {
            while (cursor.moveToNext()) {
                Forex forex = new Forex();
                forex.setCountryCode(text(cursor, "country_code"));
                forex.setCurrencyCode(text(cursor, "currency_code"));
                forex.setRate(text(cursor, "rate"));
                forex.setDcr(text(cursor, "dcr"));
                list.add(forex);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Replaces the current user's single-issue purchases of the magazine.
     */
    public void insertPurchasedIssues(String magId, List<String> editionIds) {
        // The user id is read at call time, so purchases are filed under whoever is stored in the
        // user row right now.
        String userId = getUserDetails().getUserID();
        // Deleting first makes this a full replace: an empty list leaves the user with no
        // purchases of the magazine.
        db.delete("purchases", "user_id = ? AND mag_id = ?", new String[]{userId, magId});
        for (String editionId : editionIds) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("mag_id", magId);
            values.put("edition_id", editionId);
            db.insert("purchases", null, values);
        }
    }

    public ArrayList<String> getPurchasedIssue(String magId) {
        // Filtered by the current user id, so rows saved under another user id are not returned.
        return strings("SELECT edition_id FROM purchases WHERE user_id = ? AND mag_id = ?",
                new String[]{getUserDetails().getUserID(), magId});
    }

    /**
     * The first column of each row the query gives.
     */
    private ArrayList<String> strings(String sql, String[] args) {
        ArrayList<String> list = new ArrayList<>();
        // Built on rows(), so an empty result gives an empty list.
        for (String[] row : rows(sql, args)) {
            list.add(row[0]);
        }
        return list;
    }

    /**
     * Every row the query gives, its columns in order.
     */
    private ArrayList<String[]> rows(String sql, String[] args) {
        ArrayList<String[]> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Every column is read as a string whatever its SQLite type, and a NULL cell
                // becomes null.
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Replaces the current user's subscriptions to the magazine; each is {start, end}, yyyy-MM-dd.
     */
    public void insertSubscriptions(String magId, List<String[]> periods) {
        String userId = getUserDetails().getUserID();
        // Same full replace as for purchases: the user's existing periods for this magazine are
        // removed before the new ones are inserted.
        db.delete("subscriptions", "user_id = ? AND mag_id = ?", new String[]{userId, magId});
        for (String[] period : periods) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("mag_id", magId);
            // Each period needs at least two elements, or ArrayIndexOutOfBoundsException is thrown
            // partway through the list.
            values.put("start_date", period[0]);
            values.put("end_date", period[1]);
            db.insert("subscriptions", null, values);
        }
    }

    /**
     * Each element is {start_date, end_date}, returned in stored order without sorting.
     */
    public ArrayList<String[]> getSubscriptions(String magId) {
        return rows("SELECT start_date, end_date FROM subscriptions WHERE user_id = ? AND mag_id = ?",
                new String[]{getUserDetails().getUserID(), magId});
    }

    public void insertOnMyDev(String magId, String editionId, String isRead, String readDateTime, String editionName,
                              String appName, String formatType, String time, String page, String downloadType) {
        ContentValues values = new ContentValues();
        values.put("mag_id", magId);
        values.put("edition_id", editionId);
        values.put("is_read", isRead);
        values.put("read_date", readDateTime);
        values.put("edition_name", editionName);
        values.put("app_name", appName);
        values.put("format_type", formatType);
        values.put("time", time);
        values.put("page", page);
        values.put("download_type", downloadType);
        // Updating first lets an existing row keep its percentage, url and downloading; only a new
        // edition is inserted, and it takes the column defaults.
        if (db.update("on_my_device", values, "mag_id = ? AND edition_id = ?", new String[]{magId, editionId}) == 0) {
            db.insert("on_my_device", null, values);
        }
    }

    /**
     * Records a download's state: url, percentage and whether it is still running.
     */
    public void updateDownload(String magId, String editionId, String url, String percentage, boolean downloading) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("percentage", percentage);
        values.put("downloading", downloading ? "1" : "0");
        // If the edition has no row yet, the key columns are added to the same values and a row is
        // inserted, leaving the reading columns NULL.
        if (db.update("on_my_device", values, "mag_id = ? AND edition_id = ?", new String[]{magId, editionId}) == 0) {
            values.put("mag_id", magId);
            values.put("edition_id", editionId);
            db.insert("on_my_device", null, values);
        }
    }

    /**
     * Edition ids of the magazine's downloads that are queued or running.
     */
    public ArrayList<String> getDownloadForMagazine(String magId) {
        // Matches the "1" that updateDownload writes; rows still at the default '0' are left out.
        return strings("SELECT edition_id FROM on_my_device WHERE mag_id = ? AND downloading = '1'", new String[]{magId});
    }

    public String getDownloadingURL(String magId, String issueId) {
        Cursor cursor = db.rawQuery("SELECT url FROM on_my_device WHERE mag_id = ? AND edition_id = ?",
                new String[]{magId, issueId});
        try {
            // Returns "" both when there is no row and when its url is NULL.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public boolean checkIfseiExist(String editionId) {
        // Looks only at rows with is_new '0', so an edition whose rows all have '1' counts as
        // absent.
        return !getMagazineSei(editionId).isEmpty();
    }

    /**
     * The edition's sample file paths in plain form.
     */
    public List<GetMagazineSeiSample> getMagazineSei(String editionId) {
        // Filters by edition only, so matching rows under any magazine id are returned.
        return getSei("SELECT fp FROM sei WHERE edition_id = ? AND is_new = '0'", new String[]{editionId});
    }

    /**
     * The edition's sample file paths still to be encoded with Security.getE.
     */
    public List<GetMagazineSeiSample> getMagazineSeiNew(String magId, String editionId) {
        return getSei("SELECT fp FROM sei WHERE mag_id = ? AND edition_id = ? AND is_new = '1'",
                new String[]{magId, editionId});
    }

    private List<GetMagazineSeiSample> getSei(String sql, String[] args) {
        List<GetMagazineSeiSample> list = new ArrayList<>();
        // Wraps each path in its own sample object; no rows gives an empty list.
        for (String fp : strings(sql, args)) {
            GetMagazineSeiSample sample = new GetMagazineSeiSample();
            sample.setFp(fp);
            list.add(sample);
        }
        return list;
    }

    /**
     * The magazine's On my device rows, latest first: each edition (with its download percentage;
     * one missing from the issues table gets just its id and name) and its download type.
     */
    public ArrayList<Pair<Issues, String>> getOnMyDevice(String magId) {
        ArrayList<Pair<Issues, String>> list = new ArrayList<>();
        // The query starts from on_my_device, so downloads whose issue is not stored still appear;
        // time is sorted as text, descending.
        Cursor cursor = db.rawQuery("SELECT i.data, d.edition_id, d.edition_name, d.percentage, d.download_type "
                        + "FROM on_my_device d LEFT JOIN issues i ON i.mag_id = d.mag_id AND i.edition_id = d.edition_id "
                        + "WHERE d.mag_id = ? ORDER BY d.time DESC",
                new String[]{magId});
        try {
            while (cursor.moveToNext()) {
                // A missing issue row gives a fresh Issues; otherwise the stored JSON is decoded.
                Issues issue = cursor.isNull(0) ? new Issues() : gson.fromJson(cursor.getString(0), Issues.class);
                // The id always comes from the download row and overrides whatever the JSON held.
                issue.setEditionId(text(cursor, "edition_id"));
                // The saved edition_name is used only when the JSON has no name.
                if (issue.getEditionName() == null) {
                    issue.setEditionName(text(cursor, "edition_name"));
                }
                issue.setDownnloadPercentage(text(cursor, "percentage"));
                // The pair's second value is download_type, or "" when it is NULL.
                list.add(new Pair<>(issue, text(cursor, "download_type")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteOnMyDevice(String magId, String editionId) {
        // Removes only the download row; the issue, bookmark and sei rows for that edition stay.
        db.delete("on_my_device", "mag_id = ? AND edition_id = ?", new String[]{magId, editionId});
    }

    public void insertBookmark(String magId, String editionId, String page, String magName, String editionName) {
        ContentValues values = new ContentValues();
        values.put("mag_id", magId);
        values.put("edition_id", editionId);
        values.put("page", page);
        values.put("mag_name", magName);
        values.put("edition_name", editionName);
        // Replaces any bookmark already on the same magazine, edition and page.
        db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The magazine's bookmarks, each {editionId, page, magName, editionName}, newest edition first.
     */
    public ArrayList<String[]> getBookmarks(String magId) {
        // edition_id is sorted as text, descending, and pages are sorted as numbers within an
        // edition, so pages '2' and '10' come out 2 then 10 instead of the text order 10 then 2.
        return rows("SELECT edition_id, page, mag_name, edition_name FROM bookmarks WHERE mag_id = ? "
                + "ORDER BY edition_id DESC, CAST(page AS INTEGER)", new String[]{magId});
    }
}
