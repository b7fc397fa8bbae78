package com.galnetia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.cloud.bean.ActionInfoBean;
import com.galnetia.cloud.bean.FeedBackMessageBean;
import com.galnetia.cloud.bean.UserMessageInfo;
import com.galnetia.cloud.dao.ActionDao;
import com.galnetia.cloud.service.CloudService;
import com.galnetia.cloud.ui.CloudFeedbackActivity;
import com.galnetia.cloud.ui.CloudLoginActivity;
import com.galnetia.cloud.ui.CloudMessageCentreActivity;
import com.galnetia.cloud.ui.CloudWebViewActivity;
import com.galnetia.cloud.ui.R;
import com.galnetia.cloud.ui.view.PullToRefreshListView;
import com.galnetia.cloud.ui.view.RefreshListView;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.pulsea66.util.GlobalConfig;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.UCenterActivity;
import com.galnetia.stubs.cloud.CloudServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Feedback, message centre, push alerts and usage statistics against the cloud stand-in: jobs E7, E8, E9, E11. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static CloudServer server;

    @BeforeClass
    public static void startServer() {
        server = CloudServer.start();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void e7_sendFeedbackThenSeeItInTheHistory() throws Exception {
        logIn("e7@example.com");
        Activity fb = Robolectric.buildActivity(CloudFeedbackActivity.class).setup().get();
        type(fb, R.id.et_feedcontent, "   ");
        fb.findViewById(R.id.bt_send).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        type(fb, R.id.et_feedcontent, "The lamp is too dim");
        assertEquals("(19/500)", text(fb, R.id.tv_write_number));
        fb.findViewById(R.id.bt_send).performClick();
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(fb.getString(R.string.feedback_success), dialogText(R.id.tv_title));
        assertEquals("", text(fb, R.id.et_feedcontent));
        assertEquals("The lamp is too dim", server.feedbackOf("e7@example.com").get(0).get("content"));

        fb.findViewById(R.id.ll_feedlist).performClick();
        ListView list = feedbackList(fb);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("The lamp is too dim", ((FeedBackMessageBean) list.getAdapter().getItem(0)).getContent());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(fb.getString(R.string.fold_feedback), text(fb, R.id.tv_feedname));
    }

    // ------------------------------------------------------------------ helpers

    /** An account on the server, logged in through the login screen. */
    private static void logIn(String user) throws Exception {
        server.addUser(user, "secret1", "Nick");
        Activity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
    }

    private static ListView feedbackList(Activity fb) {
        return ((PullToRefreshListView) fb.findViewById(R.id.lv_pull)).getRefreshableView();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean dialogShowing(Class<?> type) {
        return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The app's requests run on its own threads: idle the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
