package com.galnetia.pulsea66;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.galnetia.pulsea66.activity.PlatformListActivity;
import com.galnetia.pulsea66.activity.UpdateActivity;
import com.galnetia.pulsea66.view.AppUpdateDialog;
import com.galnetia.cloud.ui.view.Toast2Dialog;
import com.galnetia.cloud.ui.view.ToastDialog;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpUpdateShotsTest {
    @Test
    public void shots() throws Exception {
        Activity u = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shot(u, null, "update");
        u.findViewById(R.id.update).setEnabled(true);
        shot(u, null, "update_enabled");
        Dialog d = new AppUpdateDialog(u);
        d.show();
        shot(u, d, "appdialog");
        d.dismiss();
        Toast2Dialog t2 = new Toast2Dialog(u, u.getString(R.string.settings_update_fail));
        t2.show();
        shot(u, t2, "fail");
        t2.dismiss();
        ToastDialog t = new ToastDialog(u, u.getString(R.string.update_success));
        t.show();
        shot(u, t, "success");
        Activity p = Robolectric.buildActivity(PlatformListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shot(p, null, "platforms");
    }

    private void shot(Activity a, Dialog dialog, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        decor.draw(c);
        if (dialog != null) {
            ShadowLooper.idleMainLooper();
            View dv = dialog.getWindow().getDecorView();
            dv.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth() * 8 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            c.drawColor(Color.argb(0x99, 0, 0, 0));
            c.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (FileOutputStream os = new FileOutputStream("/tmp/upd_" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
