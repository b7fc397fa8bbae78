/*
 * Stand-in for the app-embedded camera scanner (com.zxing.activity.CaptureActivity), which is not
 * served in the form the code calls. A picture file stands in for the camera frame: its path is
 * the system property "galnetia.camera.frame". The QR code in it is decoded with
 * com.google.zxing:core and returned in the extra "result" with RESULT_OK. With no such file
 * (no camera) the activity answers OPEN_CAMERA_FAILED; a frame without a readable code answers
 * RESULT_CANCELED, as when the user leaves the scanner.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.view.ViewfinderView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
    /** Result code when the camera cannot be opened. */
    public static final int OPEN_CAMERA_FAILED = 2;
    /** The setting that names the picture standing in for the camera frame. */
    public static final String FRAME_PROPERTY = "galnetia.camera.frame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ViewfinderView(this));
        BufferedImage frame = readFrame();
        if (frame == null) {
            setResult(OPEN_CAMERA_FAILED);
        } else {
            String text = decode(frame);
            if (text == null) {
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", text);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    private static BufferedImage readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return ImageIO.read(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    private static String decode(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new QRCodeReader().decode(bitmap);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
