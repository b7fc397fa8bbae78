package com.galnetia.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.ui.*;
import com.galnetia.stspeaker.activity.UCenterActivity;
import com.galnetia.stubs.cloud.CloudServer;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpCloudShots {
    static CloudServer server;
    @BeforeClass public static void s() { server = CloudServer.start(); System.out.println("LOADER-NATIVE " + System.identityHashCode(CloudServer.class.getClassLoader()) + " " + server.url() + " users=" + (server.user("e2@example.com") != null)); }

    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 100; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        decor.draw(c);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(Color.argb(0x99, 0, 0, 0));
            c.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (FileOutputStream o = new FileOutputStream("/tmp/shot-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test public void shots() throws Exception {
        server.addUser("shot@example.com", "secret1", "Shot");
        server.addMessage("shot@example.com", "Hello", "A first message", "http://127.0.0.1:1/x", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UCenterActivity.class).putExtra("ucenter_from", "BR30");
        ActivityController<UCenterActivity> hub = Robolectric.buildActivity(UCenterActivity.class, i).setup();
        shot(hub.get(), "hub-out");
        hub.get().findViewById(R.id.bt_longin).performClick();
        Intent n = shadowOf(hub.get()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(CloudLoginActivity.class, n).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("shot@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong11");
        login.findViewById(R.id.bt_login).performClick();
        shot(login, "login-wrong");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        for (int k = 0; k < 200 && !login.isFinishing(); k++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        hub.pause().resume();
        shot(hub.get(), "hub-in");
        Activity p = Robolectric.buildActivity(CloudModifyUserInFoActivity.class).setup().get();
        shot(p, "profile");
        p.findViewById(R.id.iv_icon).performClick();
        shot(p, "profile-icon");
        shot(Robolectric.buildActivity(CloudChangePwdActivity.class).setup().get(), "changepwd");
        shot(Robolectric.buildActivity(CloudRegistActivity.class).setup().get(), "regist");
        Activity m = Robolectric.buildActivity(CloudMessageCentreActivity.class).setup().get();
        shot(m, "messages");
        Activity f = Robolectric.buildActivity(CloudFeedbackActivity.class).setup().get();
        shot(f, "feedback");
        Intent w = new Intent(RuntimeEnvironment.getApplication(), CloudWebViewActivity.class).putExtra("url", "").putExtra("title", "Hello");
        shot(Robolectric.buildActivity(CloudWebViewActivity.class, w).setup().get(), "web");
        hub.get().findViewById(R.id.rl_logOut).performClick();
        shot(hub.get(), "logout");
    }
}
