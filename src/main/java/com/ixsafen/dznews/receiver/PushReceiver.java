/*
 * Receives push broadcasts and turns them into either an in-app dialog or a status-bar
 * notification. For a payload message, onReceive acknowledges it to the push service and parses
 * the JSON payload. For a positive "id", it first fetches the news details over HTTP, and
 * httpClientSuccess then reshapes the detail map and calls informs. A payload whose id is 0 or
 * below goes straight to informs, which opens LoadingActivity. informs picks the target activity
 * from "newsType" and stores it in the intent field, then shows a dialog if the app is in front or
 * posts a notification otherwise.
 */
package com.ixsafen.dznews.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.activity.LoadingActivity;
import com.ixsafen.dznews.activity.NewsDetailsActivity;
import com.ixsafen.dznews.activity.SmellDetailsActivity;
import com.ixsafen.dznews.pojo.JsonResult;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.HttpUtils;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.PreferencesUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;
import com.ixsafen.dznews.widget.VideoActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushReceiver extends BroadcastReceiver implements HttpUtils.HttpClientHandler {

    /**
     * Last intent chosen by informs. The dialog's positive button reads this field at click time.
     */
    private Intent intent = null;

    //APP是否运行在前台
    private boolean isRunningForeground(Context context) {
        //通过Context里的getSystemService（）获得ActivityManager这个系统级别的服务
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的task（任务），一个task（任务）可能有一个或多个activity
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
        //找到task（任务）的栈顶activity
        ComponentName topActivity = runningTaskInfos.get(0).topActivity;
        // Only one running task is fetched, so the app counts as foreground when the package of
        // that task's top activity equals DeviceInfo.clientBundleID.
        String packageName = topActivity.getPackageName();    //栈顶activity所属的包名
        //找到task（任务）的栈顶activity，判断它是否属于当前应用，如果是则当前应用运行于前台，否则就不是
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.equals(DeviceInfo.clientBundleID)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public <T> void httpClientError(T target, HttpUtils.HttpClientResult result) {

    }

    @Override
    public <T> void httpClientSuccess(T target, HttpUtils.HttpClientResult result) {
        // The target is the HttpTarget built in onReceive, carrying the context, the original push
        // map and tag 2003.
        HttpTarget t = (HttpTarget) target;

        JsonResult jr = JsonUtils.jsonToObject(result.getBody(),
                JsonResult.class);
        if (jr == null) {
            return;
        }

        if (!(jr.isSuccess())) {
            // When the server marks the response unsuccessful, its message is shown as a short
            // toast and no notification is raised.
            Toast.makeText(t.context, jr.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            switch (t.tag) {
                case 2003:
                    // Builds the news map passed to the detail screen: "imgs" becomes "imgUrl",
                    // and description, mid and updateDate are set to empty strings.
                    Map map = (Map) jr.getData();

                    Map m = new HashMap();
                    m.put("description", "");

                    m.put("newsType", map.get("newsType"));
                    m.put("mid", "");
                    m.put("videoUrl", map.get("videoUrl"));
                    m.put("url", map.get("url"));

                    m.put("updateDate", "");
                    m.put("imgUrl", map.get("imgs"));
                    m.put("id", map.get("id"));
                    m.put("title", map.get("title"));

                    informs(t.context, m, t.data);
                    break;
            }
        }
    }

    @Override
    public <T> void httpDownLoadProgressUpdate(T target, long totalSize, long updateSize) {

    }

    /**
     * 状态栏通知
     */
    @SuppressWarnings("deprecation")
    public void informs(Context context, Map inforMap, Map pushData) {
        // Both the notification text and the ticker come from the push's "content"; the title is
        // DeviceInfo.appCNName.
        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_logo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(DeviceInfo.appCNName)
                .setContentText((String) pushData.get("content"));
        builder.setTicker((String) pushData.get("content")); // 设置通知在状态条上显示的文字
        builder.setLargeIcon(notificationLargeIconBitmap);
        //设置点击后自动取消通知
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Starts from the previously chosen intent, so a newsType not listed below keeps the
        // target used by the last push.
        Intent intent = this.intent;
//      推送有id时，id有数值跳转详情，id为0跳转应用loading页，id没有就不处理；
        if ((Integer) pushData.get("id") > 0) {
            // A positive id with no newsType shows neither a dialog nor a notification.
            if (pushData.get("newsType") == null) {
                return;
            }
            // For example, newsType 10002 opens VideoActivity with the map's "videoUrl", while
            // 10001 and 10004 both open NewsDetailsActivity with the whole map.
            switch ((Integer) pushData.get("newsType")) {
                case 10001:
                case 10004:
                    intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("news", (Serializable) inforMap);
                    break;
                case 10002:
                    intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("uri", (String) inforMap.get("videoUrl"));
                    break;
                case 10005:
                    intent = new Intent(context, SmellDetailsActivity.class);
                    intent.putExtra("data", (Serializable) inforMap);
                    break;
                default:
                    break;
            }
            this.intent = intent;
        } else {
            // With an id of 0 or below, the target is LoadingActivity; inforMap is null on this
            // path and is not read.
            intent = new Intent(context, LoadingActivity.class);
            this.intent = intent;
        }

        if (isRunningForeground(context)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(pushData.get("content").toString())
                    .setTitle("推送信息")
                    .setPositiveButton("查看信息", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from the receiver's context rather than from an activity.
                                PushReceiver.this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(PushReceiver.this.intent);
                        }
                    })
                    .setNegativeButton("不查看信息", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
            AlertDialog alertDialog = dialog.create();
            // TYPE_SYSTEM_ALERT lets the dialog appear from a receiver context that has no
            // activity window; this window type requires the system-alert-window permission.
            alertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // The notification id stays 0 while no "msgid" is stored. Once one is stored, the id
            // is that value plus one and is saved back; for example, a stored "4" gives id 5 and
            // stores "5".
            int i = 0;//通知编号, 已保存过编号时每来一条通知就加一
            String msgId = PreferencesUtils.getString(context.getApplicationContext(), "msgid");
            if (!TextUtils.isEmpty(msgId)) {
                i = Integer.parseInt(msgId);
                i++;
                PreferencesUtils.setString(context.getApplicationContext(), "msgid", i + "");
            }
            Log.d("pushdebug", "onReceive() mInforCount=" + i);

            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has
            // its extras replaced by this push's intent.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(mPendingIntent); // 设置该通知的intent
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(i, builder.build()); // 通过通知管理器发通知
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Action 10001 carries a payload message and 10002 carries the client id.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据

                byte[] payload = bundle.getByteArray("payload");
                //往clientid里发一个回执，通知服务器该条消息已接到
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // Receipt is reported with code 90001 before the payload is parsed, so it is sent
                // even when the payload is missing or invalid.
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

                if (payload != null) {
                    String data = new String(payload);
                    Log.d("GetuiSdkDemo", "onReceive() payload=" + data);
                    Log.d("pushdebug", "onReceive() payload=" + data);

                    Map dataMap = JsonUtils.jsonToObject(data, HashMap.class);
                    // A payload with no "id" is ignored.
                    if (dataMap == null || dataMap.isEmpty() || dataMap.get("id") == null) {
                        return;
                    } else if ((Integer) dataMap.get("id") > 0) {
                        // For a positive id, the notification waits for the news details request;
                        // httpClientSuccess gets this target back and calls informs with it.
                        HttpTarget t = new HttpTarget();
                        t.context = context;
                        t.data = dataMap;
                        t.tag = 2003;
                        HttpUtils.httpPost(t, this,
                                ResourcesUtils.getDataApiUrl(context,
                                        R.string.config_url_newsDetails),
                                "newsId", dataMap.get("id"), "newsType",
                                dataMap.get("newsType"));
                    } else {
                        informs(context, null, dataMap);
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");

                break;

            default:
                break;
        }
    }

    /**
     * Request tag for the details call, holding the receiver's context, the raw push map, and the
     * tag 2003 that httpClientSuccess switches on.
     */
    class HttpTarget {
        public Context context;
        public Map data;
        public int tag;
    }
}
