/*
 * Handles clicks for two hosts, chosen by which constructor built the listener: a HostFragment is
 * dismissed, while an UpdateDialog acts on its update bean's update type. Type 1 downloads the APK
 * inside the app through a tagged FileTask held in TaskRegistry and stored through ProgressStore,
 * and type 2 opens the web URL in a browser activity. The download path needs
 * UpdateChecker.onDownloadStarted set beforehand and a saved progress row for the task's tag,
 * otherwise it throws. Each status change is written to the database and posted to the UI thread
 * before the task is queued on its executor.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.dao.RecordDao;
import app.database.ProgressStore;
import app.downloader.TaskRegistry;
import app.downloadtask.FileTask;
import app.downloadtask.StartCallback;
import app.downloadtask.WaitingCallback;
import app.priority.RankedRunnable;
import app.threads.UiThread;
import app.util2.DownloadCallback;
import app.util2.UpdateChecker;

import com.ralbetra.floattime.App;
import com.ralbetra.floattime.R;
import com.ralbetra.floattime.dialog.UpdateDialog;
import com.lzy.okgo.exception.StorageException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateClickListener implements View.OnClickListener {
    public final Object target;
    /**
     * index is 0 for a HostFragment target and 1 for an UpdateDialog target, and onClick casts
     * target according to it, so the two must stay paired.
     */
    public final int index;

    public UpdateClickListener(UpdateDialog dialog) {
        index = 1;
        this.target = dialog;
    }

    public UpdateClickListener(HostFragment fragment) {
        index = 0;
        this.target = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0: {
                HostFragment fragment = (HostFragment) target;
                Intrinsics.checkNotNull(fragment, "this$0");

                fragment.dismiss();

                break;
            }

            default: {
                UpdateDialog dialog = (UpdateDialog) target;
                Intrinsics.checkNotNull(dialog, "this$0");
                // Update types other than 1 and 2 fall through with no action.
                switch (dialog.updateBean.getUpdateType()) {
                    // Download the APK inside the app.
                    case 1: {
                        View viewWrapBtnRight = dialog.getView();
                        TextView wrapBtnRight = (TextView) (viewWrapBtnRight == null ? null : viewWrapBtnRight.findViewById(R.id.tv_btn_right));
                        // The right button's label is set before the downloading check, so it
                        // changes even when a download is already under way.
                        wrapBtnRight.setText("立即更新");

                        UpdateChecker checker = UpdateChecker.instance;
                        // A running download makes the click do nothing more, so this button
                        // starts at most one download at a time.
                        if (UpdateChecker.downloading) {
                            break;
                        }

                        String downloadUrl = dialog.updateBean.getUrl();
                        Intrinsics.checkNotNull(downloadUrl, "url");

                        // Reuse the task registered under this tag, or create and persist a new one.
                        TaskRegistry registry = TaskRegistry.RegistryHolder.instance;
                        // Only a newly created task gets its file name, folder and path set and
                        // saved; a task already in the registry is reused as it is.
                        FileTask task = registry.tasks.get("downloadApk");
                        if (task == null) {
                            GetRequest<File> request = new GetRequest<>(downloadUrl);
                            Map<String, FileTask> tasks = registry.tasks;
                            // Looked up again before insertion, so an entry already under the tag
                            // is kept rather than replaced.
                            task = tasks.get("downloadApk");
                            if (task == null) {
                                task = new FileTask("downloadApk", request);
                                tasks.put("downloadApk", task);
                            }
                            if (!TextUtils.isEmpty("floatTime.apk")) {
                                task.progress.fileName = "floatTime.apk";
                            } else {
                                Log.w("OkGo", "fileName is null, ignored!");
                            }
                            // The APK is placed in the app's private files directory.
                            String folder = App.instance.getFilesDir().getAbsolutePath();
                            if (folder != null && !TextUtils.isEmpty(folder.trim())) {
                                task.progress.folder = folder;
                            } else {
                                Log.w("OkGo", "folder is null, ignored!");
                            }
                            if (!TextUtils.isEmpty(task.progress.folder) && !TextUtils.isEmpty(task.progress.fileName)) {
                                Progress progress = task.progress;
                                // filePath is rebuilt only when both parts are non-empty, for
                                // example the files directory joined with floatTime.apk.
                                progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
                            }
                            // Saving here gives the tag a stored row, which the query further down
                            // must find, or the click ends in the IllegalStateException.
                            ProgressStore.StoreHolder.instance.saveProgress(task.progress);
                        }

                        // onDownloadStarted must be set before this click. Otherwise
                        // throwUninitializedPropertyAccessException is called and the method never
                        // continues.
                        Function1 listener = UpdateChecker.onDownloadStarted;
                        if (listener == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("onDownloadStarted");
                            throw null;
                        }
                        // The start listener receives the task before the DownloadCallback is
                        // registered on it.
                        listener.invoke(task);
                        task.register(new DownloadCallback(checker));

                        // Both a registry entry and a stored row for the tag are required before
                        // the task may start.
                        if (registry.getTask(task.progress.tag) != null) {
                            RecordDao dao = ProgressStore.StoreHolder.instance;
                            String tag = task.progress.tag;
                            String[] args = {tag};
                            long start = System.currentTimeMillis();
                            // Asks for at most one row matching the tag, and the time the query
                            // took is logged in milliseconds.
                            List list = dao.query(null, "tag=?", args, null, null, null, "1");
                            Log.v(RecordDao.TAG, System.currentTimeMillis() - start + " queryOne");
                            if ((list.size() > 0 ? list.get(0) : null) != null) {
                                Progress progress = task.progress;
                                int status = progress.status;
                                // Statuses 0, 3 and 4 restart the task, and status 5 is checked
                                // against the file on disk; any other value logs that the task is
                                // already in the download queue and returns, so it is not queued
                                // twice.
                                if (status != 0 && status != 3 && status != 4) {
                                    if (status == 5) {
                                        if (progress.filePath == null) {
                                            task.postError(progress, new StorageException("the file of the task with tag:" + task.progress.tag
                                                    + " may be invalid or damaged, please call the method restart() to download again\uff01"));
                                            return;
                                        }
                                        File file = new File(task.progress.filePath);
                                        if (file.exists()) {
                                            long length = file.length();
                                            Progress current = task.progress;
                                            // The file counts as complete only when its byte
                                            // length equals totalSize, for example 1,048,576 bytes
                                            // on disk against a totalSize of 1,048,576, and then
                                            // finish is posted instead of downloading again; a
                                            // missing file or any mismatch posts an error.
                                            if (length == current.totalSize) {
                                                task.postFinish(current, new File(task.progress.filePath));
                                                return;
                                            }
                                        }
                                        task.postError(task.progress,
                                                new StorageException("the file " + task.progress.filePath
                                                + " may be invalid or damaged, please call the method restart() to download again\uff01"));
                                        return;
                                    }
                                    Log.w("OkGo",
                                            "the task with tag " + task.progress.tag
                                            + " is already in the download queue, current task status is "
                                            + task.progress.status);
                                    return;
                                }
                                // Status moves to 0 and then to 1, each persisted and posted to
                                // the UI thread in that order, so listeners see the start before
                                // the waiting state.
                                progress.speed = 0L;
                                progress.status = 0;
                                task.updateDatabase(progress);
                                UiThread.post(new StartCallback(task, progress));
                                Progress waiting = task.progress;
                                waiting.speed = 0L;
                                waiting.status = 1;
                                task.updateDatabase(waiting);
                                UiThread.post(new WaitingCallback(task, waiting));
                                // The task runs on its executor, wrapped with the priority from
                                // its progress.
                                RankedRunnable runnable = new RankedRunnable(task.progress.priority, task);
                                task.executor.execute(runnable);
                                return;
                            }
                        }
                        // Reached when the registry lacks the tag or no row is stored for it.
                        throw new IllegalStateException("you must call DownloadTask#save() before DownloadTask#start()\uff01");
                    }

                    // Open the download page in a browser.
                    case 2: {
                        View viewWrapBtnRight = dialog.getView();
                        TextView wrapBtnRight = (TextView) (viewWrapBtnRight == null ? null : viewWrapBtnRight.findViewById(R.id.tv_btn_right));
                        wrapBtnRight.setText("跳转网页下载");

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The browser is opened by a VIEW intent carrying the bean's web URL.
                        intent.setData(Uri.parse(dialog.updateBean.getWebUrl()));

                        // startActivity needs the dialog attached to a host; when it is detached
                        // the click throws instead of launching.
                        if (dialog.getHost() == null) {
                            throw new IllegalStateException("Fragment " + dialog + " not attached to Activity");
                        }
                        dialog.startActivity(intent);
                    }
                }
            }
        }
    }
}
