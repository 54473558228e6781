/*
 * Shows a PDF's pages as a scrolling list of images and lets the user place draggable frames
 * holding a handwritten signature or a seal image. Each frame's page and position is then returned
 * through a static callback. onCreate sizes the page from the screen width, reads the starting
 * position from the Intent and asks the seal service to turn the PDF into page image URLs. On
 * success it also queries the user's seal images and posts to xyHandler, which builds the adapter.
 * The handwriting and seal-image screens report back through the same handler, which sets the
 * static bitmap and adds a frame with setLayout. Dragging is handled in onTouch, and the next
 * button converts each frame's position back to the caller's units, invokes the callback and
 * uploads the signature.
 */
package com.renlelio.eseal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.eseal.ESealSDK.R;
import com.renlelio.eseal.adapter.PictureGalleryAdapter;
import com.renlelio.eseal.net.ResultCallback;
import com.renlelio.eseal.net.SealService;
import com.renlelio.eseal.net.impl.SealServiceImpl;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESSealVo;
import com.renlelio.eseal.bean.ESSignBitmapInfo;
import com.renlelio.eseal.bean.ESSignWithHwResultVo;
import com.renlelio.eseal.bean.ElectronicSignResult;
import com.renlelio.eseal.bean.NetResultVo;
import com.renlelio.eseal.interfaces.ESSignWithHwResultVoCallBack;
import com.renlelio.eseal.service.impl.ESealSignManager;
import com.renlelio.eseal.util.LogUtil;
import com.renlelio.eseal.util.LoadingDialog;
import com.renlelio.eseal.util.ESealUtils;
import com.renlelio.eseal.view.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title bar, the buttons and every delete button, as the touch
 * listener for every frame, and as the list's item listener.
 */
public class XYESignWithHwActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OnItemClickListener {
    private Button btn_esign;
    private Button btn_next;
    private RelativeLayout parentView; // 整个布局的容器
    private TextView tv_tpx_title; //标题
    private ImageView iv_tp_return; //返回
    private ImageView iv_main;
    /**
     * Rebuilt on each press of next, with one entry for each frame found on the pages.
     */
    private List<ESSignBitmapInfo> bitmapList = new ArrayList<ESSignBitmapInfo>();
    /**
     * Static, so it must be registered through setOnClickListenerCallBack before a conversion
     * failure or a press of next reaches it; a null value there throws NullPointerException.
     */
    private static ESSignWithHwResultVoCallBack esSignWithHwResultVoCallBack;

    private boolean isSliding = false; // 是否在滑动
    /**
     * Raw screen coordinates of the previous touch event, so each move shifts the frame by the
     * finger's delta since then.
     */
    private int lastX, lastY; // 记录移动的最后的位置
    /**
     * Filled from the list view's edges on the first touch, while maxRight is still 0, and reused
     * after that to clamp drags.
     */
    private int maxRight, maxBottom, maxLeft, maxTop; //获取父容器的右，下，左，上的位置
    /**
     * Raw Intent values, returned unchanged for any frame still at offset 0,0.
     */
    private float topInitial, leftInitial; //初始值坐标，以左上角为准，右上角，左下角分别为左边+长，上边+宽
    private int rightInitial, bottomInitial;
    /**
     * Pixel margins given to each new frame, and the starting values that the next button converts
     * back.
     */
    private int topPercentage, leftPercentage; //按百分比放置指定位置的左边，上边
    private String signPosition,businessCode,userId;
    /**
     * Page width and height in pixels; getInitialCoordinate and the next button both convert
     * positions against them.
     */
    private float width, height;
    // 获取上下左右四个点的位置
    private int left = 0, top = 0, right = 0, bottom = 0;
    // 设置签章图片集合
    private List<String> pageUrls = new ArrayList<String>();
    /**
     * bitmap is the image shown in the frames, and next refuses to go on while it is null;
     * signBitmap is the downloaded default seal, and null sends btn_esign to the handwriting
     * screen instead.
     */
    public static Bitmap bitmap,signBitmap;
    private Bitmap pdfBitmap;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static XYESignWithHwActivity instance;
    private SealService esHttpService;
    /**
     * One static dialog shared by every instance: it is shown before the PDF conversion and
     * dismissed on each path that ends the loading.
     */
    private static LoadingDialog loadingDialog=new LoadingDialog();

    /**
     * Delete-button params with a height of pxToDp(200); the top margins subtract this same
     * height, so the image under the button lands on the target point.
     */
    private LayoutParams buttonParams;
    private ESSignBitmapInfo esSignBitmapInfo;

    /**
     * list_bt and list_relativeLayout are parallel: index i in both belongs to the same frame, so
     * additions and removals must always touch both lists.
     */
    private List<Button> list_bt = new ArrayList();
    private List<RelativeLayout> list_relativeLayout = new ArrayList();


    //自定义ListView
    private MyListView listView;
    /**
     * Built only after the page URLs arrive, so setLayout cannot run before the ADAPTERITESIGNCODE
     * message.
     */
    private PictureGalleryAdapter adapter;

    //容器
    private RelativeLayout currentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esign_hw_xy);
        instance = this;
        // The static signature of an earlier session would let "next" go on with no frame placed.
        bitmap = null;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screen width is read first because getInitialCoordinate uses both width and height.
        width = wm.getDefaultDisplay().getWidth() - ESealUtils.dpToPx(this, 20); //图片以及对象最大宽度是可用宽度-20dp
        // The page is shown at width and its height follows the A4 ratio of 297 by 210, so a
        // width of 1000 px gives a height of about 1414 px. Mode "3" percentages are measured
        // against these two values.
        height = width * 297f / 210f;
        Intent intent = this.getIntent();
        // The PDF path comes from the static Constant.pdfFile, not from the Intent.
        String realFileStr = Constant.pdfFile;
        signPosition = intent.getStringExtra("signPosition");
        userId=intent.getStringExtra("userId");
        businessCode=intent.getStringExtra("businessCode");
        // signPosition has to be read above this call, since it picks the conversion mode.
        getInitialCoordinate(intent);

        listView=findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        tv_tpx_title = findViewById(R.id.tv_tpx_title);
        tv_tpx_title.setText("手写签章");
        iv_tp_return = findViewById(R.id.iv_tp_return);
        iv_tp_return.setOnClickListener(this); //返回按钮
        btn_esign = findViewById(R.id.btn_esign);
        btn_next = findViewById(R.id.btn_next);
        btn_esign.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // Kept for the upload on next; the conversion and the seal query each create a service of
        // their own.
        if (esHttpService == null) {
            esHttpService = new SealServiceImpl();

        }
        //将PDF转换成图片
        getPdfToDrawable(realFileStr);
    }

    /**
     * 从Intent中获取百分比数据
     *
     * @param intent Intent
     */
    private void getInitialCoordinate(Intent intent) {
        // Both extras must be present and numeric, because Float.parseFloat throws on null or on
        // non-numeric text.
        String xInitial = intent.getStringExtra("xInitial");
        String yInitial = intent.getStringExtra("yInitial");
        leftInitial = Float.parseFloat(xInitial);
        topInitial = Float.parseFloat(yInitial);

        // Mode "2" scales the input by wPt/595, with wPt being width passed through
        // ESealUtils.applyDimension as points. The result then goes through the pixel conversion,
        // and the next button undoes these same steps.
        if ("2".equals(signPosition)) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float wPt = ESealUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, width, dm);
            LogUtil.log("-------wPT--------",wPt+"");
            float a= leftInitial*(wPt/595);
            LogUtil.log("-------a--------",a+"");
            float b= topInitial*(wPt/595);
            LogUtil.log("-------b--------",b+"");
            float xPT=ESealUtils.applyDimension(TypedValue.COMPLEX_UNIT_PX, a, dm);
            LogUtil.log("-------xPT--------",xPT+"");
            float yPT=ESealUtils.applyDimension(TypedValue.COMPLEX_UNIT_PX, b, dm);
            LogUtil.log("-------yPT--------",yPT+"");
            //左边
            leftPercentage=(int) xPT;

            LogUtil.log("----leftPercentage-----",leftPercentage+"");
            // The delete button's height, pxToDp(200), is subtracted so that the image, drawn
            // below the button, starts at the target y; the next button adds it back.
            topPercentage=(int) (yPT-ESealUtils.pxToDp(this, 200));
            LogUtil.log("----topPercentage-----",topPercentage+"");
            // The frame is 20% of width wide and that width divided by 2.5 high, so width 1000
            // gives 200 by 80. This must match the image params in setLayout().
            rightInitial = (int) (width * 0.2) + leftPercentage; //长 = 宽度*0.2
            LogUtil.log("----rightInitial-----",rightInitial+"");
            bottomInitial = (int) ((width * 0.2) / 2.5) + topPercentage; //高 = 长/2.5
            LogUtil.log("----bottomInitial-----",bottomInitial+"");
        }else if ("3".equals(signPosition)) {
            // In mode "3" the inputs are fractions, so 0.5 on width 1000 gives 500. For any other
            // signPosition all four values stay 0.
            leftPercentage = (int) (leftInitial * width); //根据指定百分比获得点位坐标
            LogUtil.log("----leftInitial-----",leftInitial+"");
            LogUtil.log("----leftPercentage-----",leftPercentage+"");
            topPercentage = (int) (topInitial * height - ESealUtils.pxToDp(this, 200)); //根据指定百分比获得点位坐标
            LogUtil.log("----topInitial-----",topInitial+"");
            LogUtil.log("----topPercentage-----",topPercentage+"");
            rightInitial = (int) (width * 0.2) + leftPercentage; //长 = 宽度*0.2
            LogUtil.log("----rightInitial-----",rightInitial+"");
            bottomInitial = (int) ((width * 0.2) / 2.5) + topPercentage; //高 = 长/2.5
            LogUtil.log("----bottomInitial-----",bottomInitial+"");
        }
    }

    /**
     * PDF转图片
     *
     * @param pdfPath pdf文件路径
     */
    private void getPdfToDrawable(String pdfPath) {
           SealService service=new SealServiceImpl();
        // The dialog stays up through both requests: on failure it is dismissed here, otherwise it
        // is dismissed when the seal query or its image download finishes.
        loadingDialog.show(this);
            service.convertPdfToImage(this,businessCode,pdfPath, new ResultCallback() {
                @Override
                public void getSuccessResult(NetResultVo netResultVo) {
                    //转换成功，保存图片，显示列表
                    LogUtil.log("----调用平台pdf转图片接口-----","返回成功");
                    JSONArray pdfUrl=netResultVo.getPdfUrl();
                    // If an entry is not a string, the JSONException leaves pageUrl null and null
                    // is still added, so position i in pageUrls matches page i of the response.
                    for (int i = 0; i < pdfUrl.length(); i++) {
                        String pageUrl = null;
                     try {
                          pageUrl = (String) pdfUrl.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                         pageUrls.add(pageUrl);
                         }
                    LogUtil.log("-----------集合数据","数据为"+pageUrls);

                    // The seal query starts before the adapter is built, so signBitmap may still
                    // be loading when the pages appear.
                    querySealImg();
                    Message msg = new Message();
                    msg.what = Constant.ADAPTERITESIGNCODE; //设置适配器
                    // Posting through xyHandler runs setAdapter on the thread that created the
                    // handler, the activity's UI thread.
                    xyHandler.sendMessage(msg);

                }

                @Override
                public void getFailureResult(NetResultVo netResultVo) {

                    LogUtil.log("----调用平台pdf转图片接口-----","返回失败");
                    loadingDialog.dismiss(XYESignWithHwActivity.this);

                    // The platform code is mapped to an ES result, which is then copied into the
                    // handwriting result type the callback takes.
                    ESResultVo resultVo=ESealUtils.toEsResultVo(null, netResultVo.getResultCode());

                    ESSignWithHwResultVo hwResultVo=new ESSignWithHwResultVo();
                    hwResultVo.setResultCode(resultVo.getResultCode());
                    hwResultVo.setResultDesc(resultVo.getResultDesc());
                    // The activity is left open; the callback receives it along with the failure
                    // result.
                    esSignWithHwResultVoCallBack.signWithHwResultVo(XYESignWithHwActivity.this, hwResultVo);
                }
            });

    }


    /**
     * 签章图片 查询
     */
    private void querySealImg() {
        SealServiceImpl sealServiceImpl = new SealServiceImpl();
        // Fills ESealSignManager.sealList and downloads the default seal image into signBitmap.
        sealServiceImpl.querySealImg(this, businessCode, userId, new ResultCallback() {

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
          JSONArray sealList = netResultVo.getSealList();
            List<ESSealVo> voList=new ArrayList<ESSealVo>();
            for(int i=0;i<sealList.length();i++){
                ESSealVo vo=new ESSealVo();
                try {
                    // A malformed entry logs its JSONException and is still added, with whichever
                    // fields were set before the error.
                    JSONObject object=(JSONObject) sealList.get(i);
                    vo.setImgId(object.getInt("imgId"));
                    vo.setImgUrl(object.getString("sealImgUrl"));
                    vo.setIsDefault(object.getInt("isDefault"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The default seal goes first: its image is the one fetched below.
                voList.add(vo.getIsDefault() == 1 ? 0 : voList.size(), vo);
            }
           // The seal-image screen that btn_esign opens lists these.
           ESealSignManager.sealList = voList;
           if (voList.isEmpty()) {
               signBitmap = null;
               loadingDialog.dismiss(XYESignWithHwActivity.this);
               return;
           }
           String img = voList.get(0).getImgUrl();

                    // The image is fetched on a plain thread, since opening a URL stream is
                    // network I/O.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                InputStream inputStream = new URL(img).openStream();
                                // BitmapFactory.decodeStream returns null when the data cannot be
                                // decoded, which leaves signBitmap null just as an IOException
                                // does.
                                signBitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                loadingDialog.dismiss(XYESignWithHwActivity.this);

                            } catch (IOException e) {
                                e.printStackTrace();

                                signBitmap = null;
                                loadingDialog.dismiss(XYESignWithHwActivity.this);
                            }
                        }
                    }).start();
            }

            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                // With no seal image, the sign button falls back to the handwriting screen.
                signBitmap = null;
                loadingDialog.dismiss(XYESignWithHwActivity.this);
            }
        });
    }

//初始化适配器
    private void setAdapter() {
        // 设置适配器，当PDF转完图片调用
        adapter = new PictureGalleryAdapter(this, pageUrls);
        // The adapter gets the same pageUrls list object that was filled above.
        listView.setAdapter(adapter);
    }

    /**
     * 创建签章框并添加到当前显示的页面
     */
    private void setLayout() {
        // Each frame is a RelativeLayout holding a delete button on top and, below it, an image
        // sized to the frame.
        Button iv_del = new Button(this);
        iv_del.setBackgroundResource(R.drawable.ico_del);
        list_bt.add(iv_del);

        // The generated id is the only link between a delete button and its entry in list_bt;
        // onClick matches on it.
        list_bt.get(list_bt.size() - 1).setId(View.generateViewId()); //自增长的删除按钮ID值
        LogUtil.log("id值为：","删除按钮："+View.generateViewId());
        list_bt.get(list_bt.size() - 1).setOnClickListener(this);

    // 设置签章图片
        iv_main = new ImageView(this);
        iv_main.setBackgroundResource(R.drawable.bg_border_stroke);
        iv_main.setScaleType(ScaleType.CENTER_INSIDE);
        iv_main.setId(View.generateViewId());
        LogUtil.log("id值为：","图片："+View.generateViewId());

        currentFrame = new RelativeLayout(this); //创建容器，放入到主容器中去
        RelativeLayout.LayoutParams re_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // A new frame always starts at the starting margins, whatever frames already exist.
        re_LayoutParams.setMargins(leftPercentage, topPercentage,0 ,0);
        LogUtil.log("原始宽高：","左边："+leftPercentage+"上面："+topPercentage+"右面："+rightInitial+"下面："+bottomInitial);
        currentFrame.setLayoutParams(re_LayoutParams);

        //删除按钮在签章图片的上方居中

        int w=ESealUtils.pxToDp(this, 200);

        int h=ESealUtils.pxToDp(this, 200);
        buttonParams = new LayoutParams(w, h);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LayoutParams params = new LayoutParams(
                (int) (width*0.2), (int) (width*0.2/2.5));
        // BELOW needs the button's id, which is why that id is assigned before these params are
        // built.
        params.addRule(RelativeLayout.BELOW, iv_del.getId());

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);// 赋予对齐方式

        // Adding order matters: child 0 is the delete button and child 1 is the image. clearSelection(),
        // onTouch, handleMessage and the "next" loop all rely on these indices.
        currentFrame.addView(iv_del, buttonParams);
        currentFrame.addView(iv_main, params);
      LogUtil.log("---------------listview位置","该位置为："+listView.getFirstVisiblePosition());
        // The page index is the first visible list position, so the frame goes on the page at the
        // top of the screen.
        adapter.addViewToPage(currentFrame,listView.getFirstVisiblePosition());

        // Added last, so that its index lines up with the button just added to list_bt.
        list_relativeLayout.add(currentFrame);

        for (int i = 0; i < list_relativeLayout.size()-1; i++) {   //除了最新添加，全部隐藏，保持单选
            list_relativeLayout.get(i).getChildAt(0).setVisibility(View.INVISIBLE);
            list_relativeLayout.get(i).getChildAt(1).setBackgroundResource(0);
        }

    // The listener goes on the container, so a drag moves the button and the image together.
    currentFrame.setOnTouchListener(this);

    }

    /**
     * Static and shared by every instance: the last callback registered receives every result.
     */
    public static void setOnClickListenerCallBack(ESSignWithHwResultVoCallBack esSignWithHwResultVoCallBack) {
        XYESignWithHwActivity.esSignWithHwResultVoCallBack = esSignWithHwResultVoCallBack;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_tp_return) {
                finish();
        } else if (id == R.id.btn_esign) {
                Intent intent;
                // The choice rests on whether a default seal image was downloaded, not on the seal
                // list.
                if (signBitmap==null) {
                    // The target screen gets xyHandler through a static setter, and its result
                    // returns as a HANDWRITESIGNCODE or DISPLAYSIGNPICTURE message.
                    ESHandwriteSignActivity.setHandler(xyHandler);
                    intent = new Intent(this, ESHandwriteSignActivity.class);
                }else {
                    ESShowImgViewActivity.setHandler(xyHandler);
                    intent = new Intent(this, ESShowImgViewActivity.class);
                    intent.putExtra("process","XYESign");
                    intent.putExtra("userId", userId);
                    intent.putExtra("businessCode", businessCode);
                    // The default seal is listed first; with no seal (none made yet, or the query failed) none is preselected.
                    intent.putExtra("imgId", ESealSignManager.sealList == null || ESealSignManager.sealList.isEmpty()
                            ? 0 : ESealSignManager.sealList.get(0).getImgId());
                }
                startActivity(intent);
        } else if (id == R.id.btn_next) {
                //下一步
                if (bitmap == null) {
                    Toast.makeText(this,"请先进行手写签名",Toast.LENGTH_LONG).show();
                } else {

                    // Each press hands over a list of its own: the caller may still hold the last one.
                    bitmapList = new ArrayList<ESSignBitmapInfo>();
                    int count = listView.getCount();//获取ListView中Item的数量
                    LogUtil.log("-------count--------",count+"");
                    for(int i = 0; i < count; i++){
                        //取得第i个Item对象
                        View view = null;
                        // Each page's view is taken from the adapter's getView, with a null
                        // convertView and parent, rather than from the rows shown on screen.
                        view = listView.getAdapter().getView(i, null, null);
                        if(view != null){
                            //得到第i个Item的布局或控件对象
                            ViewGroup layout = (ViewGroup)view;
                            //获取该布局对象下的子控件数量
                            int childCount = layout.getChildCount();
                            // Each child produces an info object, but only a RelativeLayout whose
                            // second child is an ImageView is added to the list.
                            for(int j = 0; j < childCount; j++){ //遍历所有子控件
                                View child = layout.getChildAt(j);
                                ESSignBitmapInfo esSignBitmapInfo= new ESSignBitmapInfo();

                                // Page numbers sent back are 1-based.
                                esSignBitmapInfo.setSignPage(i+1);
                                // This writes the shared left and top fields that onTouch also
                                // uses.
                                top = child.getTop();
                                left = child.getLeft();

                                if ("2".equals(signPosition)) {

                                    // A child at offset 0,0 gets the original Intent values back
                                    // instead of a converted position.
                                    if (top == 0&& left ==0){
                                    esSignBitmapInfo.setLeft(leftInitial);
                                    esSignBitmapInfo.setTop(topInitial);
                                    }else {
                                    DisplayMetrics dm= new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                                        float xPT=ESealUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, left, dm);
                                        LogUtil.log("-------xPT--------",xPT+"");


                                        // The button height is added back so that the reported y
                                        // is the image's top; dividing by wPt/595 then reverses
                                        // the scaling done in getInitialCoordinate.
                                        float yPT=ESealUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, (top + ESealUtils.pxToDp(XYESignWithHwActivity.this, 200)), dm);
                                        LogUtil.log("-------yPT--------",yPT+"");


                                    float wPt = ESealUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, width, dm);
                                    LogUtil.log("-------wPT--------",wPt+"");
                                    float a= xPT/(wPt/595);
                                    LogUtil.log("-------a--------",a+"");
                                    float b= yPT/(wPt/595);
                                    LogUtil.log("-------b--------",b+"");

                                    esSignBitmapInfo.setLeft(a);
                                    esSignBitmapInfo.setTop(b);
                                    }
                                }else if ("3".equals(signPosition)) {


                                    if (top == 0&& left ==0){
                                        esSignBitmapInfo.setLeft(leftInitial);
                                        esSignBitmapInfo.setTop(topInitial);
                                    }else {
                                        // A left of 500 on width 1000 gives 0.5. The top adds the
                                        // button height back before dividing by the page height.
                                        esSignBitmapInfo.setLeft(left / width);
                                        esSignBitmapInfo.setTop((top + ESealUtils.pxToDp(XYESignWithHwActivity.this,200)) / height);
                                    }
                                }

                                //获取签章框的图片
                                if (child instanceof RelativeLayout) {
                                    View iv = ((RelativeLayout) child).getChildAt(1);
                                    if(iv instanceof ImageView){
                                        ImageView imageView = (ImageView) iv;
                                        Drawable drawable = imageView.getDrawable();
                                        BitmapDrawable bd = (BitmapDrawable) drawable;
                                        esSignBitmapInfo.setBitmap(bd.getBitmap());
                                        bitmapList.add(esSignBitmapInfo);
                                    }
                                }
                            }
                        }
                    }
                    //签章框图片集合
                    esSignWithHwResultVoCallBack.signWithHwResultVo(this, bitmapList);
                    //保存手写签名图片
                    esHttpService.saveSealImg(this, businessCode, userId, ESealUtils.bitmapToBase64(bitmap), new ResultCallback() {
                        @Override
                        public void getSuccessResult(NetResultVo netResultVo) {

                        }

                        @Override
                        public void getFailureResult(NetResultVo netResultVo) {

                        }
                    });
                }
        } else {
                // Any other id is treated as a frame's delete button.
                int removedIndex=-1;

                for (int i = 0; i < list_bt.size(); i++) {
                    if (v.getId()==list_bt.get(i).getId()){
                        LogUtil.log("----代码到此-----","删除键响应");

                        LogUtil.log("-----代码到此------","删除第几个："+i);
                        removedIndex=i;

                        // This removes currentFrame, the frame created or touched last,
                        // from the first visible page. With a single selected frame, that is the
                        // one whose button was pressed.
                        adapter.removeViewFromPage(listView.getFirstVisiblePosition(), currentFrame);

                    }
                }
                // The matched index is removed from both parallel lists so that they stay aligned.
                if (removedIndex!=-1){
                    list_bt.remove(removedIndex);
                    list_relativeLayout.remove(removedIndex);
                    LogUtil.log("集合长度","长度为："+list_relativeLayout.size());

                }
                // With no frames left, bitmap is cleared, and next then asks for a signature
                // again.
                if (list_relativeLayout.size() == 0) {
                    bitmap = null;
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LogUtil.log("当前位置","当前坐标");
        // A tap on a page deselects every frame.
        clearSelection();
    }
    /**
     * Shows a frame as unselected by hiding its delete button and removing its border; frames
     * already hidden are skipped.
     */
    private void clearSelection() {
        for (int i = 0; i < list_relativeLayout.size(); i++) {
            if(list_relativeLayout.get(i).getChildAt(0).getVisibility() == (View.VISIBLE)){
                LogUtil.log("当前位置","当前坐标"+i);
                list_relativeLayout.get(i).getChildAt(0).setVisibility(View.INVISIBLE);
                list_relativeLayout.get(i).getChildAt(1).setBackgroundResource(0);

            }
        }

    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates this activity, so
     * every case runs on the UI thread.
     */
    Handler xyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.HANDWRITESIGNCODE: //返回签字
                    // msg.obj must be an ElectronicSignResult, or this cast fails.
                    bitmap = ((ElectronicSignResult) msg.obj).getPathView().getBitMap();
                    isSliding = false;
                    // setLayout adds and selects the new frame, and the loop below then paints the
                    // new image into every frame, not only the new one.
                    setLayout();
                    //动态设置签字图片
                    for (int i = 0; i < list_relativeLayout.size(); i++) {
                        iv_main = (ImageView) list_relativeLayout.get(i).getChildAt(1);
                        iv_main.setImageBitmap(bitmap);
                    }
                    LogUtil.log("----手写签名-----","返回成功");
                    break;
                case Constant.ADAPTERITESIGNCODE: //设置适配器
                    // Runs once the page URLs have been collected.
                    setAdapter();

                    break;
                case Constant.DISPLAYSIGNPICTURE:
                    //回显签章: 1003 comes back from the seal-image screen with the sealId; the seal put on
                    // the page is the default seal image fetched when this screen opened.
                    bitmap = signBitmap;
                    isSliding = false;
                    setLayout();
                    //动态设置签字图片
                    for (int i = 0; i < list_relativeLayout.size(); i++) {
                        // Every frame, including ones holding an earlier handwritten signature,
                        // now shows the seal image.
                        iv_main = (ImageView) list_relativeLayout.get(i).getChildAt(1);
                        iv_main.setImageBitmap(bitmap);
                    }
                    LogUtil.log("----设置手写签名-----","设置成功");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used so that moving the view does not shift the reference
        // point of the next delta.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        LogUtil.log("-------执行", "已经执行了");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The bounds are measured once, on the first touch of any frame, and give a drag
                // area from 0 to the list's width and height.
                if (maxRight == 0) {
                maxRight = listView.getRight() ;
                maxBottom = listView.getBottom() ;
                maxLeft = listView.getLeft() ;
                maxTop = listView.getTop() ;
                }
                lastX = rawX;
                lastY = rawY;
                clearSelection();
                // This frame becomes currentFrame, which is the one the delete button removes.
                currentFrame= (RelativeLayout) v;
                currentFrame.getChildAt(0).setVisibility(View.VISIBLE);
                currentFrame.getChildAt(1).setBackgroundResource(R.drawable.bg_border_stroke);

                break;
            case MotionEvent.ACTION_MOVE:
                // 移动中动态设置位置
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                // 当前left、top、right、bottom
                left = v.getLeft() + dx;
                top = v.getTop() + dy;
                right = v.getRight() + dx;
                bottom = v.getBottom() + dy;
                // Each clamp shifts both edges so that the frame keeps its size: with left -15 and
                // right 185, the frame moves to 0 and 200.
                if (left < 0) { //判断左边是否衩出
                    right += -left;
                    left = 0;
                }
                if (top < 0) { //判断上面是否衩出
                    bottom += -top;
                    top = 0;
                }
                // If the list is 1040 wide and right reaches 1100, both edges move back by 60.
                if (right > maxRight-maxLeft) { //判断右边是否出界
                    left -= right - (maxRight-maxLeft);
                    right = maxRight - maxLeft;
                    LogUtil.log("进入该方法", "left:" + left);
                    LogUtil.log("进入该方法", "right:" + right);
                }
                if (bottom > maxBottom-maxTop) { //判断下面是否出界
                    top -= bottom - (maxBottom-maxTop);
                    bottom = maxBottom-maxTop;
                }
                // layout() moves the view at once without changing its params, so a later layout
                // pass would put it back.
                v.layout(left, top, right, bottom);
                LogUtil.log("滑动结束", "left:" + left + "top:" + top
                        + "right:" + right + "bottom:" + bottom);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // 抬起中设置指定位置（这个点位是上面左边上面规则）
                LogUtil.log("抬起结束","抬起结束");
                // On release the position is stored as margins in fresh WRAP_CONTENT params, so it
                // survives later layout passes.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.leftMargin = v.getLeft();
                layoutParams.topMargin = v.getTop();
                layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                v.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
        // Returning true consumes the event, so the frame keeps receiving the MOVE and UP events
        // of the gesture.
        return true;
    }
}
