// Stand-in server's endpoints of the phone account: login, SMS codes, password, register and bind, profile, logout, and the share page; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accounts are data.json's "account" and those registered since ("accounts"). A request's
 * account is the one whose userID and kduss its header carries. SMS codes, which the stand-in
 * cannot send, are kept under "checkCodes" (phone -> code), shares under "shares".
 */
class AccountEndpoints {

    private final Data data;
    private final Random random = new Random();
    private int guests;
    private Map<String, StandInServer.Endpoint> endpoints;

    private AccountEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        AccountEndpoints e = new AccountEndpoints(server.data);
        e.endpoints = server.endpoints;
        server.endpoints.put("loginForPhoneNumber.do", e::login);
        server.endpoints.put("account/getCheckCode.do", e::checkCode);
        server.endpoints.put("account/modifyPwd.do", e::modifyPassword);
        server.endpoints.put("account/register.do", e::register);
        server.endpoints.put("account/updateBasicInfo.do", e::updateBasicInfo);
        server.endpoints.put("uploadPersonInfo.do", e::uploadAvatar);
        server.endpoints.put("userQuit.do", e::quit);
        server.endpoints.put("getNewVisitID.do", e::quit);
        server.endpoints.put("shareStart.do", e::sharePage);
    }

    private List<JSONObject> accounts() {
        List<JSONObject> accounts = new ArrayList<JSONObject>(data.list("accounts"));
        accounts.add(0, data.root.optJSONObject("account"));
        return accounts;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject account : accounts()) {
            if (account.optString("phone").equals(phone) && phone.length() > 0) {
                return account;
            }
        }
        return null;
    }

    private JSONObject caller(Call call) {
        for (JSONObject account : accounts()) {
            if (account.optString("userID").equals(call.header.optString("userID"))
                    && account.optString("kduss").equals(call.header.optString("kduss"))) {
                return account;
            }
        }
        return null;
    }

    /** The account as the app keeps it: all but the password, the avatar as a URL. */
    private JSONObject user(JSONObject account) throws Exception {
        JSONObject user = new JSONObject(account.toString());
        user.remove("passwd");
        String head = account.optString("headurl");
        return user.put("headurl", head.length() == 0 ? "" : data.img(head));
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    private boolean takeCode(Call call) throws Exception {
        String phone = call.param("phoneNumber");
        boolean right = phone.length() > 0 && data.object("checkCodes").optString(phone).equals(call.param("code"));
        if (right) {
            data.object("checkCodes").remove(phone);
        }
        return right;
    }

    /** bizCode 1 for an unknown phone, 2 for a wrong password. */
    private Object login(Call call) throws Exception {
        JSONObject account = byPhone(call.param("phoneNumber"));
        if (account == null) {
            return ok(new JSONObject().put("bizCode", 1));
        }
        if (!account.optString("passwd").equals(call.param("passwd"))) {
            return ok(new JSONObject().put("bizCode", 2));
        }
        return ok(new JSONObject().put("bizCode", 0).put("user", user(account)));
    }

    /** A new six-digit code for phoneNumber, else for the caller's phone. */
    private Object checkCode(Call call) throws Exception {
        String phone = call.param("phoneNumber");
        if (phone.length() == 0 && caller(call) != null) {
            phone = caller(call).optString("phone");
        }
        if (phone.length() > 0) {
            data.object("checkCodes").put(phone, String.format("%06d", random.nextInt(1000000)));
        }
        return ok(new JSONObject().put("success", phone.length() > 0));
    }

    /**
     * With a code, the password of the phone's account (20028 for a wrong code, 1 for an unknown
     * phone); without, the caller's. The user is always sent, empty on failure.
     */
    private Object modifyPassword(Call call) throws Exception {
        JSONObject account;
        int bizCode = 0;
        if (call.param("code").length() > 0) {
            account = byPhone(call.param("phoneNumber"));
            bizCode = !takeCode(call) ? 20028 : account == null ? 1 : 0;
        } else {
            account = caller(call);
            bizCode = account == null ? 3 : 0;
        }
        if (bizCode != 0) {
            return ok(new JSONObject().put("success", false).put("bizCode", bizCode).put("user", new JSONObject()));
        }
        account.put("passwd", call.param("passwd")).put("passUpdated", 1);
        return ok(new JSONObject().put("success", true).put("bizCode", 0).put("user", user(account)));
    }

    /**
     * Registers the phone, or binds it to the caller. A phone of another account than the caller
     * gives 20036; without a caller, a registered phone gets the new password (20024).
     */
    private Object register(Call call) throws Exception {
        if (!takeCode(call)) {
            return ok(new JSONObject().put("bizCode", 20028));
        }
        String phone = call.param("phoneNumber");
        JSONObject caller = caller(call);
        JSONObject account = byPhone(phone);
        int bizCode = 0;
        if (account != null && caller != null && account != caller) {
            return ok(new JSONObject().put("bizCode", 20036));
        } else if (account != null) {
            bizCode = 20024;
        } else if (caller != null) {
            account = caller.put("phone", phone);
        } else {
            String userId = "u" + (1001 + accounts().size());
            account = new JSONObject().put("userID", userId).put("name", phone).put("headurl", "").put("kduss", "kd-" + userId)
                    .put("phone", phone).put("gender", 2).put("binds", new JSONArray());
            data.array("accounts").put(account);
        }
        JSONArray binds = account.getJSONArray("binds");
        boolean bound = false;
        for (int i = 0; i < binds.length(); i++) {
            bound |= "default".equals(binds.getJSONObject(i).optString("platform"));
        }
        if (!bound) {
            binds.put(new JSONObject().put("platform", "default").put("userID", phone).put("name", phone));
        }
        account.put("passwd", call.param("passwd")).put("passUpdated", 1);
        return ok(new JSONObject().put("bizCode", bizCode).put("user", user(account)));
    }

    /** The caller's nickname and gender (1 male, 0 female, 2 none). */
    private Object updateBasicInfo(Call call) throws Exception {
        JSONObject account = caller(call);
        if (account == null) {
            return fail(401, "not logged in");
        }
        account.put("name", call.param("name")).put("gender", call.intParam("gender", 2));
        return ok(user(account));
    }

    /** A new avatar for the caller: img_data (Base64 of the image), kept and served at the image URL it answers. */
    private Object uploadAvatar(Call call) throws Exception {
        JSONObject account = caller(call);
        if (account == null) {
            return ok(new JSONObject().put("isSuccess", false).put("persion_icon", ""));
        }
        int version = account.optInt("avatars") + 1;
        account.put("avatars", version).put("headurl", "avatar_" + account.getString("userID") + "_" + version + "_200x200.png");
        byte[] image = Base64.getMimeDecoder().decode(call.param("img_data"));
        endpoints.put(account.getString("headurl"), c -> image);
        return ok(new JSONObject().put("isSuccess", true).put("persion_icon", data.img(account.getString("headurl"))));
    }

    /** A fresh guest id for the device that logged out, or for a new device's visits. */
    private Object quit(Call call) throws Exception {
        return ok(new JSONObject().put("userID", "guest" + (++guests)));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The share page of a product or shop: a form with the text to post. Sending it records the
     * share and leads to success.do; no token leads to fail.do (the app authorizes again), an
     * unknown id to error.do.
     */
    private Object sharePage(Call call) throws Exception {
        String id = call.param("id");
        JSONObject shared = "shop".equals(call.param("type")) ? data.shop(id) : data.item(id);
        String next = null;
        if (call.param("token").length() == 0) {
            next = "fail.do?content=" + URLEncoder.encode(call.param("content"), "UTF-8");
        } else if (shared == null) {
            next = "error.do";
        } else if (call.param("send").length() > 0) {
            data.array("shares").put(new JSONObject().put("id", id).put("type", call.param("type"))
                    .put("platform", call.param("third_platform")).put("content", call.param("content")));
            next = "success.do";
        }
        if (next != null) {
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"></head></html>";
        }
        StringBuilder form = new StringBuilder("<html><body><img src=\"" + data.img(shared.getString("img")) + "\">"
                + "<form action=\"shareStart.do\"><input type=\"hidden\" name=\"send\" value=\"1\">");
        for (String key : new String[] {"token", "type", "id", "third_platform"}) {
            form.append("<input type=\"hidden\" name=\"" + key + "\" value=\"" + html(call.param(key)) + "\">");
        }
        String text = call.param("content").length() > 0 ? call.param("content") : call.param("title");
        return form.append("<textarea name=\"content\">" + html(text) + "</textarea><input type=\"submit\" value=\"分享\">"
                + "</form></body></html>").toString();
    }
}
