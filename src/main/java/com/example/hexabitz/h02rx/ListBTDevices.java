/*
 * Fills the list from the adapter's bonded devices, one "name, newline, address" row each, and
 * keeps their addresses in a parallel list in the same order. A tap looks up the address by row
 * position and returns it to the caller as the result Intent's data.
 */
package com.example.hexabitz.h02rx;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the adapter's paired devices; choosing one finishes with RESULT_OK and the device's
 * address as the Intent's data.
 */
public class ListBTDevices extends ListActivity {

    /**
     * Filled in the same order as the adapter's rows, so a clicked row's position indexes that
     * row's address.
     */
    private final List<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter() gives null on hardware without Bluetooth; the list then stays empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                adapter.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(Uri.parse(addresses.get(position))));
        finish();
    }
}
