/*
 * Builds each row anew on every getView call, so each row's click listeners hold the position it
 * was built for. A missing image starts fetch on a worker thread. That thread sets only the seal's
 * bitmap and posts notifyDataSetChanged to the main thread, where the redraw picks the bitmap up.
 */
package com.renlelio.eseal.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.eseal.ESealSDK.R;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ESSealVo;
import com.renlelio.eseal.interfaces.ESAdapterCallBack;
import com.renlelio.eseal.util.ESealUtils;
import com.renlelio.eseal.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's seal images. A row shows the image (drawn here, or fetched once from its URL), marks the selected
 * (default) one, and reports Constant.CHECK (set as default) or Constant.DELETE with its position to the callback.
 */
public class SignPictureAdapter extends BaseAdapter {
    private final Context context;
    private final List<ESSealVo> sealList;
    /**
     * Seals whose fetch has started; none is ever removed, so each seal is fetched at most once
     * per adapter, whether the fetch failed or not.
     */
    private final List<ESSealVo> fetching = new ArrayList<ESSealVo>();
    /**
     * 0 means no default yet, as addSeal checks.
     */
    private int selectedId;
    /**
     * Needed before any row is clicked: both click listeners call it without a null check.
     */
    private ESAdapterCallBack callBack;

    /**
     * A null list (no seal query before the screen) starts empty.
     */
    public SignPictureAdapter(Context context, List<ESSealVo> sealList, int selectedId) {
        this.context = context;
        // A given list is kept, not copied, so adds and removes here change the caller's list too.
        this.sealList = sealList != null ? sealList : new ArrayList<ESSealVo>();
        this.selectedId = selectedId;
    }

    public void setCallBack(ESAdapterCallBack callBack) {
        this.callBack = callBack;
    }

    public List<ESSealVo> getSealList() {
        return sealList;
    }

    /**
     * Later seals move up one place; rows already built keep their old positions until getView
     * runs for them again.
     */
    public void removeSealAt(int position) {
        sealList.remove(position);
    }

    public void setSelectedId(int imgId) {
        selectedId = imgId;
    }

    /**
     * The first seal of a user becomes the selected one, as the server makes it the default.
     */
    public void addSeal(ESSealVo seal, int imgId) {
        sealList.add(seal);
        // Example: with no default (0), adding a seal with imgId 7 makes 7 the default; a later
        // seal with imgId 9 leaves it at 7.
        if (selectedId == 0) {
            selectedId = imgId;
        }
    }

    @Override
    public int getCount() {
        return sealList.size();
    }

    @Override
    public Object getItem(int position) {
        return sealList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ESSealVo seal = sealList.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = new ImageView(context);
        if (seal.getBitmap() != null) {
            image.setImageBitmap(seal.getBitmap());
        } else {
            // The row shows an empty image until the redraw that fetch posts.
            fetch(seal);
        }
        // Width 0 with weight 1 gives the image whatever width the label and the 40dp delete
        // button leave.
        row.addView(image, new LinearLayout.LayoutParams(0, ESealUtils.dpToPx(context, 80), 1));
        TextView check = new TextView(context);
        // Only the mark is drawn here; a CHECK click changes nothing until the caller calls
        // setSelectedId and redraws.
        check.setText(seal.getImgId() == selectedId ? "默认" : "设为默认");
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callBack(Constant.CHECK, position);
            }
        });
        row.addView(check);
        Button delete = new Button(context);
        delete.setBackgroundResource(R.drawable.ico_del);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callBack(Constant.DELETE, position);
            }
        });
        int side = ESealUtils.dpToPx(context, 40);
        row.addView(delete, new LinearLayout.LayoutParams(side, side));
        return row;
    }

    /**
     * Fetches a listed seal's image once, off the main thread; the rows are drawn again when it is there.
     */
    private void fetch(final ESSealVo seal) {
        if (seal.getImgUrl() == null || fetching.contains(seal)) {
            return;
        }
        fetching.add(seal);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(seal.getImgUrl()).openStream()) {
                    seal.setBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    LogUtil.log("----加载签名图片失败-----", seal.getImgUrl() + ":" + e);
                }
                // Posted even after a failure; the redraw finds the seal in fetching and does not
                // fetch again, so it cannot loop.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
