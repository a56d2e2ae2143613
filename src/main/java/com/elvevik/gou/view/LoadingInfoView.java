/*
 * A placeholder panel with two states: a loading spinner with an optional text, and an error panel
 * with a message and a tip icon. showLoading shows the first and hides the second, and showMessage
 * does the reverse; showError and showNoData are built on showMessage. A tap on the error panel
 * reaches RefreshListener.onRefresh only after showError(true) has attached the click handler.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;

public class LoadingInfoView extends LinearLayout implements View.OnClickListener {
   private LayoutInflater mInflater;
   private ViewGroup mLoadingView;
   private ViewGroup mErrorInfoView;
   private TextView mMessageView;
   private ImageView mTipView;
   private RefreshListener mListener;
   private TextView mLoadingText = null;

   public LoadingInfoView(Context context) {
      this(context, null);
   }

   public LoadingInfoView(Context context, AttributeSet attrs) {
      super(context, attrs);
      mInflater = LayoutInflater.from(getContext());
      mInflater.inflate(R.layout.mlg_errorview, this);
      mLoadingView = (ViewGroup) findViewById(R.id.loadingparent);
      mErrorInfoView = (ViewGroup) findViewById(R.id.errorparent);
      mMessageView = (TextView) findViewById(R.id.message);
      mTipView = (ImageView) findViewById(R.id.tipview);
      mLoadingText = (TextView)findViewById(R.id.textView4);
   }

   @Override
   public void onClick(View v) {
      if(mListener != null){
         mListener.onRefresh();
      }
   }

   public void setRefreshListener(RefreshListener listener){
      mListener = listener;
   }

   public void setTipImage(int imageRes){
      mTipView.setImageResource(imageRes);
   }

   public void showError(){
      showError(false);
   }

   /**
    * The first extra argument is used if it is not empty; otherwise a retry hint is shown when
    * taps are enabled, and a generic failure text when they are not.
    */
   public void showError(boolean clickListener, String ... message){
      String m = null;
      if(message != null && message.length > 0) m = message[0];

      if(!TextUtils.isEmpty(m)) showMessage(m);
      else showMessage(clickListener ? "内容加载失败\n点击页面重新加载" : "加载数据失败,请稍候再试");

      // Once attached, the click handler stays for later calls, including showError(false).
      if(clickListener) mErrorInfoView.setOnClickListener(this);
   }

   public void showLoading(){
      showLoading("");
   }

   public void showLoading(String text){
      mLoadingView.setVisibility(View.VISIBLE);
      mErrorInfoView.setVisibility(View.GONE);
      // An empty text keeps whatever loading text was shown last instead of clearing it.
      if (!TextUtils.isEmpty(text)) {
         mLoadingText.setText(text);
      }
   }

   public void showMessage(String message){
      mLoadingView.setVisibility(View.GONE);
      mErrorInfoView.setVisibility(View.VISIBLE);
      mMessageView.setText(message);
      // The tip icon is reset on each call, so an icon from setTipImage lasts only until the next
      // message.
      mTipView.setImageResource(R.drawable.mlg_tip);
   }

   public void showNoData(){
      showMessage("什么数据都木有呢");
      // Must come after showMessage, which would otherwise put back the default tip icon.
      mTipView.setImageResource(R.drawable.mlg_nodata);
   }
   public void showNoData(String message){
      // Leading and trailing whitespace is trimmed, and unlike the no-argument form the default
      // tip icon is kept.
      showMessage(message.trim());
   }

   public interface RefreshListener{
      public void onRefresh();
   }
}
