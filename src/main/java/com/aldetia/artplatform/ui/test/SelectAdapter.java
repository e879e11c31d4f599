/*
 * Adapter that draws each recorded-video file name as a row: cover frame, run number, duration,
 * recording time read from the name, a selection marker and a play button. Tapping the selection
 * area opens a confirm dialog. Confirming resets every marker collected so far, marks the tapped
 * one, updates initSelect and reports the name through onSelectCallback. The play button reports
 * the row's name through onSelectPlayVideoCallback.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends ArrayAdapter {
    private final int resourceId;
    private String select;
    private final Context context;
    /**
     * Holds marker ImageViews, not names, and grows by one on every getView call, including
     * repeated calls for the same row.
     */
    private List selectList;
    /**
     * Currently chosen file name, compared case-insensitively with each row; it must be non-null.
     */
    private String initSelect;
    private SelectCallback callback;
    public SelectAdapter(Context context,SelectCallback callback, int textViewResourceId, List objects, String initSelect) {
        super(context, textViewResourceId, objects);
        this.resourceId = textViewResourceId;
        this.context = context;
        this.initSelect = initSelect;
        selectList = new ArrayList();
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Overwritten on every call; the click handlers read view tags instead, so each row keeps
        // its own name.
        select = (String)getItem(position);
        System.out.println("------------select is "+select);
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        ImageView coverImg = (ImageView)view.findViewById(R.id.video_frame_image);
        // Path is SAVEPATH/dir/name, with dir taken from the application's current exam.
        String videoPath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + select;
        // frame(0) makes Glide decode the video's first frame as the cover image.
        RequestOptions requestOptions = new RequestOptions().frame(0);
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(videoPath).into(coverImg);
        TextView tv = (TextView)view.findViewById(R.id.record_title_text);
        // Position is zero-based, so row 0 shows run 1.
        tv.setText("第 "+(position+1)+" 次录制");
        String duration = Tools.getLocalVideoDuration(videoPath);
        // Formatted only when non-empty; otherwise the raw value is shown.
        if(duration!=null && !duration.equalsIgnoreCase("")){
            duration=Tools.formatDuring(duration);
        }
        tv = (TextView)view.findViewById(R.id.record_duration_text);
        tv.setText("录制时长："+duration);
        tv = (TextView)view.findViewById(R.id.record_time_text);
        // The name must be epoch milliseconds plus ".mp4" (for example "123.mp4" gives 123 ms), or
        // parseLong throws.
        tv.setText("录制时间："+DateTools.longToString(Long.parseLong(select.replace(".mp4","")),"yyyy/MM/dd HH:mm"));
        RelativeLayout reLayout = (RelativeLayout)view.findViewById(R.id.select_video_select_layout);
        reLayout.setTag(select);
        reLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's first child is taken as the marker to highlight.
                ImageView imageView = (ImageView)((RelativeLayout)v).getChildAt(0);
                showDialog(imageView,v);
            }
        });
        ImageView imageView = (ImageView)view.findViewById(R.id.select_video_select);
        imageView.setTag(select);
        // Only the matching row is set to selected here; the others keep the layout's default
        // background.
        if(initSelect.equalsIgnoreCase(select))
            imageView.setBackground(context.getResources().getDrawable(R.drawable.selected));
        selectList.add(imageView);
        ImageView play_image = (ImageView)view.findViewById(R.id.record_play_image);
        play_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker's tag is this row's file name.
                callback.onSelectPlayVideoCallback((String)imageView.getTag());
            }
        });
        return view;
    }

    private void showDialog(final ImageView image, final View selectView){
        View popupView = LayoutInflater.from(context).inflate(R.layout.one_btn_dialog_layout,null,false);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(popupView).create();
        TextView title = (TextView) popupView.findViewById(R.id.alert_Title_text);
        title.setText("选择本视频作为考试答案");
        Button btn = (Button) popupView.findViewById(R.id.btn_agree_high_opion);
        btn.setText("确定");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                1、所有按钮恢复为未选中状态
                for(int i=0;i<selectList.size();i++){
                    ImageView img = (ImageView)selectList.get(i);
                    img.setBackground(context.getResources().getDrawable(R.drawable.unselected));
                }
//                2、响应的按钮状态选中,并更新数据库，
                image.setBackground(context.getResources().getDrawable(R.drawable.selected));
                // The selection layout's tag carries the file name set in getView.
                initSelect = (String)selectView.getTag();
                callback.onSelectCallback((String)selectView.getTag());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // The context must be a SelectActivity for this cast. Width is three quarters of the
        // display, divided first: 1081/4 = 270, times 3 = 810.
        alertDialog.getWindow().setLayout(((SelectActivity)context).getWindowManager().getDefaultDisplay().getWidth()/4*3, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
}
