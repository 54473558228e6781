/*
 * Lists a user's signature images and lets them add, delete or choose the default one, sending
 * each change to the server through SealServiceImpl. The list starts from the static
 * ESealSignManager.sealList and the sealId, userId, businessCode and imgId intent extras; after
 * that, the adapter's own list is read back before each decision. Adding launches
 * ESHandwriteSignActivity after registering handwriteHandler, which takes the drawn bitmap,
 * encodes it as Base64 and uploads it. Leaving through the return icon or the back key sends the
 * current sealId to the static Handler set through setHandler.
 */
package com.renlelio.eseal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.eseal.ESealSDK.R;
import com.renlelio.eseal.adapter.SignPictureAdapter;
import com.renlelio.eseal.net.SealService;
import com.renlelio.eseal.net.ResultCallback;
import com.renlelio.eseal.net.impl.SealServiceImpl;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ESSealVo;
import com.renlelio.eseal.bean.ElectronicSignResult;
import com.renlelio.eseal.bean.NetResultVo;
import com.renlelio.eseal.interfaces.ESAdapterCallBack;
import com.renlelio.eseal.service.impl.ESealSignManager;
import com.renlelio.eseal.util.ESealUtils;
import com.renlelio.eseal.util.LogUtil;
import com.renlelio.eseal.util.LoadingDialog;

import java.util.List;

public class ESShowImgViewActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private ImageView iv_tp_return;
    private TextView tv_hand_sign, tv_tpx_title;
    private ElectronicSignResult electronicSignResult;
    List<ESSealVo> esList;
    /**
     * Shared across instances; each server call shows it and both its success and failure
     * callbacks dismiss it.
     */
    private static LoadingDialog loadingDialog = new LoadingDialog();
    private ShowDiolog diolog;
    private SignPictureAdapter signPictureAdapter;
    /**
     * Holds the most recently drawn signature; it is uploaded and also stored on the new list
     * entry.
     */
    public static Bitmap signBitmap;
    /**
     * Starts as the intent extra and is replaced by the sealId returned from a successful upload.
     */
    private String sealId;
    private String userId;
    private String businessCode;
    private static Handler mHandler;

    /**
     * ESHandwriteSignActivity calls handleMessage on this directly from its confirm click, so the
     * upload starts before that screen finishes.
     */
    Handler handwriteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.HANDWRITESIGNCODE) {
                LogUtil.log("----手写签名-----", "返回成功");
                electronicSignResult = (ElectronicSignResult) msg.obj;
                signBitmap = electronicSignResult.getPathView().getBitMap();
                saveSealImg();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * position indexes esList, which the delete callback refreshes from the adapter before showing
     * the dialog. On success the row is removed, and the imgId returned by the server becomes the
     * selected default.
     */
    private void deleteSealImage(final int position) {
        loadingDialog.show(ESShowImgViewActivity.this);
        SealService sealService = new SealServiceImpl();
        int imgId = esList.get(position).getImgId();
        sealService.deleteSealImage(ESShowImgViewActivity.this, businessCode, sealId, userId, imgId, new ResultCallback() {
            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                loadingDialog.dismiss(ESShowImgViewActivity.this);
                signPictureAdapter.removeSealAt(position);
                signPictureAdapter.setSelectedId(netResultVo.getImgId());
                signPictureAdapter.notifyDataSetChanged();
            }

            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                loadingDialog.dismiss(ESShowImgViewActivity.this);
                Toast.makeText(ESShowImgViewActivity.this, netResultVo.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Encodes signBitmap to Base64 and uploads it with businessCode and userId. On success it
     * appends an entry with the server's imgId and isDefault 0.
     */
    private void saveSealImg() {
        loadingDialog.show(ESShowImgViewActivity.this);
        SealServiceImpl sealService = new SealServiceImpl();
        String imgData = ESealUtils.bitmapToBase64(signBitmap);
        sealService.saveSealImg(ESShowImgViewActivity.this, businessCode, userId, imgData, new ResultCallback() {
            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                loadingDialog.dismiss(ESShowImgViewActivity.this);
                // Later delete and set-default calls send this updated sealId.
                sealId = netResultVo.getSealId();
                int imgId = netResultVo.getImgId();
                ESSealVo sealVo = new ESSealVo();
                sealVo.setImgId(imgId);
                sealVo.setBitmap(signBitmap);
                sealVo.setIsDefault(0);
                signPictureAdapter.addSeal(sealVo, imgId);
                signPictureAdapter.notifyDataSetChanged();
            }

            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                loadingDialog.dismiss(ESShowImgViewActivity.this);
                Toast.makeText(ESShowImgViewActivity.this, netResultVo.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }


    private void setSealImage(final int position) {
        loadingDialog.show(ESShowImgViewActivity.this);
        SealService sealService = new SealServiceImpl();
        esList = signPictureAdapter.getSealList();
        // Read and captured before the request, so the success callback marks the image that was
        // actually sent even if the list changes meanwhile.
        final int imgId = esList.get(position).getImgId();
        sealService.setSealImage(ESShowImgViewActivity.this, businessCode, sealId, userId, imgId, new ResultCallback() {
            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                loadingDialog.dismiss(ESShowImgViewActivity.this);
                signPictureAdapter.setSelectedId(imgId);
                signPictureAdapter.notifyDataSetChanged();
                Toast.makeText(ESShowImgViewActivity.this, "设置默认签名图片成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                loadingDialog.dismiss(ESShowImgViewActivity.this);
                Toast.makeText(ESShowImgViewActivity.this, netResultVo.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_imageview);

        iv_tp_return = findViewById(R.id.iv_tp_return);
        tv_tpx_title = findViewById(R.id.tv_tpx_title);
        listView = findViewById(R.id.lv_list);
        tv_hand_sign = findViewById(R.id.tv_hand_sign);
        tv_tpx_title.setText("手写签名");
        Intent intent = getIntent();
        esList = ESealSignManager.sealList;
        sealId = intent.getStringExtra("sealId");
        userId = intent.getStringExtra("userId");
        businessCode = intent.getStringExtra("businessCode");
        // Falls back to 0 when the caller passes no imgId.
        int defaultImgId = intent.getIntExtra("imgId", 0);
        signPictureAdapter = new SignPictureAdapter(ESShowImgViewActivity.this, esList, defaultImgId);
        listView.setAdapter(signPictureAdapter);
        signPictureAdapter.setCallBack(new ESAdapterCallBack() {
            @Override
            public void callBack(int op, final int position) {
                if (op == Constant.DELETE) {
                    esList = signPictureAdapter.getSealList();
                    // Deletion requires at least two images; with one left, only a toast is shown,
                    // so the user always keeps one.
                    if (esList.size() > 1) {
                        diolog = new ShowDiolog(ESShowImgViewActivity.this, new ShowDiolog.AgreeListener() {
                            @Override
                            public void onClick(int choice) {
                                // 2 confirms the deletion
                                if (choice == 2) {
                                    diolog.dismiss();
                                    deleteSealImage(position);
                                }
                                else {
                                    diolog.dismiss();
                                }
                            }
                        });
                        diolog.show();
                    }
                    else {
                        Toast.makeText(ESShowImgViewActivity.this, "只有一张签名图片了,不能删除", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // Any op other than Constant.DELETE is treated as a request to make that row
                    // the default.
                    setSealImage(position);
                }
            }
        });

        iv_tp_return.setOnClickListener(this);
        tv_hand_sign.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_hand_sign) {
            esList = signPictureAdapter.getSealList();
            // Caps a user at three images: a list of 0, 1 or 2 entries allows another drawing, and
            // 3 or more shows a toast.
            if (esList.size() < 3) {
                // Must be registered before launching, because the drawing screen delivers its
                // result only through this static Handler.
                ESHandwriteSignActivity.setHandler(handwriteHandler);
                Intent intent = new Intent(ESShowImgViewActivity.this, ESHandwriteSignActivity.class);
                startActivity(intent);
            }
            else {
                Toast.makeText(ESShowImgViewActivity.this, "一个用户最多有三个签名图片", Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.iv_tp_return) {
            Message message = Message.obtain();
            // Reports the sealId, which may have been replaced by an upload during this visit.
            message.obj = sealId;
            message.what = Constant.DISPLAYSIGNPICTURE;
            mHandler.handleMessage(message);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key sends the same message as the return icon before finishing, and the key
            // event is then passed on to the superclass.
            case KeyEvent.KEYCODE_BACK:
                Message message = Message.obtain();
                message.obj = sealId;
                message.what = Constant.DISPLAYSIGNPICTURE;
                mHandler.handleMessage(message);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
