package com.renlelio.eseal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlelio.eseal.util.ESealUtils;
import com.renlelio.eseal.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a PDF, one picture each from its URL. Each page is one RelativeLayout kept for the adapter's life, so
 * the seal frames added to a page stay on it and getView(i, null, null) gives them back. A page is as wide as the
 * screen less 20dp and as high as an A4 page of that width; its picture, loaded off the main thread, is child 0.
 */
public class PictureGalleryAdapter extends BaseAdapter {
    private final List<RelativeLayout> pages = new ArrayList<RelativeLayout>();

    public PictureGalleryAdapter(Context context, List<String> pageUrls) {
        int width = ESealUtils.getContentWidth(context);
        for (String url : pageUrls) {
            RelativeLayout page = new RelativeLayout(context);
            page.setLayoutParams(new AbsListView.LayoutParams(width, width * 297 / 210));
            ImageView picture = new ImageView(context);
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            page.addView(picture, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            loadPicture(url, picture);
            pages.add(page);
        }
    }

    /**
     * A page whose picture can't be had (no URL, no answer) stays blank.
     */
    private static void loadPicture(final String url, final ImageView picture) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            picture.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    LogUtil.log("----加载页面图片失败-----", url + ":" + e);
                }
            }
        }).start();
    }

    public void addViewToPage(View view, int page) {
        pages.get(page).addView(view);
    }

    public void removeViewFromPage(int page, View view) {
        pages.get(page).removeView(view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return pages.get(position);
    }
}
