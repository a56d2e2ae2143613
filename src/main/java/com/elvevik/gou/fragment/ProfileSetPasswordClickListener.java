package com.elvevik.gou.fragment;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.SetPasswordActivity;
import com.elvevik.gou.auth.AccountHelper;

class ProfileSetPasswordClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileSetPasswordClickListener(ProfileFragment profilefragment) {
        fragment = profilefragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), SetPasswordActivity.class);
        // Verification follows the logged-in user's passUpdated flag, so user info must be
        // available when this is clicked.
        intent.putExtra("shouldEnterVeritify", AccountHelper.getUserInfo(fragment.getActivity()).passUpdated);
        fragment.startActivity(intent);
    }
}
