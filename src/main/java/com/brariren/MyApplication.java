/*
 * Holds process-wide state that starts once when the process starts. onCreate first stores this
 * object in the static singleton, then builds a quaberex and a BaseActivity with it, creates the
 * Tencent and QQAuth clients from QQ_App_Id, makes sure the record base folder exists on the SD
 * card, and configures the shared ImageLoader. getInstance gives null until onCreate has run.
 * startService asks isServiceExisted whether the service is already running before starting it,
 * while stopService stops without checking.
 */
package com.brariren;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.prilelin.utils.SdCardUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.Tencent;
import com.zs.player.comm.SdPath;
import com.quaberex.quaberex;

import java.util.Iterator;
import java.util.List;

/**
 * 全局的Application实例
 *
 */
public class MyApplication extends Application {



    /**
     * Set only in onCreate, so getInstance returns null if called before the Application is
     * created.
     */
    private static MyApplication instance;
    public static Tencent mTencent;
    public static QQAuth mQQAuth;
    public BaseActivity baseActivity;
    /**
     * Holds the ImageLoader singleton from construction time, but it is configured only later, by
     * initImageLoader in onCreate, so it should be used only after onCreate.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public static final String LOGTAG = "tt_log";

    public static String ToastString = "";
    public static long ToastTime = 0;

    public static int notifyId = 198701;
    public static final String QQ_App_Id = "YOUR_QQ_APP_ID";
    public static final String Wx_App_Id = "YOUR_WX_APP_ID";

    public quaberex iQuaberex;


    SdCardUtil scu = new SdCardUtil();

    @Override
    public void onCreate() {
        super.onCreate();


        // Assigned first, so code run by the later steps that calls getInstance sees this object
        // instead of null.
        instance = this;
        iQuaberex = new quaberex(this);

        baseActivity = new BaseActivity();


        // 第一个参数是应用ID，第二个参数是调用者的Context对象
        mTencent = Tencent.createInstance(QQ_App_Id, this.getApplicationContext());

        // 第一个参数是应用ID，第二个参数是调用者的Context对象
        mQQAuth = QQAuth.createInstance(QQ_App_Id, getApplicationContext());


        //没有文件夹就创建文件夹
        SdCardUtil.createDIR(SdPath.record_creat_baseFolder);
        //初始化图片缓存库
        initImageLoader(getApplicationContext());

    }


    public static void initImageLoader(Context context) {
        // The thread priority is NORM_PRIORITY (5) minus 2, which is 3, so image loading runs
        // below normal threads. LIFO means the most recently requested image is loaded first. MD5
        // names keep disc cache file names valid whatever the URL contains. Only one size of each
        // image is kept in the memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void startService(Context ctx, String servername) {// 启动服务
        // The running check always uses the application context, whichever ctx is passed in.
        // setClassName takes the full class name, so servername must be fully qualified for both
        // the check and the start.
        if (!isServiceExisted(getApplicationContext(), servername)) {
            Intent intent = new Intent();
            intent.setClassName(ctx, servername);
            ctx.startService(intent);
        }
    }

    public void stopService(Context ctx, String servername) {// 停止服务
        // Nothing is checked here, so this also runs when the service is not running.
        Intent intent = new Intent();
        intent.setClassName(ctx, servername);
        ctx.stopService(intent);
    }

    /**
     * Compares full class names, so className must be fully qualified, for example
     * com.brariren.SomeService. Integer.MAX_VALUE asks for every running service.
     */
    public boolean isServiceExisted(Context context, String className) {// 判断服务是否存在
        boolean isExisted = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // An empty list returns false at once; the loop below would give the same result.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // The first match is enough, so the loop stops there and the result stays true.
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

}
