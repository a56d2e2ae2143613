/*
 * Shows one "did you mean" suggestion from the guess service as a clickable row with a prefix, a
 * name and an image. A click first sends GuessFindService an intent with actionType 1, then opens
 * a list screen for type "style" or a cluster screen for type "cluster". Both screens get the
 * guess id, name and refer path. The click event is logged whenever the type is not empty.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.BabyClusterActivity;
import com.elvevik.gou.GuessBabyListActivity;
import com.elvevik.gou.GuessFindService;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.GuessFindRequest;

public class GuessBabyView extends LinearLayout implements android.view.View.OnClickListener {
    private Logger logger = LoggerFactory.getDefaultLogger();
    private GuessFindRequest.GuessFindResult mGuessBabyInfo = null;

    public GuessBabyView(Context context, GuessFindRequest.GuessFindResult guessBabyInfo) {
        super(context);

        mGuessBabyInfo = guessBabyInfo;
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.mlg_guess_baby_popup_layout,this);
        ImageView icon_imgv = (ImageView)viewGroup.findViewById(R.id.guess_popup_icon);
        TextView discrebe_tv = (TextView)viewGroup.findViewById(R.id.guess_popup_text);
        TextView prefix_tv = (TextView)viewGroup.findViewById(R.id.guess_prefix);
        // A built-in prefix is used unless the result brings its own non-empty prefix.
        String prefixStr = "你是不是在找";
        if(!TextUtils.isEmpty(guessBabyInfo.prefix)){
            prefixStr = guessBabyInfo.prefix;
            logger.debug("gusess baby prefix："+"["+prefixStr+"]");
        }
        prefix_tv.setText(prefixStr);
        discrebe_tv.setText(guessBabyInfo.name);
        ImageLoader.displayInImage("babysnap",mGuessBabyInfo.imgUrl,icon_imgv);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The service is started on every click, before the type is checked, even when no screen
        // is opened.
        Intent intent = new Intent(getContext(),GuessFindService.class);
        intent.putExtra("actionType",1);
        getContext().startService(intent);
        String action = mGuessBabyInfo.type;
        if(!TextUtils.isEmpty(action)){
            if("style".equals(action)){
                Intent intent_ = new Intent(getContext(),GuessBabyListActivity.class);
                // NEW_TASK lets the activity start even when the view's context is not an
                // Activity.
                intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_.putExtra("guessid",mGuessBabyInfo.id);
                intent_.putExtra("refer_path", "guessFind.do");
                intent_.putExtra("guessname",mGuessBabyInfo.name);
                getContext().startActivity(intent_);
            }else if("cluster".equals(action)){
                Intent intent_ = new Intent(getContext(),BabyClusterActivity.class);
                intent_.putExtra("guessid",mGuessBabyInfo.id);
                intent_.putExtra("guessname",mGuessBabyInfo.name);
                intent_.putExtra("refer_path","guessFind.do");
                intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent_);
            }
            // The click is logged for any non-empty type, including types that open nothing.
            LoggerFactory.initialize(getContext(), R.string.umeng_event_guess_click);
        }
    }
}
