/*
 * Maps jump descriptions to action objects in two steps. convertRequest turns a request item's
 * type code into a payload with its own type code and only the fields that target needs.
 * createJump then picks the action class for that payload type, and createJumpFromRequest chains
 * the two. createJump returns null for a null payload or for a type with no case, so callers must
 * check the result. ChannelJump also calls createJump for nested payloads read from extraJson.
 */
package com.elvevik.gou.jump;

import android.content.Context;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.ConverRequest;

public class JumpFactory {

    /**
     * Shared across calls and used only to log each payload type that createJump receives.
     */
    private static final Logger logger = LoggerFactory.getLogger("elvevik");

    /**
     * Fields a branch does not set keep their PushPayload defaults. Item type 1 maps to 12, 2 to
     * 10, 3 to 6, 5 to 1003, 6 to 14, -1 to 18, 17 to 30, 100 to 20, 101 to 22 and 102 to 1002.
     * Types 16, 200 and 201 keep their number.
     */
    public static BasePushAction.PushPayload convertRequest(ConverRequest.ConverItem item) {

        BasePushAction.PushPayload push = new BasePushAction.PushPayload();
        switch (item.type) {
            case 1:
                push.type = 12;
                break;
            case 2:
                push.type = 10;
                break;
            case 3:
                push.type = 6;
                break;
            case 5:
                push.type = 1003;
                break;
            case 6:
                push.type = 14;
                push.targetId = item.targetId;
                break;
            // createJump has no case for payload type 18, so this item leads to a null action.
            case -1:
                push.type = 18;
                break;
            case 16:
                push.type = 16;
                push.extraJson = item.extraJson;
                break;
            case 17:
                push.type = 30;
                push.targetId = item.targetId;
                push.extraJson = item.extraJson;
                break;
            case 100:
                push.type = 20;
                // Only the text before the first '|' is kept, so "Sale|x" becomes "Sale". A name
                // with no '|' is kept whole.
                int pos = item.name.indexOf('|');
                push.name = pos < 0 ? item.name : item.name.substring(0, pos);
                push.extraJson = item.extraJson;
                break;
            case 101:
                push.type = 22;
                push.targetId = item.targetId;
                push.extraJson = item.extraJson;
                break;
            case 102:
                push.type = 1002;
                push.targetId = item.targetId;
                push.extraJson = item.extraJson;
                break;
            case 200:
                push.type = 200;
                break;
            case 201:
                push.type = 201;
                push.name = item.name;
                push.extraJson = item.extraJson;
                break;
            default:
                // Any other item type, 0 included, becomes a type 11 payload with id, trimmed name
                // and sub items, which createJump turns into TrendTabJump.
                push.type = 11;
                int p = item.name.indexOf('|');
                String title = p < 0 ? item.name : item.name.substring(0, p);
                push.targetId = item.targetId;
                push.name = title;
                push.items = item.items;
                break;
        }

        return push;
    }

    /**
     * Several payload codes have no case, among them 13, 15, 18 and 25 to 29, and they yield null
     * just like unknown codes.
     */
    public static BasePushAction createJump(Context context, BasePushAction.PushPayload payload) {
        if (payload == null) {
            return null;
        }
        logger.debug("jump type：" + payload.type);
        switch (payload.type) {
            case 0:
                return new BabyDetailPush(context, payload);
            case 1:
                return new FavoriteBabyMainJump(context, payload);
            case 2:
                return new MainAccountJump(context, payload);
            case 3:
                return new ExcellentShopGroupJump(context, payload);
            case 4:
                return new NullIntentJump(context, payload);
            case 5:
                return new ShopPush(context, payload);
            case 6:
                return new ThemeListPush(context, payload);
            case 7:
                return new WebViewJump(context, payload);
            case 8:
                return new BrowserJump(context, payload);
            case 9:
                return new ThemePush(context, payload);
            case 10:
                return new MyStreetJump(context, payload);
            case 11:
                return new TrendTabJump(context, payload);
            case 12:
                return new TopPush(context, payload);
            case 14:
                return new PromotionTabJump(context, payload);
            case 16:
                // Type 16 re-enters this factory through ChannelJump, using a payload read from
                // extraJson.
                return new ChannelJump(context, payload);
            case 17:
                return new MainJump(context, payload);
            case 19:
                return new PlaceholderPushOne(context, payload);
            case 20:
                return new PlaceholderPushTwo(context, payload);
            case 21:
                return new PlaceholderPushThree(context, payload);
            case 22:
                return new BabyClusterPush(context, payload);
            case 23:
                return new PlaceholderPushFour(context, payload);
            case 24:
                return new PlaceholderPushFive(context, payload);
            case 30:
                return new BrandsJump(context, payload);
            case 31:
                return new BrandDetailJump(context, payload);
            case 100:
                return new RecentProductPush(context, payload);
            case 101:
                return new PromotionPush(context, payload);
            case 102:
                return new UpgradePush(context, payload);
            case 103:
                return new ImportBabyJump(context, payload);
            case 104:
                return new ImportShopJump(context, payload);
            case 105:
                return new FavoriteBabyDropJump(context, payload);
            case 110:
                return new PushDispatcher(context, payload);
            case 200:
                return new SuitJump(context, payload);
            case 201:
                return new AdvertiseJump(context, payload);
            case 1002:
                return new BabyDynClusterJump(context, payload);
            case 1003:
                return new MainShopGroupJump(context, payload);
            default:
                return null;
        }
    }

    /**
     * Equivalent to createJump(convertRequest(item)). The item must be non-null, because
     * convertRequest reads item.type directly.
     */
    public static BasePushAction createJumpFromRequest(Context context, ConverRequest.ConverItem item) {
        BasePushAction.PushPayload push = convertRequest(item);
        return createJump(context, push);
    }
}
