/*
 * Creates the process-wide singleton. In onCreate it sets the storage root, starts following the
 * resumed activity and binds MyService, all before any activity is created. The remaining members
 * are plain fields with getters and setters and no synchronization. Nothing here saves them, so
 * they start empty again in a new process.
 */
package com.aldetia.artplatform.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.utils.MyActivityManager;
import com.aldetia.artplatform.ui.utils.MyService;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

import java.util.ArrayList;

/**
 * The application: holds the current exam and the shared state of the match questions, tracks the
 * foreground activity and binds MyService, whose timers upload answer files and watch for
 * Bluetooth devices and calls.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, which Android runs before creating any activity or service, so getInstance
     * returns null only to code that runs earlier than that.
     */
    private static MyApplication instance;
    private MySignUpListResult.Data.PaperName myExam;
    /**
     * Both start as empty strings rather than null, so string methods can be called on them before
     * any setter runs.
     */
    private String webIdEntityNumber = "";
    private String webPhone = "";
    private ArrayList b;
    private int titleHeight;
    /**
     * Raw list: elements come back as Object, and the caller must cast them.
     */
    private ArrayList matchList;
    private int matchTitleHeight;
    private View matchContentView;
    private int matchLeftId;
    private int matchRightId;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before anything builds paths from SAVEPATH, such as getUSB_USER_PHOTO_BITMAP
        // below.
        URLUtils.SAVEPATH = getFilesDir().getPath();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still current. When A opens B, B
                // resumes before A is destroyed, so clearing unconditionally would drop B.
                if (MyActivityManager.getInstance().getCurrentActivity() == activity) {
                    MyActivityManager.getInstance().setCurrentActivity(null);
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // The connection object is not kept, so nothing can unbind it. BIND_AUTO_CREATE creates
        // the service if needed, and it stays bound for the life of the process.
        bindService(new Intent(this, MyService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MyService.MyBind bind = (MyService.MyBind) service;
                if (bind != null) {
                    // Runs again each time the service reconnects after its process died, since
                    // Android calls onServiceConnected anew.
                    bind.openTimer();
                    bind.openDeviceTimer();
                    bind.phoneState();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    /** The current exam; set from the saved copy by Tools.getPersistentObject(). */
    public MySignUpListResult.Data.PaperName getMyExam() {
        return myExam;
    }

    public void setMyExam(MySignUpListResult.Data.PaperName myExam) {
        this.myExam = myExam;
    }

    public String getWebIdEntityNumber() {
        return webIdEntityNumber;
    }

    public void setWebIdEntityNumber(String webIdEntityNumber) {
        this.webIdEntityNumber = webIdEntityNumber;
    }

    public String getWebPhone() {
        return webPhone;
    }

    public void setWebPhone(String webPhone) {
        this.webPhone = webPhone;
    }

    /** The head photo read from the ID card over USB (SAVEPATH/usbUserPhoto.jpg), or null. */
    public Bitmap getUSB_USER_PHOTO_BITMAP() {
        // No Bitmap is cached here; each call goes through Tools.getNativeImage with the path
        // under SAVEPATH.
        return Tools.getNativeImage(URLUtils.SAVEPATH + "/usbUserPhoto.jpg");
    }

    public ArrayList getB() {
        return b;
    }

    public void setB(ArrayList b) {
        this.b = b;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public ArrayList getMatchList() {
        return matchList;
    }

    public void setMatchList(ArrayList matchList) {
        this.matchList = matchList;
    }

    public int getMatchTitleHeight() {
        return matchTitleHeight;
    }

    public void setMatchTitleHeight(int matchTitleHeight) {
        this.matchTitleHeight = matchTitleHeight;
    }

    public View getMatchContentView() {
        return matchContentView;
    }

    /**
     * Accepts only a RelativeLayout but stores and returns it as a View, so callers cast the
     * result to use RelativeLayout methods.
     */
    public void setMatchContentView(RelativeLayout matchContentView) {
        this.matchContentView = matchContentView;
    }

    public int getMatchLeftId() {
        return matchLeftId;
    }

    public void setMatchLeftId(int matchLeftId) {
        this.matchLeftId = matchLeftId;
    }

    public int getMatchRightId() {
        return matchRightId;
    }

    public void setMatchRightId(int matchRightId) {
        this.matchRightId = matchRightId;
    }
}
