/*
 * Runs a step-by-step device check dialog. A step counter picks which screen startCheck draws, and
 * the button listeners built in init advance, jump or reset that counter before redrawing. The
 * sound check records an MP3 to a timestamped file, plays that same file back and asks whether it
 * was heard. The memory check compares free memory in gigabytes with the exam's requirement. Sound
 * and memory outcomes go to the server through stepAdd as an AES-encrypted, signed asynchronous
 * request, and progress is also logged with WebSocketService messages. init must run first,
 * because it inflates the views every other method uses.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.result.BaseResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;
import com.google.gson.Gson;
import com.nordavik.mp3recorderlib.IAudioRecorder;
import com.nordavik.mp3recorderlib.Mp3Recorder;
import com.nordavik.mp3recorderlib.listener.AudioRecordListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DeviceView {
    private View view;
    private View oneButtonView;
    private View twoButtonView;
    private Context context;
    private DeviceDialogCallback callback;
    /**
     * Current screen: 0 intro, 1 mic prompt, 2 recording, 3 playback question, 4 memory prompt, 5
     * finished, 6 no-sound retry, 7 memory too low. The values 8 and a passing 6 reached from
     * screen 5 exist only inside the click handler, where they close the dialog.
     */
    private int step = 0;
    /**
     * Path of the most recent recording, set by createFile and read by startPlayer, so playback
     * uses the file recorded in step 2.
     */
    private String fileName;
    private IAudioRecorder mRecorder;
    private MP3RadioStreamPlayer player;

    private ImageView device_image;
    private ImageView device_dot_1;
    private ImageView device_dot_2;
    private ImageView device_dot_3;
    private ImageView device_dot_4;
    private ImageView device_dot_5;
    private TextView device_title_text;
    private TextView device_content_text;
    private TextView device_status_text;
    private RelativeLayout device_button_layout;
    private TextView device_one_button;

    public DeviceView(Context context, DeviceDialogCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Resets the step to 0 and inflates fresh views, so calling it again restarts the check. Both
     * button bars are inflated once here, and startCheck swaps them into device_button_layout.
     */
    public View init() {
        step = 0;
        view = LayoutInflater.from(context).inflate(R.layout.device_dialog, null);

        device_image = view.findViewById(R.id.device_image);
        device_dot_1 = view.findViewById(R.id.device_dot_1);
        device_dot_2 = view.findViewById(R.id.device_dot_2);
        device_dot_3 = view.findViewById(R.id.device_dot_3);
        device_dot_4 = view.findViewById(R.id.device_dot_4);
        device_dot_5 = view.findViewById(R.id.device_dot_5);
        device_title_text = view.findViewById(R.id.device_title_text);
        device_content_text = view.findViewById(R.id.device_content_text);
        device_status_text = view.findViewById(R.id.device_status_text);
        device_button_layout = view.findViewById(R.id.device_button_layout);

        oneButtonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
        device_one_button = oneButtonView.findViewById(R.id.test_button);
        // One handler serves every single-button screen. It increments step first and then reads
        // the new value. From 4 it becomes 5 and runs the memory test. From 5 or 7 it becomes 6 or
        // 8 and closes the dialog. From 6 it becomes 7 and is reset to 1 to retry. In any other
        // case the new step is simply drawn.
        device_one_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step++;
                if (step == 5) {
                    // A reading of 3072 gives 3.0, which passes a requirement of 2 and fails one
                    // of 4.
                    double num = Tools.checkFreeMemory() / 1024.0;   // 单位G
                    if (num >= MyApplication.getInstance().getMyExam().getMemoryNum()) {
                        stepAdd(-2, "通过");
                        startCheck();
                    } else {
                        stepAdd(-2, "未通过");
                        // Clicking on the low-memory screen then yields 8, which closes the
                        // dialog.
                        step = 7;     // 内存不足 跳转的步骤  步骤7
                        startCheck();
                    }

                } else if(step == 6 || step == 8){
                    // A 6 here can only come from the finished screen 5, because a click on the
                    // no-sound screen 6 turns it into 7.
                    callback.onFinishCallback();
                }else if(step == 7){
                    // Retry returns to the mic prompt, so the next pass creates a new recording
                    // file.
                    step = 1;
                    startCheck();
                }else {
                    startCheck();
                }
            }
        });

        twoButtonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_two, null);
        twoButtonView.findViewById(R.id.button_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No sound heard: reported as step -1 and routed to screen 6, which asks the user
                // to check silent mode or volume.
                WebSocketService.sendMessage(WebSocketService.HEART,"check silent",null,-1);
                // 无声音
                stepAdd(-1, "无声音");
                step = 6;
                startCheck();
            }
        });
        twoButtonView.findViewById(R.id.button_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebSocketService.sendMessage(WebSocketService.HEART,"check voiced",null,-1);
                // 有声音
                stepAdd(-1, "有声音");
                // Step 3 becomes 4, the memory prompt. If the exam requires zero or less memory,
                // the memory test is skipped and the finished screen 5 is shown directly, with no
                // memory report sent.
                step++;
                if(MyApplication.getInstance().getMyExam().getMemoryNum() <= 0) {
                    step = 5;
                    startCheck();
                }else {
                    startCheck();
                }
            }
        });

        startCheck();

        return view;
    }

    /**
     * Redraws the dialog for the current step. Each branch swaps in the button bar it needs and
     * updates only some views, so texts, colours, sizes and visibility set by earlier steps carry
     * over.
     */
    public void startCheck() {

        setDotImage(step);

        // Stopping playback on every redraw ends the step 3 playback as soon as either answer
        // button moves the dialog on.
        stopPlayer();
        if (step == 0) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);

            device_image.setImageDrawable(Tools.getThemeDrawable(context,R.attr.phoneIcon));
            device_title_text.setText("设备检测");
            device_content_text.setText("为保证考生顺利进行，现在进行声音测试");
            device_status_text.setVisibility(View.INVISIBLE);
            device_one_button.setText("开始检测");
        } else if (step == 1) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);

            device_image.setImageDrawable(Tools.getThemeDrawable(context,R.attr.micphoneIcon));
            device_title_text.setText("手机话筒检测");
            device_content_text.setText("请点击开始录音，并念出下方文字");
            device_status_text.setVisibility(View.VISIBLE);
            device_status_text.setText("我正在测试话筒与扬声器");
            device_status_text.setPadding(10, 5, 10, 5);
            // Orange text on a light orange background marks the sentence the user should read
            // aloud.
            device_status_text.setTextColor(context.getResources().getColor(R.color.orange));
            device_status_text.setBackgroundColor(context.getResources().getColor(R.color.light_orange));
            device_one_button.setText("开始录音");
            device_one_button.setBackground(context.getResources().getDrawable(R.drawable.green_button_shape));
        } else if (step == 2) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);

            // Recording starts when this screen is drawn, that is, on the start-recording click.
            // The next click moves to step 3, which stops it.
            startRecord();
            device_one_button.setText("停止录音");
            device_one_button.setBackground(context.getResources().getDrawable(R.drawable.redbutton));
        } else if (step == 3) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(twoButtonView);
            // The recorder is stopped before startPlayer opens the same file for playback.
            stopRecord();

            device_content_text.setVisibility(View.GONE);
            device_status_text.setText("录制内容是否听到声音");
            device_status_text.setTextColor(context.getResources().getColor(R.color.orange));
            device_status_text.setBackgroundColor(context.getResources().getColor(R.color.white));
            device_status_text.setTextSize(18);

            startPlayer();
        } else if (step == 4) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);

            device_image.setImageDrawable(Tools.getThemeDrawable(context,R.attr.memoryIcon));
            device_title_text.setText("内存检测");
            device_status_text.setText("本次考试内存需："
                    + MyApplication.getInstance().getMyExam().getMemoryNum() + "GB");
            device_status_text.setTextColor(context.getResources().getColor(R.color.orange));
            device_status_text.setBackgroundColor(context.getResources().getColor(R.color.white));
            device_status_text.setTextSize(18);
            device_one_button.setText("开始检测");

            device_content_text.setVisibility(View.GONE);
            device_one_button.setBackground(Tools.getThemeDrawable(context,R.attr.oneDialogBtn));
        } else if (step == 5) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);
            device_one_button.setText("返回");
            device_title_text.setText("检测完成");
            device_status_text.setVisibility(View.INVISIBLE);
            device_one_button.setBackground(Tools.getThemeDrawable(context,R.attr.oneDialogBtn));

            ViewGroup.LayoutParams layoutParams = device_image.getLayoutParams();
            layoutParams.height =Tools.dip2px(context, 103);  // 将dp转为px
            layoutParams.width = Tools.dip2px(context, 147);  // 将dp转为px
            device_image.setLayoutParams(layoutParams);
            device_image.setImageDrawable(Tools.getThemeDrawable(context,R.attr.finishDialogImage));

        } else if (step == 6) {

            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);

            device_status_text.setText("请检查手机是否处于\n静音模式或音量过低");
            device_status_text.setTextColor(context.getResources().getColor(R.color.orange));
            device_status_text.setBackgroundColor(context.getResources().getColor(R.color.white));
            device_status_text.setTextSize(15);
            device_one_button.setText("再测一次");
            device_one_button.setBackground(context.getResources().getDrawable(R.drawable.green_button_shape));
        } else if (step == 7) {
            device_button_layout.removeAllViews();
            device_button_layout.addView(oneButtonView);

            device_one_button.setText("返回");
            device_title_text.setText("内存检测");
            // Memory is read again here for display and formatted to one decimal, so 1.46 shows as
            // 1.5.
            double num = Tools.checkFreeMemory() / 1024.0;   // 单位G
            device_status_text.setText("检测内存剩余大小为："+ String.format("%.1f",num) +"G 小于\n本次考试要求，请及时清理手机内\n存空间以免影响考试。");
            device_status_text.setTextSize(15);
            device_status_text.setGravity(4);
            device_one_button.setBackground(Tools.getThemeDrawable(context,R.attr.oneDialogBtn));
            device_image.setImageDrawable(context.getResources().getDrawable(R.drawable.memory_icon));
        }
    }

    /**
     * Clears all five dots, then highlights the one for the step's phase. Retry screen 6 shares
     * dot 2 with the sound steps, and low-memory screen 7 shares dot 4 with the memory prompt. Any
     * other value leaves every dot unselected.
     */
    public void setDotImage(int step) {
        device_dot_1.setImageDrawable(Tools.getThemeDrawable(context,R.attr.unselectDot));
        device_dot_2.setImageDrawable(Tools.getThemeDrawable(context,R.attr.unselectDot));
        device_dot_3.setImageDrawable(Tools.getThemeDrawable(context,R.attr.unselectDot));
        device_dot_4.setImageDrawable(Tools.getThemeDrawable(context,R.attr.unselectDot));
        device_dot_5.setImageDrawable(Tools.getThemeDrawable(context,R.attr.unselectDot));
        if (step == 0) {
            device_dot_1.setImageDrawable(Tools.getThemeDrawable(context,R.attr.selectDot));
        } else if (step == 1 || step == 2 || step == 6) {
            device_dot_2.setImageDrawable(Tools.getThemeDrawable(context,R.attr.selectDot));
        } else if (step == 3) {
            device_dot_3.setImageDrawable(Tools.getThemeDrawable(context,R.attr.selectDot));
        } else if (step == 4 || step == 7) {
            device_dot_4.setImageDrawable(Tools.getThemeDrawable(context,R.attr.selectDot));
        } else if (step == 5) {
            device_dot_5.setImageDrawable(Tools.getThemeDrawable(context,R.attr.selectDot));
        }
    }

    private void createFile() {
        // The current millisecond time gives each recording its own file under URLUtils.SAVEPATH.
        // If creating the file fails, the error is only printed and fileName stays set.
        fileName = URLUtils.SAVEPATH + "/" + System.currentTimeMillis() + ".mp3";
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 开始录音
    private void startRecord() {
        createFile();

        // A new recorder is made for each recording. The volume listener is empty, so levels are
        // not shown.
        mRecorder = new Mp3Recorder();
        mRecorder.setAudioPath(fileName);
        mRecorder.setAudioListener(new AudioRecordListener() {
            @Override
            public void onGetVolume(int volume) {
            }
        });
        mRecorder.startRecord();
    }

    // 停止录音
    public void stopRecord() {
        // Clearing the reference makes a second call do nothing.
        if(mRecorder != null) {
            mRecorder.stopRecord();
            mRecorder = null;
        }
    }

    private void startPlayer(){
        // Any earlier player is stopped and released first, so only one player is kept. An
        // IOException from play is only printed, and the dialog still waits for an answer.
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(fileName);
        try {
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 停止播放
    public void stopPlayer(){
        // startCheck calls this on every redraw. It does nothing when no player exists.
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    /**
     * Reports a check outcome (stepId -1 for sound and -2 for memory in this class) along with the
     * user, paper and sign-in ids. The call is queued asynchronously and its outcome is only
     * logged, so the dialog never waits on it or reacts to it.
     */
    public void stepAdd(int stepId,String opInfo){
        WebSocketService.sendMessage(WebSocketService.HEART,"DeviceView /api/app/step/add",null,-1);
        String t = System.currentTimeMillis() + "";
        String key = Tools.getLoginUser(context).getToken() + t;
        String baseKey = EncryptUtils.md5(key);
        // The per-request key is the first 16 characters of the MD5 of the token plus the current
        // millisecond timestamp. It encrypts the body and configures the converter, and the same
        // timestamp is sent with its signature.
        String AeskParams = baseKey.substring(0, 16);

        // A new Retrofit instance is built for each call, because its converter is bound to this
        // call's key.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(AeskParams))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(context).getId());  // 用户id
        params.put("paperId", MyApplication.getInstance().getMyExam().getPaperId());  // 试卷ID
        params.put("userSignId", MyApplication.getInstance().getMyExam().getId());  // 用户签到id
        params.put("stepId", stepId);   // 接口步骤
        params.put("opInfo", opInfo);  // 操作信息

        String paramsJson = new Gson().toJson(params);
        // The JSON is replaced by its AES-encrypted form before being wrapped as the JSON body.
        paramsJson = Tools.JsonToAesParams(paramsJson, AeskParams);
        RequestBody stringBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);

        Call<BaseResult> call = request.stepAdd(Tools.getLoginUser(context).getToken(),
                URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,
                Tools.getVersionName(context),t,Tools.getSignature(context,t),
                stringBody);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                WebSocketService.sendMessage(WebSocketService.HEART,"DeviceView /api/app/step/add success ",null,-1);
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // Network or conversion failures are only logged.
                WebSocketService.sendMessage(WebSocketService.HEART,"DeviceView /api/app/step/add onFailure "+t,null,-1);
            }
        });
    }


}
