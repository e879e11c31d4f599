/*
 * Fills each row of a list of broadcast messages. The row layout is inflated from the resource id
 * given at construction, or a recycled row is reused, and then the send time is shown as HH:mm
 * next to the message text.
 */
package com.aldetia.artplatform.ui.test.rtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldetia.artplatform.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Rows of the proctor's messages: send time (HH:mm) and text. */
public class BoardcastListAdapter extends ArrayAdapter<BoardcastModel> {
    /**
     * Kept here because the layout id passed to the superclass can't be read back.
     */
    private final int resource;

    public BoardcastListAdapter(Context context, int resource, List<BoardcastModel> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list provides one. Otherwise the row is inflated
        // without attaching it, because the list attaches it.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        BoardcastModel model = getItem(position);
        ((TextView) view.findViewById(R.id.boardcast_item_time)).setText(new SimpleDateFormat("HH:mm").format(new Date(model.getSendTime())));
        ((TextView) view.findViewById(R.id.boardcast_item_text)).setText(model.getContent());
        return view;
    }
}
