package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.LogisticsPagerTabActivity;
import com.elvevik.gou.MainAccountActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.WebViewActivity;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AccountHelper.UserInfo;
import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract.FavMsgColumns;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    private TextView accountNameView;
    private ImageView avatarView;
    private TextView favoriteCountView;
    private FavoriteCountObserver favoriteObserver=new FavoriteCountObserver(new Handler());
    ImageView favoriteIcon;

    private View rootView;

    private int selectedId = 0;

    private MessageHandler.NoOpCallback loginListener= new MenuRequestCallback(this);

    private void scheduleRefresh() {
        handler.postDelayed(new MenuAnimTask(this), 500);
    }

    private void updateFavoriteCount(){
 		Context context= AppUtils.getAppContext();   
 		if(context!=null){
			int newmsgcount=0;
 			Cursor cursor=context.getContentResolver().query(FavMsgColumns.CONTENT_URI, new String[]{"value"},"readed=0", null, null);
			if(cursor!=null){
		 		if(cursor.moveToNext()){
		 			newmsgcount=cursor.getCount(); 
		 		}
		 		
		 		if(favoriteCountView!=null){
		 			favoriteCountView.setText(newmsgcount+""); 
		 			favoriteCountView.setVisibility(newmsgcount<=0?View.GONE:View.VISIBLE);
		 		}
			 
		 		cursor.close();
			}

 		} 
    }

    private void openFavorites() {
        if (selectedId == R.id.favoriteparent)
            ((MainActivity)getActivity()).showContent();
        else {
            FavoriteFragment fragment = new FavoriteFragment();
            MainActivity activity = (MainActivity) getActivity();
            activity.showMainFragment(fragment);
            setSelectedTab(R.id.favoriteparent);
        }
    }

    private void openSettings(){
        SettingFragment fragment =new SettingFragment();
        ((MainActivity)getActivity()).showMenuFragment(fragment);
    }

    private void openSearch(){
        Intent intent=new Intent(getActivity(), SearchTabActivity.class);
        startActivity(intent);
    }


    private void toggleCategory(){
        if (selectedId == R.id.category)
            ((MainActivity)getActivity()).showContent();
        else {
            CategoryFragment fragment=new CategoryFragment();
            MainActivity activity = ((MainActivity)getActivity());
            activity.showMainFragment(fragment);
            setSelectedTab(R.id.category);
            LoggerFactory.initialize(getActivity(),R.string.umeng_event_menu_category);
        }
    }

    private void openAccount(){
        boolean isLogined= !TextUtils.isEmpty(AccountHelper.getFenvolinUserId(getActivity()));
        if(!isLogined)
            openLogin();
        else {
            ProfileFragment fragment =new ProfileFragment();
            ((MainActivity)getActivity()).showMenuFragment(fragment);
        }
    }


    private void openLogin() {
        Intent intent= new Intent(getActivity(),MainAccountActivity.class);
        intent.putExtra("handler",new Messenger(loginListener));
        startActivity(intent);
    }

    private void toggleHome(){
        if (selectedId == R.id.home)
            ((MainActivity)getActivity()).showContent();
        else {
            MainPagerFragment fragment =new MainPagerFragment();
            MainActivity activity=((MainActivity)getActivity());
            activity.showMainFragment(fragment);
            setSelectedTab(R.id.home);
        }
    }

    private void toggleChannel(){
        if (selectedId == R.id.channel)
            ((MainActivity)getActivity()).showContent();
        else {
            CoverFragment fragment=new CoverFragment();
            MainActivity activity =((MainActivity)getActivity());
            activity.showMainFragment(fragment);
            setSelectedTab(R.id.channel);
            LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_channel);
        }
    }

    private void togglePromotion() {		
		if (selectedId == R.id.promotion)
            ((MainActivity)getActivity()).showContent();
        else{
  
			PromotionTabPagerFragment fragment =new PromotionTabPagerFragment();
			MainActivity activity=((MainActivity)getActivity());
			activity.showMainFragment(fragment);
			setSelectedTab(R.id.promotion);	
			LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_promotion);
        }
		
	}
    
    
    // Called after login; only the "default" platform leads to the password prompt
    void checkPasswordPrompt(String platform){
        if(platform=="default")
            showPasswordPrompt();
    }

    private void openFeedback(){

    }


    private void openWebView(String url, String title){
        Intent intent=new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void showPasswordPrompt(){
        if(shouldPromptPassword()) {
            MessageDialog.MessageDialogBuilder builder=new MessageDialog.MessageDialogBuilder(getActivity());
            builder.setTitle("提示");
            builder.setAlertImage(R.drawable.mlg_alert);
            builder.setMessage("是否立即设置密码？");
            builder.setCancelButton("稍候",null);
            builder.setOkButton("设置密码",new MenuSetPasswordClickListener(this));
            builder.build().show();
        }
    }

    private boolean shouldPromptPassword(){
        UserInfo userInfo=AccountHelper.getUserInfo(getActivity());
        return !userInfo.passUpdated && !TextUtils.isEmpty(AccountHelper.getPlatformUserId(getActivity(),"default"));
    }

    private void setSelectedTab(int viewId){
        int[] tabIds={R.id.home,R.id.category,R.id.shop,R.id.channel,R.id.favoriteparent,R.id.promotion,R.id.guess,R.id.suit};
        for(int i=0;i<tabIds.length;i++){
            View tabView=rootView.findViewById(tabIds[i]);
            if(tabView!=null)
                tabView.setSelected(tabIds[i]==viewId);
        }
        selectedId=viewId;
    }
    
    private void toggleSuit() {		
		if (selectedId == R.id.suit)
            ((MainActivity)getActivity()).showContent();
        else{
			MainSuitFragment fragment = new MainSuitFragment();
			MainActivity activity=((MainActivity)getActivity());
			activity.showMainFragment(fragment);
			setSelectedTab(R.id.suit);	
			LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_suit);
        	
        }
		
	}
    
	private void toggleGuess() {		
		if (selectedId == R.id.guess)
            ((MainActivity)getActivity()).showContent();
        else{
			GuessBabyPagerFragment fragment = new GuessBabyPagerFragment();
			MainActivity activity=((MainActivity)getActivity());
			activity.showMainFragment(fragment);
			setSelectedTab(R.id.guess);	
			LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_guess);
        	
        }
		
	}

    private void toggleShop() {
        if (selectedId == R.id.shop)
            ((MainActivity)getActivity()).showContent();
        else {
            boolean payAfter=false;
            Fragment fragment=new MainShopGroupFragment();
            try {
                String configStr=AppUtils.getConfigValue(AppUtils.getAppContext(), "appdata_config");
                if(!TextUtils.isEmpty(configStr)){
                    JSONObject config=new JSONObject(configStr);
                    JSONObject payAfterObj=config.getJSONObject("payafter");
                    if(payAfterObj!=null&&payAfterObj.length()>0){
                        payAfter=payAfterObj.optBoolean("enable");
                        String categoryID=payAfterObj.optString("categoryID");
                        if(payAfter&&!TextUtils.isEmpty(categoryID)){
                            fragment=new PayAfterFragment();
                            Bundle args=new Bundle();
                            args.putString("categoryID",categoryID);
                            fragment.setArguments(args);
                        }
                    }
                }
            }catch (Exception e){

            }
            MainActivity activity=((MainActivity)getActivity());
            activity.showMainFragment(fragment);
            setSelectedTab(R.id.shop);
            LoggerFactory.initialize(getActivity(),payAfter?R.string.umeng_event_menu_payafter:R.string.umeng_event_menu_shop);

        }
    }

    private String getShortcutUrl(int id){
        String url="";
        try {
            String configStr=AppUtils.getConfigValue(AppUtils.getAppContext(), "taobaoshortcut_url");
            if(!TextUtils.isEmpty(configStr)){
                JSONObject config=new JSONObject(configStr);
                switch (id){
                    case 0:
                        url=config.optString("mytaobao");
                        break;
                    case 1:
                        url=config.optString("gouwuche");
                        break;
                    case 2:
                        url=config.optString("wuliu");
                        break;
                }
            }

        }catch (Exception e){

        }
        if(TextUtils.isEmpty(url)){
            switch (id) {
                case 0:
                    url = "http://my.m.taobao.com/my_taobao.htm";
                    break;
                case 1:
                    url = "http://d.m.taobao.com/my_bag.htm";
                    break;
                case 2:
                    url = "http://tm.m.taobao.com/order_list.htm?statusId=5";
                    break;
            }
        }
        return url;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_menu_fragment, viewGroup,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getContentResolver().registerContentObserver(FavMsgColumns.CONTENT_URI,true, favoriteObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView=view;
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.account_logined).setOnClickListener(this);
        view.findViewById(R.id.set).setOnClickListener(this);
        view.findViewById(R.id.category).setOnClickListener(this);
        view.findViewById(R.id.home).setOnClickListener(this);
        view.findViewById(R.id.channel).setOnClickListener(this);
        view.findViewById(R.id.shop).setOnClickListener(this);
        view.findViewById(R.id.taobaoshortcut).setOnClickListener(this);
        view.findViewById(R.id.gouwuche).setOnClickListener(this);
        view.findViewById(R.id.wuliu).setOnClickListener(this);
        view.findViewById(R.id.favoriteparent).setOnClickListener(this);
        view.findViewById(R.id.promotion).setOnClickListener(this);
        view.findViewById(R.id.guess).setOnClickListener(this);
        view.findViewById(R.id.suit).setOnClickListener(this);
        accountNameView=(TextView) view.findViewById(R.id.accountname);
        avatarView=(ImageView) view.findViewById(R.id.touxiang);
        favoriteCountView=(TextView)view.findViewById(R.id.favoritecount);
        favoriteIcon=(ImageView)view.findViewById(R.id.xin);
        String taobaoShortcutStr= AppUtils.getConfigValue(getActivity(),"taobaoshortcut");
        View taobaoParent = view.findViewById(R.id.taobaoparent);
        taobaoParent.setVisibility(("true".equals(taobaoShortcutStr) || TextUtils.isEmpty(taobaoShortcutStr))?View.VISIBLE:View.GONE);

        try {
            String configStr=AppUtils.getConfigValue(AppUtils.getAppContext(), "appdata_config");
            if(!TextUtils.isEmpty(configStr)){
                JSONObject config=new JSONObject(configStr);
                JSONArray channels=config.getJSONArray("channel");
                 if(channels==null || channels.length()==0)
                     view.findViewById(R.id.suit).setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){

        }

        try {
            String configStr=AppUtils.getConfigValue(AppUtils.getAppContext(), "appdata_config");
            if(!TextUtils.isEmpty(configStr)){
                JSONObject config=new JSONObject(configStr);
                JSONObject payAfterObj=config.getJSONObject("payafter");
                if(payAfterObj!=null&&payAfterObj.length()>0){
                    boolean enabled=payAfterObj.optBoolean("enable");
                    String title=payAfterObj.optString("title");
                    if(enabled){
                        TextView text=((TextView) view.findViewById(R.id.shoptitle));
                        text.setText(TextUtils.isEmpty(title)?"货到付款":title);
                    }
                }
            }
        }catch (Exception e){

        }
        setSelectedTab(selectedId==0?R.id.home:selectedId);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.favoriteparent){
            openFavorites();
        }else if(id==R.id.search) {
            openSearch();
        } else if (id==R.id.set){
            openSettings();
        } else if(id==R.id.category) {
            toggleCategory();
        } else if (id==R.id.account_logined){
            openAccount();
        } else if (id==R.id.home){
            toggleHome();
        } else if (id==R.id.feedback){
            openFeedback();
        } else if (id==R.id.shop){
            toggleShop();
        } else if (id==R.id.channel){
            toggleChannel();
        }else if(id==R.id.promotion){
			togglePromotion();		
        }else if(id==R.id.suit){
			toggleSuit();
        }else if(id==R.id.guess){
			toggleGuess();
        }else if(id==R.id.taobaoshortcut){
            openWebView(getShortcutUrl(0),"我的淘宝");
            LoggerFactory.initialize(getActivity(),R.string.umeng_event_menu_mytaobao);
        }else if(id==R.id.gouwuche){
            openWebView(getShortcutUrl(1),"购物车");
            LoggerFactory.initialize(getActivity(),R.string.umeng_event_menu_gouwuche);
        }else if(id==R.id.wuliu){
            Intent intent=new Intent(getActivity(),LogisticsPagerTabActivity.class);
            intent.putExtra("url",getShortcutUrl(2));
            startActivity(intent);
            LoggerFactory.initialize(getActivity(),R.string.umeng_event_menu_wuliu);
        }
        
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogined = !TextUtils.isEmpty(AccountHelper.getFenvolinUserId(getActivity()));
        UserInfo userInfo=AccountHelper.getUserInfo(getActivity());
        accountNameView.setText(isLogined?userInfo.name:"访客，您还未登录");
        if(!TextUtils.isEmpty(userInfo.headUrl))
            ImageLoader.displayInImage("babysnap",userInfo.headUrl,avatarView);
        else
            avatarView.setImageResource(R.drawable.mlg_touxiang_default);

        updateFavoriteCount();

        scheduleRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getContentResolver().unregisterContentObserver(favoriteObserver);
    }



     private class FavoriteCountObserver extends ContentObserver{


		public FavoriteCountObserver(Handler handler) {
			super(handler);
		}


		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateFavoriteCount();
		}
    	
    }

    public boolean isHomeSelected(){
        return selectedId==R.id.home || selectedId==0;
    }
}
