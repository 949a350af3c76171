/*
 * Builds a multi-page A4 PDF of an ECG recording: a title, logo and user info block, then rows of
 * gridded waveform with a calibration pulse and per-second time labels, saved in the export
 * directory. exportPdf loads either one segment (EcgBit) or a whole record through the ECG
 * manager. The segment path renders on a static background thread and posts the outcome to the
 * main thread; the record path renders on the main thread. Rendering passes state through instance
 * fields, so drawHeader sets contentTopY, drawInfoHeader sets currentY and measureDateText, and
 * createOutputFile later reads measureDateText to name the file.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.text.TextPaint;

import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.WeightRecordUtil;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDetailCallback;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.utils.BitmapUtils;
import gz.calrovia.lsecg.utils.TimeFormatUtils;
import gz.calrovia.lsecg.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * ECG PDF export helper.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class EcgPdfExporter {

    // A4 page dimensions in PostScript points (1 pt = 1/72 inch).
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 841;

    // Margins
    private static final float MARGIN_LEFT = 21.2596510f;
    private static final float MARGIN_TOP = 53.857784f;

    // Text and footer
    private static final float INFO_ROW_GAP = 21.34469f;
    private static final float INFO_SECTION_GAP = 11.338481f;
    private static final float TIME_LABEL_VERTICAL_OFFSET = 7.993629f;

    // Grid and signal drawing
    private static final float GRID_CELL_WIDTH = 12.5f;
    /**
     * Height of one waveform row in grid units; with scaleY = 552.751 / 195 ≈ 2.8346 pt, rowHeight
     * = (int)(50 * 2.8346) = 141 pt.
     */
    private static final int GRID_CELLS_PR_ROW = 50;
    private static final float LINE_ROW_GAP = 22.676962f;
    /**
     * Fallback samples-per-second used only to size the offline 10 s skip when record.getRate() is
     * zero or negative.
     */
    private static final int DEFAULT_RECORD_RATE = 250;

    /**
     * A new document is created for each export and closed by saveDocument after writing.
     */
    private PdfDocument pdfDocument;
    /**
     * Set by drawHeader to 17 pt below the rule under the logo; continuation pages start their
     * first row here.
     */
    private float contentTopY;
    /**
     * Set by drawInfoHeader to the y where the first waveform row begins.
     */
    private float currentY;
    /**
     * Created in renderEcgPages and used by drawTimeLabel, formatting in the device's default time
     * zone.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Set by drawInfoHeader from the record or segment start and appended to the file name by
     * createOutputFile, so it must be drawn before saving.
     */
    private String measureDateText;

    private static Handler backgroundHandler;

    static {
        // One thread, started when the class loads, is shared by all instances, so segment exports
        // queue up and run one after another.
        HandlerThread handlerThread = new HandlerThread(EcgPdfExporter.class.getSimpleName());
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * onError receives code 0 for rendering or saving failures and the loader's code for load
     * failures.
     */
    public interface PdfExportListener {
        void onSuccess(String filePath);

        void onError(String message, int code);
    }

    /**
     * A non-null segment selects the segment export; otherwise the whole record is loaded.
     */
    public void exportPdf(final EcgRecord record, final EcgBit bit, final boolean isOffLineState, final PdfExportListener listener) {
        if (bit != null) {
            exportBitPdf(record, bit, isOffLineState, listener);
            return;
        }
        exportRecordPdf(record, isOffLineState, listener);
    }

    private void exportBitPdf(final EcgRecord record, final EcgBit bit, final boolean isOffLineState, final PdfExportListener listener) {
        LogicServices.getInstance().getEcgManager().readEcgDetailsFile(bit, new EcgDetailCallback() {
            @Override
            public void onLoadSuccess(final EcgDetailsData ecgDetailsData) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stored in the field because renderEcgPages and its helpers draw into
                            // it.
                            pdfDocument = new PdfDocument();
                            renderEcgPages(record, bit, ecgDetailsData, isOffLineState);
                            final File file = saveDocument(pdfDocument);
                            // The listener is called on the main thread even though rendering ran
                            // on the background thread.
                            AppContext.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(file.getPath());
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            AppContext.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The exception message can be null, for example for a
                                    // NullPointerException.
                                    listener.onError(e.getMessage(), 0);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onLoadFail(int code, String msg) {
                // Load failures pass the loader's code and message straight through, on whatever
                // thread the loader calls back on.
                listener.onError(msg, code);
            }
        });
    }

    private void exportRecordPdf(final EcgRecord record, final boolean isOffLineState, final PdfExportListener listener) {
        LogicServices.getInstance().getEcgManager().loadEcgDetailsDataByEcgRecord(record, new EcgDetailCallback() {
            @Override
            public void onLoadSuccess(final EcgDetailsData ecgDetailsData) {
                // The whole-record export renders and writes the file on the main thread.
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pdfDocument = new PdfDocument();
                            renderEcgPages(record, null, ecgDetailsData, isOffLineState);
                            final File file = saveDocument(pdfDocument);
                            if (listener != null) {
                                listener.onSuccess(file.getPath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e.getMessage(), 0);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoadFail(int code, String msg) {
                listener.onError(msg, code);
            }
        });
    }

    /**
     * An IOException from opening or writing propagates to the caller's catch block, which reports
     * it through onError.
     */
    private File saveDocument(PdfDocument pdf) throws IOException {
        File file = createOutputFile();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        pdf.writeTo(fileOutputStream);
        fileOutputStream.close();
        pdf.close();
        return file;
    }

    /**
     * Draws the title and logo, then three rows of three columns at x = MARGIN_LEFT, 205.5 and
     * 389.8, then a gain line. It leaves currentY set for the waveform.
     */
    private void drawInfoHeader(Canvas canvas, EcgRecord record, EcgBit bit, boolean isOffLineState) {
        User loginUser = UserManager.getInstance().getLoginUser();
        drawHeader(canvas);

        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(loadFont());
        textPaint.setColor(Color.parseColor("#414141"));

        float infoY = contentTopY + 10.006209f;
        textPaint.setTextSize(10.006209f);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TimeFormatUtils.getYearMonthDayHourMinAltPattern(), AppLocaleUtil.getDefaultLocale());
        String time = simpleDateFormat.format(new Date(record.getMeasureTime()));
        // This second formatter has no explicit locale; it also formats the displayed time when a
        // segment is present, while whole records display the first formatter's output.
        simpleDateFormat = new SimpleDateFormat(TimeFormatUtils.getYearMonthDayHourMinPattern());
        measureDateText = simpleDateFormat.format(new Date(record.getMeasureTime()));
        if (null != bit) {
            time = simpleDateFormat.format(new Date(bit.getStartTime()));
            measureDateText = simpleDateFormat.format(new Date(bit.getStartTime()));
        }
        canvas.drawText(AppContext.getContext().getString(R.string.measuring_time) + "：" + time, MARGIN_LEFT, infoY, textPaint);
        canvas.drawText(AppContext.getContext().getString(R.string.ecg_account_name) + "：" + loginUser.getName(), 205.50998f, infoY, textPaint);
        canvas.drawText(AppContext.getContext().getString(R.string.ecg_age) + "：" + loginUser.getAge() + AppContext.getContext().getString(R.string.unit_age), 389.76028f, infoY, textPaint);

        infoY += INFO_ROW_GAP;
        // Elapsed milliseconds of the record, or of the segment when one is given.
        long intr = (record.getEndTime() - record.getMeasureTime());
        if (bit != null) {
            intr = (bit.getEndTime() - bit.getStartTime());
        }

        // Offline recordings of at least 15 s have their first 10 s left out
        if (isOffLineState) {
            // sec is positive exactly when the duration is at least 15000 ms, e.g. 14999 gives 0
            // (no trim) and 20000 gives 1, shown as 10000 ms. renderEcgPages has already reset the
            // flag to false when it dropped no samples.
            long sec = intr / 1000 / 15;
            if (sec > 0) {
                intr -= 10 * 1000;
            }
        }
        simpleDateFormat = new SimpleDateFormat(TimeFormatUtils.getHourMinSecPattern());
        // Formatting the elapsed milliseconds in GMT shows them as hours, minutes and seconds with
        // no local offset added.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String temp = simpleDateFormat.format(intr);
        canvas.drawText(AppContext.getContext().getString(R.string.ecg_measure_duration) + "：" + temp, MARGIN_LEFT, infoY, textPaint);
        canvas.drawText("ID：" + loginUser.getCalroviaId(), 205.50998f, infoY, textPaint);
        canvas.drawText(AppContext.getContext().getString(R.string.register_height) + "："
                + loginUser.getHeight() + "cm", 389.76028f, infoY, textPaint);

        infoY += INFO_ROW_GAP;
        String heartRate = "--";
        // Averages outside 35..200 inclusive are shown as "--".
        if (record.getAvgHeartRate() >= 35 && record.getAvgHeartRate() <= 200) {
            heartRate = "" + record.getAvgHeartRate();
        }
        canvas.drawText(AppContext.getContext().getString(R.string.avg_heart) + "："
                + heartRate + AppContext.getContext().getText(R.string.heartrate_unit), MARGIN_LEFT, infoY, textPaint);
        canvas.drawText(AppContext.getContext().getString(R.string.register_gender)
                + "：" + AppContext.getContext().getText(loginUser.isFemale() ? R.string.female : R.string.male), 205.50998f, infoY, textPaint);
        String weight = "--";
        WeightRecord weightRecord = WeightRecordUtil.getLatestWeightRecord();
        // Weight is shown only when a latest record exists with a non-null, non-zero weight.
        if (weightRecord != null && weightRecord.getWeight() != null && weightRecord.getWeight() != 0) {
            weight = "" + WeightRecordUtil.getWeightValue(weightRecord);
        }
        canvas.drawText(AppContext.getContext().getString(R.string.weight) + "："
                + weight + "kg", 389.76028f, infoY, textPaint);

        infoY += 25.00135f;
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(7.993629f);
        // Shows zoomY * 5 and 12.5 * zoomX, e.g. zoomY 2 and zoomX 2 give 10.0 and 25.0.
        canvas.drawText(AppContext.getContext().getString(R.string.ecg_gain_y) + "："
                + record.zoomY * 5.0f + AppContext.getContext().getString(R.string.ecg_unit_y) + "      " +
                AppContext.getContext().getString(R.string.ecg_gain_x) + "：" +
                12.5f * record.zoomX + AppContext.getContext().getString(R.string.ecg_unit_x), MARGIN_LEFT, infoY, textPaint);

        currentY = infoY + INFO_SECTION_GAP;
    }

    private void drawHeader(Canvas canvas) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#414141"));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(17.971493f);
        textPaint.setTypeface(loadFont());
        canvas.drawText(AppContext.getContext().getString(R.string.ecg_pdf_name), MARGIN_LEFT, 71.82928f, textPaint);

        // The logo is scaled to 22.68 pt high and right-aligned to x = 574.0106.
        Bitmap bit = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.mipmap.logo_ecg_pdf);
        float scale = 22.676962f / bit.getHeight();
        bit = BitmapUtils.scaleBitmap(bit, scale);
        if (bit != null) {
            canvas.drawBitmap(bit, 574.0106f - bit.getWidth(), MARGIN_TOP, new Paint(Paint.ANTI_ALIAS_FLAG));
        }

        float logoHeight = bit.getHeight();
        // The rule sits 11.34 pt below the logo's bottom edge, which starts at MARGIN_TOP.
        float y = logoHeight + INFO_SECTION_GAP + MARGIN_TOP;
        canvas.drawLine(MARGIN_LEFT, y, 574.0106f, y, textPaint);

        contentTopY = y + 17.00772f;
    }

    private void drawPageFooter(Canvas canvas, int currentPage, int totalPages) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(7.993629f);
        textPaint.setTypeface(loadFont());
        // currentPage is zero-based, so 1 is added for display.
        String footerText = CalroviaApplication.getInstance().getString(R.string.ecg_pdf_pagefoot, currentPage + 1, totalPages);
        canvas.drawText(footerText,
                574.0106f - Layout.getDesiredWidth(footerText, textPaint),
                791.36926f, textPaint);
    }

    public Typeface loadFont() {
        // Each call loads a new Typeface from the asset.
        return Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/lantin_xh.TTF");
    }

    /**
     * Renders ECG data pages.
     */
    private void renderEcgPages(EcgRecord record, EcgBit bit, EcgDetailsData ecgDetailsData, boolean isOffLineState) {
        timeFormat = new SimpleDateFormat("HH:mm:ss");

        int verticalGainLevel = record.zoomY;
        int horizontalGainLevel = record.zoomX;
        PLogUtil.e("RATE = " + record.getRateTime());
        // drawTimeLabel treats getRateTime() as seconds per sample. For example, 0.004 gives
        // cellWidth 0.05 grid units per sample.
        float cellWidth = GRID_CELL_WIDTH * record.getRateTime();

        Paint wavePaint = new Paint();
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(Color.parseColor("#AA1A54"));
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(1.0f);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setDither(true);

        Paint gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#4A4A4A"));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1.0f);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setDither(true);

        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(loadFont());
        textPaint.setStrokeWidth(1.0f);
        textPaint.setColor(Color.parseColor("#414141"));
        textPaint.setTextSize(7.993629f);

        List<Integer> dateInfoList = ecgDetailsData.getDataIntList();

        // Offline recordings: drop the first 10 s when more than 15 s of samples exist
        if (isOffLineState) {
            // Drops the first 10 s only when more than 15 s of samples exist, e.g. rate 250 skips
            // 2500 samples and needs over 3750. Overwriting isOffLineState makes the header trim
            // and the +10 s label offset apply only when samples were actually dropped.
            int rate = record.getRate();
            if (rate <= 0) {
                rate = DEFAULT_RECORD_RATE;
            }
            int skip = rate * 10;
            if (dateInfoList.size() > skip + rate * 5) {
                dateInfoList = dateInfoList.subList(skip, dateInfoList.size());
                isOffLineState = true;
            } else {
                isOffLineState = false;
            }
        }

        // 195 grid units span 552.751 pt, so scaleY ≈ 2.8346 pt per unit, used for both axes.
        int verticalCellCount = 195;
        float scaleX = 552.751f;
        float scaleY = scaleX / verticalCellCount;
        int rowHeight = (int) (GRID_CELLS_PR_ROW * scaleY);

        int dataSize = dateInfoList.size();
        float zoomedCellWidth = horizontalGainLevel * cellWidth;
        // With rateTime 0.004 and zoomX 1: zoomedCellWidth 0.05, pointSpacing ≈ 0.1417 pt,
        // pointsPerPage = 3901 and increasesize = 3900, so a full row shows 15.6 s.
        float pointSpacing = scaleY * zoomedCellWidth;
        int pointsPerPage = (int) (verticalCellCount / zoomedCellWidth) + 1;
        int increasesize = pointsPerPage - 1;
        // This value is only logged.
        int pageTotalCellCount = (int) Math.ceil(dataSize * 1.0f / increasesize);
        PLogUtil.e("chartLineSize = " + pageTotalCellCount + "    width = " + scaleX);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        drawInfoHeader(canvas, record, bit, isOffLineState);

        float top = currentY;
        int count = 0;
        int transitHeight = 0;
        boolean isFirst = true;
        int currentIndex = 0;
        // total page count shown in the footer
        int firstRowAdvance = pointsPerPage - (int) (15 / zoomedCellWidth) - 1;
        // For example, 15000 samples gives 1 + ceil(11400 / 3900) = 4 rows.
        int rowCount = 1 + (int) Math.max(0, Math.ceil((dataSize - firstRowAdvance) * 1.0 / increasesize));
        // The footer's page total assumes three rows on the first page and four on each later
        // page, e.g. 4 rows give ceil(1.25) = 2 and 1 row gives ceil(0.5) = 1.
        int hairfLimit = (int) Math.ceil((rowCount - 3) / 4.0f + 1);
        // The first row is always drawn; later rows run while count < dataSize. Within a row,
        // drawing stops at the first index past the data.
        while (isFirst || dataSize > count) {
            // A new page starts when this row plus its time labels would reach below y 799.36.
            if (799.3629f - rowHeight - TIME_LABEL_VERTICAL_OFFSET < top) {
                drawPageFooter(canvas, currentIndex, hairfLimit);
                pdfDocument.finishPage(page);
                pageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++currentIndex).create();
                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                // Continuation pages get only the title, logo and rule, not the user info block.
                drawHeader(canvas);
                top = contentTopY + 0;
            }
            Path path = new Path();
            if (isFirst) {
                // the first row starts after the calibration pulse
                int fiveLine = (int) (15 / zoomedCellWidth);
                for (int j = 0; j < pointsPerPage - fiveLine; j++) {
                    int index = j + count;
                    if (index < dataSize) {
                        int result = dateInfoList.get(index);
                        int center = rowHeight / 2;
                        // A sample is scaled by scaleFactor, zoomY, 5 and scaleY, and negated so
                        // positive values rise. For example, raw 1414 at zoomY 2 sits 28.35 pt
                        // above centre; the result is then clamped to the row's 0..rowHeight band.
                        float offsetY = -scaleSample(result) * verticalGainLevel * 5.0f * scaleY;
                        float startY = Math.max(offsetY + center, 0);
                        float curentNextY = Math.min(startY, rowHeight);
                        if (j == 0) {
                            // 15 * scaleY ≈ 42.5 pt, just past the pulse, which ends at 12 units.
                            float offsetX = 15 * scaleY + MARGIN_LEFT;
                            path.moveTo(offsetX, curentNextY + top);
                            drawTimeLabel(canvas, record, bit, index, offsetX, top + rowHeight, textPaint, isOffLineState);
                        } else {
                            float offsetX = 15 * scaleY + j * pointSpacing + MARGIN_LEFT;
                            path.lineTo(offsetX, curentNextY + top);
                            drawTimeLabel(canvas, record, bit, index, offsetX, top + rowHeight, textPaint, isOffLineState);
                        }
                    } else {
                        break;
                    }
                }
                // Advancing by one less than the points drawn makes the next row begin with this
                // row's last sample.
                count += pointsPerPage - fiveLine - 1;
                transitHeight = 0;
                isFirst = false;
            } else {
                for (int j = 0; j < pointsPerPage; j++) {
                    int index = j + count;
                    if (index < dataSize) {

                        int result = dateInfoList.get(index);
                        int center = rowHeight / 2;
                        float offsetY = -scaleSample(result) * verticalGainLevel * 5.0f * scaleY;
                        float startY = Math.max(offsetY + center, 0);
                        float curentNextY = Math.min(startY, rowHeight);
                        if (j == 0) {
                            path.moveTo(MARGIN_LEFT, curentNextY + top);
                            drawTimeLabel(canvas, record, bit, index, MARGIN_LEFT, top + rowHeight, textPaint, isOffLineState);
                        } else {
                            float offsetX = j * pointSpacing + MARGIN_LEFT;
                            path.lineTo(offsetX, curentNextY + top);
                            drawTimeLabel(canvas, record, bit, index, offsetX, top + rowHeight, textPaint, isOffLineState);
                        }
                    } else {
                        break;
                    }
                }
                // Same overlap as the first row: pointsPerPage points are drawn but only
                // increasesize are consumed.
                count += increasesize;
            }
            // The grid is drawn with wavePaint's colour and alpha and the waveform with gridPaint,
            // as the paints stand.
            drawHorizontalGrid(canvas, wavePaint, GRID_CELLS_PR_ROW, scaleY, scaleX, rowHeight, top);
            drawVerticalGrid(canvas, wavePaint, verticalCellCount, scaleY, scaleX, rowHeight, top);
            // transitHeight is 0 only while drawing the first row, since it is incremented after
            // every row and never reset afterwards, so only that row gets the pulse.
            if (transitHeight == 0) drawCalibrationPulse(canvas, gridPaint, scaleY, verticalGainLevel, rowHeight, top);
            canvas.drawPath(path, gridPaint);
            // Rows are spaced 141 + 22.68 pt apart at the default geometry.
            top += rowHeight + LINE_ROW_GAP;
            transitHeight++;
        }
        // Closes the last page; an export always has at least one page because the first row is
        // drawn unconditionally.
        drawPageFooter(canvas, currentIndex, hairfLimit);
        pdfDocument.finishPage(page);
    }

    /**
     * Labels are drawn only for segment exports, at samples whose elapsed time is a whole second,
     * e.g. index 250 at rateTime 0.004 gives 1000 ms. timeFlag adds the 10 s dropped from offline
     * data. top is the row's bottom, so labels sit below it, and labels that would cross x 595.27
     * are skipped.
     */
    private void drawTimeLabel(Canvas canvas, EcgRecord record, EcgBit bit, int index, float offsetX, float top, Paint textPaint, boolean timeFlag) {

        if (bit != null) {

            long time = (long) (record.getRateTime() * index * 1000);
            if (time % 1000 == 0) {
                time = bit.getStartTime() + time + (timeFlag ? 10000 : 0);
                String text = timeFormat.format(time);
                Rect rect = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), rect);
                float textWidth = rect.width();
                int textHeight = rect.height();
                if (textWidth + offsetX > 595.27026f) {
                    return;
                }
                canvas.drawText(text, offsetX, top + textHeight, textPaint);

            }
        }
    }

    /**
     * Draws a flat lead from 3 to 5 units, a raised step of verticalGainLevel / 2 * 10 units up to
     * 10 units, then a flat lead to 12 units. Because verticalGainLevel is a float, zoomY 2 gives
     * 10 units ≈ 28.35 pt, the same height the waveform gives raw 1414.
     */
    private void drawCalibrationPulse(Canvas canvas, Paint gridPaint, float scaleY, float verticalGainLevel, float rowHeight, float top) {
        Path calibrationPath = new Path();
        float center = rowHeight / 2.0f + top;

        calibrationPath.moveTo(3 * scaleY + 0 + MARGIN_LEFT, center);
        calibrationPath.lineTo(5 * scaleY + MARGIN_LEFT, center);

        calibrationPath.lineTo(5 * scaleY + MARGIN_LEFT, center - verticalGainLevel / 2 * 10 * scaleY);
        calibrationPath.lineTo(10 * scaleY + MARGIN_LEFT, center - verticalGainLevel / 2 * 10 * scaleY);
        calibrationPath.lineTo(10 * scaleY + MARGIN_LEFT, center);
        calibrationPath.lineTo(12 * scaleY + MARGIN_LEFT, center);
        canvas.drawPath(calibrationPath, gridPaint);
    }

    /**
     * Draws lines every scaleY unit above and below the row centre, up to lineCount / 2 units each
     * way (51 lines for 50). Every fifth line uses alpha 100 and the others 25; the centre line is
     * drawn once.
     */
    private void drawHorizontalGrid(Canvas canvas, Paint wavePaint, int lineCount, float scaleY, float scaleX, float i_pagesize, float top) {
        for (int i = 0; i < lineCount / 2 + 1; i++) {
            Path dashLine = new Path();
            float nextHeight = i * scaleY + i_pagesize / 2.0f + top;
            dashLine.moveTo(MARGIN_LEFT, nextHeight);
            dashLine.lineTo(MARGIN_LEFT + scaleX, nextHeight);

            Path dashLine1 = new Path();
            nextHeight = -i * scaleY + i_pagesize / 2.0f + top;
            dashLine1.moveTo(MARGIN_LEFT, nextHeight);
            dashLine1.lineTo(MARGIN_LEFT + scaleX, nextHeight);
            if (i % 5 != 0) {
                wavePaint.setAlpha(25);
            } else {
                wavePaint.setAlpha(100);
            }

            if (i != 0) canvas.drawPath(dashLine, wavePaint);
            canvas.drawPath(dashLine1, wavePaint);
        }
    }

    /**
     * Draws len + 1 lines from MARGIN_LEFT to MARGIN_LEFT + len * scaleY, which equals scaleX for
     * len 195. Every fifth line is darker.
     */
    private void drawVerticalGrid(Canvas canvas, Paint wavePaint, int len, float scaleY, float scaleX, float i_pagesize, float top) {
        for (int i = 0; i < len + 1; i++) {
            Path dashLine = new Path();
            float nextWidth = i * scaleY + MARGIN_LEFT;
            dashLine.moveTo(nextWidth, top);
            dashLine.lineTo(nextWidth, i_pagesize + top);

            if (i % 5 != 0) {
                wavePaint.setAlpha(25);
            } else {
                wavePaint.setAlpha(100);
            }

            canvas.drawPath(dashLine, wavePaint);
        }
    }

    private float scaleSample(int data) {
        // Uses the same divisor as EcgDataConverter, so changing that field rescales the PDF
        // waveform too.
        return data / EcgDataConverter.scaleFactor;
    }

    public File createOutputFile() {
        // The name is the localized title plus measureDateText, so drawInfoHeader must have run
        // first.
        String fileName = AppContext.getContext().getString(R.string.ecg_pdf_name) + measureDateText;
        File file = new File(StorageUtil.getExportDir(), fileName + ".pdf");
        try {
            // createNewFile leaves an existing file in place, and the FileOutputStream in
            // saveDocument then overwrites it. A failure here is only printed, and the File is
            // still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
