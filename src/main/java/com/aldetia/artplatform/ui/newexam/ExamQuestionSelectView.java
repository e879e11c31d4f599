/*
 * Builds a question-picker grid for one exam paper. initView reads the paper's encrypted
 * content.json from app storage, decrypts it and parses it into groups of questions, wrapping each
 * group in a NewExam. It then inflates a title per group and rows of numbered tiles. Each tile's
 * layout is chosen by the question type, by whether the question is inside its display time window
 * and by whether the local store has a recorded start time. Every tile's progress bar is kept in
 * progressBarList and tagged with its Exam and running index. A Timer then re-reads the store
 * every second to update those bars, until stopTimer is called. Tapping a bar passes the running
 * index to the callback.
 */
package com.aldetia.artplatform.ui.newexam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExamQuestionSelectView {
    private Context context;
    /**
     * Raw list of NewExam objects, one per question group, in file order. It is rebuilt on every
     * initView call.
     */
    private ArrayList ExamList;
    private String dir;
    private MySignUpListResult.Data.PaperName myExam;
    private Exam exam;
    /**
     * Progress bars in tile order across all groups. The timer task reads each bar's tag map to
     * know which question to refresh.
     */
    private ArrayList progressBarList;

    private ExamQuestionSelectCallback examQuestionSelectCallback;

    /**
     * The exam argument may be null. In that case no tile shows the selected marker.
     */
    public ExamQuestionSelectView(Context context, String dir, MySignUpListResult.Data.PaperName myExam, Exam exam, ExamQuestionSelectCallback examQuestionSelectCallback) {
        this.context = context;
        this.dir = dir;
        this.myExam = myExam;
        this.exam = exam;
        this.examQuestionSelectCallback = examQuestionSelectCallback;
    }

    public View initView() {
        ExamList = new ArrayList();
        progressBarList = new ArrayList();
        String json = Tools.ReadTxtFile(context.getFilesDir().getPath() + "/" + dir + "/content.json");
        // The decryption key is the first 16 characters of the MD5 of URLUtils.PaperSecret
        // followed by the paper id, so each paper has its own key.
        String content = EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret + myExam.getPaperId()).substring(0, 16), json);
        Gson gson = new Gson();
        ExamModel examModel = gson.fromJson(content, ExamModel.class);
        for (int i = 0; i < examModel.getGroupList().size(); i++) {
            GroupListModel groupListModel = examModel.getGroupList().get(i);
            ArrayList<QuestionListModel> questionListModels = groupListModel.getQuestionList();
            System.out.println("questionlist size is " + questionListModels.size());
            NewExam newExam = new NewExam();
            newExam.setText(groupListModel.getMsg());
            newExam.setGroupId(groupListModel.getbId());
            // Sums the score of every question in the group. The sum is stored as the group's
            // examScore.
            long examScore = 0;
            ArrayList<Exam> exams = new ArrayList<Exam>();
            int answerSize = 0;
            for (int j = 0; j < questionListModels.size(); j++) {
                QuestionListModel questionListModel = questionListModels.get(j);
                examScore += questionListModel.getScore();
                StringQuestionModel stringQuestionModel = gson.fromJson(questionListModel.getQuestionDto().getQuestion(), StringQuestionModel.class);
                System.out.println("questionListModel.getQuestionId() is " + questionListModel.getQuestionId());
                Exam exam = new Exam();
                exam.setGroupId(groupListModel.getbId());
                exam.setbId(questionListModel.getbId());
                exam.setQuestionId(questionListModel.getQuestionId());
                exam.setQuestionListModel(questionListModel);
                exam.setSavePath(context.getFilesDir().getPath());
                exam.setDir(dir);
                exam.setText(stringQuestionModel.getMsg());
                // New Exam entries start with status "-1" and both sizes "0". Stored progress is
                // read separately from the local store.
                exam.setStatus("-1");
                exam.setTotalSize("0");
                exam.setCurrentSize("0");
                exams.add(exam);
                ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, "" + myExam.getPaperId(), exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + myExam.getId());
                System.out.println("answers.size() is " + answers.size());
                // A question counts as answered only if its first stored record has non-empty
                // answers. For example, a group of 5 questions with 2 such records gets
                // answerCount 2.
                if (answers.size() > 0 && answers.get(0).getAnswers() != null && !answers.get(0).getAnswers().equalsIgnoreCase(""))
                    answerSize++;
            }
            newExam.setExamNum(questionListModels.size());
            newExam.setExamScore(examScore);
            newExam.setExams(exams);
            newExam.setAnswerCount(answerSize);
            ExamList.add(newExam);
        }

        System.out.println("=========examModel=========== is " + ExamList);
        View view = LayoutInflater.from(context).inflate(R.layout.exam_question_select_layout, null, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.exam_question_layout);
        LinearLayout linearLayout = new LinearLayout(context);
        float width = context.getResources().getDisplayMetrics().widthPixels;
        View itemView;

        // 每行可放置的题目数
        int linearLayoutChildCount = (int) width / Tools.dip2px(context, 70) - 1;
        // Running tile number across all groups, and the value the callback receives. If the first
        // group has 6 questions, the first tile of the second group gets 6.
        int index = 0;
        for (int i = 0; i < ExamList.size(); i++) {
            System.out.println("=========ExamList=========== is " + (NewExam) ExamList.get(i));
            NewExam newExam = (NewExam) ExamList.get(i);
            View titleView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_title, null, false);
            TextView title = (TextView) titleView.findViewById(R.id.exam_question_title);
            title.setText(((NewExam) ExamList.get(i)).getText());
            layout.addView(titleView);
            for (int j = 0; j < newExam.getExams().size(); j++) {
                // Starts a new row every linearLayoutChildCount tiles. With 4 per row and 10
                // questions, rows begin at j = 0, 4 and 8 and hold 4, 4 and 2 tiles. The count
                // must be at least 1, or this modulo throws ArithmeticException. Because the cast
                // binds to width before the division, a 1080 px screen with 70dp = 210 px gives
                // 1080 / 210 - 1 = 4, and a screen narrower than 140dp gives 0.
                if (j % linearLayoutChildCount == 0) {
                    linearLayout = new LinearLayout(context);
                    layout.addView(linearLayout);
                }
                itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item, null, false);
                TextView tv = (TextView) itemView.findViewById(R.id.exam_question_item_number);
                tv.setText("" + (j + 1));

                // 设置了显示时间段的题目，不在时间段内时使用不可显示的样式
                if (((newExam.getExams().get(j)).getQuestionListModel().getShowStartSec() == -1) || ((newExam.getExams().get(j)).getQuestionListModel().getShowEndSec() == -1)) {
                    // With no time window, type code 140 swaps in the guide layout and 80 swaps in
                    // the live layout. Every other code keeps the default item layout.
                    if (((newExam.getExams().get(j)).getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("140"))) {
                        itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item_guide, null, false);
                    } else if (((newExam.getExams().get(j)).getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("80"))) {
                        itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item_live, null, false);
                    }
                } else {
                    // The window is measured from the exam start time, parsed from the
                    // application-wide exam. For example, with a start of 10:00:00, showStartSec
                    // 60 and showEndSec 300, the tile is shown normally only from 10:01:00 to
                    // 10:05:00.
                    long startTime = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getExamStartDateVal(), "yyyy-MM-dd HH:mm:ss");
                    long startSec = (newExam.getExams().get(j)).getQuestionListModel().getShowStartSec() * 1000;
                    long endTime = startTime + (newExam.getExams().get(j)).getQuestionListModel().getShowEndSec() * 1000;
                    long currentTime = System.currentTimeMillis();

                    // Outside the window an unshow layout is used instead, again with guide and
                    // live variants for type codes 140 and 80.
                    if (currentTime < startTime + startSec || currentTime > endTime) {
                        itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item_unshow, null, false);
                        TextView numberTV = (TextView) itemView.findViewById(R.id.exam_question_item_number);
                        numberTV.setText("" + (j + 1));
                        if ((newExam.getExams().get(j)).getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("140")) {
                            itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item_guild_unshow, null, false);
                        } else if ((newExam.getExams().get(j)).getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("80")) {
                            itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item_live_unshow, null, false);
                        }
                    }
                }

                // The view id is the index within the group, so ids repeat from group to group.
                // The running index lives in the progress bar's tag instead.
                itemView.setId(j);

                // The selected marker appears only on the tile whose question id matches the
                // current exam's, compared without regard to case. Every layout chosen above must
                // contain exam_question_selected and exam_question_item_progressbar.
                if (exam != null) {
                    if (newExam.getExams().get(j).getQuestionId().equalsIgnoreCase(exam.getQuestionId()))
                        itemView.findViewById(R.id.exam_question_selected).setVisibility(View.VISIBLE);
                    else
                        itemView.findViewById(R.id.exam_question_selected).setVisibility(View.INVISIBLE);
                } else
                    itemView.findViewById(R.id.exam_question_selected).setVisibility(View.INVISIBLE);

                BGAProgressBar progressBar = itemView.findViewById(R.id.exam_question_item_progressbar);
                // Looks up the stored status for this question by paper id, sign-up id, question
                // id and bId.
                ArrayList<StatusModel> list = Tools.selectWithExamIdQusetionIdWithoutAnswer(context, "" + myExam.getPaperId(), "" + myExam.getId(), newExam.getExams().get(j).getQuestionId(), newExam.getExams().get(j).getbId());
                System.out.println("=========list size is " + list.size());
                if (list.size() > 0) {
                    StatusModel statusModel = list.get(0);
                    if (statusModel.getAnswers() != null) {
                        System.out.println("------------- statusModel.getAnswers() is " + statusModel.toString());
                        // For type code 91, an answer of "[]" also counts as unanswered. For any
                        // other type, only an empty string does.
                        if (statusModel.getQuestionType().equalsIgnoreCase("91")) {
                            if (!statusModel.getAnswers().equalsIgnoreCase("[]") && !statusModel.getAnswers().equalsIgnoreCase(""))
                                progressBar.setProgress(100);
                        } else {
                            if (!statusModel.getAnswers().equalsIgnoreCase(""))
                                progressBar.setProgress(100);
                        }
                    }

                    // A recorded start time replaces whatever layout was chosen above with the
                    // need-upload layout. The number, the selected marker and the progress bar are
                    // then set again on the new view.
                    if (!(statusModel.getStartTime() == null || statusModel.getStartTime().trim().equalsIgnoreCase(""))) {
                        itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_select_item_need_upload, null, false);
                        itemView.setId(j);
                        tv = (TextView) itemView.findViewById(R.id.exam_question_item_number);
                        tv.setText("" + (j + 1));
                        if (exam != null) {
                            if (newExam.getExams().get(j).getQuestionId().equalsIgnoreCase(exam.getQuestionId()))
                                itemView.findViewById(R.id.exam_question_selected).setVisibility(View.VISIBLE);
                            else
                                itemView.findViewById(R.id.exam_question_selected).setVisibility(View.INVISIBLE);
                        } else
                            itemView.findViewById(R.id.exam_question_selected).setVisibility(View.INVISIBLE);

                        progressBar = itemView.findViewById(R.id.exam_question_item_progressbar);
                        String[] statusArray = new String[0];
                        if (statusModel.getAnswers() != null)
                            statusArray = Tools.trimArray(statusModel.getAnswers().split(","));
                        String[] startArray = Tools.trimArray(statusModel.getStartTime().split(","));

                        // The bar counts comma-separated entries. For example, a start time of
                        // "a,b,c" and answers of "x" give max 3 and progress 1. Null answers count
                        // as 0.
                        progressBar.setMax(startArray.length);
                        progressBar.setProgress(statusArray.length);
                    }
                }

                // The tag map holds the running index for the click handler and the Exam for the
                // timer task. Both read these keys back by name.
                HashMap<String, Object> map = new HashMap<>();
                map.put("number", index);
                index++;
                map.put("newExam", newExam.getExams().get(j));
                progressBar.setTag(map);
                progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("=====onclick======== is " + v.getTag());
                        // Inside TestBGActivity the refresh timer is stopped before the callback
                        // fires. In any other context the callback is called while the timer keeps
                        // running.
                        if (context instanceof TestBGActivity) {
                            stopTimer();
                            examQuestionSelectCallback.onQuestionSelectCallback((int) ((Map<String, Object>) v.getTag()).get("number"));
                        } else
                            examQuestionSelectCallback.onQuestionSelectCallback((int) ((Map<String, Object>) v.getTag()).get("number"));
                    }
                });
                progressBarList.add(progressBar);

                // A weight of 1 makes every tile in a row share the row width equally.
                LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                itemView.setLayoutParams(viewLayoutParams);
                linearLayout.addView(itemView);
            }

            System.out.println("----------linearLayout.getChildCount() is " + linearLayout.getChildCount());
            // Pads the group's last row with blank tiles up to the row size, so its tiles keep the
            // same width as those in full rows. With 4 per row and 10 questions, the last row
            // holds 2 tiles and gets 2 blanks.
            for (int j = linearLayout.getChildCount(); j < linearLayoutChildCount; j++) {
                System.out.println("-------补位 " + j);
                View blankView = LayoutInflater.from(context).inflate(R.layout.exam_question_blank_item, null, false);
                LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                blankView.setLayoutParams(viewLayoutParams);
                linearLayout.addView(blankView);
            }
        }

        // Started only after every progress bar has been added, so the first run covers the whole
        // grid.
        startTimer();
        return view;
    }

    /**
     * Null whenever no refresh is scheduled. stopTimer sets it back to null.
     */
    Timer countDowntimer;

    /**
     * Cancels the timer and purges its queue. Because the field is nulled, calling this again does
     * nothing.
     */
    public void stopTimer() {
        System.out.println("!!!!!!!!!=========================stop timer =======================================");
        if (countDowntimer != null) {
            countDowntimer.cancel();
            countDowntimer.purge();
            countDowntimer = null;
        }
    }

    /**
     * Runs the refresh task at once and then every 1000 ms on the Timer's own thread. If the task
     * throws, java.util.Timer ends that thread and the refresh stops.
     */
    private void startTimer() {
        System.out.println("!!!!!!!!!=========================start timer =======================================");
        countDowntimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                for (int i = 0; i < progressBarList.size(); i++) {
                    BGAProgressBar progressBar = (BGAProgressBar) progressBarList.get(i);
                    Map<String, Object> map = (Map<String, Object>) progressBar.getTag();
                    Exam exam = (Exam) map.get("newExam");
                    ArrayList<StatusModel> list = Tools.selectWithExamIdQusetionIdWithoutAnswer(context, "" + myExam.getPaperId(), "" + myExam.getId(), exam.getQuestionId(), exam.getbId());
                    if (list.size() > 0) {
                        StatusModel statusModel = list.get(0);

                        // Only questions with a recorded start time are refreshed. The other bars
                        // keep the progress set in initView.
                        if (!(statusModel.getStartTime() == null || statusModel.getStartTime().equalsIgnoreCase(""))) {
                            String[] statusArray = new String[0];
                            if (statusModel.getAnswers() != null)
                                statusArray = Tools.trimArray(statusModel.getAnswers().split(","));
                            String[] startArray = Tools.trimArray(statusModel.getStartTime().split(","));

                            ((BGAProgressBar) progressBarList.get(i)).setMax(100);
                            // Example: 4 start entries and 1 answer give finishedPart 25 and
                            // onePartPercent 25. With currentSize 50 of a totalSize 200, percent
                            // is 0.25 and start is 6.25, so the progress is ceil(25) + 6 = 31.
                            // Once currentSize reaches totalSize, the progress is 25.
                            double finishedPart = (100.0 / startArray.length * (statusArray.length * 1.0));
                            float onePartPercent = 100.0f / startArray.length;

                            // Both sizes must be numeric strings, or parsing throws
                            // NumberFormatException. The next line parses them as int, so in that
                            // branch they must also fit in an int.
                            if (Long.parseLong(statusModel.getCurrentSize()) < Long.parseLong(statusModel.getTotalSize())) {
                                float percent = Integer.parseInt(statusModel.getCurrentSize()) * 1.0f / (Integer.parseInt(statusModel.getTotalSize()) * 1.0f);
                                float start = percent * onePartPercent;
                                ((BGAProgressBar) progressBarList.get(i)).setProgress((int) Math.ceil(finishedPart) + (int) start);
                            } else {
                                ((BGAProgressBar) progressBarList.get(i)).setProgress((int) Math.ceil(finishedPart));
                            }
                        }
                    }
                }

            }
        };
        countDowntimer.schedule(task, 0, 1000);
    }
}
