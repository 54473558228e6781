/*
 * Builds a full-screen handwriting signature screen entirely in code: a blue title bar with close
 * and confirm buttons, a white LinePathView drawing surface in the middle, and a bottom toolbar
 * for pen color, stroke width and clearing. onCreate creates a fresh ElectronicSignResult, builds
 * the view tree through generateContentView, and then attaches a listener to each button that
 * drives the path view. Confirming hands the result, which carries the path view itself, to the
 * Handler stored by the static setHandler and then closes the screen. The caller must therefore
 * register its Handler before starting this activity.
 */
package com.renlelio.eseal.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ElectronicSignResult;
import com.renlelio.eseal.util.LoadingDialog;
import com.renlelio.eseal.util.SequenceCounter;
import com.renlelio.eseal.util.UiResources;

import java.io.File;

public class ESHandwriteSignActivity extends Activity {

    private ImageButton ib_close;
    private ImageButton ib_save;
    private ImageButton ib_clear;

    private ImageButton ib_pen_color_black;
    private ImageButton ib_pen_color_blue;

    private LinePathView pathView;

    private ImageButton ib_pen_color_red;
    LinearLayout subRightBottomLL;
    private ImageButton ib_pen_bold;
    private ImageButton ib_pen_normal;
    TextView tv_title;
    /**
     * Static, but replaced in every onCreate, so the confirm button always fills the instance
     * created for the current launch.
     */
    private static ElectronicSignResult electronicSignResult;
    RelativeLayout subTopRL;
    RelativeLayout subBottomRL;
    /**
     * Evaluated once when the class is loaded: the external storage root followed by the file name
     * ls.png.
     */
    public static String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ls.png";
    /**
     * Must be set through setHandler before the user confirms, because the confirm click calls
     * handleMessage on it directly without a null check.
     */
    private static Handler mHandler;
    private static LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * 修改画笔颜色
     */
    private void changePenColor(String color) {
        // All three color buttons are first reset to their plain icons, and then only the chosen
        // one gets its hover icon. Exactly one button looks selected for "black", "blue" or "red";
        // any other string leaves none selected.
        ib_pen_color_black.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_black"));
        ib_pen_color_blue.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_blue"));
        ib_pen_color_red.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_red"));
        if (color.equals("black")) {
            ib_pen_color_black.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_black_hover"));
        }
        else if (color.equals("blue")) {
            ib_pen_color_blue.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_blue_hover"));
        }
        else if (color.equals("red")) {
            ib_pen_color_red.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_red_hover"));
        }
    }

    /**
     * 修改画笔字体
     */
    private void changePenFont(String font) {
        // Same reset-then-highlight pattern as changePenColor, for the two stroke-width buttons; a
        // string other than "normal" or "bold" leaves both plain.
        ib_pen_bold.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_bold"));
        ib_pen_normal.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_normal"));
        if (font.equals("normal")) {
            ib_pen_normal.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_normal_hover"));
        }
        else if (font.equals("bold")) {
            ib_pen_bold.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_bold_hover"));
        }
    }

    LinearLayout topLL;
    RelativeLayout mainRL;
    LinearLayout bottomLL;
    View seperateView;
    LinearLayout dashLineLL;
    /**
     * View ids drawn from SequenceCounter.next() so that RelativeLayout rules can position
     * siblings by id; each field stays 0 until generateContentView assigns it.
     */
    int topLLID, bottomLLID, seperateViewID, pathViewID, ibPenBlackID, ibPenBlueID,
            ibClearID, dashLineID;

    /**
     * 利用编译代码
     * 布局及组件
     */
    private void generateContentView() {

        // Root container; every bar, the separator and the drawing surface are added as direct
        // children so they can reference each other's ids.
        mainRL = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mainRL.setLayoutParams(params);

        topLL = new LinearLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        topLL.setLayoutParams(params);
        // The same blue that the blue pen button applies to the stroke.
        topLL.setBackgroundColor(Color.parseColor("#009fe6"));
        topLLID = SequenceCounter.next();
        // The id is needed because the drawing surface is placed BELOW this bar.
        topLL.setId(topLLID);

        //添加子容器RelativeLayout
        subTopRL = new RelativeLayout(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 4dp of vertical padding above and below the title row inside the blue bar.
        linearLayoutParams.setMargins(0, UiResources.dipToPx(ESHandwriteSignActivity.this, 4.0F), 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 4.0F));
        subTopRL.setLayoutParams(linearLayoutParams);


        ib_close = new ImageButton(this);
        // Buttons in both bars are 40dp squares; close sits 20dp from the left edge, and save
        // mirrors it 20dp from the right.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.setMargins(UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0, 0, 0);
        ib_close.setLayoutParams(relativeLayoutParams);
        ib_close.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_handwritten_sign_close"));
        subTopRL.addView(ib_close);

        tv_title = new TextView(this);
        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.setMargins(0, 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 15.0F), UiResources.dipToPx(ESHandwriteSignActivity.this, 15.0F));
        tv_title.setLayoutParams(relativeLayoutParams);
        tv_title.setText("创建手写签名");
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
        subTopRL.addView(tv_title);


        ib_save = new ImageButton(this);
        relativeLayoutParams = new RelativeLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.setMargins(0, 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0);
        ib_save.setLayoutParams(relativeLayoutParams);
        ib_save.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_handwritten_sign_confirm"));
        subTopRL.addView(ib_save);


        topLL.addView(subTopRL);
        mainRL.addView(topLL);


        bottomLL = new LinearLayout(this);
        // Toolbar is a fixed 50dp high and pinned to the bottom of the root.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiResources.dipToPx(this, 50.0F));
        params.addRule(RelativeLayout.BELOW, seperateViewID);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLL.setLayoutParams(params);
        bottomLL.setBackgroundColor(Color.parseColor("#edf6f6"));
        bottomLLID = SequenceCounter.next();
        // The id is needed so the separator line can be placed ABOVE this bar.
        bottomLL.setId(bottomLLID);

        subBottomRL = new RelativeLayout(this);
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, UiResources.dipToPx(ESHandwriteSignActivity.this, 6.0F), 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 6.0F));
        subBottomRL.setLayoutParams(linearLayoutParams);

        //添加三个按钮
        ib_pen_color_black = new ImageButton(this);
        relativeLayoutParams = new RelativeLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.setMargins(UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0, 0, 0);
        ib_pen_color_black.setLayoutParams(relativeLayoutParams);
        // Black starts with its hover icon, so it is shown as the selected color when the screen
        // opens.
        ib_pen_color_black.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_black_hover"));
        ibPenBlackID = SequenceCounter.next();
        ib_pen_color_black.setId(ibPenBlackID);
        subBottomRL.addView(ib_pen_color_black);

        ib_pen_color_blue = new ImageButton(this);
        relativeLayoutParams = new RelativeLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        relativeLayoutParams.setMargins(UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0, 0, 0);
        // Blue is chained RIGHT_OF black, and red RIGHT_OF blue, forming a left-aligned row of
        // 40dp buttons with 20dp gaps.
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, ibPenBlackID);
        ib_pen_color_blue.setLayoutParams(relativeLayoutParams);
        ib_pen_color_blue.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_blue"));
        ibPenBlueID = SequenceCounter.next();
        ib_pen_color_blue.setId(ibPenBlueID);
        subBottomRL.addView(ib_pen_color_blue);


        ib_pen_color_red = new ImageButton(this);
        relativeLayoutParams = new RelativeLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        relativeLayoutParams.setMargins(UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0, 0, 0);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, ibPenBlueID);
        ib_pen_color_red.setLayoutParams(relativeLayoutParams);
        ib_pen_color_red.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_red"));
        subBottomRL.addView(ib_pen_color_red);

        // Right-hand group in the toolbar: bold, normal and clear, laid out horizontally and
        // aligned to the parent's right edge, each with a 20dp right margin.
        subRightBottomLL = new LinearLayout(ESHandwriteSignActivity.this);
        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        subRightBottomLL.setLayoutParams(relativeLayoutParams);

        //设置粗度按钮
        ib_pen_bold = new ImageButton(this);
        linearLayoutParams = new LinearLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        linearLayoutParams.setMargins(0, 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0);
        ib_pen_bold.setLayoutParams(linearLayoutParams);
        // Bold starts with its hover icon, so it is shown as the selected width when the screen
        // opens.
        ib_pen_bold.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_bold_hover"));
        subRightBottomLL.addView(ib_pen_bold);


        ib_pen_normal = new ImageButton(this);
        linearLayoutParams = new LinearLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        linearLayoutParams.setMargins(0, 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0);
        ib_pen_normal.setLayoutParams(linearLayoutParams);
        ib_pen_normal.setBackgroundDrawable(UiResources.loadAssetDrawable(ESHandwriteSignActivity.this, "ico_pen_normal"));
        subRightBottomLL.addView(ib_pen_normal);


        //设置清除按钮
        ib_clear = new ImageButton(this);
        linearLayoutParams = new LinearLayout.LayoutParams(UiResources.dipToPx(this, 40.0F), UiResources.dipToPx(this, 40.0F));
        linearLayoutParams.setMargins(0, 0, UiResources.dipToPx(ESHandwriteSignActivity.this, 20.0F), 0);
        ib_clear.setLayoutParams(linearLayoutParams);
        // Unlike the other buttons, the clear icon is built in code by UiResources rather than
        // loaded from an asset.
        ib_clear.setBackgroundDrawable(UiResources.createPenClearDrawable(ESHandwriteSignActivity.this));
        subRightBottomLL.addView(ib_clear);

        subBottomRL.addView(subRightBottomLL);

        bottomLL.addView(subBottomRL);
        mainRL.addView(bottomLL);

        seperateView = new View(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiResources.dipToPx(this, 1.0F));
        // A 1dp line placed directly above the bottom toolbar, dividing it from the drawing area.
        params.addRule(RelativeLayout.ABOVE, bottomLLID);
        seperateView.setLayoutParams(params);
        seperateView.setBackgroundColor(Color.parseColor("#c3d2d0"));
        seperateViewID = SequenceCounter.next();
        seperateView.setId(seperateViewID);
        mainRL.addView(seperateView);

        // Added last so that its rules can refer to ids already assigned: it fills the space BELOW
        // the title bar and ABOVE the separator.
        pathView = new LinePathView(this);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, topLLID);
        params.addRule(RelativeLayout.ABOVE, seperateViewID);
        pathView.setLayoutParams(params);
        pathView.setBackgroundColor(Color.WHITE);
        pathViewID = SequenceCounter.next();
        pathView.setId(pathViewID);
        mainRL.addView(pathView);
        // The listeners in onCreate use the button and pathView fields created above, so this
        // method must run before they are attached.
        setContentView(mainRL);
    }

    /**
     * Stores a Handler for the whole class; the last call wins, and it serves every later launch.
     */
    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        electronicSignResult = new ElectronicSignResult();
        // Hides the status bar before the content view is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come before the listener calls below, because every button field is still null
        // until this method creates it.
        generateContentView();

        //返回
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ESHandwriteSignActivity.this, "用户取消手写签名", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        ib_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTouched gates the save: with nothing drawn, the user only sees a toast and
                // the screen stays open.
                if (pathView.getTouched()) {
                    electronicSignResult.setResultCode(0);
                    electronicSignResult.setResultDesc("用户签名成功");
                    // The receiver gets the live view rather than an image and reads the bitmap
                    // from it.
                    electronicSignResult.setPathView(pathView);
                    Message msg = Message.obtain();
                    msg.obj = electronicSignResult;
                    msg.what = Constant.HANDWRITESIGNCODE;
                    // handleMessage is invoked directly, not posted, so the receiver's code runs
                    // synchronously on this click before finish() closes the screen.
                    mHandler.handleMessage(msg);
                    finish();
                }
                else {
                    Toast.makeText(ESHandwriteSignActivity.this, "请进行手写签名", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //清除
        ib_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pathView.clear();
            }
        });

        ib_pen_color_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePenColor("black");
                // Each color button updates both the highlighted icon and the actual stroke color;
                // blue uses the same #009fe6 as the title bar.
                pathView.setPenColor(Color.BLACK);
            }
        });

        ib_pen_color_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePenColor("blue");
                pathView.setPenColor(Color.parseColor("#009fe6"));
            }
        });

        ib_pen_color_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePenColor("red");
                pathView.setPenColor(Color.RED);
            }
        });

        ib_pen_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePenFont("normal");
                // Normal width is 6 and bold is 12, in whatever units LinePathView.setPaintWidth
                // uses.
                pathView.setPaintWidth(6);
            }
        });

        ib_pen_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePenFont("bold");
                pathView.setPaintWidth(12);
            }
        });

        ib_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pathView.clear();
            }
        });

    }
}
