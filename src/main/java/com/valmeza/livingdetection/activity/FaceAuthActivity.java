/*
 * Runs one camera-based liveness check on screen and reports its outcome through a statically held
 * callback. The static launcher stores the step number, its digit count and the callback, and
 * onCreate builds and styles the views. The first global layout squares the preview, then either
 * requests permissions or opens the camera through CameraHelper. CameraHelper reports back through
 * onStatus: negative codes drive the breadcrumb and a color-flash sequence, which is played on a
 * single background thread that posts colors to a main-thread Handler, and non-negative codes
 * update the progress ring or end the session. Ending paths call close(), which clears isCheck so
 * that later statuses are dropped, stops the camera and finishes one second later.
 */
package com.valmeza.livingdetection.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.camera.CameraHelper;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.DeviceUtils;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.widget.BreadcrumbsView;
import com.valmeza.livingdetection.widget.CircularProgressView;
import com.valmeza.livingdetection.widget.RoundMaskView;
import com.valmeza.livingdetection.widget.RoundTextureView;
import com.ifaa.esfaceauth.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the global layout listener to size the preview after the first layout, and
 * CameraListener to receive camera lifecycle events and detection statuses from CameraHelper.
 */
public class FaceAuthActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener, CameraListener {

    /**
     * Only this request code is handled in onRequestPermissionResult; results carrying any other
     * code are ignored.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private CameraHelper cameraHelper;
    private RoundTextureView textureView;
    private ImageView callback_image;
    CircularProgressView m_CircularProgressView;
    /**
     * Static, so the launcher can set it before the instance exists; a second launch overwrites
     * it, and results then go only to the newest caller's callback.
     */
    private static EsLivingDetectCallback esLivingDetectCallback;
    private TextView textView;
    private ImageButton btn_back;
    private RelativeLayout m_mainCameraViewContainer;
    /**
     * True while a session is running; onStatus drops every status when it is false, and onStop
     * only reports a cancel while it is true.
     */
    private boolean isCheck = true;
    private LivingViewStyle livingViewStyle;
    /**
     * Its decimal digit count gives livingCount, and a value of 10 or more (two or more digits)
     * adds a breadcrumb bar.
     */
    private static int sg_livingTypeList;
    private RoundMaskView maskView;
    private LinearLayout linearLayout,livingNavigationBar;
    private  static int livingCount;
    /**
     * Per-step limit in milliseconds; the whole session may last OVER_TIME times livingCount, for
     * example 3 digits gives 90000 ms.
     */
    long OVER_TIME = 1000*30;
    long startTime;
    /**
     * One worker thread runs each color sequence, so sequences submitted by repeated -97 statuses
     * run one after another, never at the same time.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    //动画时间
    int progressAnimTime = 500;

    /**
     * Created in initView only when sg_livingTypeList is at least 10, otherwise it stays null.
     */
    BreadcrumbsView breadcrumbsView;

    /**
     * 启动当前Activity
     * @param context
     * @param livingTypeList
     * @param livingDetectCallback
     */
    public static void startFaceAuthActivity(Context context, int livingTypeList, EsLivingDetectCallback livingDetectCallback) {
        MyLog.debug("FaceAuthActivity startFaceAuthActivity");
        Intent intent = new Intent(context, FaceAuthActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the launch come from a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        sg_livingTypeList = livingTypeList;
        esLivingDetectCallback = livingDetectCallback;

        // Counts characters of the decimal form, for example 12 gives 2 and 7 gives 1; a negative
        // value also counts its minus sign, so -12 gives 3.
        livingCount = String.valueOf(livingTypeList).length();
    }

    /**
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.debug("FaceAuthActivity onCreate");
        super.onCreate(savedInstanceState);
        // Read before initView runs, because initView colors the text and the background from this
        // style.
        livingViewStyle = EsLivingDetectionManager.LivingViewStyleInstance();
        setContentView(R.layout.activity_face_living_auth);
        // Keeps the display awake for the whole check, since the session can run for OVER_TIME
        // times livingCount.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //锁定当前屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        initView();

    }

    /**
     * Returns true for a null or empty array; otherwise every permission is checked and the
     * results are combined with AND.
     */
    protected boolean checkPermissions(String[] neededPermissions) {
        MyLog.debug("BaseActivity checkPermissions");
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * Folds all grant results into one flag; an empty grantResults array leaves the flag true, so
     * initCamera then runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MyLog.debug("BaseActivity onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean grantedAll = true;
        for (int grantResult : grantResults) {
            grantedAll &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionResult(requestCode, grantedAll);
    }
    volatile String colorOrderNumberList;

    /**
     * 初始化控件
     */
    private void initView() {
        MyLog.debug("FaceAuthActivity initView");
        //控件初始化
        linearLayout = findViewById(R.id.linearLayout);
        textureView = findViewById(R.id.texture_preview);
        //在布局结束后才做初始化操作
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        callback_image = findViewById(R.id.callback_image);
        m_CircularProgressView = findViewById(R.id.m_CircularProgressView);
        livingNavigationBar = findViewById(R.id.LivingNavigationBar);
        textView = findViewById(R.id.tv_face_status);
        btn_back = findViewById(R.id.btn_back);
        maskView = findViewById(R.id.m_roundMaskView);
        m_mainCameraViewContainer = findViewById(R.id.camera_container);



        //加粗文本字体
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(livingViewStyle.getTextColor());
        textView.setText(R.string.living_title_initializing);
        linearLayout.setBackgroundColor(livingViewStyle.getBackGroundColor());
        btn_back.setBackgroundColor(livingViewStyle.getBackGroundColor());
        DeviceUtils.setScreenBrightness(this, 255);
        // Two or more digits mean more than one step, so a breadcrumb bar is added to show
        // progress through the steps.
        if(sg_livingTypeList>=10){
            breadcrumbsView = new BreadcrumbsView(this, sg_livingTypeList);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            linearParams.gravity = Gravity.CENTER;
            breadcrumbsView.setLayoutParams(linearParams);
            livingNavigationBar.addView(breadcrumbsView);
        }
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The mask doubles as the retry button shown after status -94; a tap resumes color
        // detection, then clears the pause flag so onStatus accepts statuses again.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.debug("继续检测被点击");
                cameraHelper.continueColorDetect();
                mIsPauseColorDetect = false;
                maskView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Set by statuses -95 and -94 to make the playback loop stop; cleared by -97 and by the loop
     * itself when it breaks, and volatile because the status callback and the playback thread both
     * use it.
     */
    private volatile boolean mIsReColorPlay = false;
    /**
     * Pending count of unusable images reported by -96; the playback thread waits one image-flush
     * interval for each and decrements it.
     */
    private volatile int mNotAvailableImageNumber = 0;
    //用于颜色检测的暂停功能
    private volatile boolean mIsPauseColorDetect = false;

    /**
     * Must run after onGlobalLayout, because it reads the square size written there into the
     * preview's layout params; an unusable camera or any exception reports ELD_EXCEPTION and
     * closes.
     */
    void initCamera(String cameraID){
        MyLog.debug("FaceAuthActivity initCamera");
        try{
            boolean cameraCanUse = CameraHelper.isCameraCanUse(this.getApplicationContext(), cameraID);
            MyLog.debug("cameraCanUse ： "+cameraCanUse);
            if(!cameraCanUse){
                EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION,"前置摄像头不可用","");
                esLivingDetectCallback.onFinish(livingDetectResult);
                close();
                return;
            }

            //获取预览控件的尺寸
            int width = textureView.getLayoutParams().width;
            int height = textureView.getLayoutParams().height;


            //创建相机Helper
            cameraHelper = new CameraHelper.Builder()
                    .cameraListener(this)
                    .specificCameraId(cameraID)
                    .context(getApplicationContext())
                    .previewOn(textureView)
                    .previewViewSize(new Point(width,height))
                    .rotation(getWindowManager().getDefaultDisplay().getRotation())
                    .build();

            //启动相机
            MyLog.debug("即将打开摄像头");
            cameraHelper.start();
            //获取系统设置的宽高参数
            ViewGroup.LayoutParams params = m_CircularProgressView.getLayoutParams();

            //修改系统设置的宽高参数
            params.width = width;
            params.height = height;

            //修改后设置回去（更新布局）
            m_CircularProgressView.setLayoutParams(params);
            maskView.setLayoutParams(params);
            maskView.turnRound();
            isCheck = true;
            // Starts the timeout clock that onStatus compares against OVER_TIME times livingCount.
            startTime = System.currentTimeMillis();
        }catch (Exception e){
            EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION,"打开摄像头失败: "+e.getMessage(),"");
            esLivingDetectCallback.onFinish(livingDetectResult);
            close();
        }
    }

    protected void onRequestPermissionResult(int requestCode, boolean grantedAll) {
        MyLog.debug("FaceAuthActivity onRequestPermissionResult");

        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (grantedAll) {
                initCamera(EsLivingDetectionManager.cameraID);
            } else {
                EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PERMISSION,"申请摄像头权限被拒绝","");
                esLivingDetectCallback.onFinish(livingDetectResult);
                close();
            }
        }
    }

    /**
     * 所有控件初始化完成后调用
     */
    @Override
    public void onGlobalLayout() {
        MyLog.debug("FaceAuthActivity onGlobalLayout");
        //获取到当前View的Vto，并移除相关监听
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        //获取当前控件的LayoutParams
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        //设置预览控件为正方形
        lp.height = lp.width = Math.min(textureView.getWidth(), textureView.getHeight()) * 3 / 4;
        //设置预览控件的宽高
        textureView.setLayoutParams(lp);
        textureView.turnRound();

        // Camera and storage permissions are asked for together; denying either one ends the
        // session with ELD_PERMISSION.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            initCamera(EsLivingDetectionManager.cameraID);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * 相机打开时调用
     * @param cameraDevice
     * @param cameraId
     * @param previewSize
     * @param displayOrientation
     * @param isMirror
     */

    @Override
    public void onCameraOpened(CameraDevice cameraDevice, String cameraId, final Size previewSize, final int displayOrientation, boolean isMirror) {
        MyLog.debug("FaceAuthActivity onCameraOpened");
        // View changes are posted through runOnUiThread so they happen on the main thread,
        // whichever thread the camera callback uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //依照相机请求的Size修改预览控件大小，确保预览画面不会变形
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                // Keeps the preview's aspect ratio. For example, width 810 with a 1280 by 720
                // preview gives 810*720/1280 = 455 at orientation 0 or 180, and 810*1280/720 =
                // 1440 at 90 or 270.
                if (displayOrientation % 180 == 0) {
                    layoutParams.height = layoutParams.width * previewSize.getHeight() / previewSize.getWidth();
                } else {
                    layoutParams.height = layoutParams.width * previewSize.getWidth() / previewSize.getHeight();
                }
                textureView.setLayoutParams(layoutParams);
                //获取屏幕的宽高
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                //设置提示文字区域的布局属性
                FrameLayout.LayoutParams tipLayoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels/4);
                tipLayoutParams.gravity = Gravity.BOTTOM;
                //半径取预览控件较短边的一半
                int radius = Math.min(textureView.getWidth(), textureView.getHeight()) / 2;
                textureView.setRadius(radius);
                textureView.turnRound();
            }
        });
    }



    /**
     * 相机相关的错误回调
     * @param e
     */
    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
        MyLog.debug("FaceAuthActivity onCameraError:" + e.getMessage());
        // Any camera error ends the session with ELD_EXCEPTION, carrying the exception message.
        EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION,e.getMessage(),"");
        esLivingDetectCallback.onFinish(livingDetectResult);
        close();

    }

    @Override
    public void onCameraClosed() {

    }

    Bitmap backInversedBitmap = null;
    /**
     * 预览帧回调
     * @param previewFrame
     */
    @Override
    public void onPreview(Bitmap previewFrame) {
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                WindowManager.LayoutParams layoutParams = getWindow()
                        .getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(layoutParams);
            } else if (msg.arg1 == 2) {
                //修改背景色
                linearLayout.setBackgroundColor(Color.parseColor((String) msg.obj));
                MyLog.debug("设置新颜色:" + msg.obj);
            }else if (msg.arg1 == 3) {
                //修改背景色
                linearLayout.setBackgroundColor((int) msg.obj);
                MyLog.debug("设置新颜色:" + msg.obj);
            }
        }
    };

    /**
     * Both permissions are requested in a single dialog sequence under ACTION_REQUEST_PERMISSIONS.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public void updateTitle(int nProcess,String title){


        // Can be called from any thread; the work is posted to the main thread, and the ring
        // animates to nProcess over progressAnimTime ms.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                //设置滚动条
                m_CircularProgressView.setProgress(nProcess,progressAnimTime);
                // A title_ prefix marks a key: the text after the first underscore is looked up,
                // so title_a_b yields key a_b. Any other title except color is shown as it stands.
                if (title.startsWith("title_")){
                    String titleKey = title.substring(title.indexOf("_")+1);
                    String titleText = EsLivingTitle.getTitleWithTitleEnum(FaceAuthActivity.this,titleKey);
                    textView.setText(titleText);
                }
                //title 为 color 时不更新文本
                else if(!title.equals("color")){
                    textView.setText(title);
                }

            }
        });
    }

    /**
     * 颜色展示时隐藏返回按钮，展示结束后恢复
     * @param bl
     */
    public void setBackBtnVisible(boolean visible){
        // Posted to the main thread, because the playback worker calls this method too. INVISIBLE
        // keeps the button's space in the layout.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if(visible){
                    btn_back.setVisibility(View.VISIBLE);
                }else{
                    btn_back.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onStatus(LDTResult ldtResult) {
        MyLog.debug("FaceAuthActivity onStatus");
        // Statuses are dropped once the session has ended and while color detection is paused
        // after -94, until the mask tap clears the pause.
        if (!isCheck) return;
        if (mIsPauseColorDetect) return;
        // Negative codes are control signals handled right here; they never reach the progress or
        // result branch below.
        if (ldtResult.process < 0) {

            if (ldtResult.process == -98) {
                breadcrumbsView.nextStep();
            }
            if (ldtResult.process == -97) {
                // data is parsed as a JSON array of color strings, and each element is later
                // passed to Color.parseColor.
                JSONArray colorArray = JSONObject.parseArray(ldtResult.data);
                // Clears the leftover abort flag and pending count from any earlier sequence
                // before the new one starts.
                mIsReColorPlay = false;
                mNotAvailableImageNumber = 0;
                Message msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);
                cameraHelper.initColorDetect();
                setBackBtnVisible(false);
                singleThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        //播放颜色
                        for (int i = 0; i < colorArray.size(); i++) {
                            Message msg = new Message();
                            msg.arg1 = 2;
                            msg.obj = colorArray.getString(i);

                            handler.sendMessage(msg);

                            try {
                                // Each color is held for the delay reported by EsLivingDetection
                                // before the next one is shown.
                                Thread.sleep(EsLivingDetection.getColorDelayTime());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            //存在无效图像时等待图像刷新
                            while (mNotAvailableImageNumber != 0 && !mIsReColorPlay) {
                                try {
                                    Thread.sleep(cameraHelper.getImageFlushTime());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mNotAvailableImageNumber--;
                            }
                            //如果中断用户结束颜色播放与检测
                            if (mIsReColorPlay) {
                                mIsReColorPlay = false;
                                break;
                            }
                        }
                        // Runs after full playback and after an abort alike: it restores the style
                        // background and shows the back button again.
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.obj = livingViewStyle.getBackGroundColor();

                        handler.sendMessage(msg);
                        setBackBtnVisible(true);
                    }
                });
            }
            if (ldtResult.process == -96) {
                // Counted both here, for the playback wait, and in CameraHelper; the ring is held
                // at 10.
                mNotAvailableImageNumber += 1;
                cameraHelper.addNotAvailableImageNumber(1);
                updateTitle(10, ldtResult.msg);
            }
            if (ldtResult.process == -95) {
                // Aborts playback, drops pending waits and stops color detection, while later
                // statuses are still processed.
                mIsReColorPlay = true;
                mNotAvailableImageNumber = 0;
                cameraHelper.stopColorDetect();
                updateTitle(10, ldtResult.msg);
            }
            if (ldtResult.process == -94) {
                mIsReColorPlay = true;
                // Like -95, but also pauses: onStatus ignores everything until the retry mask is
                // tapped.
                mIsPauseColorDetect = true;
                mNotAvailableImageNumber = 0;
                cameraHelper.pauseColorDetect();

                updateTitle(10, ldtResult.msg);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        //弹出重试按钮
                        maskView.setVisibility(View.VISIBLE);
                    }
                });

            }
            return;
        }
        // Non-negative codes are handled on the main thread: 0 is a failure, 100 or more is a
        // success, and anything else is progress.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                EsLivingDetectResult livingDetectResult = new EsLivingDetectResult();
                if (ldtResult.process == 0) {
                    livingDetectResult.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, ldtResult.msg,"");
                    esLivingDetectCallback.onFinish(livingDetectResult);
                    close();
                    return;
                }
                // Measured from startTime, which is set when the camera starts. It is checked only
                // when a non-negative status arrives. For example, two digits allow 60000 ms.
                if ((System.currentTimeMillis() - startTime) > OVER_TIME*livingCount) {
                    livingDetectResult.initWithCode(EsLivingDetectErrorCode.ELD_TIMEOUT, "检测超时, 超时时间为：" +
                            OVER_TIME*livingCount,"");
                    esLivingDetectCallback.onFinish(livingDetectResult);
                    close();
                    return;
                }
                if (ldtResult.process >= 100) {

                    //进度直接设为100
                    m_CircularProgressView.setProgress(100,progressAnimTime);
                    textView.setText(R.string.living_title_living_success);
                    // The detection data becomes the result payload, and the manager's token is
                    // attached before the callback.
                    livingDetectResult.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS,"前端活体检测完成",ldtResult.data);
                    MyLog.error("ldtResult.data:"+ldtResult.data);
                    livingDetectResult.setToken(EsLivingDetectionManager._token);
                    esLivingDetectCallback.onFinish(livingDetectResult);
                    close();
                    return;
                }
                //return custom title
                updateTitle(ldtResult.process,ldtResult.msg);
            }
        });
    }


    private void close(){
        // Cleared first, so statuses that arrive while the camera stops are dropped.
        isCheck = false;
        if (cameraHelper != null) {
            cameraHelper.stop();
        }
        // finish runs 1000 ms later on the main looper, so the final text and progress stay on
        // screen for that second.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //如果检测未结束被中断，回调用户主动终止
        if (isCheck) {
            EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_CANCLE,"用户主动取消","");
            esLivingDetectCallback.onFinish(livingDetectResult);
            isCheck = false;
            close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new playback tasks; shutdown does not interrupt a sequence already running.
        singleThreadExecutor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the helper is still null, because it is created only after layout;
        // later resumes restart the existing helper.
        if (cameraHelper != null) {
            cameraHelper.start();
        }
    }

}
