/*
 * Robolectric tests, with native graphics, of MainActivity: where the bead is drawn, peak display,
 * scale growth, recording to the Download folder in each save mode, and the redirect when no
 * accelerometer exists. start writes the three preferences, registers a new accelerometer and
 * builds the activity. send then feeds one reading to every registered listener. draw renders a
 * view into a bitmap and boxOf finds the pixels of one colour, so positions are checked from real
 * pixels. Log lines and toasts are read back through Robolectric shadows.
 */
package com.zalvodor.log.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Readings are sent in m/s², so multiples of G express accelerations in g.
     */
    private static final float G = 9.81f;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Set by start; send needs start to have run first, or it sends for a null sensor.
     */
    private Sensor accelerometer;

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void setPref(Context context, int keyId, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(keyId);
        // Booleans are stored as booleans and every other value is cast to String, so passing any
        // other type throws ClassCastException; save modes are passed as the strings "0", "1" and
        // "2".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // commit writes synchronously, so the activity sees the value on its next create or
        // resume.
        editor.commit();
    }

    private ActivityController<MainActivity> start(boolean removeGravity, boolean showPeaks, String saveMode) {
        setPref(context, R.string.pref_key_remove_gravity, removeGravity);
        setPref(context, R.string.pref_key_show_peaks, showPeaks);
        setPref(context, R.string.pref_key_save_data, saveMode);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // setup() takes the activity through create, start and resume, so it registers its sensor
        // listener before the first send.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void send(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build());
    }

    private static AccelerometerBeadView beadView(MainActivity activity) {
        return activity.findViewById(R.id.myAccelerometerBeadView);
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Bounding box {left, top, right, bottom} of the pixels of a colour, or null when none. */
    private int[] boxOf(Bitmap bitmap, int colorId) {
        // Only exact colour matches count, so anti-aliased edge pixels in other shades fall
        // outside the box.
        int color = context.getColor(colorId);
        int[] box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != color) continue;
                // The first match seeds the box; for example, matches at (3,5) and then (7,2) give
                // {3, 2, 7, 5}.
                if (box == null) box = new int[]{x, y, x, y};
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
            }
        }
        return box;
    }

    private static File download(String suffix) {
        // listFiles returns null when the folder does not exist, which is reported as no file.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (files == null) return null;
        // Returns the first match in listing order, so each test expects only one file per suffix.
        return Arrays.stream(files).filter(f -> f.getName().endsWith(suffix)).findFirst().orElse(null);
    }

    private static String log() {
        StringBuilder text = new StringBuilder();
        // All log messages joined one per line, so checks look for text anywhere in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) text.append(item.msg).append('\n');
        return text.toString();
    }

    @Test
    public void startShowsBeadInGAndGrowsScale() {
        MainActivity activity = start(false, true, "0").get();
        AccelerometerBeadView view = beadView(activity);
        // The activity logs that the crash reporter started and tracks its own screen view while
        // it is created.
        assertTrue(log().contains("Crash reporter started"));
        assertTrue(log().contains("screen=MainActivity"));

        send(-G, 0, 0); // one g to the right once X is negated
        int[] bead = boxOf(draw(view), R.color.accelerometerBead);
        // Half the width divided by 2.4 gives pixels per g; for a 480-pixel-wide view that is 100,
        // so the bead centre is expected at x = 340, within 2 pixels, with y at the middle.
        float pixelsPerG = view.getWidth() / 2f / 2.4f;
        assertEquals(view.getWidth() / 2f + pixelsPerG, (bead[0] + bead[2]) / 2f, 2);
        assertEquals(view.getHeight() / 2f, (bead[1] + bead[3]) / 2f, 2);

        // The scale has not yet reached 3.00; a reading of 3 g on Y grows it, which the activity
        // logs.
        assertFalse(log().contains("New accelerometer range = 3.00"));
        send(0, 3 * G, 0);
        assertTrue(log().contains("New accelerometer range = 3.00"));
    }

    @Test
    public void peaksKeptShownOnResumeAndReset() {
        ActivityController<MainActivity> controller = start(false, false, "0");
        AccelerometerBeadView view = beadView(controller.get());
        // 36 readings of 1 g, 10 degrees apart, trace a full circle in the X-Y plane.
        for (int degrees = 0; degrees < 360; degrees += 10) {
            double angle = Math.toRadians(degrees);
            send((float) (Math.cos(angle) * G), (float) (Math.sin(angle) * G), 0);
        }
        // With show_peaks off, no peak pixels are drawn, yet the peaks are still collected, as the
        // resume below shows.
        assertNull(boxOf(draw(view), R.color.accelerometerPeaks));

        controller.pause();
        setPref(context, R.string.pref_key_show_peaks, true);
        controller.resume();
        int[] peaks = boxOf(draw(view), R.color.accelerometerPeaks);
        assertNotNull(peaks);
        // The peaks span more than a quarter of the width, so the whole circle was kept rather
        // than the last reading.
        assertTrue(peaks[2] - peaks[0] > view.getWidth() / 4);

        click(controller.get(), R.id.buttonReset);
        // Reset clears the collected peaks, so none are drawn afterwards.
        assertNull(boxOf(draw(view), R.color.accelerometerPeaks));
    }

    @Test
    public void recordWritesValuesWithGravityFilterFromResumeAndImage() throws Exception {
        ActivityController<MainActivity> controller = start(true, true, "0");
        MainActivity activity = controller.get();
        Button button = activity.findViewById(R.id.buttonRecording);
        click(activity, R.id.buttonRecording);
        assertEquals(activity.getString(R.string.buttonStopRecording), button.getText().toString());
        // Recorded while gravity removal is on.
        send(-G, 0, 0);

        controller.pause();
        // Changed while paused; the resume reads the new value, so the second reading is recorded
        // unfiltered.
        setPref(context, R.string.pref_key_remove_gravity, false);
        controller.resume();
        send(-G, 0, G);
        click(activity, R.id.buttonRecording);
        assertEquals(activity.getString(R.string.buttonStartRecording), button.getText().toString());

        File csv = download(".csv");
        // The name follows the year-month-day_hour-minute pattern of the time of saving.
        assertTrue(csv.getName().matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}\\.csv"));
        // A tab-separated header, then one row per reading with two decimals; the second row is
        // the raw reading, with X negated to 1.00 and Z at 1.00.
        assertEquals(List.of("X\tY\tZ", "0.80\t0.00\t0.00", "1.00\t0.00\t1.00"), Files.readAllLines(csv.toPath()));
        assertTrue(ShadowToast.showedToast("Values saved to Download/" + csv.getName()));

        File png = download(".png");
        // Save mode "0" also writes an image with the same name, as wide as the bead view.
        assertEquals(csv.getName().replace(".csv", ".png"), png.getName());
        byte[] image = Files.readAllBytes(png.toPath());
        assertEquals(beadView(activity).getWidth(), BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        // The image is saved after the values, so its toast is the latest one.
        assertEquals("Image with peaks saved to Download/" + png.getName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordWithoutStorageShowsNoSuccess() throws Exception {
        ActivityController<MainActivity> controller = start(false, true, "1");
        // Folders stand where this and the next minute's files would be written.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Date now = new Date();
        for (Date date : new Date[]{now, new Date(now.getTime() + 60_000)}) {
            // %tF gives the year-month-day date, and %tH and %tM the hour and minute, matching the
            // saved names.
            String name = String.format("%tF_%tH-%tM", date, date, date);
            assertTrue(new File(downloads, name + ".csv").mkdir() && new File(downloads, name + ".png").mkdir());
        }
        click(controller.get(), R.id.buttonRecording);
        send(-G, 0, 0);
        click(controller.get(), R.id.buttonRecording);
        // Mode "1" tries only the values file, and its failure is reported by toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Values could not be saved to Download/"));

        controller.pause();
        setPref(context, R.string.pref_key_save_data, "2");
        controller.resume();
        click(controller.get(), R.id.buttonRecording);
        // Stopping with no reading in between still makes mode "2" try to save an image.
        click(controller.get(), R.id.buttonRecording);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image could not be saved to Download/"));
        // Exactly the two failure toasts were shown, so no success toast appeared.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void saveModeChoosesValuesOrImage() {
        ActivityController<MainActivity> controller = start(false, true, "1");
        click(controller.get(), R.id.buttonRecording);
        send(-G, 0, 0);
        click(controller.get(), R.id.buttonRecording);
        assertNotNull(download(".csv"));
        assertNull(download(".png"));
        // Deleted so the next lookups see only the files from the second recording.
        download(".csv").delete();

        controller.pause();
        setPref(context, R.string.pref_key_save_data, "2");
        controller.resume();
        click(controller.get(), R.id.buttonRecording);
        send(-G, 0, 0);
        click(controller.get(), R.id.buttonRecording);
        assertNull(download(".csv"));
        assertNotNull(download(".png"));
    }

    @Test
    public void noAccelerometerOpensNoSensorScreen() {
        // No accelerometer is registered here, so the activity starts NoSensorActivity at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoSensorActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag means going back cannot return to the main screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Building the no-sensor screen from that intent must not throw.
        Robolectric.buildActivity(NoSensorActivity.class, next).setup();
    }
}
