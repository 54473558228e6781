/*
 * Renders each page of a local PDF with the platform PdfRenderer into a bitmap scaled to the
 * display width, and stacks the pages in a vertical LinearLayout inside a ScrollView. All pages
 * are rendered at once in onCreate on the main thread, so every page's bitmap is held while the
 * screen is open. If opening or rendering throws, the pages rendered so far stay and a text note
 * is appended after them.
 */
package com.symetor.cpc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF at the "path" extra, page under page, as wide as the screen; a file that is no PDF is named
 * with a note that it can't be shown.
 */
public class PdfActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "path" extra is required: new File(null) throws NullPointerException, which is
        // outside the catch below.
        File file = new File(getIntent().getStringExtra("path"));
        setTitle(file.getName());
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Height keeps the page's aspect ratio; e.g. a 612×792 page on a 1080 px wide
                    // screen gives a 1080×1397 bitmap (integer division).
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // Pages render onto a transparent bitmap, so white is filled first to show the
                    // page as paper rather than the grey behind it.
                    bitmap.eraseColor(Color.WHITE);
                    // A null clip and transform let the renderer scale the whole page to the
                    // bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Reached for IOException or any RuntimeException from opening or rendering.
            TextView text = new TextView(this);
            text.setText(file.getName() + "\n无法打开此文件");
            pages.addView(text);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);
    }
}
