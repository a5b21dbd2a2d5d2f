/*
 * Runs once per app process to set up push, device and location info, analytics and crash
 * handling, and keeps what it gathers in static fields of DeviceInfo and UserDeviceInfo. The
 * stored "pushStatus" preference decides whether push is started, with a half-hourly alarm, or
 * stopped. The location client is set up and given this class as its listener, but it is not
 * started here. requestLocation starts it, and onReceiveLocation stops it after the first non-null
 * fix, writes the result into DeviceInfo and may broadcast it. initDeviceInfo fills DeviceInfo
 * first and then copies into UserDeviceInfo, so that order must be kept.
 */
package com.ixsafen.dznews.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chinainternetthings.utils.App;
import com.igexin.sdk.PushManager;
import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.pojo.Location;
import com.ixsafen.dznews.receiver.AlarmReceiver;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.Fields;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.NetUtils;
import com.ixsafen.dznews.utils.PackageUtils;
import com.ixsafen.dznews.utils.PreferencesUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;
import com.ixsafen.dznews.utils.UserDeviceInfo;

import java.util.Map;

import org.xinhua.analytics.analytics.AnalyticsAgent;
import org.xinhua.analytics.analytics.BeHaviorInfo;

public class NewsApplication extends App implements BDLocationListener {
	
	/**
	 * Stays null until onCreate runs, which is why requestLocation checks it.
	 */
	public LocationClient mLocationClient = null;
	private BeHaviorInfo mBeHaviorInfo = new BeHaviorInfo();

	@Override
	public void onCreate() {
		super.onCreate();
		
		// A missing "pushStatus" counts as "on", so push is enabled on a fresh install.
		String mPushStatus = PreferencesUtils.getString(this, "pushStatus", "on");
		String mClientId = PreferencesUtils.getString(this.getApplicationContext(), "clientid");
		if("on".equals(mPushStatus)){
			PushManager.getInstance().initialize(this.getApplicationContext());
			// A client id is fetched only while none is cached, so an empty result is stored and
			// fetched again on the next launch.
			if(TextUtils.isEmpty(mClientId)){
				mClientId = PushManager.getInstance().getClientid(getApplicationContext());
				PreferencesUtils.setString(this.getApplicationContext(), "clientid", mClientId);
			}
			// A repeating alarm lets AlarmReceiver keep the push service initialised.
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// The first alarm fires at once. Request code 0 with no flags gives an equal
			// PendingIntent on each launch, so the alarm is replaced rather than added again.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR,
					PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
		}else{
			// When push is off, the cached client id, which may be null, is still published below.
			PushManager.getInstance().stopService(getApplicationContext());
		}
		// The message id is reset to "0" on every process start, whatever the push state.
		PreferencesUtils.setString(this.getApplicationContext(), "msgid", "0");
		DeviceInfo.clientId = mClientId;
		Log.i("NewsApp", "clientId==" + mClientId);
		
		//地图定位
		mLocationClient = new LocationClient(this);
        // Address lookup must be on, or the city, province, district and address read in
        // onReceiveLocation would not be filled in.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setProdName("dznews");
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        
		initDeviceInfo();

        CrashHandler.getInstance().init(this.getApplicationContext());
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if(location != null){
        	// A null fix is ignored and the client keeps running. A real fix stops it, so each
        	// requestLocation yields one fix.
        	mLocationClient.stop();
        	String city = location.getCity();
        	String province = location.getProvince();
        	String district = location.getDistrict();
        	String address = location.getAddrStr();
        	
        	double lat = location.getLatitude();
        	double lon = location.getLongitude();
        	
        	DeviceInfo.clientLongitude = lon;
        	DeviceInfo.clientLatitude = lat;
        	// 省
        	DeviceInfo.province = String.format("%s%s%s",  province, city, district);
        	DeviceInfo.address = address;
        	UserDeviceInfo.location = DeviceInfo.address;
        	
        	Location mLocation = new Location();
        	mLocation.setCity(city);
        	mLocation.setProvince(province);
        	mLocation.setDistrict(district);
        	mLocation.setLat(lat);
        	mLocation.setLon(lon);
        	mLocation.setAddress(address);
        	
        	Intent intent = new Intent();
			intent.putExtra("location", mLocation);
			intent.setAction(Fields.LOCATION_BROADCAST);
			// DeviceInfo is updated either way. The broadcast is sent only when the manifest
			// meta-data OPEN_CHANGE_CITY is exactly "true".
			String isOpen = PackageUtils.getManifestMetaData(this, "OPEN_CHANGE_CITY");
			if("true".equals(isOpen)){
				sendBroadcast(intent);
			}
        }
	}

	/**
	 * Fills the static device, app and user fields from manifest meta-data, Build, preferences and
	 * telephony, then starts analytics and logs the launch event.
	 */
	private void initDeviceInfo() {
		TelephonyManager mTelManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		DeviceInfo.appId = PackageUtils.getManifestMetaData(this, "appId");
		DeviceInfo.clientType = ResourcesUtils.getString(this, R.string.clientType);
		DeviceInfo.clientKeys = PackageUtils.getManifestMetaData(this, "clientKeys");
		DeviceInfo.clientVer = PackageUtils.getPackageInfo(this).versionName;
		DeviceInfo.clientOs = android.os.Build.VERSION.RELEASE;
		DeviceInfo.clientModel = android.os.Build.MODEL;
		DeviceInfo.clientNet = NetUtils.getCurrentNetType(this);
		
		String mLogin = PreferencesUtils.getString(this, "loginInfo");
		// With no stored login, or one that does not parse, the user id falls back to "0".
		Map mLoginInfo = JsonUtils.jsonToObject(mLogin, Map.class);
		if (mLoginInfo != null) {
			DeviceInfo.userId = mLoginInfo.get("userId").toString();
		} else {
			DeviceInfo.userId = "0"; // 默认为0，代表未注册
		}
		
		// A missing area code or "530000" gives the base app name alone. Any other code appends a
		// middle dot and defaultAreaName.
		String defaultCode = PackageUtils.getManifestMetaData(this, "defaultAreaCode");
		if(defaultCode != null){
			if("530000".equals(defaultCode)){
				DeviceInfo.appCNName = "云南通";
			}else{
				String defaultName = PackageUtils.getManifestMetaData(this, "defaultAreaName");
				DeviceInfo.appCNName = "云南通·"+defaultName;
			}
		}else{
			DeviceInfo.appCNName = "云南通";
		}
		
		DeviceInfo.clientBundleID = this.getPackageName();
		DeviceInfo.clientMarket = PackageUtils.getManifestMetaData(this, "clientMarket");
		DeviceInfo.deviceIMSI = mTelManager.getSubscriberId();
		DeviceInfo.deviceBrand = android.os.Build.MANUFACTURER;

		DeviceInfo.projectId = PackageUtils.getManifestMetaData(this, "projectId");
		String defaultAreaCode = PackageUtils.getManifestMetaData(this, "defaultAreaCode");
		String defaultAreaName = PackageUtils.getManifestMetaData(this, "defaultAreaName");
		// The current area is reset to the manifest default on every launch, so an area chosen
		// earlier does not carry over.
		PreferencesUtils.setString(this, "curAreaCode", defaultAreaCode);
		PreferencesUtils.setString(this, "curAreaName", defaultAreaName);
		DeviceInfo.areaCode = defaultAreaCode;
		DeviceInfo.partner = ResourcesUtils.getString(this, R.string.partner);

		// These copies read the DeviceInfo fields set above, so they must stay after them.
		UserDeviceInfo.appId = DeviceInfo.appId;
		UserDeviceInfo.mobilemodel = DeviceInfo.clientModel; // 手机型号。
		UserDeviceInfo.operatingsystem = DeviceInfo.clientOs; // 操作系统版本。
		UserDeviceInfo.version = DeviceInfo.clientVer; // 客户端版本号。
		UserDeviceInfo.network = DeviceInfo.clientNet; // 联网方式。
		UserDeviceInfo.serial = mTelManager.getDeviceId(); // 手机串号。
		UserDeviceInfo.apptime = System.currentTimeMillis();
		
		// Analytics is started before the page mode is set and the launch event is sent. The event
		// carries an empty object id.
		AnalyticsAgent.startWithAppKey(this);
        // 设置统计页面调用模式
        AnalyticsAgent.setPageMode(false);
        
        mBeHaviorInfo.setOperateObjID("");
        mBeHaviorInfo.setOperateType("024"); //启动应用
        AnalyticsAgent.setEvent(this, mBeHaviorInfo);
	}

	/**
	 * Starts the client if it is stopped, which it is after each fix, and otherwise asks the
	 * running client for a new fix.
	 */
	public void requestLocation(){
		if(mLocationClient != null){
			if(!mLocationClient.isStarted()){
				mLocationClient.start();
			}else{
				mLocationClient.requestLocation();
			}
		}
	}
}
