/*
 * Shows the keyboard mask image in a zoomable view, with a standby button and, unless the mask
 * angle is "0", a button that flips the mask left to right. Each flip click decodes the drawable
 * again and switches between the original and a mirrored copy, tracked by one shared flag. The
 * standby button only notifies the callback.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.wuzy.photoviewex.PhotoView;

public class RecordMask {
    private Context context;
    private RecordMaskCallback callback;
    private TextView mask_angle_button;
    private boolean isHorizontal;

    private String maskAngle;

    public RecordMask(Context context, RecordMaskCallback callback, boolean isHorizontal, String maskAngle) {
        this.context = context;
        this.callback = callback;
        this.isHorizontal = isHorizontal;
        this.maskAngle = maskAngle;
    }

    public View init() {
        View view;
        if (isHorizontal) {
            view = LayoutInflater.from(context).inflate(R.layout.record_mask_horizontal, null);
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.record_mask, null);
        }

        PhotoView record_mask_image = (PhotoView) view.findViewById(R.id.record_mask_image);
        mask_angle_button = (TextView) view.findViewById(R.id.mask_angle_button);

        // Only "0" (in any case) hides the flip button; any other value shows it.
        if (maskAngle.equalsIgnoreCase("0")) {
            mask_angle_button.setVisibility(View.GONE);
        } else {
            mask_angle_button.setVisibility(View.VISIBLE);
        }

        // A one-element array so the click listener can change it; true means the mirrored copy is
        // showing.
        final boolean[] isScale = {false};
        mask_angle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is decoded again on every click, and the blank target with the same
                // size and config is created even when the original is shown.
                Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.keyboard_mask);
                Bitmap disBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());

                /// 判断是否为左右镜像过的
                if (isScale[0]) {
                    System.out.println("-------------------true");
                    isScale[0] = false;
                    Glide.with(context).load(srcBitmap).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(record_mask_image);
                } else {
                    isScale[0] = true;
                    // 画布
                    Canvas canvas = new Canvas(disBitmap);
                    // 矩阵
                    Matrix m = new Matrix();
                    // 左右镜像反转
                    m.setScale(-1, 1); //镜像水平翻转
                    // 偏移量
                    m.postTranslate((srcBitmap).getWidth(), 0);
                    // 画图片
                    canvas.drawBitmap(srcBitmap, m, new Paint());
                    // The scale of -1 maps x to -x, which moves the picture left of the canvas,
                    // and the translation by the width brings it back: with width 100, pixel 10
                    // lands at 90.
                    Glide.with(context).load(disBitmap).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(record_mask_image);
                }
            }
        });

        // The first image is the unmirrored drawable, which matches isScale starting as false.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.keyboard_mask);

        Glide.with(context).load(bitmap).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(record_mask_image);

        TextView mask_standby_button = (TextView) view.findViewById(R.id.mask_standby_button);

        mask_standby_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMaskStandbyCallback();
            }
        });

        return view;
    }
}
