/*
 * Runs MainActivity under Robolectric after Start.launch has chosen the paired module and waited
 * for the connection, then checks the exact bytes the activity writes to the shadowed socket and
 * how it reacts to bytes fed back in. connect() gives each test a fresh connected activity. sent()
 * drains everything written so far, nextSent() first waits for a write, and receive() pushes a
 * frame into the activity's input. In every frame sent here, the first byte counts the bytes after
 * it, the second is the module id from module_name, and the last is 0x75.
 */
package com.example.hexabitz.h02rx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.example.hexabitz.h02rx.Start.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private BluetoothSocket socket;
    private ShadowBluetoothSocket module;

    @Before
    public void connect() throws Exception {
        app = Start.launch();
        main = app.get();
        // The tests read the activity's writes from this socket's shadow and feed it replies
        // through that shadow.
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Start.MODULE_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        module = shadowOf(socket);
    }

    @After
    public void disconnect() throws IOException {
        // Closes the stream that feeds the socket's input, so the activity gets no more data after
        // the test.
        module.getInputStreamFeeder().close();
    }

    private byte[] sent() throws IOException {
        // The array is sized by available(), so an empty array comes back when nothing was written
        // since the last call; the "sends nothing" checks rely on this.
        byte[] frame = new byte[module.getOutputStreamSink().available()];
        module.getOutputStreamSink().read(frame);
        return frame;
    }

    private byte[] nextSent() throws Exception {
        // Some writes land only after the triggering call returns, such as the frame for the green
        // bar, so this polls the sink through Start.waitFor, for at most two seconds.
        waitFor(() -> {
            try {
                return module.getOutputStreamSink().available() > 0;
            } catch (IOException e) {
                return false;
            }
        });
        return sent();
    }

    private void receive(int... frame) throws IOException {
        for (int b : frame) {
            // OutputStream.write(int) keeps only the low 8 bits, so values such as 0xF0 go out as
            // single bytes.
            module.getInputStreamFeeder().write(b);
        }
        module.getInputStreamFeeder().flush();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /**
     * In the BottomNavigationView used here, each child is the button for one menu item, so the
     * index is the item's position in the menu.
     */
    private void tab(int index) {
        ((ViewGroup) view(R.id.navigation)).getChildAt(index).performClick();
    }

    private static int background(TextView view) {
        // This assumes the activity gives these views plain colour backgrounds; any other drawable
        // makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int id) {
        return main.getResources().getColor(id);
    }

    private void setText(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    @Test
    public void ledColourFrameReachesTheChosenModule() throws IOException {
        view(R.id.btnLedRGB).performClick();
        // After 0, 103 come 1, the three bars at their starting 125 and then 100. The frame is 11
        // bytes long, so the length byte is 10.
        assertArrayEquals(new byte[]{10, 2, 0, 0, 103, 1, 125, 125, 125, 100, 0x75}, sent());
        // This activity is built without choosing a module, so it has no connection. Its click
        // must not reach the module's socket, which the empty sent() confirms.
        MainActivity unconnected = Robolectric.buildActivity(MainActivity.class).setup().get();
        unconnected.findViewById(R.id.btnLedRGB).performClick();
        assertEquals(0, sent().length);
    }

    @Test
    public void choosingTheModuleConnectsWithoutHoldingTheScreen() throws Exception {
        // The connect call is held until the timer unblocks it a second later. choose() returning
        // with isConnected still false shows that the UI path does not wait for the connection,
        // and waitFor's two seconds cover the delay.
        module.blockConnect();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                module.unblockConnect();
            }
        }, 1000);
        MainActivity second = Start.choose().get();
        assertFalse(second.isConnected);
        waitFor(() -> second.isConnected);
    }

    @Test
    public void closingTheScreenClosesTheConnection() {
        app.pause().stop().destroy();
        assertFalse(socket.isConnected());
    }

    @Test
    public void eachTabShowsItsPanelAndKeepsItsModuleId() {
        tab(1);
        setText(R.id.module_name, "5");
        tab(0);
        assertEquals("2", ((TextView) view(R.id.module_name)).getText().toString());
        tab(3);
        assertEquals(View.VISIBLE, view(R.id.layoutCmd).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutLed).getVisibility());
        assertEquals("Cmd", ((TextView) view(R.id.message)).getText().toString());
        assertEquals("Messages", main.getActionBar().getTitle().toString());
        tab(1);
        assertEquals("5", ((TextView) view(R.id.module_name)).getText().toString());
    }

    @Test
    public void ledToggleSendsOnAndOffAndThenStreamsTheBars() throws Exception {
        Button led = view(R.id.btnToggleLed);
        led.performClick();
        // The "on" frame is 7 bytes long, so its length byte is 6.
        assertArrayEquals(new byte[]{6, 2, 0, 0, 100, 100, 0x75}, sent());
        assertEquals("Led ON", led.getText().toString());
        assertEquals(color(R.color.colorPrimary), background(led));

        ((SeekBar) view(R.id.seekBarR)).setProgress(10);
        ((SeekBar) view(R.id.seekBarG)).setProgress(20);
        // Moving R sends at once, with R at 10 and G and B still at 125. The frame carrying G at
        // 20 arrives later, so it is awaited with nextSent().
        assertArrayEquals(new byte[]{10, 2, 0, 0, 103, 1, 10, 125, 125, 100, 0x75}, sent());
        assertArrayEquals(new byte[]{10, 2, 0, 0, 103, 1, 10, 20, 125, 100, 0x75}, nextSent());

        led.performClick();
        // The "off" frame has a single payload byte, 101, so its length byte is 5.
        assertArrayEquals(new byte[]{5, 2, 0, 0, 101, 0x75}, sent());
        assertEquals("Led OFF", led.getText().toString());
        assertEquals(color(R.color.off), background(led));
    }

    @Test
    public void pickedColourSetsTheBars() {
        // A touch at (0, 0) in the picker stub gives hue 0 from x = 0 and value 1 from y = 0. HSV
        // (0, 1, 1) is pure red, so the bars read 255, 0, 0.
        view(R.id.colorPickerView).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(255, ((SeekBar) view(R.id.seekBarR)).getProgress());
        assertEquals(0, ((SeekBar) view(R.id.seekBarG)).getProgress());
        assertEquals(0, ((SeekBar) view(R.id.seekBarB)).getProgress());
    }

    @Test
    public void previewKeepsFullOpacityWhenABarMoves() {
        Button preview = view(R.id.btnLedRGB);
        // Moving R away and back to 125 must give the same colour int, alpha included, so any
        // change to the alpha breaks the equality.
        int drawnByOnResume = background(preview);
        ((SeekBar) view(R.id.seekBarR)).setProgress(200);
        ((SeekBar) view(R.id.seekBarR)).setProgress(125);
        assertEquals(drawnByOnResume, background(preview));
    }

    @Test
    public void relayOnSendsTheTimeoutAndTurnsOffAfterIt() throws Exception {
        tab(1);
        setText(R.id.module_name, "3");
        setText(R.id.txtTimeout, "300");
        Button relay = view(R.id.relay_on_btn);
        relay.performClick();
        // The module id 3 comes from module_name. The timeout 300 = 0x012C goes out as the four
        // big-endian bytes 0, 0, 1, 0x2C. The frame is 10 bytes long, so its length byte is 9.
        assertArrayEquals(new byte[]{9, 3, 0, 0x05, (byte) 0xDC, 0, 0, 1, 0x2C, 0x75}, sent());
        assertEquals("ON", relay.getText().toString());
        assertEquals(color(R.color.colorPrimary), background(relay));
        // The button stays disabled while the relay is on. waitFor then gives the timeout time to
        // run out and the button time to come back enabled and showing OFF.
        assertFalse(relay.isEnabled());
        waitFor(relay::isEnabled);
        assertEquals("OFF", relay.getText().toString());
        assertEquals(color(R.color.off), background(relay));

        setText(R.id.txtTimeout, "");
        relay.performClick();
        // An empty timeout field is sent as four zero bytes.
        assertArrayEquals(new byte[]{9, 3, 0, 0x05, (byte) 0xDC, 0, 0, 0, 0, 0x75}, sent());
        waitFor(relay::isEnabled);

        setText(R.id.txtTimeout, "-1");
        relay.performClick();
        // "-1" goes out as its 32-bit two's complement, four 0xFF bytes, which a Java byte array
        // shows as -1.
        assertArrayEquals(new byte[]{9, 3, 0, 0x05, (byte) 0xDC, -1, -1, -1, -1, 0x75}, sent());
        waitFor(relay::isEnabled);
    }

    @Test
    public void relayToggleAlternatesOnAndOff() throws IOException {
        tab(1);
        Button toggle = view(R.id.toggle_btn);
        toggle.performClick();
        // Successive clicks alternate between 0xDE and 0xDD after 0x05. With no payload, each
        // frame's length byte is 5.
        assertArrayEquals(new byte[]{5, 2, 0, 0x05, (byte) 0xDE, 0x75}, sent());
        assertEquals("Toggle ON", toggle.getText().toString());
        toggle.performClick();
        assertArrayEquals(new byte[]{5, 2, 0, 0x05, (byte) 0xDD, 0x75}, sent());
        assertEquals("Toggle OFF", toggle.getText().toString());
        // With a blank module id, the click writes nothing.
        setText(R.id.module_name, "");
        toggle.performClick();
        assertEquals(0, sent().length);
    }

    @Test
    public void switchStateFromTheModuleColoursItsButton() throws Exception {
        // An 8-byte frame, length byte 7 and 0x75 last, comes in as if from the module. The colour
        // change arrives asynchronously, so blue on switch 3 is awaited, and switch 2 must stay
        // grey.
        receive(7, 0, 2, 0, 0xF0, 1, 3, 0x75);
        waitFor(() -> background(view(R.id.btnSwitch3)) == Color.BLUE);
        assertEquals(Color.GRAY, background(view(R.id.btnSwitch2)));
    }

    @Test
    public void messageGoesAsUtf8AndABlankModuleIdSendsNothing() throws IOException {
        tab(3);
        // The send button is the second child of the command panel.
        View send = ((ViewGroup) view(R.id.layoutCmd)).getChildAt(1);
        setText(R.id.txtMessage, "Hé");
        send.performClick();
        // "Hé" encodes in UTF-8 as 'H', 0xC3, 0xA9, three payload bytes, which makes the length
        // byte 8.
        assertArrayEquals(new byte[]{8, 2, 0, 0x60, 0x15, 'H', (byte) 0xC3, (byte) 0xA9, 0x75}, sent());
        setText(R.id.txtMessage, "");
        send.performClick();
        // An empty message still sends the header alone, 6 bytes with length byte 5.
        assertArrayEquals(new byte[]{5, 2, 0, 0x60, 0x15, 0x75}, sent());
        setText(R.id.module_name, "");
        send.performClick();
        assertEquals(0, sent().length);
    }

    @Test
    public void messageFromTheModuleShowsAsText() throws Exception {
        // A 9-byte text frame with "Hi!" as payload; the activity shows it followed by "\r\n".
        receive(8, 0, 2, 0x60, 0x16, 'H', 'i', '!', 0x75);
        TextView received = view(R.id.txtReceive);
        waitFor(() -> received.getText().length() > 0);
        assertEquals("Hi!\r\n", received.getText().toString());
    }
}
