/*
 * Shows a screen with back and search buttons that hosts an ExcellentShopGroupListFragment as a
 * child in R.id.container. The child is added only on first creation, so a restored child manager
 * keeps its own copy. Each onResume queues MainShopGroupAnimTask, and onDestroyView stops the
 * R.id.guang frame animation if it is still running. Back toggles the MainActivity sliding menu
 * and search opens SearchTabActivity.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;

public class MainShopGroupFragment extends BaseFragment implements
    View.OnClickListener {

  /**
   * Set in onViewCreated and cleared in onDestroyView, so it is null whenever no view exists.
   */
  ImageView loadingImage;

  /**
   * Posts MainShopGroupAnimTask on the handler 2 seconds from now.
   */
  private void scheduleLoadingStop() {
    handler.postDelayed(new MainShopGroupAnimTask(this), 2000L);
  }

  private void goBack() {
    ((MainActivity) getActivity()).toggleSlidingMenu();
  }

  private void openSearch() {
    Intent intent = new Intent(getActivity(), SearchTabActivity.class);
    startActivity(intent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to container
    // itself.
    View view = inflater.inflate(R.layout.mlg_mainshop_group, container, false);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On first creation a new ExcellentShopGroupListFragment is given to the child transaction
    // with R.id.container.
    if (savedInstanceState == null) {
      ExcellentShopGroupListFragment frg = new ExcellentShopGroupListFragment();
      FragmentTransaction t = getChildFragmentManager()
          .beginTransaction();
      t.add(R.id.container, frg);
      t.commit();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadingImage = (ImageView) view.findViewById(R.id.guang);
    view.findViewById(R.id.back).setOnClickListener(this);
    view.findViewById(R.id.search).setOnClickListener(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (loadingImage != null) {
      // The drawable of R.id.guang must be an AnimationDrawable, or this cast throws.
      AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
      if (frameAnimation.isRunning()) {
        frameAnimation.stop();
      }
    }
    // Dropping the reference keeps the destroyed view from being held past its lifetime.
    loadingImage = null;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // goBack casts the host to MainActivity, so this button needs that host.
    if (id == R.id.back) {
      goBack();
    } else if (id == R.id.search) {
      openSearch();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume posts a new task, so resuming twice within two seconds queues two.
    scheduleLoadingStop();
  }
}
