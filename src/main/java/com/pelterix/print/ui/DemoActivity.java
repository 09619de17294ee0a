/*
 * Builds a receipt template in code and prints it on a Bluetooth printer when the print button is
 * clicked. printReceipt adds link, style and text elements to a Document, converts it to JSON with
 * Gson and parses it back, then calls build() to get a ServerResponse. It opens a new
 * BluetoothPrinter and renders that response using the saved printer preferences, then sends the
 * text. Printer errors arrive through onError. A DeviceNotPaired error opens PrinterListActivity
 * for a result, and onActivityResult shows the saved printer address once a printer is chosen.
 */
package com.pelterix.print.ui;

import bluetooth.BluetoothPrinter;
import bluetooth.ResIdsTriple;
import bluetooth.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import export.Exportable;
import listener.PrintCallback;

import layout.Document;
import elements.Element;
import elements.LabeledElement;
import elements.LineBreakElement;
import elements.LinkElement;
import layout.ServerResponse;
import elements.StyledElement;
import elements.TextElement;

import printer.model.GroupEntry;

import com.google.gson.Gson;

import printer.command.PrinterPrefs;

import java.util.ArrayList;

public class DemoActivity extends AppCompatActivity implements View.OnClickListener, PrintCallback {
    private BluetoothPrinter printManager;
    /**
     * Passed to PrinterListActivity.start from onError; onActivityResult compares against the
     * literal 100, so the two must stay equal.
     */
    private final int requestCode = 100;

    /**
     * data is handed unchanged to render as the value source; the only shown caller, onClick,
     * passes null.
     */
    private void printReceipt(Exportable data) {
        Document testDoc = new Document();
        testDoc.elements = new ArrayList<>();

        Element el = new LinkElement();
        String text = "http://www.google.ca";
        ((LinkElement) el).text = text;
        testDoc.add(el);

        // Sets centre alignment with double size and bold; the StyledElement added further down
        // sets bold and double size back to false.
        el = new StyledElement();
        text = "Center";
        ((StyledElement) el).alignment = text;
        ((StyledElement) el).doubleSize = true;
        ((StyledElement) el).bold = true;
        testDoc.add(el);

        // Each TextElement names its value through valueKey; the header entries also set lineBreak
        // and skipIfEmpty.
        LabeledElement label = new TextElement();
        label.valueKey = "mandataire";
        testDoc.add(label);

        el = new StyledElement();
        ((StyledElement) el).bold = false;
        ((StyledElement) el).doubleSize = false;
        testDoc.add(el);

        label = new TextElement();
        label.valueKey = "header1";
        ((TextElement) label).lineBreak = true;
        ((TextElement) label).skipIfEmpty = true;
        testDoc.add(label);

        label = new TextElement();
        label.valueKey = "header2";
        ((TextElement) label).lineBreak = true;
        ((TextElement) label).skipIfEmpty = true;
        testDoc.add(label);

        label = new TextElement();
        label.valueKey = "header3";
        ((TextElement) label).lineBreak = true;
        ((TextElement) label).skipIfEmpty = true;
        testDoc.add(label);

        label = new TextElement();
        label.valueKey = "header4";
        ((TextElement) label).lineBreak = true;
        ((TextElement) label).skipIfEmpty = true;
        testDoc.add(label);

        label = new TextElement();
        label.valueKey = "header5";
        ((TextElement) label).lineBreak = true;
        ((TextElement) label).skipIfEmpty = true;
        testDoc.add(label);

        label = new TextElement();
        label.valueKey = "billdate";
        testDoc.add(label);

        el = new StyledElement();
        ((StyledElement) el).bold = true;
        testDoc.add(el);

        label = new TextElement();
        label.valueKey = "displayNumber";
        ((TextElement) label).text = "Facture #%s";
        testDoc.add(label);

        el = new LineBreakElement();
        ((LineBreakElement) el).text = " ";
        testDoc.add(el);

        label = new TextElement();
        label.valueKey = "details";
        ((TextElement) label).lineBreak = true;
        testDoc.add(label);

        el = new LineBreakElement();
        ((LineBreakElement) el).text = " ";
        testDoc.add(el);

        label = new TextElement();
        label.valueKey = "subtotal";
        // The pattern uses java.util.Formatter syntax: %15.2f pads a number to width 15 with two
        // decimals, so 12.5 becomes ten spaces then 12.50.
        String subTotal = "SOUS-TOTAL %15.2f $";
        ((TextElement) label).text = subTotal;
        testDoc.add(label);

        el = new LineBreakElement();
        ((LineBreakElement) el).text = " ";
        testDoc.add(el);

        // Round-tripping through JSON makes build() run on a Document that Gson has just parsed,
        // not on the object built above.
        String jsonTestDoc = new Gson().toJson(testDoc);

        Gson testPrint = new Gson();
        ServerResponse resp = testPrint.fromJson(jsonTestDoc, Document.class).build();

        // Closes the printer from the previous click before replacing it.
        if (printManager != null) {
            printManager.close();
        }
        printManager = new BluetoothPrinter(this);
        // Rendering and printing happen only when open returns true. A new BluetoothPrinter is
        // created on every click after the previous one is closed, and onDestroy closes the last one.
        if (printManager.open(null, this)) {
            PrinterPrefs prefs = new PrinterPrefs();
            GroupEntry pref = prefs.getInfo(this);
            // The GroupEntry stored in PrinterPrefs is passed to render; the output string goes to
            // printText in one call.
            String bufferOut = resp.render(data, pref, null, this);
            printManager.printText(bufferOut);
        }
    }

    /***
     * @param code  The error code
     * @param message  Additional information about the error
     */
    @Override
    public void onError(BluetoothPrinter.ErrorCode code, String message) {
        // Every error is logged. DeviceNotPaired opens the printer picker, and every other code is
        // shown as a short toast.
        Log.e("Printer", code + " : " + message);
        switch (code) {
            case DeviceNotPaired:
                PrinterListActivity.start(this, requestCode);
                break;
            default:
                Toast.makeText(getApplicationContext(), code + " : " + message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {   // printer selected in PrinterListActivity
            if (resultCode == RESULT_OK) {
                PrinterPrefs prefs = new PrinterPrefs();
                // Only reports the address that the picker saved; nothing here pairs the device.
                String message = "Now need to pair this device : " + prefs.getAddress(this);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the print button triggers printing, even if this listener is attached to other
        // views.
        if (id == ViewIds.printButton) {
            printReceipt(null);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIdsTriple.idTwo);
        // The print button must exist in the layout set on the line above, or setOnClickListener
        // fails.
        View btn = findViewById(ViewIds.printButton);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the printer left open by the last print so the connection does not outlive the
        // activity.
        if (printManager != null) {
            printManager.close();
        }
    }

    @Override
    public void onSent() {
        // Only logs; the printer stays open until the next click or onDestroy.
        Log.i("Printer", "Send data complete...");
    }

}
