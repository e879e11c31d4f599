/*
 * Keeps one process-wide WebSocket connection that reports device and exam state to a server.
 * openWebSocketService must run first: it stores the context, starts a battery receiver, and
 * configures and starts the shared manager with a listener. When the connection succeeds, the
 * listener fills the shared webSocketModel with device, user and exam identifiers. sendMessage
 * then updates that same object with an op code, battery, memory, time and optional question data,
 * and sends it as JSON. Until the manager is connected and the model exists, sendMessage does
 * nothing.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.WebSocketModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketManager;
import com.zhangke.websocket.WebSocketSetting;
import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;

import org.java_websocket.framing.Framedata;

public class WebSocketService {
    /**
     * Op codes written into the model's opCode field; HEART is the one this code sends on activity
     * lifecycle events and on each pong.
     */
    public static String HEART="0";
    public static String ERROR="-1";
    public static String JOIN_ROOM="100";
    public static String EXIT_ROOM="99";
    public static String FACE="101";
    public static String FACE_ERR="102";
    public static String FACE_SUCCESS="103";
    public static String FACE_SKIP="104";
    public static String EXIT_BACK="105";
    public static String TO_FRONT="106";
    public static String DISCONNECT="107";
    public static String BLUETOOTH="112";
    public static String CALL_PHONE="111";
    public static String DOWN_ZIP="204";
    public static String DOWN_CANCEL="205";
    public static String DOWN_SUCCESS="206";
    public static String DOWN_ERROR="207";
    public static String DEC_ERROR="208";
    public static String DEC_SUCCESS="209";
    public static String ANSWER_QUESTION="210";
    public static String SWITCH_QUESTION="211";
    public static String UPLOAD_OSS="212";
    public static String UPLOAD_OSS_SUCCESS="213";
    public static String UPLOAD_OSS_ERROR="214";
    public static String DELETE_FILE="215";
    public static String SUBMIT="216";
    public static String SUBMIT_SUCCESS="217";
    public static String SUBMIT_ERROR="218";
    /**
     * One model reused by every send; it is built anew on each successful connect.
     */
    public static WebSocketModel webSocketModel;
    public static WebSocketManager manager;
    public static BatteryReceiver batteryReceiver;
    /**
     * Used by the listener and by sendMessage, which have no context of their own.
     */
    public static Context appContext;
    public static void openWebSocketService(Context contextt, String roomNum,String userSignId){
        appContext=contextt;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        contextt.registerReceiver(batteryReceiver,filter);
        WebSocketSetting webSocketSetting = new WebSocketSetting();
// 连接地址，必填，例如 ws://127.0.0.1:8080
        webSocketSetting.setConnectUrl(URLUtils.SOCKET+roomNum+"?fromId="+Tools.getLoginUser(contextt).getId()+"&userSignId="+userSignId);
// 设置连接超时时间
        webSocketSetting.setConnectTimeout(10000);
// 设置心跳间隔时间
        webSocketSetting.setConnectionLostTimeout(60);
// 设置断开后的重连次数
        webSocketSetting.setReconnectFrequency(40);
// 网络状态发生变化后是否重连
//需要调用 WebSocketHandler.registerNetworkChangedReceiver(context) 方法注册网络监听广播
        webSocketSetting.setProcessDataOnBackground(true);
        // Registered before reconnect on network change is enabled, as the comment above requires.
        WebSocketHandler.registerNetworkChangedReceiver(contextt);
        webSocketSetting.setReconnectWithNetworkChanged(true);
// 通过 init 方法初始化默认的 WebSocketManager 对象
        manager = WebSocketHandler.init(webSocketSetting);
// 启动connect
        manager.addListener(socketListener);
    manager.start();
    }

    public static SocketListener socketListener = new SocketListener() {
        @Override
        public void onConnected() {
            System.out.println("----------socket 连接成功");
            // A fresh model on each connect, so after a reconnect the content and question fields
            // from earlier sends are gone.
            webSocketModel=new WebSocketModel();
            webSocketModel.setAppVer(Tools.getVersionName(appContext));
            webSocketModel.setDeviceName(Build.BRAND+" "+Build.MODEL);
            webSocketModel.setDeviceSys("android");
            webSocketModel.setDeviceSysVer(Build.VERSION.RELEASE);
            // fromId is set only for a logged-in user with a non-blank id; parseLong throws if
            // that id is not numeric.
            if(Tools.getLoginUser(appContext)!=null&&Tools.getLoginUser(appContext).getId()!=null&&!Tools.getLoginUser(appContext).getId().trim().equalsIgnoreCase("")&&!Tools.getLoginUser(appContext).getId().trim().isEmpty()){
                webSocketModel.setFromId(Long.parseLong(Tools.getLoginUser(appContext).getId()));
            }
            webSocketModel.setUpLink(-1);
            webSocketModel.setDownLink(-1);
            // Room number and sign id come from the current exam, which must be set before the
            // connection succeeds.
            webSocketModel.setRoomNum((long)MyApplication.getInstance().getMyExam().getPaperId());
            webSocketModel.setUserSignId((long)MyApplication.getInstance().getMyExam().getId());
        }

        @Override
        public void onConnectFailed(Throwable e) {
            System.out.println("----------socket 连接失败");
        }

        @Override
        public void onDisconnect() {
            System.out.println("----------socket 断开连接");
        }

        @Override
        public void onPong(Framedata framedata) {
            // Each pong from the server triggers a heartbeat carrying the latest battery and
            // memory figures.
            WebSocketService.sendMessage(WebSocketService.HEART,null,null,-1);
        }

        @Override
        public void onSendDataError(ErrorResponse errorResponse) {

        }

        @Override
        public <T> void onMessage(String message, T data) {

        }

        @Override
        public <T> void onMessage(ByteBuffer bytes, T data) {

        }

        @Override
        public void onPing(Framedata framedata) {

        }
    };
    public static void sendMessage(String opCode,String content,Exam exam,int questionIndex){
        // Drops the message unless the manager is connected and onConnected has built the model.
        if(manager!=null&&manager.isConnect()&&webSocketModel!=null){
            webSocketModel.setCpu(0);
            webSocketModel.setOpCode(opCode);
            // The battery percentage is truncated, so 87.5 becomes 87.
            webSocketModel.setBattery((int)battery);
            //获取已分配内存大小(MB)
            final int MB = 1024*1024;//定义MB的计算常量
            // Allocated JVM heap in MB; for example, 67108864 bytes gives 64.0.
            float memory = (float)(Runtime.getRuntime().totalMemory() * 1.0 / MB);
            webSocketModel.setMemory(Double.parseDouble(memory+""));
            webSocketModel.setOpTime(System.currentTimeMillis());
            // Content, exam ids and question index are overwritten only when supplied, so values
            // from an earlier call otherwise stay in the model.
            if(content!=null){
                webSocketModel.setContent(content);
            }
            if(exam!=null){
                // The exam's bId and questionId must be numeric strings, or parseLong throws.
                webSocketModel.setPaperQuestionId(Long.parseLong(exam.getbId()));
                webSocketModel.setQuestionId(Long.parseLong(exam.getQuestionId()));
            }
            if(questionIndex>=0){
                webSocketModel.setQuestionIndex(questionIndex);
            }
            // getMyExam() is dereferenced directly, so a current exam must exist; sortData's
            // result is attached only when that exam has a model and a non-blank dir whose
            // content.json exists under SAVEPATH.
            if(MyApplication.getInstance().getMyExam().getExamModel()!=null&&MyApplication.getInstance().getMyExam().getDir()!=null&&!MyApplication.getInstance().getMyExam().getDir().trim().equalsIgnoreCase("")&&!MyApplication.getInstance().getMyExam().getDir().trim().isEmpty()&&Tools.fileIsExists(URLUtils.SAVEPATH+"/"+MyApplication.getInstance().getMyExam().getDir()+"/content.json")){
                webSocketModel.setJsonVal(Tools.sortData(appContext));
            }
            Gson gson = new Gson();
            String json = gson.toJson(webSocketModel);
            manager.send(json);
        }
    }
    public static void closeWebSocketService(){
        // Disconnects only an open connection; the manager and model fields are left as they are.
        if(manager!=null&&manager.isConnect()){
            manager.disConnect(); // 断开链接
        }
    }
    /**
     * Last battery percentage seen; it stays 0 until the first broadcast arrives.
     */
    static float battery = 0;
    static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(intentAction)) {
                // 当前电量百分比
                int level = intent.getIntExtra("level", 0);
                // Scales level to a percentage, so level 45 of scale 50 gives 90; scale defaults
                // to 100 when the extra is absent.
                battery = level * 100f / intent.getIntExtra("scale", 100);
            }
        }
    }
}
