/*
 * Groups a serializable summary record of a product's image, title, shop name, category, numeric
 * price and update time.
 */
package com.elvevik.gou.filter;

import java.io.Serializable;

public class ProductWrapper {

    public static class ProductSummary implements Serializable {
        public String imageUrl;
        public String title;
        public String shopName;
        public String category;
        public double price;
        public long updatedAt;
    }

}
