package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.server.StandInServerRule;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone account: log in, reset a forgotten password and register with an SMS code, and edit
 * the profile, against the stand-in server's account (13800000000, password 123456).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static boolean dialogSays(String text) throws Exception {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView(), 0).contains(text);
        });
    }

    /** The profile screen, once the menu has put it in its slide. */
    private static View profile(MainActivity main) throws Exception {
        FragmentManager slide = main.getSupportFragmentManager().findFragmentById(R.id.menu).getChildFragmentManager();
        assertTrue(waitFor(() -> slide.findFragmentByTag("ProfileFragment") != null && slide.findFragmentByTag("ProfileFragment").getView() != null));
        return slide.findFragmentByTag("ProfileFragment").getView();
    }

    /**
     * The phone number screen that the login screen opened, titled as given: enters the number
     * and returns the next screen once it says the SMS code was sent.
     */
    private static <T extends Activity> T enterMobile(MainAccountActivity login, String title, String phone) throws Exception {
        InputMobileNumberActivity mobile = (InputMobileNumberActivity) Screens.next(login);
        assertEquals(title, ((TextView) mobile.findViewById(R.id.title)).getText().toString());
        type(mobile, R.id.mobile, phone);
        click(mobile, R.id.okbut);
        @SuppressWarnings("unchecked")
        T next = (T) Screens.next(mobile);
        assertTrue(waitFor(() -> "验证码已经发送".equals(((TextView) next.findViewById(R.id.tiptv)).getText().toString())));
        return next;
    }

    /** The code the stand-in server "sent" to the phone by SMS. */
    private String smsCode(String phone) throws Exception {
        return server.server().data.root.getJSONObject("checkCodes").getString(phone);
    }

    @Test
    public void menuLoginRefusesAWrongPasswordThenLogsInWithThePhoneBind() throws Exception {
        MainActivity main = Screens.mainScreen();
        click(main, R.id.account_logined);
        MainAccountActivity login = (MainAccountActivity) Screens.next(main);
        type(login, R.id.username, "13800000000");
        type(login, R.id.password, "654321");
        click(login, R.id.loginbut);
        assertTrue(dialogSays("帐号或密码不正确，请重新输入或快捷注册登录 "));
        assertEquals("", AccountHelper.getFenvolinUserId(context));

        type(login, R.id.password, "123456");
        click(login, R.id.loginbut);
        assertTrue(waitFor(login::isFinishing));
        AccountHelper.UserInfo user = AccountHelper.getUserInfo(context);
        assertEquals("u1001", user.userId);
        assertEquals("小逛", user.name);
        // a phone login is the "default" platform, so web links needing it go on without a login
        assertEquals("13800000000", AccountHelper.getPlatformUserId(context, "default"));
        MainActivity again = Screens.mainScreen();
        assertEquals("小逛", ((TextView) again.findViewById(R.id.accountname)).getText().toString());
    }

    @Test
    public void aRefusedLoginsDialogHasItsHeadingAboveItsMessage() throws Exception {
        MainAccountActivity login = Robolectric.buildActivity(MainAccountActivity.class).setup().get();
        type(login, R.id.username, "13800000000");
        type(login, R.id.password, "654321");
        click(login, R.id.loginbut);
        assertTrue(dialogSays("帐号或密码不正确，请重新输入或快捷注册登录 "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("帐号或密码不正确，请重新输入或快捷注册登录 ", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeOnly() throws Exception {
        MainAccountActivity login = Robolectric.buildActivity(MainAccountActivity.class).setup().get();
        click(login, R.id.forgetpassword);
        SetPasswordActivity reset = enterMobile(login, "忘记密码", "13800000000");
        String code = smsCode("13800000000");
        type(reset, R.id.vertifyet, code.substring(1) + (code.charAt(0) == '9' ? "0" : "9"));
        type(reset, R.id.passwordet, "abc987");
        type(reset, R.id.repasswordet, "abc987");
        click(reset, R.id.okbut);
        assertTrue(dialogSays("验证码无效"));

        type(reset, R.id.vertifyet, code);
        click(reset, R.id.okbut);
        // the right code sets the password and logs the phone's account in
        assertTrue(waitFor(() -> reset.isFinishing() && login.isFinishing()));
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("u1001", AccountHelper.getFenvolinUserId(context));
        // the old password no longer logs in
        MainAccountActivity again = Robolectric.buildActivity(MainAccountActivity.class).setup().get();
        type(again, R.id.username, "13800000000");
        type(again, R.id.password, "123456");
        click(again, R.id.loginbut);
        assertTrue(dialogSays("帐号或密码不正确，请重新输入或快捷注册登录 "));
    }

    @Test
    public void phoneRegistrationCreatesAnAccountAndLogsIn() throws Exception {
        MainAccountActivity login = Robolectric.buildActivity(MainAccountActivity.class).setup().get();
        click(login, R.id.registerbut);
        RegisterForPadActivity register = enterMobile(login, "请输入注册手机号", "13900000000");
        type(register, R.id.vertifyet, smsCode("13900000000"));
        type(register, R.id.passwordet, "pw1390");
        type(register, R.id.repasswordet, "pw1390");
        click(register, R.id.okbut);
        assertTrue(waitFor(register::isFinishing));
        AccountHelper.UserInfo user = AccountHelper.getUserInfo(context);
        assertEquals("u1002", user.userId);
        assertEquals("13900000000", user.phone);
        assertTrue(user.passUpdated);
        assertEquals("13900000000", AccountHelper.getPlatformUserId(context, "default"));
    }

    @Test
    public void profileKeepsTheNewNicknameGenderAndAvatar() throws Exception {
        JSONObject account = server.server().data.root.getJSONObject("account");
        AccountHelper.UserInfo user = AccountHelper.UserInfo.parse(account.toString());
        user.headUrl = "";
        AccountHelper.saveUserInfo(context, user);
        MainActivity main = Screens.mainScreen();
        click(main, R.id.account_logined);
        View profile = profile(main);
        ((TextView) profile.findViewById(R.id.nickname)).setText("逛逛");
        profile.findViewById(R.id.manbut).performClick();
        profile.findViewById(R.id.completebut).performClick();
        assertEquals("逛逛", AccountHelper.getUserInfo(context).name);
        assertTrue(waitFor(() -> "逛逛".equals(account.optString("name")) && account.optInt("gender") == 1));

        // the avatar: picked from the gallery, cropped, uploaded; the server serves it under the new name
        click(main, R.id.account_logined);
        profile(main).findViewById(R.id.touxiang).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertTrue(waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("http://img.geilicdn.example/avatar_u1001_1_200x200.png", AccountHelper.getUserInfo(context).headUrl);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertArrayEquals(png.toByteArray(), new URL(AccountHelper.getUserInfo(context).headUrl).openStream().readAllBytes());
    }

    @Test
    public void aCropThatBringsBackNoPictureLeavesTheAvatar() throws Exception {
        AccountHelper.saveUserInfo(context, AccountHelper.UserInfo.parse(server.server().data.root.getJSONObject("account").toString()));
        String avatar = AccountHelper.getUserInfo(context).headUrl;
        MainActivity main = Screens.mainScreen();
        click(main, R.id.account_logined);
        profile(main).findViewById(R.id.touxiang).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // a crop screen that hands back where it saved the picture, not the picture itself
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", Uri.parse("content://media/external/images/media/8")));
        assertEquals(avatar, AccountHelper.getUserInfo(context).headUrl);
    }
}
