/*
 * Runs the launch screen. onCreate paints a loading background, picks cover images from the cache,
 * the server or bundled assets, and then posts message 1 so loadData requests only the area list,
 * left menu and splash data the data layer lacks. Each request raises httpCounts and each callback
 * lowers it. At zero, either the download-error dialog appears or the code waits out the rest of
 * the 3000 ms minimum and runs loadSplash, which hands off to startMainActivity. A 30 s delayed
 * message shows the same dialog if the screen is still open, and getUrlPic watches each image
 * download for a timeout.
 */
package com.ixsafen.dznews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.pojo.JsonResult;
import com.ixsafen.dznews.utils.AssetsUtils;
import com.ixsafen.dznews.utils.BitmapUtils;
import com.ixsafen.dznews.utils.ConvertUtils;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.HttpUtils;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.PackageUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;
import com.ixsafen.dznews.utils.SDCardUtils;
import com.ixsafen.dznews.utils.UserDeviceInfo;
import com.ixsafen.dznews.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.xinhua.analytics.analytics.AnalyticsAgent;
import org.xinhua.analytics.analytics.BeHaviorInfo;

/**
 * 
 * Android手机客户端启动加载页面
 * 
 */
public class LoadingActivity extends Activity implements HttpUtils.HttpClientHandler {
	/**
	 * Wall-clock time taken in onCreate; the callbacks subtract it from the current time to find
	 * how much of minStartTime is left.
	 */
	private long startTime;
	private Context mContext;
	/**
	 * Request tag for the user-log upload; httpClientSuccess ignores responses with this tag, so
	 * they never change httpCounts.
	 */
	private static int UPLOAD_USERLOG = 100130;

	/**
	 * Set when the areas request (tag 1000) fails or returns no data, or when the menu request
	 * returns an empty list; it is read only once httpCounts reaches zero.
	 */
	private boolean downLoadDataError = false;
	/**
	 * Requests from loadData still outstanding: raised before each post and lowered in each
	 * callback, so zero means every started request has answered.
	 */
	private int httpCounts = 0;
	private Handler handler = new MyHandler();
	/**
	 * Minimum time in milliseconds the launch screen stays up before loadSplash runs.
	 */
	private long minStartTime = 3000;

	private BeHaviorInfo mBeHaviorInfo = new BeHaviorInfo();

	private ImageView backGroundImg;

	private AlertDialog mAlertChangeCity = null;
	private AlertDialog.Builder nAlertChangeCity = null;

	/**
	 * True while a DownImage fetch is pending; onPostExecute clears it, and onDestroy leaves the
	 * ImageView bitmap alone while it is set.
	 */
	private boolean downNetworkPic = false;

	/**
	 * Message codes: 1 starts loadData, 2 runs loadSplash, 0 opens the next screen, and 8 is the
	 * 30 s fallback posted in onCreate.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadData();
				break;
			case 2:
				loadSplash();
				break;
			case 0:
				startMainActivity();
				break;
			case 8:// 30s后才没有加载出数据，跳出提示
				// Skipped once the activity is closing, so no dialog is built for a screen that is
				// going away.
				if (!isFinishing()) {
					showDownLoadDataError();
				}
				break;
			}
		}
	}

	// 根据屏幕大小调整FocusImage的Width和Height
	private void initDeviceInfo() {
		// 初始化屏幕宽度
		int clientWidth = ViewUtils.getScreenWidth(this);
		int clientHeight = ViewUtils.getScreenHeight(this);
		DeviceInfo.clientWidth = clientWidth;
		DeviceInfo.clientHeight = clientHeight;
		DeviceInfo.focusImageWidth = clientWidth;
		// Focus images span the full screen width at a fixed height of 180 dp, converted to pixels
		// for this screen's density.
		DeviceInfo.focusImageHeight = ConvertUtils.dip2px(this, 180);
	}

	/**
	 * Entries from the tag-2011 response, each a map with imgUrl and timeout. It stays null when
	 * that request was not made or failed, and loadSplash then goes straight to the next screen.
	 */
	private List splashList;

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Each check asks the data layer whether a stored copy exists, and only missing data is
		// fetched, so a start with everything stored makes no requests.
		if (!DataDao.getInstance().checkArea(this).isExist()) {
			// 加载地区
			httpCounts++;
			HttpUtils.httpPostSerial(1000, this,
					ResourcesUtils.getDataApiUrl(this, R.string.config_url_areas));
		}

		if (!DataDao.getInstance().checkLeftMenu(this, DeviceInfo.areaCode).isExist()) {
			// 加载主页菜单
			httpCounts++;
			HttpUtils.httpPostSerial(1001, this,
					ResourcesUtils.getDataApiUrl(this, R.string.config_url_menu),
					"key", "LeftBar", "needImg", 1);
		}

		if (!DataDao.getInstance().checkSplash(this, DeviceInfo.areaCode)
				.isExist()) {
			// 加载splash
			httpCounts++;
			HttpUtils.httpPostSerial(2011, this,
					ResourcesUtils.getDataApiUrl(this,
							R.string.config_url_splash), "splashType", 1);
		}

		// With nothing requested no callback will fire, so the splash step is scheduled here after
		// the full minimum delay.
		if (httpCounts == 0) {
			handler.sendEmptyMessageDelayed(2, minStartTime);
		}
	}

	/**
	 * 加载闪屏
	 */
	private void loadSplash() {

		// Splash images are shown only when the current area equals the default area from the
		// manifest metadata.
		if (PackageUtils.getManifestMetaData(this, "defaultAreaCode").equals(
				DeviceInfo.areaCode)) {
			if (splashList != null) {
				int length = splashList.size();
				if (length > 0) {
					for (int i = 0; i < splashList.size(); i++) {
						Map map = (Map) splashList.get(i);
						Object imgUrlObj = map.get("imgUrl");
						Object timeoutObj = map.get("timeout");
						String imgUrl = imgUrlObj.toString();
						int timeout = (Integer) timeoutObj;

						if (imgUrl != null) {
							// Drops everything from the last "@" onward; with no "@", or one at
							// index 0, the whole URL is kept. For example ".../s/a.jpg@100w"
							// becomes ".../s/a.jpg" with file name "a.jpg".
							int extenIndex = imgUrl.lastIndexOf("@");
							if (extenIndex <= 0) {
								extenIndex = imgUrl.length();
							}
							imgUrl = imgUrl.substring(0, extenIndex);

							int nameIndex = imgUrl.lastIndexOf("/");
							nameIndex = nameIndex + 1;
							// lastIndexOf gives -1 when there is no slash, so after adding one the
							// name starts at index 0.
							if (nameIndex <= 0) {
								nameIndex = 0;
							}
							String fileName = imgUrl.substring(nameIndex,
									extenIndex);
							// This is the same name DownImage saves under for setting "3", namely
							// the part of the URL after its last slash, so a previously downloaded
							// splash is found here.
							String cachePath = PackageUtils.getManifestMetaData(
									this, "APP_CACHE_DIR") + "/image/" + fileName;
							File sdCard = SDCardUtils.getSDCardPath();
							File file = new File(sdCard, cachePath);

							if (file.exists()) {
								Bitmap b = BitmapFactory.decodeFile(
										file.getPath(), null);
								backGroundImg.setImageDrawable(null);
								getWindow()
										.getDecorView()
										.setBackgroundDrawable(
												new BitmapDrawable(b));
							} else {
								// Not cached: setting "3" both replaces the window background and
								// saves the file under that name for the next launch.
								downNetworkPic = true;
								getUrlPic(backGroundImg, imgUrl, "3", 3000);
							}
							try {
								// Holds the entry's timeout, in seconds, before moving to the next
								// entry or handing off.
								Thread.sleep(timeout * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Runs whether or not any splash image was shown.
		startMainActivity();
	}

	private void showDownLoadDataError() {
		// The dialog cannot be cancelled, so its only way out is the exit button; a launch-failure
		// event of type 025 is also recorded.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						"初次启动时下载数据失败，可能因为网络状况不佳，请稍后再试!或者切换到流畅的网络再试!")
				.setCancelable(false)
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								dialog.dismiss();
								// Ends the whole process after the activity finishes.
								System.exit(0);
							}
						}).create().show();

		// 记录启动失败时的BeHaviorInfo

		mBeHaviorInfo.setOperateObjID("");
		mBeHaviorInfo.setOperateType("025");// 启动异常
		AnalyticsAgent.setEvent(LoadingActivity.this, mBeHaviorInfo);
	}

	/**
	 * 启动主页 MainNewsActivity，首次启动时先进入 FirstImageActivity
	 */
	private void startMainActivity() {
		// The preference file is named by the default area code plus the app id, so the first-run
		// flag is kept separately for each such pair.
		SharedPreferences settings = getSharedPreferences(
				PackageUtils.getManifestMetaData(this, "defaultAreaCode")
						+ DeviceInfo.appId, 0);
		Boolean isFirst = settings.getBoolean("FIRST", true);
		if (isFirst) {
			// The flag is cleared before leaving, so the intro screen appears only on the first
			// launch for this preference file.
			settings.edit().putBoolean("FIRST", false).commit();
			Intent intent = new Intent(this, FirstImageActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(LoadingActivity.this,
					MainNewsActivity.class);
			startActivity(intent);
		}
		// Finishing here means Back from the next screen does not return to the loading screen.
		finish();
	}

	// 使用 AsyncTask 下载启动图片
	class DownImage extends AsyncTask<String, Void, Bitmap> {
		/**
		 * params[0] is the image URL and params[1] the setting: "1" sets the window background,
		 * "3" does the same and clears the ImageView, any other value fills the ImageView, and "2"
		 * also starts the first_image animation.
		 */
		private ImageView imageView = null;
		private String imageUrl;
		private String picSetting;

		public DownImage(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * Fits the bitmap to the screen, one pixel larger in each direction, keeping its aspect
		 * ratio. On a 1080x1920 screen (1081x1921), a 2000x1000 image becomes 1081x540, and a
		 * 500x2000 image gives scaledHeight 4324, which is too tall, so it becomes 480x1921.
		 */
		private Bitmap createScaledBitmap(Bitmap bitmap) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels + 1;
			int height = dm.heightPixels + 1;
			if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
				int scaledHeight = bitmap.getHeight() * width / bitmap.getWidth();
				if (scaledHeight > height) {
					width = width * height / scaledHeight;
				} else {
					height = scaledHeight;
				}
			} else if (bitmap.getWidth() < width && bitmap.getHeight() < height) {
				int scaledHeight = bitmap.getHeight() * width / bitmap.getWidth();
				if (scaledHeight > height) {
					width = width * height / scaledHeight;
				} else {
					height = scaledHeight;
				}
			} else {
				// Reached only when a side matches the screen size plus one and neither is larger,
				// so the size is kept.
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			URL url;
			Bitmap bitmap;
			this.imageUrl = params[0];
			picSetting = params[1];
			try {
				url = new URL(imageUrl);

				URLConnection mConnection = url.openConnection(); // 取得连接对象
				// One-second limits on both connect and read.
				mConnection.setConnectTimeout(1000); // 设置超时
				mConnection.setReadTimeout(1000);
				InputStream is = mConnection.getInputStream();

				// 得到图片输入流。
				try {

					BitmapFactory.Options o = new BitmapFactory.Options();
					// 565代表对应三原色占的位数
					o.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream(is, null, o);

				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
				return bitmap;
			} catch (Exception e) {
				// Any URL or network failure yields null, so onPostExecute sets and saves nothing.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Cleared even when the download failed, so onDestroy may recycle the ImageView bitmap
			// again.
			downNetworkPic = false;
			if (bitmap != null) {
				bitmap = createScaledBitmap(bitmap);
			}

			if (picSetting.equals("1")) {
				if (bitmap != null) {
					getWindow().getDecorView().setBackgroundDrawable(
							new BitmapDrawable(bitmap));
				}
			} else if (picSetting.equals("3")) {
				if (bitmap != null) {
					backGroundImg.setImageDrawable(null);
					getWindow().getDecorView().setBackgroundDrawable(
							new BitmapDrawable(bitmap));
				}
			} else {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					if (backGroundImg != null) {
						Log.i("LoadingActivity", "位图对象！" + backGroundImg + "--"
								+ backGroundImg.getDrawable());
					}
				}
			}
			// Setting "2" has already filled the ImageView in the else branch above; this only
			// adds the animation.
			if (picSetting.equals("2")) {
				if (bitmap != null) {
					Animation anim = AnimationUtils.loadAnimation(
							LoadingActivity.this, R.anim.first_image);
					imageView.setAnimation(anim);
					anim.start();
				}
			}

			// 将图片数据保存
			if (bitmap != null) {
				try {
					// Files are saved as "<areaCode>-<setting>.jpg", the names onCreate checks for
					// age. Setting "3" instead uses the URL's last path segment, as loadSplash
					// expects. For example, area code 0871 with setting "2" gives 0871-2.jpg.
					String cachePath = PackageUtils.getManifestMetaData(
							LoadingActivity.this, "APP_CACHE_DIR")
							+ "/image";
					File sdCard = SDCardUtils.getSDCardPath();

					File file = new File(sdCard, cachePath);

					if (!file.exists()) {
						file.mkdirs();
					}
					String fileName = file
							+ "/"
							+ String.format("%s-%s.jpg", DeviceInfo.areaCode,
									picSetting);
					if (picSetting.equals("3")) {
						int nameIndex = imageUrl.lastIndexOf("/");
						nameIndex = nameIndex + 1;
						if (nameIndex <= 0) {
							nameIndex = 0;
						}
						fileName = file + "/"
								+ imageUrl.substring(nameIndex, imageUrl.length());
					}
					File fil = new File(fileName);
					FileOutputStream stream = new FileOutputStream(fil);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.flush();
					stream.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * Starts the download and a watcher thread that waits up to mDelay ms. On timeout the task is
	 * cancelled and the network dialog built in onCreate is shown on the UI thread, so mContext
	 * and mAlertChangeCity must be set before this is called.
	 */
	public void getUrlPic(ImageView iv, String url, String picSetting,
			long mDelay) {
		final DownImage mydownpic = new DownImage(iv);
		mydownpic.execute(url, picSetting);

		new Thread() {
			public void run() {
				try {
					mydownpic.get(mDelay, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					// An interrupted wait or a failed task is ignored.
					;
				} catch (ExecutionException e) {
					;
				} catch (TimeoutException e) {
					mydownpic.cancel(true);
					((Activity) mContext).runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						public void run() {
							if (!isFinishing()) {
								mAlertChangeCity.show();
							}
						}
					});
				}

			}
		}.start();
	}

	@Override
	public <T> void httpClientError(T arg, HttpUtils.HttpClientResult result) {
		// Every error counts as a finished request, but only an areas failure (tag 1000) blocks
		// the launch.
		httpCounts--;
		switch ((Integer) arg) {
		case 1000:
			downLoadDataError = true;
			break;
		default:
			break;
		}

		if (httpCounts == 0) {
			if (downLoadDataError) {
				showDownLoadDataError();
			} else {
				// For example, if the last request finishes 1200 ms after start, loadSplash is
				// posted 1800 ms later; at 3500 ms it runs at once.
				long currentTime = (System.currentTimeMillis() - startTime);
				if (currentTime < minStartTime) {
					handler.sendEmptyMessageDelayed(2, minStartTime
							- currentTime);
				} else {
					loadSplash();
				}
			}
		}
	}

	@Override
	public <T> void httpClientSuccess(T arg, HttpUtils.HttpClientResult result) {
		// User-log responses are not part of httpCounts and are ignored.
		if ((Integer) arg != UPLOAD_USERLOG) {
			httpCounts--;
			JsonResult jsonResult = JsonUtils.jsonToObject(result.getBody(),
					JsonResult.class);
			// A body that cannot be parsed, or a result marked unsuccessful, blocks the launch
			// only for the areas request.
			if (jsonResult == null || jsonResult.notSuccess()) {
				// 请求失败或者仅仅是不成功
				switch ((Integer) arg) {
				case 1000:
					downLoadDataError = true;
					break;
				default:
					break;
				}

			} else {
				switch ((Integer) arg) {
				case 1000:// 下载地区
					List data = (List) jsonResult.getData();
					if (data != null && !data.isEmpty()) {
						DataDao.getInstance().insertAreas(this,
								JsonUtils.toJson(data));
					} else {
						downLoadDataError = true;
					}
					break;
				case 1001:
					data = (List) jsonResult.getData();
					if (data != null && !data.isEmpty()) {
						DataDao.getInstance().insertLeftMenu(this,
								DeviceInfo.areaCode, JsonUtils.toJson(data));
					} else {
						downLoadDataError = true;
					}
					break;
				case 2011:
					// Stored as returned, even null or empty; loadSplash checks both before using
					// it.
					splashList = (List) jsonResult.getData();
					break;
				default:
					break;
				}
			}

			// Same completion step as httpClientError: error dialog, or loadSplash once
			// minStartTime has passed.
			if (httpCounts == 0) {
				if (downLoadDataError) {
					showDownLoadDataError();
				} else {
					long currentTime = (System.currentTimeMillis() - startTime);
					if (currentTime < minStartTime) {
						handler.sendEmptyMessageDelayed(2, minStartTime
								- currentTime);
					} else {
						loadSplash();
					}
				}
			}
		}
	}

	/**
	 * Download progress is not used here.
	 */
	@Override
	public <T> void httpDownLoadProgressUpdate(T t, long completeTime,
			long totalTime) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);

		// Posted first so the 30 s limit counts from launch; message 8 shows the error dialog if
		// data has not arrived by then.
		handler.sendEmptyMessageDelayed(8, 30000);
		mContext = this;
		startTime = System.currentTimeMillis();
		backGroundImg = (ImageView) findViewById(R.id.bgImageView);

		initDeviceInfo();

		splashList = null;
		// The dialog is built before any getUrlPic call, because the watcher thread shows it on
		// timeout.
		nAlertChangeCity = new AlertDialog.Builder(mContext);

		nAlertChangeCity.setTitle("提示");
		nAlertChangeCity.setIcon(android.R.drawable.ic_dialog_info);
		nAlertChangeCity
				.setMessage("当前客户端网络状况不佳，请稍后再试!或者切换到流畅的网络再试!");
		nAlertChangeCity.setCancelable(false);
		nAlertChangeCity.setPositiveButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						LoadingActivity.this.finish();

					}
				});
		mAlertChangeCity = nAlertChangeCity.create();

		try {
			BitmapUtils.getInstance(LoadingActivity.this);
			mLoadingBackgroud = BitmapUtils.readBitMap(LoadingActivity.this,
					R.drawable.loading);
		} catch (OutOfMemoryError e) {
			// On out-of-memory the drawable below wraps a null bitmap.
			mLoadingBackgroud = null;
		}
		mLoadingBitmapDrawable = new BitmapDrawable(this.getResources(),
				mLoadingBackgroud);
		getWindow().getDecorView().setBackgroundDrawable(mLoadingBitmapDrawable);

		// 上传用户日志
		String mAreaCode = PackageUtils.getManifestMetaData(this,
				"defaultAreaCode");
		// Logs the change from the default area to the current area code.
		UserDeviceInfo.uploadUserLog(this, "044", mAreaCode + "切换到"
				+ DeviceInfo.areaCode);

		// For an area other than the default, cover image 1 comes from the cache or the server;
		// for the default area it comes from bundled assets. Image 2 is handled the same way in
		// both branches.
		if (!mAreaCode.equals(DeviceInfo.areaCode)) {
			String cachePath = PackageUtils.getManifestMetaData(this,
					"APP_CACHE_DIR")
					+ "/image/"
					+ String.format("%s-1.jpg", DeviceInfo.areaCode);
			File sdCard = SDCardUtils.getSDCardPath();
			File file = new File(sdCard, cachePath);
			if (file.exists()) {
				long modifiedTime = file.lastModified();
				long currentTime = (new Date()).getTime();
				// Files older than one day (86,400,000 ms) are downloaded again. A file modified
				// 25 hours ago gives +1 h and is refreshed; one modified 23 hours ago gives -1 h
				// and is used from the cache.
				long diffTime = (currentTime - modifiedTime) - 86400 * 1000;
				if (diffTime >= 0) {// 更新
					downNetworkPic = true;
					getUrlPic(
							backGroundImg,
							String.format(
									"http://startpic.example/app-management/startpic/%s-1.jpg",
									DeviceInfo.areaCode), "1", 5000);
				} else {

					Bitmap b = null;
					try {
						b = BitmapFactory.decodeFile(file.getPath(), null);
					} catch (OutOfMemoryError e) {
						b = null;
					}
					getWindow()
							.getDecorView()
							.setBackgroundDrawable(new BitmapDrawable(b));
				}
			} else {
				// No cached copy: download it as the window background, with a 5 s timeout before
				// the network dialog.
				downNetworkPic = true;
				getUrlPic(
						backGroundImg,
						String.format(
								"http://startpic.example/app-management/startpic/%s-1.jpg",
								DeviceInfo.areaCode), "1", 5000);
			}

			cachePath = PackageUtils.getManifestMetaData(this, "APP_CACHE_DIR")
					+ "/image/" + String.format("%s-2.jpg", DeviceInfo.areaCode);
			sdCard = SDCardUtils.getSDCardPath();
			file = new File(sdCard, cachePath);
			if (file.exists()) {
				long modifiedTime = file.lastModified();
				long currentTime = (new Date()).getTime();
				long diffTime = (currentTime - modifiedTime) - 86400 * 1000;
				if (diffTime >= 0) {// 更新
					downNetworkPic = true;
					getUrlPic(
							backGroundImg,
							String.format(
									"http://startpic.example/app-management/startpic/%s-2.jpg",
									DeviceInfo.areaCode), "2", 5000);
				} else {

					try {
						Bitmap mBitmap2 = BitmapFactory.decodeFile(
								file.getPath(), null);
						backGroundImg.setImageBitmap(mBitmap2);

						Animation anim = AnimationUtils.loadAnimation(this,
								R.anim.first_image);
						backGroundImg.setAnimation(anim);
						anim.start();
					} catch (OutOfMemoryError e) {
					}
				}
			} else {
				downNetworkPic = true;
				getUrlPic(
						backGroundImg,
						String.format(
								"http://startpic.example/app-management/startpic/%s-2.jpg",
								DeviceInfo.areaCode), "2", 5000);
			}

		} else {
			// The bundled cover is decoded to the screen size stored by initDeviceInfo.
			Bitmap coverBitmap = AssetsUtils.getBitmap(this,
					String.format("cover/%s-1.jpg", mAreaCode),
					DeviceInfo.clientWidth, DeviceInfo.clientHeight);
			getWindow().getDecorView().setBackgroundDrawable(
					new BitmapDrawable(coverBitmap));

			String cachePath = PackageUtils.getManifestMetaData(this,
					"APP_CACHE_DIR")
					+ "/image/"
					+ String.format("%s-2.jpg", DeviceInfo.areaCode);
			File sdCard = SDCardUtils.getSDCardPath();
			File file = new File(sdCard, cachePath);
			if (file.exists()) {
				long modifiedTime = file.lastModified();
				long currentTime = (new Date()).getTime();
				long diffTime = (currentTime - modifiedTime) - 86400 * 1000;
				if (diffTime >= 0) {// 更新
					downNetworkPic = true;
					getUrlPic(
							backGroundImg,
							String.format(
									"http://startpic.example/app-management/startpic/%s-2.jpg",
									DeviceInfo.areaCode), "2", 5000);
				} else {

					try {
						Bitmap mBitmap2 = BitmapFactory.decodeFile(
								file.getPath(), null);
						backGroundImg.setImageBitmap(mBitmap2);

						Animation anim = AnimationUtils.loadAnimation(this,
								R.anim.first_image);
						backGroundImg.setAnimation(anim);
						anim.start();
					} catch (OutOfMemoryError e) {
					}
				}
			} else {
				downNetworkPic = true;
				getUrlPic(
						backGroundImg,
						String.format(
								"http://startpic.example/app-management/startpic/%s-2.jpg",
								DeviceInfo.areaCode), "2", 5000);
			}

		}
		// Data loading starts only after the background images have been arranged.
		handler.sendEmptyMessage(1);

	}

	private Bitmap mLoadingBitmap = null;
	/**
	 * Decoded from R.drawable.loading in onCreate as the first window background and recycled in
	 * onDestroy.
	 */
	private Bitmap mLoadingBackgroud = null;
	private BitmapDrawable mLoadingBitmapDrawable = null;

	@Override
	protected void onDestroy() {

		// Dismissed so the dialog does not outlive its window.
		if (mAlertChangeCity != null) {// 销毁网络提示对话框
			if (mAlertChangeCity.isShowing()) {
				mAlertChangeCity.dismiss();
			}
		}
		// While a download is pending, DownImage may still write to this view, so its bitmap is
		// left alone.
		if (backGroundImg != null && backGroundImg.getDrawable() != null
				&& downNetworkPic == false) {
			Bitmap tempBitmap = ((BitmapDrawable) backGroundImg.getDrawable())
					.getBitmap();
			if (tempBitmap != null && !tempBitmap.isRecycled()
					&& mLoadingBitmap != tempBitmap) {// 回收图片
				try {
					backGroundImg.setImageDrawable(null);
					backGroundImg.setBackgroundDrawable(null);
					backGroundImg.setImageBitmap(null);
					tempBitmap.recycle();
				} catch (Exception e) {
				}
			}
		}

		// The background is detached before its bitmaps are recycled, so the window no longer
		// draws them.
		getWindow().getDecorView().setBackgroundDrawable(null);
		if (mLoadingBackgroud != null) {
			mLoadingBackgroud.recycle();
			mLoadingBackgroud = null;
		}
		if (mLoadingBitmapDrawable != null) {
			mLoadingBitmapDrawable.setCallback(null);
			mLoadingBitmapDrawable.getBitmap().recycle();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause are paired with the start and resume calls in onResume.
		AnalyticsAgent.onPageEnd(LoadingActivity.this, "LoadingActivity");
		AnalyticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen as visible for the analytics agent each time it resumes.
		AnalyticsAgent.onPageStart(LoadingActivity.this, "LoadingActivity");
		AnalyticsAgent.onResume(this);
	}

}
