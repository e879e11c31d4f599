/*
 * Binds AcgOrganization items to list rows, showing the name and, when a logo string is present, a
 * bitmap loaded off the calling thread. A worker thread fetches the bitmap into a one-element
 * list, then sends an empty message to a Handler made in getView, and the Handler sets the image
 * on that thread.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class AcgOrganizationAdapter extends ArrayAdapter {

    private final int resourceId;
    private Context context;

    public AcgOrganizationAdapter(Context context, int textViewResourceId, List<AcgOrganization> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The raw ArrayAdapter's getItem returns Object, hence the cast.
        AcgOrganization acgOrganization = (AcgOrganization) getItem(position); // 获取当前项的机构实例
        // A fresh row is inflated on every call and convertView is not used, so each call starts
        // its own logo load.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);//实例化一个对象

        TextView orgName = view.findViewById(R.id.org_name);
        orgName.setText(acgOrganization.getName());

        ImageView userImage = view.findViewById(R.id.org_image);
        // The second and third tests both match the empty string. In either case, GONE removes the
        // image from the row layout.
        if (acgOrganization.getOrgAppLogo() == null ||
                acgOrganization.getOrgAppLogo().equalsIgnoreCase("") ||
                acgOrganization.getOrgAppLogo().isEmpty()) {
            userImage.setVisibility(View.GONE);
        } else {
            // Carries the bitmap from the worker thread to the Handler, because the message itself
            // holds no data.
            final List<Bitmap> bmp = new ArrayList<>();
            // 匿名内部类，复写此方法
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    userImage.setImageBitmap(bmp.get(0));
                }
            };
            new Thread(new Runnable() {
                public void run() {
                    Bitmap courseImage = Tools.getBitmapFromURL(acgOrganization.getOrgAppLogo());
                    Message msg = new Message();
                    // The bitmap is added before the message is sent, so get(0) in handleMessage
                    // always finds it.
                    bmp.add(courseImage);
                    handler.sendMessage(msg);
                }
            }).start();
        }

        return view;
    }

}
