/*
 * Shows each HomeNews as a row with an image, a title and a date. Each getView call starts a new
 * background thread to download the image. A Handler created on the calling thread gets a message
 * when the bitmap is ready and sets it on that row's ImageView.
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
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends ArrayAdapter{
    private final int resourceId;

    public HomeAdapter(Context context, int textViewResourceId,
                       List<HomeNews> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final HomeNews homeNews = (HomeNews) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        final ImageView homeNewsImage = (ImageView) view.findViewById(R.id.home_news_image);
        //URL 无法在UI线程中访问，所以要开启一个子线程

        //通过Handler异步处理
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // A Handler made with no arguments is bound to the looper of the thread running getView,
        // so handleMessage runs there and can update the ImageView.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                //渲染图片
                homeNewsImage.setImageBitmap(bitmaps.get(0));
            }
        };
        // The worker adds the bitmap to the shared list before sending the message, so
        // handleMessage finds it at index 0. A new thread starts every time getView runs for a
        // row.
        new Thread(new Runnable(){
            public void run(){
                //获取图片
                Bitmap bitmap = Tools.getBitmapFromURL(homeNews.getImage());
                Message msg = new Message();
                bitmaps.add(bitmap);
                handler.sendMessage(msg);
            }
        }).start();

        TextView title = (TextView) view.findViewById(R.id.home_news_title);
        title.setText(homeNews.getTitle());
        TextView date = (TextView) view.findViewById(R.id.home_news_date);
        date.setText(homeNews.getDate());
        return view;
    }
}
