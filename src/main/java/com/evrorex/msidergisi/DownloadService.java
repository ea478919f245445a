/*
 * Runs as a started (not bound) service that turns intents carrying the matching action into calls
 * on one DownloadManager, which is built in onCreate and shared by every request. The int extra
 * "type" picks the operation: 2 starts or re-announces the manager, 6 adds a download, 3 pauses
 * one url, 12 pauses all, 5 continues one url, 4 deletes one, and 7 closes the manager. For type 6
 * the edition title is first saved in ConfigUtils under the url plus "title". Bulk downloads
 * compare the .pdf and .zip files already in the target folder with the expected page count before
 * adding the task again. Requests that need a url do nothing when it is null or empty.
 */
package com.evrorex.msidergisi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yyxu.download.services.DownloadManager;
import com.yyxu.download.utils.ConfigUtils;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadService extends Service {

    private Boolean firstConnection = true;
    private BroadcastReceiver internetReceiver;
    /**
     * Created once in onCreate and used by every branch of onStart, which relies on it being
     * non-null.
     */
    private DownloadManager mDownloadManager;

    @Override
    public void onCreate() {

        super.onCreate();
        // Must run before any start command arrives, since onStart calls the manager without a
        // null check.
        mDownloadManager = new DownloadManager(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so start intents are the only way to drive
        // this service.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent, as a restarted service may receive, or any other action is ignored.
        if (intent != null && "com.dci.evrorex.IDownloadService".equals(intent.getAction())) {
            // Defaults to -1 when the extra is missing, which falls to the default branch and does
            // nothing.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                // Type 2 starts the manager only once; later requests call reBroadcastAddAllTask
                // instead.
                case 2:
                    //条件一 服务没有在运行 
                    if (!mDownloadManager.isRunning()) {
                        mDownloadManager.startManage();
                    } else {
                        //条件二 服务正在运行
                        mDownloadManager.reBroadcastAddAllTask();
                    }
                    break;
                // The title is stored under the url plus "title" before any task is added, even
                // when the task is then skipped.
                case 6:
                    String url = intent.getStringExtra("url");
                    String fileRoot = intent.getStringExtra("fileRoot");
                    boolean isbulkDownload = intent.getBooleanExtra("bulk_download", false);
                    String bucketName = intent.getStringExtra("bucket_name");
                    String pageCount = intent.getStringExtra("pageCount");
                    boolean isSpecialIssue = intent.getBooleanExtra("is_special_issue", false);
                    String zeroUrlPdf_Position = intent.getStringExtra("zero_pdf_position");
                    ConfigUtils.setString(this, url + "title", intent.getStringExtra("edition_title"));
                    // Every bulk path ends in addTask; only a folder whose file count disagrees
                    // with pageCount has its url removed first so the task starts again.
                    if (isbulkDownload) {
                        // list() returns null when fileRoot is not an existing, readable
                        // directory, so a fresh folder goes straight to addTask.
                        if (new File(fileRoot).list() == null) {
                            mDownloadManager.addTask(url, fileRoot, isbulkDownload, bucketName, pageCount, isSpecialIssue, zeroUrlPdf_Position);
                        } else {
                            // Example: pageCount "12" with 9 matching files gives 9 != 12, so the
                            // url is removed and re-added. With an empty url the parse is skipped,
                            // and a null or non-numeric pageCount makes parseInt throw
                            // NumberFormatException.
                            if (!TextUtils.isEmpty(url) && new File(fileRoot).list(fileNameFilter).length != Integer.parseInt(pageCount)) {
                                mDownloadManager.removeUrl(url);
                                mDownloadManager.addTask(url, fileRoot, isbulkDownload, bucketName, pageCount, isSpecialIssue, zeroUrlPdf_Position);
                            } else {
                                mDownloadManager.addTask(url, fileRoot, isbulkDownload, bucketName, pageCount, isSpecialIssue, zeroUrlPdf_Position);
                            }
                        }

                    } else {
                        // A single download is added only for a non-empty url the manager does not
                        // already hold, so a repeated request adds no duplicate task.
                        if (!TextUtils.isEmpty(url) && !mDownloadManager.hasTask(url)) {
                            mDownloadManager.addTask(url, fileRoot, isbulkDownload, bucketName, pageCount, isSpecialIssue, zeroUrlPdf_Position);
                        }
                    }

                    break;
                case 3:
                    String pauseUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(pauseUrl)) {
                        mDownloadManager.pauseTask(pauseUrl);
                    }
                    break;
                case 12:
                    mDownloadManager.pauseAllTask();
                    break;
                case 5:
                    String continueUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(continueUrl)) {
                        mDownloadManager.continueTask(continueUrl);
                    }

                    break;
                // has_to_update is true when the extra is absent and is passed on unchanged to
                // deleteTask.
                case 4:
                    String deleteUrl = intent.getStringExtra("url");
                    boolean hasToUpdate = intent.getBooleanExtra("has_to_update", true);
                    if (!TextUtils.isEmpty(deleteUrl)) {
                        mDownloadManager.deleteTask(deleteUrl, hasToUpdate);
                    }

                    break;


                case 7:
                    mDownloadManager.close();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Counts only names ending in ".pdf" or ".zip" when a folder is compared with pageCount; the
     * suffix check is case-sensitive.
     */
    public FilenameFilter fileNameFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".pdf") || name.endsWith(".zip");

        }
    };
}
