/*
 * Runs as a bound Android service that does background jobs on request through its binder:
 * refreshing the logged-in user's family and device list into the local database, posting a
 * location fix once per pending scene tag, uploading stored user-action records in batches,
 * uploading a log file, and downloading and installing an app package. Each network job runs on a
 * worker thread from a new cached pool and reports back through local broadcasts, a Handler or
 * upload callbacks. Shared state includes the pending scene list, guarded by its own lock, the
 * isRefreshingFamily flag, the batch bounds startTime and execTime, and the download progress
 * fields read by MHandler. Download work must start through startDownLoadApk, which creates the
 * Handler and notification before the worker thread touches them.
 */
package com.galdarix.uhome.ukong.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.action.ActionDao;
import com.galdarix.uhome.ukong.action.ActionFileUtil;
import com.galdarix.uhome.ukong.action.ActionMapUtil;
import com.galdarix.uhome.ukong.action.bean.ActionBean;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.framework.network.HttpRequestAsyncTask;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.network.NetWorkHelper;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.framework.uploadimage.FormFile;
import com.galdarix.uhome.ukong.framework.uploadimage.UpLoadImageHelper;
import com.galdarix.uhome.ukong.framework.uploadimage.UpLoadingImageParser;
import com.galdarix.uhome.ukong.framework.uploadimage.UpLoadingImageResponse;
import com.galdarix.uhome.ukong.home.parser.SendAdrToServiceParser;
import com.galdarix.uhome.ukong.location.GaodeLocationUtil;
import com.galdarix.uhome.ukong.login.bean.FamilyInfo;
import com.galdarix.uhome.ukong.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.login.bean.UserInfo;
import com.galdarix.uhome.ukong.login.parser.FamilyInfoParser;
import com.galdarix.uhome.ukong.login.response.FamilyInfoResponse;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.CrcUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.SDcardUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.welcome.activity.WelcomeActivityForUhome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 服务的作用为检测网络，
 * 如果网络可用，
 * 即上传本地保存的所有行为消息。
 * 如果上传成功，删除。
 * */
public class SmartConditionCoreService extends Service implements GaodeLocationUtil.LocationListener{

    /**
     * User id read from shared preferences each time a location is posted; only sendaddtoservice
     * writes it.
     */
    private String uid = "";

    /**
     * Non-null only while a location request is in flight; locationFinish stops it and sets it
     * back to null, so the next startLocation builds a fresh one.
     */
    private GaodeLocationUtil gaodeLocationUtil;

    /**
     * Scene tags waiting for the next location fix; every access locks on the list itself because
     * startLocation adds on the binder caller's thread while locationFinish drains it on a worker
     * thread.
     */
    private ArrayList<String> scene;


    /**
     * Single binder shared by all clients, created lazily in onBind.
     */
    private CoreBind coreBind;

    /**
     * Runs only when the network is up, the app is in the foreground and a user is logged in;
     * otherwise it returns silently and no broadcast is sent.
     */
    private void queryFamily(){
        if(NetUtil.isNetDeviceAvailable(getApplicationContext()) && !CommonUtil.isBackground(getApplicationContext()) &&
                SoftApplication.softApplication.isLogin()){
            final UserInfo userInfo = SoftApplication.softApplication.getUserInfo();
            // The isRefreshingFamily flag keeps a second refresh from starting while one is in
            // flight; it is set before the worker starts and cleared on the empty-result,
            // failure-code and success paths.
            if(userInfo != null && !isRefreshingFamily) {//当前登陆用户不为空

                isRefreshingFamily = true;
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SoftApplication softApplication = (SoftApplication) getApplicationContext();
                        JSONObject jb = new JSONObject();
                        jb.put("CMD", "A0A0");
                        jb.put("wifiMAC",softApplication.getWifimac());
                        jb.put("sender", userInfo.user_id);
                        jb.put("userID", userInfo.user_id);
                        jb.put("IMGroup","");
                        // Blocking POST, which is why the request runs on the worker thread rather
                        // than the caller's.
                        String result = HttpRequestUtil.requestPost(jb.toJSONString());

                        if (StringUtil.isNullOrEmpty(result)) {
                            isRefreshingFamily = false;
                        } else {
                            FamilyInfoParser parser = new FamilyInfoParser();
                            FamilyInfoResponse response = parser.parse(result);
                            // The "A0B2" reply code is treated as failure: listeners get the fail
                            // broadcast and the stored devices are left untouched.
                            if ("A0B2".equals(response.RTN)) {
                                isRefreshingFamily = false;
                                LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
                                Intent intent = new Intent("com.action.query.family.fail");
                                lbManager.sendBroadcast(intent);
                            } else {//查询成功
                                List<FamilyInfo> familyInfos = response.familyInfos;
                                // The fresh family list is handed to the application object before
                                // the database is touched, so in-memory readers see it first.
                                softApplication.setFamilyInfo(familyInfos);

                                ArrayList<FamilyInfoDevice> mDevices = new ArrayList<>();
                                //数据库
                                AppDataBaseHelper dbHelper =  AppDataBaseHelper.getInstance(getApplicationContext());
                                SQLiteDatabase db =AppDataBaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
                                // A null family list wipes the user's stored devices; a non-null
                                // list, even an empty one, is flattened and saved, so two families
                                // with three and two devices give one save call with five devices.
                                if(familyInfos != null){
                                    for (FamilyInfo familyInfo : familyInfos) {
                                        if (familyInfo != null) {
                                            ArrayList<FamilyInfoDevice> devices = familyInfo.device;
                                            // Families with a null or empty device list add
                                            // nothing but do not stop the loop.
                                            if (null != devices && devices.size() > 0) {
                                                mDevices.addAll(devices);
                                            }
                                        }
                                    }
                                    dbHelper.saveFamilyDevices(db, "", softApplication.getUserInfo().user_id, mDevices);
                                }else{
                                    dbHelper.clearFamilyDevices(db, null, softApplication.getUserInfo().user_id);
                                }

                                LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
                                // The success broadcast goes out only after the database write, so
                                // receivers that reload from the database see the new devices.
                                Intent intent = new Intent("com.action.query.family");
                                lbManager.sendBroadcast(intent);

                                isRefreshingFamily = false;
                            }
                        }
                    }
                });
            }
        }
    }

    private boolean isRefreshingFamily = false;

    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.log("core service onBind");
        // Reusing one CoreBind means every bound client drives the same service state.
        if (coreBind == null) {
            coreBind = new CoreBind();
        }
        return coreBind;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtil.log("core service onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log("core service onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("-----------------  SmartConditionCoreService  onDestroy --------------");
        // The scene list must exist before any binder call, since startLocation and locationFinish
        // lock on it.
        scene = new ArrayList<String>();
        mActionMapUtil = ActionMapUtil.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.log("-----------------  SmartConditionCoreService  onDestroy --------------");

    }

    public class CoreBind extends Binder{


        /**
         * Several calls before a fix arrives share one location request: only the first creates
         * and registers the location util, and each call queues its scene tag, so three calls give
         * one fix and three posts.
         */
        public void startLocation(String scene){
            if(gaodeLocationUtil == null){
                gaodeLocationUtil = new GaodeLocationUtil();
                gaodeLocationUtil.gaodeinit(getApplicationContext());
                gaodeLocationUtil.registLocationListener(SmartConditionCoreService.this);
            }
            synchronized (SmartConditionCoreService.this.scene) {
                SmartConditionCoreService.this.scene.add(scene);
            }
        }

    /**
     * 上传本地保存的行为和页面跳转数据
     * */
    public void uploadAction() {
        uploadTime = Integer.MAX_VALUE;
        uploadLocalAction();
    }
    
    /**
     * 上传log日志
     * */
    public void uploadLog() {
        //只上传目录中的第一个日志文件，其余的删除
        File storageDir = ActionFileUtil.getStorageDir();
        if(storageDir != null){
            File[] listFiles = storageDir.listFiles();
            int length = listFiles.length;
            for (int i = 0; i < length; i++) {
                if(i < 1) {
                    File file = listFiles[i];
                    uploadCrashFile(file);
                }else{
                    //删除多余的文件
                    File file = listFiles[i];
                    // Only the first file is uploaded, so any extra logs are dropped without being
                    // sent.
                    if(file.exists()){
                        file.delete();//删除
                    }
                }
            }
        }
    }


    /**
     * Goes through queryFamily, so the same network, foreground, login and in-flight checks apply.
     */
    public void  refreshDeviceList(){
        queryFamily();
    }

    /**
     * The Handler and notification must be set up before downLoadNewApp, because the download
     * thread posts to mHandler and MHandler updates notification; new Handler() binds to the
     * calling thread's Looper, so this must be called on a thread that has one.
     */
    public void startDownLoadApk(String url){
        mHandler = new MHandler();
        //开启notification
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        showDownLoadNotice();// 显示升级的通知

        //开启下载线程
        cancelDownload =false;
        downLoadNewApp("temp.apk",url);

    }





    }


    /**
     * Receives the fix from the location util; the coordinates are turned into strings by
     * concatenating with an empty string, and city and district come straight from the
     * AMapLocation.
     */
    @Override
    public void locationFinish(AMapLocation loc) {
        latitude = loc.getLatitude() + "";
        longitude = loc.getLongitude() + "";
        cityname = loc.getCity();
        area = loc.getDistrict();
        // Stopping and dropping the util here means one fix per request, and a later startLocation
        // starts a new request.
        if(gaodeLocationUtil != null) {
            gaodeLocationUtil.stop();
            gaodeLocationUtil = null;
        }

        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> pending;
                // Copying and clearing under the lock lets startLocation queue new tags for the
                // next fix while this batch posts without holding the lock.
                synchronized (scene) {
                    pending = new ArrayList<String>(scene);
                    scene.clear();
                }
                for(int i = 0; i < pending.size(); i++) {
                    // Every queued scene is posted with the same coordinates, one blocking request
                    // each, in the order the tags were queued.
                    sendaddtoservice(longitude, latitude, cityname, area, pending.get(i));
                }
            }
        });

    }

    /**
     * Last fix values, written in locationFinish and read by its worker thread when posting.
     */
    private String latitude;
    private String longitude;
    private String cityname;
    private String area;

    /**
     * Posts the "A8A0" command with the fix and scene tag; the reply is not read, so a failed post
     * leaves no trace and the tag is already gone from the queue.
     */
    private void sendaddtoservice(String lng, String lat, String city, String area, String scene ) {
            SoftApplication softApplication = (SoftApplication) getApplicationContext();
            if (softApplication != null) {
                uid = SharedPrefHelper.getInstance().getUserId();
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A8A0");
                jb.put("wifiMAC",softApplication.getWifimac());
                jb.put("sender", uid);
                jb.put("IMGroup", "");
                jb.put("lng", lng);
                jb.put("lat", lat);
                jb.put("city", city);
                jb.put("area", area);
                jb.put("scene", scene);
                HttpRequestUtil.requestPost(jb.toJSONString());
            }
    }

    /**
     * Bounds of the current upload batch: startTime is the first record's start time and execTime
     * the last record's exec time, and together they select the rows deleted after the batch is
     * handled.
     */
    private String execTime;
    private String startTime;
    private ActionMapUtil mActionMapUtil;
    private ActionDao actionDao;

    /**
     * Retry budget for uploadLocalAction; each call spends one, and at zero calls return at once
     * until uploadAction refills it.
     */
    private int uploadTime = Integer.MAX_VALUE;
    /**
     * 上传本地数据，异步执行，因此不需要关心何时执行完毕
     * */
    public void uploadLocalAction() {
        // Clearing startTime lets the loop below take the batch start from the first record.
        startTime = "";
        if (!NetUtil.isNetDeviceAvailable(getApplicationContext()) || uploadTime <= 0)
            return;
        
        uploadTime -- ;
        JSONObject jsonObject = new JSONObject();
        ArrayList<String> actionList = new ArrayList<String>();
        if(null == actionDao){
            actionDao = new ActionDao(getApplicationContext());
        }
        List<Object> action = actionDao.getAction();
        // An empty store ends the upload chain; this is the normal stop once every batch has been
        // sent and deleted.
        if (null == action || action.size() == 0)
            return;
        
        int size = action.size();
        for (int i = 0; i < size; i++) {
            ActionBean tempAb = (ActionBean) action.get(i);
            // Start and end bounds are taken before any filtering, so records skipped by the
            // checks below still fall inside the range that is deleted.
            if (StringUtil.isNullOrEmpty(startTime)) {
                jsonObject.put("startTime", tempAb.getStartTime());
                startTime = tempAb.getStartTime();
            }

            if(i == size - 1){
                execTime = tempAb.getExecTime();
            }
            
            String key = null;
            String value = null;
            if(StringUtil.isNotNull(tempAb.getButtonAction())){
                String valueStr = mActionMapUtil.getButtonActionValue(tempAb.getButtonAction());
                if(null == valueStr)
                    continue;
                // An int plus a String concatenates, so a button action that maps to "12" gives
                // key "312", and the entry becomes "312:" followed by its exec time.
                key = 3 + valueStr;
                value = tempAb.getExecTime();
            }else if(StringUtil.isNotNull(tempAb.getPageAction())){
                // Page records use prefix 1 for onStart and 0 for onStop; any other page status,
                // any unmapped page or a record with neither action is skipped.
                String valueStr = mActionMapUtil.actionPageMap.get(tempAb.getPageAction());
                if(null == valueStr)
                    continue;
                if("onStart".equals(tempAb.getPageStatues())){
                    key = 1 + valueStr;
                }else if("onStop".equals(tempAb.getPageStatues())){
                    key = 0 + valueStr;
                }else {
                    continue;
                }
                value = tempAb.getExecTime();
            }else{
                continue;
            }
            // A missing exec time is sent as an empty value, giving entries like "312:".
            if(StringUtil.isNullOrEmpty(value)){
                value = "";
            }
            actionList.add(key + ":" + value);
        }
        // If no record in the batch is valid, the batch is deleted and the next one is tried at
        // once, on the same thread and spending another unit of the retry budget.
        if(actionList.size() == 0){
            LogUtil.log("所有的记录不合格");
            actionDao.deletAction(startTime, execTime);
            uploadLocalAction();
            return ;
        }
        jsonObject.put("CMD", "AGA0");
        jsonObject.put("IMEI", NetUtil.getIMEI(getApplicationContext()));
        jsonObject.put("sender", SharedPrefHelper.getInstance().getUserId());
        // wifiMAC and IMGroup are sent empty here, unlike the other requests in this service that
        // send the application's Wi-Fi MAC.
        jsonObject.put("wifiMAC", "");
        jsonObject.put("IMGroup", "");
        jsonObject.put("actionList", actionList);

        RequestEntity request = RequestMaker.getInstance().getSendAdrToService(jsonObject.toJSONString(), new SendAdrToServiceParser());

        // The request runs asynchronously; the completion callback deletes the sent batch and
        // calls uploadLocalAction again, so batches go out one at a time until the store is empty
        // or the budget runs out.
        NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
            @Override
            public void onComplete(SubBaseResponse result,String resultStr) {
                try {
                    String rtn = JSONObject.parseObject(resultStr).getString("RTN");
                    // The batch is deleted whatever RTN comes back, so a rejected batch is not
                    // retried.
                    if("AGB0".equals(rtn)){
                        actionDao.deletAction(startTime, execTime);
                    }else{
                        actionDao.deletAction(startTime, execTime);
                    }

                    uploadLocalAction();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, getApplicationContext());
    }

    /**
     * 上传崩溃日志
     * */
    private void uploadCrashFile(final File file){

        // A file that no longer exists is skipped without any request.
        if(file.exists()) {
            LogUtil.log("file : " + file.getName());
            final UpLoadImageHelper mHelper = UpLoadImageHelper.getInstance(getApplicationContext());
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                final FormFile formFile = new FormFile("log", fileInputStream, file.getName());

                JSONObject jsonObject = new JSONObject();
                String time = System.currentTimeMillis() + "";
                String name = SharedPrefHelper.getInstance().getCurrentAccount();
                // The secret hashes the timestamp without its first four digits plus the account
                // name: time "1234567890123" with account "abc" gives source "567890123abc".
                String source = time.substring(4) + name;

                jsonObject.put("time", time);
                jsonObject.put("username", name);
                jsonObject.put("secret", CrcUtil.MD5(source));

                RequestEntity requestEntity = RequestMaker.getInstance().upLoadFile(jsonObject.toJSONString(), new UpLoadingImageParser());
                mHelper.upLoadingImage(requestEntity, formFile, new UpLoadImageHelper.OnUploadImageCompleteListener() {
                    @Override
                    public void onUploadImageSuccess(UpLoadingImageResponse response) {
                        LogUtil.log("上传成功");
                        if(file.exists()) {
                            // The file is deleted only after a successful upload; on failure it
                            // stays and is picked up again by the next uploadLog.
                            file.delete();
                        }
                    }

                    @Override
                    public void onUploadImageFailed() {
                        LogUtil.log("上传失败");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // ================================= 升级 ===================================
    private NotificationManager notificationManager;// 状态栏通知
    private  Notification notification;
    /**
     * Message codes the download thread sends to MHandler.
     */
    public static final int PROGRESS_UPDATE = 2002;
    public static final int PROGRESS_COMPLETE = 2003;
    public static final int NO_SD_CARD = 2001;
    /**
     * Download progress as a whole percent from 0 to 100, written by the download thread and read
     * by MHandler for the progress bar.
     */
    private int hadDownloadSize;
    /**
     * Target of the current download, set by the download thread and passed to the installer when
     * PROGRESS_COMPLETE arrives.
     */
    private File downloadAppFile;// 下载的apk文件
    private boolean cancelDownload;



    /**
     * Posts the progress notification with id 0; MHandler later updates and cancels that same id,
     * so all three must keep the same id.
     */
    private void showDownLoadNotice(){
        Intent intentForegroundNotify = new Intent(this, WelcomeActivityForUhome.class);
        intentForegroundNotify.setAction("android.intent.action.MAIN");
        intentForegroundNotify.addCategory("android.intent.category.LAUNCHER");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentForegroundNotify, 0);

        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "U控";
        // FLAG_NO_CLEAR keeps the user from swiping the notification away while the download runs.
        notification.flags = Notification.FLAG_NO_CLEAR;

        notification.contentView = new RemoteViews(getPackageName(), R.layout.app_upgrade_notice);

        notification.contentIntent = pendingIntent;

        notificationManager.notify(0, notification);

    }

    private Handler mHandler = null;

    /**
     * Runs on the Looper of the thread that called startDownLoadApk, so the notification, toast
     * and install start all happen there rather than on the download thread.
     */
    public class MHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_SD_CARD:
                    // 需要弹Toast
                    ToastUtil.showToast(getApplicationContext(),"升级失败，请插入SD卡") ;
                    break;
                case PROGRESS_UPDATE:
                    // The bar's maximum is 100 because hadDownloadSize holds a percentage.
                    notification.contentView.setProgressBar(R.id.pg_upgrade, 100, hadDownloadSize, false);
                    notificationManager.notify(0, notification);
                    break;
                case PROGRESS_COMPLETE: {

                    notificationManager.cancel(0);
                    // The notification is cancelled before the installer starts, so no stale
                    // progress bar stays in the status bar.
                    installLoadedApkFile(downloadAppFile);
                    break;
                }
            }
        }
    }

    /**
     * Streams the URL into the apk cache directory under appName on a worker thread, reporting
     * progress, completion and errors through mHandler.
     */
    private void downLoadNewApp(final String appName,final String downLoadUrl){//下载
        Executors.newCachedThreadPool().execute(new Runnable() {

            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                boolean isSDCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                // With no mounted external storage the upgrade flag is cleared and a toast is
                // requested, and nothing is downloaded.
                if (!isSDCardExists) {// SD卡异常
                    SoftApplication.softApplication.isAppUpgrading = false;
                    mHandler.sendEmptyMessage(NO_SD_CARD);
                    return;
                }
                try {
                    // 获取存放升级包的路径，不存在就强行创建
                    File apkDownLoadPath = new File(SDcardUtil.getFileCacheDirectory("apk"));
                    // mkdirs also creates missing parent directories.
                    if (!apkDownLoadPath.exists()) {
                        apkDownLoadPath.mkdirs();
                    }

                    //HttpURLConnection方式下载
                    URL url = new URL(downLoadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    is = conn.getInputStream();

                    double fileSize = conn.getContentLength();

                    downloadAppFile = new File(SDcardUtil.getFileCacheDirectory("apk") + "/" + appName);
                    downloadAppFile.deleteOnExit();//退出删除
                    fos = new FileOutputStream(downloadAppFile);

                    byte[] buf = new byte[1024];
                    double hasDownLoadFileSize = 0;
                    int ch;
                    long notifUpdataPeriod = System.currentTimeMillis();
                    // 读到末尾时置 cancelDownload 结束循环，置位后也会提前停止
                    do {
                        ch = is.read(buf);
                        if (ch != -1) {
                            fos.write(buf, 0, ch);
                            hasDownLoadFileSize += ch;
                            // The percentage is the bytes read so far over the content length: 512
                            // of 2048 bytes gives 25.
                            hadDownloadSize = (int) ((hasDownLoadFileSize / fileSize) * 100);//刷进度条
                            // Progress messages are limited to one per 500 milliseconds so the
                            // notification is not rebuilt on every 1 KB chunk.
                            if (System.currentTimeMillis() - notifUpdataPeriod > 500) {//0.5秒更新进度条
                                mHandler.sendEmptyMessage(PROGRESS_UPDATE);
                                notifUpdataPeriod = System.currentTimeMillis(); //刷新时间
                            }
                        } else {
                            // End of stream sends the completion message before the final flush,
                            // so the Handler may start the installer while the last bytes are
                            // still being flushed.
                            mHandler.sendEmptyMessage(PROGRESS_COMPLETE);//完成
                            cancelDownload = true;
                            fos.flush();
                        }
                    } while (!cancelDownload);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are shown through the Handler because the toast and notification
                    // cancel must run on its Looper thread, not the download thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notificationManager.cancel(0);
                            ToastUtil.showToast(getApplicationContext(), "升级失败");
                        }
                    });
                } finally {

                    // The upgrade flag is cleared on every exit from the try block, whether the
                    // download finished or failed.
                    SoftApplication.softApplication.isAppUpgrading = false;

                    try {
                        if (null != is) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the system package installer for the downloaded file as a new task, since a service
     * has no activity task of its own.
     */
    private void installLoadedApkFile(File file){//安装
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        // Android 7 and later refuse a file: URI handed to another app; the provider grants this one file
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared in the manifest with this name, or
        // getUriForFile throws.
        i.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        startActivity(i);
    }
}
