/*
 * Shows product images from the imgs url list extra as a vertical list and closes on any tap. Each
 * row loads its picture with a progress label and an error view. Urls with a size suffix stretch
 * their row to the screen width at the matching height; other rows fall back to the row layout's
 * own size. Closing returns the active time to the caller.
 */
package com.elvevik.gou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BabyImgListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    public void finish() {
        Intent data = new Intent();
        // remainTime carries the time this screen was active back to the caller.
        data.putExtra("remainTime", getActiveDuration());
        setResult(Activity.RESULT_OK, data);
        super.finish();
        overridePendingTransition(0, R.anim.mlg_scale_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_baby_detail_imgs);
        ListView listView = (ListView) findViewById(R.id.listview);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("imgs");

        listView.setAdapter(new ImageListAdapter(urls));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Any row tap closes the screen.
        finish();
    }

    // Reads the "_<width>x<height>." size suffix of CDN image urls and returns height / width
    private double getAspectRatio(String url) {
        double ratio = 0;
        // Only urls that contain this host marker are parsed; any other url gets 0, which getView
        // treats as unknown.
        if (url.indexOf("geilicdn") >= 0) {
            try {
                // For example, a url ending ..._640x960.jpg yields 640x960, so width 640, height
                // 960 and ratio 1.5. A missing or malformed suffix throws or fails the two-part
                // check, leaving 0.
                String imgSize = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
                String[] parts = imgSize.split("x");
                if (parts.length == 2) {
                    int width = Integer.parseInt(parts[0]);
                    int height = Integer.parseInt(parts[1]);
                    // Dividing by a double avoids integer division, which would turn 960 / 640
                    // into 1.
                    ratio = height / Double.parseDouble("" + width);
                }
            } catch (Exception e) {
                log.exception("tranfer url error", e);
            }
        }
        return ratio;
    }

    class ImageListAdapter extends BaseAdapter {

        private List<String> urls;

        private LayoutInflater mInflater;

        public ImageListAdapter(List<String> imgs) {
            this.urls = imgs;
            mInflater = LayoutInflater.from(BabyImgListActivity.this);
        }

        @Override
        public int getCount() {
            // A missing imgs extra shows an empty list rather than failing here.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mlg_baby_detail_img_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.picture = (ImageView) convertView.findViewById(R.id.picture);
                holder.progressText = (TextView) convertView.findViewById(R.id.progresstv);
                holder.errorView = convertView.findViewById(R.id.errorimg);
                // The layout's own size is recorded once per row view. The code below changes the
                // same LayoutParams object in place, so a recycled row needs these values to undo
                // an earlier stretch.
                holder.defaultWidth = holder.picture.getLayoutParams().width;
                holder.defaultHeight = holder.picture.getLayoutParams().height;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String url = urls.get(position);
            // The tag records which url the row currently shows.
            holder.progressText.setTag(url);
            final TextView progressText = holder.progressText;
            final View errorView = holder.errorView;
            // A recycled row may still show the previous image's progress or error, so both are
            // reset before loading.
            progressText.setVisibility(View.GONE);
            progressText.setText("0%");
            errorView.setVisibility(View.GONE);

            ImageLoader.displayInImageWithListener("picwall", url, holder.picture, R.drawable.mlg_picwall_default, new ProgressCallbackImpl(this, progressText, url, errorView));
            double ratio = getAspectRatio(url);
            if (ratio != 0) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
                param.width = AppUtils.getScreenWidth(BabyImgListActivity.this);
                // For example, a screen width of 1080 and a ratio of 1.5 give a 1080 x 1620 image.
                param.height = (int) (ratio * param.width);
                holder.picture.setLayoutParams(param);
            } else {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
                // With no known ratio, the row returns to the layout's own size.
                param.width = holder.defaultWidth;
                param.height = holder.defaultHeight;
                holder.picture.setLayoutParams(param);
            }
            return convertView;
        }

        private class ViewHolder {

            public ImageView picture;

            public TextView progressText;

            public View errorView;

            public int defaultWidth;

            public int defaultHeight;

        }

    }
}
