/*
 * Shows a device's sharing QR code and a related web page, and lets the user refresh the code or
 * send its image by email or WeChat. initShare starts a chain of background POST requests, and
 * their responses arrive as messages on SubInterfaceHandler. A stored secret goes straight to
 * userShare; otherwise fsecret queries the server, and if the server has none, updateShare
 * generates and sets a new secret before userShare runs. A successful userShare reply supplies the
 * page URL and the image URL. Sharing then downloads that image to external storage and, on
 * RESULT_LOAD_SUCC, hands the file to the email chooser or to the WeChat helper, as chosen by
 * isShareWx.
 */
package com.brameria.smartaircondition.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.util.ShareUtil;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.share.mvp.impl.QrcodeViewSelleryImpl;
import com.brameria.smartaircondition.share.wx.WxShareUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

/**
 * 二维码分享页面
 * 
 */
public class QRcodeShareActivity extends BaseActivity {

    private WebView mWebView;

    private String devid;
    private String devName;

    private ImageView ivQrcode;
    private String secret;
    /**
     * Message codes posted by the worker threads and dispatched in
     * SubInterfaceHandler.handleMessage; each must stay distinct.
     */
    private static final int RESULT_UPDATE_SECRET = 2015;
    private static final int RESULT_SHARE = 2016;
    private static final int RESULT_SHARE_QUERY = 2017;
    private static final int RESULT_ERROR = 2018;
    private static final int RESULT_LOAD_SUCC = 2019;

    private ImageView tv_refresh;

    private QrcodeViewSelleryImpl qrcodeViewSelleryImpl;

    /**
     * Set only from a successful share reply; downloadFile refuses to run while it is empty.
     */
    private String imageUrl;

    /**
     * Path of the last downloaded image, written on the worker thread and read when the email or
     * WeChat share runs.
     */
    private String filePath;

    private CustomDialog customDialog;
    /** 微信开放平台接口 */
    private IWXAPI api;
    /**
     * Set by the tapped button before the download starts, and read once the download finishes to
     * pick the share target.
     */
    private boolean isShareWx = false;

    @Override
    public void setContentLayout() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_share, null);
        setContentView(rootView);
        // This view helper holds the error and progress state that the reload button checks.
        qrcodeViewSelleryImpl = new QrcodeViewSelleryImpl(rootView);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // The handler must exist before initShare posts any result to it.
        mInterfaceHandler = new SubInterfaceHandler(this);
        devid = getIntent().getStringExtra("fid");
        devName = getIntent().getStringExtra("devName");
    }

    @Override
    public void initView() {
        findViewById(R.id.main_title_back_linear).setOnClickListener(this);

        findViewById(R.id.send_to_email).setOnClickListener(this);
        findViewById(R.id.send_to_wx).setOnClickListener(this);
        tv_refresh = (ImageView) findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webview);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);

        int width = DensityUtil.getWidth(softApplication);
        // The QR image is square at three quarters of the screen width, e.g. a 1080 px screen
        // gives 810 x 810.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 3 / 4, width * 3 / 4);
        ivQrcode.setLayoutParams(params);

        findViewById(R.id.iv_reload).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_device_name)).setText(devName);
    }

    @Override
    public void dealLogicAfterInitView() {
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress shown while the code is fetched is dismissed here, when the page
                // finishes loading, or on the handler's error paths.
                ProgressUtil.dismissProgressDialog();
            }

        };
        mWebView.setWebViewClient(webViewClient);
        // Registers the app with the WeChat API under its app id.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        initShare();
    }

    /**
     * 初始化分享的数据
     */
    private void initShare() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
        } else {
            showProgress("获取二维码");
            // Secrets are cached per user name, so a user with a saved secret skips the query
            // step.
            String shareSecret = sharedp.getShareSecret(softApplication.getUserInfo().user_name);
            if (StringUtil.isNullOrEmpty(shareSecret)) {
                fsecret();
            } else {
                secret = shareSecret;
                userShare();
            }
        }
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.main_title_back_linear: // 标题的返回
                finish();
                break;
            case R.id.tv_refresh: // 刷新二维码前弹出确认框
                showDialog();
                break;
            case R.id.send_to_wx: // 发送到微信
                isShareWx = true;
                downloadFile();
                break;
            case R.id.send_to_email: // 发送到邮箱
                isShareWx = false;
                downloadFile();
                break;
            case R.id.tv_yes: // 确认
                dismissDialog();
                // Confirming replaces the secret, which the dialog warns makes previously shared
                // codes stop working.
                updateShare();
                break;
            case R.id.tv_false: // 取消
                dismissDialog();
                break;
            case R.id.iv_reload:// 重新刷新界面，只处理二维码和地址界面
                // Reload repeats only the step that failed: a network failure restarts the whole
                // chain, and a server-side failure generates a new secret. In any other state the
                // tap does nothing.
                if (QrcodeViewSelleryImpl.STATUES_ERROR_NET == qrcodeViewSelleryImpl.getStatues()) {
                    initShare();
                    qrcodeViewSelleryImpl.showProgress();
                } else if (QrcodeViewSelleryImpl.STATUES_ERROR == qrcodeViewSelleryImpl.getStatues()) {
                    updateShare();
                    qrcodeViewSelleryImpl.showProgress();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 取消刷新界面的弹出框显示
     */
    private void dismissDialog() {
        if (null != customDialog) {
            customDialog.dismiss();
            customDialog = null;
        }
    }

    private void showDialog() {
        // The dialog is six sevenths of the screen wide, e.g. 1080 px gives 925 px after integer
        // division.
        int width = DensityUtil.getWidth(softApplication) * 6 / 7;
        customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
        customDialog.setCanceledOnTouchOutside(false);
        ((TextView) customDialog.findViewById(R.id.tv_content)).setText("请注意，刷新会导致之前分享的二维码失效");
        TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(this);
        tv_yes.setText("确认");
        TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
        tv_false.setOnClickListener(this);
        tv_false.setText("取消");
        customDialog.show();
    }

    /** 下载图片 */
    private void downloadFile() {
        if (StringUtil.isNullOrEmpty(imageUrl)) {
            ToastUtil.showToast(softApplication, "刷新页面后重试");
        } else {

            boolean isSDCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (!isSDCardExists) {
                SoftApplication.softApplication.isAppUpgrading = false;
                showToastHandle("获取二维码失败，请插入SD卡");
            } else {
                Executors.newCachedThreadPool().execute(new Runnable() {
                    private boolean cancelDownload;

                    @Override
                    public void run() {
                        FileOutputStream fos = null;
                        InputStream is = null;
                        try {
                            String fileDir = getFileCacheDirectory();
                            File file = new File(fileDir);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            showProgress("请等待");
                            // The file name is the current time in milliseconds, so each download
                            // gets a new file.
                            filePath = getFileCacheDirectory()+"/" + System.currentTimeMillis() + ".png";
                            URL url = new URL(imageUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            is = conn.getInputStream();
                            File file1 = new File(filePath);
                            fos = new FileOutputStream(file1);
                            byte buf[] = new byte[1024];
                            // Copies the stream in 1 KB chunks. When read returns -1, the file is
                            // flushed and the success message is posted before the loop ends, so
                            // sharing starts only after the whole image is written.
                            do {
                                int numRead = is.read(buf);
                                if (numRead != -1) {
                                    fos.write(buf, 0, numRead);
                                } else {
                                    cancelDownload = true;
                                    fos.flush();
                                }
                                if (cancelDownload) {
                                    mInterfaceHandler.sendEmptyMessage(RESULT_LOAD_SUCC);
                                    break;
                                }
                            } while (true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, such as a bad URL or a network error, only shows a
                            // toast; no success message is sent, so no share starts.
                            showToastHandle("获取二维码失败");
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Closing the streams and dismissing the progress run on both the
                            // success and the failure path.
                            dismissProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取图片的缓存路径
     */
    public String getFileCacheDirectory() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        String sdcarDiR = "/mnt/sdcard";
        // A fixed path is used only when the platform returns no external storage directory.
        if (sdcardDir != null) {
            sdcarDiR = sdcardDir.getAbsolutePath()+"/chakonger/qrcode";
        }
        CommonUtil.deletFile(sdcarDiR);
        return sdcarDiR;
    }

    /**
     * 发送邮件代码
     */
    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "请查看附件设备共享二维码");
        intent.putExtra(Intent.EXTRA_SUBJECT, devName + "操作共享二维码");
        // The attachment is the image just downloaded, passed as a file Uri.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        intent.setType("image/*");
        // The second setType replaces the first, so the chooser offers apps that handle the email
        // type.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    // 处理返回的结果
    public void handleErrorResult() {
        // Called for RESULT_ERROR, that is, when a request got no response.
        qrcodeViewSelleryImpl.showErrorNet();
        dismissProgress();
    }

    // 切换二维码
    public void updateShare() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
        } else {
            showProgress("刷新二维码");
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "F8A0");
                    jb.put("wifiMAC", softApplication.getWifimac());
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    // A new short secret is generated on each refresh; the handler stores it
                    // locally only if the server reply is accepted.
                    secret = ShareUtil.generateShortUuid();
                    JSONObject json = new JSONObject();
                    json.put("secret", secret);
                    jb.put("set", json);
                    // A null response is treated as a network failure; any other response is
                    // handed to the handler, which parses it on its own thread.
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (null == response) {
                        mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
                    } else {
                        mInterfaceHandler.obtainMessage(RESULT_UPDATE_SECRET, response).sendToTarget();
                    }
                }
            });
        }
    }

    public void userShare() {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "AKA0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", devid);
                // Uses whatever secret the chain has settled on: stored, queried or newly
                // generated.
                jb.put("secret", secret);
                jb.put("username", softApplication.getUserInfo().user_name);
                String response = HttpRequestUtil.requestPost(jb.toJSONString());
                if (null == response) {
                    mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
                } else {
                    mInterfaceHandler.obtainMessage(RESULT_SHARE, response).sendToTarget();
                }
            }
        });
    }

    public void fsecret() {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "D8A0"); // 查询共享信息
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", devid);
                // Asks the server only for the device's current secret.
                jb.put("return", "secret"); // 查询共享的secret
                String response = HttpRequestUtil.requestPost(jb.toJSONString());
                if (null == response) {
                    mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
                } else {
                    mInterfaceHandler.obtainMessage(RESULT_SHARE_QUERY, response).sendToTarget();
                }
            }
        });
    }

    private static class SubInterfaceHandler extends InterfaceHandler {

        /**
         * Kept across messages because the WeChat share on RESULT_LOAD_SUCC needs the page URL
         * from the earlier share reply.
         */
        private String url;

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored entirely when canGoNext() returns false.
            if (canGoNext()) {
                QRcodeShareActivity acti = (QRcodeShareActivity) getActivity();
                super.handleMessage(msg);
                String result;
                switch (msg.what) {
                    // 请求secret的结果返回
                    case RESULT_UPDATE_SECRET:
                        result = (String) msg.obj;
                        JSONObject jsonObj = JSONObject.parseObject(result);
                        String rtn = jsonObj.getString("RTN");
                        // userShare runs whatever RTN is; the new secret is saved locally only
                        // when RTN is F8B0.
                        if ("F8B0".equals(rtn)) {
                            acti.sharedp.setShareSecret(SharedPrefHelper.getInstance().getCurrentAccount(),
                                    acti.secret);
                        }
                        acti.userShare();
                        break;
                    case RESULT_SHARE:
                        // 返回结果解析
                        result = (String) msg.obj;
                        JSONObject jsonObj1 = JSONObject.parseObject(result);
                        String result11 = jsonObj1.getString("RTN");
                        if (result11.equals("AKB0")) {
                            acti.qrcodeViewSelleryImpl.showProgress();
                            url = jsonObj1.getString("token_url");
                            acti.imageUrl = jsonObj1.getString("img_url");
                            // An empty token URL means the secret is expired or missing, so the
                            // error view is shown instead of loading the page.
                            if (StringUtil.isNotNull(url)) {
                                acti.mWebView.loadUrl(url);
                                Picasso.with(acti).load(acti.imageUrl).into(acti.ivQrcode);
                            } else {
                                LogUtil.log("已经失效或者不存在secret");
                                acti.qrcodeViewSelleryImpl.showError();
                                acti.dismissProgress();
                            }
                        } else {
                            // Any other reply falls back to asking the server for the device's
                            // current secret.
                            acti.fsecret();
                        }
                        break;
                    case RESULT_SHARE_QUERY:// 查询共享的二维码结果解析
                        result = (String) msg.obj;
                        JSONObject jsonObj2 = JSONObject.parseObject(result);
                        String rtn1 = jsonObj2.getString("RTN");
                        if ("D8B0".equals(rtn1)) {
                            String secretTemp = jsonObj2.getJSONObject("devCurrInfo").getString("secret");
                            // If the server has no secret, a new one is generated; otherwise it is
                            // adopted, cached for the current account and used for userShare.
                            if (StringUtil.isNullOrEmpty(secretTemp)) {
                                acti.updateShare();
                            } else {
                                acti.secret = secretTemp;
                                acti.sharedp
                                        .setShareSecret(SharedPrefHelper.getInstance().getCurrentAccount(), secretTemp);
                                acti.userShare();
                            }

                        } else {
                            LogUtil.log("获取secret失败");
                            acti.qrcodeViewSelleryImpl.showError();
                            acti.dismissProgress();
                        }

                        break;
                    case RESULT_ERROR:
                        acti.handleErrorResult();
                        break;
                    case RESULT_LOAD_SUCC:// 下载完成后分享
                        if (!acti.isShareWx) {
                            acti.sendEmail();
                        } else {
                            WxShareUtil wxShareUtil = new WxShareUtil(acti);
                            // url is the token URL this handler saved from the last successful
                            // share reply.
                            wxShareUtil.shareWebpage(url,acti.filePath,acti.devName);
                        }

                        break;
                }
            }
        }

    }

}
