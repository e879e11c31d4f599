/*
 * Shows the result of a finished test: the score, the number of wrong answers, and one card for
 * each wrong question, rebuilt from the intent extras. For each Exam, initView points titleContent
 * and answerContent at a new card and calls the builder chosen by the question's type code; the
 * builders fill the card with text, images, audio, video or fill-in rows. Every playable area
 * carries a tag map that playSountOnClicked reads to rebuild the single MP3RadioStreamPlayer,
 * toggle playback through isCanPlay, and start a linked ExoPlayer or the rhythm timer. The
 * player's delegate callbacks reset that state on the main thread. Rhythm playback runs as Timer
 * thread, then Handler, then SoundPool tick. The screenshot button saves the report as a JPEG and
 * then leaves the screen.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the MP3RadioStreamDelegate of every player built in initPlayer, so the
 * callbacks below update isCanPlay, the speaker animation and any linked video.
 */
public class TestScoreReportActivity extends AppCompatActivity implements MP3RadioStreamDelegate {

    /**
     * Holds the whole report; onScreenShotClicked renders this view into the saved bitmap.
     */
    private ScrollView scrollView;

    private LinearLayout wrongContentLayout;

    private TextView scoreTextView;

    private TextView wrongNumTextView;

    /**
     * Raw list from the "wrong" extra. initView casts each element to Exam, and its size is the
     * wrong count shown on screen. It must be non-null, because onCreate calls size() on it.
     */
    private ArrayList list;

    /**
     * 音频播放对象
     **/
    private MP3RadioStreamPlayer player;


    /**
     * Shown exactly as received from the "score" extra; it is never parsed.
     */
    private String score;

    /**
     * Directory passed to Tools.getLocalFilepath with every media URL, so question images and
     * clips are resolved against it.
     */
    private String dir;

    /**
     * Decides where onScreenShotClicked goes: "Test" (any case) opens TestTypeSelectActivity, and
     * any other value finishes this screen.
     */
    private String witchView;

    /**
     * Title area of the card being built. initView reassigns it before each builder call, so
     * builders always add views to the current question's card.
     */
    private RelativeLayout titleContent;

    /**
     * Answer area of the current card, reassigned together with titleContent.
     */
    private LinearLayout answerContent;

    /* 视频播放器 */
    private SimpleExoPlayer videoPlayer;
    /**
     * 视频播放按钮
     **/
    private RelativeLayout preVideoPlayButtonView;

    /**
     * 上一个播放音频的View对象
     **/

    private View preView;
    /**
     * 是否可以播放
     **/
    private boolean isCanPlay;

    /**
     * 动画
     **/
    private AnimationDrawable publicAnimationDrawable;


    /**
     * Rhythm timer. Only one is live at a time, because startListTimer cancels the old one under
     * the activity lock before storing the new one.
     */
    private Timer timer;

    /**
     * Carries what == 1 messages from the timer thread to the thread that created it, where
     * playTick runs.
     */
    private Handler handler;

    /**
     * Created at most once by createSoundPoolIfNeeded; it stays null if no card ever needs the
     * tick sound.
     */
    private SoundPool soundpool;

    /**
     * Key 1 maps to the SoundPool id of the tick sound, which playTick looks up.
     */
    private Map<Integer, Integer> soundmap = new HashMap<>();

    /**
     * Every ExoPlayer made by createRecordSound is kept here so that onDestroy can release all of
     * them.
     */
    private final ArrayList<SimpleExoPlayer> videoPlayers = new ArrayList<>();

    /**
     * Number of timer runs since the rhythm started, compared as a decimal string against the
     * rhythm entries. stopTimer resets it to 0.
     */
    private int count = 0;

    /**
     * Index of the next rhythm entry to wait for. Once it equals the array length, the timer stops
     * itself.
     */
    private int stringCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_score_report);
        scrollView = findViewById(R.id.score_scrollView);
        scoreTextView = findViewById(R.id.score_text);
        wrongNumTextView = findViewById(R.id.worng_num_text);
        wrongContentLayout = findViewById(R.id.wrong_content_layout);


        Intent intent = getIntent();
        // The extras are cast directly: "wrong" must hold an ArrayList of Exam objects, and
        // "score", "dir" and "witchView" must hold Strings.
        list = (ArrayList) intent.getSerializableExtra("wrong");


        score = (String) intent.getSerializableExtra("score");
        dir = (String) intent.getSerializableExtra("dir");

        witchView = (String) intent.getSerializableExtra("witchView");

        scoreTextView.setText(score);
        // With three wrong questions, for example, the label reads "3 题".
        wrongNumTextView.setText(list.size() + " 题");

        // Must run after dir is read, because every builder resolves media paths through it.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the video players built by createRecordSound, then clears the list and the
        // shared videoPlayer reference so nothing points at a released player.
        for (SimpleExoPlayer p : videoPlayers) {
            p.release();
        }
        videoPlayers.clear();
        videoPlayer = null;
        super.onDestroy();
    }


    /**
     * Builds one card per wrong Exam in list order, numbered from 1. Each pass inflates a new
     * wrapper, points the two area fields at it, lets the builder for the type code fill it, and
     * appends it to wrongContentLayout. A type code that matches no branch still adds an empty
     * wrapper.
     */
    public void initView() {
        for (int i = 0; i < list.size(); i++) {
            Exam exam = (Exam) list.get(i);
            String type = exam.getQuestionListModel().getQuestionDto().getTypeCode();
            System.out.println("wrong test type is " + type);

            View view;

            view = LayoutInflater.from(this).inflate(R.layout.view_test_wrong_test_bg, null);
            // These fields must be set before the builder call, because every builder adds its
            // views through them rather than through a parameter.
            titleContent = view.findViewById(R.id.test_title_content_layout);
            answerContent = view.findViewById(R.id.test_answers_layout);


            // Codes 10, 11 and 12 share one path. Whether the question has an audio URL decides
            // between the text variant and the sound variant.
            if (type.equalsIgnoreCase("10") || type.equalsIgnoreCase("12") || type.equalsIgnoreCase("11")) {
                String questionAudioUrl = (String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl");

                if (questionAudioUrl == null || questionAudioUrl.isEmpty() || questionAudioUrl.equalsIgnoreCase("")) {
                    // When no answer is stored, "-1" is passed so the builder's Integer.parseInt
                    // still succeeds; no option is marked as chosen unless one has bId -1.
                    String answers = "-1";
                    if (exam.getAnswers() != null) {
                        answers = exam.getAnswers();
                    }
                    createTextSelect(exam, i + 1, answers);
                } else {
                    String answers = "-1";
                    if (exam.getAnswers() != null) {
                        answers = exam.getAnswers();
                    }
                    createSoundSelect(exam, i + 1, answers);
                }
            } else if (type.equalsIgnoreCase("20")) {
                createSoundCompare(exam, i + 1);
            } else if (type.equalsIgnoreCase("30")) {
                // For code 30 the stored answer is the location of the user's recording. It is
                // passed on unchanged.
                String recordAudioUrl = exam.getAnswers();
                System.out.println("30================== " + recordAudioUrl);
                createRecordSound(exam, i + 1, recordAudioUrl);
            } else if (type.equalsIgnoreCase("60")) {
                // For code 60 the stored answer is the comma-separated rhythm string that later
                // drives the tick timer.
                String rhythmString = exam.getAnswers();
                createSoundRhythmExam(exam, i + 1, rhythmString);
            } else if (type.equalsIgnoreCase("61")) {
                String answerUrl = exam.getAnswers();
                createRhythmRecordMp3Exam(exam, i + 1, answerUrl);
            } else if (type.equalsIgnoreCase("50")) {
                String textAnswer = exam.getAnswers();
                System.out.println("50================== " + textAnswer);
                createTextFillExam(exam, i + 1, textAnswer);
            }
            wrongContentLayout.addView(view);
        }
    }


    /**
     * Fills a text-choice card: a numbered title, an optional image, and one row per option from
     * detailsList. The user's choice gets red text and the wrong markers; the option with isAnswer
     * "1" gets the right markers.
     */
    public void createTextSelect(final Exam exam, int num, String rightAnswer) {
        View selectTextTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_text_select_title, null);
        final TextView contentText = selectTextTitleView.findViewById(R.id.select_text_content);
        contentText.setText(num + ".");
        // The title width is only known after layout, so the rich text is applied in the first
        // pre-draw pass. The listener removes itself so this runs only once.
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });
        titleContent.addView(selectTextTitleView);

        Map<String, Object> detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String imageUrl = (String) detailMap.get("questionImgUrl");
        System.out.println(" questionImgUrl is " + imageUrl);
        // Loads an image only for a non-empty questionImgUrl; the URL is mapped to a local file
        // under dir and decoded from that file.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageView questionImage = selectTextTitleView.findViewById(R.id.select_text_image);
            // 加载本地图片。
            String localFilepath = Tools.getLocalFilepath(this, imageUrl, dir);
            System.out.println(" questionImgUrl is " + localFilepath);
            questionImage.setImageBitmap(Tools.getNativeImage(localFilepath));
        }

        // detailsList must be present. Each entry is a map whose bId must be stored as a Double,
        // because of the cast, and intValue truncates it to an int.
        ArrayList list = (ArrayList) detailMap.get("detailsList");
        ArrayList<SelectAnswerModel> answerList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            System.out.println("map bId is " + map.get("bId"));
            SelectAnswerModel model = new SelectAnswerModel();
            model.setbId(((Double) map.get("bId")).intValue());
            model.setIsAnswer((String) map.get("isAnswer"));
            model.setMsg((String) map.get("msg"));
            answerList.add(model);
        }

        System.out.println("answerList is " + answerList.toString());

        for (int i = 0; i < answerList.size(); i++) {
            final SelectAnswerModel model = answerList.get(i);
            View answerView = LayoutInflater.from(this).inflate(R.layout.view_wrong_test_radio_select_answer, null);
            answerView.setTag(model);
            TextView textView = answerView.findViewById(R.id.select_text_select_text);

            // For code 11 an option counts as chosen if its bId appears anywhere in the answer
            // string, so "2,4" marks bIds 2 and 4. Other codes parse the answer as one int and
            // compare it exactly.
            if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")) {
                if (rightAnswer.contains("" + model.getbId())) {
                    textView.setTextColor(getBaseContext().getResources().getColor(R.color.red));
                    ImageView wrongSelected = answerView.findViewById(R.id.select_text_select);
                    wrongSelected.setBackground(getBaseContext().getResources().getDrawable(R.drawable.wrong_selected));
                }
            } else {
                // Integer.parseInt throws on non-numeric text, so these codes need a numeric
                // answer or the "-1" default.
                if (model.getbId() == Integer.parseInt(rightAnswer)) {
                    textView.setTextColor(getBaseContext().getResources().getColor(R.color.red));
                    ImageView wrongSelected = answerView.findViewById(R.id.select_text_select);
                    wrongSelected.setBackground(getBaseContext().getResources().getDrawable(R.drawable.wrong_selected));
                }
            }

            // This runs after the chosen-option check. When the user picked the correct option,
            // its background therefore ends up as the right marker while its text stays red.
            if (model.getIsAnswer().equalsIgnoreCase("1")) {
                ImageView rightSelected = answerView.findViewById(R.id.select_text_select);
                rightSelected.setBackground(getBaseContext().getResources().getDrawable(R.drawable.rigth_selected));
            }
            // The label comes from Tools.numberToString on the zero-based index, so the first row
            // is built from 0.
            String number = Tools.numberToString(i);
            textView.setText(number);

            final TextView selectContent = answerView.findViewById(R.id.select_text_select_content);
            if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")) {
                if (rightAnswer.contains("" + model.getbId())) {
                    selectContent.setTextColor(getBaseContext().getResources().getColor(R.color.red));
                    ImageView wrongSelected = answerView.findViewById(R.id.right_icon);
                    wrongSelected.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_wrong_icon));
                    wrongSelected.setVisibility(View.VISIBLE);
                }
            } else {
                if (model.getbId() == Integer.parseInt(rightAnswer)) {
                    selectContent.setTextColor(getBaseContext().getResources().getColor(R.color.red));
                    ImageView wrongSelected = answerView.findViewById(R.id.right_icon);
                    wrongSelected.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_wrong_icon));
                    wrongSelected.setVisibility(View.VISIBLE);
                }
            }

            if (model.getIsAnswer().equalsIgnoreCase("1")) {
                ImageView wrongSelected = answerView.findViewById(R.id.right_icon);
                wrongSelected.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_rigth_icon));
                wrongSelected.setVisibility(View.VISIBLE);
            }

            // Option text also waits for its measured width. Passing dir lets images inside
            // options resolve to local files.
            selectContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    selectContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    Tools.textViewStrAndImageAdapterForAnswer(model, selectContent, selectContent.getWidth(), TestScoreReportActivity.this, dir);
                    return true;
                }
            });
            // The view id is the option index, so ids repeat across cards; only the tag carries
            // the option model.
            answerView.setId(i);
            answerContent.addView(answerView);
        }
    }

    /**
     * Works like createTextSelect, but the title also holds a playable clip. The clip's animation,
     * local path and duration label go into a tag map on the sound layout, which
     * playSountOnClicked reads on tap. Options are matched against selectIndex as a single int.
     */
    public void createSoundSelect(final Exam exam, int num, String selectIndex) {
        View selectTextTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_sound_select_title, null);
        titleContent.addView(selectTextTitleView);

        final TextView contentText = selectTextTitleView.findViewById(R.id.select_sound_content);
        contentText.setText(num + ".");

        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });

        final Map<String, Object> detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String soundUrl = (String) detailMap.get("audioUrl");
        String imageUrl = (String) detailMap.get("questionImgUrl");
        System.out.println(" questionImgUrl is " + imageUrl);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageView questionImage = selectTextTitleView.findViewById(R.id.select_sound_image);
            // 加载本地图片。
            String localFilepath = Tools.getLocalFilepath(this, imageUrl, dir);
            System.out.println(" questionImgUrl is " + localFilepath);
            questionImage.setImageBitmap(Tools.getNativeImage(localFilepath));
        }

        // The speaker image's background must be an AnimationDrawable, or this cast fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) selectTextTitleView.findViewById(R.id.select_sound_speaker_image)).getBackground();
        final TextView playtime = selectTextTitleView.findViewById(R.id.select_sound_time_text);

        RelativeLayout pasageSoundLayout = selectTextTitleView.findViewById(R.id.select_sound_layout);
        pasageSoundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playSountOnClicked(v);
            }
        });
        String localFilepath = Tools.getLocalFilepath(this, soundUrl, dir);
        ImageView imageView = selectTextTitleView.findViewById(R.id.select_sound_play_image);
        imageView.setVisibility(View.GONE);


        // 音频播放所需的信息
        Map<String, Object> sourMap = new HashMap<>();
        // playSountOnClicked reads these keys: audioUrl and soundTimeTextView for initPlayer, and
        // animationDrawable for the playing animation.
        sourMap.put("animationDrawable", animationDrawable);
        sourMap.put("audioUrl", localFilepath);
        sourMap.put("soundTimeTextView", playtime);
        pasageSoundLayout.setTag(sourMap);

        // Builds the shared player here only to fill in the duration label. A later card's
        // initPlayer replaces it, and each tap rebuilds the player from the tag anyway.
        initPlayer(localFilepath, playtime);

        // Set so that the first tap on any clip starts playback instead of stopping it.
        isCanPlay = true;

        TextView playText = selectTextTitleView.findViewById(R.id.select_sound_play_time_text);
        playText.setText("");

        ArrayList list = (ArrayList) detailMap.get("detailsList");
        ArrayList<SelectAnswerModel> answerList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            System.out.println("map bId is " + map.get("bId"));
            SelectAnswerModel model = new SelectAnswerModel();
            model.setbId(((Double) map.get("bId")).intValue());
            model.setIsAnswer((String) map.get("isAnswer"));
            model.setMsg((String) map.get("msg"));
            answerList.add(model);
        }

        System.out.println("answerList is " + answerList.toString());

        for (int i = 0; i < answerList.size(); i++) {
            final SelectAnswerModel model = answerList.get(i);

            View answerView = LayoutInflater.from(this).inflate(R.layout.view_wrong_test_radio_select_answer, null);
            answerView.setTag(model);

            TextView textView = answerView.findViewById(R.id.select_text_select_text);
            // selectIndex must parse as an int; the "-1" default from initView marks nothing.
            if (model.getbId() == Integer.parseInt(selectIndex)) {
                textView.setTextColor(getResources().getColor(R.color.red));
                ImageView wrongSelected = answerView.findViewById(R.id.select_text_select);
                wrongSelected.setBackground(getResources().getDrawable(R.drawable.wrong_selected));
            }
            if (model.getIsAnswer().equalsIgnoreCase("1")) {
                ImageView rightSelected = answerView.findViewById(R.id.select_text_select);
                rightSelected.setBackground(getResources().getDrawable(R.drawable.rigth_selected));
            }
            String str = Tools.numberToString(i);
            textView.setText(str);

            final TextView selectContent = answerView.findViewById(R.id.select_text_select_content);

            if (model.getbId() == Integer.parseInt(selectIndex)) {
                selectContent.setTextColor(getBaseContext().getResources().getColor(R.color.red));
                ImageView tmpImageView = answerView.findViewById(R.id.right_icon);
                tmpImageView.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_wrong_icon));
                tmpImageView.setVisibility(View.VISIBLE);
            }
            if (model.getIsAnswer().equalsIgnoreCase("1")) {
                ImageView rigthIcon = answerView.findViewById(R.id.right_icon);
                rigthIcon.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_rigth_icon));
                rigthIcon.setVisibility(View.VISIBLE);
            }

            selectContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    selectContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    Tools.textViewStrAndImageAdapterForAnswer(model, selectContent, selectContent.getWidth(), TestScoreReportActivity.this, dir);
                    return true;
                }
            });
            answerView.setId(i);
            answerContent.addView(answerView);
        }
    }

    /**
     * Fills a rhythm card and hides the rhythm buttons. When the question has audio, the clip is
     * wired as in createSoundSelect, and the user's rhythmString is added to the tag so that a tap
     * also drives the tick timer.
     */
    public void createSoundRhythmExam(final Exam exam, int num, String rhythmString) {
        System.out.println("rhythmString is " + rhythmString);
        View selectTextTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_sound_rhythm_title, null);
        RelativeLayout rhythmContent = selectTextTitleView.findViewById(R.id.rhythm_button_layout);
        rhythmContent.setVisibility(View.GONE);
        titleContent.addView(selectTextTitleView);

        final TextView contentText = selectTextTitleView.findViewById(R.id.select_sound_content);
        contentText.setText(num + ".");

        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });

        Map<String, Object> detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        // Without audio the whole sound layout is hidden, so no tap on this card can start the
        // timer.
        if (exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") == null || ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).isEmpty() || ((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).equalsIgnoreCase("")) {
            selectTextTitleView.findViewById(R.id.select_sound_layout).setVisibility(View.GONE);
        } else {
            isCanPlay = true;
            String audioFile = Tools.getLocalFilepath(this, (String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl"), dir);
            RelativeLayout pasageSoundLayout = selectTextTitleView.findViewById(R.id.select_sound_layout);
            pasageSoundLayout.setVisibility(View.VISIBLE);
            pasageSoundLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSountOnClicked(v);
                }
            });
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) selectTextTitleView.findViewById(R.id.select_sound_speaker_image)).getBackground();
            final TextView playtime = selectTextTitleView.findViewById(R.id.select_sound_time_text);

            ImageView imageView = selectTextTitleView.findViewById(R.id.select_sound_play_image);
            imageView.setVisibility(View.GONE);
            Map<String, Object> tmpMap = new HashMap<>();
            tmpMap.put("animationDrawable", animationDrawable);
            tmpMap.put("audioUrl", audioFile);
            tmpMap.put("soundTimeTextView", playtime);
            // playSountOnClicked starts or stops the rhythm timer only when this entry is
            // non-null; a null rhythmString behaves as if the key were absent.
            tmpMap.put("rhythmString", rhythmString);
            pasageSoundLayout.setTag(tmpMap);

            initPlayer(audioFile, playtime);
            // The tick sound must be loaded before any tap can start the timer, because playTick
            // reads soundpool directly.
            createSoundPoolIfNeeded();
            TextView playText = selectTextTitleView.findViewById(R.id.select_sound_play_time_text);
            playText.setText("");
        }

        // The question image is loaded after the audio setup and only for a non-empty URL.
        String imageUrl = (String) detailMap.get("questionImgUrl");
        if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equalsIgnoreCase("")) {
            ImageView questionImage = selectTextTitleView.findViewById(R.id.select_sound_image);
            // 加载本地图片。
            String localFilepath = Tools.getLocalFilepath(this, imageUrl, dir);
            System.out.println(" questionImgUrl is " + localFilepath);
            questionImage.setImageBitmap(Tools.getNativeImage(localFilepath));
        }
    }

    /**
     * Fills a fill-in card with one read-only EditText per entry in blankList, coloured by whether
     * the user's answer for that blank matches.
     */
    public void createTextFillExam(final Exam exam, int num, String textAnser) {
        System.out.println("answer is " + textAnser);
        View selectTextTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_text_select_title, null);
        titleContent.addView(selectTextTitleView);

        final TextView contentText = selectTextTitleView.findViewById(R.id.select_text_content);
        contentText.setText(num + ".");
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });
        Map detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        System.out.println("detailMap is " + detailMap);
        // blankList holds the correct text for each blank, in order, and its size sets the number
        // of rows.
        ArrayList answerList = (ArrayList) detailMap.get("blankList");

        // With no answer at all, every blank shows its correct text in red, with a numbered hint.
        if (textAnser == null || textAnser.equalsIgnoreCase("")) {
            for (int i = 0; i < answerList.size(); ++i) {
                View fillAnswerView = LayoutInflater.from(this).inflate(R.layout.view_test_fill_answer, null);
                EditText answerEditText = fillAnswerView.findViewById(R.id.select_text_fill_editText);
                answerEditText.setTextColor(getResources().getColor(R.color.red));
                answerEditText.setHint("请输入答案" + (i + 1));
                // Clearing both focus flags leaves the field showing text that cannot be edited.
                answerEditText.setFocusable(false);
                answerEditText.setFocusableInTouchMode(false);
                answerEditText.setText(answerList.get(i) + "");
                answerContent.addView(fillAnswerView);
            }
        } else {
            // Answers are joined with "#@#". The limit of -1 keeps trailing empty entries, so
            // "A#@#" gives ["A", ""] and lines up with two blanks. answerArray must have at least
            // as many entries as blankList, because it is indexed once per blank.
            String[] answerArray = textAnser.split("#@#", -1);
            System.out.println("answerArray length is " + answerArray.length);
            for (int i = 0; i < answerList.size(); ++i) {
                View fillAnswerView = LayoutInflater.from(this).inflate(R.layout.view_test_fill_answer, null);
                EditText answerEditText = fillAnswerView.findViewById(R.id.select_text_fill_editText);
                // A case-insensitive match shows the correct text in green. Otherwise the text is
                // red and the user's answer follows in full-width parentheses: correct "C" with
                // answer "d" shows "C（d）". An answer of a single space shows only the correct
                // text.
                if (((String) answerList.get(i)).equalsIgnoreCase(answerArray[i])) {
                    answerEditText.setTextColor(getResources().getColor(R.color.green));
                    answerEditText.setText(answerList.get(i) + "");
                } else {
                    answerEditText.setTextColor(getResources().getColor(R.color.red));
                    if (answerArray[i].equalsIgnoreCase(" ")) {
                        answerEditText.setText(answerList.get(i) + "");
                    } else {
                        answerEditText.setText(answerList.get(i) + "（"+ answerArray[i]+"）");
                    }
                }
                answerEditText.setFocusable(false);
                answerEditText.setFocusableInTouchMode(false);
                answerContent.addView(fillAnswerView);
            }
        }
    }

    /**
     * Fills a code 20 card: a playable clip wired as in createSoundSelect, plus the image from
     * answerImgUrl shown in place of the answer text.
     */
    public void createSoundCompare(final Exam exam, int number) {
        View selectTextTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_sound_select_title, null);
        titleContent.addView(selectTextTitleView);

        final TextView contentText = selectTextTitleView.findViewById(R.id.select_sound_content);
        contentText.setText(number + ".");

        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });

        Map detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String soundUrl = (String) detailMap.get("audioUrl");
        String answerImageUrl = (String) detailMap.get("answerImgUrl");
        System.out.println("detailMap is " + detailMap);

        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) selectTextTitleView.findViewById(R.id.select_sound_speaker_image)).getBackground();
        final TextView playtime = selectTextTitleView.findViewById(R.id.select_sound_time_text);

        RelativeLayout pasageSoundLayout = selectTextTitleView.findViewById(R.id.select_sound_layout);
        pasageSoundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playSountOnClicked(v);
            }
        });
        String localFilepath = Tools.getLocalFilepath(this, soundUrl, dir);

        ImageView imageView = selectTextTitleView.findViewById(R.id.select_sound_play_image);
        imageView.setVisibility(View.GONE);
        Map<String, Object> tmpMap = new HashMap<>();
        tmpMap.put("animationDrawable", animationDrawable);
        tmpMap.put("audioUrl", localFilepath);
        tmpMap.put("soundTimeTextView", playtime);
        pasageSoundLayout.setTag(tmpMap);

        TextView playText = selectTextTitleView.findViewById(R.id.select_sound_play_time_text);
        playText.setText("");

        isCanPlay = true;
        initPlayer(localFilepath, playtime);

        TextView description = selectTextTitleView.findViewById(R.id.select_sound_infomation_text);
        description.setText("点击音频部分播放");

        View answerView = LayoutInflater.from(this).inflate(R.layout.view_test_compare_answer, null);
        answerContent.addView(answerView);
        ImageView answerImage = answerView.findViewById(R.id.test_compare_image);
        // Unlike the question image, this image is loaded without checking the URL, so this card
        // expects answerImgUrl to be present.
        answerImage.setImageBitmap(Tools.getNativeImage(Tools.getLocalFilepath(this, answerImageUrl, dir)));
        answerImage.setVisibility(View.VISIBLE);

        TextView answerTextView = answerView.findViewById(R.id.test_compare_text);
        answerTextView.setVisibility(View.GONE);
    }

    /**
     * Fills a code 30 card. The question's video (detail key videoUrl) plays in a PlayerView
     * without controls, and a centred button plays the user's recording. Both go into one tag map,
     * so a single tap starts the recording and the video together.
     */
    public void createRecordSound(final Exam exam, int num, String recordAudioUrl) {
        View selectTextTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_text_select_title, null);
        Map detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String audioFile = Tools.getLocalFilepath(this, (String) detailMap.get("videoUrl"), dir);
        final TextView contentText = selectTextTitleView.findViewById(R.id.select_text_content);
        contentText.setText(num + ".");
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });
        titleContent.addView(selectTextTitleView);

        View recordSoundAnswerView = LayoutInflater.from(this).inflate(R.layout.view_test_record_sound_answer, null);
        RelativeLayout soundPlayButtonView = recordSoundAnswerView.findViewById(R.id.record_video_play_button_layout);

        answerContent.addView(recordSoundAnswerView);

        final PlayerView videoView = recordSoundAnswerView.findViewById(R.id.videoView);
        // This local variable hides the videoPlayer field; the field is set from the tag only when
        // this card is tapped. Adding the player to videoPlayers ties its release to onDestroy.
        SimpleExoPlayer videoPlayer = ExoPlayerFactory.newSimpleInstance(this);
        videoPlayers.add(videoPlayer);
        videoView.setPlayer(videoPlayer);
        videoView.setUseController(false);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, Tools.getAppName(this)));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(audioFile));
        // Prepared but not started, so the video waits for a tap.
        videoPlayer.prepare(videoSource);
        videoPlayer.setPlayWhenReady(false);

        AppCompatTextView recordButton = recordSoundAnswerView.findViewById(R.id.test_record_button);
        RelativeLayout playRecordButtonLayout = recordSoundAnswerView.findViewById(R.id.test_play_record_button_layout);
        RelativeLayout.LayoutParams playRecordParams =  (RelativeLayout.LayoutParams) playRecordButtonLayout.getLayoutParams();
        // The play button moves from the left edge to the centre, because the record button beside
        // it is hidden below.
        playRecordParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        playRecordParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playRecordButtonLayout.setLayoutParams(playRecordParams);
        playRecordButtonLayout.setVisibility(View.VISIBLE);

        RelativeLayout recordButtonLayout = recordSoundAnswerView.findViewById(R.id.test_record_button_layout);
        recordButtonLayout.setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) recordSoundAnswerView.findViewById(R.id.record_sound_speaker_image)).getBackground();
        final TextView playtime = recordSoundAnswerView.findViewById(R.id.record_sound_time_text);

        TextView infoText = recordSoundAnswerView.findViewById(R.id.text);
        infoText.setText("点击音频开始播放");

        // Without a recording the label shows the unanswered text and no click listener is
        // attached, so the play button does nothing.
        if (recordAudioUrl == null || recordAudioUrl.equalsIgnoreCase("")) {
            playtime.setText("未答");
        } else {
            // The recording location is used as given; it is not resolved through dir.
            initPlayer(recordAudioUrl, playtime);
            playRecordButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSountOnClicked(v);
                }
            });
        }

        Map<String, Object> tmpMap = new HashMap<>();
        tmpMap.put("videoPlayer", videoPlayer);
        tmpMap.put("videoPlayButtonView", soundPlayButtonView);
        tmpMap.put("audioUrl", recordAudioUrl);
        tmpMap.put("animationDrawable", animationDrawable);
        tmpMap.put("soundTimeTextView", playtime);
        playRecordButtonLayout.setTag(tmpMap);

        soundPlayButtonView.setVisibility(View.GONE);
        AppCompatTextView testPlayRecordBtn = recordSoundAnswerView.findViewById(R.id.test_play_record_button);
        // The inner button gets the same tag map as its layout, so either view can identify this
        // card's media.
        testPlayRecordBtn.setTag(tmpMap);
    }

    /**
     * Fills a code 61 card: the question clip in the title and the user's recording in the answer
     * area. Each has its own tag map, animation and duration label. The video, info text and video
     * play button are hidden, leaving the recording's play button centred.
     */
    public void createRhythmRecordMp3Exam(final Exam exam, int num, String recordAudioUrl) {
        System.out.println("RecordAudioUrl is " + recordAudioUrl);
        Map<String, Object> questionDetailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        View selectSoundTitleView = LayoutInflater.from(this).inflate(R.layout.view_test_sound_select_title, null);
        String audioFile = Tools.getLocalFilepath(this, (String) questionDetailMap.get("audioUrl"), dir);
        System.out.println("audioUrl------- is " + audioFile);
        final TextView contentText = selectSoundTitleView.findViewById(R.id.select_sound_content);
        contentText.setText(num + ".");
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), TestScoreReportActivity.this);
                return true;
            }
        });

        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) selectSoundTitleView.findViewById(R.id.select_sound_speaker_image)).getBackground();
        final TextView playtime = selectSoundTitleView.findViewById(R.id.select_sound_time_text);

        RelativeLayout pasageSoundLayout = selectSoundTitleView.findViewById(R.id.select_sound_layout);
        pasageSoundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playSountOnClicked(v);
            }
        });
        Map<String, Object> tmpMap = new HashMap<>();
        tmpMap.put("animationDrawable", animationDrawable);
        tmpMap.put("audioUrl", audioFile);
        tmpMap.put("soundTimeTextView", playtime);
        pasageSoundLayout.setTag(tmpMap);

        // Fills the question clip's duration label. When an answer exists, the recording's
        // initPlayer below replaces the shared player.
        initPlayer(audioFile, playtime);
        // Loads the tick sound that playTick plays. playTick reads soundpool, which is created
        // by createSoundPoolIfNeeded.
        createSoundPoolIfNeeded();

        isCanPlay = true;
        TextView playText = selectSoundTitleView.findViewById(R.id.select_sound_play_time_text);
        playText.setText("");
        ImageView imageView = selectSoundTitleView.findViewById(R.id.select_sound_play_image);
        imageView.setVisibility(View.GONE);

        TextView description = selectSoundTitleView.findViewById(R.id.select_sound_infomation_text);
        description.setText("点击音频部分播放");

        titleContent.addView(selectSoundTitleView);
        View recordSoundAnswerView = LayoutInflater.from(this).inflate(R.layout.view_test_record_sound_answer, null);
        RelativeLayout soundPlayButtonView = recordSoundAnswerView.findViewById(R.id.record_video_play_button_layout);
        // INVISIBLE rather than GONE keeps the space these views take in the layout.
        soundPlayButtonView.setVisibility(View.INVISIBLE);
        TextView infoText = recordSoundAnswerView.findViewById(R.id.text);
        infoText.setVisibility(View.INVISIBLE);
        answerContent.addView(recordSoundAnswerView);

        RelativeLayout videoLayout = recordSoundAnswerView.findViewById(R.id.record_video_layout);
        videoLayout.setVisibility(View.INVISIBLE);

        String imageUrl = (String) questionDetailMap.get("questionImgUrl");
        System.out.println(" questionImgUrl is " + imageUrl);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageView questionImage = recordSoundAnswerView.findViewById(R.id.record_image);
            // 加载本地图片。
            String localFilepath = Tools.getLocalFilepath(this, imageUrl, dir);
            System.out.println(" questionImgUrl is " + localFilepath);
            questionImage.setImageBitmap(Tools.getNativeImage(localFilepath));
        }


        AppCompatTextView recordButton = recordSoundAnswerView.findViewById(R.id.test_record_button);
        RelativeLayout playRecordButtonLayout = recordSoundAnswerView.findViewById(R.id.test_play_record_button_layout);
        RelativeLayout.LayoutParams playRecordParams =  (RelativeLayout.LayoutParams) playRecordButtonLayout.getLayoutParams();
        playRecordParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        playRecordParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playRecordButtonLayout.setLayoutParams(playRecordParams);
        playRecordButtonLayout.setVisibility(View.VISIBLE);

        RelativeLayout recordButtonLayout = recordSoundAnswerView.findViewById(R.id.test_record_button_layout);
        recordButtonLayout.setVisibility(View.GONE);


        // The listener is attached only when a recording exists, but the tag below is set either
        // way, possibly with a null audioUrl.
        if (recordAudioUrl != null && !recordAudioUrl.equalsIgnoreCase("")) {
            playRecordButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSountOnClicked(v);
                }
            });
        }

        AnimationDrawable animationDrawable2 = (AnimationDrawable) ((ImageView) recordSoundAnswerView.findViewById(R.id.record_sound_speaker_image)).getBackground();
        final TextView playtime2 = recordSoundAnswerView.findViewById(R.id.record_sound_time_text);

        TextView infoText2 = recordSoundAnswerView.findViewById(R.id.text);
        infoText2.setText("点击音频开始播放");


        if (recordAudioUrl == null || recordAudioUrl.equalsIgnoreCase("")) {
            // The recording's label shows the unanswered text when there is no recording.
            // Otherwise initPlayer reads the recording's duration into it.
            playtime2.setText("未答");
        } else {
            initPlayer(recordAudioUrl, playtime2);
        }

        Map<String, Object> tmpMap2 = new HashMap<>();
        tmpMap2.put("animationDrawable", animationDrawable2);
        tmpMap2.put("audioUrl", recordAudioUrl);
        tmpMap2.put("soundTimeTextView", playtime2);
        playRecordButtonLayout.setTag(tmpMap2);
    }

    /**
     * Stops and releases the shared player so nothing keeps playing, captures the scroll view,
     * saves the capture, then navigates according to witchView.
     */
    public void onScreenShotClicked(View view) {
        if (player != null) {
            player.stop();
            player.release(); // with this call, the player is unusable after that!
            player = null;
        }
        Bitmap targetBitmap = Tools.getBitmapByView(this, scrollView);

        saveScreenShot(targetBitmap);

        // Any value other than "Test" just closes this screen, returning to whatever started it.
        if (witchView.equalsIgnoreCase("Test")) {
            Intent intent = new Intent(this, TestTypeSelectActivity.class);
            startActivity(intent);
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed without calling super, so the default back handling does not run and
        // pressing Back does not close the report.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the external storage root, named from the
     * current time pattern yyyyMMddHHmmss plus ".JPEG". Two saves in the same second use the same
     * name, and the later one overwrites the earlier.
     */
    private void saveScreenShot(Bitmap bitmap){
        String root = Environment.getExternalStorageDirectory().toString();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyyMMddHHmmss");
        String dateformat=simpleDateFormat.format(date);
        final File file = new File(root, dateformat+".JPEG");
        try {
            OutputStream fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();
            // The media-scanner broadcast makes the new file visible to gallery apps. The toast
            // appears only when every step above succeeds; any exception ends the method with no
            // message.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            mediaScanIntent.setData(Uri.fromFile(file));
            sendBroadcast(mediaScanIntent);
            Tools.showToast(this, "保存成功");
        } catch (final Exception e) {

        }

    }

    /**
     * 播放或者停止音频
     */
    public void playSountOnClicked(View v) {
        // Every view routed here carries a tag map from one of the builders, holding at least
        // audioUrl, soundTimeTextView and animationDrawable.
        Map map = (Map) v.getTag();
        // On the first tap preView is null, so there is no previous animation to reset. The switch
        // branch needs an earlier tap to have set publicAnimationDrawable, and it rewinds that
        // animation to frame 0 before the new one replaces it.
        if (preView == null) {
            preView = v;
            if (((Map) v.getTag()).get("videoPlayer") != null) {
                videoPlayer = (SimpleExoPlayer) ((Map) v.getTag()).get("videoPlayer");
            }
        } else if (!preView.equals(v)) {
            preView = v;
            publicAnimationDrawable.selectDrawable(0);
            publicAnimationDrawable.stop();
        }
        // Every tap rebuilds the player from this view's tag. initPlayer stops and releases
        // whatever was playing, so switching clips cuts off the old one.
        initPlayer((String) map.get("audioUrl"), (TextView) map.get("soundTimeTextView"));
        publicAnimationDrawable = (AnimationDrawable) map.get("animationDrawable");
        // isCanPlay toggles: true starts the audio, the linked video and the rhythm timer, and
        // false stops them. For example, a first tap plays and sets it false, and a second tap
        // stops and sets it true; onRadioPlayerStopped also sets it true when a clip ends on its
        // own.
        if (isCanPlay) {
            isCanPlay = false;
            play();
            if (((Map) v.getTag()).get("videoPlayer") != null) {
                videoPlayer = (SimpleExoPlayer) ((Map) v.getTag()).get("videoPlayer");
                videoPlayer.setPlayWhenReady(true);
            }
            if (((Map) v.getTag()).get("rhythmString") != null) {
                String rhythmString = (String) ((Map) v.getTag()).get("rhythmString");
                // Splits, for example, "3,7,12" into entries that are compared with the timer's
                // run count.
                String[] rhythmsArray = rhythmString.split(",");
                startListTimer(rhythmsArray);
            }
        } else {
            isCanPlay = true;
            player.stop();
            if (((Map) v.getTag()).get("videoPlayer") != null && videoPlayer != null) {
                videoPlayer.setPlayWhenReady(false);
                // The video is paused and rewound so that the next play starts from the beginning.
                videoPlayer.seekTo(0);
            }
            if (((Map) v.getTag()).get("rhythmString") != null) {
                stopTimer();
            }
        }
    }

    /**
     * 初始化音频
     */
    private void initPlayer(String url, final TextView soundTimeTextView) {
        // Only one MP3RadioStreamPlayer exists at a time; the previous one is stopped and released
        // before it is replaced.
        if (player != null) {
            player.stop();
            player.release(); // with this call, the player is unusable after that!
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(url);
        // If you want to be notified about player events, set the delegate:
        player.setDelegate(this);
        // Integer division by 1,000,000 drops the remainder, so a duration of 2,500,000 shows as
        // "2's". The value is read right after setUrlString, before any play call.
        String time = String.valueOf(player.getDuration() / 1000000);
        soundTimeTextView.setText(time + "\'s");
    }

    /**
     * Starts the current speaker animation before the player. An IOException from player.play is
     * only printed, and the animation has already started by then.
     */
    private void play() {
        try {
            System.out.println("play");
            publicAnimationDrawable.start();
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each delegate callback posts its work with runOnUiThread, so isCanPlay and the views are
     * only changed on the main thread.
     */
    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        // start a task on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCanPlay = false;
            }
        });
    }

    /**
     * On any stop, whether from a tap or the end of a clip, the flag is re-armed, the current
     * animation is rewound to frame 0, and a playing linked video is paused and rewound.
     */
    @Override
    public void onRadioPlayerStopped(final MP3RadioStreamPlayer player) {
        // start a task on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("stop" + player.getState());
                isCanPlay = true;
                publicAnimationDrawable.selectDrawable(0);
                publicAnimationDrawable.stop();
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.setPlayWhenReady(false);
                    videoPlayer.seekTo(0);
                }
            }
        });

    }

    /**
     * An error re-arms isCanPlay so that the next tap tries to play again.
     */
    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        // start a task on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCanPlay = true;
            }
        });
    }


    /**
     * Buffering posts an empty task, so no state changes.
     */
    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {
        // start a task on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Cancels the timer and resets both counters. It locks the activity, the same lock the timer
     * task holds, so a reset cannot interleave with a run. The task may call this from inside its
     * own locked block, which works because Java monitors are reentrant.
     */
    private void stopTimer(){
        synchronized (this) {
            if (timer != null){
                timer.cancel();
                timer = null;
            }
            count = 0;
            stringCount = 0;
        }
    }
    /**
     * Plays the rhythm. A Timer thread counts runs, and when the count equals the next rhythm
     * entry it posts a message so the tick sound plays on the handler's thread.
     */
    private void startListTimer(final String[] rhythmsArray) {
        System.out.println("开始了timer");
        // Any timer already running is cancelled before the new one is stored.
        final Timer newTimer = new Timer();
        synchronized (this) {
            stopTimer();
            timer = newTimer;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
              synchronized (TestScoreReportActivity.this) {
                // A task whose timer has since been replaced or stopped sees timer != newTimer and
                // does nothing.
                if (timer != newTimer) {
                    return;
                }
                // Trace for ["3","7"]: counts 1 and 2 do nothing, 3 posts a tick and moves to
                // entry 1, 7 posts the second tick, and on count 8 stringCount equals the length,
                // so the timer stops itself. Entries are matched strictly in order, so an entry
                // that never equals a count leaves every later entry unreached.
                count = count + 1;
                if (stringCount < rhythmsArray.length) {
                    if (rhythmsArray[stringCount].equalsIgnoreCase("" + count)) {
                        //该触发响声了
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        stringCount = stringCount + 1;
                    }
                } else {
                    stopTimer();
                }
              }
            }
        };

        // Assigned before scheduling so that the first run, which has no delay, already finds a
        // handler. A Handler built without a Looper binds to the calling thread's looper, here the
        // click-handling main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    playTick();
                }
                super.handleMessage(msg);
            }
        };
        // No initial delay and a one-millisecond fixed-delay period, so count advances about once
        // per run and only as fast as the Timer thread keeps up.
        newTimer.schedule(task, 0, 1);
    }

    /**
     * Plays the loaded tick once at full volume on both channels, priority 0, no loop, normal
     * rate. It depends on createSoundPoolIfNeeded having run, which the rhythm builder does before
     * wiring any tap that can start the timer.
     */
    private void playTick() {
        soundpool.play(soundmap.get(1), 1, 1, 0, 0, 1);
    }

    /**
     * Creates the pool once and loads the tick sound under key 1; later calls return at once.
     * Above API 21 the builder is used with a five-stream limit and system-stream attributes, and
     * API 21 and below use the deprecated constructor with the same values.
     */
    private void createSoundPoolIfNeeded() {
        if (soundpool != null) {
            return;
        }
        if (Build.VERSION.SDK_INT > 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(attrBuilder.build());
            soundpool = builder.build();
        } else {
            @SuppressWarnings("deprecation")
            SoundPool sound = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
            soundpool = sound;
        }
        // SoundPool.load works asynchronously, so a tick requested before loading finishes may not
        // sound.
        soundmap.put(1, soundpool.load(this, R.raw.tick, 1));
    }


}
