/*
 * Parses the guess response into a GuessFindResult. When id, name, type and imgUrl are all
 * non-empty, it hands the result to GuessFindService through an Intent. Parse errors are not
 * caught here and propagate to the caller.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.GuessFindService;
import com.elvevik.gou.config.ServerUrls;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class GuessFindRequest extends BaseRequest {

	public GuessFindRequest(Context context, Map<String, String> params) {
		super(context, params);
	}
	
	public static class GuessFindResult implements Serializable {
		public String id;
		public String name;
		public String type;
		public String imgUrl;
		public String prefix;
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		GuessFindResult result = new GuessFindResult();
		
		JSONObject rs = ((JSONObject)response).getJSONObject("result");
		result.id = rs.getString("id");
		result.name = rs.getString("name");
		result.type = rs.getString("type");
		result.imgUrl = rs.getString("imgurl");
		// prefix is the one optional field: it is left empty when absent and is not checked before
		// the service starts.
		result.prefix = rs.optString("prefix");
		
		// guess done, start service
		if (!TextUtils.isEmpty(result.id) && !TextUtils.isEmpty(result.name)
				&& !TextUtils.isEmpty(result.type) && !TextUtils.isEmpty(result.imgUrl)) {
			Intent intent = new Intent(context, GuessFindService.class);
			// Putting the result into the Intent relies on GuessFindResult being Serializable.
			intent.putExtra("data", result);
			context.startService(intent);
		}
		
		return result;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "guessFind.do";
	}

}
