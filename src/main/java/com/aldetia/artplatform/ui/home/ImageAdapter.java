/*
 * Binds banner entries to full-size, stretched ImageViews for the Banner carousel. Each image is
 * downloaded on its own thread and shown from a Handler.
 */
package com.aldetia.artplatform.ui.home;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldetia.artplatform.ui.result.HomePageResult;
import com.aldetia.artplatform.ui.utils.Tools;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

//轮播适配器
public class ImageAdapter  extends BannerAdapter<HomePageResult.BannerInfo, ImageAdapter.BannerViewHolder> {
    public ImageAdapter(List<HomePageResult.BannerInfo> mDatas) {
        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        super(mDatas);
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Because of FIT_XY, each image is stretched to fill the slide, and its aspect ratio is
        // not kept.
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ImageView) imageView).setScaleType(ImageView.ScaleType.FIT_XY);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, HomePageResult.BannerInfo data, int position, int size) {
        // the bitmap is loaded on a worker thread and handed to the handler for display
        ArrayList<Bitmap> list = new ArrayList();
        // Tagging the view with its entry lets the handler drop a bitmap that arrives after the
        // holder was rebound to another entry. The check compares references, not contents.
        holder.imageView.setTag(data);
        // The no-argument Handler binds to the looper of the thread running onBindView, so
        // handleMessage sets the bitmap on that thread rather than on the worker.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (holder.imageView.getTag() != data) {
                    return;
                }
                holder.imageView.setImageBitmap(list.get(0));
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = Tools.getBitmapFromURL(data.getImgUrl());
                Message msg = new Message();
                // The bitmap is added before sendMessage, so list.get(0) already holds it when
                // handleMessage runs.
                list.add(b);
                handler.sendMessage(msg);
            }
        }).start();

    }


    /**
     * Holds the single ImageView created in onCreateHolder.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        //继承RecyclerView.ViewHolder 需要super(view) 否则会报错
        public BannerViewHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
