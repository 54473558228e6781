package com.symetor.stubs.start;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the platform's PDF renderer under Robolectric, which has none (shadows named in
 * src/test/resources/robolectric.properties, so every test and the start command have them): the file's pages, their
 * number and sizes in points, are read with PDFBox; rendering draws nothing, the page stays as the caller filled it.
 * A file that is no PDF throws IOException, as the platform's renderer does.
 */
@Implements(PdfRenderer.class)
public class PdfPages {
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        try (PDDocument doc = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes())) {
            for (PDPage page : doc.getPages()) {
                sizes.add(new int[]{(int) page.getMediaBox().getWidth(), (int) page.getMediaBox().getHeight()});
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        PdfRenderer.Page page = Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[]{PdfRenderer.class, int.class}, new Object[]{null, index});
        ((Page) Shadow.extract(page)).size = sizes.get(index);
        return page;
    }

    @Implementation
    protected void close() {
    }

    /** One page: its size; render leaves the bitmap as it is. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
