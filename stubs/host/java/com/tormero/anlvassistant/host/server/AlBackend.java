/*
 * Part of the stand-in for the app's backend (see AlServer): the state the server holds and every
 * endpoint of c/AlApi, each answer computed from the request and that state, in the envelope
 * entity/ALResult reads ({succ, message, token, result}; on a failure token is the error code
 * util/RequestHelper switches on, 400 meaning the session is gone). Seed data comes from the
 * class path folder /anlvserver/: users, hotels, the register of people, areas, drafts with their
 * photos and the newest app version with its apk file.
 */
package com.tormero.anlvassistant.host.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Answers each HTTP exchange by parsing it with AlRequest.read, routing it by endpoint while
 * holding the instance's lock, and sending a Reply: a JSON envelope from ok or fail, always with
 * status 200, raw bytes of a stored draft photo or the apk, or a bare status (404 for an unparsed
 * request or unknown endpoint, 500 for an unexpected exception). An IllegalArgumentException, such
 * as a failed Integer.parseInt, becomes a parameter-error envelope. Session endpoints first map
 * the request's session id to a user. Ids and serial numbers share one counter, and tests read
 * snapshots through query under the same lock.
 */
final class AlBackend implements HttpHandler {

    static final String SEED_DIR = "/anlvserver/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter SERIAL_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final long SMS_VALID_MS = 5 * 60 * 1000L;
    private static final String APK_PATH = "user/update/";
    private static final String PHOTO_PATH = "transferPhoto/photo/";

    // error codes (token of a failed answer); RequestHelper shows the message of 100, 200-211, 281
    static final int PARAM_ERROR = 100;
    static final int NO_USER = 200;
    static final int WRONG_PASSWORD = 201;
    static final int WRONG_CODE = 202;
    static final int NOT_FOUND = 203;
    static final int HOTEL_MISMATCH = 204;
    static final int CHECKIN_REFUSED = 205;
    static final int HOTEL_ALREADY_BOUND = 206;
    static final int HOTEL_NOT_BOUND = 207;
    static final int NO_HOTEL = 208;
    static final int ALREADY_DONE = 209;
    static final int NO_CHECK_RIGHT = 211;
    static final int SESSION_GONE = 400;

    // ---- seed shapes (read with Gson from /anlvserver/*.json) ----

    static final class UserSeed {
        String id, phone, name, password, hotelCode;
        int type, certificateCheck, noCertificateCheck;
        List<String> hotels;
    }

    static final class HotelSeed {
        String hotelCode, hotelName, hotelAddress, hotelManager, managerPassword, contactNumber;
        int totalRoom;
    }

    static final class PersonSeed {
        String name, certificateNumber;
    }

    static final class AreaSeed {
        String areaCode, areaName, areaPinyin, fullname, newCode, updateTime;
        int areaOrder, effectiveMark;
    }

    static final class UpdateSeed {
        String appName, versionCode, versionName, changeLog, updateTips, apkFile;
        boolean forceUpgrade;
    }

    static final class DraftSeed {
        String userId;
        int hoursAgo;
        Map<String, String> content, photos;
    }

    // ---- held state ----

    private static final class UserRec {
        final UserSeed seed;
        final LinkedHashSet<String> hotels = new LinkedHashSet<>();

        UserRec(UserSeed seed) {
            this.seed = seed;
            if (seed.hotels != null) hotels.addAll(seed.hotels);
        }
    }

    private static final class SmsCode {
        final String code;
        final long issuedAt;

        SmsCode(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    private static final class FileRec {
        String id, kind, partName, fileName, contentType, hotelCode, userId, phone, time;
        byte[] data;
    }

    private static final class DraftRec {
        String id, serialNumber, createPerson, createPersonId, createTime, modifyPerson, modifyPersonId,
                modifyTime, uploadTime;
        int type, effectiveMark, unUpload;
        final LinkedHashMap<String, String> content = new LinkedHashMap<>();
        final List<String> photoFileIds = new ArrayList<>();
    }

    private static final class RecordRec {
        String kind, serialNumber, hotelCode, userId, phone, time, name, certificateNumber;
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, Object> certificateContent = new LinkedHashMap<>();
        final List<String> fileIds = new ArrayList<>();
    }

    private static final class VerificationRec {
        String id, serialNumber, registrarId, registrarName, name, certificateNumber, phoneNumber,
                checkPhoto, commitTime, verificaTime, verificateMessage, hotelCode, checkinTime;
        int verificateResult;
        // what the check of the register found, reported once the result is asked for
        int decidedResult;
        String decidedMessage;
        Integer checkinStatus;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, UserRec> usersByPhone = new LinkedHashMap<>();
    private final Map<String, UserRec> usersById = new HashMap<>();
    private final Map<String, HotelSeed> hotels = new LinkedHashMap<>();
    private final List<PersonSeed> people;
    private final List<AreaSeed> areas;
    private final UpdateSeed update;
    private final byte[] apk;
    private final String apkMd5;

    private final Map<String, String> sessions = new HashMap<>();          // JSESSIONID -> user id
    private final Map<String, SmsCode> smsCodes = new HashMap<>();         // phone + "#" + type -> code
    private final Map<String, String> lastSmsCode = new HashMap<>();       // phone -> newest code
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> positions = new ArrayList<>();
    private final Map<String, DraftRec> drafts = new LinkedHashMap<>();
    private final Map<String, FileRec> files = new LinkedHashMap<>();
    private final List<RecordRec> records = new ArrayList<>();
    private final Map<String, VerificationRec> verifications = new LinkedHashMap<>();
    private long sequence = 0;

    /** The server on 127.0.0.1 at port: the seeded drafts' photo URLs point there. */
    AlBackend(int port) {
        for (UserSeed u : this.<List<UserSeed>>seed("users.json", new TypeToken<List<UserSeed>>() {}.getType())) {
            UserRec rec = new UserRec(u);
            usersByPhone.put(u.phone, rec);
            usersById.put(u.id, rec);
        }
        for (HotelSeed h : this.<List<HotelSeed>>seed("hotels.json", new TypeToken<List<HotelSeed>>() {}.getType())) {
            hotels.put(h.hotelCode, h);
        }
        people = seed("people.json", new TypeToken<List<PersonSeed>>() {}.getType());
        areas = seed("areas.json", new TypeToken<List<AreaSeed>>() {}.getType());
        update = seed("update.json", UpdateSeed.class);
        apk = resourceBytes(update.apkFile);
        apkMd5 = md5Hex(apk);
        for (DraftSeed d : this.<List<DraftSeed>>seed("drafts.json", new TypeToken<List<DraftSeed>>() {}.getType())) {
            UserRec user = usersById.get(d.userId);
            DraftRec draft = newDraft(user, 1, LocalDateTime.now().minusHours(d.hoursAgo).format(TIME));
            draft.content.putAll(d.content);
            for (Map.Entry<String, String> photo : d.photos.entrySet()) {
                addDraftPhoto(draft, new AlRequest.FilePart(photo.getKey(), photo.getValue(), "image/jpeg",
                        resourceBytes(photo.getValue())), "http://127.0.0.1:" + port + "/env1/", user);
            }
        }
    }

    // ================= HTTP =================

    /** An answer: the JSON envelope, or raw bytes (a draft photo, the apk), or a bare status. */
    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String note;

        Reply(int status, String contentType, byte[] body, String note) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.note = note;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            AlRequest request = AlRequest.read(exchange);
            if (request == null) {
                reply = status(404);
            } else {
                synchronized (this) {
                    reply = route(request);
                }
            }
        } catch (IllegalArgumentException e) {
            reply = envelope(fail(PARAM_ERROR, "请求格式错误：" + e.getMessage()));
        } catch (Exception e) {
            AlServer.log("error while answering " + what + ": " + e);
            e.printStackTrace();
            reply = status(500);
        }
        AlServer.log(what + " -> " + reply.status + (reply.note != null ? " " + reply.note : ""));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType != null ? reply.contentType : "text/plain; charset=UTF-8");
        if (reply.body == null || reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(AlRequest r) {
        String e = r.endpoint;
        // files the server named in its own answers
        if (e.startsWith(PHOTO_PATH)) return draftPhoto(r, e.substring(PHOTO_PATH.length()));
        if (e.startsWith(APK_PATH)) return apkFile(e.substring(APK_PATH.length()));

        switch (e) {
            // without a session
            case "user/loginPassword": return envelope(loginByPassword(r));
            case "user/login": return envelope(loginByCode(r));
            case "sms/verification": return envelope(sendSmsCode(r));
            case "user/update": return envelope(updateInfo(r));
            // a crash report may come before any login (ErrorActivity uploads it at once)
            case "file/add": return envelope(addFile(r, userOf(r)));
            // with a session
            case "user/info": return session(r, user -> ok(userJson(user)));
            case "user/logout": return session(r, user -> logout(r, user));
            case "user/feedback": return session(r, user -> feedback(r, user));
            case "user/synchronizationArea": return session(r, user -> synchronizeAreas(r));
            case "user/position": return session(r, user -> position(r, user));
            case "transferPhoto/addContent": return session(r, user -> addContent(r, user));
            case "transferPhoto/add_v1": return session(r, user -> addTransferPhotos(r, user));
            case "transferPhoto/addDraft": return session(r, user -> addDraft(r, user));
            case "transferPhoto/synchronizationDraft": return session(r, user -> synchronizeDrafts(r, user));
            case "transferPhoto/updateDraftNoPhoto": return session(r, user -> updateDraft(r, user));
            case "transferPhoto/deleteDraft": return session(r, user -> deleteDraft(r, user));
            case "verification/add": return session(r, user -> addVerification(r, user));
            case "verification/result": return session(r, user -> verificationResult(r, user));
            case "verification/checkin": return session(r, user -> checkin(r, user));
            case "checkPhoto/add": return session(r, user -> addCheckPhoto(r, user));
            case "hotel/add": return session(r, user -> addHotel(r, user));
            case "hotel/query": return session(r, user -> queryHotels(user));
            case "hotel/statistic": return session(r, user -> hotelStatistics(user));
            case "hotel/delete": return session(r, user -> deleteHotel(r, user));
            default: return status(404);
        }
    }

    /** The answer for the request's session user; without a session, the session-gone failure (400). */
    private Reply session(AlRequest r, Function<UserRec, Map<String, Object>> answer) {
        UserRec user = userOf(r);
        return envelope(user == null ? fail(SESSION_GONE, "登录已失效，请重新登录") : answer.apply(user));
    }

    private UserRec userOf(AlRequest r) {
        if (r.sessionId == null) return null;
        String userId = sessions.get(r.sessionId);
        return userId == null ? null : usersById.get(userId);
    }

    private Reply envelope(Map<String, Object> answer) {
        String note = Boolean.TRUE.equals(answer.get("succ")) ? "succ" : "fail " + answer.get("token") + " " + answer.get("message");
        return new Reply(200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), note);
    }

    private static Reply status(int status) {
        return new Reply(status, null, null, null);
    }

    private static Map<String, Object> ok(Object result) {
        return ok(result, "操作成功");
    }

    private static Map<String, Object> ok(Object result, String message) {
        return map("succ", true, "message", message, "result", result);
    }

    private static Map<String, Object> fail(int code, String message) {
        return map("succ", false, "message", message, "token", String.valueOf(code));
    }

    /** A map of the key, value pairs, in their order. */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    // ================= users, sessions, SMS =================

    private Map<String, Object> loginByPassword(AlRequest r) {
        String phone = trim(r.param("phone"));
        String password = trim(r.param("password"));
        if (phone.isEmpty() || password.isEmpty()) return fail(PARAM_ERROR, "请输入手机号码和密码");
        UserRec user = usersByPhone.get(phone);
        if (user == null) return fail(NO_USER, "用户不存在");
        if (!user.seed.password.equalsIgnoreCase(password)) return fail(WRONG_PASSWORD, "密码错误");
        return openSession(user);
    }

    private Map<String, Object> loginByCode(AlRequest r) {
        String phone = trim(r.param("phone"));
        String code = trim(r.param("code"));
        if (phone.isEmpty() || code.isEmpty()) return fail(PARAM_ERROR, "请输入手机号码和验证码");
        UserRec user = usersByPhone.get(phone);
        if (user == null) return fail(NO_USER, "用户不存在");
        String key = phone + "#" + 1;
        SmsCode sent = smsCodes.get(key);
        if (sent == null || System.currentTimeMillis() - sent.issuedAt > SMS_VALID_MS || !sent.code.equals(code)) {
            return fail(WRONG_CODE, "验证码错误或已失效");
        }
        smsCodes.remove(key);
        return openSession(user);
    }

    private Map<String, Object> openSession(UserRec user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessions.put(sessionId, user.seed.id);
        Map<String, Object> answer = ok(userJson(user), "登录成功");
        answer.put("token", sessionId);
        return answer;
    }

    private Map<String, Object> logout(AlRequest r, UserRec user) {
        sessions.remove(r.sessionId);
        return ok(user.seed.phone, "已退出登录");
    }

    /** Makes a 6-digit code for the phone and type; there is no SMS gateway, so it goes to the log. */
    private Map<String, Object> sendSmsCode(AlRequest r) {
        String phone = trim(r.param("phone"));
        int type = Integer.parseInt(trim(r.param("type")));
        if (!usersByPhone.containsKey(phone)) return fail(NO_USER, "该手机号码未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "#" + type, new SmsCode(code, System.currentTimeMillis()));
        lastSmsCode.put(phone, code);
        AlServer.log("SMS to " + phone + " (type " + type + "): verification code " + code + ", valid 5 minutes");
        // type 4 (ExtraSettingsActivity) reads the code back from the answer
        return ok(type == 4 ? code : phone, "验证码已发送");
    }

    private Map<String, Object> userJson(UserRec user) {
        return map(
                "id", user.seed.id, "name", user.seed.name, "phone", user.seed.phone,
                "hotelCode", user.seed.hotelCode, "type", user.seed.type,
                "certificateCheck", user.seed.certificateCheck,
                "noCertificateCheck", user.seed.noCertificateCheck);
    }

    private Map<String, Object> feedback(AlRequest r, UserRec user) {
        String suggestion = r.param("suggestion");
        if (suggestion == null || suggestion.trim().isEmpty()) return fail(PARAM_ERROR, "请填写反馈内容");
        Map<String, Object> item = map(
                "id", nextId("FB"), "userId", user.seed.id, "phone", user.seed.phone, "suggestion", suggestion,
                "time", now());
        feedback.add(item);
        return ok(item.get("id"));
    }

    private Map<String, Object> position(AlRequest r, UserRec user) {
        String longitude = trim(r.param("longitude"));
        String latitude = trim(r.param("latitude"));
        Map<String, Object> item = map(
                "userId", user.seed.id, "phone", user.seed.phone, "longitude", longitude, "latitude", latitude,
                "time", now());
        positions.add(item);
        return ok(longitude + "," + latitude);
    }

    // ================= areas, update =================

    private Map<String, Object> synchronizeAreas(AlRequest r) {
        LocalDateTime since = parseTime(r.param("versionTime"));
        List<AreaSeed> changed = new ArrayList<>();
        for (AreaSeed area : areas) {
            if (since == null || parseTime(area.updateTime).isAfter(since)) changed.add(area);
        }
        changed.sort(Comparator.comparingInt(a -> a.areaOrder));
        return ok(changed);
    }

    private Map<String, Object> updateInfo(AlRequest r) {
        int installed = Integer.parseInt(trim(r.param("versionCode")));
        return ok(map(
                "apkUrl", r.baseUrl() + APK_PATH + update.apkFile, "appName", update.appName,
                "versionCode", update.versionCode, "versionName", update.versionName,
                "changeLog", update.changeLog, "md5", apkMd5, "updateTips", update.updateTips,
                "forceUpgrade", update.forceUpgrade),
                Integer.parseInt(update.versionCode) > installed ? "发现新版本" : "已是最新版本");
    }

    private Reply apkFile(String name) {
        if (!name.equals(update.apkFile)) return status(404);
        return new Reply(200, "application/vnd.android.package-archive", apk, name);
    }

    // ================= drafts =================

    private Map<String, Object> addDraft(AlRequest r, UserRec user) {
        String type = trim(r.fields.get("type"));
        DraftRec draft = newDraft(user, type.isEmpty() ? 1 : Integer.parseInt(type), now());
        for (Map.Entry<String, String> field : r.fields.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("type")) {
                draft.content.put(field.getKey(), field.getValue());
            }
        }
        // the multipart form: each photo is kept and its URL goes into the content under its part name
        for (AlRequest.FilePart part : r.files) {
            addDraftPhoto(draft, part, r.baseUrl(), user);
        }
        return ok(draftJson(draft));
    }

    /** A new live draft of the user's, made at time, with its id and the server's serial number. */
    private DraftRec newDraft(UserRec user, int type, String time) {
        DraftRec draft = new DraftRec();
        draft.id = nextId("D");
        draft.serialNumber = UUID.randomUUID().toString();
        draft.type = type;
        draft.createPerson = user.seed.name;
        draft.createPersonId = user.seed.id;
        draft.createTime = time;
        draft.modifyPerson = user.seed.name;
        draft.modifyPersonId = user.seed.id;
        draft.modifyTime = time;
        draft.uploadTime = time;
        draft.effectiveMark = 1;
        draft.unUpload = 0;
        drafts.put(draft.id, draft);
        return draft;
    }

    private void addDraftPhoto(DraftRec draft, AlRequest.FilePart part, String baseUrl, UserRec user) {
        FileRec file = storeFile(part, "draftPhoto", user.seed.hotelCode, user);
        draft.photoFileIds.add(file.id);
        draft.content.put(part.name, baseUrl + PHOTO_PATH + file.id);
    }

    private Map<String, Object> updateDraft(AlRequest r, UserRec user) {
        DraftRec draft = ownDraft(r, user);
        if (draft == null) return fail(NOT_FOUND, "草稿不存在");
        String type = trim(r.fields.get("type"));
        if (!type.isEmpty()) draft.type = Integer.parseInt(type);
        for (Map.Entry<String, String> field : r.fields.entrySet()) {
            String key = field.getKey();
            // no photo changes through this endpoint: the photo URLs stay as they are
            if (key.equals("id") || key.equals("type") || isPhotoKey(draft, key)) continue;
            draft.content.put(key, field.getValue());
        }
        String time = now();
        draft.modifyPerson = user.seed.name;
        draft.modifyPersonId = user.seed.id;
        draft.modifyTime = time;
        draft.uploadTime = time;
        return ok(draftJson(draft));
    }

    /** The user's live draft the request's id names, or null. */
    private DraftRec ownDraft(AlRequest r, UserRec user) {
        DraftRec draft = drafts.get(trim(r.param("id")));
        return draft != null && draft.effectiveMark == 1 && user.seed.id.equals(draft.createPersonId) ? draft : null;
    }

    private boolean isPhotoKey(DraftRec draft, String key) {
        if (key.equals("certificatePhoto") || key.equals("headPhoto") || key.equals("otherPhoto") || key.equals("tempPhoto")) {
            return true;
        }
        String value = draft.content.get(key);
        return value != null && value.contains("/" + PHOTO_PATH);
    }

    private Map<String, Object> deleteDraft(AlRequest r, UserRec user) {
        DraftRec draft = ownDraft(r, user);
        if (draft == null) return fail(NOT_FOUND, "草稿不存在");
        draft.effectiveMark = 0;
        draft.modifyPerson = user.seed.name;
        draft.modifyPersonId = user.seed.id;
        draft.modifyTime = now();
        return ok(draft.id);
    }

    /** The user's drafts (deleted ones too, with effectiveMark 0) changed within [versionTime, finishTime]. */
    private Map<String, Object> synchronizeDrafts(AlRequest r, UserRec user) {
        LocalDateTime from = parseTime(r.param("versionTime"));
        if (from == null) return fail(PARAM_ERROR, "同步开始时间格式错误");
        LocalDateTime to = parseTime(r.param("finishTime"));
        List<DraftRec> changed = new ArrayList<>();
        for (DraftRec draft : drafts.values()) {
            if (!user.seed.id.equals(draft.createPersonId)) continue;
            LocalDateTime modified = parseTime(draft.modifyTime);
            if (modified.isBefore(from) || (to != null && modified.isAfter(to))) continue;
            changed.add(draft);
        }
        changed.sort(Comparator.comparing((DraftRec d) -> d.modifyTime).reversed());
        List<Map<String, Object>> result = new ArrayList<>();
        for (DraftRec draft : changed) result.add(draftJson(draft));
        return ok(result);
    }

    private Map<String, Object> draftJson(DraftRec draft) {
        return map(
                "id", draft.id, "serialNumber", draft.serialNumber, "content", gson.toJson(draft.content),
                "createPerson", draft.createPerson, "createPersonId", draft.createPersonId,
                "createTime", draft.createTime, "effectiveMark", draft.effectiveMark,
                "modifyPerson", draft.modifyPerson, "modifyPersonId", draft.modifyPersonId,
                "modifyTime", draft.modifyTime, "type", draft.type, "unUpload", draft.unUpload,
                "uploadTime", draft.uploadTime);
    }

    /** A draft photo, to the user whose draft holds it (DraftActivity and DraftAdapter send the cookie). */
    private Reply draftPhoto(AlRequest r, String fileId) {
        UserRec user = userOf(r);
        if (user == null) return status(403);
        FileRec file = files.get(fileId);
        if (file == null || !"draftPhoto".equals(file.kind) || !user.seed.id.equals(file.userId)) return status(404);
        return new Reply(200, file.contentType != null ? file.contentType : "application/octet-stream", file.data, file.fileName);
    }

    // ================= uploads =================

    /** A check-in record: its photos and certificate fields, counted for the user's hotel. */
    private Map<String, Object> addTransferPhotos(AlRequest r, UserRec user) {
        if (r.file("certificatePhoto") == null) return fail(PARAM_ERROR, "未上传证件照");
        Map<String, Object> content = jsonObject(r.fields.get("certificateContent"));
        if (content == null) return fail(PARAM_ERROR, "证件信息格式错误");
        RecordRec record = newRecord("transferPhoto", nextSerial(), user.seed.hotelCode, user);
        copyParams(r, record, "travellerType", "certificateCode", "clientVersion", "infoSource", "remakeCount");
        record.certificateContent = content;
        record.name = stringOf(content.get("name"));
        String number = stringOf(content.get("certificateNumber"));
        record.certificateNumber = number.isEmpty() ? trim(r.fields.get("certificateCode")) : number;
        for (AlRequest.FilePart part : r.files) {
            record.fileIds.add(storeFile(part, "recordPhoto", record.hotelCode, user).id);
        }
        records.add(record);
        return ok(record.serialNumber);
    }

    /** Manual entry for a QR code's serial number at its hotel. */
    private Map<String, Object> addContent(AlRequest r, UserRec user) {
        String serialNumber = trim(r.param("serialNumber"));
        String hotelCode = trim(r.param("hotelCode"));
        if (serialNumber.isEmpty()) return fail(PARAM_ERROR, "缺少登记编号");
        if (!hotels.containsKey(hotelCode)) return fail(NO_HOTEL, "旅馆不存在");
        Map<String, Object> content = jsonObject(r.param("certificateContent"));
        if (content == null) return fail(PARAM_ERROR, "登记内容格式错误");
        RecordRec record = newRecord("content", serialNumber, hotelCode, user);
        copyParams(r, record, "infoSource", "clientVersion");
        record.certificateContent = content;
        record.name = stringOf(content.get("name"));
        record.certificateNumber = stringOf(content.get("certificateNumber"));
        records.add(record);
        return ok(serialNumber);
    }

    /** A check photo for a QR code's serial number at its hotel. */
    private Map<String, Object> addCheckPhoto(AlRequest r, UserRec user) {
        AlRequest.FilePart photo = r.file("checkPhoto");
        if (photo == null) return fail(PARAM_ERROR, "未上传核对照片");
        String serialNumber = trim(r.fields.get("serialNumber"));
        String hotelCode = trim(r.fields.get("hotelCode"));
        if (serialNumber.isEmpty()) return fail(PARAM_ERROR, "缺少登记编号");
        if (!hotels.containsKey(hotelCode)) return fail(NO_HOTEL, "旅馆不存在");
        RecordRec record = newRecord("checkPhoto", serialNumber, hotelCode, user);
        copyParams(r, record, "infoSource", "clientVersion");
        record.fileIds.add(storeFile(photo, "checkPhoto", hotelCode, user).id);
        records.add(record);
        return ok(serialNumber);
    }

    /** A log file; with a session it counts for the user's hotel. */
    private Map<String, Object> addFile(AlRequest r, UserRec user) {
        AlRequest.FilePart part = r.file(null);
        if (part == null) return fail(PARAM_ERROR, "未上传文件");
        FileRec file = storeFile(part, "file", user != null ? user.seed.hotelCode : null, user);
        return ok(map(
                "id", file.id, "fileName", file.fileName, "fileType", trim(r.fields.get("fileType")),
                "fileSize", file.data.length, "infoSource", trim(r.fields.get("infoSource")),
                "hotelCode", file.hotelCode, "createTime", file.time));
    }

    private RecordRec newRecord(String kind, String serialNumber, String hotelCode, UserRec user) {
        RecordRec record = new RecordRec();
        record.kind = kind;
        record.serialNumber = serialNumber;
        record.hotelCode = hotelCode;
        record.userId = user.seed.id;
        record.phone = user.seed.phone;
        record.time = now();
        return record;
    }

    private static void copyParams(AlRequest r, RecordRec record, String... names) {
        for (String name : names) {
            String value = r.param(name);
            if (value != null) record.params.put(name, value);
        }
    }

    private FileRec storeFile(AlRequest.FilePart part, String kind, String hotelCode, UserRec user) {
        FileRec file = new FileRec();
        file.id = nextId("F");
        file.kind = kind;
        file.partName = part.name;
        file.fileName = part.fileName;
        file.contentType = part.contentType;
        file.data = part.data;
        file.hotelCode = hotelCode;
        file.userId = user != null ? user.seed.id : null;
        file.phone = user != null ? user.seed.phone : null;
        file.time = now();
        files.put(file.id, file);
        return file;
    }

    // ================= verification without a certificate =================

    private Map<String, Object> addVerification(AlRequest r, UserRec user) {
        if (user.seed.noCertificateCheck != 1) return fail(NO_CHECK_RIGHT, "您未开通无证查验权限");
        AlRequest.FilePart photo = r.file(null);
        String name = trim(r.fields.get("name"));
        String number = trim(r.fields.get("certificateNumber")).toUpperCase(Locale.ROOT);
        if (photo == null) return fail(PARAM_ERROR, "未上传查验照片");
        if (name.isEmpty()) return fail(PARAM_ERROR, "请输入姓名");
        if (number.isEmpty()) return fail(PARAM_ERROR, "请输入身份证号");

        VerificationRec v = new VerificationRec();
        v.id = nextId("V");
        v.serialNumber = nextSerial();
        v.registrarId = user.seed.id;
        v.registrarName = user.seed.name;
        v.name = name;
        v.certificateNumber = number;
        v.phoneNumber = trim(r.fields.get("phoneNumber"));
        v.hotelCode = user.seed.hotelCode;
        v.checkPhoto = storeFile(photo, "verificationPhoto", v.hotelCode, user).id;
        v.commitTime = now();
        v.verificateResult = 0; // 查验中
        // the register decides: the name and ID number pair must be one it holds
        PersonSeed byNumber = null;
        for (PersonSeed person : people) {
            if (person.certificateNumber.equalsIgnoreCase(number)) byNumber = person;
        }
        if (byNumber == null) {
            v.decidedResult = 2;
            v.decidedMessage = "未查询到该身份证号的登记信息";
        } else if (!byNumber.name.equals(name)) {
            v.decidedResult = 2;
            v.decidedMessage = "姓名与身份证号不一致";
        } else {
            v.decidedResult = 1;
            v.decidedMessage = "查验通过";
        }
        verifications.put(v.id, v);
        return ok(verificationJson(v));
    }

    /** Reports the check: the first time it is asked for, the decision of the register becomes the result. */
    private Map<String, Object> verificationResult(AlRequest r, UserRec user) {
        if (user.seed.noCertificateCheck != 1) return fail(NO_CHECK_RIGHT, "您未开通无证查验权限");
        VerificationRec v = ownVerification(r, user);
        if (v == null) return fail(NOT_FOUND, "查验记录不存在");
        if (v.verificateResult == 0) {
            v.verificateResult = v.decidedResult;
            v.verificateMessage = v.decidedMessage;
            v.verificaTime = now();
        }
        return ok(verificationJson(v));
    }

    /** Pass (1) or reject (2) the guest of a decided check; a pass is a check-in at the user's hotel. */
    private Map<String, Object> checkin(AlRequest r, UserRec user) {
        if (user.seed.noCertificateCheck != 1) return fail(NO_CHECK_RIGHT, "您未开通无证查验权限");
        int status = Integer.parseInt(trim(r.param("checkinStatus")));
        VerificationRec v = ownVerification(r, user);
        if (v == null) return fail(NOT_FOUND, "查验记录不存在");
        if (v.verificateResult == 0) return fail(CHECKIN_REFUSED, "查验尚未完成");
        if (v.checkinStatus != null) return fail(ALREADY_DONE, "该查验记录已办理");
        if (status == 1 && v.verificateResult != 1) return fail(CHECKIN_REFUSED, "查验未通过，不能办理入住");
        v.checkinStatus = status;
        v.checkinTime = now();
        if (status == 1) {
            RecordRec record = newRecord("verification", v.serialNumber, v.hotelCode, user);
            record.name = v.name;
            record.certificateNumber = v.certificateNumber;
            record.params.put("verificationId", v.id);
            record.fileIds.add(v.checkPhoto);
            records.add(record);
        }
        return ok(v.id);
    }

    /** The user's check the request's verificationId names, or null. */
    private VerificationRec ownVerification(AlRequest r, UserRec user) {
        VerificationRec v = verifications.get(trim(r.param("verificationId")));
        return v != null && user.seed.id.equals(v.registrarId) ? v : null;
    }

    private Map<String, Object> verificationJson(VerificationRec v) {
        return map(
                "id", v.id, "serialNumber", v.serialNumber, "registrarId", v.registrarId,
                "registrarName", v.registrarName, "name", v.name, "certificateNumber", v.certificateNumber,
                "phoneNumber", v.phoneNumber, "checkPhoto", files.get(v.checkPhoto).fileName,
                "verificateMessage", v.verificateMessage, "commitTime", v.commitTime,
                "verificaTime", v.verificaTime, "verificateResult", v.verificateResult);
    }

    // ================= hotels =================

    private Map<String, Object> addHotel(AlRequest r, UserRec user) {
        String code = trim(r.param("hotelCode"));
        String manager = trim(r.param("managerName"));
        String password = trim(r.param("managerPassword"));
        if (code.isEmpty() || manager.isEmpty() || password.isEmpty()) return fail(PARAM_ERROR, "请填写旅馆代码、管理员和密码");
        HotelSeed hotel = hotels.get(code);
        if (hotel == null || !hotel.hotelManager.equals(manager) || !hotel.managerPassword.equals(password)) {
            return fail(HOTEL_MISMATCH, "旅馆代码、管理员或密码错误");
        }
        if (user.hotels.contains(code)) return fail(HOTEL_ALREADY_BOUND, "该旅馆已绑定");
        user.hotels.add(code);
        return ok(hotelJson(hotel));
    }

    private Map<String, Object> queryHotels(UserRec user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String code : user.hotels) {
            HotelSeed hotel = hotels.get(code);
            if (hotel != null) result.add(hotelJson(hotel));
        }
        return ok(result);
    }

    private Map<String, Object> deleteHotel(AlRequest r, UserRec user) {
        String code = trim(r.param("hotelCode"));
        if (!user.hotels.remove(code)) return fail(HOTEL_NOT_BOUND, "未绑定该旅馆");
        return ok(code);
    }

    /**
     * Per hotel of the user, counted from the records held for it (uploads with a certificate,
     * manual entries, check photos, verified check-ins):
     * totalRegistration = distinct serial numbers; todayCheckin = distinct serial numbers of
     * today's records; todayVistor = distinct guests (ID number, else name) among today's records;
     * totalCheckin = distinct guests among all records; checkinRoom = distinct room numbers in
     * today's certificate contents; totalRoom = the hotel's rooms; todayCheckout = check-outs
     * today, and the app reports none, so it stays 0.
     */
    private Map<String, Object> hotelStatistics(UserRec user) {
        String today = LocalDate.now().toString();
        List<Map<String, Object>> result = new ArrayList<>();
        for (String code : user.hotels) {
            HotelSeed hotel = hotels.get(code);
            if (hotel == null) continue;
            Set<String> serials = new HashSet<>(), todaySerials = new HashSet<>();
            Set<String> guests = new HashSet<>(), todayGuests = new HashSet<>(), todayRooms = new HashSet<>();
            for (RecordRec record : records) {
                if (!code.equals(record.hotelCode)) continue;
                boolean isToday = record.time.startsWith(today);
                String guest = !isEmpty(record.certificateNumber) ? record.certificateNumber
                        : !isEmpty(record.name) ? "name:" + record.name : null;
                serials.add(record.serialNumber);
                if (guest != null) guests.add(guest);
                if (isToday) {
                    todaySerials.add(record.serialNumber);
                    if (guest != null) todayGuests.add(guest);
                    String room = stringOf(record.certificateContent.get("roomNumber"));
                    if (!room.isEmpty()) todayRooms.add(room);
                }
            }
            result.add(map(
                    "hotelName", hotel.hotelName, "checkinRoom", todayRooms.size(),
                    "todayVistor", todayGuests.size(), "todayCheckin", todaySerials.size(), "todayCheckout", 0,
                    "totalRegistration", serials.size(), "totalCheckin", guests.size(),
                    "totalRoom", hotel.totalRoom));
        }
        return ok(result);
    }

    private static Map<String, Object> hotelJson(HotelSeed hotel) {
        return map(
                "hotelName", hotel.hotelName, "hotelCode", hotel.hotelCode, "hotelAddress", hotel.hotelAddress,
                "hotelManager", hotel.hotelManager, "contactNumber", hotel.contactNumber);
    }

    // ================= what tests read (snapshots in JDK types only) =================

    synchronized Object query(String kind, String arg) {
        switch (kind) {
            case "sms": return lastSmsCode.get(arg);
            case "feedback": return copyList(feedback);
            case "positions": return copyList(positions);
            case "records": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (RecordRec rec : records) {
                    out.add(map(
                            "kind", rec.kind, "serialNumber", rec.serialNumber, "hotelCode", rec.hotelCode,
                            "userId", rec.userId, "phone", rec.phone, "time", rec.time, "name", rec.name,
                            "certificateNumber", rec.certificateNumber,
                            "params", new LinkedHashMap<>(rec.params),
                            "certificateContent", new LinkedHashMap<>(rec.certificateContent),
                            "fileIds", new ArrayList<>(rec.fileIds)));
                }
                return out;
            }
            case "drafts": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (DraftRec d : drafts.values()) {
                    Map<String, Object> m = draftJson(d);
                    m.put("photoFileIds", new ArrayList<>(d.photoFileIds));
                    out.add(m);
                }
                return out;
            }
            case "files": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (FileRec f : files.values()) {
                    out.add(map(
                            "id", f.id, "kind", f.kind, "partName", f.partName, "fileName", f.fileName,
                            "contentType", f.contentType, "hotelCode", f.hotelCode, "userId", f.userId,
                            "phone", f.phone, "time", f.time, "data", f.data.clone()));
                }
                return out;
            }
            case "verifications": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (VerificationRec v : verifications.values()) {
                    Map<String, Object> m = verificationJson(v);
                    m.put("checkPhotoFileId", v.checkPhoto);
                    m.put("hotelCode", v.hotelCode);
                    m.put("checkinStatus", v.checkinStatus);
                    m.put("checkinTime", v.checkinTime);
                    out.add(m);
                }
                return out;
            }
            case "hotels": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (HotelSeed h : hotels.values()) {
                    Map<String, Object> m = hotelJson(h);
                    m.put("totalRoom", h.totalRoom);
                    List<String> boundTo = new ArrayList<>();
                    for (UserRec u : usersByPhone.values()) {
                        if (u.hotels.contains(h.hotelCode)) boundTo.add(u.seed.phone);
                    }
                    m.put("boundTo", boundTo);
                    out.add(m);
                }
                return out;
            }
            default:
                throw new IllegalArgumentException("nothing held under " + kind);
        }
    }

    private static List<Map<String, Object>> copyList(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }

    // ================= helpers =================

    private String nextId(String prefix) {
        return prefix + (++sequence);
    }

    private String nextSerial() {
        return LocalDateTime.now().format(SERIAL_TIME) + String.format("%04d", (++sequence) % 10000);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static LocalDateTime parseTime(String text) {
        if (text == null) return null;
        try {
            return LocalDateTime.parse(text.trim(), TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String stringOf(Object o) {
        return o == null ? "" : String.valueOf(o).trim();
    }

    /** A JSON object as a map of its members (primitives as strings); null when it is not one. */
    private Map<String, Object> jsonObject(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) return null;
            Map<String, Object> map = new LinkedHashMap<>();
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                JsonElement value = member.getValue();
                map.put(member.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return map;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private <T> T seed(String name, Type type) {
        try (InputStream in = resource(name)) {
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + SEED_DIR + name, e);
        }
    }

    private static byte[] resourceBytes(String name) {
        try (InputStream in = resource(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED_DIR + name, e);
        }
    }

    private static InputStream resource(String name) {
        InputStream in = AlBackend.class.getResourceAsStream(SEED_DIR + name);
        if (in == null) throw new IllegalStateException(SEED_DIR + name + " is not on the class path");
        return in;
    }

    /** Lowercase hex MD5, as util/Md5Utils computes it for the downloaded apk. */
    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
