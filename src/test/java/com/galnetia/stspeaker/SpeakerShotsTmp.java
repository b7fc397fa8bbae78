package com.galnetia.stspeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.SoundControlPannelActivity;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeakerShotsTmp {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.MAGENTA);
        v.draw(c);
        try (FileOutputStream os = new FileOutputStream("/tmp/spshots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS); Thread.sleep(20); }
    }

    @Test
    public void qr() throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode("AD:1A2B3C4D", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        java.io.File f = new java.io.File("/tmp/spshots/qr.png");
        javax.imageio.ImageIO.write(img, "png", f);
        System.setProperty("galnetia.camera.frame", f.getPath());
        org.robolectric.android.controller.ActivityController<com.zxing.activity.CaptureActivity> c = Robolectric.buildActivity(com.zxing.activity.CaptureActivity.class).setup();
        System.out.println("QRDBG " + shadowOf(c.get()).getResultCode() + " " + shadowOf(c.get()).getResultIntent().getStringExtra("result"));
        System.setProperty("galnetia.camera.frame", "/nonexistent");
        c = Robolectric.buildActivity(com.zxing.activity.CaptureActivity.class).setup();
        System.out.println("QRDBG " + shadowOf(c.get()).getResultCode());
    }

    @Test
    public void shots() throws Exception {
        com.galnetia.stubs.lamp.LampStandIn.install("solo");
        SpeakerStandIn speaker = SpeakerStandIn.install();
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "welcome");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(300);
        shot(main.getWindow().getDecorView(), "main");
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) { idle(50); next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
        LightControlPannelActivity panel = Robolectric.buildActivity(LightControlPannelActivity.class, next).setup().get();
        idle(8500);
        shot(panel.getWindow().getDecorView(), "light");
        panel.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = ReflectionHelpers.getField(panel, "menuWindow");
        idle(100);
        shot(menu.getContentView().getRootView(), "menu");
        menu.dismiss();
        panel.findViewById(R.id.ll_sound).performClick();
        Intent s = shadowOf(panel).getNextStartedActivity();
        SoundControlPannelActivity sound = Robolectric.buildActivity(SoundControlPannelActivity.class, s).setup().get();
        idle(300);
        shot(sound.getWindow().getDecorView(), "sound");
        com.galnetia.stspeaker.widget.LostBTDialog lost = new com.galnetia.stspeaker.widget.LostBTDialog(sound, R.style.MyDialog);
        lost.show(); idle(100); shot(lost.getWindow().getDecorView(), "lostbt");
        lost.dismiss();
        Dialog d1 = new com.galnetia.stspeaker.widget.DeleteDeviceInfoDialog(sound, R.style.MyDialog); d1.show(); idle(100); shot(d1.getWindow().getDecorView(), "delinfo"); d1.dismiss();
        Dialog d2 = new com.galnetia.stspeaker.widget.DeleteDeviceResultDialog(sound, R.style.MyDialog); d2.show(); idle(100); shot(d2.getWindow().getDecorView(), "delresult"); d2.dismiss();
        Dialog d3 = new com.galnetia.stspeaker.widget.SearchDeviceErrDialog(sound, R.style.MyDialog); d3.show(); idle(100); shot(d3.getWindow().getDecorView(), "searcherr"); d3.dismiss();
        Dialog d4 = new com.galnetia.stspeaker.widget.CommutionErrDialog(sound, R.style.MyDialog); d4.show(); idle(100); shot(d4.getWindow().getDecorView(), "commerr"); d4.dismiss();
        Dialog d5 = new com.galnetia.pulsea66.view.LoadingDialog(sound, R.style.MyDialog); d5.show(); idle(100); shot(d5.getWindow().getDecorView(), "loading"); d5.dismiss();
        speaker.close();
    }
}
