package com.example.hexabitz.h02rx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * myBTService is never used; connection state is held in the mm* fields below.
     */
    private final MyBluetoothService myBTService = new MyBluetoothService();

    private TextView mTextMessage;

    private static final int REQUEST_ENABLE_BT = 1;
    protected int requestCode = REQUEST_ENABLE_BT;
    protected volatile boolean isConnected = false;
    protected boolean bLedMode = false;
    protected boolean bRelayMode = false;

    private BluetoothDevice mmDevice;
    private volatile BluetoothSocket mmSocket;

    private volatile OutputStream mmOutStream;
    private InputStream mmInStream;
    private byte[] mmBuffer; // mmBuffer store for the stream
    boolean is_locked = true;
    boolean bars_changed = false; // a bar moved while sends were locked
    ColorPickerView colorPickerView;

    int tab_id = 0;
    String rgb_module_id= "2";
    String relay_module_id= "2";
    String switches_module_id= "2";
    String msg_module_id= "2";
    EditText module_id;
    Button relay_on, toggle;

    Handler mHandler = new Handler();

    Timer led_t = new Timer(), relay_t = new Timer();


    /**
     * Returns a 32-bit {@code int} representation of this color.
     */
    public int getIntFromColor(int Alpha, int Red, int Green, int Blue){
        // Each component is masked to 8 bits after shifting, so any value above 255 loses its high
        // bits; Red 300 (0x12C) ends up as 0x2C. For example, Alpha 255, Red 125, Green 125, Blue
        // 125 gives 0xFF7D7D7D.
        Alpha = Alpha << 24 & 0xFF000000;
        Red = Red << 16 & 0x00FF0000;
        Green = Green << 8 & 0x0000FF00;
        Blue = Blue & 0x000000FF;

        return Alpha | Red | Green | Blue;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        Button obj_btnLedRGB = findViewById(R.id.btnLedRGB);

        obj_btnLedRGB.setBackgroundColor(
                getIntFromColor(((SeekBar) findViewById(R.id.seekBarOpacity)).getProgress()*255/100,
                        ((SeekBar) findViewById(R.id.seekBarR)).getProgress(),
                        ((SeekBar) findViewById(R.id.seekBarG)).getProgress(),
                        ((SeekBar) findViewById(R.id.seekBarB)).getProgress()
                )
        );

        if(isConnected)
        {
            if(!is_locked)
            {
                // The channel values come from the bars unscaled. The fifth byte is the opacity
                // bar value as it stands (0 to 100); only the button preview scales it to 255.
                byte[] data = {0x01, (byte) ((SeekBar) findViewById(R.id.seekBarR)).getProgress(), (byte) ((SeekBar) findViewById(R.id.seekBarG)).getProgress(), (byte) ((SeekBar) findViewById(R.id.seekBarB)).getProgress(), (byte) ((SeekBar) findViewById(R.id.seekBarOpacity)).getProgress()};
                SendCmd(2, 0, 103, data);
                bars_changed = false;
                // This throttles sends to at most one every 100 ms while the bars are dragged; a
                // change made meanwhile is sent when the lock ends, so the last values reach the module.
                // is_locked starts out true, so nothing is sent until OnToggleLedClick clears it.
                is_locked = true;

                // The unlock runs on the Timer thread and writes a plain boolean field.
                led_t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        is_locked = false;
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (bars_changed)
                                    onProgressChanged(seekBar, progress, fromUser);
                            }
                        });
                    }
                }, 100);
            }
            else
                bars_changed = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_led:
                    ((RelativeLayout) findViewById(R.id.layoutLed)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.layoutRelay)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutSwitches)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutCmd)).setVisibility(View.GONE);
                    mTextMessage.setText(R.string.title_led);
                    tab_id = 0;
                    module_id.setText(rgb_module_id);
                    getSupportActionBar().setTitle(R.string.main_title_led);

                    return true;
                case R.id.navigation_relay:
                    ((RelativeLayout) findViewById(R.id.layoutLed)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutRelay)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.layoutSwitches)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutCmd)).setVisibility(View.GONE);
                    tab_id = 1;
                    module_id.setText(relay_module_id);
                    mTextMessage.setText(R.string.title_relay);
                    getSupportActionBar().setTitle(R.string.main_title_relay);
                    return true;
                case R.id.navigation_buttons:
                    mTextMessage.setText(R.string.title_buttons);
                    getSupportActionBar().setTitle(R.string.main_title_buttons);
                    ((RelativeLayout) findViewById(R.id.layoutLed)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutRelay)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutSwitches)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.layoutCmd)).setVisibility(View.GONE);
                    tab_id = 2;
                    module_id.setText(switches_module_id);

                    return true;
                case R.id.navigation_cmd:
                    ((RelativeLayout) findViewById(R.id.layoutLed)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutRelay)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutSwitches)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.layoutCmd)).setVisibility(View.VISIBLE);
                    mTextMessage.setText(R.string.title_cmd);
                    getSupportActionBar().setTitle(R.string.main_title_cmd);
                    tab_id = 3;
                    module_id.setText(msg_module_id);

                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTextMessage = findViewById(R.id.message);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        ((SeekBar) findViewById(R.id.seekBarR)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBarG)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBarB)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBarOpacity)).setOnSeekBarChangeListener(this);

        module_id= findViewById(R.id.module_name);
        relay_on = findViewById(R.id.relay_on_btn);

        toggle = findViewById(R.id.toggle_btn);

        ((SeekBar) findViewById(R.id.seekBarR)).setProgress(125);
        ((SeekBar) findViewById(R.id.seekBarG)).setProgress(125);
        ((SeekBar) findViewById(R.id.seekBarB)).setProgress(125);
        ((SeekBar) findViewById(R.id.seekBarOpacity)).setProgress(100);

        ((Button) findViewById(R.id.btnToggleLed)).setBackgroundColor(Color.GRAY);

        ((RelativeLayout) findViewById(R.id.layoutLed)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.layoutRelay)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.layoutSwitches)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.layoutCmd)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.layoutLed)).setVisibility(View.VISIBLE);

        OpenDeviceList();

        colorPickerView = findViewById(R.id.colorPickerView);
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(ColorEnvelope colorEnvelope) {

                int[] rgb=colorEnvelope.getColorRGB();
                Log.e("aa",rgb[0]+" "+rgb[1]+" "+rgb[2]);
                Button obj_btnLedRGB = findViewById(R.id.btnLedRGB);

                obj_btnLedRGB.setBackgroundColor(
                        getIntFromColor(((SeekBar) findViewById(R.id.seekBarOpacity)).getProgress()*255/100,
                                rgb[0],
                                rgb[1],
                                rgb[2]
                        )
                );

                ((SeekBar) findViewById(R.id.seekBarR)).setProgress(
                        rgb[0]
                );
                ((SeekBar) findViewById(R.id.seekBarG)).setProgress(
                        rgb[1]
                );
                ((SeekBar) findViewById(R.id.seekBarB)).setProgress(
                        rgb[2]
                );

            }
        });

        module_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("changed", tab_id + " " + editable.toString());
                // Each tab keeps its own module id. onNavigationItemSelected sets tab_id before
                // calling setText, so the restored text is stored back into the same tab's field.
                if (tab_id == 0) {
                    rgb_module_id = editable.toString();
                } else if (tab_id == 1) {
                    relay_module_id = editable.toString();
                } else if (tab_id == 2) {
                    switches_module_id = editable.toString();
                } else if (tab_id == 3) {
                    msg_module_id = editable.toString();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Button obj_btnLedRGB = findViewById(R.id.btnLedRGB);

        obj_btnLedRGB.setBackgroundColor(
                getIntFromColor(((SeekBar) findViewById(R.id.seekBarOpacity)).getProgress()*255/100,
                        ((SeekBar) findViewById(R.id.seekBarR)).getProgress(),
                        ((SeekBar) findViewById(R.id.seekBarG)).getProgress(),
                        ((SeekBar) findViewById(R.id.seekBarB)).getProgress()
                )
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        led_t.cancel();
        relay_t.cancel();
        isConnected = false;
        try {
            if (mmSocket != null)
                mmSocket.close();
        } catch (IOException e) {
            Log.e("DEBUG", "Could not close the client socket", e);
        }
    }

    protected boolean CheckBTState() {
        //Checks if the bluetooth adapter is powered on or off. If it’s off then it prompts you for permission
        //to turn it on. It returns false if the device has no Bluetooth adapter.

        boolean bok = true;
        //getDefaultAdapter() method is how the app does the initial setup for using Bluetooth. It gets a handle to
        //the Bluetooth radio, or returns a null on error.
        //The app uses BluetoothAdapter to determine if Bluetooth is supported on the device.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            //Device doesn't support Bluetooth
            Log.d("DEBUG", "Don't support bluetooth");
            bok = false;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                //Ask the system to show the prompt so the user can turn Bluetooth on.
                Log.d("DEBUG", "Request Bluetooth");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // This shares request code 1 with the device-list request below. onActivityResult
                // tells the two apart only by whether data carries an address.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            //Bring up the device list
            Intent intent = new Intent(this, ListBTDevices.class);
            // The device list opens even while the enable prompt is still pending.
            startActivityForResult(intent, requestCode);
        }

        return bok;
    }

    protected void ConnectToDevice(String address) {
        // Use a temporary object that is later assigned to mmSocket.
        BluetoothSocket tmp = null;
        BluetoothDevice device = null;

        // Serial port profile UUID.
        UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

        // Cancel discovery because it otherwise slows down the connection.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Set up a pointer to the remote node using it's address.
        device = mBluetoothAdapter.getRemoteDevice(address);
        // Get a BluetoothSocket to connect with the given BluetoothDevice.
        try {
            tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            Log.e("DEBUG", "Socket's create() method failed", e);
            return;
        }
        mmDevice = device;
        mmSocket = tmp;

        // Discovery is cancelled right before connect, because connect blocks on this thread.
        mBluetoothAdapter.cancelDiscovery();
        try {
            // Connect to the remote device through the socket. This call blocks
            // until it succeeds or throws an exception.
            mmSocket.connect();
        } catch (IOException connectException) {
            // Unable to connect; close the socket and return.
            Log.e("DEBUG", "Could not connect the client socket", connectException);
            // On failure mmSocket still refers to the closed socket, and isConnected stays false.
            try {
                mmSocket.close();
            } catch (IOException closeException) {
                Log.e("DEBUG", "Could not close the client socket", closeException);
            }
            return;
        }

        // Create data streams for the connection
        try {
            mmOutStream = mmSocket.getOutputStream();
            mmInStream = mmSocket.getInputStream();
        } catch (IOException e) {
            Log.e("DEBUG", "Error occurred when creating output stream", e);
        }
        // Attempt to read UART data. First, Spawn new thread
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                readThread();
            }
        });

        // isConnected is set even when getting the streams failed above, leaving them null.
        isConnected = true;
    }

    public void SendCmd(int dest, int src, int code, byte[] arrData) {
        try {
            Log.e("SendCmd",dest+"");
            int size = 6;

            //check the number of data
            if (arrData != null)
                size = size + arrData.length;

            String module_id= ((EditText) findViewById(R.id.module_name)).getText().toString();
            // The destination comes from the module id field, not from the dest argument, so dest
            // only appears in the log. A blank or non-numeric field throws NumberFormatException,
            // which is caught below, so nothing is sent.
            int dest_id = Integer.parseInt(module_id);

            byte[] data = new byte[size];

            // Frame layout: [0]=length excluding this byte, [1]=destination, [2]=source,
            // [3..4]=code big-endian, [5..]=payload, last byte 0x75. With a 5-byte payload size is
            // 11 and data[0] is 10.
            data[0] = (byte) (size - 1);        //no. of bytes
            data[1] = (byte) dest_id;            //destination of module
            // The src argument is never used; the source byte is always 0.
            data[2] = 0;                        //source of module
            // Codes above 0xFFFF lose their upper bits here; for example 0x6015 becomes 0x60 then
            // 0x15.
            data[3] = (byte) ((code >> 8) & 0xFF);        //code high byte
            data[4] = (byte) ((code) & 0xFF);             //code low byte

            //fill the no. of array
            if (arrData != null) {
                for (int i = 0; i < arrData.length; i++) {
                    data[i + 5] = arrData[i];
                }
            }

            data[size - 1] = (byte) 0x75;

            //According to the module code and command code send the array of data to bluetooth module
            // Nothing is sent while no connection has been made.
            if (mmOutStream != null)
                mmOutStream.write(data);
        } catch (IOException | NumberFormatException e) {
            Log.e("DEBUG", "Error occurred when sending cmd", e);
        }
    }

    public void readThread() {
        mmBuffer = new byte[1024];
        Arrays.fill(mmBuffer, (byte) 0);
        int numBytes = 0; // bytes returned from read()
        // Keep listening to the InputStream until an exception occurs
        while (true) {
            try {
                // Read from the InputStream
                numBytes = mmInStream.read(mmBuffer, 0, mmBuffer.length - 1);
                if (numBytes < 0) {
                    Log.d("DEBUG", "Input stream was disconnected");
                    break;
                }

                mmBuffer[numBytes] = 0;

                // Byte 4 is the low byte of the command code in the frame layout SendCmd builds.
                // Only that low byte is compared, and a single read is treated as exactly one
                // frame.
                if (mmBuffer[4] == (byte) 0x16) {   //CLI_MESSAGE_CODE

                    // The payload is bytes 5 to mmBuffer[0] - 1; byte mmBuffer[0] is the closing 0x75.
                    // mmBuffer[0] is a signed byte, so a length of 128 or more reads as negative
                    // and no text is taken.
                    final String CLI = new String(mmBuffer, 5, Math.max(mmBuffer[0] - 5, 0), StandardCharsets.UTF_8);
                    //Update the UI
                    mHandler.post(new Runnable() {
                        public void run() {
                            UpdateReceive(CLI);
                        }
                    });
                }
                // 0xF0 is cast to byte because Java bytes are signed, so a plain comparison with
                // 240 would never match.
                if (mmBuffer[4] == (byte) 0xF0) {   //CODE_SWITCH_SWITCH_STATE

                    // Taken now, as the next read may overwrite the buffer before the UI runs.
                    final int index = mmBuffer[6], state = mmBuffer[5];
                    //Update the UI
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Byte 6 is passed as the switch index and byte 5 as its state;
                            // UpdateSwitch expects (index, state) in that order.
                            UpdateSwitch(index, state);
                        }
                    });
                }
            } catch (IOException e) {
                Log.d("DEBUG", "Input stream was disconnected", e);
                break;
            }
        }
    }

    public void UpdateSwitch(int index, int state) {

        int color = Color.GRAY;
        if (state == 1)
            color = Color.BLUE;

        if (index == 1)
            ((Button) findViewById(R.id.btnSwitch1)).setBackgroundColor(color);

        if (index == 2)
            ((Button) findViewById(R.id.btnSwitch2)).setBackgroundColor(color);

        if (index == 3)
            ((Button) findViewById(R.id.btnSwitch3)).setBackgroundColor(color);

        if (index == 4)
            ((Button) findViewById(R.id.btnSwitch4)).setBackgroundColor(color);

        if (index == 5)
            ((Button) findViewById(R.id.btnSwitch5)).setBackgroundColor(color);

        if (index == 6)
            ((Button) findViewById(R.id.btnSwitch6)).setBackgroundColor(color);
    }

    public void UpdateReceive(String msg) {
        ((TextView) findViewById(R.id.txtReceive)).append(msg + "\r\n");
    }

    private static byte hexStringToByte(String data) {
        return (byte) ((Character.digit(data.charAt(0), 16) << 4) | Character.digit(data.charAt(1), 16));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //After we come back from the list activity, check what BT selected, setup the bluetooth and start to send/receive data
        if (requestCode == this.requestCode) {
            // The enable-Bluetooth prompt shares this request code but returns no address
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The list activity returns the device address as the Intent's data URI string.
                // The connect blocks, so it runs off the UI thread.
                final String address = data.getData().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectToDevice(address);
                    }
                }).start();
                Log.v("DEBUG", "Bluetooth Address=" + address);

            }
        }
    }

    //Check the Bluetooth state and bring up the device list
    protected void OpenDeviceList() {

        if (CheckBTState() == false)
            return;
    }

    //Send the typed message to the module when the button is clicked on the GUI
    public void OnSendCmd(View v) {
        byte[] data = {};

        try {
            String strMsg = ((EditText) findViewById(R.id.txtMessage)).getText().toString();
            // An empty message gives an empty payload, which is a 6-byte frame. Exceptions
            // are silently dropped; SendCmd sends nothing for a bad module id or without a connection.
            data = strMsg.getBytes("UTF-8");
            SendCmd(0, 0, 0x6015, data);
        } catch (Exception ex) {
        }
    }

    boolean is_toggled=false;
    public void toggle(View view) {

        if(is_toggled) {
            // When toggled, 1501 is sent and the button switches to its OFF state; otherwise 1502
            // is sent. 1501 is the same value as 0x05DC used by OnToggleRelay.
            SendCmd(3, 0, 1501, null);
            toggle.setText("Toggle OFF");
            toggle.setBackgroundColor(getResources().getColor(R.color.off));
            is_toggled=false;
        }else{
            SendCmd(3, 0, 1502, null);
            toggle.setText("Toggle ON");
            toggle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            is_toggled=true;
        }
    }
    public void OnToggleRelay(View v) {

        int nTimeout = 0;
        try
        {
            // An empty or non-numeric timeout leaves nTimeout at 0, so the OFF state is restored
            // right away.
            nTimeout = Integer.parseInt(((EditText) findViewById(R.id.txtTimeout)).getText().toString());
        }catch(Exception ex)
        {

        }
        // The timeout is sent big-endian; for example 1000 (0x000003E8) is sent as 00 00 03 E8.
        byte[] data = { (byte) (nTimeout >> 24), (byte) (nTimeout >> 16), (byte) (nTimeout >> 8), (byte) (nTimeout & 0xFF) };

        SendCmd(3, 0, 0x05DC, data);

        bRelayMode = true;

        relay_on.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        relay_on.setEnabled(false);
        relay_on.setText("ON");

        // A negative timeout is sent as typed, and the OFF state is restored right away.
        relay_t.schedule(new TimerTask() {
            @Override
            public void run() {

                // Views may only be touched on the UI thread, so the Timer callback posts the
                // change back.
                relay_on.post(new Runnable() {
                    @Override
                    public void run() {
                        relay_on.setText("OFF");
                        relay_on.setBackgroundColor(getResources().getColor(R.color.off));
                        relay_on.setEnabled(true);
                    }
                });

            }
        },Math.max(nTimeout, 0));
    }

    public void OnLedRGBClick(View arg0) {

        byte[] data = {0x01, (byte) ((SeekBar) findViewById(R.id.seekBarR)).getProgress(), (byte) ((SeekBar) findViewById(R.id.seekBarG)).getProgress(), (byte) ((SeekBar) findViewById(R.id.seekBarB)).getProgress(), (byte) ((SeekBar) findViewById(R.id.seekBarOpacity)).getProgress()};
        SendCmd(2, 0, 103, data);

    }

    public void OnToggleLedClick(View arg0) {

        byte[] data;
        // Pressing either LED button also unlocks the seek-bar streaming in onProgressChanged.
        is_locked=false;
        if (!bLedMode) {

            // The opacity is 0-100, which always fits in a byte without going negative.
            data=new byte[]{(byte) ((SeekBar) findViewById(R.id.seekBarOpacity)).getProgress()};
            SendCmd(2, 0, 100, data);

            bLedMode = true;

            ((Button) findViewById(R.id.btnToggleLed)).setText("Led ON");
            ((Button) findViewById(R.id.btnToggleLed)).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        else {
            data = null;
            SendCmd(2, 0, 101, data);
            bLedMode = false;


            ((Button) findViewById(R.id.btnToggleLed)).setText("Led OFF");
            ((Button) findViewById(R.id.btnToggleLed)).setBackgroundColor(getResources().getColor(R.color.off));
        }
    }
}
