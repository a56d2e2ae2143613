/*
 * Collects filter choices (a price range, shop-type options and category entries) and turns them
 * into a request parameter map through buildParams. The map is an IdentityHashMap, so keys are
 * compared by reference. Shop types are each put under a freshly built key and can appear several
 * times. The literal keys for price and category occur once. Empty price strings and an empty
 * category id add nothing to the map.
 */
package com.elvevik.gou.filter;

import android.text.TextUtils;

import com.elvevik.gou.helper.MallHelper;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FilterParams implements Serializable {
    public PriceRange priceRange;
    public List<ShopType> shopTypes;
    public List<TaobaoCategory> taobaoCategories;

    public FilterParams() {
    }

	public Map<String, String> buildParams() {

        String cid = null;
        // Takes the taobaoId of the first selected category and stops there; a null list leaves
        // cid null, so no category parameter is sent.
        for (int i = 0; taobaoCategories != null && i < taobaoCategories.size(); i++) {
            if (taobaoCategories.get(i).selected) {
                cid = taobaoCategories.get(i).taobaoId; // only provide selected taobao category
                break;
            }
            if (taobaoCategories.get(i).selected && MallHelper.allMalls.equals(taobaoCategories.get(i).name)) {
                cid = null;
                break;
            }
        }

        Map<String, String> params = new IdentityHashMap<String, String>();

        if (shopTypes != null && shopTypes.size() > 0) {
            for (int i = 0; i < shopTypes.size(); i++) {
                ShopType shopType = shopTypes.get(i);
                if (shopType.checked) {
                    // all chosen
                    if (MallHelper.allMalls.equals(shopType.value)) {
                        // A checked entry whose value equals MallHelper.allMalls ends the scan, so
                        // later shop types are ignored, while ones already added before it stay in
                        // the map.
                        break;
                    } else {
                        // a new key instance per entry lets the identity map hold several shop types
                        params.put(new String("shopType"), shopType.value);
                    }
                }
            }
        }

        // Each price bound is added on its own, so a range with only minPrice sends just that key.
        if (priceRange != null) {
            if (!TextUtils.isEmpty(priceRange.minPrice))
                params.put("minPrice", priceRange.minPrice);
            if (!TextUtils.isEmpty(priceRange.maxPrice))
                params.put("maxPrice", priceRange.maxPrice);
        }

        if (!TextUtils.isEmpty(cid))
            params.put("taobao_category_id", cid);

		return params;
	}

    public static final class PriceRange implements Serializable {
        public String minPrice;
        public String maxPrice;
    }

    public static final class ShopType implements Serializable {
        public boolean checked;
        public String label;
        public int sortOrder;
        public String value;

        @Override
        public boolean equals(Object o) {
            // Equality rests only on value, and the argument is cast to ShopType without a type
            // check.
            return this.value.equals(((ShopType) o).value);
        }
    }

    public static final class TaobaoCategory implements Serializable {
        public boolean selected;
        public int level;
        public String name;
        public String taobaoId;

        @Override
        public boolean equals(Object o) {
            // Equality rests only on name, and the argument is cast to TaobaoCategory without a
            // type check.
            return this.name.equals(((TaobaoCategory) o).name);
        }
    }
}
