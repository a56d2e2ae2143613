/*
 * Shows one suit parsed from the JSON in a HistoryItem's imageUrl: image, title, relative time,
 * counts, tag buttons and product tiles. It can also fetch and play a voice clip. A tap on the dl
 * button either asks AudioLoader for the clip, whose callbacks switch between the play button, a
 * loading notice and a wave animation, or stops playback. A single MediaPlayer is created on first
 * play, paused on stop or onPause, and released in onDestroy. The play views are only looked up in
 * bindSuit, so everything audio-related depends on the suit having parsed.
 */
package com.elvevik.gou.recommend;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.CategoryBabyTabPager;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.loader.AudioListener;
import com.elvevik.gou.loader.AudioLoader;
import com.elvevik.gou.recommend.model.SuitDetail;
import com.elvevik.gou.util.ToastUtil;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.lib.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SuitFragment extends BaseFragment implements View.OnClickListener, AudioListener
{
    /**
     * Read from the "data" argument in onCreate. When it is null, onViewCreated binds nothing.
     */
    private HistoryItem detail;

    private LoadingInfoView loadingView;

    private View playView;

    private ImageView waveView;

    private View noticeView;

    /**
     * True from onLoadStart until onLoadEnd. loadSuit checks it so that repeated taps during a
     * fetch do not start another one.
     */
    private boolean loadDisabled = false;

    private View rootView;

    private SuitDetail suitData;

    /**
     * Created lazily in playAudio and reused afterwards. It is reset to null only when playback
     * setup throws, so the next play builds a fresh one.
     */
    private MediaPlayer player = null;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ((ViewGroup)rootView).removeAllViews();
        // Drops the view references once the view is gone. The player itself lives on until
        // onDestroy.
        loadingView = null;
        playView = null;
        waveView = null;
        noticeView = null;
        rootView = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The player is released only here. onPause() just pauses it.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // stopPlayback also stops the wave animation and shows the play button again, not just
        // pausing the player.
        if (player != null) {
            stopPlayback();
        }
    }

    @Override
    public void onVisible()
    {
        super.onVisible();
        if (getActivity() instanceof BabyDetailActivity) {
            ((BabyDetailActivity)getActivity()).updateTitle((HistoryItem)getArguments().getSerializable("data"));
        }
    }

    /**
     * 加载搭配语音
     */
    private void loadSuit()
    {
        if (!loadDisabled) {
            AudioLoader.load(suitData.audioUrl, this);
        }
    }

    @Override
    public void onLoadSuccess(String key, String filePath)
    {
        // The key is ignored; only the local file path is used.
        playAudio(filePath);
    }

    @Override
    public void onLoadStart()
    {
        // Hides both the play and wave views and shows the loading notice until success or failure
        // switches them.
        loadDisabled = true;

        playView.setVisibility(View.GONE);
        waveView.setVisibility(View.GONE);
        noticeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed(String key)
    {
        // Restores the play button so the user can tap again, and shows a short toast.
        playView.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadEnd()
    {
        loadDisabled = false;
    }

    @Override
    public void onClick(View view)
    {
        // A visible play button means idle, so the tap fetches the clip. While the wave or the
        // loading notice is shown, the tap goes to stopPlayback instead.
        if (playView.isShown())
            loadSuit();
        else
            stopPlayback();
    }

    /**
     * 停止音频播放
     */
    final void stopPlayback()
    {
        AnimationDrawable ad = (AnimationDrawable)waveView.getDrawable();
        // The player is paused rather than stopped, so a later start on the same player resumes
        // where it left off.
        ad.stop();
        playView.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.GONE);

        if (player != null) {
            player.pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.rec_suit_page, container, false);
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        detail = (HistoryItem)getArguments().getSerializable("data");
    }

    @Override
    public void onViewCreated(View root, Bundle state)
    {
        super.onViewCreated(root, state);
        if (null != detail) {
            rootView = root;
            loadingView = (LoadingInfoView)root.findViewById(R.id.LoadingInfo);
            // The dl button is hidden below when there is no suit or no audioUrl, so onClick
            // cannot reach the unbound play views.
            root.findViewById(R.id.dl).setOnClickListener(this);

            // The suit's JSON travels in imageUrl.
            // Parsed once per view. If the result is null, bindSuit is skipped and the dl button
            // is hidden below, so onClick cannot reach the still-null play views.
            suitData = SuitDetail.parse(detail.imageUrl);

            if (suitData != null) {
                bindSuit(suitData);
            }

            // For example, an audioUrl of "" hides the button, just as a null suit does.
            root.findViewById(R.id.dl).setVisibility(suitData == null || TextUtils.isEmpty(suitData.audioUrl) ? View.GONE : View.VISIBLE);

            ToastUtil.show(getActivity(), R.string.suggest_hint_second);
        }
    }

    /**
     * 播放语音
     */
    private void playAudio(String filePath)
    {
        // The UI switches to the playing state before the player is built. The catch block reverts
        // it if setup fails.
        playView.setVisibility(View.GONE);
        waveView.setVisibility(View.VISIBLE);
        noticeView.setVisibility(View.GONE);
        AnimationDrawable ad = (AnimationDrawable)waveView.getDrawable();
        ad.start();
        try {
            // Only the first call uses filePath. Later calls start the existing, paused player and
            // ignore the path passed in.
            if (player == null)
            {
                player = new MediaPlayer();
                player.setDataSource(filePath);
                player.prepare();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(new CompletionListener(this));
            }
            player.start();
        }
        catch (Exception ex) {
            // Any setup or start error releases the player, clears it and puts the play button
            // back.
            AppLog.error("", ex);
            if (player != null) {
                player.release();
                player = null;
            }
            ad.stop();
            playView.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
        }
    }

    private void bindSuit(SuitDetail suit)
    {
        // Without an activity nothing is bound, and the loading view stays visible.
        if (getActivity() == null) {
            return;
        }
        TextView title = (TextView)rootView.findViewById(R.id.title);
        TextView time = (TextView)rootView.findViewById(R.id.time);
        TextView views = (TextView)rootView.findViewById(R.id.num_views);
        TextView like = (TextView)rootView.findViewById(R.id.num_like);
        ViewGroup tagsPanel = (ViewGroup)rootView.findViewById(R.id.tags_panel);
        ViewGroup listPanel = (ViewGroup)rootView.findViewById(R.id.items);
        playView = rootView.findViewById(2131034442);
        waveView = (ImageView)rootView.findViewById(R.id.playing);
        TextView emptyTags = (TextView)rootView.findViewById(R.id.tags_empty);
        TextView emptyTable = (TextView)rootView.findViewById(R.id.items_empty);
        noticeView = rootView.findViewById(R.id.loading_notice);

        TextView duration = (TextView)rootView.findViewById(R.id.dl_duration);

        ImageView img = (ImageView)rootView.findViewById(R.id.image);

        ImageLoader.displayInImageWithPlaceholder("themeimg", suit.imageUrl, img, R.drawable.box);

        // hr2 is hidden whenever the title is empty or null.
        rootView.findViewById(R.id.hr2).setVisibility(TextUtils.isEmpty(suit.title) ? View.GONE : View.VISIBLE);
        title.setText(suit.title);
        time.setText(formatTime(suit.time));
        views.setText("" + suit.viewCount);
        like.setText("" + suit.likeCount);
        // The duration is shown with two single quotes as the unit, e.g. 15 becomes "15''".
        duration.setText(suit.duration + "''");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With no tags the panel is hidden and the empty text is shown. The loop below then runs
        // zero times.
        if (suit.tags == null || suit.tags.size() == 0) {
            tagsPanel.setVisibility(View.GONE);
            emptyTags.setVisibility(View.VISIBLE);
        }
        for (int i = 0; suit.tags != null && i < suit.tags.size(); i++)
        {
            ViewGroup hor = (ViewGroup)inflater.inflate(R.layout.tag_item, null);
            tagsPanel.addView(hor);
            String text = suit.tags.get(i);
            Button tag = (Button)hor.findViewById(R.id.tag);
            tag.setText(suit.tags.get(i));
            tag.setOnClickListener(new TagClickListener(this, text));
        }

        // Products follow the same rule: an empty or null list hides the panel and shows the
        // empty-table text.
        if (suit.products == null || suit.products.size() == 0)
        {
            listPanel.setVisibility(View.GONE);
            emptyTable.setVisibility(View.VISIBLE);
        }

        for (int i = 0; suit.products != null && i < suit.products.size(); i++)
        {
            ViewGroup item = (ViewGroup)inflater.inflate(R.layout.rec_suit_item, null);
            listPanel.addView(item);
            ProductItem product = suit.products.get(i);
            ImageLoader.displayInImage("picwall", product.photoUrl, (ImageView)item
                    .findViewById(2131034439));

            item.setOnClickListener(new ProductClickListener(this, product));
        }
        // Content becomes visible only after everything is bound.
        rootView.findViewById(R.id.root).setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private String formatTime(long time)
    {
        // Falls back to month-day. Example: a time 90 minutes ago is 5,400,000 ms, which is under
        // a day and at least an hour, so 5,400,000 / 3,600,000 gives "1小时前". A time 30 hours ago
        // gives "昨天", 50 hours ago gives "前天", and 4 days ago keeps the MM-dd text.
        SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
        String timeFormat = format2.format(new Date(time));

        long timeMillis = System.currentTimeMillis() - time;
        // The millisecond products are int constants; the largest, 259,200,000, fits in an int.
        if (timeMillis < 24 * 60 * 60 * 1000) {
            if (timeMillis < 60 * 60 * 1000) {
                timeFormat = timeMillis / (60 * 1000) + "分钟前";
            }
            else {
                timeFormat = timeMillis / (60 * 60 * 1000) + "小时前";
            }
        }
        else if (timeMillis > 24 * 60 * 60 * 1000 && timeMillis < 2 * 24 * 60 * 60 * 1000) {
            timeFormat = "昨天";
        }
        else if (timeMillis > 2 * 24 * 60 * 60 * 1000 && timeMillis < 3 * 24 * 60 * 60 * 1000) {
            timeFormat = "前天";
        }
        return timeFormat;
    }

    /**
     * Not private, so other classes in this package can call it. It opens BabyDetailActivity with
     * a one-item product list under "products".
     */
    void openProduct(ProductItem product)
    {
        Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
        ArrayList<ProductItem> list = new ArrayList<ProductItem>();
        list.add(product);
        intent.putExtra("products", list);
        startActivity(intent);
        ToastUtil.show(getActivity(), 2131230737);
    }

    /**
     * Not private, so other classes in this package can call it. The same tag text is sent as both
     * the search keyword and the category name.
     */
    void searchTag(String tag)
    {
        Intent intent = new Intent(getActivity(), CategoryBabyTabPager.class);
        intent.putExtra("keyword", tag);
        intent.putExtra("category_name", tag);
        startActivity(intent);
    }

}
