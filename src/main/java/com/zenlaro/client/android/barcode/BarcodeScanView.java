/*
 * Scanner preview view built on c_2 that sets a centered scan window and an optional toggle
 * button, working through the scanner object it is given. The button is wired only when the camera
 * reports torch mode. Decoded barcodes are forwarded to every registered result listener, and each
 * resize recomputes the window.
 */
package com.zenlaro.client.android.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.honeywell.barcode.d;
import com.honeywell.barcode.g;
import com.honeywell.c.a.c_2;
import com.zenlaro.client.android.app.johndeere.R;

import java.util.List;

public final class BarcodeScanView extends c_2 implements View.OnClickListener {

    private d scanner;

    public BarcodeScanView(Context context, d scanner) {
        super(context);
        this.scanner = scanner;

        this.setWindowMode$782f898e(g.b);

        View.inflate(context, R.layout.barcode_scanning_layout, this);
        ImageView flashButton = (ImageView) findViewById(R.id.toggleFlashButton);
        // scanner.b() true shows co_flash and false shows co_flash_neg; onClick keeps this
        // mapping.
        flashButton.setImageResource(scanner.b() ? R.drawable.co_flash : R.drawable.co_flash_neg);

        // A null camera or a null list of flash modes counts as no torch, which leaves the button
        // invisible and unclickable.
        boolean hasFlash = false;
        Camera camera = scanner.c();
        if (camera != null) {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            hasFlash = flashModes != null && flashModes.contains("torch");
        }
        if (!hasFlash) {
            if (flashButton != null) {
                flashButton.setVisibility(INVISIBLE);
                flashButton.setOnClickListener(null);
            }
        } else {
            flashButton.setOnClickListener(this);
        }
    }

    @Override
    public final void d() {super.d();}
    @Override
    protected final void e() {super.e();}
    @Override
    protected final void a(byte[] data, int width, int height) {super.a(data, width, height);}

    @Override
    public final void a(com.honeywell.barcode.c_2[] barcodes) {
        super.a(barcodes);
        com.honeywell.c.b_2.a();

        // Each registered listener is cast to BarcodeResultListener, so a listener of any other
        // type makes this throw.
        for (com.honeywell.c.d listener : getResultListeners()) {
            ((BarcodeResultListener)listener).onBarcodesRead(barcodes);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.toggleFlashButton) {
            ImageView flashButton = (ImageView) view;
            // The icon is chosen for the value about to be set, so after the flip scanner.b() and
            // the icon again match the constructor's mapping.
            flashButton.setImageResource(scanner.b() ? R.drawable.co_flash_neg : R.drawable.co_flash);
            scanner.b(!scanner.b());
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldW, int oldh) {
        Rect newRect;
        try {
            // The window is computed between scanner.a(false) and scanner.a(true), and setWindow
            // runs only after super.onSizeChanged.
            scanner.a(false);
            new StringBuilder(" w:").append(w).append(", h:").append(h).append(" oldW:").append(oldW).append(", oldH").append(oldh);

            // A square view takes the portrait branch.
            if (w > h) {
                // landscape
                int width = (int)(w * 0.5F);
                // The window is half the width and half the height, centered: 1920x1080 gives
                // l=480, t=270, r=1440, b=810.
                int h21 = (int)(h * 0.5F);
                int l = (w - width) / 2;
                int t = (h - h21) / 2;
                int r = l + width;
                int b = t + h21;
                new StringBuilder("Window: l=").append(l).append(", t=").append(t).append(" r=").append(r).append(" b=").append(b);
                newRect = new Rect(l, t, r, b);
            } else {
                // portrait: wide and flat scan window
                int wMinusMargin = (int)(0.75F * w);
                // The window is 75% of the width and 25% of the height, centered: 1080x1920 gives
                // l=135, t=720, r=945, b=1200.
                int hMinusMargin = (int)(0.25F * h);
                int l = (w - wMinusMargin) / 2;
                int t = (h - hMinusMargin) / 2;
                int r = l + wMinusMargin;
                int b = t + hMinusMargin;
                new StringBuilder("Window: l=").append(l).append(", t=").append(t).append(" r=").append(r).append(" b=").append(b);
                newRect = new Rect(l, t, r, b);
            }

            scanner.a(g.b);
            scanner.a(true);
            super.onSizeChanged(w, h, oldW, oldh);
            this.setWindow(newRect);
        } catch (Exception ex) {
            // do nothing
        }
    }

}
