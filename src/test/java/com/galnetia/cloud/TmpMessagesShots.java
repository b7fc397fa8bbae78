package com.galnetia.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galnetia.cloud.ui.CloudFeedbackActivity;
import com.galnetia.cloud.ui.CloudLoginActivity;
import com.galnetia.cloud.ui.CloudMessageCentreActivity;
import com.galnetia.cloud.ui.CloudWebViewActivity;
import com.galnetia.cloud.ui.R;
import com.galnetia.stubs.cloud.CloudServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpMessagesShots {
    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 150; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS); }
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        CloudServer server = CloudServer.start();
        server.addUser("s@example.com", "secret1", "Nick");
        Activity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("s@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics(); g.setColor(java.awt.Color.ORANGE); g.fillRect(0,0,48,48);
        javax.imageio.ImageIO.write(img, "png", png);
        String icon = server.addIcon("s.png", png.toByteArray());
        server.addMessage("s@example.com", "Welcome", "Thanks for choosing our lamps. Read the tips inside.", server.url() + "/n/1", icon);
        server.addMessage("s@example.com", "Firmware 2.0", "A new firmware makes the light smoother.", server.url() + "/n/2", icon);
        Activity fb = Robolectric.buildActivity(CloudFeedbackActivity.class).setup().get();
        shot(fb, "feedback_empty");
        ((EditText) fb.findViewById(R.id.et_feedcontent)).setText("The lamp is too dim at night");
        fb.findViewById(R.id.bt_send).performClick();
        shot(fb, "feedback_sent");
        com.galnetia.cloud.ui.view.ToastDialog d = (com.galnetia.cloud.ui.view.ToastDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_yes).performClick();
        fb.findViewById(R.id.ll_feedlist).performClick();
        shot(fb, "feedback_history");
        Activity c = Robolectric.buildActivity(CloudMessageCentreActivity.class).setup().get();
        shot(c, "messages");
        android.content.Intent i = new android.content.Intent().putExtra("url", server.url() + "/n/1").putExtra("title", "Welcome").putExtra("isMsgLoad", true);
        Activity w = Robolectric.buildActivity(CloudWebViewActivity.class, i).setup().get();
        shot(w, "web");
    }
}
