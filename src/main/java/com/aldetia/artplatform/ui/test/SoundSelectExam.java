/*
 * Builds and runs one listening question on an exam screen. createTextSelectExam inflates the
 * title, prompt text, optional image, audio control and one row per answer option, and routes
 * option clicks to the radio or checkbox handler by question type code. Every click saves the
 * selection to local storage through Tools, updating an existing record instead of inserting a
 * second one. Audio goes through a stream player whose delegate callbacks reset the play state,
 * and a per-question play limit is counted, stored and shown through a Handler.
 * createTextSelectExam must run before any other method, because it sets the context, exam, lists
 * and labels they all use.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class SoundSelectExam implements MP3RadioStreamDelegate {

  private Context context;
  private long examId;
  private Exam exam;
  /**
   * One SelectAnswerModel per option, in display order, so index i here matches index i of
   * selextViewList.
   */
  private ArrayList selectAnswerList;
  private ExamModel examModel;//试卷详情
  private String userSignId;
  private String selectType;

  /**
   * Option row views in display order, each tagged with its SelectAnswerModel and given view id
   * equal to its position.
   */
  private ArrayList selextViewList;
  /**
   * The chosen radio row. In "shuati" mode it is set on the first tap and never changed
   * afterwards.
   */
  private View nowSelected = null;
  /**
   * Checked checkbox rows in the order they were clicked. That order sets the order of ids in
   * selectStr.
   */
  private ArrayList checkboxs = new ArrayList();
  String selectStr;

  private TextView soundPlayTimeTextView;//声音播放次数
  private MP3RadioStreamPlayer player; //播放器
  /**
   * A value of 0 or less means plays are unlimited. Any positive value is the maximum number of
   * counted plays.
   */
  private int playTime;//播放次数
  private int nowPlayTime;//当前播放次数
  /**
   * True while no playback runs. play paths clear it, and the stopped and error callbacks set it
   * again.
   */
  private boolean isCanPlay;
  private String audioUrl;//mp3 url
  private AnimationDrawable animationDrawable;

  /**
   * Reads the question's detail map and fills titleLayout, linearLayout and buttonLayout. It also
   * resets the play count, stores the shared fields and prepares the player. Media paths are
   * resolved under dir through Tools.getLocalFilepath.
   */
  public void createTextSelectExam(final Context context, int index, final Exam exam, RelativeLayout titleLayout, final String dir, LinearLayout linearLayout, String showPrevioust, RelativeLayout buttonLayout,
      int count, final long examId, ExamModel examModel, String userSignId, String selectType) {

    this.context = context;
    this.exam = exam;
    this.examId = examId;
    this.examModel = examModel;
    this.userSignId = userSignId;
    selectAnswerList = new ArrayList();
    this.selectType = selectType;

    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View selectLayout;

    View selectView1 = layoutInflater.inflate(R.layout.view_test_sound_select_title, null);

    titleLayout.addView(selectView1);
    TextView textView1 = (TextView) selectView1.findViewById(R.id.select_sound_title);
    textView1.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());

    final TextView textView2 = (TextView) selectView1.findViewById(R.id.select_sound_content);

    ViewTreeObserver vto2 = textView2.getViewTreeObserver();

    // Before layout the view width is zero, so text with inline images is rendered on the first
    // pre-draw pass, when getWidth() returns the real width.
    vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Removing the listener first makes the rendering run once. Returning true lets the
        // current frame draw.
        textView2.getViewTreeObserver().removeOnPreDrawListener(this);

        Tools.textViewStrAndImageAdapter(exam, textView2, textView2.getWidth(), context);

        return true;
      }
    });

    Map<String, Object> ext = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
    String imageUrl = (String) ext.get("questionImgUrl");
    // The question image is optional. A null or empty questionImgUrl leaves the image view
    // untouched.
    if (null != imageUrl && !imageUrl.isEmpty()) {
      String image = Tools.getLocalFilepath(context, imageUrl, dir);
      ImageView imageView = (ImageView) selectView1.findViewById(R.id.select_sound_image);

      Bitmap bitmap = Tools.getNativeImage(image);

      imageView.setImageBitmap(bitmap);
    }

    String url = (String) ext.get("audioUrl");
    audioUrl = Tools.getLocalFilepath(context, url, dir);
    // playTime must be stored as a Double and is cut to an int. For example, 3.0 allows three
    // counted plays.
    playTime = (int)((double) ext.get("playTime"));
    nowPlayTime = 0;
    isCanPlay = true;

    RelativeLayout selectView = (RelativeLayout) selectView1.findViewById(R.id.select_sound_layout);

    selectView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playSountOnClicked(v);
      }
    });

    ImageView imageView1 = (ImageView) selectView1.findViewById(R.id.select_sound_speaker_image);

    // The speaker image's background must be an AnimationDrawable. play starts it and the stopped
    // callback rewinds it.
    animationDrawable = (AnimationDrawable) imageView1.getBackground();

    TextView soundTimeTextView = (TextView) selectView1.findViewById(R.id.select_sound_time_text);
    initPlayer(audioUrl , soundTimeTextView);

    soundPlayTimeTextView = (TextView)  selectView1.findViewById(R.id.select_sound_play_time_text);

    if ( playTime <= 0){
      soundPlayTimeTextView.setText("不限播放次数");
    }else{
      soundPlayTimeTextView.setText("X " + playTime);
    }

    ArrayList details = (ArrayList)ext.get("detailsList");

    selextViewList = new ArrayList();

    // Each detailsList entry is a Map with bId (stored as a Double), isAnswer and msg.
    for(int i = 0 ;i < details.size() ;i++){
      Map map = (Map) details.get(i);
      System.out.println("map bId is " + map.get("bId") );

      final SelectAnswerModel selectAnswerModel = new SelectAnswerModel();
      selectAnswerModel.setbId( (int)((double) map.get("bId")) );
      selectAnswerModel.setIsAnswer( (String) map.get("isAnswer") );
      selectAnswerModel.setMsg( (String)map.get("msg") );

      // Type code "11" gets the checkbox row layout and multiple answers. Every other code gets
      // the radio layout.
      if(exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")){
        selectLayout = layoutInflater.inflate(R.layout.view_test_checkbox_select_answer, null);
      }else{
        selectLayout = layoutInflater.inflate(R.layout.view_test_radio_select_answer, null);
      }

      // The tag carries the model, so the click handlers and the reveal loop read bId and isAnswer
      // straight from the clicked view.
      selectLayout.setTag(selectAnswerModel);
      TextView checkSelectTextView = (TextView) selectLayout.findViewById(R.id.select_text_select_text);

      // The option label comes from its zero-based position through Tools.numberToString.
      checkSelectTextView.setText(Tools.numberToString(i));

      final TextView textView = (TextView) selectLayout.findViewById(R.id.select_text_select_content);
      ViewTreeObserver vto5 = textView.getViewTreeObserver();
      final String finalDir1 = dir;
      vto5.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          textView.getViewTreeObserver().removeOnPreDrawListener(this);

          Tools.textViewStrAndImageAdapterForAnswer(selectAnswerModel, textView, textView.getWidth(), context, finalDir1);

          return true;
        }
      });

      selectLayout.setId(i);

      if(exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")){
        selectLayout.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v) {
            checkboxButtonOnClicked(v);
          }
        });
      }else{
        selectLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            radioButtonOnClicked(v);
          }
        });
      }


      linearLayout.addView(selectLayout);

      selextViewList.add(selectLayout);

      selectAnswerList.add(selectAnswerModel);
    }

    // The reveal button exists only for multi-choice questions in "shuati" mode.
    if(exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11") && selectType.equalsIgnoreCase("shuati")){
      View testButtonView = layoutInflater.inflate(R.layout.view_test_btn_answer, null);
      System.out.println("testButtonView is " + testButtonView);
      linearLayout.addView(testButtonView);
      final AppCompatTextView reasonButton = (AppCompatTextView)testButtonView.findViewById(R.id.reason_button);
      reasonButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          System.out.println("reason is onclick");
          // Pressing it first saves the current play count. It then shows a right icon on every
          // option whose isAnswer is "1" and a wrong icon on all others.
          saveAnswerCount(context, examId, exam);
          for(int i =0 ; i <selextViewList.size() ;i++){
            SelectAnswerModel answerModel = (SelectAnswerModel)((View)selextViewList.get(i)).getTag();

            if(answerModel.getIsAnswer().equalsIgnoreCase("1")){
              ImageView imageView = ((ImageView)((View)selextViewList.get(i)).findViewById(R.id.right_icon));
              imageView.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
              imageView.setVisibility(View.VISIBLE);

            }else{
              ImageView imageView = ((ImageView)((View)selextViewList.get(i)).findViewById(R.id.right_icon));
              imageView.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
              imageView.setVisibility(View.VISIBLE);
            }
          }
        }
      });

    }

    View buttonView;
    // "1" picks the two-button bar. Any other value picks the single-button bar.
    if (showPrevioust.equalsIgnoreCase("1")){
      buttonView = layoutInflater.inflate(R.layout.view_test_previos_btn_two, null);
      buttonLayout.addView(buttonView);
    }else{
      buttonView = layoutInflater.inflate(R.layout.view_test_btn_one, null);
      buttonLayout.addView(buttonView);
    }

    // With index 0 and count 5 the text reads "下一题 1/5". The exam is attached as the button's tag.
    AppCompatTextView button = (AppCompatTextView) buttonView.findViewById(R.id.test_button);
    button.setTag(exam);
    button.setText("下一题 "+ (index+1) + "/" + count);
  }

  /**
   * Single-choice click handler. In "shuati" mode the first tap locks the choice and reveals the
   * result on every row. In other modes each tap moves the highlight to the tapped row. Both paths
   * then save nowSelected.
   */
  public void radioButtonOnClicked(View view) {
    if (selectType.equalsIgnoreCase("shuati")){
      // Only the first tap acts here. Later taps skip to saveAnswers, which stores the first
      // choice again.
      if( nowSelected == null){
        nowSelected = view;
        SelectAnswerModel answerModel = (SelectAnswerModel)nowSelected.getTag();
        String rightAnswer = answerModel.getIsAnswer();
        System.out.println("isanswer is " + rightAnswer);

        for(int i = 0; i < selextViewList.size() ;i++){
          View layout = (View)selextViewList.get(i);
          ImageView imageView = (ImageView)layout.findViewById(R.id.right_icon);

          //设置正确答案ui
          System.out.println("------------------------");
          // Rows are matched by calling equals on their tags. Only the tapped row gets the
          // selected marker and blue box.
          if ( ((View)selextViewList.get(i)).getTag().equals( (SelectAnswerModel) nowSelected.getTag())){
            System.out.println("equals view ");

            ((ImageView)((RelativeLayout)((RelativeLayout)layout).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.selected));
            ((RelativeLayout)((RelativeLayout)((RelativeLayout)layout).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
          }


          // isAnswer "0" shows the wrong icon and any other value shows the right icon, so every
          // row shows its result.
          if(((SelectAnswerModel)((View)selextViewList.get(i)).getTag()).getIsAnswer().equalsIgnoreCase("0")){
            imageView.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
            imageView.setVisibility(View.VISIBLE);
          }else{
            imageView.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
            imageView.setVisibility(View.VISIBLE);
          }
        }
      }
    }else{

      // The first selection only highlights. Later ones first restore the previous row to the
      // unselected marker and white box.
      if(null == nowSelected){
        ((ImageView)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.selected));
        ((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
        nowSelected = view;
      }else{
        ((ImageView)((RelativeLayout)((RelativeLayout)nowSelected).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.unselected));
        ((RelativeLayout)((RelativeLayout)((RelativeLayout)nowSelected).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_shape4));
        nowSelected = view;

        ((ImageView)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.selected));
        ((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
      }
    }

    // nowSelected is non-null at this point in both branches, because each one sets it when it was
    // null.
    saveAnswers(context, examId, exam, nowSelected);
  }

  /**
   * Multi-choice click handler. It reads the stored status for this exam, question and user, using
   * only the first record. With answer count "-2" in "shuati" mode it just shows the stored state.
   * Otherwise it toggles the row and saves the new id list.
   */
  public void checkboxButtonOnClicked(View view){
    ArrayList list = Tools.selectWithExamIdQusetionId(context, examId + "", userSignId ,exam.getQuestionId());

    String answerCount = "";

    if (list.size() > 0 ){
      answerCount = ((StatusModel)list.get(0)).getAnswerCount();
    }

    // This branch changes neither checkboxs nor storage. It returns after drawing the stored
    // selection and the result icon for the tapped row.
    if (answerCount.equalsIgnoreCase("-2") && selectType.equalsIgnoreCase("shuati")){
      SelectAnswerModel answerModel = (SelectAnswerModel)view.getTag();

      // The stored answers are a string. Membership is tested by whether that string contains the
      // bId as a whole comma-separated item.
      if (("," + ((StatusModel)list.get(0)).getAnswers() + ",").contains("," + answerModel.getbId() + ",")){

        ((ImageView)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
        ((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));


        if ( answerModel.getIsAnswer().equalsIgnoreCase("1")){

          // The result icon is the third child of the inner box, which is child 1 of the row's
          // first child.
          ImageView imageView = (ImageView)((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).getChildAt(2);
          imageView.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
          imageView.setVisibility(View.VISIBLE);
        }else{
          ImageView imageView = (ImageView)((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).getChildAt(2);
          imageView.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
          imageView.setVisibility(View.VISIBLE);
        }

      }else{

        // A row that is not in the stored answers still shows whether it was a correct option.
        if ( answerModel.getIsAnswer().equalsIgnoreCase("1")){

          ImageView imageView = (ImageView)((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).getChildAt(2);
          imageView.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
          imageView.setVisibility(View.VISIBLE);
        }else{
          ImageView imageView = (ImageView)((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).getChildAt(2);
          imageView.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
          imageView.setVisibility(View.VISIBLE);
        }

      }
      System.out.println("answerModel ------------------- is " +answerModel);
      return;
    }

    // The loop leaves a row unchecked if it is already in checkboxs and checked otherwise. For
    // example, if the row is third in the list, the first two passes check it, and the third pass
    // unchecks it and breaks.
    if(checkboxs.size() != 0){
      for(int j = 0 ;j < checkboxs.size() ;j++){

        if ( checkboxs.get(j).equals(view)){
          (( ImageView)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_n));
          ((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_shape4));
          break;
        }

        (( ImageView)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
        ((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
      }
    }else{
      (( ImageView)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
      ((RelativeLayout)((RelativeLayout)((RelativeLayout)view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
    }

    // Membership is toggled to match the drawing above. A tap on a checked row removes it, and any
    // other tap adds it.
    if ( checkboxs.contains(view)){
      checkboxs.remove(view);
    }else{
      checkboxs.add(view);
    }

    // The string is rebuilt on each click with a leading comma. Checking 3 then 7 gives ",3,7",
    // unchecking 3 then leaves ",7", and no checks gives "".
    selectStr = "";

    for(int k = 0 ; k < checkboxs.size() ; k++ ){
      selectStr = selectStr + "," + ((SelectAnswerModel)(((RelativeLayout)checkboxs.get(k)).getTag())).getbId();
    }

    saveMutilpleAnswers(context, examId, exam, selectStr);
    System.out.println("selectStr  is " + selectStr);
  }

  /**
   * Stores the selected row's bId as the answer. An existing record for this exam, group, question
   * and user is updated. Otherwise a record is inserted that also holds the current play count.
   */
  public void saveAnswers(Context context, long examId, Exam exam, View nowSelected){
    ArrayList list = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId() , exam.getbId() ,exam.getQuestionId(), userSignId);
    System.out.println("answers size is " + list.size());

    if ( list.size() > 0){
      System.out.println("更新了");
      // Update changes only the answer value. It does not touch the stored play count.
      Tools.updateAnswerWithExamIdAndTestId(context, examId + "", exam.getGroupId() , exam.getbId(), exam.getQuestionId(), userSignId, "" + ((SelectAnswerModel)nowSelected.getTag()).getbId()  );
    }else{
      System.out.println("新增了");
      Tools.insertAnswer(context, examId + "", exam.getGroupId() , exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),  exam.getQuestionListModel().getQuestionDto().getTypeCode(),  "" + nowPlayTime,  "" + ((SelectAnswerModel)nowSelected.getTag()).getbId() );
    }
  }

  /**
   * Stores nowPlayTime for this question. It updates an existing record or inserts one without an
   * answer.
   */
  public void saveAnswerCount(Context context, long examId, Exam exam){

    ArrayList list = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId() , exam.getbId() ,exam.getQuestionId(), userSignId);
    System.out.println("answers size is " + list.size());

    if ( list.size() > 0){
      System.out.println("更新了");
      // Called after each counted play and from the reveal button, so the stored count follows
      // nowPlayTime.
      Tools.updateAnswerCountWithExamIdAndTestId(context, examId + "", exam.getGroupId() , exam.getbId(), exam.getQuestionId(), userSignId ,  "" + nowPlayTime  );
    }else{
      System.out.println("新增了");
      Tools.insertAnswerCount(context, examId + "", exam.getGroupId() , exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),  exam.getQuestionListModel().getQuestionDto().getTypeCode(),  "" + nowPlayTime);
    }

  }

  /**
   * Like saveAnswers but with a comma-joined id string. A new record gets "-1" in the slot where
   * saveAnswers passes the play count.
   */
  public void saveMutilpleAnswers(Context context, long examId, Exam exam, String answerIds){
    ArrayList list = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId() , exam.getbId() ,exam.getQuestionId(), userSignId);
    System.out.println("answers size is " + list.size());

    if ( list.size() > 0){
      System.out.println("更新了");
      Tools.updateAnswerWithExamIdAndTestId(context, examId + "", exam.getGroupId() , exam.getbId(), exam.getQuestionId(), userSignId, answerIds  );
    }else{
      System.out.println("新增了");
      Tools.insertAnswer(context, examId + "", exam.getGroupId() , exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),  exam.getQuestionListModel().getQuestionDto().getTypeCode(),  "-1", answerIds);
    }
  }


  //updateUi
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // What 1 shows plays left: with playTime 3 and nowPlayTime 1 the label becomes "X 2". What 2
      // shows the unlimited text.
      switch (msg.what) {
        case 1:
          soundPlayTimeTextView.setText("X " + (playTime - nowPlayTime));
          break;
        case 2:
          soundPlayTimeTextView.setText("不限播放次数");
          break;
      }
    }
  };

  /**
   * Restores a play count from a string and refreshes the label. A non-numeric value makes
   * Integer.parseInt throw NumberFormatException.
   */
  public void setCount(String times) {
    nowPlayTime = Integer.parseInt(times);

    // The label is null until createTextSelectExam has run. In that case only the count is stored.
    if (null != soundPlayTimeTextView){

      if (playTime <= 0){
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);
      }else{
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
      }
    }
  }

  public View getNowSelected(){
    return nowSelected;
  }


  /**
   * Stops and releases any existing player before creating a new one, so this instance holds only
   * one player. The new player calls back into this class.
   */
  private void initPlayer(String url , TextView textView){
    if (null != player ){
      player.stop();
      player.release();
      player = null;
    }

    player = new MP3RadioStreamPlayer();
    player.setUrlString(url);
    player.setDelegate(this);
    long duration = player.getDuration();
    if (null != textView){
      // The duration is divided by 1,000,000 with integer division. For example, 5,400,000 is
      // shown as "5's".
      textView.setText((duration/1000000) + "'s");
    }
  }

  /**
   * Stops and releases the player. The field stays null until initPlayer runs again.
   */
  public void stopPlayer(){
    if (null != player ){
      player.stop();
      player.release();
      player = null;;
    }
  }

  /**
   * Toggles playback: when isCanPlay is true it starts playing, otherwise it stops. With a limit,
   * each start raises and saves the count before the callbacks can refresh the label.
   */
  public void playSountOnClicked(View view){

    if (playTime <= 0){
      if (isCanPlay){
        isCanPlay = false;
        play();
      }else{
        player.stop();
      }
    }else{
      if (isCanPlay){

        // With playTime 2, the first two starts raise the count to 1 and then 2. The third tap
        // only shows the toast.
        if (nowPlayTime < playTime){
          nowPlayTime++;
          isCanPlay = false;
          play();
          saveAnswerCount(context, examId, exam);
        }else{
          Tools.showToast(context, "已达到规定播放次数");
        }
      }else{
        player.stop();
      }
    }
  }

  /**
   * play does not change isCanPlay itself. Callers clear it first and the delegate callbacks reset
   * it.
   */
  private void play(){
    try {
      player.play();
      // The speaker animation starts only if player.play() returned without an IOException.
      animationDrawable.start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRadioPlayerBuffering(MP3RadioStreamPlayer mp3RadioStreamPlayer) {

  }

  /**
   * Keeps further taps in stop mode while audio plays.
   */
  @Override
  public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
    isCanPlay = false;
  }

  @Override
  public void onRadioPlayerStopped(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
    isCanPlay = true;
    // Showing frame 0 before stopping returns the speaker to its first image instead of the frame
    // it was on.
    animationDrawable.selectDrawable(0);
    animationDrawable.stop();
    // The label goes through the handler, which delivers it on the looper bound when this object
    // was constructed.
    if (null != soundPlayTimeTextView){

      if (playTime <= 0){
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);
      }else{
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
      }
    }
  }

  @Override
  public void onRadioPlayerError(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
    // An error only makes play possible again. It leaves the animation and the label unchanged.
    isCanPlay = true;
  }

  /**
   * Returns the field itself, so the caller sees the list that createTextSelectExam filled.
   */
  public ArrayList getSelectAnswerList(){
   return selectAnswerList;
  }
}
