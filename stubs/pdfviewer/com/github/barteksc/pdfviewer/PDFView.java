// Stand-in for the PDF viewer library's PDFView (com.github.barteksc.pdfviewer), whose real build
// renders through Android-only native libraries. It hands the work to PDFBox: load() opens the file,
// with its password where one was given, and shows the first page as a bitmap. See the README.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

public class PDFView extends ImageView {
    private static final String TAG = "PDFView";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FitPolicy.BOTH, the only policy: the whole page stays inside the view
        setScaleType(ScaleType.FIT_CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Collects the options of one load; fit, swipe, snap and fling have no effect on one shown page. */
    public class Configurator {
        private final File file;
        private String password;
        private boolean annotationRendering;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        /** Renders the first page; a file that can't be opened is logged and nothing is shown. */
        public void load() {
            setImageDrawable(null);
            try (PDDocument document = Loader.loadPDF(file, password)) {
                PDFRenderer renderer = new PDFRenderer(document);
                if (!annotationRendering) {
                    renderer.setAnnotationsFilter(annotation -> false);
                }
                BufferedImage page = renderer.renderImage(0);
                int width = page.getWidth(), height = page.getHeight();
                int[] pixels = page.getRGB(0, 0, width, height, null, 0, width);
                setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            } catch (Exception e) {
                Log.e(TAG, "Cannot load " + file, e);
            }
        }
    }
}
