/*
 * Shows the PDF held in Constant.pdfFile as page images and lets the user put either a drawn
 * signature or a stored seal image on it, reporting the result through a static callback. onCreate
 * starts the PDF-to-image request; its success fills pageUrls, starts the seal query and posts a
 * message so the UI thread builds the list adapter. The seal query downloads the first (default)
 * seal into the static signBitmap. btn_esign opens either the handwriting screen or the seal-image
 * screen and hands them this activity's Handler. Their replies arrive as messages, and resultBack
 * then reports the chosen bitmap and uploads it.
 */
package com.renlelio.eseal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.eseal.ESealSDK.R;
import com.renlelio.eseal.adapter.PictureGalleryAdapter;
import com.renlelio.eseal.net.SealService;
import com.renlelio.eseal.net.ResultCallback;
import com.renlelio.eseal.net.impl.SealServiceImpl;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESSealVo;
import com.renlelio.eseal.bean.ESSignWithHwResultVo;
import com.renlelio.eseal.bean.ElectronicSignResult;
import com.renlelio.eseal.bean.NetResultVo;
import com.renlelio.eseal.interfaces.ESSignWithHwResultVoCallBack;
import com.renlelio.eseal.service.impl.ESealSignManager;
import com.renlelio.eseal.util.LogUtil;
import com.renlelio.eseal.util.LoadingDialog;
import com.renlelio.eseal.util.ESealUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 电子签名/手写签名
 */
public class ESignWithHwActivity extends Activity implements View.OnClickListener{
    private String businessCode;
    private String userId;
    private TextView tv_tpx_title;
    private ImageView iv_tp_return;
	private List<String> pageUrls=new ArrayList<String>();
	private PictureGalleryAdapter adapter;
	private float width;
	private float height;
    /**
     * These static fields outlive the activity, so onCreate drops the bitmap of an earlier signing:
     * a bitmap makes onClick open the image viewer instead of the handwriting screen.
     */
    public static Bitmap bitmap;
    public static Bitmap signBitmap;
    public static ESignWithHwActivity instance;
    private ListView listView;
    private RelativeLayout re_layout_parent;
    private ImageView iv_main;
    private RelativeLayout re_layout;
    private SealService esHttpService;
    private static ESSignWithHwResultVoCallBack esSignWithHwResultVoCallBack;
    /**
     * Static, so the same dialog serves every instance; it is shown before the PDF request and
     * dismissed by setAdapter and by each ending of the seal query, while the handler uses
     * ESealSignManager.loadingDialog instead.
     */
    private static LoadingDialog loadingDialog = new LoadingDialog();

    private Button btn_esign;
    private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esign_hw);
        tv_tpx_title = findViewById(R.id.tv_tpx_title);
        tv_tpx_title.setText("手写签章");

        iv_tp_return = findViewById(R.id.iv_tp_return);
        iv_tp_return.setOnClickListener(this);
		instance = this;
		bitmap = null;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Usable width is the display width minus 20dp of margin. For example, a 1080 px display
		// where 20dp converts to 60 px gives width = 1020.
		width = wm.getDefaultDisplay().getWidth()-ESealUtils.dpToPx(this, 20);
		// The 297/210 ratio gives an A4 portrait page height for the available width; for example,
		// width = 1020 px gives height ≈ 1457.1 px.
		height = (width * 297) / 210;

		re_layout_parent = findViewById(R.id.re_layout_parent);
		listView = findViewById(R.id.listView);

		re_layout_parent.setVisibility(View.GONE);

        btn_esign = findViewById(R.id.btn_esign);
        btn_next = findViewById(R.id.btn_next);
        btn_esign.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // The PDF comes from a static field rather than the intent, so it must be set before this
        // screen starts.
        String pdfBase64 = Constant.pdfFile;
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        businessCode = intent.getStringExtra("businessCode");
        /**
         * 接口实例化
         */
        if (esHttpService == null){
            // This field instance is the one resultBack uses to upload the chosen bitmap.
            esHttpService = new SealServiceImpl();
        }
        //调用平台将pdf转换成图片
        getPdfToDrawable(pdfBase64);
    }

    /**
     * 调用电子印章平台进行pdf转图片
     * @param pdfBase64 待转换的pdf
     */
    private void getPdfToDrawable(final String pdfBase64){
        // A separate local service instance serves the conversion request.
        SealService esHttpService = new SealServiceImpl();
        loadingDialog.show(ESignWithHwActivity.this);
        esHttpService.convertPdfToImage(this, businessCode, pdfBase64, new ResultCallback() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                //解析电子印章平台返回的错误，包装后回调给调用方
                LogUtil.log("----调用平台pdf转图片接口-----","返回失败");
                loadingDialog.dismiss(ESignWithHwActivity.this);
                /** 将错误通道包装成新的错误码 **/
                ESResultVo vo = ESealUtils.toEsResultVo(null, netResultVo.getResultCode());
                ESSignWithHwResultVo esSignWithHwResultVo = new ESSignWithHwResultVo();
                esSignWithHwResultVo.setResultCode(vo.getResultCode());
                esSignWithHwResultVo.setResultDesc(vo.getResultDesc());
                esSignWithHwResultVoCallBack.signWithHwResultVo(ESignWithHwActivity.this, esSignWithHwResultVo);
            }

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                LogUtil.log("----调用平台pdf转图片接口-----","返回成功");
                JSONArray jsonArray = netResultVo.getPdfUrl();
                for (int i = 0;i < jsonArray.length();i++) {
                    String url = null;
                    try {
                        // If an element cannot be read, url stays null and null is still added, so
                        // pageUrls keeps one entry per returned element.
                        url = (String) jsonArray.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageUrls.add(url);
                }
                // The seal query starts only after the conversion succeeds, so a failed conversion
                // leaves signBitmap and the seal list as they were.
                querySealImg();
                Message msg = new Message();
                msg.what = Constant.ADAPTERITESIGNCODE;
                // setAdapter touches views, so it runs through the handler on the thread that
                // created it, not inside this callback.
                handler.sendMessage(msg);
            }
        });
    }
    private void querySealImg(){
        SealService sealService = new SealServiceImpl();
        sealService.querySealImg(this,businessCode,userId,new ResultCallback() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                // With no seal bitmap (and no earlier bitmap), btn_esign falls back to the
                // handwriting screen.
                signBitmap = null;
                loadingDialog.dismiss(ESignWithHwActivity.this);
            }
            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                JSONArray jsonArray = netResultVo.getSealList();
                // Example: isDefault values 0, 1, 0 for seals A, B, C give A at 0, then B at 0
                // giving [B, A], then C at 2 giving [B, A, C].
                List<ESSealVo> sealList = new ArrayList<ESSealVo>();
                for (int i = 0;i < jsonArray.length();i++){
                    ESSealVo sealVo = new ESSealVo();
                    try {
                        JSONObject jsonObject =(JSONObject) jsonArray.get(i);
                        sealVo.setImgId(jsonObject.getInt("imgId"));
                        sealVo.setImgUrl(jsonObject.getString("sealImgUrl"));
                        sealVo.setIsDefault(jsonObject.getInt("isDefault"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The default seal goes first: its image is the one fetched below.
                    sealList.add(sealVo.getIsDefault() == 1 ? 0 : sealList.size(), sealVo);
                }
                // The seal-image screen that btn_esign opens lists these.
                ESealSignManager.sealList = sealList;
                if (sealList.isEmpty()) {
                    signBitmap = null;
                    loadingDialog.dismiss(ESignWithHwActivity.this);
                    return;
                }
                final String imageUrl = sealList.get(0).getImgUrl();

                // URL.openStream blocks on the network, which Android forbids on the main thread,
                // so the download runs on its own thread and writes signBitmap from there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream inputStream = new URL(imageUrl).openStream();
                            signBitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            loadingDialog.dismiss(ESignWithHwActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed download is treated like having no seal: signBitmap becomes
                            // null and the dialog is still dismissed.
                            signBitmap = null;
                            loadingDialog.dismiss(ESignWithHwActivity.this);
                        }
                    }
                }).start();
            }
        });
    }
    /**
     * 返回手写签名结果
     */
    private void resultBack() {
        // Runs on a worker thread started by the handler, so the callback below is also invoked
        // off the UI thread; it reads the static bitmap the handler has just set.
        final ESSignWithHwResultVo esSignWithHwResultVo = new ESSignWithHwResultVo();
        esSignWithHwResultVo.setResultCode(0);
        esSignWithHwResultVo.setResultDesc("成功");
        esSignWithHwResultVo.setBitmap(bitmap);
        //x，y 初始化 为0
        float pdf_x = 0;
        float pdf_y = 0;
        esSignWithHwResultVo.setX(pdf_x);
        esSignWithHwResultVo.setY(pdf_y);
        LogUtil.log("------------手写签名返回结果--------->>","22222");
        // The caller is notified before the upload starts, so the reported result does not depend
        // on whether the upload succeeds.
        esSignWithHwResultVoCallBack.signWithHwResultVo(this, esSignWithHwResultVo);
        // The bitmap is sent as Base64; both callbacks are empty, so neither outcome changes
        // anything here.
        esHttpService.saveSealImg(ESignWithHwActivity.this, businessCode, userId, ESealUtils.bitmapToBase64(bitmap), new ResultCallback() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {

            }

            @Override
            public void getSuccessResult(final NetResultVo netResultVo) {

            }
        });
	}

    /**
	 * 设置适配器
	 */
	private void setAdapter() {
		// 设置自定义的适配器
		adapter = new PictureGalleryAdapter(ESignWithHwActivity.this,
				pageUrls);
		// Each page URL becomes one list row, built by PictureGalleryAdapter.
		listView.setAdapter(adapter);
        loadingDialog.dismiss(this);
	}

    /**
     * 创建签章图片控件并添加到当前可见页
     */
	private void setLayout() {
		// The view is created in code and given a generated id so it does not clash with ids from
		// the layout.
		iv_main = new ImageView(ESignWithHwActivity.this);
		iv_main.setId(View.generateViewId());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (width * 0.2), (int) (width * 0.2 / 2.5));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The view goes onto the page row currently at the top of the list.
		adapter.addViewToPage(iv_main, listView.getFirstVisiblePosition());
	}


    /**
     * 外部通过接口调用时设置响应的listener
     *
     * @param eSSignWithHwResultVoCallBack
     */
    public static void setOnClickListenerCallBack(
            ESSignWithHwResultVoCallBack eSSignWithHwResultVoCallBack) {
        // Stored statically so it is already set when the screen starts; every result and the
        // conversion failure are delivered through it.
        esSignWithHwResultVoCallBack = eSSignWithHwResultVoCallBack;
    }

    /**
     * The Handler is created with the activity, so handleMessage runs on the UI thread. For 1001,
     * msg.obj is an ElectronicSignResult; 1003 comes back from the seal-image screen with the sealId.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constant.HANDWRITESIGNCODE:
                    // The drawn signature arrives as a view inside the result object; its bitmap
                    // becomes the one reported and uploaded.
                    bitmap = ((ElectronicSignResult) msg.obj).getPathView().getBitMap();
                    // The loading dialog is shown on the UI thread before resultBack starts on
                    // a worker thread.
                    ESealSignManager.loadingDialog.show(ESignWithHwActivity.this);
                    Thread drawnSignatureThread = new Thread(new Runnable() {// 创建子线程
                        @Override
                        public void run() {
                            resultBack();
                        }
                    });
                    drawnSignatureThread.start();
                    break;
                case Constant.ADAPTERITESIGNCODE:
                    // Posted after the PDF pages were collected, so pageUrls is complete when the
                    // adapter is built.
                    setAdapter();
                    break;
                case Constant.DISPLAYSIGNPICTURE:
                    // The seal put on the page is the default seal image fetched when this screen
                    // opened.
                    bitmap = signBitmap;
                    ESealSignManager.loadingDialog.show(ESignWithHwActivity.this);
                    Thread sealImageThread = new Thread(new Runnable() {// 创建子线程
                        @Override
                        public void run() {
                            resultBack();
                        }
                    });
                    sealImageThread.start();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onClick(View v){

        int id = v.getId();
        if (id == R.id.btn_esign) {
            /* 电子签章*/
            Intent intent;
            // Only when neither a previous bitmap nor a downloaded seal exists does the user draw;
            // otherwise the seal-image screen opens with the business and user ids it needs for
            // its own requests.
            if (bitmap == null && signBitmap == null) {
                // The Handler is passed statically so the next screen can post its result messages
                // back here.
                ESHandwriteSignActivity.setHandler(handler);
                intent = new Intent(ESignWithHwActivity.this,ESHandwriteSignActivity.class);
            } else {
                ESShowImgViewActivity.setHandler(handler);
                intent = new Intent(ESignWithHwActivity.this, ESShowImgViewActivity.class);
                intent.putExtra("process","ESign");
                intent.putExtra("userId", userId);
                intent.putExtra("businessCode", businessCode);
                // The default seal is listed first; with no seal (none made yet, or the query failed) none is preselected.
                intent.putExtra("imgId", ESealSignManager.sealList == null || ESealSignManager.sealList.isEmpty()
                        ? 0 : ESealSignManager.sealList.get(0).getImgId());
            }
            startActivity(intent);
        } else if (id == R.id.btn_next) {
            // Whatever the state, this button only shows a reminder to sign by hand first.
            Toast.makeText(ESignWithHwActivity.this, "请先进行手写签名",Toast.LENGTH_LONG).show();
        } else if (id == R.id.iv_tp_return) {
            /* 返回 */
            finish();
        }
    }

}
