// Stand-in server's endpoints of the device: guest registration, analytics identity and logs, push tokens and the app's download; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device is known by the imei, android_id and mac of a request's header. Uploaded analytics
 * logs are kept under "deviceLogs", push tokens under "pushTokens" (device -> pushTypes).
 */
class DeviceEndpoints {

    private final Data data;

    private DeviceEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        DeviceEndpoints e = new DeviceEndpoints(server.data);
        server.endpoints.put("anonymousRegist.do", e::anonymousRegister);
        server.endpoints.put("device/guid", e::analyticsId);
        server.endpoints.put("device/upload", e::analyticsLogs);
        server.endpoints.put("pb/push/upload_push.do", e::pushTokens);
        String apk = server.data.root.optJSONObject("config").optJSONObject("updateinfo").optString("url");
        server.endpoints.put(URI.create(apk).getPath().substring(1), e::apk);
    }

    private static String device(Call call) throws Exception {
        return StandInServer.md5(call.header.optString("imei") + "/" + call.header.optString("android_id") + "/" + call.header.optString("mac"));
    }

    /** Read as a bare array: the device's guest id and guid. */
    private Object anonymousRegister(Call call) throws Exception {
        String device = device(call);
        return new JSONArray().put(new JSONObject().put("userId", "anon-" + device.substring(0, 12)).put("guid", device));
    }

    /** The server id (suid) of the device that generated the cuid. */
    private Object analyticsId(Call call) throws Exception {
        String cuid = call.header.optString("cuid");
        if (cuid.length() == 0) {
            return fail(400, "no cuid");
        }
        return ok(new JSONObject().put("suid", "s" + StandInServer.md5(cuid + device(call)).substring(0, 15)).put("cuid", cuid));
    }

    /** content: one JSON log row each; a device without suid is refused. */
    private Object analyticsLogs(Call call) throws Exception {
        String suid = call.header.optString("suid");
        if (suid.length() == 0) {
            return fail(401, "no suid");
        }
        for (String row : call.params("content")) {
            data.array("deviceLogs").put(new JSONObject(row).put("suid", suid));
        }
        return ok(new JSONObject().put("size", call.params("content").size()));
    }

    /** pushTypes: [{pushType, pushStatus, token}], replacing what the device reported before. */
    private Object pushTokens(Call call) throws Exception {
        JSONArray tokens = call.body.optJSONArray("pushTypes");
        if (tokens == null) {
            return fail(400, "no pushTypes");
        }
        data.object("pushTokens").put(device(call), tokens);
        return ok(new JSONObject().put("size", tokens.length()));
    }

    /** The app's download (config updateinfo.url): a stand-in package, a zip holding one note. */
    private Object apk(Call call) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in package served by the stand-in server for " + call.path + "; not an installable app.\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
