/*
 * Stands in for PdfDocument under Robolectric: finished pages keep their recorded text and line
 * operators, and writeTo assembles them into a small PDF whose text can be extracted.
 */
package com.calrovia.stub.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Stand-in for Android's native PDF writer (android.graphics.pdf.PdfDocument draws through Skia's
 * PDF back end, which the JVM run under Robolectric does not have: there a new document is
 * closed at once). Registered as a Robolectric shadow (src/test/resources/robolectric.properties).
 * Each page's canvas is a bitmap canvas that also keeps the text and straight lines drawn on it;
 * writeTo writes them as a plain PDF: one page per finished page, text in a Type0 font with a
 * ToUnicode map (so the text reads back with any PDF text extractor), lines as strokes. Paths,
 * bitmaps and transforms are drawn on the bitmap only.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** What one page holds. */
    static final class PageContent {
        final int width;
        final int height;
        final StringBuilder ops = new StringBuilder();

        PageContent(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Bitmap canvas of a page that keeps its text and lines as PDF operators. */
    static final class PageCanvas extends Canvas {
        final PageContent content;
        final TreeSet<Character> chars;

        PageCanvas(PageContent content, TreeSet<Character> chars) {
            super(Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888));
            this.content = content;
            this.chars = chars;
        }

        private void text(String text, float x, float y, Paint paint) {
            if (text == null || text.isEmpty()) return;
            float width = paint.measureText(text);
            Paint.Align align = paint.getTextAlign();
            if (align == Paint.Align.CENTER) x -= width / 2;
            else if (align == Paint.Align.RIGHT) x -= width;
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                chars.add(c);
                hex.append(String.format(Locale.US, "%04X", (int) c));
            }
            // No color or font operator is written, so in the PDF the text is always black
            // Helvetica whatever the Paint holds, unlike the real writer, which draws the glyphs
            // as painted.
            content.ops.append(String.format(Locale.US, "BT /F1 %.2f Tf 1 0 0 1 %.2f %.2f Tm <%s> Tj ET\n",
                    paint.getTextSize(), x, content.height - y, hex));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            text(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            super.drawText(text, start, end, x, y, paint);
            text(text.substring(start, end), x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            super.drawText(text, index, count, x, y, paint);
            text(new String(text, index, count), x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            super.drawText(text, start, end, x, y, paint);
            text(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            super.drawLine(startX, startY, stopX, stopY, paint);
            // Lines also ignore the Paint's color and cap, and a stroke width under 0.5, such as
            // the hairline width 0, is raised to 0.5.
            content.ops.append(String.format(Locale.US, "%.2f w %.2f %.2f m %.2f %.2f l S\n",
                    Math.max(paint.getStrokeWidth(), 0.5f), startX, content.height - startY, stopX, content.height - stopY));
        }
    }

    private final List<PageContent> pages = new ArrayList<>();
    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final TreeSet<Character> chars = new TreeSet<>();
    private PdfDocument.Page currentPage;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        checkOpen();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        // A null pageInfo fails here with a NullPointerException, where the real PdfDocument
        // throws IllegalArgumentException.
        PageContent content = new PageContent(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        Canvas canvas = new PageCanvas(content, chars);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        checkOpen();
        // A null page throws IllegalStateException here; the real class throws
        // IllegalArgumentException for it.
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(((PageCanvas) page.getCanvas()).content);
        pageInfos.add(page.getInfo());
        currentPage = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // Returns a modifiable copy, where the real class returns an unmodifiable view of its
        // list.
        return new ArrayList<>(pageInfos);
    }

    @Implementation
    protected void close() {
        // Closing with a page still open just drops that page here; the real close throws
        // IllegalStateException until the page is finished.
        closed = true;
        currentPage = null;
    }

    @Implementation
    protected void finalize() {
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        checkOpen();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        out.write(build());
        out.flush();
    }

    /** Objects: 1 catalog, 2 pages, 3 font, 4 CID font, 5 descriptor, 6 ToUnicode, then page/content pairs. */
    private byte[] build() throws IOException {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(7 + i * 2).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /Helvetica /Encoding /Identity-H"
                + " /DescendantFonts [4 0 R] /ToUnicode 6 0 R >>");
        objects.add("<< /Type /Font /Subtype /CIDFontType2 /BaseFont /Helvetica"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >>"
                + " /FontDescriptor 5 0 R /DW 600 /CIDToGIDMap /Identity >>");
        objects.add("<< /Type /FontDescriptor /FontName /Helvetica /Flags 32 /FontBBox [0 -200 1000 900]"
                + " /ItalicAngle 0 /Ascent 900 /Descent -200 /CapHeight 700 /StemV 80 >>");
        objects.add(stream(toUnicode()));
        for (int i = 0; i < pages.size(); i++) {
            PageContent page = pages.get(i);
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height + "]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (8 + i * 2) + " 0 R >>");
            objects.add(stream(page.ops.toString()));
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        write(pdf, "%PDF-1.4\n");
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            tail.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, tail.toString());
        return pdf.toByteArray();
    }

    private String toUnicode() {
        StringBuilder cmap = new StringBuilder("/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
                + "/CMapName /Adobe-Identity-UCS def /CMapType 2 def\n"
                + "1 begincodespacerange <0000> <FFFF> endcodespacerange\n");
        List<Character> list = new ArrayList<>(chars);
        for (int i = 0; i < list.size(); i += 100) {
            List<Character> part = list.subList(i, Math.min(list.size(), i + 100));
            cmap.append(part.size()).append(" beginbfchar\n");
            for (char c : part) {
                cmap.append(String.format(Locale.US, "<%04X> <%04X>\n", (int) c, (int) c));
            }
            cmap.append("endbfchar\n");
        }
        cmap.append("endcmap CMapName currentdict /CMap defineresource pop end end\n");
        return cmap.toString();
    }

    private static String stream(String data) {
        return "<< /Length " + data.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + data + "\nendstream";
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
