/*
 * Lets the current user edit nickname, gender and avatar, and offers logout. onViewCreated() fills
 * the form from AccountHelper's stored UserInfo. Saving sends UpdateBasicInfoRequest under code
 * 101 and at once writes the same values back to UserInfo. Choosing an avatar runs gallery pick
 * (request 1000), then crop (1001), then a PNG upload under code 100; both activities are launched
 * through the parent fragment. Each request's outcome is reported by a toast keyed on its code,
 * and logout first checks whether to ask the user to set a password.
 */
package com.elvevik.gou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AccountHelper.UserInfo;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.dialog.MessageDialog.MessageDialogBuilder;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.UpdateBasicInfoRequest;
import com.elvevik.gou.request.UploadPersonInfoRequest;
import com.fenvolin.net.handler.RequestException;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户首页Fragment
 */
public class ProfileFragment extends GestureFragment implements View.OnClickListener {

    /**
     * The selected state of this view and of maleButton is the only record of the chosen gender;
     * getGender() reads it back.
     */
    private View femaleButton;

    private View maleButton;

    private EditText nicknameEdit;

    private ImageView avatarImage;

    private void confirmLogout() {
        // A user who should set a password gets that dialog instead of the logout confirmation, so
        // logout is not offered from here in that case.
        if ( this.shouldPromptPasswordSetup()) {
            showSetPasswordDialog();
        } else {
            MessageDialogBuilder builder = new MessageDialogBuilder(getActivity());
            builder.setTitle("提示");
            builder.setAlertImage(R.drawable.mlg_alert);
            builder.setMessage("是否退出帐号，退出后将清空所有数据？");
            builder.setCancelButton("取消", null);
            // Cancel has no listener; only the OK button acts, through ProfileLogoutClickListener.
            builder.setOkButton("退出", new ProfileLogoutClickListener(this));
            builder.build().show();
        }
    }

    private void showSetPasswordDialog() {
        MessageDialogBuilder builder = new MessageDialogBuilder(getActivity());
        builder.setAlertImage(R.drawable.mlg_alert);
        builder.setTitle("提示");
        builder.setMessage("您还未设置手机密码，设置后下次可直接用手机号登录");
        builder.setCancelButton("取消", null);
        builder.setOkButton("设置密码", new ProfileSetPasswordClickListener(this));
        builder.build().show();
    }

    private boolean shouldPromptPasswordSetup() {
        UserInfo userInfo = AccountHelper.getUserInfo(getActivity());
        // True only when the password has not been updated and a "default" platform user id is
        // stored; an empty id means no prompt.
        return !userInfo.passUpdated
                && !TextUtils.isEmpty(AccountHelper.getPlatformUserId(getActivity(),
                        "default"));
    }

    /**
     * Hides the soft keyboard through the "input_method" system service first, so it goes away
     * whether the save proceeds or stops at the empty-name toast.
     */
    private void saveProfile() {
        ((InputMethodManager)getActivity().getSystemService("input_method")).hideSoftInputFromWindow(
                nicknameEdit.getWindowToken(), 0);
        String nickname = getNickname();
        // getNickname() returns null for an empty field, so an empty box stops here with a toast
        // and sends nothing; a name of only spaces still passes.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", nickname);
            params.put("gender", "" + getGender());
            Message msg = handler.obtainMessage(101);
            // The reply comes back under code 101, which onRequestSucceeded() and
            // onRequestFailed() turn into a save toast.
            UpdateBasicInfoRequest request = new UpdateBasicInfoRequest(AppUtils.getAppContext(), params, msg);
            request.execute();
            // The local UserInfo is overwritten right after sending, without waiting for the
            // reply, so it keeps the new name and gender even if the save later fails.
            UserInfo userInfo = AccountHelper.getUserInfo(getActivity());
            userInfo.gender = getGender();
            userInfo.name = nickname;
            AccountHelper.saveUserInfo(getActivity(), userInfo);
            ((MainActivity)getActivity()).clearSlideBackStack();
        }
    }

    private void pickAvatar() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1000 is handled in onActivityResult() by starting the crop.
        getParentFragment().startActivityForResult(intent, 1000);
    }

    private void goBack() {
        ((MainActivity)getActivity()).clearSlideBackStack();
    }

    /**
     * 1 means male, 0 female, and 2 neither selected; onViewCreated() reads 0 and 1 back the same way.
     */
    private int getGender() {
        // Example: with maleButton selected this returns 1, with femaleButton 0, and with neither
        // (as after a stored gender of 2) it stays 2.
        int gender = 2;
        if (maleButton.isSelected()) {
            gender = 1;
        } else if (femaleButton.isSelected()) {
            gender = 0;
        }
        return gender;
    }

    private String getNickname() {
        Editable editable = nicknameEdit.getText();
        // Maps an empty field to null rather than "", which TextUtils.isEmpty() in saveProfile()
        // rejects just the same.
        return (editable == null || editable.length() == 0) ? null : editable.toString();
    }

    /**
     * Asks the system crop activity for a square image of size by size pixels, returned inline as
     * the "data" extra that case 1001 of onActivityResult() reads. With size 200 that is a 200x200
     * bitmap.
     */
    private void cropImage(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        getParentFragment().startActivityForResult(intent, 1001);
    }

    private void uploadAvatar(byte[] avatar) {
        // The reply comes back under code 100 for the avatar toasts. The image goes as raw bytes
        // under "img_data", apart from the string parameters.
        Message msg = handler.obtainMessage(100);
        Map<String, String> param1 = new HashMap<String, String>();
        param1.put("flag", "0");
        Map<String, byte[]> param2 = new HashMap<String, byte[]>();
        param2.put("img_data", avatar);
        UploadPersonInfoRequest request = new UploadPersonInfoRequest(getActivity(), param1, param2, msg, 0);
        request.execute();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mlg_profile;
    }

    @Override
    public boolean isGestureEnabled() {
        // With gestures enabled, onGestureBack() closes the page the same way as the back button.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                // A cancelled pick or a null Uri starts no crop.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, 200);
                    }
                }
                break;

            // The result code is not checked here; a cancelled crop is skipped only when data, its
            // extras or the bitmap in them are null.
            case 1001:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap bm = (Bitmap)extras.getParcelable("data");
                        // The new avatar is shown before the upload runs, so it stays on screen
                        // even if the upload fails.
                        avatarImage.setImageBitmap(bm);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect on the bytes.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        uploadAvatar(baos.toByteArray());
                    }
                }
                break;
        }
    }

    @Override
    protected void onRequestFailed(int type, RequestException ex) {
        // The base handling runs first; the toasts only add a message per request code.
        super.onRequestFailed(type, ex);
        if (type == 101) {
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        } else if (type == 100) {
            Toast.makeText(getActivity(), "上传失败，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRequestSucceeded(int type, Object data) {
        if (type == 101) {
            Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
        } else if (type == 100) {
            Toast.makeText(getActivity(), "头像已更新", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.femaleButton = rootView.findViewById(R.id.womenbut);
        this.maleButton = rootView.findViewById(R.id.manbut);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.logout).setOnClickListener(this);
        rootView.findViewById(R.id.completebut).setOnClickListener(this);
        rootView.findViewById(R.id.touxiang).setOnClickListener(this);
        rootView.findViewById(R.id.womenbut).setOnClickListener(this);
        rootView.findViewById(R.id.manbut).setOnClickListener(this);

        nicknameEdit = (EditText)rootView.findViewById(R.id.nickname);

        UserInfo userInfo = AccountHelper.getUserInfo(getActivity());

        // An empty stored name is shown as the default "访客", which saveProfile() would send as the
        // nickname if left unchanged.
        nicknameEdit.setText(TextUtils.isEmpty(userInfo.name) ? "访客" : userInfo.name);

        avatarImage = ((ImageView)rootView.findViewById(R.id.touxiang));

        if ( !TextUtils.isEmpty(userInfo.headUrl)) {
            ImageLoader.displayInImage("babysnap", userInfo.headUrl, avatarImage);
        }

        // A stored gender of 2, or any value other than 0 and 1, leaves both buttons unselected,
        // matching getGender().
        femaleButton.setSelected(userInfo.gender == 0);
        maleButton.setSelected(userInfo.gender == 1);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            goBack();
        } else if (viewId == R.id.logout) {
            confirmLogout();
        } else if (viewId == R.id.completebut) {
            saveProfile();
        } else if (viewId == R.id.touxiang) {
            pickAvatar();
        } else if (viewId == R.id.womenbut) {
            // Setting both buttons every time keeps the two gender choices mutually exclusive.
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
        } else if (viewId == R.id.manbut) {
            femaleButton.setSelected(false);
            maleButton.setSelected(true);
        }
    }

    @Override
    public void onGestureBack() {
        goBack();
    }
}
