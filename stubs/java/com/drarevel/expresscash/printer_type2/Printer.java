package com.drarevel.expresscash.printer_type2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the POS terminal's built-in receipt printer, a device that can't be had here.
 * The paper is always in and the battery charged. What it is given to print is appended to the
 * file named by the system property printer.file: each text line as given, and a line
 * "[image WxH]" for each image.
 */
public class Printer {

    private static Printer instance;

    public static synchronized Printer getInstance() {
        if (instance == null)
            instance = new Printer();
        return instance;
    }

    // 0 no paper, 1 ready, 2 printing error
    public int getPaperStatus() {
        return 1;
    }

    public boolean voltageCheck() {
        return true;
    }

    public void printText(String text) {
        write(text);
    }

    public void printText(String text, boolean newLine) {
        write(text);
    }

    public void printText(String text, int size) {
        write(text);
    }

    public void printText(String text, int size, boolean newLine) {
        write(text);
    }

    public void printImage(byte[] data, int width, int height) {
        write("[image " + width + "x" + height + "]");
    }

    private synchronized void write(String line) {
        String file = System.getProperty("printer.file");
        if (file == null)
            return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
