/*
 * Runs a rhythm-tapping question in which the user starts an attempt, waits through a three-second
 * countdown dialog, and taps a drum button while the question's stem audio plays. Every press
 * records a wall-clock time and saves, through Tools, a comma list made of the playback start time
 * and all hits so far, then refreshes the remaining-attempts label. A local attempt counter is
 * lowered when an attempt starts, raised again if it stops with nothing saved, and the stored
 * count is checked before each new attempt. A replay path reads the saved list back, turns it into
 * offsets, and a 1 ms Timer posts tick messages to the Handler while the saved audio plays through
 * MP3RadioStreamPlayer. soundPlayTime is shared state: zero means no attempt or playback is
 * running, and the sound callbacks set and clear it.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives callbacks from two sources: SoundPlayCallback from the TestStemView it creates, and
 * MP3RadioStreamDelegate from the replay player.
 */
public class SoundRhythmExam implements SoundPlayCallback, MP3RadioStreamDelegate {
    private LinearLayout rhythmAnswerSoundLayout;
    private TextView rhythm_answer_status_text;
    private AppCompatTextView test_button;
    private MP3RadioStreamPlayer player;
    private Context context;
    /**
     * Gates replay in playAnswerSoundOnClicked: the stop and error callbacks set it to true, and
     * any playback start sets it to false.
     */
    private boolean isCanPlay;
    private Map<Integer, Integer> soundmap = new HashMap<Integer, Integer>();
    public TestStemView testStemView;
    private Exam exam;
    private String userSignId;
    private long examId;
    private TextView rhythm_answer_number_text;
    private Timer countDownTimer;
    private AlertDialog countDownDialog;
    private TextView count_down_text;
    private TextView soundPlayTimeTextView;
    /**
     * Millisecond start time of the current playback, or 0 when nothing is playing; both the
     * start/stop button and the drum guard branch on the zero value.
     */
    private long soundPlayTime;
    /**
     * Holds boxed Long millisecond timestamps, one per drum press.
     */
    private ArrayList drumList;
    private MediaPlayer clickPlayer;
    private int nowPlayTime;
    /**
     * Set by a drum press and cleared when an attempt starts, so that stopping an attempt only
     * refunds the attempt if nothing was saved during it.
     */
    private boolean isSave = false;
    /**
     * Replay timer state: count is the number of 1 ms timer runs so far, and stringCount is the
     * index of the next offset to fire.
     */
    private int count=0;
    private int stringCount=0;
    private Timer answerTimer;
    /**
     * Countdown seconds. The first decrement shows 3, so 4 is the reset value and not a displayed
     * one.
     */
    private int countDown = 4;
    /**
     * A value of -1 is never changed by the start or stop paths.
     */
    private int answerCount;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so both
     * Timer threads route their UI work through it. Code 4 is a replay tick and code 1 is a
     * countdown second.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 4:
                    playTick();
                    break;
                case 1:
                    // The timer fires at 0, 1000 and 2000 ms, showing 3, 2 and 1; the run at 3000
                    // ms reaches 0, resets the counter, and starts the attempt.
                    countDown--;
                    if(countDown>0){
                        count_down_text.setText(countDown+"");
                    }else{
                        countDown=4;
                        if(countDownTimer!=null){
                            countDownTimer.cancel();
                            countDownTimer.purge();
                            countDownTimer=null;
                        }
                        countDownDialog.dismiss();
                        // Starts the stem audio, and the stem view then reports back through
                        // onSoundPlayCallback, which records soundPlayTime and clears earlier
                        // hits.
                        testStemView.playSoundOnClicked(null);
                        test_button.setBackground(context.getResources().getDrawable(R.drawable.red_shape));
                        test_button.setText("停止答题");
                    }
                    break;

            }

        }
    };
    public void createSoundRhythmExam(Context context, Exam exam, RelativeLayout content_view_root, LinearLayout content_view_bootom_results_root, String count, RelativeLayout relativeLayout) {
        this.context = context;
        this.exam = exam;
        // Seeds the exam's attempt limit from the question's submit number before it is read
        // below.
        exam.setAnswerCount(exam.getQuestionListModel().getSubmitNum());
        userSignId=MyApplication.getInstance().getMyExam().getId()+"";
        examId=MyApplication.getInstance().getMyExam().getPaperId();

        drumList = new ArrayList();
        soundPlayTime = 0;
        testStemView = new TestStemView(context,exam,this);
        content_view_root.addView(testStemView.initView());

        View view = LayoutInflater.from(context).inflate(R.layout.view_test_sound_rhythm_answer,null);
        content_view_bootom_results_root.addView(view);
        rhythmAnswerSoundLayout = view.findViewById(R.id.rhythm_answer_sound_layout);
        rhythm_answer_status_text = view.findViewById(R.id.rhythm_answer_status_text);
        test_button = (AppCompatTextView) view.findViewById(R.id.test_button);
        test_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // A zero soundPlayTime means no attempt is running, so this press starts one;
                // otherwise it stops the running one.
                if(soundPlayTime == 0) {
                    ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),userSignId);
                    if (answers.size() > 0) {
                        // The stored count is read as the remaining attempts, and zero blocks a
                        // new start with a limit-reached toast.
                        if (answers.get(0).getAnswerCount() != null&&Integer.parseInt(answers.get(0).getAnswerCount())==0) {
                            Tools.showToast(context, "该题答题次数已达上限");
                            return;
                        }
                    }
                    isSave = false;
                    // Consumes one attempt before the countdown begins.
                    if(answerCount!=-1){
                        answerCount--;
                    }
                    showCountDownDialog();


                } else {
                    // Refunds the attempt if it is stopped before any drum press saved an answer.
                    if(answerCount!=-1&&!isSave){
                        answerCount++;
                    }
                    testStemView.stopSoundOnClicked();
                    test_button.setBackground(context.getResources().getDrawable(R.drawable.orange_shape));
                    test_button.setText("开始答题");
                }
            }
        });
        rhythm_answer_number_text = view.findViewById(R.id.rhythm_answer_number_text);
        // Starts from the exam's limit, and a stored non-negative count below replaces it so that
        // attempts carry over from an earlier session.
        answerCount=exam.getAnswerCount();

        System.out.println("------------exam is "+exam.toString());
        // A negative limit hides the remaining-attempts label completely.
        if(exam.getAnswerCount()<0){
            rhythm_answer_number_text.setVisibility(View.GONE);
        }else{
            String s = "剩余答题次数 " + "0/" + exam.getAnswerCount() + " ";
            SpannableString styledText = new SpannableString(s);
            rhythm_answer_number_text.setText(styledText);
        }
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),userSignId);
        if(answers.size()>0){
            if(answers.get(0).getAnswerCount()!=null&& Integer.parseInt(answers.get(0).getAnswerCount())>=0){
                answerCount=Integer.parseInt(answers.get(0).getAnswerCount());
            }
        }


        ((Button) view.findViewById(R.id.sound_rhythm_drum_button)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The timestamp is added before the guard below, so a press rejected for
                    // having no running attempt still stays in drumList until onSoundPlayCallback
                    // clears the list.
                    long drumTime = System.currentTimeMillis();
                    System.out.println("drumTime is "+drumTime);
                    drumList.add(drumTime);
                    view.setBackgroundResource(R.drawable.drumin);

                    // The guard applies only when the question has a non-empty audio URL; without
                    // one, presses save at once with a start time of 0.
                    if ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") != null) {
                        if (!((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).equalsIgnoreCase("")) {
                            if ((soundPlayTime == 0)) {
                                Tools.showToastShort(context, "请点击开始答题，开始答题");
                                return false;
                            }
                        }


                    }
                    // Saved answer: playback start time followed by every drum hit time
                    String val=""+soundPlayTime;
                    for(int i=0;i<drumList.size();i++){
                        val+=","+drumList.get(i);
                    }
                    isSave=true;
                    // Runs on every press, so the stored row is overwritten each time with the
                    // whole growing list.
                    saveAnswers(context,MyApplication.getInstance().getMyExam().getPaperId(),exam,val);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.drumout);


                }

                return false;
            }
        });

        View buttonView;
        // The count argument picks which navigation-button layout is added to relativeLayout.
        if (count.equalsIgnoreCase("1")) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            relativeLayout.addView(buttonView);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            relativeLayout.addView(buttonView);
        }
        // This local view shadows the test_button field; it is the navigation button from
        // buttonView, while the field keeps the start/stop button from the answer layout, even
        // though both share one view id.
        AppCompatTextView test_button = (AppCompatTextView) buttonView.findViewById(R.id.test_button);
        test_button.setTag(exam);
        test_button.setText("下一题");
    }
    public void showCountDownDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.count_down_layout,null,false);
        count_down_text=view.findViewById(R.id.count_down_text);

        builder.setView(view);
        countDownDialog= builder.create();
        countDownDialog.setCancelable(false);
        countDownDialog.setCanceledOnTouchOutside(false);
        countDownDialog.show();
        // The dialog width uses integer arithmetic: a 1080 px display gives 1080/7 = 154, times 6
        // = 924 px.
        countDownDialog.getWindow().setLayout(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/7*6, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only one countdown timer is created at a time; the handler sets the field back to null
        // when the countdown ends.
        if(countDownTimer==null){
            countDownTimer=new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            countDownTimer.schedule(task, 0, 1000);
        }
    }
    /**
     * Creates a new stream player for the given url, releasing any previous one.
     * @param url
     */
    private void initPlayer(String url) {
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(url);
        player.setDelegate(SoundRhythmExam.this);
        player.getDuration();
    }

    /**
     * 停止答案声音
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * When replay is allowed, it schedules the tick offsets first and then starts the saved audio
     * from the local file path for the question's audio URL.
     */
    public void playAnswerSoundOnClicked(View view) {
        if(isCanPlay) {
            isCanPlay = false;
            createPlayAnswer();
            initPlayer(Tools.getLocalFilepath(context, (String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl"), MyApplication.getInstance().getMyExam().getDir()));
            play();
        }else {
            player.stop();
        }
    }

    private  void play(){
        try {
            // The start time is recorded just before play(), so it is set even if play() throws
            // IOException.
            soundPlayTime = System.currentTimeMillis();
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Converts the saved hit times into offsets from the first value and replays them
    private void createPlayAnswer() {
        Context context = this.context;
        long examId = MyApplication.getInstance().getMyExam().getPaperId();
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, examId + "", this.exam.getGroupId(), this.exam.getbId(), this.exam.getQuestionId(),MyApplication.getInstance().getMyExam().getId()+"");
        if(answers.size()>0){

            String answer = answers.get(0).getAnswers();
            System.out.println("StatusModel answer is "+answer);
            String[] s1 = answer.split(",");
            long firstVal=0;
            String answerString="";
            // With a stored value of "1000,1500,2300" the reference is 1000; with "0,1500,2300"
            // there was no stem start, so the reference becomes 1500.
            if(s1.length>1){
                firstVal=Long.parseLong(s1[0]);
                // A start of 0 means there was no stem audio, so the first hit is the reference.
                if(firstVal==0){
                    firstVal=Long.parseLong(s1[1]);
                }
            }
            // The first case gives 0 (skipped, since j is 0), 500 and 1300; the second skips the
            // leading 0 because it is below 1500, then gives 0 and 800. A zero offset is only kept
            // after the first position.
            for(int j=0;j<s1.length;j++){
                long drumTime=Long.parseLong(s1[j]);
                if(drumTime>=firstVal){
                    drumTime=drumTime-firstVal;
                    if(drumTime!=0||j>0){
                        answerString+=drumTime+",";
                    }
                }
            }
            // The trailing comma leaves no empty last element, because String.split drops trailing
            // empty strings.
            String[] s2= answerString.split(",");
            if(s2.length>0){
                int si[]=new int[s2.length];
                for(int j=0;j<s2.length;j++){
                    si[j]= Integer.parseInt(s2[j]);
                }
                System.out.println("s1 is "+s2.length+" si [1] is"+si[0]);
                // The offsets are passed as ints, so each difference must fit in an int.
                startAnswerTimer(si);
            }

        }
    }
    // Ticks every millisecond and signals a drum tick when the next offset (shifted by 800) is reached
    private void startAnswerTimer(int data[]) {
        System.out.println("开始了timer");
        answerTimer=new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                if(stringCount<data.length){
                    // A hit fires once its shifted offset is reached, so a late or skipped tick
                    // still plays it on the next tick.
                    if(data[stringCount]<=800+count){
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                        stringCount++;
                    }
                }else{
                    stopAnswerTimer();
                }


                // The counter advances on every run, including the one that fires a tick.
                count++;
            }
        };
        // The period is 1 ms, but Timer gives no precise timing, so ticks can drift late; the <=
        // comparison above keeps late hits from being lost.
        answerTimer.schedule(task, 0, 1);

    }
    private void stopAnswerTimer(){
        if(answerTimer!=null){
            answerTimer.cancel();
            answerTimer=null;
        }
        // Resets the replay position so the next startAnswerTimer begins from the first offset.
        count=0;
        stringCount=0;
    }
    private  void playTick(){
        System.out.println("播放 敲鼓声音");
    }
    public ArrayList getDrumList() {
        return this.drumList;
    }

    public long getSoundPlayTime() {
        return this.soundPlayTime;
    }
    /**
     * Writes the answer string with the current answerCount, updating the existing row for this
     * exam, group, question and user, or inserting one if there is none.
     */
    public void saveAnswers( final Context context, long examId, final Exam exam, String answer) {
        rhythm_answer_status_text.setText("已答题");
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),MyApplication.getInstance().getMyExam().getId()+"");
        System.out.println("answers size is "+answers.size());
        if (answers.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestIdAndAnswerCount(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),MyApplication.getInstance().getMyExam().getId()+"", answer,answerCount+"");
        } else {
            System.out.println("新增了");
            Tools.insertAnswer(context, examId + "", exam.getGroupId(), exam.getbId(), MyApplication.getInstance().getMyExam().getId()+"", exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), answerCount+"", answer);
        }
        // Reads the row again after the write so that the label shows the count just stored.
        ArrayList<StatusModel> answers1 = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),userSignId);
        if(answers1.size()>0){
            System.out.println("------------((StatusModel) answers.get(0)) is "+((StatusModel) answers1.get(0)));
            if(Integer.parseInt(((StatusModel) answers1.get(0)).getAnswerCount())>=0) {
                // The shown number is the exam limit minus the stored count; with a limit of 3 and
                // a stored value of 2 it reads 1/3.
                String s = "剩余答题次数 " + (exam.getAnswerCount() - Integer.parseInt(((StatusModel) answers1.get(0)).getAnswerCount())) + "/" + exam.getAnswerCount();
                SpannableString styledText = new SpannableString(s);
                rhythm_answer_number_text.setText(styledText);
            }else{
                rhythm_answer_number_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the answered status and the attempts label from the stored row, without changing
     * drumList or answerCount.
     */
    public void setAnswer(String answer) {
        System.out.println("-----answer is "+answer);
        rhythm_answer_status_text.setText("已答题");
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),userSignId);
        if (answers.size() > 0) {
            if(answers.get(0).getAnswerCount()!=null){
                if(Integer.parseInt(answers.get(0).getAnswerCount())>=0) {
                    String s = "剩余答题次数 " + (exam.getAnswerCount() - Integer.parseInt(answers.get(0).getAnswerCount())) + "/" + exam.getAnswerCount();
                    SpannableString styledText = new SpannableString(s);
                    rhythm_answer_number_text.setText(styledText);
                }else{
                    rhythm_answer_number_text.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onSoundPlayCallback() {
        // Stem playback has started. The drum timestamps are measured against this time, and the
        // hits of an earlier attempt or pressed before playback are dropped.
        soundPlayTime = System.currentTimeMillis();
        drumList.clear();
        isCanPlay = false;
    }

    @Override
    public void onSoundStopCallback() {
        // The end of the stem audio also stops any running replay ticks.
        stopAnswerTimer();
        isCanPlay = true;
        test_button.setBackground(context.getResources().getDrawable(R.drawable.orange_shape));
        test_button.setText("开始答题");
        // Setting soundPlayTime back to zero makes the next button press start a new attempt and
        // makes drum presses hit the no-attempt guard again.
        soundPlayTime = 0;
    }

    @Override
    public void onPlaySoundOnClickedCallback(View v) {

    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        isCanPlay = false;
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        // Ends the replay ticks together with the replayed audio and clears the start time.
        stopAnswerTimer();
        isCanPlay = true;
        soundPlayTime = 0;

    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        // An error only allows a new replay attempt; it does not reset soundPlayTime or the replay
        // timer.
        isCanPlay = true;
    }
}
