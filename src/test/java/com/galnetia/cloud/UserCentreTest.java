/*
 * Drives the user-centre screens under Robolectric against one CloudServer that all tests share.
 * Each job test builds a UCenterActivity hub through CloudTestSupport.hub, clicks rows and dialog
 * buttons, then checks four things: the next started activity, the ToastDialog title, the
 * user_info shared preferences and what the server recorded. AppGlobal.SESSIONID is the shared
 * login state. loggedOut clears it before each test, logIn fills it by driving the real login
 * screen, and server.hasSession checks it. The rule tests call the Utils validators and
 * JsonForResponse parsers directly.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.cloud.bean.LogInfoBean;
import com.galnetia.cloud.bean.ValidationEmailBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.service.http.JsonForResponse;
import com.galnetia.cloud.ui.CloudChangePwdActivity;
import com.galnetia.cloud.ui.CloudFeedbackActivity;
import com.galnetia.cloud.ui.CloudLoginActivity;
import com.galnetia.cloud.ui.CloudMessageCentreActivity;
import com.galnetia.cloud.ui.CloudModifyUserInFoActivity;
import com.galnetia.cloud.ui.CloudRegistActivity;
import com.galnetia.cloud.ui.CloudUserCentreActivity;
import com.galnetia.cloud.ui.R;
import com.galnetia.cloud.ui.view.ForgetPwdDialog;
import com.galnetia.cloud.ui.view.LogOutDialog;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.cloud.utils.MD5Util;
import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.util.GlobalConfig;
import com.galnetia.stspeaker.activity.SettingVersionActivity;
import com.galnetia.stspeaker.activity.UCenterActivity;
import com.galnetia.stubs.cloud.CloudServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User centre against the cloud stand-in: jobs E1-E6 and E10, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Static and started once, so users, sessions and mails persist across the whole class; each
     * test adds a user under its own address.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() {
        server = CloudServer.start();
    }

    @Before
    public void loggedOut() {
        // The session id is a static field, so without this reset a login from an earlier test
        // would still count here, and e1's logged-out checks would not hold.
        AppGlobal.SESSIONID = null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void e1_userCentreFromMenuAndActionLeadsToEachScreen() throws Exception {
        // The about screen's menu shows the user-centre item only while
        // GlobalConfig.showUserCenter is true at click time; finally puts it back to false for
        // later tests.
        Activity about = Robolectric.buildActivity(SettingVersionActivity.class).setup().get();
        GlobalConfig.showUserCenter = true;
        try {
            about.findViewById(com.galnetia.stspeaker.R.id.btn_menu).performClick();
        } finally {
            GlobalConfig.showUserCenter = false;
        }
        // The menu is a PopupWindow rather than part of the activity's view tree, so it is fetched
        // from the application shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(com.galnetia.stspeaker.R.id.pop_ucenter_item)
                .getVisibility());
        menu.getContentView().findViewById(com.galnetia.stspeaker.R.id.pop_ucenter_item).performClick();
        Intent fromMenu = shadowOf(about).getNextStartedActivity();
        assertEquals(UCenterActivity.class.getName(), fromMenu.getComponent().getClassName());

        // While nobody is logged in, the hub shows the menu button and hides the logout row.
        ActivityController<UCenterActivity> hub = hub("A66");
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.bt_menu).getVisibility());
        assertEquals(View.GONE, hub.get().findViewById(R.id.rl_logOut).getVisibility());
        // Logged out, each of these four rows opens the login screen instead of its own screen.
        for (int row : new int[] {R.id.bt_longin, R.id.rl_message, R.id.rl_feedback, R.id.rl_modification}) {
            assertEquals(CloudLoginActivity.class, clickAndNext(hub.get(), row).getClass());
        }

        // After login the login row shows the e-mail address, and each row reaches its own screen.
        server.addUser("e1@example.com", "secret1", "Eve");
        logIn(hub, "e1@example.com", "secret1");
        assertEquals("e1@example.com", ((TextView) hub.get().findViewById(R.id.bt_longin)).getText().toString());
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.rl_logOut).getVisibility());
        assertEquals(CloudModifyUserInFoActivity.class, clickAndNext(hub.get(), R.id.bt_longin).getClass());
        assertEquals(CloudMessageCentreActivity.class, clickAndNext(hub.get(), R.id.rl_message).getClass());
        assertEquals(CloudFeedbackActivity.class, clickAndNext(hub.get(), R.id.rl_feedback).getClass());
        assertEquals(CloudChangePwdActivity.class, clickAndNext(hub.get(), R.id.rl_modification).getClass());
    }

    @Test
    public void e2_loginWrongPasswordThenRight() throws Exception {
        server.addUser("e2@example.com", "secret2", "Bob");
        // clickAndNext is used here to click the hub's login row and get back the activity that
        // the click started.
        Activity login = clickAndNext(hub("BR30").get(), R.id.bt_longin);
        type(login, R.id.et_username, "e2@example.com");
        type(login, R.id.et_pwd, "wrong99");
        login.findViewById(R.id.bt_login).performClick();
        // The login answer arrives asynchronously, so the test waits for the failure ToastDialog;
        // a refused login leaves SESSIONID null.
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(login.getString(R.string.login_fail), dialogText(R.id.tv_title));
        assertNull(AppGlobal.SESSIONID);

        // clickDialog presses the dialog's yes button and drains the main looper before the
        // password is retyped.
        clickDialog(R.id.bt_yes);
        type(login, R.id.et_pwd, "secret2");
        login.findViewById(R.id.bt_login).performClick();
        // A good login finishes the login screen, leaves a session the server knows, and stores
        // ret true and the nick name under the key token in user_info.
        waitFor(login::isFinishing);
        assertTrue(server.hasSession(AppGlobal.SESSIONID));
        assertTrue(userPrefs().getBoolean("ret", false));
        assertEquals("Bob", userPrefs().getString("token", ""));
    }

    @Test
    public void e3_forgotPasswordMailsTheUser() throws Exception {
        server.addUser("e3@example.com", "secret3", "Cy");
        Activity login = clickAndNext(hub("BR30").get(), R.id.bt_longin);
        login.findViewById(R.id.bt_forget_pwd).performClick();
        Dialog forget = ShadowDialog.getLatestDialog();
        // The forgot-password button opens a ForgetPwdDialog on top of the login screen.
        assertTrue(forget instanceof ForgetPwdDialog);

        ((EditText) forget.findViewById(R.id.et_user)).setText("nobody@example.com");
        // An address the server does not know is answered with the email_error dialog, and the
        // forget dialog stays open for another try.
        forget.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(login.getString(R.string.email_error), dialogText(R.id.tv_title));
        clickDialog(R.id.bt_yes);

        ((EditText) forget.findViewById(R.id.et_user)).setText("e3@example.com");
        forget.findViewById(R.id.btn_ok).performClick();
        // A known address closes the dialog, shows a plain toast, and records exactly one reset
        // mail for that user.
        waitFor(() -> !forget.isShowing());
        assertEquals(login.getString(R.string.send_email_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("reset"), server.mailsTo("e3@example.com"));
    }

    @Test
    public void e4_registerThenAutoLoginThenUserCentre() throws Exception {
        Activity login = clickAndNext(hub("BR30").get(), R.id.bt_longin);
        Activity regist = clickAndNext(login, R.id.bt_regist);
        // The login screen's register button opens CloudRegistActivity.
        assertEquals(CloudRegistActivity.class, regist.getClass());
        type(regist, R.id.et_token, "Dee");
        type(regist, R.id.et_user, "e4@example.com");
        type(regist, R.id.et_pwd, "secret4");
        regist.findViewById(R.id.bt_yes).performClick();
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(regist.getString(R.string.regist_success), dialogText(R.id.tv_title));
        // The server stores the MD5 of the typed password, not the password itself.
        assertEquals(MD5Util.md5("secret4"), server.user("e4@example.com").get("pwd"));

        // Confirming the success dialog logs in with the new account, finishes the register screen
        // and starts CloudUserCentreActivity; that intent is then built by hand to check the shown
        // address.
        clickDialog(R.id.bt_yes);
        waitFor(regist::isFinishing);
        assertTrue(server.hasSession(AppGlobal.SESSIONID));
        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals(CloudUserCentreActivity.class.getName(), next.getComponent().getClassName());
        Activity centre = Robolectric.buildActivity(CloudUserCentreActivity.class, next).setup().get();
        assertEquals("e4@example.com", ((TextView) centre.findViewById(R.id.bt_longin)).getText().toString());

        // the same e-mail again is refused (ret 2)
        Activity again = Robolectric.buildActivity(CloudRegistActivity.class).setup().get();
        type(again, R.id.et_token, "Dee");
        type(again, R.id.et_user, "e4@example.com");
        type(again, R.id.et_pwd, "secret4");
        again.findViewById(R.id.bt_yes).performClick();
        // The success dialog from the first registration may still be the latest dialog, so the
        // wait also requires a title other than regist_success.
        waitFor(() -> dialogShowing(ToastDialog.class) && !dialogText(R.id.tv_title)
                .equals(again.getString(R.string.regist_success)));
        assertEquals(again.getString(R.string.eamil_regist), dialogText(R.id.tv_title));
    }

    @Test
    public void e5_changePasswordReachesTheServer() throws Exception {
        server.addUser("e5@example.com", "secret5", "Flo");
        ActivityController<UCenterActivity> hub = hub("BR30");
        logIn(hub, "e5@example.com", "secret5");
        // Changing the password needs a live session, so the hub is logged in first and its
        // modification row opens the change screen.
        Activity change = clickAndNext(hub.get(), R.id.rl_modification);
        type(change, R.id.et_oldpwd, "secret5");
        type(change, R.id.et_newpwd, "newpass5");
        change.findViewById(R.id.bt_yes).performClick();
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(change.getString(R.string.pwd_success), dialogText(R.id.tv_title));
        clickDialog(R.id.bt_yes);
        waitFor(change::isFinishing);
        // After the change, user_info keeps the new password as typed under pwd, while the server
        // holds its MD5.
        assertEquals("newpass5", userPrefs().getString("pwd", ""));
        assertEquals(MD5Util.md5("newpass5"), server.user("e5@example.com").get("pwd"));
    }

    @Test
    public void e6_profileShowsSavesAvatarAndRevalidates() throws Exception {
        server.addUser("e6@example.com", "secret6", "Gus");
        ActivityController<UCenterActivity> hub = hub("BR30");
        logIn(hub, "e6@example.com", "secret6");
        Activity profile = clickAndNext(hub.get(), R.id.bt_longin);
        // The profile loads from the server asynchronously, so the test waits for the address
        // before reading the nick name field.
        waitFor(() -> text(profile, R.id.tv_user).equals("e6@example.com"));
        assertEquals("Gus", text(profile, R.id.et_token));

        // Tapping the icon opens an avatar picker dialog; its iv_v3 choice is saved on the server
        // as profile_path woman.png.
        profile.findViewById(R.id.iv_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_v3).performClick();
        type(profile, R.id.et_token, "Gussie");
        type(profile, R.id.et_phone, "555-0106");
        profile.findViewById(R.id.bt_save).performClick();
        // Saving is confirmed by the change_user_infp_success toast, after which nick name, phone
        // and avatar path are checked on the server.
        waitFor(() -> profile.getString(R.string.change_user_infp_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Gussie", server.user("e6@example.com").get("nick_name"));
        assertEquals("555-0106", server.user("e6@example.com").get("phone"));
        assertEquals("woman.png", server.user("e6@example.com").get("profile_path"));

        // A fresh profile screen reads the saved values back, and woman.png is shown as the
        // cloud_icon_woman drawable.
        Activity reopened = Robolectric.buildActivity(CloudModifyUserInFoActivity.class).setup().get();
        waitFor(() -> text(reopened, R.id.et_token).equals("Gussie"));
        assertEquals(R.drawable.cloud_icon_woman,
                shadowOf(((android.widget.ImageView) reopened.findViewById(R.id.iv_icon)).getDrawable())
                        .getCreatedFromResId());
        // The validation button makes the server send one validate mail and shows the revalidation
        // toast.
        reopened.findViewById(R.id.bt_validation).performClick();
        waitFor(() -> reopened.getString(R.string.revalidation).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("validate"), server.mailsTo("e6@example.com"));
    }

    @Test
    public void e10_logoutEndsTheSession() throws Exception {
        server.addUser("e10@example.com", "secret10", "Hal");
        ActivityController<UCenterActivity> hub = hub("BR30");
        logIn(hub, "e10@example.com", "secret10");
        String session = AppGlobal.SESSIONID;
        hub.get().findViewById(R.id.rl_logOut).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The logout row asks first through a LogOutDialog, and only its OK button logs out.
        assertTrue(confirm instanceof LogOutDialog);
        confirm.findViewById(R.id.btn_ok).performClick();
        // Logout is asynchronous, so the wait is on the row hiding; then the old session is gone
        // on the server, ret is false and the login row shows the longIn text again.
        waitFor(() -> hub.get().findViewById(R.id.rl_logOut).getVisibility() == View.GONE);
        assertFalse(server.hasSession(session));
        assertFalse(userPrefs().getBoolean("ret", true));
        assertEquals(hub.get().getString(R.string.longIn), text(hub.get(), R.id.bt_longin));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void validators() {
        // Worked limits: "a@b" fails for lacking a dotted domain, 51 characters fails the e-mail
        // length check, and passwords pass at 6 characters but fail at 5, with a space, or at 17.
        // A 20-character nick name passes the length check and a 21-character one fails.
        assertTrue(Utils.isEmailValid("a.b-c@mail.example.com"));
        assertFalse(Utils.isEmailValid("a@b"));
        assertFalse(Utils.isEmailValid(""));
        assertTrue(Utils.isEmailLengthRange("a@example.com"));
        assertFalse(Utils.isEmailLengthRange(new String(new char[51]).replace('\0', 'a')));
        assertTrue(Utils.isPasswordValid("abc123"));
        assertFalse(Utils.isPasswordValid("abc12"));
        assertFalse(Utils.isPasswordValid("abc 123"));
        assertFalse(Utils.isPasswordValid("12345678901234567"));
        assertFalse(Utils.isNickNameValid(""));
        assertTrue(Utils.isNickNameLengthRange("twenty-characters-ok"));
        assertFalse(Utils.isNickNameLengthRange("twenty-one-characters"));
    }

    @Test
    public void loginScreenChecksInputBeforeAsking() throws Exception {
        // These checks run on the click itself, before any request, so the dialogs can be read
        // without waiting: a malformed address gives email_error and a 3-character password gives
        // pwd_is_illegal.
        Activity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        type(login, R.id.et_username, "not-an-email");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.email_error), dialogText(R.id.tv_title));
        clickDialog(R.id.bt_yes);
        type(login, R.id.et_username, "x@example.com");
        type(login, R.id.et_pwd, "123");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.pwd_is_illegal), dialogText(R.id.tv_title));
    }

    @Test
    public void parsersReadRetCodes() throws Exception {
        // The parsers turn a response body into a bean whose ret is one of the AppGlobal codes.
        JsonForResponse parse = JsonForResponse.getInstance();
        // ret 0 maps to SUCCESSFUL, and the bean carries jsessionid as the session id and
        // nick_name as the token.
        LogInfoBean ok = (LogInfoBean) parse.getLogInBean(
                "{\"ret\":0,\"msg\":\"success\",\"jsessionid\":\"S1\",\"nick_name\":\"N\",\"profile_path\":\"man.png\"}",
                "u@example.com", "pw1234");
        assertEquals(AppGlobal.SUCCESSFUL, ok.getRet());
        assertEquals("S1", ok.getSessionId());
        assertEquals("N", ok.getToken());
        // A ret of 2 maps to USER_PWD_ERROR.
        assertEquals(AppGlobal.USER_PWD_ERROR,
                ((LogInfoBean) parse.getLogInBean("{\"ret\":2,\"msg\":\"no\"}", "u", "p")).getRet());
        // A null body gives MESSAG_ERROR_CODE, while a body that is not JSON, or JSON without ret,
        // gives JSON_ERROR_CODE.
        assertEquals(AppGlobal.MESSAG_ERROR_CODE, ((LogInfoBean) parse.getLogInBean(null, "u", "p")).getRet());
        assertEquals(AppGlobal.JSON_ERROR_CODE, ((LogInfoBean) parse.getLogInBean("<html>", "u", "p")).getRet());
        assertEquals(AppGlobal.JSON_ERROR_CODE,
                ((ValidationEmailBean) parse.getValidationEmailBean("{\"msg\":\"x\"}")).getRet());
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() throws Exception {
        server.addUser("exp@example.com", "secret7", "Ivy");
        ActivityController<UCenterActivity> hub = hub("BR30");
        logIn(hub, "exp@example.com", "secret7");
        // With the session expired, the save is expected to log in again with the stored password,
        // retry, and end with a live session and the new nick name.
        server.expireSessions();
        Activity profile = clickAndNext(hub.get(), R.id.bt_longin);
        // Waiting for the loading dialog to close lets the profile's first load finish before the
        // nick name field is overwritten.
        waitFor(() -> !dialogShowing(com.galnetia.cloud.ui.view.LoadingDialog.class));
        type(profile, R.id.et_token, "Ivy2");
        profile.findViewById(R.id.bt_save).performClick();
        waitFor(() -> profile.getString(R.string.change_user_infp_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.hasSession(AppGlobal.SESSIONID));
        assertEquals("Ivy2", server.user("exp@example.com").get("nick_name"));

        // with a password the server no longer takes, the screen asks to log in again
        server.expireSessions();
        // Re-adding the user with another password makes the stored password fail, so the
        // automatic re-login cannot succeed and the log_back_in dialog leads to the login screen.
        server.addUser("exp@example.com", "changed7", "Ivy2");
        type(profile, R.id.et_token, "Ivy3");
        profile.findViewById(R.id.bt_save).performClick();
        waitFor(() -> dialogShowing(ToastDialog.class));
        assertEquals(profile.getString(R.string.log_back_in), dialogText(R.id.tv_title));
        clickDialog(R.id.bt_yes);
        assertEquals(CloudLoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in from the hub's login button, then comes back to the hub. */
    private void logIn(ActivityController<UCenterActivity> hub, String user, String pwd) throws Exception {
        // The hub is paused and stopped while the login screen is in front and restarted once it
        // finishes, as on a device, so the hub's restart and resume run with the new session. idle
        // then runs whatever they posted.
        Activity login = clickAndNext(hub.get(), R.id.bt_longin);
        hub.pause().stop();
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        hub.restart().resume();
        idle();
    }

    private static SharedPreferences userPrefs() {
        // user_info is the preferences file the screens write; the tests read ret, token and pwd
        // from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, so UI changes posted by callbacks are visible to
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
