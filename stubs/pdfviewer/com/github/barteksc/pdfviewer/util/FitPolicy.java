// Stand-in for the PDF viewer library's FitPolicy (com.github.barteksc.pdfviewer), whose real
// build renders through Android-only native libraries: see PDFView beside it and the README.
package com.github.barteksc.pdfviewer.util;

/** How a page is fitted into the view: BOTH keeps the whole page inside it. */
public enum FitPolicy {
    BOTH
}
