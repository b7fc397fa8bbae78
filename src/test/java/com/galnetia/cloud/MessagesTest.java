/*
 * Drives the cloud screens end to end against a CloudServer started once for the class: users log
 * in through the login screen, then feedback, the message centre, push notifications and action
 * uploads are checked both on screen and in what the server holds. Each test waits on the app's
 * threads with waitFor and reads Robolectric shadows for toasts, dialogs, started activities,
 * alarms and notifications. Helpers at the end simulate touch drags, list paging, the foreground
 * state of the process and the push alarm; the After method turns the static user-centre flag back
 * off, because two tests switch it on.
 */
package com.galnetia.cloud;

import static com.galnetia.cloud.CloudTestSupport.clickAndNext;
import static com.galnetia.cloud.CloudTestSupport.dialogShowing;
import static com.galnetia.cloud.CloudTestSupport.dialogText;
import static com.galnetia.cloud.CloudTestSupport.hub;
import static com.galnetia.cloud.CloudTestSupport.text;
import static com.galnetia.cloud.CloudTestSupport.type;
import static com.galnetia.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.galnetia.pulsea66.ActionHandler;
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

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, message centre, push alerts and usage statistics against the cloud stand-in: jobs E7, E8, E9, E11. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Shared by all tests and not reset between them, so data one test adds stays; each test logs
     * in with its own user name.
     */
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
        // Counts the dialogs shown so far, so the check below proves that blank text opens no new
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Spaces only: the send must be ignored.
        type(fb, R.id.et_feedcontent, "   ");
        fb.findViewById(R.id.bt_send).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(fb, R.id.et_feedcontent, "The lamp is too dim");
        // The counter shows the typed length out of 500; the text has 19 characters.
        assertEquals("(19/500)", text(fb, R.id.tv_write_number));
        fb.findViewById(R.id.bt_send).performClick();
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(fb.getString(R.string.feedback_success), dialogText(R.id.tv_title));
        assertEquals("", text(fb, R.id.et_feedcontent));
        assertEquals("The lamp is too dim", server.feedbackOf("e7@example.com").get(0).get("content"));

        // Tapping the history row unfolds the list and loads it from the server, and its label
        // changes to the fold text.
        fb.findViewById(R.id.ll_feedlist).performClick();
        ListView list = feedbackList(fb);
        waitFor(() -> list.getCount() == 1);
        assertEquals("The lamp is too dim", ((FeedBackMessageBean) list.getItemAtPosition(0)).getContent());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(fb.getString(R.string.fold_feedback), text(fb, R.id.tv_feedname));
    }

    @Test
    public void e8_messagesWithIconsTapMarksReadAndOpensThePage() throws Exception {
        logIn("e8@example.com");
        // A 30 by 20 image made by png, so an icon width of 30 proves the downloaded image reached
        // the row.
        String icon = server.addIcon("e8.png", png(30, 20));
        long hello = server.addMessage("e8@example.com", "Hello", "first", server.url() + "/news/1", icon);
        server.addMessage("e8@example.com", "News", "second", server.url() + "/news/2", icon);
        ActivityController<UCenterActivity> hub = hub("A66");
        // The hub shows the unread count, and both messages are unread at first.
        waitFor(() -> text(hub.get(), R.id.tv_number).equals("2"));

        Activity centre = clickAndNext(hub.get(), R.id.rl_message);
        // Stopped now so that the restart at the end can check that the count is shown again with
        // one message read.
        hub.pause().stop();
        RefreshListView list = (RefreshListView) centre.findViewById(R.id.lv_message);
        // Rows are the list's children: position 0 is the refresh header and the last is the
        // footer; newest comes first, so News is row 1 and Hello row 2.
        waitFor(() -> list.getChildCount() == 4); // header, two messages, footer
        assertEquals("News", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hello", ((TextView) row(list, 2).findViewById(R.id.tv_title)).getText().toString());
        waitFor(() -> iconWidth(row(list, 1)) == 30 && iconWidth(row(list, 2)) == 30);
        assertEquals(R.drawable.cloud_icon_message, unreadMark(row(list, 2)));

        // Tapping Hello, the older message at position 2, must open its page and mark it read on
        // the server while the other row keeps its unread mark.
        list.performItemClick(row(list, 2), 2, 2);
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(CloudWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/news/1", page.getStringExtra("url"));
        waitFor(() -> unreadMark(row(list, 2)) == 0);
        assertEquals(CloudServer.MESSAGE_READ, server.messageById(hello).get("status"));
        assertEquals(R.drawable.cloud_icon_message, unreadMark(row(list, 1)));
        Activity web = Robolectric.buildActivity(CloudWebViewActivity.class, page).setup().get();
        assertEquals(server.url() + "/news/1", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());

        hub.restart().resume();
        // After resume only News is unread, so the count drops to one.
        waitFor(() -> text(hub.get(), R.id.tv_number).equals("1"));
    }

    @Test
    public void e9_pushAlertPostsANotificationThatOpensThePage() throws Exception {
        logIn("e9@example.com");
        long sale = server.addMessage("e9@example.com", "Sale", "Lamps half price", server.url() + "/news/9", "");
        // No icon is given; firePushAlarm returns the notification posted with id 100.
        Notification n = firePushAlarm();
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lamps half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CloudWebViewActivity.class.getName(), open.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(CloudWebViewActivity.class, open).setup().get();
        assertEquals(server.url() + "/news/9", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
        // Opening the page from the notification must mark the message read on the server.
        waitFor(() -> CloudServer.MESSAGE_READ.equals(server.messageById(sale).get("status")));
    }

    @Test
    public void e11_actionsAreStoredThenUploadedWhenTheAppLeavesTheForeground() throws Exception {
        // Only actions stamped at or after this moment count, so uploads from earlier tests are
        // ignored.
        long since = System.currentTimeMillis();
        GlobalConfig.showUserCenter = true;
        // The process is reported as foreground while MainActivity starts; the switch to
        // background below is what must bring on the upload.
        inForeground(true);
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so no permission request stands in the
        // way of setup.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActionDao table = new ActionDao(app);
        waitFor(() -> table.findAll().size() == 1);
        // Action id 1 is the open-app action, stored locally before any upload.
        assertEquals("1", table.findAll().get(0).getAction_id()); // OPEN_APP

        // Marked background before the activity stops, so the stop sees the app leaving the
        // foreground.
        inForeground(false);
        main.pause().stop();
        waitFor(() -> uploaded(since).size() == 1);
        assertEquals("user action [open app]", uploaded(since).get(0).get("msg"));
        // Uploaded actions are removed from the local table.
        assertTrue(table.findAll().isEmpty());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void feedbackHistoryNewestFirstOlderPagesOnPullUp() throws Exception {
        logIn("pages@example.com");
        Activity fb = Robolectric.buildActivity(CloudFeedbackActivity.class).setup().get();
        // Eleven notes, each sent only after the previous send has cleared the input, so their
        // order on the server is fixed.
        for (int i = 1; i <= 11; i++) {
            type(fb, R.id.et_feedcontent, "note " + i);
            fb.findViewById(R.id.bt_send).performClick();
            waitFor(() -> text(fb, R.id.et_feedcontent).isEmpty());
        }
        fb.findViewById(R.id.ll_feedlist).performClick();
        ListView list = feedbackList(fb);
        // The first page holds ten items, newest first: note 11 down to note 2.
        waitFor(() -> list.getCount() == 10);
        assertEquals("note 11", ((FeedBackMessageBean) list.getItemAtPosition(0)).getContent());
        assertEquals("note 2", ((FeedBackMessageBean) list.getItemAtPosition(9)).getContent());

        // The pull-up loads the next page, which holds only note 1; a second pull finds nothing
        // older and shows the no-more toast with the count unchanged.
        pullUp(fb);
        waitFor(() -> list.getCount() == 11);
        assertEquals("note 1", ((FeedBackMessageBean) list.getItemAtPosition(10)).getContent());
        pullUp(fb);
        waitFor(() -> fb.getString(R.string.no_message_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, list.getCount());
    }

    @Test
    public void messagesPageByTimeAndTheNoMessageNoticeGoesWhenSomeCome() throws Exception {
        logIn("many@example.com");
        Activity centre = Robolectric.buildActivity(CloudMessageCentreActivity.class).setup().get();
        View none = centre.findViewById(R.id.rl_nomessage);
        // With no messages yet, the empty notice is shown.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 12; i++) {
            server.addMessage("many@example.com", "m" + i, "", "", "");
        }
        RefreshListView list = (RefreshListView) centre.findViewById(R.id.lv_message);
        // A downward drag from near the top of the list asks for a refresh, which picks up the
        // twelve new messages.
        drag(list, 5, 300);
        // getCount includes header and footer: ten messages plus two gives 12, then 14 once the
        // page with m2 and m1 is added.
        waitFor(() -> list.getCount() == 12); // header, ten messages, footer
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("m12", ((UserMessageInfo) list.getItemAtPosition(1)).getTitle());
        assertEquals("m3", ((UserMessageInfo) list.getItemAtPosition(10)).getTitle());

        loadMore(list);
        waitFor(() -> list.getCount() == 14);
        assertEquals("m1", ((UserMessageInfo) list.getItemAtPosition(12)).getTitle());
        loadMore(list);
        // A further load finds nothing older and shows the no-more toast.
        waitFor(() -> centre.getString(R.string.no_message_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, list.getCount());
    }

    @Test
    public void aMessageReadStaysReadAfterARefresh() throws Exception {
        logIn("read@example.com");
        server.addMessage("read@example.com", "old", "", "", "");
        server.addMessage("read@example.com", "new", "", "", "");
        RefreshListView list = (RefreshListView) Robolectric.buildActivity(CloudMessageCentreActivity.class)
                .setup().get().findViewById(R.id.lv_message);
        waitFor(() -> list.getChildCount() == 4);
        list.performItemClick(row(list, 2), 2, 2);
        waitFor(() -> unreadMark(row(list, 2)) == 0);
        // Kept to tell when the refresh has replaced the items with new objects.
        Object before = list.getItemAtPosition(2);
        drag(list, 5, 300);
        // Waits until the list holds fresh item objects and all four rows are laid out again, so
        // the marks checked below come from the refreshed data.
        waitFor(() -> list.getItemAtPosition(2) != before && list.getChildCount() == 4);
        assertEquals(0, unreadMark(row(list, 2)));
        assertEquals(R.drawable.cloud_icon_message, unreadMark(row(list, 1)));
    }

    @Test
    public void severalAlertsOpenTheMessageCentre() throws Exception {
        logIn("alerts@example.com");
        server.addMessage("alerts@example.com", "one", "", "", "");
        server.addMessage("alerts@example.com", "two", "", "", "");
        // With more than one message waiting, the notification opens the message centre rather
        // than a single page.
        Intent open = shadowOf(firePushAlarm().contentIntent).getSavedIntent();
        assertEquals(CloudMessageCentreActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aRefusedUploadIsRetriedAndWhatFailsIsKeptForTheNextUpload() throws Exception {
        long since = System.currentTimeMillis();
        GlobalConfig.showUserCenter = true;
        ActionDao table = new ActionDao(RuntimeEnvironment.getApplication());
        ActionHandler.doAction(ActionHandler.ActionEnum.TURN_ON_LIGHT, "00:11:22:33:44:55");
        waitFor(() -> table.findAll().size() == 1);
        // One refused upload still ends with the action on the server and the table empty, so the
        // app tries again after a refusal.
        server.refuseUploads(1);
        upload();
        waitFor(() -> uploaded(since).size() == 1);
        assertTrue(table.findAll().isEmpty());

        ActionHandler.doAction(ActionHandler.ActionEnum.TURN_OFF_LIGHT, "00:11:22:33:44:55");
        // Three refusals are more than the retries: the action stays in the table and the server
        // still holds one until refusals are turned off.
        server.refuseUploads(3);
        upload();
        waitFor(() -> table.findAll().size() == 1);
        assertEquals(1, uploaded(since).size());
        server.refuseUploads(0);
        upload();
        waitFor(() -> uploaded(since).size() == 2);
        assertEquals("5", uploaded(since).get(1).get("action_id")); // TURN_OFF_LIGHT
        assertTrue(table.findAll().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** What the app's screens send when it leaves the foreground. */
    private static void upload() {
        // The action string is used exactly as written; idling the main looper delivers the
        // broadcast to its receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.com.galnetia.cloud.action.UPLOAD"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn over the view from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 10 ms apart at x=10; for 5 to 300 the points are 5, 152.5, 300
        // and 300, so the list sees a continuous drag.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 10, ys[i], 0));
        }
    }

    /** Scrolls the feedback history to its end and pulls it further up. */
    private static void pullUp(Activity fb) throws Exception {
        ListView list = feedbackList(fb);
        // Scrolls by one list height each round until the list cannot scroll further down, so the
        // last row is in view before the pull.
        waitFor(() -> {
            list.scrollListBy(list.getHeight());
            return !list.canScrollVertically(1);
        });
        View pull = fb.findViewById(R.id.lv_pull);
        // Drags 300 pixels upward from the middle of the pull view, the gesture that asks for the
        // next page.
        drag(pull, pull.getHeight() / 2, pull.getHeight() / 2 - 300);
    }

    /** Taps the list's "load more" footer. */
    private static void loadMore(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    @After
    public void userCentreOff() {
        GlobalConfig.showUserCenter = false;
    }

    /** Lets the alarm that AppContext.setPushService sets go off, runs the service it starts, returns its notification. */
    private static Notification firePushAlarm() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.setPushService();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The push alarm repeats every 600000 ms, that is ten minutes.
        assertEquals(600000, alarm.interval);
        // Sending the alarm's intent only records the service start, so the service is then built
        // and started by hand.
        alarm.operation.send();
        Robolectric.buildService(CloudService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications already posted, so the wait ends only on a new one.
        int posted = shadowOf(nm).getAllNotifications().size();
        waitFor(() -> shadowOf(nm).getAllNotifications().size() > posted);
        // The alert is posted with id 100.
        return shadowOf(nm).getNotification(100);
    }

    /** What the operating system reports of this app's process: in the foreground or not. */
    private static void inForeground(boolean foreground) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The actions the server keeps that were taken at or after the given time. */
    private static List<Map<String, Object>> uploaded(long since) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : server.actionsReceived()) {
            // The server keeps action_time as a string of milliseconds, comparable with
            // System.currentTimeMillis.
            if (Long.parseLong((String) a.get("action_time")) >= since) {
                out.add(a);
            }
        }
        return out;
    }

    /** An account on the server, logged in through the login screen. */
    private static void logIn(String user) throws Exception {
        // Every test account gets the same password and nickname.
        server.addUser(user, "secret1", "Nick");
        Activity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishes itself on success, so this waits for the server's answer.
        waitFor(login::isFinishing);
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int iconWidth(View row) {
        Object d = ((ImageView) row.findViewById(R.id.iv_icon1)).getDrawable();
        // -1 while the icon is missing or not a bitmap, e.g. before the download completes.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** The resource shown as the row's unread mark, 0 for none. */
    private static int unreadMark(View row) {
        Object d = ((ImageView) row.findViewById(R.id.iv_icon2)).getDrawable();
        // getCreatedFromResId tells which resource the drawable was loaded from.
        return d == null ? 0 : shadowOf((android.graphics.drawable.Drawable) d).getCreatedFromResId();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image; only its size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static ListView feedbackList(Activity fb) {
        // The feedback history is the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) fb.findViewById(R.id.lv_pull)).getRefreshableView();
    }
}
