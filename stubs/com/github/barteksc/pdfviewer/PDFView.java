/*
 * Stand-in for AndroidPdfViewer's PDFView, whose renderer is native code that can't run on this
 * JVM host: it reads the file's page count with pdfbox-android, holds the current page and the
 * position offset, and calls the draw and tap listeners. It draws no page.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private int pageCount, currentPage;
    private float positionOffset;
    private OnDrawListener onDrawListener;
    private OnTapListener onTapListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    /** Moves to a place in the document, 0 its start and 1 its end, and redraws. */
    public void setPositionOffset(float progress) {
        positionOffset = progress;
        currentPage = Math.round(progress * Math.max(pageCount - 1, 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && onTapListener != null) {
            return onTapListener.onTap(event);
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private OnDrawListener onDrawListener;
        private OnTapListener onTapListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            onTapListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.onDrawListener = onDrawListener;
            PDFView.this.onTapListener = onTapListener;
            PDFBoxResourceLoader.init(getContext());
            // Reads the page count at once on the calling thread, unlike AndroidPdfViewer, which
            // decodes in a background task.
            try (PDDocument document = PDDocument.load(file)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException e) {
                Log.e("PDFView", "Could not open " + file, e);
                pageCount = 0;
            }
            setPositionOffset(0);
        }
    }
}
