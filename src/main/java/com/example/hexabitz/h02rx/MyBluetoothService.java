package com.example.hexabitz.h02rx;

/**
 * Placeholder that MainActivity constructs; the connection state lives in MainActivity itself.
 */
public class MyBluetoothService {
}
