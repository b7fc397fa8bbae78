package com.galnetia.stspeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galnetia.stspeaker.activity.DevicesListActivity;
import com.galnetia.stspeaker.activity.GalnetiaTipsActivity;
import com.galnetia.stspeaker.activity.RetrySearchActivity;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stspeaker.scanmodule.ScanTask;
import com.galnetia.stspeaker.util.BleDeviceScanRecordUtils;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchShotsTmp {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.MAGENTA);
        v.draw(c);
        try (FileOutputStream os = new FileOutputStream("/tmp/search/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    @Test
    public void shots() throws Exception {
        SpeakerStandIn.installNoSpeaker();
        Activity a = Robolectric.buildActivity(SearchAndConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(a.getWindow().getDecorView(), "search");
        RetrySearchActivity r = Robolectric.buildActivity(RetrySearchActivity.class).setup().get();
        shot(r.getWindow().getDecorView(), "retry");
        r.findViewById(R.id.menu_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        shot(pop, "retry_menu");
        GalnetiaTipsActivity t = Robolectric.buildActivity(GalnetiaTipsActivity.class).setup().get();
        shot(t.getWindow().getDecorView(), "tips1");
        t.findViewById(R.id.next_tip_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(t.getWindow().getDecorView(), "tips2");
        t.findViewById(R.id.dialog_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "help");
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice lamp = ad.getRemoteDevice("C4:BE:84:66:00:01");
        org.robolectric.Shadows.shadowOf(lamp).setType(2);
        org.robolectric.Shadows.shadowOf(lamp).setName("C01-A66");
        byte[] rec = {5, 3, (byte) 0xE8, (byte) 0xFE, 2, (byte) 0xCC};
        BleDeviceScanRecordUtils.getInstance().saveBleDeviceScanRecord(lamp.getAddress(), ScanTask.parseData(rec));
        android.bluetooth.BluetoothDevice sp = ad.getRemoteDevice("20:16:0A:1B:2C:3D");
        org.robolectric.Shadows.shadowOf(sp).setType(1);
        org.robolectric.Shadows.shadowOf(sp).setName("C01-BR30");
        ArrayList<android.bluetooth.BluetoothDevice> l = new ArrayList<>();
        l.add(lamp);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class)
                .putExtra("currentConnect", sp).putParcelableArrayListExtra("currentDevices", l);
        DevicesListActivity d = Robolectric.buildActivity(DevicesListActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        d.getWindow().getDecorView().requestLayout(); shadowOf(Looper.getMainLooper()).idle();
        shot(d.getWindow().getDecorView(), "devices");
    }
}
