/*
 * Renders one row per Organization: its name, one of two labels chosen by the type string, and a
 * logo downloaded off the main thread. getView inflates a fresh row on each call. When a logo URL
 * exists, it starts a worker thread that fetches the bitmap and hands it to a Handler, which sets
 * it on that row's ImageView.
 */
package com.aldetia.artplatform.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter extends ArrayAdapter {
    private final int resourceId;
    private Context context;
    /**
     * Compared case-insensitively to "exam" in getView; any other value shows the test label.
     */
    private String selectType;

    public OrganizationAdapter(Context context, int textViewResourceId, List<Organization> objects, String type) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resourceId = textViewResourceId;
        selectType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Organization org = (Organization) getItem(position);
        // convertView is not reused, so each call inflates a new row and starts a new download.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView name = (TextView) view.findViewById(R.id.org_name);
        name.setText(org.getName());

        RelativeLayout testLable = (RelativeLayout) view.findViewById(R.id.test_lable);
        TextView elLable = (TextView) view.findViewById(R.id.enroll_label);

        // INVISIBLE rather than GONE keeps the hidden label's space, so rows look the same width
        // whichever label shows.
        if (selectType.equalsIgnoreCase("exam")) {
            elLable.setVisibility(View.VISIBLE);
            testLable.setVisibility(View.INVISIBLE);
        } else {
            elLable.setVisibility(View.INVISIBLE);
            testLable.setVisibility(View.VISIBLE);
        }

        final ImageView userImage = (ImageView) view.findViewById(R.id.org_image);
        // With no logo URL, the image view is removed from the layout entirely.
        if (org.getOrgAppLogo() == null || org.getOrgAppLogo().equalsIgnoreCase("") || org.getOrgAppLogo().isEmpty()) {
            userImage.setVisibility(View.GONE);
        } else {
            // The list carries the bitmap from the worker thread to the handler. The message has
            // no payload, so handleMessage reads index 0.
            final ArrayList<Bitmap> bitmaps = new ArrayList<>();

            // The Handler is created in getView on the main thread, so it is bound to the main
            // looper and setImageBitmap runs on the UI thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bitmap bitmap = bitmaps.get(0);
                    userImage.setImageBitmap(bitmap);
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = Tools.getBitmapFromURL(org.getOrgAppLogo());
                    Message message = new Message();
                    bitmaps.add(bitmap);
                    handler.sendMessage(message);
                }
            }).start();
        }

        return view;
    }
}
