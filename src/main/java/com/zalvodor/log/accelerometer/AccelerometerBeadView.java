/*
 * Shows live acceleration in g as a bead over a square mesh, keeps the largest horizontal
 * magnitude seen in each 10-degree direction, and can record readings to a tab-separated file and
 * the picture to a PNG. onSensorChanged converts each event to g, writes it while recording,
 * widens the scale when a value exceeds it, updates the peak sectors and requests at most about
 * ten redraws a second. onDraw then paints the cached peak and mesh bitmaps and the bead on top.
 * The scale fields come from the size set in onSizeChanged, and any change to them drops both
 * cached bitmaps. Recording runs from startRecording to saveData.
 */
package com.zalvodor.log.accelerometer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Draws the current acceleration as a bead over a mesh scaled in g,
 * keeps the peak values per direction and can record the values to a file.
 * saveMode: 1 saves values only, 2 saves the image only, other values save both.
 */
public class AccelerometerBeadView extends View implements SensorEventListener {
    /**
     * Width in degrees of one peak sector; 360 / 10 gives the 36 entries of peakValues.
     */
    private static final int ANGLE_STEP = 10;
    /**
     * Horizontal magnitudes in g at or below this are not recorded as peaks.
     */
    private static final float peakLowerBound = 0.02f;
    final String logTag = AccelerometerBeadView.class.getSimpleName();
    DisplayMetrics displayMetrics;
    private int width;
    private int height;
    private Paint paint;
    private Path peaksPath;
    private Bitmap meshBitmap;
    /**
     * Opened on first write by getOutputStream in append mode and set back to null by closeOutput;
     * null whenever no values file is open.
     */
    private FileOutputStream outputStream;
    private Bitmap peaksBitmap;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Running gravity estimate per axis in m/s², starting at zero and updated only while useFilter
     * is set.
     */
    private float[] filteredValues; // for low-pass filtering
    private Rect meshRect;
    private int centerX;
    private int centerY;
    /**
     * Display scaled density truncated to an int, used as stroke width and as a multiplier for
     * text size and text offsets.
     */
    private int scaledDensity;
    /**
     * Bead size in pixels for 5 mm at the display's horizontal dpi, set once in init.
     */
    private int ballRadius;
    /**
     * Latest acceleration per axis in g, written by onSensorChanged and read by onDraw.
     */
    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Largest value in g the mesh shows: the requested maximum times 1.2, so after init it only
     * grows, when a sample exceeds it.
     */
    private float range;
    /**
     * Pixels per g: half the view width divided by range.
     */
    private float pixelsPerG;
    /**
     * Time of the last onDraw, compared in onSensorChanged to limit redraws to about ten per
     * second.
     */
    private long lastDrawTime;
    /**
     * Largest horizontal magnitude in g per 10-degree sector; index 0 points along +X on screen
     * and indices turn counterclockwise.
     */
    private float[] peakValues;
    private int beadColor;
    private int meshColor;
    private int valuesColor;
    private int peaksColor;
    /**
     * Public external-storage directory that receives both the values file and the image.
     */
    private String directoryName = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Name of the values file; non-null exactly while recording, set by startRecording and cleared
     * by saveData.
     */
    private String fileName;

    /**
     * When set, onSensorChanged subtracts a running gravity estimate from each sample before
     * converting it to g.
     */
    public boolean useFilter;
    /**
     * When set, onDraw paints the peak outline under the mesh.
     */
    public boolean showPeaks;
    /**
     * Chooses what saveData writes: 1 values only, 2 image only, anything else both; mode 2 also
     * stops sample lines from being written while recording.
     */
    public int saveMode;

    public AccelerometerBeadView(Context context) {
        super(context);
        init();
    }

    public AccelerometerBeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Formats one sample as three tab-separated values with two decimals; does nothing unless
     * recording in a mode that saves values.
     */
    private void writeSample(float x, float y, float z) {
        if (fileName == null || saveMode == 2) return;
        String sample = String.format("%.2f\t%.2f\t%.2f\n", x, y, z);
        writeLine(sample);
    }

    private void showToast(String text) {
        Context context = getContext().getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Appends text to the values file, opening it on first use; if opening fails the text is
     * dropped, and a write error is logged.
     */
    private void writeLine(String s) {
        if (fileName == null || saveMode == 2) return;
        OutputStream outputStream = getOutputStream();
        if (outputStream == null) return;
        try {
            outputStream.write(s.getBytes());
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, logTag, "Error writing file");
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs from both constructors before the view has a size, so the range set here gives
     * pixelsPerG 0 until onSizeChanged recalculates it.
     */
    private void init() {
        beadColor = getResources().getColor(R.color.accelerometerBead);
        meshColor = getResources().getColor(R.color.accelerometerMesh);
        valuesColor = getResources().getColor(R.color.accelerometerValues);
        peaksColor = getResources().getColor(R.color.accelerometerPeaks);
        filteredValues = new float[3];
        // 36 sectors of 10 degrees, all starting at zero.
        peakValues = new float[360 / ANGLE_STEP];

        setAccelerometerRange(2);

        try {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        } catch (UnsupportedOperationException ignored) {
            Crashlytics.log(Log.ERROR, logTag, "No sensor.");
        }
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Without a sensor service or an accelerometer the app switches to NoSensorActivity in a
        // new task, also clearing the existing task on versions above Honeycomb.
        if (sensorManager == null || accelerometer == null) {
            Intent intent = new Intent(getContext(), NoSensorActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            getContext().startActivity(intent);
        }

        displayMetrics = Resources.getSystem().getDisplayMetrics();
        float xdpi = displayMetrics.xdpi;
        float scaledDensity = displayMetrics.scaledDensity;
        // Dots per inch divided by 0.0254 m per inch gives dots per meter, times 0.005 m, rounded;
        // at 320 dpi that is about 12598 × 0.005 ≈ 63 pixels.
        ballRadius = (int) (xdpi / 0.0254f /* meters per inch */ * 0.005f /* meters */ + 0.5f);
        this.scaledDensity = (int) scaledDensity;
    }

    /**
     * Draws the mesh once per size and range and returns the cached bitmap afterwards; it relies
     * on width, height, meshRect and pixelsPerG set by onSizeChanged.
     */
    private Bitmap getBitmapMesh() {
        if (meshBitmap == null)
        {
            Crashlytics.log(Log.INFO, logTag, "Creating new bitmap mesh with accelerometer range = " + String.format("%.2f", range));

            meshBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas meshCanvas = new Canvas(meshBitmap);
            Paint paint = getPaint();
            paint.setAntiAlias(true);

            paint.setStrokeWidth(scaledDensity);
            paint.setTextSize(13 * scaledDensity);

            // Tick length is 1/80 of the mesh width; a 600-pixel view gives 7, with a half tick of
            // 3.
            int cross = (meshRect.right - meshRect.left) / 80;
            int halfCross = cross / 2;
            // tick size of the current mark: full on whole g values, half otherwise
            int tick = cross;
            // One ring position every 0.5 g up to range; with range 2.4 and pixelsPerG 125 they
            // are 0.5, 1, 1.5 and 2 g at 62, 125, 187 and 250 pixels.
            for (float r = 0.5f; r <= range; r += 0.5f) {
                int gCircle = (int) (r * pixelsPerG);
                int offset = (int) (cross * 1.5f);
                // Whole-g positions, remainder below 0.01, get a label beside each of the four
                // axes and full ticks; half-g positions get half ticks.
                if (r % 1 < 0.01f) {
                    paint.setColor(valuesColor);
                    tick = cross;
                    String value = String.format("%1.0fg", r);
                    paint.setTextAlign(Paint.Align.LEFT);
                    meshCanvas.drawText(value, centerX + offset, centerY - gCircle + 5 * scaledDensity, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    meshCanvas.drawText(value, centerX - offset, centerY + gCircle + 5 * scaledDensity, paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                    meshCanvas.drawText(value, centerX + gCircle, centerY - offset - 2 * scaledDensity, paint);
                    meshCanvas.drawText(value, centerX - gCircle, centerY + offset + 11 * scaledDensity, paint);
                } else {
                    tick = halfCross;
                }
                paint.setColor(meshColor);
                meshCanvas.drawLine(centerX + gCircle, centerY - tick, centerX + gCircle, centerY + tick, paint);
                meshCanvas.drawLine(centerX - gCircle, centerY - tick, centerX - gCircle, centerY + tick, paint);
                meshCanvas.drawLine(centerX - tick, centerY + gCircle, centerX + tick, centerY + gCircle, paint);
                meshCanvas.drawLine(centerX - tick, centerY - gCircle, centerX + tick, centerY - gCircle, paint);


                // Each pairing of two ring positions yields one dot per quadrant, forming a square
                // lattice every 0.5 g away from the axes.
                for (float ri = 0.5f; ri <= range; ri += 0.5f) {
                    int gRadius = (int) (ri * pixelsPerG);
                    meshCanvas.drawPoint(centerX - gCircle, centerY - gRadius, paint);
                    meshCanvas.drawPoint(centerX + gCircle, centerY + gRadius, paint);
                    meshCanvas.drawPoint(centerX + gRadius, centerY - gCircle, paint);
                    meshCanvas.drawPoint(centerX - gRadius, centerY + gCircle, paint);
                }
            }
            // Center cross, drawn with the tick size left from the last ring position.
            meshCanvas.drawLine(centerX - tick, centerY, centerX + tick, centerY, paint);
            meshCanvas.drawLine(centerX, centerY - tick, centerX, centerY + tick, paint);
        }
        return meshBitmap;
    }

    /**
     * Draws the peak outline once and keeps it until a new peak, clearPeaks or a range change sets
     * peaksBitmap to null.
     */
    private Bitmap getBitmapPeaks() {
        if (peaksBitmap == null)
        {
            peaksBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(peaksBitmap);
            Paint paint = getPaint();
            paint.setAntiAlias(true);
            paint.setColor(peaksColor);
            paint.setStrokeWidth(scaledDensity);

            float x, y;
            Path path = getPeaksPath();
            path.reset();
            for (int i = 0; i < 360 / ANGLE_STEP; ++i) {
                // Sector i sits at i × 10 degrees and peakValues[i] g from the center; y is
                // subtracted because screen y grows downward, so angles turn counterclockwise.
                x = centerX + (float) Math.cos(Math.toRadians(i * ANGLE_STEP)) * peakValues[i] * pixelsPerG;
                y = centerY - (float) Math.sin(Math.toRadians(i * ANGLE_STEP)) * peakValues[i] * pixelsPerG;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        return peaksBitmap;
    }

    /**
     * Returns the open values stream, creating the directory and opening fileName in append mode
     * when none is open; callers check fileName first, and it returns null in image-only mode or
     * when opening fails.
     */
    private OutputStream getOutputStream() {
        if (outputStream == null && saveMode != 2) {
            File directory = Environment.getExternalStoragePublicDirectory(directoryName);
            File file = new File(directory, fileName);
            try {
                // mkdirs returns false both when the directory exists and when it cannot be made;
                // the open below decides success either way.
                if (!directory.mkdirs()) {
                    Crashlytics.log(Log.INFO, logTag, "Directory " + directoryName + " already exist");
                }
                // Append mode: a recording that reuses a file name adds its lines after the
                // existing ones.
                outputStream = new FileOutputStream(file, true);
                if (outputStream == null) {
                    Crashlytics.log(Log.INFO, logTag, "getOutputStream(): fileWithValues==null… file=" + file
                            + ", Directory=" + directoryName);
                }
            } catch (IOException e) {
                Crashlytics.log(Log.ERROR, logTag, "Error writing " + file);
                Crashlytics.logException(e);
            }
        }
        return outputStream;
    }

    /**
     * One Paint serves all drawing code, so each drawer sets the color, style and width it needs
     * before drawing.
     */
    private Paint getPaint() {
        if (paint == null) paint = new Paint();
        return paint;
    }

    private Path getPeaksPath() {
        if (peaksPath == null) peaksPath = new Path();
        return peaksPath;
    }

    /**
     * Closes and forgets the stream; a later write while fileName is still set reopens the file in
     * append mode.
     */
    private void closeOutput() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Crashlytics.log(Log.ERROR, logTag, "Error writing file");
                Crashlytics.logException(e);
            }
            outputStream = null;
        }
    }

    /**
     * Adds a 20% margin and derives the square meshRect and pixelsPerG from the current width; for
     * width 600 and maxRange 2, step is 300, range 2.4 and pixelsPerG 125.
     */
    private void setAccelerometerRange(float maxRange) {
        range = maxRange * 1.2f;
        int step = width / 2;
        meshRect = new Rect();
        meshRect.top = height / 2 - step;
        meshRect.bottom = height / 2 + step;
        meshRect.left = width / 2 - step;
        meshRect.right = width / 2 + step;
        pixelsPerG = step / range;
        Crashlytics.log(Log.INFO, logTag, "New accelerometer range = " + String.format("%.2f", maxRange));
        // the bitmaps are recreated by getBitmapMesh() and getBitmapPeaks() with the new range and pixelsPerG
        meshBitmap = null;
        peaksBitmap = null;
    }

    /**
     * Subscribes at the UI delay rate; events then arrive in onSensorChanged until stopListening.
     */
    public void startListening() {
        if (sensorManager != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Closes the values file before unsubscribing; fileName stays set, so samples after the next
     * startListening reopen the file and append.
     */
    public void stopListening() {
        closeOutput();
        if (sensorManager != null)
            sensorManager.unregisterListener(this, accelerometer);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Zeroes every sector and drops the cached outline so the next draw starts empty.
     */
    public void clearPeaks() {
        for (int i = 0; i < peakValues.length; ++i) peakValues[i] = 0f;
        peaksBitmap = null;
    }

    /**
     * Ends a recording by closing and reporting the values file, writing the PNG, or both as
     * saveMode selects, then clears fileName; returns at once when not recording.
     */
    public void saveData() {
        if (fileName == null) return;
        File directory = Environment.getExternalStoragePublicDirectory(directoryName);
        if (saveMode != 2) {
            // The stream is non-null only if the file was opened, which startRecording's header
            // does in modes other than 2.
            boolean saved = outputStream != null;
            closeOutput();

            String message = (saved ? "Values saved to " : "Values could not be saved to ")
                    + directoryName + "/" + fileName;
            showToast(message);

            File file = new File(directory, fileName);
            MediaScannerConnection.scanFile(getContext(),
                    new String[]{
                            file.toString()}, null, new BeadViewMediaScanListener(this));
        }
        if (saveMode != 1) {
            // The image takes the values file's name with .csv replaced by .png.
            String imageName = fileName.replace(".csv", ".png");
            // The picture is a green background, the peak outline drawn whether or not showPeaks
            // is set, the mesh, and the app name at the bottom left.
            Bitmap finalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = getPaint();
            Canvas canvas = new Canvas(finalImage);
            paint.setAntiAlias(true);
            int colorGreen900 = getResources().getColor(R.color.material_light_green_900);
            paint.setColor(colorGreen900);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, width, height, paint);
            Bitmap bitmap = getBitmapPeaks();
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap = getBitmapMesh();
            canvas.drawBitmap(bitmap, 0, 0, paint);
            paint.setColor(getResources().getColor(R.color.material_light_green_500));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getResources().getString(R.string.app_name), 10, height - 2, paint);

            boolean saved = false;
            FileOutputStream fos = null;
            try {
                File file = new File(directory, imageName);
                fos = new FileOutputStream(file);
                saved = finalImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // A failed close marks the image as not saved even when compress
                        // succeeded.
                        saved = false;
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
            showToast((saved ? "Image with peaks saved to " : "Image could not be saved to ")
                    + directoryName + "/" + imageName);
        }
        // With fileName null, isRecording becomes false and later samples are not written.
        fileName = null;
    }

    public void startRecording() {
        Date date = new Date();
        // Name from the ISO date, hour and minute as year-month-day_hour-minute.csv; two
        // recordings started within one minute share a file.
        fileName = String.format("%tF_%tH-%tM.csv", date, date, date);
        // Writing the header opens the values file; in image-only mode it is skipped and no values
        // file is created.
        writeLine("X\tY\tZ\n");
    }

    public boolean isRecording() {
        return fileName != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = getPaint();
        paint.setAntiAlias(true);

        if (showPeaks) {
            Bitmap peaks = getBitmapPeaks();
            canvas.drawBitmap(peaks, 0, 0, paint);
        }
        Bitmap mesh = getBitmapMesh();
        canvas.drawBitmap(mesh, 0, 0, paint);

        // Screen position from acceleration in g; X was already negated in onSensorChanged, Y is
        // used as is.
        int x = centerX + (int) (accelX * pixelsPerG);
        int y = centerY + (int) (accelY * pixelsPerG);
        // The bead shrinks as Z grows: with ballRadius 63, r = 31 − (int)(Z × 15), so 1 g gives 16
        // and 0 g gives 31; the stroke is half of r.
        int r = ballRadius / 2 - (int) (accelZ * (ballRadius / 4));
        paint.setColor(beadColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 2);
        canvas.drawCircle(x, y, r, paint);
        paint.setStyle(Paint.Style.FILL);

        // Marks this draw for the redraw throttle in onSensorChanged.
        lastDrawTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports a square of the smaller offered size, so 1080 × 1920 becomes 1080 × 1080.
        int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int minSpec = widthMeasureSpecSize <= heightMeasureSpecSize ? widthMeasureSpecSize : heightMeasureSpecSize;
        setMeasuredDimension(minSpec, minSpec);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (useFilter) {
                // Exponential low-pass in which each sample weighs 0.2; from zero, a steady 9.81
                // m/s² first gives an estimate of 1.962 and an output of 7.848, which falls toward
                // 0 as the estimate converges.
                final float alpha = 0.8f;
                // Apply low-pass filter.
                filteredValues[0] = filteredValues[0] * alpha + event.values[0] * (1.0f - alpha);
                filteredValues[1] = filteredValues[1] * alpha + event.values[1] * (1.0f - alpha);
                filteredValues[2] = filteredValues[2] * alpha + event.values[2] * (1.0f - alpha);
                // Remove the gravity component.
                accelX = (event.values[0] - filteredValues[0]);
                accelY = (event.values[1] - filteredValues[1]);
                accelZ = (event.values[2] - filteredValues[2]);
            } else {
                accelX = event.values[0];
                accelY = event.values[1];
                accelZ = event.values[2];
            }
            // Divides m/s² by 9.81 to get g; X is negated for both the screen position in onDraw
            // and the peak angle below.
            accelX = -accelX / 9.81f;
            accelY = accelY / 9.81f;
            accelZ = accelZ / 9.81f;

            writeSample(accelX, accelY, accelZ);

            float axisX = accelX;
            float axisY = accelY;
            // A value beyond range, e.g. 3 g against 2.4, sets range to 3.6 and drops both
            // bitmaps.
            if (axisX > range) {
                setAccelerometerRange(axisX);
            }
            if (axisY > range) {
                setAccelerometerRange(axisY);
            }
            if (accelZ > range) {
                setAccelerometerRange(accelZ);
            }

            // Peaks use only the horizontal magnitude of X and Y.
            float r = (float) Math.sqrt(axisX * axisX + axisY * axisY);
            if (r > peakLowerBound) {
                // atan2(x, y) minus 90 degrees puts +X at 0 and +Y at 270, matching the outline in
                // getBitmapPeaks; X 0 and Y 1 give 0 − 90 + 360 = 270, sector 27.
                int angle = (int) Math.toDegrees(Math.atan2(axisX, axisY)) - 90;
                if (angle < 0) angle += 360;
                // Integer division maps 0–359 degrees to sectors 0–35.
                angle = angle / ANGLE_STEP;
                if (peakValues[angle] < r) {
                    peakValues[angle] = r;
                    peaksBitmap = null;
                }
            }

            // At 10 fps the interval is 100 ms; events arriving within that time after the last
            // draw request no redraw.
            int fps = 10; // max fps for redraw
            long currentTime = SystemClock.elapsedRealtime();
            long delta = 1000 / fps;
            if (currentTime - lastDrawTime > delta) {
                invalidate();
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size sets the center here, and setAccelerometerRange below derives meshRect and
        // pixelsPerG from it and drops both cached bitmaps.
        width = w;
        height = h;
        centerX = width / 2;
        centerY = height / 2;
        // If the screen orientation was changed, we must recalculate the size of beads
        // and mesh at the same scale: range holds the 1.2 margin already, so it is taken off
        setAccelerometerRange(range / 1.2f);
    }
}
