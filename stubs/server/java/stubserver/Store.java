/*
 * Stand-in for the app's API server, its data side: the in-memory state (seeded from stubs/server/data/seed.json,
 * never written back) and one method per /stormcancer/api/NAME endpoint. StubServer calls it under its lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the whole data set as one Gson JsonObject of named arrays (patients, articles, messages,
 * plans, records, collects, doctors, categories, uploads and the screening lists) plus a version
 * object, and answers each endpoint by reading or changing those arrays in place. call() checks
 * the request token against token(), keeps the multipart file in two fields for img(), and then
 * runs the handler registered under the endpoint name in the api map. Each handler gets the
 * decoded params and returns a reply built by ok() or fail(). Paged lists go out as deep copies,
 * and patients go out through pub() or plan(). New ids for patients, plans and uploads all come
 * from the one counter seq. The file fields are per-call state, so calls must not overlap.
 */
class Store {
    /**
     * Page size for page(): pageNo=3 gives elements 20 to 29 of a list.
     */
    static final int ROWS = 10;
    /**
     * The doctor kinds, in the order getMyDoctor adds them to its reply, each as its own paged
     * list.
     */
    static final String[] KINDS = {"familyDoctor", "generalPractitioner", "specialist"};
    /**
     * Matches indexed form keys such as drugTherapieList[2].dose: group 1 is the index and group 2
     * the field name, which insertFollowUpPlan folds into one object per index.
     */
    static final Pattern DRUG = Pattern.compile("drugTherapieList\\[(\\d+)\\]\\.(\\w+)");
    /**
     * Group 1 is the article id that get() looks up; \w+ admits only letters, digits and
     * underscores, so an id with other characters gets no page.
     */
    static final Pattern PAGE = Pattern.compile("/stormcancer/article/(\\w+)\\.html");

    /**
     * The live data that handlers change in place; StubServer.state() hands out this same object.
     */
    final JsonObject state;
    /**
     * Folder holding seed.json and the img and apk files that get() serves.
     */
    private final Path data;
    private final Map<String, Function<Map<String, String>, JsonObject>> api = new HashMap<>();
    /**
     * Uploaded bytes, keyed by the path that img() returns; they exist only in memory.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Shared id counter, pre-incremented, so the first new id is 101 (p101, f102, u103 and so on,
     * in call order).
     */
    private int seq = 100;
    // the file part of the upload being handled
    private String fileName;
    private byte[] file;

    Store(Path data) throws IOException {
        this.data = data;
        // The seed must be a JSON object; otherwise getAsJsonObject throws and the server does not
        // start.
        state = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        api.put("patientLogin", this::patientLogin);
        api.put("patientRegist", this::patientRegist);
        api.put("forgetPassword", this::forgetPassword);
        api.put("findPatientById", this::findPatientById);
        api.put("img", this::img);
        api.put("patientFolder", this::patientFolder);
        api.put("patientIndex", this::patientIndex);
        api.put("getNewsGategory", this::getNewsGategory);
        api.put("getArticles", this::getArticles);
        api.put("getArticle", this::getArticle);
        api.put("collect", this::collect);
        api.put("myCollect", this::myCollect);
        api.put("messageList", this::messageList);
        api.put("message", this::message);
        api.put("deleteMessage", this::deleteMessage);
        api.put("getMyDoctor", this::getMyDoctor);
        api.put("getFollowUpPlanList", this::getFollowUpPlanList);
        api.put("insertFollowUpPlan", this::insertFollowUpPlan);
        api.put("getFollowUpPlan", this::getFollowUpPlan);
        api.put("myFollowUpRecord", this::myFollowUpRecord);
        api.put("getFollowUpRecord", this::getFollowUpRecord);
        api.put("myTask", this::myTask);
        api.put("getVersion", this::getVersion);
        // Both screening endpoints share save() and differ only in the array they append to.
        api.put("savaLung", p -> save("lungScreenings", p));
        api.put("savaRectum", p -> save("rectumScreenings", p));
    }

    /** The reply of endpoint NAME, or null when there is no such endpoint. */
    JsonObject call(String name, Map<String, String> p, String fileName, byte[] file) {
        // Unknown names are checked before the token, so they give null (a 404 in StubServer)
        // rather than a token failure.
        if (!api.containsKey(name)) {
            return null;
        }
        // A missing token gives null, which equals nothing, so it fails. The digest covers every
        // other param, so any added, dropped or changed param also fails.
        if (!token(p).equals(p.get("token"))) {
            return fail("token验证失败");
        }
        // Set on every call; non-multipart requests pass null, so a file from an earlier request
        // is never seen again.
        this.fileName = fileName;
        this.file = file;
        return api.get(name).apply(p);
    }

    /** What a plain GET of PATH serves: an upload, an article page or a seed image; null when none. */
    byte[] get(String path) throws IOException {
        // Uploads are looked up first, so an upload path shadows any other rule.
        if (files.containsKey(path)) {
            return files.get(path);
        }
        Matcher m = PAGE.matcher(path);
        // The page is built on each request from the article's title, image and content, put into
        // the HTML as they stand.
        JsonObject a = m.matches() ? find("articles", m.group(1)) : null;
        if (a != null) {
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head><body><h1>"
                    + s(a, "title") + "</h1><img src=\"" + s(a, "image") + "\"><p>" + s(a, "content") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/stormcancer/img/") || path.startsWith("/stormcancer/apk/")) {
            // substring(13) drops "/stormcancer/" (13 characters), so /stormcancer/img/a.png reads
            // data/img/a.png.
            Path f = data.resolve(path.substring(13));
            if (Files.isRegularFile(f)) {
                return Files.readAllBytes(f);
            }
        }
        return null;
    }

    // the token rule: MD5 of the params but token, sorted by key, joined as k1=v1&k2=v2
    static String token(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("token")) {
                // For params {b=2, a=1, token=x} this builds "a=1&b=2": the TreeMap sorts the keys
                // and the token is skipped.
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros to 32 hex digits, because BigInteger drops leading
            // zero bytes of the digest.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    JsonObject patientLogin(Map<String, String> p) {
        JsonObject x = byMobile(p.get("mobile"));
        // An unknown mobile and a wrong password give the same reply; a stored patient without a
        // password compares as "" to the request.
        if (x == null || !s(x, "password").equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        JsonObject r = ok("登录成功");
        r.add("patient", pub(x));
        return r;
    }

    JsonObject patientRegist(Map<String, String> p) {
        // Duplicates are judged by mobile only. A request without mobile matches no patient (null
        // equals nothing), so it registers.
        if (byMobile(p.get("mobile")) != null) {
            return fail("该手机号已注册");
        }
        JsonObject x = new JsonObject();
        x.addProperty("id", "p" + ++seq);
        for (String k : new String[]{"name", "mobile", "password", "address", "cardId"}) {
            // Fields that are not sent are stored as "".
            x.addProperty(k, v(p, k));
        }
        x.addProperty("img", "");
        x.addProperty("sex", "");
        // A new patient has no doctors, so getMyDoctor gives empty lists for it.
        x.add("doctorIds", new JsonArray());
        arr("patients").add(x);
        return ok("注册成功");
    }

    JsonObject forgetPassword(Map<String, String> p) {
        JsonObject x = byMobile(p.get("mobile"));
        if (x == null) {
            return fail("该手机号未注册");
        }
        // Only the mobile must match; the new password replaces the old one with no further check.
        x.addProperty("password", v(p, "newPassword"));
        return ok("密码修改成功");
    }

    JsonObject findPatientById(Map<String, String> p) {
        JsonObject x = find("patients", p.get("patientId"));
        if (x == null) {
            return fail("用户不存在");
        }
        JsonObject r = ok("获取成功");
        r.add("patient", pub(x));
        return r;
    }

    JsonObject img(Map<String, String> p) {
        if (file == null) {
            return fail("没有收到图片");
        }
        // Keeps the client's extension. With seq at 105, "me.jpg" becomes
        // /stormcancer/upload/u106.jpg. A name without a dot gets no extension, which type()
        // serves as octet-stream.
        int dot = fileName.lastIndexOf('.');
        String path = "/stormcancer/upload/u" + ++seq + (dot >= 0 ? fileName.substring(dot) : "");
        files.put(path, file);
        JsonObject u = new JsonObject();
        u.addProperty("path", path);
        u.addProperty("patientId", v(p, "patientId"));
        u.addProperty("fileName", fileName);
        u.addProperty("size", file.length);
        // Only the metadata enters state; the bytes live in files.
        arr("uploads").add(u);
        JsonObject r = ok("上传成功");
        // The app gets the stored path back; patientFolder later stores whatever img value the app
        // sends.
        r.addProperty("userImg", path);
        return r;
    }

    JsonObject patientFolder(Map<String, String> p) {
        JsonObject x = find("patients", p.get("patientId"));
        if (x == null) {
            return fail("用户不存在");
        }
        for (String k : new String[]{"img", "name", "cardId", "sex"}) {
            // Only keys that are sent are changed; a key sent with an empty value sets "".
            if (p.containsKey(k)) {
                x.addProperty(k, p.get(k));
            }
        }
        return ok("修改成功");
    }

    JsonObject patientIndex(Map<String, String> p) {
        JsonArray carousel = new JsonArray();
        for (JsonElement a : arr("articles")) {
            // Every article needs a boolean featured; a missing one throws, which StubServer
            // answers with a 500.
            if (a.getAsJsonObject().get("featured").getAsBoolean()) {
                JsonObject t = new JsonObject();
                t.addProperty("id", s(a, "id"));
                t.addProperty("image", s(a, "image"));
                carousel.add(t);
            }
        }
        int unread = 0;
        for (JsonElement m : mine("messages", p)) {
            // Counts only messages whose isRead is exactly "0"; message() sets it to "1", lowering
            // this count.
            unread += s(m, "isRead").equals("0") ? 1 : 0;
        }
        JsonObject r = ok("获取成功");
        // The article list is paged by pageNo, but the carousel always lists every featured
        // article.
        r.add("articles", page(list(arr("articles")), p));
        r.add("carousel", carousel);
        r.addProperty("total", String.valueOf(unread));
        return r;
    }

    JsonObject getNewsGategory(Map<String, String> p) {
        JsonObject r = ok("获取成功");
        r.add("newsGategory", page(list(arr("categories")), p));
        return r;
    }

    JsonObject getArticles(Map<String, String> p) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement a : arr("articles")) {
            // A request without categoryId matches no article and gives an empty list.
            if (s(a, "categoryId").equals(p.get("categoryId"))) {
                l.add(a);
            }
        }
        JsonObject r = ok("获取成功");
        r.add("articles", page(l, p));
        return r;
    }

    JsonObject getArticle(Map<String, String> p) {
        JsonObject a = find("articles", p.get("articleId"));
        if (a == null) {
            return fail("文章不存在");
        }
        JsonObject r = ok("获取成功");
        r.addProperty("url", "/article/" + s(a, "id") + ".html");
        // collected() gives the index of the patient's bookmark, or -1 if there is none.
        r.addProperty("collectstate", collected(p) >= 0 ? "1" : "0");
        return r;
    }

    JsonObject collect(Map<String, String> p) {
        if (find("articles", p.get("articleId")) == null) {
            return fail("文章不存在");
        }
        int i = collected(p);
        // state "1" adds a bookmark; any other value, or none, removes it.
        if ("1".equals(p.get("state"))) {
            // Adds only if absent, so each patient and article pair is stored at most once and
            // repeated calls still report success.
            if (i < 0) {
                JsonObject c = new JsonObject();
                c.addProperty("patientId", v(p, "patientId"));
                c.addProperty("articleId", v(p, "articleId"));
                arr("collects").add(c);
            }
            return ok("收藏成功");
        }
        if (i >= 0) {
            // i indexes the same collects array that collected() just scanned, with nothing
            // changed in between.
            arr("collects").remove(i);
        }
        return ok("已取消收藏");
    }

    JsonObject myCollect(Map<String, String> p) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement c : mine("collects", p)) {
            // Inserting at the front lists the newest bookmarks first.
            l.add(0, find("articles", s(c, "articleId")));
        }
        JsonObject r = ok("获取成功");
        r.add("articleList", page(l, p));
        return r;
    }

    JsonObject messageList(Map<String, String> p) {
        List<JsonElement> l = mine("messages", p);
        // Sorts newest first by plain string comparison of updateDate, which is chronological only
        // for fixed-width formats. mine() returns a new list, so the stored order is untouched.
        l.sort((a, b) -> s(b, "updateDate").compareTo(s(a, "updateDate")));
        JsonObject r = ok("获取成功");
        r.add("oaNotifieList", page(l, p));
        return r;
    }

    JsonObject message(Map<String, String> p) {
        // Looked up by id alone, with no patient check. The stored message is marked read, which
        // changes later unread totals.
        JsonObject m = find("messages", p.get("oaNotifyId"));
        if (m == null) {
            return fail("消息不存在");
        }
        m.addProperty("isRead", "1");
        JsonObject r = ok("获取成功");
        r.add("oaNotify", m.deepCopy());
        return r;
    }

    JsonObject deleteMessage(Map<String, String> p) {
        JsonObject m = find("messages", p.get("oaNotifyId"));
        // Unlike message(), deleting also requires the message to belong to the given patient.
        if (m == null || !s(m, "patientId").equals(p.get("patientId"))) {
            return fail("消息不存在");
        }
        arr("messages").remove(m);
        return ok("删除成功");
    }

    JsonObject getMyDoctor(Map<String, String> p) {
        JsonObject x = find("patients", p.get("patientId"));
        // An unknown patient gets empty lists for every kind rather than a failure.
        JsonArray ids = x == null ? new JsonArray() : x.getAsJsonArray("doctorIds");
        JsonObject r = ok("获取成功");
        for (String kind : KINDS) {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement d : arr("doctors")) {
                // JsonArray.contains compares JSON values, so an entry in doctorIds must have the
                // same JSON type as the doctor's id: "7" and 7 do not match.
                if (s(d, "kind").equals(kind) && ids.contains(d.getAsJsonObject().get("id"))) {
                    l.add(d);
                }
            }
            // Every kind is paged with the same pageNo.
            r.add(kind, page(l, p));
        }
        return r;
    }

    JsonObject getFollowUpPlanList(Map<String, String> p) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement f : mine("plans", p)) {
            // Front insertion puts the newest plans first.
            l.add(0, plan(f.getAsJsonObject()));
        }
        JsonObject r = ok("获取成功");
        r.add("followUpPlanList", page(l, p));
        return r;
    }

    JsonObject insertFollowUpPlan(Map<String, String> p) {
        // This endpoint names the patient by patient.id, not patientId.
        if (find("patients", p.get("patient.id")) == null) {
            return fail("用户不存在");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", "f" + ++seq);
        f.addProperty("patientId", p.get("patient.id"));
        f.addProperty("state", "0");
        f.addProperty("type", "1");
        for (String k : new String[]{"patientName", "projectBeginDate", "tel", "address", "remarks", "temperature", "pulseRate",
                "respiratoryRate", "ache", "untowardEffect", "stupefacient"}) {
            if (p.containsKey(k)) {
                f.addProperty(k, p.get(k));
            }
        }
        // Takes the first listed name that matches some doctor, and for that name the first such
        // doctor in the array. With "Li, Wang" and both known, Li's id is stored, because
        // has("doctorId") blocks later matches.
        for (String name : v(p, "doctorNames").split(",")) {
            for (JsonElement d : arr("doctors")) {
                if (!f.has("doctorId") && s(d, "name").equals(name.trim())) {
                    f.addProperty("doctorId", s(d, "id"));
                }
            }
        }
        // Keyed by the integer index, so [10] sorts after [2] (string order would not). Gaps
        // collapse: indices 0 and 5 give a two-element list.
        TreeMap<Integer, JsonObject> drugs = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = DRUG.matcher(e.getKey());
            if (m.matches()) {
                // An index too large for an int makes Integer.valueOf throw, which becomes a 500.
                drugs.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new JsonObject()).addProperty(m.group(2), e.getValue());
            }
        }
        JsonArray list = new JsonArray();
        drugs.values().forEach(list::add);
        f.add("drugTherapieList", list);
        arr("plans").add(f);
        return ok("预约成功");
    }

    JsonObject getFollowUpPlan(Map<String, String> p) {
        JsonObject f = find("plans", p.get("followUpPlanId"));
        if (f == null) {
            return fail("随访计划不存在");
        }
        JsonObject r = ok("获取成功");
        r.add("followUpPlan", plan(f));
        return r;
    }

    JsonObject myFollowUpRecord(Map<String, String> p) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement rec : arr("records")) {
            JsonObject f = find("plans", s(rec, "followUpPlanId"));
            // Records belong to a patient through their plan's patientId; a record whose plan is
            // missing is skipped.
            if (f != null && s(f, "patientId").equals(p.get("patientId"))) {
                l.add(0, record(rec.getAsJsonObject()));
            }
        }
        JsonObject r = ok("获取成功");
        r.add("followUpRecordList", page(l, p));
        return r;
    }

    JsonObject getFollowUpRecord(Map<String, String> p) {
        JsonObject rec = find("records", p.get("followUpRecordId"));
        if (rec == null) {
            return fail("随访记录不存在");
        }
        JsonObject r = ok("获取成功");
        r.add("followUpRecord", record(rec));
        return r;
    }

    // the patient's tasks from the server's today on, nearest first
    JsonObject myTask(Map<String, String> p) {
        List<JsonElement> l = mine("plans", p);
        // LocalDate.toString gives yyyy-MM-dd, so the string comparisons below order dates
        // correctly only when projectBeginDate starts in that form. Plans dated today are kept,
        // since only dates before today compare lower.
        String today = LocalDate.now().toString();
        l.removeIf(f -> s(f, "projectBeginDate").compareTo(today) < 0);
        l.sort((a, b) -> s(a, "projectBeginDate").compareTo(s(b, "projectBeginDate")));
        JsonArray tasks = new JsonArray();
        for (JsonElement f : l) {
            JsonObject t = new JsonObject();
            t.addProperty("date", s(f, "projectBeginDate"));
            // A plan without remarks gives the label alone.
            t.addProperty("describe", "随访：" + s(f, "remarks"));
            tasks.add(t);
        }
        JsonObject r = ok("获取成功");
        r.add("taskTimes", tasks);
        return r;
    }

    // the latest version of the app: its code, name and where to download it
    JsonObject getVersion(Map<String, String> p) {
        JsonObject r = ok("获取成功");
        // Copies every member of the version object into the reply as the same stored elements. A
        // member named state, msg or message would replace the reply's own.
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("version").entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    JsonObject save(String key, Map<String, String> p) {
        JsonObject q = new JsonObject();
        // Stores every param except the token, in key order, with no check of the patient or of
        // the fields.
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("token")) {
                q.addProperty(e.getKey(), e.getValue());
            }
        }
        arr(key).add(q);
        return ok("提交成功");
    }

    // a plan as the app reads it: with its doctor and patient
    JsonObject plan(JsonObject f) {
        // Works on a copy so the doctor and patient it attaches never enter state; an unknown
        // doctorId just leaves out doctor.
        JsonObject o = f.deepCopy();
        JsonObject d = find("doctors", s(f, "doctorId"));
        if (d != null) {
            o.add("doctor", d.deepCopy());
        }
        o.add("patient", pub(find("patients", s(f, "patientId"))));
        return o;
    }

    JsonObject record(JsonObject rec) {
        JsonObject o = new JsonObject();
        // The reply carries only the record's id and its expanded plan, not the record's other
        // stored fields.
        o.addProperty("id", s(rec, "id"));
        o.add("followUpPlan", plan(find("plans", s(rec, "followUpPlanId"))));
        return o;
    }

    // a patient as the app reads it: without password and doctor ids
    static JsonObject pub(JsonObject x) {
        // Removes fields from a copy, so the stored patient keeps its password and doctor ids.
        JsonObject o = x.deepCopy();
        o.remove("password");
        o.remove("doctorIds");
        return o;
    }

    int collected(Map<String, String> p) {
        JsonArray c = arr("collects");
        for (int i = 0; i < c.size(); i++) {
            if (s(c.get(i), "patientId").equals(p.get("patientId")) && s(c.get(i), "articleId").equals(p.get("articleId"))) {
                return i;
            }
        }
        return -1;
    }

    JsonObject byMobile(String mobile) {
        for (JsonElement x : arr("patients")) {
            // The first patient with this mobile; a null mobile matches none.
            if (s(x, "mobile").equals(mobile)) {
                return x.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject find(String key, String id) {
        for (JsonElement e : arr(key)) {
            // Compares by getAsString, so a numeric id 5 matches "5"; a null id matches nothing.
            if (s(e, "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // the elements of KEY that belong to the patient named by patientId
    List<JsonElement> mine(String key, Map<String, String> p) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            // A request without patientId matches nothing, because "".equals(null) is false.
            if (s(e, "patientId").equals(p.get("patientId"))) {
                l.add(e);
            }
        }
        return l;
    }

    JsonArray arr(String key) {
        // A key absent from the seed gives null here, and the calling handler throws; every array
        // a handler uses must exist in seed.json.
        return state.getAsJsonArray(key);
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        // Copies only the references; page() makes the deep copies.
        a.forEach(l::add);
        return l;
    }

    // page pageNo (from 1, absent = 1) of L, ROWS a page
    static JsonArray page(List<JsonElement> l, Map<String, String> p) {
        // An absent or empty pageNo means page 1. With 25 items, pageNo=2 gives 10 to 19, pageNo=3
        // gives 20 to 24, and pageNo=4 starts at 30 and gives an empty array. pageNo 0 or below
        // makes from negative, so subList throws (a 500). A non-number makes parseInt throw.
        int from = (v(p, "pageNo").isEmpty() ? 0 : Integer.parseInt(p.get("pageNo")) - 1) * ROWS;
        JsonArray a = new JsonArray();
        for (JsonElement e : from < l.size() ? l.subList(from, Math.min(from + ROWS, l.size())) : Collections.<JsonElement>emptyList()) {
            a.add(e.deepCopy());
        }
        return a;
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        // A missing key or JSON null reads as "". A nested object or array makes getAsString
        // throw.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String v(Map<String, String> p, String key) {
        // Gives "" instead of null for absent params.
        return p.containsKey(key) ? p.get(key) : "";
    }

    static JsonObject ok(String msg) {
        return reply("1", msg);
    }

    static JsonObject fail(String msg) {
        return reply("0", msg);
    }

    static JsonObject reply(String state, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("state", state);
        r.addProperty("msg", msg);
        // The same text goes under both msg and message.
        r.addProperty("message", msg);
        return r;
    }
}
