package com.example.hexabitz.h02rx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric, whose Bluetooth shadows stand in for the radio and
 * one paired module, and saves a picture of the screen to target/start.png.
 * Run it with {@code mvn test -Dtest=Start}; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String MODULE_ADDRESS = "00:11:22:33:44:55";

    /** Launches MainActivity, chooses the paired module in the device list it asks for, and hands the choice back. */
    static ActivityController<MainActivity> choose() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice module = adapter.getRemoteDevice(MODULE_ADDRESS);
        shadowOf(module).setName("H02R0x module");
        shadowOf(adapter).setBondedDevices(Collections.singleton(module));

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // MainActivity asks for a device during setup; the list is started with that same intent
        // to play its part.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ListBTDevices list = Robolectric.buildActivity(ListBTDevices.class, request.intent).setup().get();
        // Position 0 is the only bonded device, the one at MODULE_ADDRESS.
        shadowOf(list.getListView()).performItemClick(0);
        // Hands the list's result code and address to MainActivity as if the list had finished
        // normally.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return app;
    }

    /** As {@link #choose()}, then waits up to two seconds for the connection, which is made off the UI thread. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> app = choose();
        waitFor(() -> app.get().isConnected);
        return app;
    }

    /** Runs the main looper every 10 ms until the condition holds, for up to two seconds, and fails if it never does. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 10 ms make the two-second limit. The looper is idled each round so that
        // work posted to the UI thread gets to run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that came true in the last round still passes.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        View screen = launch().get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
