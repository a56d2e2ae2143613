package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.Md5Util;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.provider.FenvolinContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel list: refills the conver and conversub tables. The checksum of the last stored list
 * is kept under "conver_data_md5", so an unchanged list is not written again; clearing it forces a
 * rewrite.
 */
public class ConverRequest extends BaseRequest {

	/**
	 * A channel. It is also a push payload, so a channel tile can be opened as a jump.
	 */
	public static class ConverItem extends BasePushAction.PushPayload {
		// the two groups of the channel wall
		public static final int GROUP_TYPE_ONE = 1;
		public static final int GROUP_TYPE_TWO = 2;

		public String id;
		public int openType;
		public String imgUrl;
		public String imageUrl;
		public String picUrl;
		public int editable;
		public int isNew;
		public int subscribed;
		public int subscribe;
		public String entryParam;
		public int entryType;
		public String entryId;
		public String key;
	}

	public static class ConverSubItem implements Parcelable, Serializable {
		public static final Creator<ConverSubItem> CREATOR = new ConverSubItemCreator();

		public String name;
		public String value;
		public String id;

		@Override
		public int describeContents() {
			return 0;
		}

		// ConverSubItemCreator reads name, then value
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(value);
		}
	}

	public ConverRequest(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "listCommodityKind_v3.do";
	}

	/**
	 * Returns the channels of the response. The tables are written only when the list differs
	 * from the one stored last.
	 */
	@Override
	public Object parseResponse(Object response) throws Exception {
		JSONArray array = ((JSONObject) response).getJSONArray("result");
		List<ConverItem> items = new ArrayList<ConverItem>();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(FenvolinContract.ConverColumns.CONTENT_URI).build());
		ops.add(ContentProviderOperation.newDelete(FenvolinContract.ConversubColumns.CONTENT_URI).build());
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ConverItem item = new ConverItem();
			item.id = json.getString("hot_entry_id");
			item.targetId = item.id;
			item.name = json.getString("hot_entry_name");
			item.imgUrl = json.optString("imgurl");
			item.imageUrl = item.imgUrl;
			item.picUrl = item.imgUrl;
			item.type = json.optInt("hot_entry_type");
			item.openType = json.optInt("open_type");
			item.editable = json.optBoolean("editable") ? 1 : 0;
			item.subscribed = json.optBoolean("subscribe") ? 1 : 0;
			item.isNew = json.optBoolean("is_new") ? 1 : 0;
			item.entryParam = json.optString("entry_param");
			item.items = new ArrayList<ConverSubItem>();
			items.add(item);

			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("name", item.name);
			values.put("imgurl", item.imgUrl);
			values.put("group_type", json.optInt("group_type"));
			values.put("editable", item.editable);
			values.put("favor", item.subscribed);
			values.put("isnew", item.isNew);
			values.put("entry_param", item.entryParam);
			values.put("opentype", item.openType);
			ops.add(ContentProviderOperation.newInsert(FenvolinContract.ConverColumns.CONTENT_URI).withValues(values).build());

			JSONArray subs = json.optJSONArray("sub_items");
			for (int j = 0; subs != null && j < subs.length(); j++) {
				ConverSubItem sub = new ConverSubItem();
				sub.id = subs.getJSONObject(j).getString("id");
				sub.value = sub.id;
				sub.name = subs.getJSONObject(j).getString("name");
				item.items.add(sub);

				ContentValues subValues = new ContentValues();
				subValues.put("id", sub.id);
				subValues.put("name", sub.name);
				subValues.put("show_type", subs.getJSONObject(j).optInt("show_type"));
				subValues.put("parent_id", item.id);
				ops.add(ContentProviderOperation.newInsert(FenvolinContract.ConversubColumns.CONTENT_URI).withValues(subValues).build());
			}
		}
		String md5 = Md5Util.md5(array.toString());
		if (!md5.equals(PreferenceStore.getString("conver_data_md5", ""))) {
			context.getContentResolver().applyBatch(FenvolinContract.AUTHORITY, ops);
			PreferenceStore.putString("conver_data_md5", md5);
		}
		return items;
	}

}
