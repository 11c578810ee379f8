/* Stand-in for AndroidPdfViewer (see PDFView): a tap on the page shown. */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent event);
}
