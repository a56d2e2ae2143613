/*
 * Click handler for logging out. It sends a logout request, calls AccountHelper.logout, and clears
 * the main activity's slide back stack.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.view.View;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.request.LogoutRequest;

class ProfileLogoutClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileLogoutClickListener(ProfileFragment profilefragment) {
        fragment = profilefragment;
    }

    @Override
    public void onClick(View view) {
        (new LogoutRequest(fragment.getActivity())).execute();
        // Runs as soon as execute() returns; no result of the request is checked. The host
        // activity must be a MainActivity for the cast below.
        AccountHelper.logout((Context) fragment.getActivity());
        ((MainActivity)fragment.getActivity()).clearSlideBackStack();
    }
}
