/*
 * Builds and drives one exam question that is answered by recording the user's voice to an MP3
 * file. The stem view, the answer view with its record and playback controls, the
 * remaining-attempts label and the next-question button are all attached during
 * createRhythmRecordMp3Exam. A record click either stops an active recording or shows a
 * three-second countdown whose handler then starts recording through recordButtonOnClicked.
 * Stopping saves the file name and a decremented attempt counter through Tools, then reloads the
 * player on the new file. The flags isRecordMP3 and isCanPlay, kept in step with the stream
 * player's delegate callbacks, decide what each click does.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;
import com.nordavik.mp3recorderlib.IAudioRecorder;
import com.nordavik.mp3recorderlib.Mp3Recorder;
import com.nordavik.mp3recorderlib.listener.AudioRecordListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the stream player's delegate so playback start, stop and error events can reset
 * isCanPlay and the speaker animation.
 */
public class RhythmRecordMp3Exam implements MP3RadioStreamDelegate,SoundPlayCallback {

    private Context context;
    String fileName;
    /**
     * True from the moment the recorder starts until resolveStopRecord runs; the record button
     * toggles on this flag.
     */
    private boolean isRecordMP3 = false;
    private IAudioRecorder mRecorder;
    private MP3RadioStreamPlayer player;


    private AppCompatTextView testRecordButton;
    private RelativeLayout videoPlayButtonView;
    private RelativeLayout recordLayout;
    private RelativeLayout recordPlayLayout;

    private long soundPlayTime;
    private AnimationDrawable animationDrawable;
    private Exam exam;
    private String audioUrl;
    private long examId;
    private String userSignId;
    /**
     * True when the player is idle, so the next click on the playback layout starts playback
     * instead of stopping it.
     */
    private boolean isCanPlay;
    private Map<Integer,Integer> soundmap = new HashMap<>();
    private String localFilePath;
    public TestStemView testStemView;
    private Dialog mDialog;
    private TextView recordTimeTextView , soundPlayTimeTextView , record_number_text;
    private int playTime;
    private int nowPlayTime;

    /**
     * Must run before any other method, because it sets context, exam and the views that every
     * later method uses without a null check.
     */
    public void createRhythmRecordMp3Exam(final Context context , final Exam exam , RelativeLayout stem_view, LinearLayout answer_view , String previousBtnStyle, RelativeLayout button_view){
        this.context = context;
        this.exam = exam;
        examId = MyApplication.getInstance().getMyExam().getPaperId();
        userSignId = "" + MyApplication.getInstance().getMyExam().getId();

        testStemView = new TestStemView(context , exam , this);
        stem_view.addView(testStemView.initView());

        // The question's submit limit becomes the exam's answer count; a negative value is treated
        // as unlimited in the label and in saveAnswers.
        exam.setAnswerCount(exam.getQuestionListModel().getSubmitNum());

        exam.getQuestionListModel().getQuestionDto().getDetailInfo();

        View record_sound_answer_view = LayoutInflater.from(context).inflate(R.layout.view_test_record_sound_answer, null);
        answer_view.addView(record_sound_answer_view);

        testRecordButton = (AppCompatTextView) record_sound_answer_view.findViewById(R.id.test_record_button);
        testRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored row for this paper, group, question and user sign to enforce
                // the attempt limit before anything else happens.
                ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), RhythmRecordMp3Exam.this.userSignId);

                if (answers.size() > 0) {
                    if (answers.get(0).getAnswerCount() != null) {
                        // A stored count of 0 means every allowed attempt is used, so the click
                        // ends with a toast; "-1" or any positive count lets it through.
                        int num = Integer.parseInt(answers.get(0).getAnswerCount());
                        if (num == 0) {
                            Tools.showToast(context , "该题答题次数已达上限");
                            return;
                        }
                    }
                }

                // While recording, the click stops at once; otherwise recording only begins after
                // the countdown dialog finishes.
                if (isRecordMP3) {
                    recordButtonOnClicked(v);
                } else {
                    showCountDownDialog();
                }
            }
        });
        recordPlayLayout = record_sound_answer_view.findViewById(R.id.test_play_record_button_layout);
        recordPlayLayout.setVisibility(View.GONE);
        // Starts hidden and only appears once a recording exists, either after a stop or when
        // setAnswer restores a saved answer.
        recordPlayLayout.setTag("record");
        recordPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh player is built on the current local file before each toggle, so
                // playback always follows the newest recording path.
                initPlayer(localFilePath,recordTimeTextView);
                playSoundOnClicked(view);
            }
        });

        recordLayout = record_sound_answer_view.findViewById(R.id.test_record_button_layout);
        // The record control starts centred because no playback layout is visible beside it yet;
        // it moves right once a recording exists.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        recordLayout.setLayoutParams(params);

        ImageView speakerImg = (ImageView) record_sound_answer_view.findViewById(R.id.record_sound_speaker_image);
        // The cast needs the speaker image's background to be an AnimationDrawable; play starts
        // this animation and onRadioPlayerStopped rewinds it.
        recordAnimationDrawable = (AnimationDrawable) speakerImg.getBackground();

        recordTimeTextView = record_sound_answer_view.findViewById(R.id.record_sound_time_text);
        record_number_text = record_sound_answer_view.findViewById(R.id.record_number_text);

        System.out.println("------------exam is " + exam.toString());

        // A negative answer count hides the label; otherwise it starts at "0/limit", e.g. "0/3"
        // for a limit of 3.
        if (exam.getAnswerCount() < 0) {
            record_number_text.setVisibility(View.GONE);
        } else {
            String answerTimesStr = "剩余答题次数 " + "0/" + exam.getAnswerCount();
            SpannableString recordNumber = new SpannableString(answerTimesStr);
            record_number_text.setText(recordNumber);
        }

        View right_button_view = null;
        // Style "1" inflates the two-button layout, any other value the one-button layout; both
        // must contain a view with id test_button.
        if (previousBtnStyle.equalsIgnoreCase("1")) {
            right_button_view = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            button_view.addView(right_button_view);
        } else {
            right_button_view = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            button_view.addView(right_button_view);
        }

        AppCompatTextView rightBtnTextView = (AppCompatTextView) right_button_view.findViewById(R.id.test_button);
        rightBtnTextView.setText("下一题");
        // The next-question button carries the exam itself as its tag.
        rightBtnTextView.setTag(exam);
    }

    private AnimationDrawable recordAnimationDrawable;
    /**
     * Starts at 4 so the first tick shows 3; it is reset to 4 before the dialog closes so the next
     * countdown shows the same sequence.
     */
    private int count = 4;
    /**
     * Built with the default constructor, so it runs on the thread that created this object and
     * takes UI work off the Timer's background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                count--;
                // Ticks arrive at 0, 1 and 2 seconds and show 3, 2 and 1; the fourth tick, at 3
                // seconds, brings the count to 0 and takes the else branch.
                if (count > 0) {
                    count_down_text.setText("" + count);
                } else {
                    // The timer is cancelled and nulled so showCountDownDialog builds a new one
                    // next time; passing null to recordButtonOnClicked is fine because that method
                    // never reads its view.
                    count = 4;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.purge();
                        countDownTimer = null;
                    }
                    countDownDialog.dismiss();
                    recordButtonOnClicked(null);
                }
            }
            super.handleMessage(msg);
        }
    };
    private AlertDialog countDownDialog;
    private TextView count_down_text;
    private Timer countDownTimer;

    /**
     * The context must be an Activity, because its window manager is used to size the dialog.
     */
    public void showCountDownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context , R.style.TransparentDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.count_down_layout , null , false);

        count_down_text = view.findViewById(R.id.count_down_text);

        builder.setView(view);
        countDownDialog = builder.create();
        countDownDialog.setCancelable(false);
        countDownDialog.setCanceledOnTouchOutside(false);
        countDownDialog.show();

        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Width is six sevenths of the screen using integer division, e.g. 1080 gives 1080/7 =
        // 154, times 6 = 924 pixels.
        countDownDialog.getWindow().setLayout((int) (display.getWidth()/7 * 6), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only schedules when no timer exists, so a second call while one is running shows a
        // dialog but adds no second tick stream.
        if (countDownTimer == null) {
            countDownTimer = new Timer();

            TimerTask countDownTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // Zero delay makes the first tick fire at once, so the digit 3 replaces the layout's
            // text straight away.
            countDownTimer.schedule(countDownTask , 0, 1000);
        }
    }

    /**
     * Any previous player is stopped and released first, so only one instance ever holds the
     * stream.
     */
    private void initPlayer(String url,TextView text) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(url);
        player.setDelegate(this);
        // The reported duration is divided by 1,000,000 with integer truncation, e.g. 5,400,000
        // becomes 5 and the label reads "5's".
        long duration = player.getDuration()  ;
        duration = duration /1000000 ;
        if(text != null)
        text.setText(duration + "'s");

    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Works as a toggle: when idle it plays; otherwise it marks the player idle and stops it, and
     * onRadioPlayerStopped then rewinds the animation.
     */
    public void playSoundOnClicked(View v) {
        if (isCanPlay) {
            play(v);
        } else {
            isCanPlay = true;
            player.stop();
        }
    }


    /**
     * isCanPlay is cleared before play starts so a click during playback stops it; an IOException
     * is only printed and leaves the flag false until a delegate callback resets it.
     */
    private void play(View v) {
        isCanPlay = false;
        try {
            soundPlayTime = System.currentTimeMillis();
            player.play();
            recordAnimationDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Has two branches on isRecordMP3: the stop branch and the start branch, which also enforces
     * that the stem media has been played.
     */
    public void recordButtonOnClicked(View v) {
        if (isRecordMP3) {
            testRecordButton.setBackground(context.getResources().getDrawable(R.drawable.orange_shape));
            testRecordButton.setText("重新录制");
            recordPlayLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            recordLayout.setLayoutParams(params);

            // Stem audio and video are stopped only when their URLs are present and non-blank,
            // matching the way the start branch started them.
            if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).trim().isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).trim().equalsIgnoreCase("")) {
                testStemView.stopSoundOnClicked();
            }
            if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).equalsIgnoreCase("")) {
                testStemView.stopVideoOnClicked();
            }

            // Saving happens inside resolveStopRecord, so the attempt counter drops only when a
            // recorder was really running.
            resolveStopRecord();
            System.out.println("停止");
            // Reloads the player on the file just written so the playback layout plays the new
            // take and shows its duration.
            initPlayer(localFilePath,recordTimeTextView);
        } else {

            System.out.println("------testStemView.nowPlayTime is " + testStemView.nowSoundPlayTime + " testStemView.playTime is " + testStemView.soundPlayTime);

            // If the stem audio has a positive length and has already played fully, the click
            // replays the stem and returns without recording.
            if ((testStemView.nowSoundPlayTime >= testStemView.soundPlayTime) && (testStemView.soundPlayTime > 0)) {
                if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).trim().isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).trim().equalsIgnoreCase("")) {
                    testStemView.playSoundOnClicked(null);
                }
                return;
            }
            // Video is checked the same way; e.g. videoPlayTime 30 with nowVideoPlayTime 30
            // replays the video and skips recording.
            if ((testStemView.nowVideoPlayTime >= testStemView.videoPlayTime) && (testStemView.videoPlayTime > 0)) {
                if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).equalsIgnoreCase("")) {
                    testStemView.playVideoOnClick();
                }
                return;
            }

            // Hides playback of the previous take while a new one is captured and moves the record
            // control back to the centre.
            recordPlayLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            recordLayout.setLayoutParams(params);

            testRecordButton.setBackground(context.getResources().getDrawable(R.drawable.red_shape));
            testRecordButton.setText("停止录制");

            // The stem audio and video start together with the recording, so the user records
            // while the question media plays.
            if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).trim().isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).trim().equalsIgnoreCase("")) {
                testStemView.playSoundOnClicked(null);
            }

            if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).equalsIgnoreCase("")) {
                testStemView.playVideoOnClick();
            }

            System.out.println("开始");
            resolveRecord();
        }
    }

    /**
     * Restores a saved answer: null, empty or blank input changes nothing; otherwise it shows the
     * re-record state and loads the saved file.
     */
    public void setAnswer(String answer) {
        if (answer == null || answer.equalsIgnoreCase("") || answer.trim().isEmpty()) {
            return;
        }
        isCanPlay =true;
        testRecordButton.setBackground(context.getResources().getDrawable(R.drawable.orange_shape));
        testRecordButton.setText("重新录制");
        recordPlayLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recordLayout.setLayoutParams(params);

        // Saved answers hold only the file name, so the full path is rebuilt from the save root
        // and the current exam's directory.
        localFilePath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + answer;
        initPlayer(localFilePath,recordTimeTextView);

        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        if (answers.size() > 0 && answers.get(0).getAnswerCount() != null) {
            System.out.println("------------((StatusModel) answers.get(0)) is " + answers.get(0));
            int numStr = Integer.parseInt(answers.get(0).getAnswerCount());
            if (numStr >= 0) {
                // Shows used attempts over the limit, e.g. limit 3 with a stored count of 2 reads
                // "1/3"; a negative stored count means unlimited and hides the label.
                int num = exam.getAnswerCount() - numStr;
                String answerTimesStr = "剩余答题次数 " + num + "/" + exam.getAnswerCount();
                SpannableString recordNumber = new SpannableString(answerTimesStr);
                record_number_text.setText(recordNumber);
            } else {
                record_number_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSoundPlayCallback() {

    }

    @Override
    public void onSoundStopCallback() {

    }

    @Override
    public void onPlaySoundOnClickedCallback(View v) {

    }

    /**
     * Keeps isCanPlay false for as long as the player reports that it is playing.
     */
    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {

        isCanPlay = false;
    }

    /**
     * Sets the speaker back to its first frame before stopping, so it never freezes on a middle
     * frame.
     */
    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        isCanPlay = true;
        if (recordAnimationDrawable != null) {
            recordAnimationDrawable.selectDrawable(0);
            recordAnimationDrawable.stop();
        }
    }

    /**
     * Resets the flag so the user can try playback again after a failure.
     */
    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        isCanPlay  =true;
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    /**
     * Names the file after the current time in milliseconds, so each take gets a new file; a
     * creation failure is only printed.
     */
    private void createFile() {
        // fileName is kept apart from localFilePath because saveAnswers stores only the name,
        // while the recorder and player need the full path.
        fileName = System.currentTimeMillis() + ".mp3";
        localFilePath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + fileName;
        File file = new File(localFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each take uses a new recorder and a new file; previous takes stay on disk under their own
     * names.
     */
    private void resolveRecord() {
        createFile();
        mRecorder = new Mp3Recorder();
        System.out.println("filepath is " + localFilePath);
        // Volume updates are received but ignored.
        mRecorder.setAudioPath(localFilePath);

        mRecorder.setAudioListener(new AudioRecordListener() {
            @Override
            public void onGetVolume(int volume) {

            }
        });

        // The flag is set after startRecord, so the next record click takes the stop branch.
        mRecorder.startRecord();

        isRecordMP3 = true;
    }

    /**
     * Does nothing when no recorder exists, so a repeated stop neither saves twice nor charges a
     * second attempt.
     */
    public void resolveStopRecord() {
        if (mRecorder != null) {

            mRecorder.stopRecord();
            mRecorder = null;

            isRecordMP3 = false;
            isCanPlay = true;

            // The saved name is the one createFile made for this take.
            saveAnswers(context, MyApplication.getInstance().getMyExam().getPaperId(), exam, fileName);
        }
    }


    /*保存用户做题的时候的录音*/
    public void saveAnswers(Context context, long paperId, Exam exam, String url) {

        // Stores the take and decrements the stored attempts, then refreshes the label from the
        // row that was just written.
        System.out.println("-------url is " + url);
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, "" + paperId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId());

        if (answers.size() > 0) {
            System.out.println("answers size is " + answers.get(0));
            System.out.println("更新了");

            // A row without a count is counted from the limit: limit 3 stores "2", and a negative
            // limit stores "-1".
            if (answers.get(0).getAnswerCount() == null) {
                Tools.updateNeedUploadWithExamIdAndTestIdAndAnswerCount(context, "" + paperId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId(), url, exam.getDir(), exam.getAnswerCount() < 0 ? "-1" : (exam.getAnswerCount() - 1) + "");
            } else {
                // "-1" stays "-1" for unlimited; any other count drops by one, e.g. "2" becomes
                // "1", and at "0" the click handler refuses further takes.
                Tools.updateNeedUploadWithExamIdAndTestIdAndAnswerCount(context, "" + paperId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId(), url, exam.getDir(), answers.get(0).getAnswerCount().equalsIgnoreCase("-1") ? "-1" : (Integer.parseInt(answers.get(0).getAnswerCount()) - 1) + "");
            }
        } else {
            System.out.println("-------------新增了");
            // With no row yet, a new one is inserted using the same count rule: the limit minus
            // one, or "-1" when the limit is negative.
            Tools.insertNeedUploadAnswer(context, "" + paperId, exam.getGroupId(), exam.getbId(), "" + MyApplication.getInstance().getMyExam().getId(), exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), exam.getAnswerCount() < 0 ? -1 + "" : (exam.getAnswerCount() - 1) + "", url, exam.getDir());
        }
        // Re-reads the row so the label shows the count that was just stored; userSignId holds the
        // same exam id used above.
        ArrayList<StatusModel> answers2 = Tools.selectWithExamIdAndTestId(context, "" + paperId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);

        if (answers2.size() > 0) {
            System.out.println("------------((StatusModel) answers.get(0)) is " + answers2.get(0));
            int numStr = Integer.parseInt(answers2.get(0).getAnswerCount());
            // With limit 3, the stored counts 2, 1 and 0 show "1/3", "2/3" and "3/3"; "-1" hides
            // the label.
            if (numStr >= 0) {
                int num = exam.getAnswerCount() - numStr;
                String answerTimesStr = "剩余答题次数 " + num + "/" + exam.getAnswerCount();
                SpannableString recordNumber = new SpannableString(answerTimesStr);
                record_number_text.setText(recordNumber);
            } else {
                record_number_text.setVisibility(View.GONE);
            }
        }
    }
}
