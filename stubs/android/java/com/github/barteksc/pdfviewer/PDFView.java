// Replaces com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer; its renderer is native pdfium, which cannot
// load here): plain stand-in, a View that takes the file through fromFile(...).load() and draws its name and size.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import java.io.File;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file != null) canvas.drawText("PDF: " + file.getName() + " (" + file.length() + " B)", 16, 16 - paint.ascent(), paint);
    }

    public class Configurator {
        private final File source;

        Configurator(File source) {
            this.source = source;
        }

        /**
         * Swipe and double-tap settings are ignored here, while the library's configurator keeps
         * them for the document it renders.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public void load() {
            file = source;
            setContentDescription(source.getName());
            invalidate();
        }
    }
}
