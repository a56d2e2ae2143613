/*
 * Shows the comments passed in the "comments" argument in a list, with CommentAdapter mapping each
 * Attribute's name, value and id to the user, comment and time text views. When the list is null
 * or empty, the list is hidden and the loading view shows a "no comments" message instead.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.filter.Attribute;
import com.elvevik.gou.view.LoadingInfoView;

import java.util.ArrayList;
import java.util.List;

public class BabyCommentFragment extends BaseFragment {

	private ListView commentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_comment_fragment, container, false);
	}

	private static class CommentAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Attribute> comments;

		public CommentAdapter(Context context, List<Attribute> comments) {
			this.comments = comments;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be set even when no comments were
			// passed.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so each text view is reset for every position and no old
			// text remains.
			if (view == null) {
				view = inflater.inflate(R.layout.mlg_comment, null);
			}
			Attribute comment = comments.get(position);
			TextView lblTextVIew = (TextView) view.findViewById(R.id.userTV);
			// An empty name is shown as the anonymous label.
			lblTextVIew.setText(TextUtils.isEmpty(comment.getName())?"匿名":comment.getName());
			TextView lblTextView2 = (TextView) view.findViewById(R.id.commentTV);
			String value2 = comment.getValue();
			// The literal string "null" is treated like an empty value and shown blank; the id
			// field is used as the time text.
			lblTextView2.setText(TextUtils.isEmpty(value2) || "null".equals(value2) ? ""
					: value2);
			TextView lblTextView3 = (TextView) view.findViewById(R.id.timeTV);
			String value3 = comment.getId();
			lblTextView3.setText(TextUtils.isEmpty(value3) || "null".equals(value3) ? ""
					: value3);
			return view;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		commentList = (ListView) view.findViewById(R.id.listview);
		LoadingInfoView loadingView = (LoadingInfoView) view
				.findViewById(R.id.loadinginfoview);
		Bundle arguments = getArguments();
		// getArguments() is not checked, so this fragment must always be created with an arguments
		// bundle; a missing "comments" key only leads to the empty-state message.
		List<Attribute> comments = (ArrayList<Attribute>) (arguments
				.getSerializable("comments"));
		CommentAdapter adapter = new CommentAdapter(getActivity(), comments);
		commentList.setAdapter(adapter);
		if (comments == null || comments.size() == 0) {
			commentList.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showMessage("暂无评论");
		}

	}

}
