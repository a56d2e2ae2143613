package com.elvevik.gou.fragment;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.SetPasswordActivity;

class MenuSetPasswordClickListener implements View.OnClickListener {
    final MenuFragment fragment;

    MenuSetPasswordClickListener(MenuFragment menufragment) {
        fragment = menufragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), SetPasswordActivity.class);
        // Always opens password setting with verification off, unlike the profile screen, which
        // follows the user's passUpdated flag.
        intent.putExtra("shouldEnterVeritify", false);
        fragment.startActivity(intent);
    }
}
