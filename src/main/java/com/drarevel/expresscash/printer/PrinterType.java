package com.drarevel.expresscash.printer;

/**
 * The Bluetooth printer models BluetoothPrinter knows; TIII is the 80 mm ESC/POS printer.
 */
public enum PrinterType {
    TIII
}
