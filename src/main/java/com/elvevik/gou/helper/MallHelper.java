/*
 * Maps mall names to numeric codes and codes to display names, and fills ViewGroups with seller
 * level icons and guarantee badges. A guarantee string is read as a row of flags, where a '1' at a
 * given 1-based position turns on one icon. The position tables in showBusinessGuarantees and
 * showGuaranteeBadges line up index for index with guaranteeIconsA and guaranteeIconsB. Seller
 * levels are split into tiers of five: getLevelIcon picks the tier's icon and getLevelPosition how
 * many icons to show.
 */
package com.elvevik.gou.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvevik.gou.R;

public class MallHelper {

    public static String allMalls = "全部";

    /**
     * getMallCode matches against these thirteen names, and the field order gives their codes 1
     * through 13.
     */
    private static String mallNameFirst = "淘宝";
    private static String mallNameSecond = "天猫";
    private static String mallNameThird = "京东商城";
    private static String mallNameFourth = "当当网";
    private static String mallNameFifth = "一号商城";
    private static String mallNameSixth = "苏宁易购";
    private static String mallNameSeventh = "亚马逊";
    private static String mallNameEighth = "一号店";
    private static String mallNameNinth = "我买网";
    private static String mallNameTenth = "好乐买";
    private static String mallNameEleventh = "凡客诚品";
    private static String mallNameTwelfth = "唯品会";
    private static String mallNameThirteenth = "梦芭莎";

    /**
     * Icons for showBusinessGuarantees; entry i is shown when that method's flag position
     * indexs[i] holds '1'.
     */
    public static final int[] guaranteeIconsA = new int[] {
            R.drawable.mlg_business_guarantees_xfzba,
            R.drawable.mlg_business_guarantees_jinpai,
            R.drawable.mlg_seven,
            R.drawable.mlg_business_guarantees_creditcard,
            R.drawable.mlg_business_guarantees_huodaofukuan
    };

    /**
     * Icons for showGuaranteeBadges, paired one to one with its four flag positions.
     */
    public static final int[] guaranteeIconsB = new int[] {
            R.drawable.mlg_business_guarantees_tmall_zhengpin,
            R.drawable.mlg_business_guarantees_tmall_7tth,
            R.drawable.mlg_business_guarantees_creditcard,
            R.drawable.mlg_business_guarantees_huodaofukuan
    };

    /**
     * The input is trimmed before matching, so surrounding spaces still match. Null, empty or
     * unrecognised names all fall back to code 1.
     */
    public static int getMallCode(String mallName) {
        int code = 1;
        if (!TextUtils.isEmpty(mallName)) {
            mallName = mallName.trim();
            if (mallNameFirst.equals(mallName)) {
                code = 1;
            } else if (mallNameSecond.equals(mallName)) {
                code = 2;
            } else if (mallNameFourth.equals(mallName)) {
                code = 4;
            } else if (mallNameFifth.equals(mallName)) {
                code = 5;
            } else if (mallNameThird.equals(mallName)) {
                code = 3;
            } else if (mallNameSixth.equals(mallName)) {
                code = 6;
            } else if (mallNameEighth.equals(mallName)) {
                code = 8;
            } else if (mallNameNinth.equals(mallName)) {
                code = 9;
            } else if (mallNameEleventh.equals(mallName)) {
                code = 11;
            } else if (mallNameTwelfth.equals(mallName)) {
                code = 12;
            } else if (mallNameSeventh.equals(mallName)) {
                code = 7;
            } else if (mallNameTenth.equals(mallName)) {
                code = 10;
            } else if (mallNameThirteenth.equals(mallName)) {
                code = 13;
            }
        }
        return code;
    }

    /**
     * Any code outside 1 to 13, including 0 and negatives, returns the default name set first.
     */
    public static String getMallName(int malScharCode) {
        String mallName = "网上商城";
        switch (malScharCode) {
            case 1:
                mallName = "手机淘宝网";
                break;
            case 2:
                mallName = "手机淘宝网";
                break;
            case 3:
                mallName = "京东商城";
                break;
            case 4:
                mallName = "当当网";
                break;
            case 5:
                mallName = "一号店";
                break;
            case 6:
                mallName = "苏宁";
                break;
            case 7:
                mallName = "亚马逊";
                break;
            case 8:
                mallName = "一号店";
                break;
            case 9:
                mallName = "我买网";
                break;
            case 10:
                mallName = "好乐买";
                break;
            case 11:
                mallName = "凡客诚品";
                break;
            case 12:
                mallName = "唯品会";
                break;
            case 13:
                mallName = "梦芭莎";
                break;
        }

        return mallName;
    }

    public static void showSellerLevel(int mooCache, int level,
            ViewGroup container) {
        // Only a flag of exactly 1 draws the icons; any other value leaves the container as it
        // was.
        if (mooCache == 1) {
            showLevelIcons(level, container);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: level 7 gives tier (7+4)/5 = 2 from getLevelIcon and count ((7-1)%5)+1 = 2 from
     * getLevelPosition, so two tier-2 icons are added. Level 0 gives a count of 0, which hides the
     * container.
     */
    public static void showLevelIcons(int levelNum, ViewGroup container) {
        // Clearing first means repeated calls replace the icons instead of adding more.
        container.removeAllViews();
        int iconResId = getLevelIcon(levelNum);// 得到星级图标
        int iconCount = getLevelPosition(levelNum);// 得到星级图标个数
        if (iconCount <= 0) {// 星级图标为0，进行隐藏星级布局操作
            container.setVisibility(View.GONE);
            return;
        }
        Context context = container.getContext();
        for (int i = 0; i < iconCount; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(iconResId);
            // A 3dp right padding spaces the icons apart in the row.
            iv.setPadding(
                    0,
                    0,
                    AppUtils.DpUtils.dpToPx(context, 3f),
                    0);
            container.addView(iv);
        }
    }

    /**
     * Flag 1 selects the five-icon business set and flag 2 the four-icon badge set; any other
     * value leaves the container untouched.
     */
    public static void showGuarantees(int middleCache, String guarantees,
                                      ViewGroup container) {
        if (middleCache == 1) {
            container.removeAllViews();
            showBusinessGuarantees(guarantees, container);
        } else if (middleCache == 2) {
            container.removeAllViews();
            showGuaranteeBadges(guarantees, container);
        }
    }

    public static void showBusinessGuarantees(String guarantees,
                                              ViewGroup container) {
        container.removeAllViews();
        if (TextUtils.isEmpty(guarantees))
            return;
        // These are 1-based positions in the flag string, and position indexs[i] selects
        // guaranteeIconsA[i]. Example: a '1' at position 2 shows guaranteeIconsA[2].
        int[] indexs = new int[] {
                15, 17, 2, 12,
                6
        };
        for (int i = 0; i < indexs.length; i++) {
            // The length check skips positions past the end of a short string instead of throwing;
            // a 10-character string can only turn on positions 2 and 6.
            if (guarantees.length() > indexs[i] - 1
                    && guarantees.charAt(indexs[i] - 1) == '1') {
                ImageView iv = new ImageView(container.getContext());
                iv.setImageResource(guaranteeIconsA[i]);
                iv.setPadding(
                        0,
                        0,
                        AppUtils.DpUtils.dpToPx(
                                AppUtils.getAppContext(), 3f), 0);
                container.addView(iv);
            }
        }
    }

    /**
     * Rounds up to tiers of five: 1–5 gives tier 1, 6–10 tier 2, 11–15 tier 3 and 16–20 tier 4.
     * Levels of 0 or less, or above 20, fall to no tier and return 0.
     */
    public static int getLevelIcon(int iLevelNum) {
        int levelIcon = 0;
        int level = (iLevelNum + 5 - 1) / 5;
        switch (level) {
            case 1:
                levelIcon = R.drawable.mlg_s_red_1;
                break;
            case 2:
                levelIcon = R.drawable.mlg_s_blue_1;

                break;
            case 3:
                levelIcon = R.drawable.mlg_s_cap_1;
                break;
            case 4:
                levelIcon = R.drawable.mlg_s_crown_1;
                break;
        }
        return levelIcon;
    }

    /**
     * An empty string shows nothing. The string must not be null, because its length is read
     * without a check.
     */
    public static void showGuaranteeBadges(String mooCache,
                                           ViewGroup container) {
        container.removeAllViews();
        // Positions 14, 2, 12 and 6 map to guaranteeIconsB indexes 0 to 3; e.g. a '1' at position
        // 14 shows guaranteeIconsB[0]. These icons get no padding.
        int[] indexs = new int[] {
                14, 2, 12,
                6
        };
        for (int i = 0; i < indexs.length; i++) {
            if (mooCache.length() > indexs[i] - 1
                    && mooCache.charAt(indexs[i] - 1) == '1') {
                ImageView iv = new ImageView(container.getContext());
                iv.setImageResource(guaranteeIconsB[i]);
                container.addView(iv);
            }
        }
    }

    /**
     * Gives the position within the tier, from 1 to 5: level 7 gives (6 % 5) + 1 = 2 and level 10
     * gives 5. Level 0 gives (-1 % 5) + 1 = 0, because Java's remainder keeps the sign.
     */
    public static int getLevelPosition(int iLevelNum) {
        return (iLevelNum - 1) % 5 + 1;
    }

}
