/*
 * Queues a file with the system DownloadManager and reports when the most recently queued download
 * finishes. The single instance registers one completion receiver on the application context when
 * first built. download stores the returned id, and the receiver compares each broadcast's id with
 * it before calling the listener.
 */
package com.galdarel.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 交给系统下载管理器下载文件到公共下载目录; 完成时通知监听者
 */
public class DownloadFile {
	private static DownloadFile instance;
	private final Context context;
	private OnDownloadListener listener;
	/**
	 * Id of the last queued download; -1 until the first successful enqueue.
	 */
	private long downloadId = -1;

	public interface OnDownloadListener {
		void onComplete();

		void onProgress(int percent);
	}

	private DownloadFile(Context context) {
		this.context = context.getApplicationContext();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A broadcast without the id extra yields -2, which never equals a stored id; an
				// earlier download that finishes after a newer one was queued is ignored.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2) == downloadId && listener != null) {
					// onProgress only ever receives 100, sent just before onComplete.
					listener.onProgress(100);
					listener.onComplete();
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// 下载完成的广播来自系统下载服务
		if (Build.VERSION.SDK_INT >= 33) {
			// The flagged overload is used only from API 33, where RECEIVER_EXPORTED exists.
			this.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			this.context.registerReceiver(receiver, filter);
		}
	}

	public static synchronized DownloadFile getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadFile(context);
		}
		return instance;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	// 加入下载队列, 返回下载id, 失败返回-1
	public long download(String url) {
		try {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// Saves under the URL's last path segment, so a URL ending in /files/game.apk lands as
			// game.apk in Downloads.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			return downloadId;
		} catch (RuntimeException e) {
			Utils.E("download " + e);
			return -1;
		}
	}
}
