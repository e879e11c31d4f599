/*
 * Builds the rows of an exam list in which some items are group headers and the rest are exam
 * questions with images and upload state. An item whose text appears in listTag is drawn as a
 * disabled header row; every other item gets a full row. For those rows, getView parses the
 * question JSON, turns each placeholder in its message into an inline image loaded from local
 * storage, and shows the recording or upload status. A pre-draw listener records the measured
 * width of a question TextView in a field shared by all rows, and later rows use it to cap image
 * widths.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.StringQuestionElementModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.utils.CenterAlignImageSpan;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExamAdapter extends ArrayAdapter {
    private final int resourceId;
    private List<String> listTag = null;
    /**
     * Shared by every row and overwritten by each row's pre-draw listener, so it holds the width
     * of the last question view drawn, or 0 before any has been drawn.
     */
    private int TextViewwidth;//获取实际的可用宽度

    public ExamAdapter(Context context, int textViewResourceId,
                     List<Exam> objects,List<String> listTag) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.listTag = listTag;
    }

    // 重写，判断指定位置的listitem是否可用
    @Override
    public boolean isEnabled(int position)
    {
        Exam exam = (Exam) getItem(position);
        if(listTag.contains(exam.getText()))
            return false;
        return super.isEnabled(position);
    }

    /**
     * convertView is never reused, so every call inflates a fresh row. Header rows return early
     * with only their text filled in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Exam exam = (Exam) getItem(position);

        if(listTag.contains(exam.getText()))
        {
            LayoutInflater inflater = LayoutInflater
                    .from(getContext());
            View view = inflater.inflate(
                    R.layout.activity_exam_list_tag, null);
            TextView tag = (TextView) view.findViewById(R.id.group_list_item_text);
            tag.setText(exam.getText());
            return view;
        }
        // 将布局资源文件创建为View
        View view;
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);

            RelativeLayout exam_progress_layout = (RelativeLayout) view.findViewById(R.id.exam_progress_layout);
            RelativeLayout exam_status_layout = (RelativeLayout) view.findViewById(R.id.exam_status_layout);
            TextView exam_status_text = (TextView) view.findViewById(R.id.exam_status_text);
            ProgressBar exam_progress = (ProgressBar) view.findViewById(R.id.exam_progress);
            TextView exam_progress_text = (TextView) view.findViewById(R.id.exam_progress_text);
            TextView examName = (TextView) view.findViewById(R.id.exam_text);
            TextView exam_answer_count_text = (TextView) view.findViewById(R.id.exam_answer_count_text);
            ImageView exam_movie_icon = (ImageView) view.findViewById(R.id.exam_movie_icon);
            TextView block = (TextView) view.findViewById(R.id.block);

            // A negative answer count hides the count, the icon and the block view. Zero or more
            // shows "x N", e.g. "x 3".
            if(exam.getAnswerCount()>=0)
            {
                exam_answer_count_text.setText("x "+exam.getAnswerCount());
                exam_movie_icon.setVisibility(View.VISIBLE);
                block.setVisibility(View.VISIBLE);
            }
            else
            {
                exam_answer_count_text.setVisibility(View.INVISIBLE);
                exam_movie_icon.setVisibility(View.INVISIBLE);
                block.setVisibility(View.INVISIBLE);
            }

            AppCompatTextView record_button = (AppCompatTextView) view.findViewById(R.id.record_button);
            // Storing the Exam on the button lets code that receives the button get back the row's
            // item.
            record_button.setTag(exam);

            ViewTreeObserver vto = examName.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener on the first pre-draw makes it run once per view.
                    // Returning true lets that draw go ahead.
                    examName.getViewTreeObserver().removeOnPreDrawListener(this);
                    TextViewwidth = examName.getWidth();
                    return true;
                }
            });

        Gson gson = new Gson();
        // The question text is itself JSON, holding a message with placeholders and a list of
        // image elements.
        StringQuestionModel stringQuestionModel = gson.fromJson(exam.getQuestionListModel().getQuestionDto().getQuestion(), StringQuestionModel.class);

        ArrayList<StringQuestionElementModel> elements = stringQuestionModel.getElement();
        String msg = stringQuestionModel.getMsg();

        char[] chars = msg.toCharArray();
        StringBuilder msgBuilder = new StringBuilder();

        // 每个图片占位符后换行
        for(int i = 0;i < chars.length;i++){
            if(chars[i] == '{'){
                msgBuilder.append(chars[i]);
            } else if(chars[i] == '}'){
                msgBuilder.append(chars[i]);
                msgBuilder.append("\n");
            } else {
                msgBuilder.append(chars[i]);
            }
        }

        System.out.println("StringBuilder is " + msgBuilder);

        SpannableString ss = new SpannableString(msgBuilder);
        String spanText = ss.toString();

        int startIndex = 0;
        for(int i = 0;i < elements.size();i++){
            String elementImg = elements.get(i).getContent();
            // Only the part after the last '/' is kept, so the image is looked up by file name
            // under the exam's save path and dir.
            String fileName = elementImg.substring(elementImg.lastIndexOf("/")+1);
            Bitmap bitmap = Tools.getNativeImage(exam.getSavePath()+"/"+exam.getDir()+"/"+fileName);

            Drawable drawable = new BitmapDrawable(bitmap);
            int width = drawable.getIntrinsicWidth();
            // TextViewwidth is only set once a row has been laid out, so on the first pass it is
            // still 0. In that case the image width is left unclamped.
            if(TextViewwidth > 0 && width > TextViewwidth){
                width = TextViewwidth;
            }

            // The height is always 100 pixels and the width is the intrinsic width, possibly
            // capped, so the drawable is stretched into that box.
            drawable.setBounds(0, 0,width, 100);
            CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, 2);
            // Searching from startIndex pairs elements with placeholders in order. For
            // "{a}\n{b}\n", the first element spans 0–3 and startIndex becomes 3. The second finds
            // '{' at 4 and spans 4–7. Each span covers '{' and the two characters after it.
            startIndex = spanText.indexOf("{",startIndex);
            ss.setSpan(span,startIndex,startIndex+3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            startIndex += 3;
            // The line spacing (extra 1, multiplier 1.5) is set only when there is at least one
            // element. Repeating it in each pass sets the same values again.
            examName.setLineSpacing(1f,1.5f);
        }

        examName.setText(ss);

        // Status "-1" shows the status area with "not recorded". "0" shows upload progress. "1"
        // shows "upload succeeded" in green. Any other status leaves the layout as inflated.
        if(exam.getStatus().equalsIgnoreCase("-1")) {
            exam_progress_layout.setVisibility(View.INVISIBLE);
            exam_status_layout.setVisibility(View.VISIBLE);
            exam_status_text.setText("未录制");
        }
        else if(exam.getStatus().equalsIgnoreCase("0")) {
            // By default the "0" status shows only the text "preparing upload", with the bar
            // hidden.
            exam_progress_layout.setVisibility(View.VISIBLE);
            exam_progress.setVisibility(View.GONE);
            exam_status_layout.setVisibility(View.INVISIBLE);
            exam_progress_text.setText("准备上传 ");
            // The bar appears only when both sizes are nonzero and not equal. A finished or
            // not-yet-started upload keeps the "preparing upload" text. Integer.parseInt throws on
            // any size string that is not an integer.
            if ((Integer.parseInt(exam.getCurrentSize())) != 0 && Integer.parseInt(exam.getTotalSize()) != 0) {
                if(Integer.parseInt(exam.getCurrentSize()) != Integer.parseInt(exam.getTotalSize())) {
                    exam_progress_layout.setVisibility(View.VISIBLE);
                    exam_progress.setVisibility(View.VISIBLE);
                    exam_status_layout.setVisibility(View.INVISIBLE);
                    exam_progress.setMax(Integer.parseInt(exam.getTotalSize()));
                    exam_progress.setProgress(Integer.parseInt(exam.getCurrentSize()));
                    System.out.println("================="+Long.parseLong(exam.getCurrentSize())+"=========="+Long.parseLong(exam.getTotalSize())+"===========");
                    // The percentage is computed in float and then truncated. For example, 250 of
                    // 1000 gives 0.25 × 100 = 25, shown as "uploading 25%".
                    exam_progress_text.setText("正在上传 " + (int) ((Float.parseFloat(exam.getCurrentSize()) / Float.parseFloat(exam.getTotalSize())) * 100) + "%");
                }
            }
        }
        else if(exam.getStatus().equalsIgnoreCase("1")){
            exam_progress_layout.setVisibility(View.INVISIBLE);
            exam_status_layout.setVisibility(View.VISIBLE);
            exam_status_text.setText("上传成功");
            exam_status_text.setTextColor(getContext().getResources().getColor(R.color.green));
        }
        System.out.println("exam name is " + exam.getText() + " and  currentSize is " + exam.getCurrentSize());
        return view;
    }

}
