package com.galnetia.stspeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnetia.stspeaker.activity.*;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Temporary: screenshots of the settings screens (not for the tree). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsShotsTmp {
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
    static <T extends Activity> T open(Intent i, Class<T> c) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        return a;
    }
    static <T extends Activity> T fromMenu(Activity from, int item, Class<T> c) {
        from.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = ReflectionHelpers.getField(from, "menuWindow");
        menu.getContentView().findViewById(item).performClick();
        return open(shadowOf(from).getNextStartedActivity(), c);
    }
    static void shot(View v, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        b.eraseColor(0);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target-settings/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    static void shot(Activity a, String name) throws Exception { shot(a.getWindow().getDecorView(), name); }

    @Test
    public void shots() throws Exception {
        SpeakerStandIn speaker = SpeakerStandIn.install();
        speaker.setProductId(2);
        speaker.setHandShakeStatus(1);
        speaker.powerOnSatellite(0x1A2B3C4DL);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        LightControlPannelActivity panel = open(next[0], LightControlPannelActivity.class);
        panel.findViewById(R.id.btn_setting).performClick();
        shot(open(shadowOf(panel).getNextStartedActivity(), SettingLampActivity.class), "b4_lamps");
        panel.findViewById(R.id.ll_sound).performClick();
        SoundControlPannelActivity sound = open(shadowOf(panel).getNextStartedActivity(), SoundControlPannelActivity.class);
        sound.findViewById(R.id.btn_setting).performClick();
        SettingSpeakerActivity sp = open(shadowOf(sound).getNextStartedActivity(), SettingSpeakerActivity.class);
        shot(sp, "b5_speakers");
        sp.findViewById(R.id.btn_info).performClick();
        long t = System.currentTimeMillis() + 500; waitFor(() -> System.currentTimeMillis() > t);
        shot(sp, "b5_speakers_eq_open");
        SettingNameActivity names = fromMenu(panel, R.id.pop_editname_item, SettingNameActivity.class);
        shot(names, "b6_names");
        ((ListView) names.findViewById(R.id.lv_namelist)).getChildAt(1).findViewById(R.id.ll_edit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        shot(d.getWindow().getDecorView(), "b6_rename_dialog");
        d.findViewById(R.id.btn_cancle).performClick();
        ((ListView) names.findViewById(R.id.lv_namelist)).getChildAt(1).findViewById(R.id.tv_delete).performClick();
        d = ShadowDialog.getLatestDialog();
        shot(d.getWindow().getDecorView(), "b6_remove_dialog");
        d.findViewById(R.id.btn_quite).performClick();
        SettingAddDeviceActivity add = fromMenu(panel, R.id.pop_add_item, SettingAddDeviceActivity.class);
        shot(add, "b7_add_guide_begin");
        add.findViewById(R.id.guide_title_layout).performClick();
        shot(add, "b7_add_guide_one");
        add.findViewById(R.id.ll_input).performClick();
        d = ShadowDialog.getLatestDialog();
        shot(d.getWindow().getDecorView(), "b7_input_dialog");
        d.findViewById(R.id.guide_six_skip).performClick();
        ((EditText) d.findViewById(R.id.edt_name)).setText("1a2b3c4d");
        d.findViewById(R.id.btn_ok).performClick();
        shot(add, "b7_add_list");
        ((ListView) add.findViewById(R.id.lv_device)).getChildAt(0).findViewById(R.id.ll_add).performClick();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b7_progress");
        long end = System.currentTimeMillis() + 60000;
        while (!(ShadowDialog.getLatestDialog() instanceof com.galnetia.stspeaker.widget.AddDeviceResultDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS); Thread.sleep(20);
        }
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b7_result");
        shot(add, "b7_after");
        shot(fromMenu(panel, R.id.pop_play_item, SettingPlayerActivity.class), "b8_player");
        shot(fromMenu(panel, R.id.pop_about_item, SettingVersionActivity.class), "b9_about");
        SettingsActivity settings = fromMenu(panel, R.id.pop_setttings_item, SettingsActivity.class);
        shot(settings, "b10_settings");
        settings.findViewById(R.id.memory_iv).performClick();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b10_remember");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settings.findViewById(R.id.link_type_ln).performClick();
        shot(open(shadowOf(settings).getNextStartedActivityForResult().intent, AudioInputSwitchActivity.class), "b10_audio");
        settings.findViewById(R.id.check_update_ln).performClick();
        shot(open(shadowOf(settings).getNextStartedActivity(), UpdateActivity.class), "b11_update");
        shot(fromMenu(panel, R.id.pop_choose_advice_item, AccessSelectorActivity.class), "b14_picker");
        shot(open(new Intent(), ConfigActivity.class), "b17_config");
        shot(open(new Intent(), SetupWizard.class), "b17_wizard");
        speaker.close();
    }
}
