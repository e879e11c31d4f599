/*
 * Shows each ChoiceExam as a row with only its name, using the layout id given to the constructor.
 */
package com.aldetia.artplatform.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldetia.artplatform.R;

import java.util.List;

public class ChoiceExamAdapter extends ArrayAdapter{

    private final int resourceId;
    private Context context;
    private String selectType;

    public ChoiceExamAdapter(Context context, int textViewResourceId,
                             List<ChoiceExam> objects, String selectType) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resourceId = textViewResourceId;
        this.selectType = selectType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ChoiceExam exam = (ChoiceExam) getItem(position);
        // Inflates a new row on every call instead of reusing convertView. The layout must contain
        // an org_name TextView, or setText fails on null.
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        TextView name =  view.findViewById(R.id.org_name);

        name.setText(exam.getName());
        return view;
    }
}
