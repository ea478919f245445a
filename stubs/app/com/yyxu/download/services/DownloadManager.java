// Replacement for the download library's DownloadManager: a small queue that downloads editions
// over HTTP on one worker thread and broadcasts what happens to them.
//
// An edition's url is a base url: its pages are <url>/<i>.pdf for i = 1..pageCount, each saved as
// <fileRoot>/<i>.pdf (pages already there are kept). Every change is broadcast with the action
// "com.dci.evrorex" and the extras "type", "url", "zero_pdf_position" (as given to addTask) and
// "process_progress" (the percentage of pages present, "0".."100"). Types: 6 added, 0 a page
// downloaded, 1 complete, 4 stopped (a page failed, or the task was deleted).
package com.yyxu.download.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String ACTION = "com.dci.evrorex";
    private static final int TYPE_PROGRESS = 0;
    private static final int TYPE_COMPLETE = 1;
    private static final int TYPE_STOPPED = 4;
    private static final int TYPE_ADDED = 6;
    private static final int STOPPED_BY_CALL = -1;
    private static final int TIMEOUT = 30000;

    private final Context context;
    // The queue, the worker and the tasks' fields are guarded by this.
    private final List<Task> tasks = new ArrayList<>();
    private Thread worker;

    public DownloadManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isRunning() {
        return worker != null;
    }

    /**
     * Starts the worker thread, which downloads the queued tasks one after another.
     */
    public synchronized void startManage() {
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work(Thread.currentThread());
                }
            }, "DownloadManager");
            worker.setDaemon(true);
            worker.start();
        }
    }

    public synchronized void reBroadcastAddAllTask() {
        for (Task task : tasks) {
            broadcast(task, TYPE_ADDED);
        }
    }

    /**
     * Queues the edition at url (a url that is queued already is resumed, not queued twice) and
     * starts the worker.
     */
    public void addTask(String url, String fileRoot, boolean isBulkDownload, String bucketName,
                        String pageCount, boolean isSpecialIssue, String zeroUrlPdfPosition) {
        synchronized (this) {
            Task task = find(url);
            if (task == null) {
                task = new Task(url, fileRoot, pageCount, zeroUrlPdfPosition);
                tasks.add(task);
            } else {
                task.paused = false;
            }
            broadcast(task, TYPE_ADDED);
            notifyAll();
        }
        startManage();
    }

    /**
     * Drops the task for url without a broadcast and without touching its files.
     */
    public synchronized void removeUrl(String url) {
        Task task = find(url);
        if (task != null) {
            tasks.remove(task);
            task.removed = true;
        }
    }

    public synchronized boolean hasTask(String url) {
        return find(url) != null;
    }

    public synchronized void pauseTask(String url) {
        Task task = find(url);
        if (task != null) {
            task.paused = true;
        }
    }

    public synchronized void pauseAllTask() {
        for (Task task : tasks) {
            task.paused = true;
        }
    }

    public synchronized void continueTask(String url) {
        Task task = find(url);
        if (task != null) {
            task.paused = false;
            notifyAll();
        }
    }

    /**
     * Stops the task for url, deletes its files and, when hasToUpdate, broadcasts type 4 with the
     * percentage it had reached.
     */
    public void deleteTask(String url, boolean hasToUpdate) {
        Task task;
        synchronized (this) {
            task = find(url);
            if (task == null) {
                return;
            }
            tasks.remove(task);
            task.removed = true;
            task.deleted = true;
            task.hasToUpdate = hasToUpdate;
            if (task.running) {
                // The worker deletes the files once it has stopped writing them.
                return;
            }
        }
        deleteFiles(task);
    }

    /**
     * Stops the worker. The task it was downloading stays queued; startManage resumes the queue.
     */
    public synchronized void close() {
        worker = null;
        notifyAll();
    }

    private Task find(String url) {
        for (Task task : tasks) {
            if (TextUtils.equals(task.url, url)) {
                return task;
            }
        }
        return null;
    }

    private void work(Thread self) {
        while (true) {
            Task task;
            synchronized (this) {
                task = next();
                while (task == null && worker == self) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        worker = null;
                        return;
                    }
                    task = next();
                }
                if (worker != self) {
                    return;
                }
                task.running = true;
            }
            int result = download(task, self);
            boolean delete;
            synchronized (this) {
                task.running = false;
                notifyAll();
                delete = task.deleted;
                if (!task.removed && result != STOPPED_BY_CALL) {
                    tasks.remove(task);
                    broadcast(task, result);
                }
            }
            if (delete) {
                deleteFiles(task);
            }
        }
    }

    private Task next() {
        for (Task task : tasks) {
            if (!task.paused && !task.running) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns TYPE_COMPLETE, TYPE_STOPPED when a page failed, or STOPPED_BY_CALL when a pause,
     * removal, deletion or close stopped it.
     */
    private int download(Task task, Thread self) {
        try {
            int pageCount = Integer.parseInt(task.pageCount);
            for (int i = 1; i <= pageCount; i++) {
                File page = new File(task.fileRoot, i + ".pdf");
                boolean fetched = false;
                if (!page.exists()) {
                    if (!fetch(task.url + "/" + i + ".pdf", page, task, self)) {
                        return STOPPED_BY_CALL;
                    }
                    fetched = true;
                }
                synchronized (this) {
                    task.progress = i * 100 / pageCount;
                }
                if (fetched) {
                    broadcast(task, TYPE_PROGRESS);
                }
            }
            synchronized (this) {
                task.progress = 100;
            }
            return TYPE_COMPLETE;
        } catch (Exception e) {
            Log.e("DownloadManager", "Download of " + task.url + " failed", e);
            return TYPE_STOPPED;
        }
    }

    /**
     * Downloads one page into a part file and renames it to page. Returns false when the task was
     * stopped on the way.
     */
    private boolean fetch(String pageUrl, File page, Task task, Thread self) throws IOException {
        if (isStopped(task, self)) {
            return false;
        }
        File part = new File(page.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + pageUrl);
            }
            File dir = page.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (isStopped(task, self)) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(page)) {
                throw new IOException("Cannot save " + page);
            }
            return true;
        } finally {
            connection.disconnect();
            part.delete();
        }
    }

    private synchronized boolean isStopped(Task task, Thread self) {
        return task.paused || task.removed || worker != self;
    }

    /**
     * Deletes a task's files and folder once no worker writes them.
     */
    private void deleteFiles(Task task) {
        File root = new File(task.fileRoot);
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        root.delete();
        if (task.hasToUpdate) {
            broadcast(task, TYPE_STOPPED);
        }
    }

    private synchronized void broadcast(Task task, int type) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("url", task.url);
        intent.putExtra("zero_pdf_position", task.zeroUrlPdfPosition);
        intent.putExtra("process_progress", String.valueOf(task.progress));
        context.sendBroadcast(intent);
    }

    private static class Task {
        final String url;
        final String fileRoot;
        final String pageCount;
        final String zeroUrlPdfPosition;
        int progress;
        boolean paused;
        boolean running;
        boolean removed;
        boolean deleted;
        boolean hasToUpdate;

        Task(String url, String fileRoot, String pageCount, String zeroUrlPdfPosition) {
            this.url = url;
            this.fileRoot = fileRoot;
            this.pageCount = pageCount;
            this.zeroUrlPdfPosition = zeroUrlPdfPosition;
        }
    }
}
