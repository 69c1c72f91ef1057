/*
 * Checks a remote service for a newer app build and, when one is reported, shows an update popup,
 * downloads the package in parallel byte ranges into one file on external storage, and opens the
 * system installer. checkUpdate stores the ids and sends the installed versionCode through
 * MarketAPI; the reply arrives in onSuccess, which parses the fields and posts UPDATE to mHandler
 * so the UI is built on the handler's thread. The popup's button opens a progress dialog and
 * starts DownloadManager, whose monitor thread sums every DownloadThread's count once per second,
 * writes the shared progress field and posts DOWNLOAD, then DOWNLOAD_FINISH or DOWNLOAD_FAILED.
 * The volatile cancelUpdate flag, set by the dialog's cancel button, is polled by each worker's
 * read loop.
 */
package com.galdarel.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.MResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP软件更新管理类
 *
 */
public class UpdateManager implements ApiAsyncTask.ApiRequestListener {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 更新 */
	private static final int UPDATE = 3;
	/* 下载失败 */
	private static final int DOWNLOAD_FAILED = 4;
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/**
	 * Both ids are sent as strings in the update request built by requestUpdate.
	 */
	private int coopid;
	private int appid;
	/**
	 * Filled from the server reply in onSuccess; downurl is fetched by every range thread, and
	 * packagename becomes the file name under mSavePath.
	 */
	private String downurl;
	private String packagename;
	/**
	 * The reply's flag; only the value 1 makes onSuccess post UPDATE.
	 */
	private int isupdate;
	/**
	 * Installed versionCode, or 0 when the package lookup fails.
	 */
	private int versionCode;
	/* 是否取消更新 */
	private volatile boolean cancelUpdate = false;

	/**
	 * Must be an Activity, because showNoticeDialog casts it to reach the window's decor view.
	 */
	private Context mContext;
	/**
	 * Created in showDownloadDialog before the download starts, so the DOWNLOAD and finish
	 * messages that use these views find them set.
	 */
	private ProgressBar mProgress;
	private TextView progressinfo;
	private Dialog mDownloadDialog;
	private PopupWindow popupWindow;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * UpdateManager; network and download threads reach the UI only by posting here.
	 */
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by onSuccess when the reply is the network-error marker.
			case -2:
				ToastUtil.showShortToast(UpdateManager.this.mContext,"网络连接失败");
				break;
			case UPDATE:
		        try {
                    updateApp();
                } catch (IOException e) {
                    e.printStackTrace();
                }
				break;
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				// progress was written by the monitor thread just before posting; for example 45
				// shows as "45%".
				progressinfo.setText(progress+"%");
				break;
			case DOWNLOAD_FINISH:
				// 隐藏当前下载对话框
				mDownloadDialog.dismiss();
				// 安装 APK文件
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				ToastUtil.showShortToast(UpdateManager.this.mContext, "下载失败");
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Only stores the context; no request is made until checkUpdate is called.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate(int appid,int coopid) throws IOException {
		// Kept in fields because requestUpdate reads them from there.
		this.appid=appid;
		this.coopid=coopid;
		requestUpdate();
	}
	/**
	 * Also reached from the handler's UPDATE case once the reply says an update exists.
	 */
	public void updateApp() throws IOException {
		showNoticeDialog();
	}

	/**
	 * 检查软件是否有更新版本
	 */
	private void requestUpdate() throws IOException {

		// The reply comes back asynchronously through onSuccess or onError on this listener.
		versionCode=getVersionCode(mContext);
		MarketAPI.getSoftUpdate(mContext,this,appid+"",coopid+"",versionCode+"");

	}

	/**
	 * 获取软件版本号
	 */
	private int getVersionCode(Context context) {
		// Returned as 0 when the package name cannot be found.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// Every size below is a design pixel count times scale; with scale 1.5 the popup is 1110
		// by 795 px and the title text 48 px.
		float scale = ScreenInfo.getScale(mContext);
		LayoutParams viewp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout view0 = new LinearLayout(mContext);
		view0.setOrientation(LinearLayout.VERTICAL);
		view0.setLayoutParams(viewp);
		view0.setGravity(Gravity.CENTER_HORIZONTAL);
		view0.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_background"));
		// Title bar 82 units high with the title centred in it.
		LinearLayout.LayoutParams titlep = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(82*scale));
		RelativeLayout titleCon=new RelativeLayout(mContext);
		titleCon.setLayoutParams(titlep);
		RelativeLayout.LayoutParams titlePara=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titlePara.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView titletx=new TextView(mContext);
		titletx.setLayoutParams(titlePara);
		titletx.setText("版本更新");
		titletx.setTextColor(Color.WHITE);
		titletx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
		titleCon.addView(titletx);
		// Close icon is 30 units square and sits 30 units from the right edge.
		int width=(int)(30*scale);
		RelativeLayout.LayoutParams closep = new RelativeLayout.LayoutParams(width, width);
		closep.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closep.addRule(RelativeLayout.CENTER_VERTICAL);
		closep.rightMargin=width;
		ImageView close=new ImageView(mContext);
		close.setLayoutParams(closep);
		close.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_close"));
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only dismisses the popup; no state changes, so checkUpdate can run again later.
				popupWindow.dismiss();
			}
		});
		titleCon.addView(close);
		// One-unit line pinned to the bottom of the title bar.
		RelativeLayout.LayoutParams bottomLinep=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(1*scale));
		bottomLinep.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView titleLine=new ImageView(mContext);
		titleLine.setLayoutParams(bottomLinep);
		titleLine.setBackgroundResource(MResource.getIdByName(mContext,"drawable","game_sdk_title_line"));
		titleCon.addView(titleLine);
		view0.addView(titleCon);

		// Message and button are both 680 units wide inside the 740-unit popup, centred by view0's
		// horizontal gravity.
		LayoutParams messagep=new LayoutParams((int)(680*scale), LayoutParams.WRAP_CONTENT);
		messagep.topMargin=(int)(130*scale);
		TextView message=new TextView(mContext);
		message.setLayoutParams(messagep);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*scale);
		message.setText("为了保证您游戏的正常使用，请点击下方按钮重新下载更稳定的版本");
		view0.addView(message);

		LayoutParams btnp=new LayoutParams((int)(680*scale), (int)(78*scale));
		btnp.topMargin=(int)(140*scale);
		TextView btn=new TextView(mContext);
		btn.setLayoutParams(btnp);
		btn.setText("去下载");
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
		btn.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
		btn.setGravity(Gravity.CENTER);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup goes away before the progress dialog appears and the download begins.
				popupWindow.dismiss();
				showDownloadDialog();
			}
		});
		view0.addView(btn);

		popupWindow = new PopupWindow(view0, (int) (740 * scale), (int) (530 * scale));
		// A background drawable is set because on older platform releases a PopupWindow only
		// closes on outside touches or the back key when it has one.
		popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(MResource.getIdByName(mContext, "style", "game_sdk_PopupAnimation"));
		// The ClassCastException risk sits here: mContext must be an Activity.
		popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新中");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// Layout and view ids are looked up by name through MResource at run time rather than
		// through R.
		View v = inflater.inflate(MResource.getIdByName(mContext, "layout", "game_sdk_softupdate_progress"), null);
		mProgress = (ProgressBar) v.findViewById(MResource.getIdByName(mContext, "id", "game_sdk_update_progress"));
		progressinfo= (TextView) v.findViewById(MResource.getIdByName(mContext, "id", "game_sdk_progress_info"));
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting the flag makes each worker stop at its next chunk, and makes the monitor
				// skip the failure toast.
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		// Outside taps do not close the dialog, so the cancel button is the path that sets
		// cancelUpdate.
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 获得存储卡的路径
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		// The package is saved under the download directory of external storage.
		mSavePath = sdpath + "download";
		File apkfile = resolveApkFile();
		// resolveApkFile returns null when packagename is missing or resolves outside mSavePath;
		// the dialog closes and nothing is fetched.
		if (apkfile == null) {
			mDownloadDialog.dismiss();
			return;
		}
		// 启动新线程下载软件
		DownloadManager downloadManager= new DownloadManager(apkfile.getPath(), 10, downurl);
		// Splits the file into 10 ranges; action returns at once and the work runs on new threads.
		downloadManager.action();
	}

	/**
	 * Canonical paths are compared so a packagename holding ".." or separators cannot leave
	 * mSavePath; with base /sdcard/download, "../x.apk" becomes /sdcard/x.apk, lacks the prefix
	 * "/sdcard/download/", and yields null. The appended separator stops a sibling such as
	 * /sdcard/download2 from matching.
	 */
	private File resolveApkFile() {
		if (mSavePath == null || packagename == null) {
			return null;
		}
		File base = new File(mSavePath);
		File target = new File(base, packagename);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (target.getCanonicalPath().startsWith(basePath)) {
				return target;
			}
		} catch (IOException e) {
			// A canonicalisation failure falls through to null, which callers treat as no file.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Resolved again from the same fields, so it names the file downloadApk wrote.
		File apkfile = resolveApkFile();
		if (apkfile == null || !apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type hands the package to the system installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	@Override
	public void onSuccess(int cmd,Object obj) {
		// Only replies for cmd 1 with non-empty text are handled; anything else is ignored
		// silently.
		if(cmd==1&&obj != null && obj.toString().length()>0) {
			try {
				if(obj.toString()==ApiAsyncTask.NETWORK_ERROR){
					Message message = new Message();
					message.what = -2;
					mHandler.sendMessage(message);
				}else {
					try {
						JSONObject jobj = new JSONObject(obj.toString());
						// getInt and getString throw JSONException when a key is missing, so no
						// message is posted; fields are assigned in order, so keys read before the
						// missing one keep their new values.
						isupdate = jobj.getInt("isupdate");
						downurl = jobj.getString("downurl");
						packagename = jobj.getString("packagename");
						if (isupdate == 1) {
							// Posted rather than called directly so the popup is built on the
							// handler's thread.
							mHandler.sendEmptyMessage(UPDATE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Request errors are dropped; the user sees no message.
	 */
	@Override
	public void onError(int cmd, int statusCode) {

	}

	/**
	 * Fetches one URL as threadNum byte ranges, each written by its own DownloadThread into the
	 * same file at its offset; its own run method is the monitor that reports progress and the
	 * outcome.
	 */
	public class DownloadManager implements Runnable {
		private String savePath;
		private int threadNum;
		private String urlFile;
		/**
		 * Set from Content-Length by getPosAndLength; progress divides by it.
		 */
		int fileLength=0;
		/**
		 * Guards against starting the range threads twice if run is entered again on the same
		 * instance.
		 */
		private boolean isStarted;
		private List<DownloadThread> downloadList = new ArrayList<DownloadThread>();

		public DownloadManager (String savePath, int threadNum, String urlFile) {
		  this.savePath = savePath;
		  this.threadNum = threadNum;
		  this.urlFile = urlFile;
		}

		/**
		 * Runs run on a new thread, so the length request and the polling stay off the caller's
		 * thread.
		 */
		public void action () {
		  Thread thread = new Thread (this);
		  thread.start ();
		}

		public void run () {
		  if (!isStarted) {
		    startDownload ();
		    isStarted = true;
		  }
		  while (true) {
		    boolean allFinished = true;
		    int allDownloadedLength = 0;
		    for (DownloadThread d : downloadList) {
		      allDownloadedLength += d.getCount();
		      if (!d.isFinish()) {
		        allFinished = false;
		      }
		    }
			// For example 3,000,000 of 4,000,000 bytes gives 75; the int cast truncates.
			progress = (int)((float)allDownloadedLength / fileLength * 100);
			mHandler.sendEmptyMessage(DOWNLOAD);
		    // Once every thread has set isFinish, success needs the byte sum to equal fileLength;
		    // a short sum posts a failure unless the user cancelled, in which case the dialog is
		    // already gone and nothing is posted.
		    if (allFinished) {
				if (allDownloadedLength == fileLength) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} else if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
		      break;
		    }
		    try {
		      // Polls once per second, which is also how often the progress bar updates.
		      Thread.sleep (1000);
		    } catch (InterruptedException e) {
		      e.printStackTrace ();
		    }
		  }
		}
		public void startDownload () {
		  DownloadThread downloadThread = null;
		  int[][] posAndLength = getPosAndLength ();
		  File savePathFile = new File (savePath);
		  for (int i = 0; i < posAndLength.length; i++) {
		    // Thread numbers start at 1; the constructor takes the length before the start offset,
		    // matching the order of the columns read here.
		    downloadThread = new DownloadThread (i + 1, posAndLength[i][1], posAndLength[i][0], savePathFile, urlFile);
		    new Thread (downloadThread).start();
		    downloadList.add(downloadThread);
		  }
		}
		
		/**
		 * Opens a connection only to read the Content-Length header; HttpURLConnection gives -1
		 * when the length is unknown, and 0 is returned if the URL or connection fails.
		 */
		public long getFileLength () {
		  long length = 0;
		  HttpURLConnection connection = null;
		  try {
		    URL url = new URL (urlFile);
		    connection = (HttpURLConnection) url.openConnection ();
		    length=connection.getContentLength();
		  } catch (MalformedURLException e) {
		    e.printStackTrace ();
		  } catch (IOException e) {
			  e.printStackTrace();
		  } finally {
		    if (connection != null) {
		      connection.disconnect();
		    }
		  }
		  return length;
		}
		
		/**
		 * Each row holds a start offset and a length; the last range takes the remainder. With
		 * fileLength 1005 and 10 threads, threadLength is 100, ranges 0 to 8 start at 0, 100, …,
		 * 800 with length 100, and the last starts at 900 with length 105.
		 */
		public int[][] getPosAndLength () {
		  int[][] posAndLength = new int[threadNum][2];
		  fileLength = (int) getFileLength ();
		  int currentPos = 0;
		  int threadLength = fileLength / threadNum;
		  for (int i = 0; i < posAndLength.length; i++) {
		    int[] value=posAndLength[i];
		    //存放每个线程应该开始的位置
			int start=currentPos;
		    //存放每个线程应该下载的长度
			int len= (i == posAndLength.length - 1) ? fileLength - (threadNum - 1) * threadLength : threadLength;
			value[0]=start;
			value[1]=len;
		    currentPos += threadLength;
		  }
		  return posAndLength;
		}
		

		/**
		 * Concatenates part files savePath+1 through savePath+threadNum into savePath in order,
		 * deleting each part after copying it; an exception stops the remaining parts.
		 */
		public void mergeFiles () {
		  OutputStream os = null;
		  try {
		    os = new FileOutputStream (savePath);
		    for (int i = 1; i <= threadNum; i++) {
		      InputStream is = new FileInputStream (savePath + i);
		      byte[] buffer = new byte[2048];
		      int length;
		      while ((length = is.read(buffer)) != -1) {
		        os.write(buffer, 0, length);
		        os.flush();
		      }
		      if (is != null) {
		        is.close();
		        File file = new File (savePath + i);
		        file.delete();
		      }
		    }
		  } catch (Exception e) {
		    e.printStackTrace ();
		  } finally {
		    if (os != null) {
		      try {
		        os.close ();
		      } catch (IOException e) {
		        e.printStackTrace ();
		      }
		    }
		  }
		}

		public String getSavePath() {
			return this.savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public int getThreadNum() {
			return this.threadNum;
		}

		public void setThreadNum(int threadNum) {
			this.threadNum = threadNum;
		}

		public String getUrlFile() {
			return this.urlFile;
		}

		public void setUrlFile(String urlFile) {
			this.urlFile = urlFile;
		}

		public boolean isStarted() {
			return this.isStarted;
		}

		public void setStarted(boolean isStarted) {
			this.isStarted = isStarted;
		}

		public List<DownloadThread> getDownloadList() {
			return this.downloadList;
		}

		public void setDownloadList(List<DownloadThread> downloadList) {
			this.downloadList = downloadList;
		}
	}
	/**
	 * Downloads one byte range of the URL and writes it into the shared file at its start offset,
	 * counting the bytes written so the monitor can total them.
	 */
	public class DownloadThread implements Runnable {
		/**
		 * Written only by this worker and volatile so the monitor thread sees each update.
		 */
		volatile int count=0;
		private String url;
		private String savePath;
		private File file;
		private int whichThread;
		//每个线程下载的长度
		private int length;
		//每个线程下载的起始位置
		private int startPosition;
		//标记当前线程是否已结束（下完、取消或失败）
		private volatile boolean isFinish;

		public DownloadThread () {
		}
		/**
		 * run needs url, file, length and startPosition set; the no-argument constructor leaves
		 * them unset.
		 */
		public DownloadThread (int whichThread, int length, int startPosition, File file, String url) {
		  this.whichThread = whichThread;
		  this.length = length;
		  this.startPosition = startPosition;
		  this.file = file;
		  this.url = url;
		}

		public void run () {
		  HttpURLConnection connection = null;
		  RandomAccessFile randomAccessFile = null;
		  BufferedInputStream bufferedInputStream = null;
		  try {
		    URL url = new URL (this.url);
		    connection = (HttpURLConnection) url.openConnection();
		    connection.setRequestMethod ("GET");//设置请求方式
		    // HTTP range ends are inclusive, so start 100 with length 100 asks for bytes 100-200,
		    // one byte more than the range; the loop below caps what is written at length.
		    connection.setRequestProperty (
		      "Range",
		      "bytes=" +
		      startPosition +
		      "-" +
		      (startPosition + length));
			// 发起请求, 建立连接
		    connection.connect();
			//打开本地保存文件
		    randomAccessFile = new RandomAccessFile(file, "rwd");
		    //定位到本线程的起始位置
			randomAccessFile.seek(startPosition);
			//有数据缓冲
		    bufferedInputStream = new BufferedInputStream(
		      connection.getInputStream ());
		    // Reads up to 4 KB per chunk.
		    byte[] buffer = new byte[4096];
		    int len = 0;
		    // Equivalent to count < length.
		    while (startPosition+count < startPosition + length) {
			  // Checked before every read; the early return still runs the finally block, so
			  // isFinish is set and the monitor loop can end.
			  if(cancelUpdate) {
				  if (bufferedInputStream != null) {
					  try {
						  bufferedInputStream.close();
					  } catch (IOException e) {
						  e.printStackTrace();
					  }
				  }
				  if (randomAccessFile != null) {
					  try {
						  randomAccessFile.close();
					  } catch (IOException e) {
						  e.printStackTrace();
					  }
				  }
				  if (connection != null) {
					  connection.disconnect();
				  }
				  return;
			  }
			  // End of stream before the range is full leaves count short, which makes the monitor
			  // report a failure.
			  if ((len = bufferedInputStream.read(buffer,0, 4096)) == -1) {
		        break;
		      }
			  // Clamps the last chunk to the range; with length 100, count 96 and 5 bytes read,
			  // only 4 are written.
			  if(count + len > length) {
				  len = length - count;
			  }
			  if(len >= 0){
				  randomAccessFile.write(buffer,0, len);
				  count += len;
				  // Stops as soon as the range is full instead of waiting for more input.
				  if(count == length) {
				  	break;
				  }
			  } else {
				  break;
			  }
		    }
		  } catch (Exception e) {
		    // Any network or file error ends the range early, leaving count below length.
		    e.printStackTrace ();
		  } finally {
			  //关闭相关资源
			  if (bufferedInputStream != null) {
				  try {
					  bufferedInputStream.close();
				  } catch (IOException e) {
					  e.printStackTrace();
				  }
			  }
			  if (randomAccessFile != null) {
				  try {
					  randomAccessFile.close();
				  } catch (IOException e) {
					  e.printStackTrace();
				  }
			  }
			  if (connection != null) {
				  connection.disconnect();
			  }
			  // Set in finally so the monitor sees this range as ended after success, cancel or
			  // error alike.
			  isFinish=true;
		  }
		  
		}
		public int getStartPosition() {
			return this.startPosition;
		}

		public void setStartPosition(int startPosition) {
			this.startPosition = startPosition;
		}

		public String getUrl() {
			return this.url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getWhichThread() {
			return this.whichThread;
		}

		public void setWhichThread(int whichThread) {
			this.whichThread = whichThread;
		}

		public int getLength() {
			return this.length;
		}
		/**
		 * Polled by the monitor thread to total progress across all ranges.
		 */
		public int getCount() {
			return this.count;
		}
		public void setLength(int length) {
			this.length = length;
		}

		public String getSavePath() {
			return this.savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}
		public boolean isFinish() {
			return this.isFinish;
		}

		public void setFinish(boolean isFinish) {
			this.isFinish = isFinish;
		}

	}

}
