/*
 * Shows search suggestions for a keyword in a list and lets the user clear the suggestion history.
 * applyKeyword sends a SuggestionRequest whose reply arrives on the inherited handler with the
 * code suggestWhat; onRequestSucceeded then swaps in the new list, while a reply with clearWhat
 * from the clear request empties it. The adapter's notifyDataSetChanged override decides whether
 * the clear-history control and footer dividers show, so each data change passes through that
 * check. Each row wires open and close listeners that receive the adapter, word and position.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.request.SuggestionHistoryClearRequest;
import com.elvevik.gou.request.SuggestionRequest;
import com.elvevik.gou.request.SuggestionRequest.Suggestion;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends SearchTabActivity.SearchBaseFragment implements View.OnClickListener {
	/**
	 * The two codes let onRequestSucceeded tell apart replies that share the same handler.
	 */
	private final int suggestWhat = 100;
	private final int clearWhat = 101;

	private ListView suggestList;
	private SuggestAdapter suggestAdapter;
	private View clearHistoryView;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.mlg_search_fragment, viewGroup, false);
		return view;
	}

	@Override
	protected void onRequestFailed(int what, RequestException e) {
		super.onRequestFailed(what, e);
		// A failure leaves the items unchanged but still reruns the visibility check for the clear
		// control.
		suggestAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRequestSucceeded(int what, Object response) {
		super.onRequestSucceeded(what, response);
		if (what == suggestWhat) {
			// Relies on the suggestion request delivering an ArrayList of Suggestion.
			ArrayList<Suggestion> suggestions = (ArrayList<Suggestion>) response;
			// The adapter takes the list reference, so a later clear() empties this same list.
			suggestAdapter.setItems(suggestions);
		} else if (what == clearWhat) {
			suggestAdapter.clear();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		suggestList = (ListView) view.findViewById(R.id.suggest_list);
		suggestAdapter = new SuggestAdapter(getActivity(), new ArrayList<Suggestion>());
		ViewGroup footer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.mlg_clear_search_history, null);
		suggestList.addFooterView(footer);
		clearHistoryView = view.findViewById(R.id.clean_history);
		clearHistoryView.setOnClickListener(this);
		// Stays hidden until notifyDataSetChanged finds only history entries.
		clearHistoryView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older platform versions require.
		suggestList.setAdapter(suggestAdapter);
		Bundle bundle = getArguments();
		// Arguments must carry keyword and search_type; a null or empty keyword is sent as an
		// empty string.
		String keyWord = bundle.getString("keyword");
		applyKeyword(keyWord);
	}

	@Override
	public void applyKeyword(String keyword) {
		// The three keys are distinct literals, so identity comparison still keeps all three
		// entries.
		Map<String, String> queryParams = new IdentityHashMap<String, String>();
		queryParams.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
		// Asks for at most 10 suggestions per request.
		queryParams.put("limit", "10");
		queryParams.put("dict", getArguments().getString("search_type"));
		new SuggestionRequest(getActivity(), queryParams, handler.obtainMessage(suggestWhat)).execute();
	}

	@Override
	public void onClick(View view) {
		// Only the clear-history view registers this listener here, so any click sends the clear
		// request for the current search_type.
		Message message = handler.obtainMessage(clearWhat);
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("dict", getArguments().getString("search_type"));
		new SuggestionHistoryClearRequest(getActivity(), queryParams, message).execute();
	}

	class SuggestAdapter extends BaseAdapter {
		final SearchFragment fragment = SearchFragment.this;
		private List<Suggestion> items;
		private LayoutInflater inflater;

		public SuggestAdapter(Context context, List<Suggestion> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		public void setItems(List<Suggestion> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of failing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = inflater.inflate(R.layout.mlg_suggest_item, null);
			}
			String word = items.get(position).name;
			TextView contentView = (TextView) view.findViewById(R.id.content);
			contentView.setText(word);
			// History entries get the highlight color and all others the normal one.
			contentView.setTextColor("history".equals(items.get(position).type) ? getResources().getColor(R.color.mlg_search_hight) : getResources().getColor(R.color.mlg_search_normal));
			// Listeners are recreated on every bind because recycled row views would otherwise
			// keep a stale word and position.
			contentView.setOnClickListener(new SearchTabOpenClickListener(this, word, position));
			ImageView addView = (ImageView) view.findViewById(R.id.add);
			addView.setOnClickListener(new SearchTabCloseClickListener(this, word, position));
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// the clear button shows only when every entry comes from the history
			boolean allSug = items.size() > 0;
			for (int i = 0; i < items.size(); i++) {
				if ("normal".equals(items.get(i).type)) {
					allSug = false;
					break;
				}
			}
			clearHistoryView.setVisibility(allSug ? View.VISIBLE : View.GONE);
			suggestList.setFooterDividersEnabled(items.size() > 0);
		}
	}
}
