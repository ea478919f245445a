/*
 * Turns Firebase data messages into notifications. The first value in the data map is parsed as
 * JSON, and its "type" decides the path. Types 1, 3, 4, 5, 6 and any unknown type post a plain
 * title and message notification through sendNotification, whose tap opens SplashActivity with
 * extras for that type. Type 7 goes through getArticles: one background task fetches the article,
 * an optional second one downloads an image, and a custom RemoteViews notification then opens
 * DetailedArticleActivity. Each post takes an ID from a counter kept in preferences and then saves
 * the next value, so notifications stack instead of replacing each other. Any JSON or missing-key
 * error is printed and that message is dropped.
 */
package com.evrorex.msidergisi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.dci.evrorex.retrofit.ApiServices;
import com.dci.evrorex.retrofit.EvrorexService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvalix.model.GetArticle;
import com.garvalix.utils.EvrorexApp;
import com.garvalix.utils.SharedPreferenceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

public class MyFirebaseListener extends FirebaseMessagingService {

    /**
     * Assigned only in getArticles' onPostExecute; buildNotification and buildNotificationLarge
     * read it, so they must be called after that assignment.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage != null) {
            Map<String, String> notificationsData = remoteMessage.getData();
            // Only the first value the map's iterator yields is parsed, whatever its key; an empty
            // data map skips all handling.
            if (notificationsData.values().toArray() != null && notificationsData.values().toArray().length > 0) {
                String payload = (String) notificationsData.values().toArray()[0];

                try {
                    // A payload that is not JSON, or that has no "type", throws JSONException
                    // here, is caught below, and posts nothing.
                    JSONObject data = new JSONObject(payload);
                    String notificationType = data.getString("type");
                    if (notificationType != null) {
                        switch (notificationType) {
                            // Plain notification; with FLAG_ONE_SHOT the PendingIntent can be sent
                            // only once.
                            case "1": {
                                String articleTitle = data.getString("title");
                                String articleMessage = data.getString("message");

                                Intent intent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                                sendNotification(MyFirebaseListener.this, articleTitle, articleMessage, pendingIntent);
                                break;
                            }
                            // Opens SplashActivity with showSubscribe set to true.
                            case "3": {
                                String userMessage = data.getString("message");
                                String title = data.getString("title");

                                Intent detailIntent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                detailIntent.putExtra("showSubscribe", true);
                                // A unique action makes this Intent differ from earlier ones under
                                // Intent.filterEquals, so FLAG_UPDATE_CURRENT with request code 0
                                // does not overwrite the extras of a notification still on screen.
                                detailIntent.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseListener.this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(this, title, userMessage, contentIntent);
                                break;
                            }
                            // Passes the payload's "coupon" string to SplashActivity.
                            case "4": {
                                String couponMessage = data.getString("message");
                                String couponTitle = data.getString("title");
                                String coupon = data.getString("coupon");

                                Intent couponIntent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                couponIntent.putExtra("coupon", coupon);
                                couponIntent.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent couponPendingIntent = PendingIntent.getActivity(MyFirebaseListener.this, 0, couponIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(this, couponTitle, couponMessage, couponPendingIntent);
                                break;
                            }
                            // Passes openInternalBrowser and the payload "url" to SplashActivity.
                            case "5": {
                                String internalBrowserMessage = data.getString("message");
                                String internalBrowserTitle = data.getString("title");
                                String internalBrowserUrl = data.getString("url");

                                Intent internalBrowserIntent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                internalBrowserIntent.putExtra("openInternalBrowser", true);
                                internalBrowserIntent.putExtra("url", internalBrowserUrl);
                                internalBrowserIntent.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent internalBrowserPendingIntent = PendingIntent.getActivity(MyFirebaseListener.this, 0, internalBrowserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(this, internalBrowserTitle, internalBrowserMessage, internalBrowserPendingIntent);
                                break;
                            }
                            // Passes openExternalBrowser and the payload "url" to SplashActivity.
                            case "6": {
                                String externalBrowserUserMessage = data.getString("message");
                                String externalBrowserTitle = data.getString("title");
                                String externalBrowserUrl = data.getString("url");

                                Intent externalBrowserIntent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                externalBrowserIntent.putExtra("openExternalBrowser", true);
                                externalBrowserIntent.putExtra("url", externalBrowserUrl);
                                externalBrowserIntent.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent externalBrowserPendingIntent = PendingIntent.getActivity(MyFirebaseListener.this, 0, externalBrowserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(this, externalBrowserTitle, externalBrowserUserMessage, externalBrowserPendingIntent);

                                break;
                            }
                            // The magazine id comes from the static MainActivity.magazine_id, and
                            // the rest from the payload keys "issis", "artid", "image" and "msg".
                            // A missing one of these keys aborts through the outer catch.
                            case "7":
                                String magId = MainActivity.magazine_id;

                                String issueId = data.getString("issis");
                                String articleId = data.getString("artid");
                                String image = data.getString("image");
                                String message = data.getString("msg");
                                String keyword = "Evrorex Article";
                                // "keyword" is optional; when it is missing, the default "Evrorex
                                // Article" stays.
                                try {
                                    keyword = data.getString("keyword");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Returns at once; fetching and posting happen later on background
                                // tasks.
                                getArticles(MyFirebaseListener.this, magId, issueId, articleId, image, keyword, message);

                                break;
                            // Any other type is shown like type 1; get throws if a key is missing,
                            // and the cast fails if the value is not a String.
                            default:
                                String title = (String) data.get("title");
                                String body = (String) data.get("message");

                                Intent intent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                                sendNotification(MyFirebaseListener.this, title, body, pendingIntent);

                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Runs in two stages. doInBackground fetches the article on the thread pool. onPostExecute
     * then runs on the main thread: it makes the channel and the PendingIntent, then either posts
     * the compact view at once (no image url) or starts a second task that downloads the image and
     * posts the big-picture version.
     */
    private void getArticles(final Context context, final String magazineId, final String issueId, final String articleId, final String image, final String keyword, final String message) {
        new AsyncTask<String, Void, GetArticle>() {
            @Override
            protected GetArticle doInBackground(String... params) {

                ApiServices ap = EvrorexService.getDetailedArticleServices();

                // params hold magazineId, issueId and articleId in the order given to
                // executeOnExecutor at the end of this method.
                Call<GetArticle> getArticleCall = ap.getDetailedArticleShare(params[0], params[1], params[2]);

                GetArticle getArticle = null;
                try {
                    // execute() blocks, which is allowed because this runs off the main thread. A
                    // network error leaves null, and so does an unsuccessful response because
                    // Retrofit's body() is null then; onPostExecute then posts nothing.
                    getArticle = getArticleCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return getArticle;
            }

            @Override
            protected void onPostExecute(final GetArticle getArticle) {
                super.onPostExecute(getArticle);
                if (getArticle != null) {
                    mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Both build methods post on the channel that sendNotification uses, named
                    // after the app; from Android O on, a notification needs it to appear.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.app_name),
                                "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
                    }

                    // The article travels as an extra, so GetArticle must be Serializable or
                    // Parcelable for this putExtra to compile.
                    Intent detailIntent = new Intent(context, DetailedArticleActivity.class);
                    detailIntent.putExtra("article", getArticle);
                    detailIntent.putExtra("position", 0);
                    detailIntent.putExtra("from", "shared_articles");
                    detailIntent.putExtra("isFromNotification", 1);
                    // Same unique-action rule as the Splash intents: it keeps one article's
                    // PendingIntent from replacing another's extras.
                    detailIntent.setAction("" + System.currentTimeMillis());
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // A null or empty image url selects the compact layout with the bundled icon;
                    // any other value is downloaded first.
                    if (image == null || image.isEmpty()) {
                        RemoteViews notifyView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_layout_wi);

                        notifyView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                        notifyView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                        // The default keyword is shown as is; any other keyword is prefixed with
                        // "Evrorex:" and shown in red.
                        if (keyword != null && !keyword.equals("")) {
                            if (keyword.equalsIgnoreCase("Evrorex Article")) {
                                notifyView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(keyword));
                            } else {
                                notifyView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Evrorex: <font color='red'>" + keyword + "</font>"));
                            }
                        }
                          notifyView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.icon128);


                        // getDate("hh:mm a") gives a 12-hour time such as "03:07 PM".
                        notifyView.setTextViewText(R.id.datenotifywi, getDate("hh:mm a"));
                        buildNotification(context, contentIntent, notifyView);

                    } else {
                        // The image url is this task's only parameter, read as params[0].
                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                // Returns the saved path, "" when fewer bytes than the given
                                // length arrived, or null on any exception.
                                return getFileFromURL(params[0]);
                            }

                            @Override
                            protected void onPostExecute(String imagePath) {
                                super.onPostExecute(imagePath);

                                RemoteViews notifyView = new RemoteViews(context.getPackageName(),
                                        R.layout.notification_layout_article);

                                notifyView.setTextViewText(R.id.notify_message, Html.fromHtml(message));

                                notifyView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                                if (keyword != null && !keyword.equals("")) {
                                    if (keyword.equalsIgnoreCase("Evrorex Article")) {
                                        notifyView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(keyword));
                                    } else {
                                        notifyView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("Evrorex: <font color='red'>" + keyword + "</font>"));
                                    }
                                }

                                // decodeFile returns null when the download gave null or "" or the
                                // file can't be decoded, and then no notification is posted for
                                // this article.
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                notifyView.setImageViewBitmap(R.id.notify_imageView, bitmap);
                                notifyView.setTextViewText(R.id.datenotify, getDate("hh:mm a"));
                                if (bitmap != null)
                                    buildNotificationLarge(context, contentIntent, notifyView, bitmap, keyword, message);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, issueId, articleId);

    }

    /**
     * Posts the compact custom view on the channel named after the app and moves the "notify"
     * preference counter "notifyId" forward. Example: a stored 4 posts with ID 4 and saves 5, so
     * the next article notification doesn't replace this one. mNotificationManager must already be
     * set.
     */
    private void buildNotification(Context context, PendingIntent contentIntent,
                                   RemoteViews notifyView) {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences pref = getSharedPreferences("notify", Context.MODE_PRIVATE);
        // 0 on first use, when the key is absent.
        int NOTIFICATION_ID = pref.getInt("notifyId", 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, getString(R.string.app_name)).setDefaults(
                Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the system draws the small icon as a white silhouette of its alpha
            // channel; older versions get icon128.
            mBuilder.setSmallIcon(R.drawable.splash_logo);

        } else {

            mBuilder.setSmallIcon(R.drawable.icon128);

        }

        mBuilder.setColor(0x3399FF);
        mBuilder.setContentIntent(contentIntent);
        // The RemoteViews replaces the standard collapsed layout.
        mBuilder.setContent(notifyView);
        mBuilder.setShowWhen(true);
        mBuilder.setSound(alarmSound);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        NOTIFICATION_ID++;
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("notifyId", NOTIFICATION_ID);
        // commit() writes the new counter before returning, so the next call reads the advanced
        // value.
        edit.commit();
    }


    /**
     * Same ID scheme as buildNotification, plus a BigPictureStyle for the downloaded bitmap. The
     * author parameter receives the keyword and msg receives the message; both are parsed as HTML
     * and wrapped in white font tags for the expanded view.
     */
    private void buildNotificationLarge(Context context, PendingIntent contentIntent,
                                        RemoteViews notifyView, Bitmap bitmap, String author, String msg) {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences pref = getSharedPreferences("notify", Context.MODE_PRIVATE);
        int NOTIFICATION_ID = pref.getInt("notifyId", 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, getString(R.string.app_name)).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.splash_logo);

        } else {

            mBuilder.setSmallIcon(R.drawable.icon128);

        }
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContent(notifyView);
        mBuilder.setShowWhen(true);

        // The keyword becomes the content text, shown where the custom view is not used.
        mBuilder.setContentText(Html.fromHtml(author));

        mBuilder.setColor(0x3399FF);
        mBuilder.setSound(alarmSound);
        mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(Html.fromHtml("<font color='#FFFFFF'>" + msg + "</font>"))
                .setSummaryText(Html.fromHtml("<font color='#FFFFFF'>" + author + "</font>")));

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        NOTIFICATION_ID++;
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("notifyId", NOTIFICATION_ID);
        edit.commit();
    }


    /**
     * Posts a standard title and text notification for every payload type except 7. Its ID counter
     * is "notifyID" in SharedPreferenceUtility, a separate key from the "notifyId" counter of the
     * article notifications, and it is increased by one after each post.
     */
    private void sendNotification(Context context, String title, String message, PendingIntent pendingIntent) {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        SharedPreferenceUtility sharePref = SharedPreferenceUtility.getInstance(context);
        int notify_ID = sharePref.getInt("notifyID");

        // The channel id is the app name string, the same channel getArticles creates.
        String channelId = getString(R.string.app_name);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon128)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists with this id does not reset it, so repeating this
        // on each message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notify_ID, notificationBuilder.build());
        sharePref.putInt("notifyID", notify_ID + 1);

    }


    /**
     * Formats the current time with the given pattern in the default locale and time zone, then
     * upper-cases it; in an English locale "hh:mm a" at 15:07 gives "03:07 PM".
     */
    public static String getDate(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return formatter.format(calendar.getTime()).toUpperCase();

    }

    /**
     * Saves the image under ROOT_DIRECTORY/.EvrorexImages. Being synchronized and static, only one
     * download runs at a time across all callers. Returns the path only when the byte count
     * matches Content-Length, or when the server sends no length.
     */
    public synchronized static String getFileFromURL(String fileURL) {

        String filePath = "";
        HttpURLConnection c = null;
        FileOutputStream f = null;
        InputStream in = null;

        try {
            URL url = new URL(fileURL);
            c = (HttpURLConnection) url.openConnection();
            c.setDoInput(true);
            c.connect();


            // The folder sits under EvrorexApp.ROOT_DIRECTORY and is created on demand below.
            String directoryPath = EvrorexApp.ROOT_DIRECTORY + "/.EvrorexImages";

            File sdIconStorageDir = new File(directoryPath);
            if (!sdIconStorageDir.exists()) {
                //create directory if it doesn't exist
                sdIconStorageDir.mkdirs();
            }
            // The name is the text after the last '/', taken after spaces become %20 and quotes
            // are escaped. For example a url ending in "/img/a b.jpg" is saved as "a%20b.jpg". Two
            // urls with the same last part write to the same file.
            int start = fileURL.replace(" ", "%20").replace("'", "\\'").lastIndexOf('/') + 1;
            String fileName = fileURL.replace(" ", "%20").replace("'", "\\'").substring(start);
            filePath = sdIconStorageDir.getAbsolutePath() + "/" + fileName;
            // FileOutputStream truncates an existing file of that name before writing.
            f = new FileOutputStream(filePath);
            in = c.getInputStream();
            // An int length that is -1 when the server does not state one.
            int total_size = c.getContentLength();
            int downloaded_size = 0;
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Copies up to 1024 bytes per read until read returns -1 at end of stream, counting
            // the bytes for the length check.
            while ((len1 = in.read(buffer)) > 0) {
                f.write(buffer, 0, len1);
                downloaded_size += len1;

            }
            // Closed here so the file is complete before the path is returned; the second close in
            // finally does nothing.
            f.close();
            // getContentLength is -1 when the server sends no length (chunked or compressed), and
            // then the whole stream has been read.
            if (total_size == -1 || downloaded_size == total_size)
                return filePath;
            else
                return "";
        } catch (Exception e) {
            // Any failure, such as a bad url, a failed connection or a write error, returns null
            // instead of a path.
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Disconnect runs after the streams are closed, on every path.
            if (c != null) {
                c.disconnect();
            }
        }


    }

}
