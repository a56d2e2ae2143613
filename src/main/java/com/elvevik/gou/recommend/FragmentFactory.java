/*
 * Maps an item type to the detail fragment that shows it: 0 gives BabyDetailFragment, 1
 * ThemeFragment and 2 PromotionFragment. Any other value returns null, so callers must check.
 */
package com.elvevik.gou.recommend;

import android.support.v4.app.Fragment;

import com.elvevik.gou.fragment.BabyDetailFragment;
import com.elvevik.gou.fragment.BaseFragment;

public class FragmentFactory {
    public static Fragment createFragment(int itemType) {
        BaseFragment fragment = null;
        switch (itemType) {
        case 0:
            fragment = new BabyDetailFragment();
            break;
        case 1:
            fragment = new ThemeFragment();
            break;
        case 2:
            fragment = new PromotionFragment();
            break;
        default:
            break;
        }
        return fragment;
    }
}
