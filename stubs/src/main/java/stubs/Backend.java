/*
 * A stand-in for the app's backend, for running and testing the app on this machine: the state and
 * the endpoints of /api/app/*. Start data comes from stub-data.json; every change stays in memory.
 * StubServer does the HTTP/WebSocket plumbing and calls in here under one lock.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Supplier;

final class Backend {
    /** A refusal, answered as {r:0, msg}. */
    static final class Fail extends RuntimeException { Fail(String msg) { super(msg); } }
    /** A success, answered as {r:1, msg, data}. */
    record Res(Object data, String msg) {}
    /** Sends {channel:"driver-mission", type, payload} to the driver's subscribed sockets. */
    interface Pusher { void push(String type, Map<String, String> payload); }

    static final ObjectMapper M = new ObjectMapper();
    private record Login(String mobile, String code, long until) {}
    private final ObjectNode data, driver;
    private final Supplier<String> base;
    private final Pusher pusher;
    private final List<ObjectNode> offices, stations, deliveries, alerts, txs, places, locations = new ArrayList<>();
    private final Map<String, Login> logins = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();   // mobile key -> last code
    private final Set<String> tokens = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();                 // stored signature images
    /** Offers to the driver: {id, deliveryId, kind: assign|auto, state: pending|accepted|rejected|withdrawn}. */
    private final Map<String, ObjectNode> offers = new LinkedHashMap<>(), meters = new LinkedHashMap<>();
    private final Random rnd = new Random();
    private int seq = 1000;
    private boolean working;
    private String workingId, stationId, driverStationId;
    private long workStart;
    private List<String> workOffices = List.of();

    Backend(ObjectNode data, Supplier<String> base, Pusher pusher) {
        this.data = data; this.base = base; this.pusher = pusher;
        driver = (ObjectNode) data.get("driver");
        offices = list("offices"); stations = list("stations"); deliveries = list("deliveries");
        alerts = list("alerts"); txs = list("transactions"); places = list("places");
        long now = System.currentTimeMillis();
        for (ObjectNode s : stations) for (JsonNode dr : s.get("drivers")) ((ObjectNode) dr).put("_at", now - dr.path("waitedMin").asLong() * 60000);
        for (ObjectNode d : deliveries) {   // compact data form -> Delivery2DTO shape, plus "_" internal fields
            String step = t(d, "step");
            d.set("serviceType", pair(t(d, "serviceType"), data.path("serviceTypes").path(t(d, "serviceType")).asText()));
            setStep(d, step);
            ObjectNode tr = find(offices, t(d, "transporter"));
            d.set("transporter", obj("id", id(tr), "name", t(tr, "name"), "mobile", t(tr, "mobile")));
            d.put("version", d.path("version").asInt(3));
            for (String k : new String[]{"basePrice", "stage", "score"}) d.set("_" + k, d.remove(k));
            if (!d.has("content")) d.putObject("content");
            int i = 0;
            for (JsonNode a : d.withArray("toLocations")) {
                ((ObjectNode) a).put("d2AddrId", id(d) + "-a" + (++i));
                if (!a.has("signReceiptSuccess")) ((ObjectNode) a).put("signReceiptSuccess", false);
            }
            if (!step.equals("finddr")) { d.put("_mine", true); d.set("driver", driverPerson()); }
            if (step.equals("fin") && !d.has("finishReason")) d.set("finishReason", data.get("finishReason").deepCopy());
            reprice(d);
        }
    }

    private List<ObjectNode> list(String key) {
        List<ObjectNode> l = new ArrayList<>();
        data.get(key).forEach(n -> l.add((ObjectNode) n));
        return l;
    }

    boolean known(String token) { return token != null && tokens.contains(token); }

    String lastCode(String mobile) { return lastCodes.get(mkey(mobile)); }

    /** One endpoint (path after /api/app/); null when the stand-in does not serve it. */
    Res call(String path, String token, JsonNode q) {
        return switch (path) {
            case "account/login" -> login(q);
            case "account/confirm" -> confirmLogin(q);
            case "account/logout" -> { tokens.remove(token); yield new Res("ok", ""); }
            case "android/check-version" -> checkVersion(q);
            case "profile/info" -> new Res(profileInfo(), "");
            case "profile/edit" -> profileEdit();
            case "profile/edit/save" -> profileSave(q);
            case "slider/home/all" -> sliders();
            case "generalmessage/list" -> new Res(page(alerts, num(q, 0, "pageIndex", "page"), num(q, 20, "pageSize", "size")), "");
            case "generalmessage/confirm" -> { must(find(alerts, str(q, "id")), "پیام یافت نشد").put("userNeedConfirm", false); yield new Res("ok", ""); }
            case "gis/function/search" -> gisSearch(q);
            case "mission/driver/status" -> new Res(workState("running"), "");
            case "mission/driver/start" -> start(q);
            case "mission/driver/finish" -> finish();
            case "mission/driver/station/report" -> stationReport();
            case "mission/driver/station/arrive" -> arrive(q);
            case "mission/driver/station/leave" -> leave();
            case "mission/driver/station/status/v2" -> new Res(stationStatus(), "");
            case "mission/driver/location/insert" -> location(q);
            case "mission/driver/transporter/mylist" -> myOffices(q);
            case "mission/driver/transporter/status/edit" -> officeStatus(q);
            case "wallet/billing/transactions" -> transactions(q);
            case "wallet/charge/request" -> charge(q);
            case "delivery2/driver/delivery/list" -> deliveryList(q);
            case "delivery2/driver/delivery/list/new-assign" -> newAssign();
            case "delivery2/driver/delivery/info" -> new Res(view(visible(str(q, "deliveryId", "id"))), "");
            case "delivery2/driver/delivery/confirm" -> confirmOffer(q);
            case "delivery2/driver/delivery/action" -> action(q, token);
            case "delivery2/driver/delivery/packet/confirm" -> packetConfirm(q);
            case "delivery2/driver/delivery/fee/calculate/update" -> feeUpdate(q);
            case "delivery2/driver/payment/all" -> cashPayment(q);
            case "autoassign/listen/record" -> autoRecord(q);
            case "autoassign/accept" -> autoAccept(q);
            case "taximeter/update" -> meterUpdate(q);
            case "taximeter/info" -> new Res(meterView(meter(str(q, "id"))), "");
            default -> null;
        };
    }

    // ---- sign-in, version, profile ----

    private Res login(JsonNode q) {
        String mobile = str(q, "mobile", "txtSerial");
        if (mobile == null || mobile.isBlank()) throw new Fail("شماره موبایل را وارد کنید");
        if (!mkey(mobile).equals(mkey(t(driver, "mobile")))) throw new Fail("راننده‌ای با این شماره ثبت نشده است");
        int secs = data.path("loginCodeSeconds").asInt(120);
        String code = String.format("%04d", rnd.nextInt(10000)), id = next("lg-");
        logins.put(id, new Login(mkey(mobile), code, System.currentTimeMillis() + secs * 1000L));
        lastCodes.put(mkey(mobile), code);
        System.out.println("[stub] SMS code for " + mobile + ": " + code);
        return new Res(obj("id", id, "time", secs), "کد تایید ارسال شد");
    }

    private Res confirmLogin(JsonNode q) {
        Login l = logins.get(t(q, "id"));
        if (l == null) throw new Fail("درخواست ورود یافت نشد");
        if (System.currentTimeMillis() > l.until()) throw new Fail("کد منقضی شده است");
        if (!l.code().equals(str(q, "code"))) throw new Fail("کد نادرست است");
        logins.remove(t(q, "id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return new Res(obj("token", token), "خوش آمدید");
    }

    private Res checkVersion(JsonNode q) {
        JsonNode v = data.get("appVersion");
        boolean valid = num(q, 0, "currentVersionId", "versionCode") >= v.get("newVersionCode").asInt();
        return new Res(obj("newVersion", t(v, "newVersion"), "currentVersion", str(q, "currentVersion"), "currentVersionValid", valid,
                "newVersionUrl", base.get() + "/download/" + t(v, "apkName"), "appName", t(v, "appName"), "apkName", t(v, "apkName"),
                "showDownloadWebPage", false), valid ? "" : "نسخه جدید " + t(v, "newVersion") + " را نصب کنید");
    }

    private ObjectNode profileInfo() {
        return obj("name", fullName(), "imageUrl", url(str(driver, "imageUrl")), "active", true, "mobile", t(driver, "mobile"),
                "credit", credit(), "roleDriver", true, "driverWorkingActive", working);
    }

    private static final String[] PROFILE = {"name", "lastName", "naCode", "postalCode", "address", "genderType", "birthDate", "email"};

    private Res profileEdit() {
        ObjectNode info = obj("id", id(driver), "userId", id(driver), "mobile", t(driver, "mobile"));
        for (String k : PROFILE) if (driver.hasNonNull(k)) info.set(k, driver.get(k).deepCopy());
        boolean ok = !t(driver, "name").isBlank() && !t(driver, "lastName").isBlank() && !t(driver, "naCode").isBlank();
        info.put("isProfileInfoOK", ok).put("profileInfoOK", ok);   // the name depends on the app's Jackson setup
        return new Res(obj("info", info, "param", obj("imageUrl", url(str(driver, "imageUrl")))), "");
    }

    private Res profileSave(JsonNode q) {
        if (t(q, "name").isBlank() || t(q, "lastName").isBlank()) throw new Fail("نام و نام خانوادگی را وارد کنید");
        if (!t(q, "naCode").matches("(\\d{10})?")) throw new Fail("کد ملی باید ۱۰ رقم باشد");
        if (!t(q, "mobile").isBlank() && !mkey(t(q, "mobile")).equals(mkey(t(driver, "mobile")))) throw new Fail("شماره موبایل قابل تغییر نیست");
        for (String k : PROFILE) if (q.hasNonNull(k)) driver.set(k, q.get(k).deepCopy());
        return new Res("اطلاعات ذخیره شد", "اطلاعات ذخیره شد");
    }

    // ---- home, gis, wallet ----

    private Res sliders() {
        ArrayNode rows = M.createArrayNode();
        for (JsonNode s : data.get("sliders")) rows.add(((ObjectNode) s.deepCopy()).put("imageUrl", url(t(s, "imageUrl"))));
        return new Res(obj("rows", rows), "");
    }

    private Res gisSearch(JsonNode q) {
        String term = Objects.toString(str(q, "term", "query"), "").trim().toLowerCase();
        if (term.isEmpty()) throw new Fail("عبارت جستجو را وارد کنید");
        double lat = q.path("lat").asDouble(), lng = q.path("lng").asDouble();
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode p : places) {
            String hay = (t(p, "title") + " " + t(p, "address") + " " + t(p, "neighbourhood") + " " + t(p, "region")).toLowerCase();
            if (hay.contains(term)) hits.add(p);
        }
        if (lat != 0 || lng != 0) hits.sort(Comparator.comparingDouble(p ->
                Math.hypot(p.path("location").path("y").asDouble() - lat, p.path("location").path("x").asDouble() - lng)));
        return new Res(obj("count", hits.size(), "items", hits), "");
    }

    private long credit() {   // the wallet balance: the sum of the successful transactions
        long c = 0;
        for (JsonNode x : txs) if (x.path("success").asBoolean()) c += x.path("sign").asLong() * x.path("amount").asLong();
        return c;
    }

    private Res transactions(JsonNode q) {
        ObjectNode p = page(txs, num(q, 0, "pageIndex"), num(q, 20, "pageSize")), pg = (ObjectNode) p.get("pagination");
        p.set("totalRows", pg.get("totalRows")); p.set("pageIndex", pg.get("pageIndex")); p.set("pageSize", pg.get("pageSize"));
        return new Res(p, "");
    }

    private Res charge(JsonNode q) {   // billing stand-in: the request stays unpaid, the credit never changes
        long price = q.path("price").asLong();
        if (price < 10000) throw new Fail("مبلغ نامعتبر است (حداقل ۱۰٬۰۰۰ ریال)");
        String id = next("pay-");
        txs.add(0, obj("id", id, "typeName", "شارژ کیف پول", "detail", "پرداخت نشده", "success", false,
                "amount", price, "sign", 1).setAll(time(System.currentTimeMillis())));
        return new Res(obj("url", base.get() + "/pay/" + id), "");
    }

    // ---- working shift, stations, location, offices ----

    private ObjectNode workState(String flag) {
        ObjectNode r = obj(flag, working);
        if (!working) return r;
        long min = (System.currentTimeMillis() - workStart) / 60000;
        r.set("transporter", officePerson(find(offices, workOffices.get(0))));
        return r.put("totalTime", String.format("%02d:%02d", min / 60, min % 60)).put("currentWorkingId", workingId);
    }

    private Res start(JsonNode q) {
        List<String> ids = new ArrayList<>();
        (q.has("transporters") ? q.get("transporters") : q.path("officeIds")).forEach(n -> ids.add(n.asText()));
        if (ids.isEmpty()) throw new Fail("دفتر پیک / آژانس را انتخاب نمایید");
        for (String id : ids)
            if (!t(find(offices, id), "status").equals("active")) throw new Fail("شما عضو فعال این دفتر نیستید: " + id);
        storeLocation(q, q.path("lat").asDouble(q.path("latitude").asDouble()), q.path("lng").asDouble(q.path("longitude").asDouble()));
        if (working) return new Res(workState("started"), "شیفت کاری از قبل فعال است");
        working = true; workingId = next("w-"); workStart = System.currentTimeMillis(); workOffices = ids;
        push("driver-work-state-changed");
        dispatch();
        return new Res(workState("started"), "شروع به کار ثبت شد");
    }

    /** Offers the waiting (finddr) deliveries of the shift's offices: direct ones as `assign`, app requests as auto-assign. */
    private void dispatch() {
        for (ObjectNode d : deliveries) {
            if (!step(d).equals("finddr") || !workOffices.contains(t(d.path("transporter"), "id"))) continue;
            if (offers.values().stream().anyMatch(o -> t(o, "deliveryId").equals(id(d)) && !t(o, "state").equals("withdrawn"))) continue;
            boolean auto = d.path("appRequest").asBoolean();
            ObjectNode o = obj("id", next(auto ? "aa-" : "as-"), "deliveryId", id(d), "kind", auto ? "auto" : "assign", "state", "pending");
            offers.put(id(o), o);
            if (auto) push("auto-assign-delivery-new", "id", id(o), "score", String.valueOf(d.path("_score").asInt()));
            else push("assign", "id", id(d));
        }
    }

    private Res finish() {
        if (!working) throw new Fail("شیفت کاری فعالی وجود ندارد");
        working = false; workingId = null;
        for (ObjectNode o : offers.values()) {   // pending offers are withdrawn (offered again at the next start)
            if (!t(o, "state").equals("pending")) continue;
            o.put("state", "withdrawn");
            if (t(o, "kind").equals("auto")) push("auto-assign-delivery-cancel", "id", id(o));
            else push("unassign", "id", t(o, "deliveryId"));
        }
        if (stationId != null) { removeFromStation(); push("driver-station-changed"); }
        push("driver-work-state-changed");
        return new Res(obj("started", false), "پایان کار ثبت شد");
    }

    private Res stationReport() {
        ArrayNode rows = M.createArrayNode();
        for (ObjectNode s : stations) {
            ArrayNode drs = rows.addObject().put("id", id(s)).put("code", t(s, "code")).put("name", t(s, "name"))
                    .put("address", t(s, "address")).put("totalDrivers", s.get("drivers").size()).putArray("drivers");
            int i = 0;
            for (JsonNode dr : s.get("drivers")) {
                long at = dr.get("_at").asLong();
                drs.addObject().put("driverId", t(dr, "driverId")).put("driverCode", t(dr, "driverCode")).put("orderIndex", ++i)
                        .put("timeSec", (System.currentTimeMillis() - at) / 1000).put("arriveTime", t(time(at), "time"));
            }
        }
        return new Res(obj("rows", rows, "lastActionId", seq), "");
    }

    private Res arrive(JsonNode q) {
        if (!working) throw new Fail("ابتدا شروع به کار کنید");
        ObjectNode s = must(find(stations, str(q, "stationId")), "ایستگاه یافت نشد");
        if (!id(s).equals(stationId)) {
            removeFromStation();
            s.withArray("drivers").addObject().put("driverId", id(driver)).put("driverCode", t(driver, "driverCode"))
                    .put("_at", System.currentTimeMillis());
            stationId = id(s); driverStationId = next("sd-");
            push("driver-station-changed");
        }
        return new Res(stationStatus(), "ورود به ایستگاه ثبت شد");
    }

    private Res leave() {
        if (stationId == null) throw new Fail("در هیچ ایستگاهی ثبت نشده‌اید");
        removeFromStation();
        push("driver-station-changed");
        return new Res("ok", "خروج از ایستگاه ثبت شد");
    }

    private void removeFromStation() {
        if (stationId == null) return;
        for (Iterator<JsonNode> it = find(stations, stationId).withArray("drivers").elements(); it.hasNext(); )
            if (t(it.next(), "driverId").equals(id(driver))) it.remove();
        stationId = null; driverStationId = null;
    }

    private ObjectNode stationStatus() {   // queue position = the driver's place among the station's drivers
        if (stationId == null) return obj("hasStation", false);
        ObjectNode s = find(stations, stationId);
        JsonNode drs = s.get("drivers");
        int pos = 0;
        while (!t(drs.get(pos), "driverId").equals(id(driver))) pos++;
        return obj("hasStation", true, "numberInLine", drs.size(), "queuePosition", pos + 1,
                "leftTime", pos * s.path("minutesPerDriver").asInt(5) + " دقیقه", "driverStationId", driverStationId,
                "stationId", stationId, "name", t(s, "name"), "code", t(s, "code"));
    }

    private Res location(JsonNode q) {
        if (!q.has("lat") || !q.has("lng")) throw new Fail("موقعیت ناقص است");
        storeLocation(q, q.get("lat").asDouble(), q.get("lng").asDouble());
        return new Res("ok", "");
    }

    private void storeLocation(JsonNode q, double lat, double lng) {
        if (lat == 0 && lng == 0) return;
        locations.add(obj("lat", lat, "lng", lng, "at", System.currentTimeMillis()));
        if (locations.size() > 1000) locations.remove(0);
    }

    private Res myOffices(JsonNode q) {
        ArrayNode rows = M.createArrayNode();
        for (ObjectNode o : offices)
            if (q.path(Map.of("active", "activeList", "inactive", "inactiveList", "new", "newList").getOrDefault(t(o, "status"), "-")).asBoolean())
                rows.add(officePerson(o));
        return new Res(obj("rows", rows), "");
    }

    private Res officeStatus(JsonNode q) {
        ObjectNode o = must(find(offices, str(q, "userId", "transporterId")), "دفتر یافت نشد");
        boolean active = q.path(q.has("active") ? "active" : "havePermission").asBoolean();
        String was = t(o, "status");
        if (was.equals("rejected")) throw new Fail("این درخواست قبلاً رد شده است");
        o.put("status", active ? "active" : was.equals("new") ? "rejected" : "inactive");
        return new Res(obj("id", id(o)), active ? "دفتر فعال شد" : was.equals("new") ? "درخواست رد شد" : "دفتر غیرفعال شد");
    }

    // ---- deliveries ----

    private Res deliveryList(JsonNode q) {
        List<ObjectNode> rows = new ArrayList<>(), fin = new ArrayList<>();
        for (ObjectNode d : deliveries) if (mine(d)) (step(d).equals("fin") ? fin : rows).add(d);
        if (!q.path("runningList").asBoolean()) rows.clear();
        if (q.path("archiveList").asBoolean()) {   // newest end first; the data file's order otherwise
            fin.sort(Comparator.comparingLong((ObjectNode d) -> d.path("_endAt").asLong()).reversed());
            rows.addAll(fin);
        }
        rows.replaceAll(this::view);
        return new Res(page(rows, num(q, 0, "pageIndex"), num(q, 100, "pageSize")), "");
    }

    private Res newAssign() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode o : offers.values())
            if (t(o, "kind").equals("assign") && t(o, "state").equals("pending")) rows.add(view(find(deliveries, t(o, "deliveryId"))));
        return new Res(page(rows, 0, 100), "");
    }

    /** A delivery the driver may see: their own, or one with a pending offer to them. */
    private ObjectNode visible(String id) {
        ObjectNode d = find(deliveries, id);
        if (d == null || !mine(d) && pendingOffer(id, null) == null) throw new Fail("این سفارش در دسترس نیست");
        return d;
    }

    private Res confirmOffer(JsonNode q) {
        ObjectNode o = offers.get(t(q, q.has("assignDriverId") ? "assignDriverId" : "deliveryId"));
        if (o == null || !t(o, "kind").equals("assign")) throw new Fail("پیشنهاد یافت نشد");
        if (!t(o, "state").equals("pending")) throw new Fail("این پیشنهاد دیگر معتبر نیست");
        ObjectNode d = find(deliveries, t(o, "deliveryId"));
        if (q.path("accept").asBoolean()) {
            take(d, o);
            return new Res(obj("res", "accepted"), "سفارش پذیرفته شد");
        }
        o.put("state", "rejected");
        push("delivery-rejected", "id", id(d));
        return new Res(obj("res", "rejected"), "سفارش رد شد");
    }

    private Res autoRecord(JsonNode q) {
        ObjectNode o = autoOffer(str(q, "id")), d = find(deliveries, t(o, "deliveryId"));
        return new Res(obj("driverListenId", workingId, "currentAssignIndex", 0, "delivery", view(d),
                "driverAssignDeliveryId", id(o), "score", d.path("_score").asInt()), "");
    }

    private Res autoAccept(JsonNode q) {
        ObjectNode o = autoOffer(t(q, "driverAssignDeliveryId"));
        take(find(deliveries, t(o, "deliveryId")), o);
        return new Res("ok", "درخواست پذیرفته شد");
    }

    private ObjectNode autoOffer(String id) {
        ObjectNode o = id == null ? null : offers.get(id);
        if (o == null || !t(o, "kind").equals("auto") || !t(o, "state").equals("pending")) throw new Fail("این درخواست دیگر در دسترس نیست");
        return o;
    }

    private void take(ObjectNode d, ObjectNode offer) {
        offer.put("state", "accepted");
        setStep(d, "run");
        d.put("_mine", true).put("_stage", 0).put("assignDriverId", id(offer));
        d.set("driver", driverPerson());
        d.set("assignConfirmTime", time(System.currentTimeMillis()));
        d.set("start", time(System.currentTimeMillis()));
        push("delivery-accepted", "id", id(d));
    }

    /** Applies the due nextActions id; taxi "board" starts a taximeter, "end" finishes (step fin). */
    private Res action(JsonNode q, String token) {
        ObjectNode d = running(str(q, "deliveryId", "id"));
        ArrayNode next = nextActions(d);
        String a = t(q, "action");
        if (next.isEmpty() || !id(next.get(0)).equals(a)) throw new Fail("این عملیات اکنون مجاز نیست");
        if (a.equals("end") && t(d.path("payment"), "type").equals("cash") && !d.path("payment").path("paid").asBoolean())
            throw new Fail("ابتدا کرایه را نقدی دریافت و ثبت کنید");
        long now = System.currentTimeMillis();
        ObjectNode current = obj("id", a, "name", t(next.get(0), "name"), "time", time(now));
        d.set("action", current);
        d.put("_stage", d.get("_stage").asInt() + 1);
        if (a.equals("board") && type(d).equals("taxi") && !d.path("appRequest").asBoolean()) {
            ObjectNode m = obj("id", next("tm-"), "deliveryId", id(d), "_start", now, "_last", now, "distanceMeter", 0, "stopTimeSec", 0, "lat", 0.0, "lng", 0.0);
            meters.put(id(m), m);
            push("taximeter-started", "id", id(m), "token", token, "deliveryId", id(d));
        }
        if (a.equals("end")) {
            setStep(d, "fin");
            d.set("finishReason", data.get("finishReason").deepCopy());
            d.set("end", time(now));
            d.put("_endAt", now);
            ObjectNode m = meterOf(d);
            if (m != null && !m.has("_end")) { m.put("_end", now); push("taximeter-finished", "id", id(m)); }
            push("delivery-end", "id", id(d));
        } else push("delivery-updated", "id", id(d));
        return new Res(obj("nextActions", nextActions(d), "currentAction", current, "delivery", view(d)), t(current, "name") + " ثبت شد");
    }

    private ArrayNode nextActions(ObjectNode d) {
        JsonNode all = data.get("actions"), seq = all.has(type(d)) ? all.get(type(d)) : all.get("default");
        int stage = d.path("_stage").asInt();
        ArrayNode r = M.createArrayNode();
        if (step(d).equals("run") && stage < seq.size()) r.add(seq.get(stage).deepCopy());
        return r;
    }

    private Res cashPayment(JsonNode q) {
        ObjectNode d = running(str(q, "deliveryId")), p = (ObjectNode) d.get("payment");
        if (p == null || !t(p, "type").equals("cash")) throw new Fail("پرداخت این سفارش نقدی نیست");
        if (p.path("paid").asBoolean()) throw new Fail("این سفارش قبلاً پرداخت شده است");
        p.put("paid", true).put("status", "پرداخت شده");
        push("delivery-updated", "id", id(d));
        return new Res(p.deepCopy(), "دریافت نقدی " + p.get("price").asLong() + " ریال ثبت شد");
    }

    private Res packetConfirm(JsonNode q) {
        ObjectNode d = running(str(q, "deliveryId"));
        String type = str(q, "type"), sign = Objects.toString(str(q, "signImageHash"), "");
        if (type != null && !type.equals("sign")) throw new Fail("نوع رسید پشتیبانی نمی‌شود: " + type);
        ObjectNode addr = null;
        for (JsonNode a : d.withArray("toLocations")) if (t(a, "d2AddrId").equals(t(q, "d2AddrId"))) addr = (ObjectNode) a;
        if (addr == null) throw new Fail("مقصد یافت نشد");
        if (sign.isBlank()) throw new Fail("امضا خالی است");
        byte[] img;
        try { img = Base64.getMimeDecoder().decode(sign.replaceFirst("^data:[^,]*,", "")); } catch (IllegalArgumentException e) { img = new byte[0]; }
        if (img.length == 0) throw new Fail("تصویر امضا نامعتبر است");
        String name = next("sign-") + ".jpg", url = base.get() + "/files/" + name;
        files.put(name, img);
        addr.put("signReceiptSuccess", true).put("img", url);
        if (str(q, "personName") != null) addr.put("personName", str(q, "personName"));
        push("delivery-updated", "id", id(d));
        return new Res(obj("smsTokenTimeout", 0, "img", url), "امضا ثبت شد");
    }

    private Res feeUpdate(JsonNode q) {
        ObjectNode d = running(str(q, "deliveryId", "id")), c = (ObjectNode) d.get("content");
        if (d.path("appRequest").asBoolean()) throw new Fail("ویرایش درخواست‌های اپلیکیشن ممکن نیست");
        if (d.path("payment").path("paid").asBoolean()) throw new Fail("مبلغ این سفارش پرداخت شده و قابل ویرایش نیست");
        String[][] flags = {{"shouldReturn"}, {"serviceRequest", "isService", "service"}, {"trafficLoad"}, {"glassLoad"}, {"mountainRoute"}};
        for (String[] f : flags) for (String k : f) if (q.has(k)) { c.put(f[0], q.get(k).asBoolean()); break; }
        reprice(d);
        push("delivery-updated", "id", id(d));
        return new Res(obj("id", id(d), "price", d.get("payment").get("price").asLong(), "type", pair("update", "محاسبه مجدد")), "");
    }

    /** The base price (or the taximeter fare), raised by the percent of each set flag that applies to the service type. */
    private long price(ObjectNode d) {
        ObjectNode m = meterOf(d);
        JsonNode tt = data.get("taxiTariff"), pct = data.get("feePercent"), c = d.path("content");
        long base = m == null || m.path("distanceMeter").asLong() <= 0 ? d.path("_basePrice").asLong()
                : tt.get("entrance").asLong() + tt.get("perKm").asLong() * m.get("distanceMeter").asLong() / 1000
                + tt.get("perWaitMin").asLong() * m.get("stopTimeSec").asLong() / 60;
        long p = 100;
        for (String f : type(d).equals("vanet2") ? new String[]{"trafficLoad", "glassLoad", "mountainRoute"} : new String[]{"shouldReturn", "serviceRequest"})
            if (c.path(f).asBoolean()) p += pct.path(f).asLong();
        return Math.round(base * p / 100.0 / 1000) * 1000;
    }

    private void reprice(ObjectNode d) {
        ObjectNode p = (ObjectNode) d.get("payment");
        if (p == null) return;
        boolean paid = p.path("paid").asBoolean();
        if (!paid || !p.has("price")) p.put("price", price(d));
        p.put("status", paid ? "پرداخت شده" : "پرداخت نشده");
    }

    // ---- taximeter ----

    private Res meterUpdate(JsonNode q) {
        ObjectNode m = meter(str(q, "id"));
        if (m.has("_end")) throw new Fail("تاکسی‌متر پایان یافته است");
        m.put("distanceMeter", q.path(q.has("distanceMeter") ? "distanceMeter" : "distanceMeters").asLong()).put("stopTimeSec", q.path("stopTimeSec").asLong())
                .put("lat", q.path(q.has("lat") ? "lat" : "latNow").asDouble()).put("lng", q.path(q.has("lng") ? "lng" : "lngNow").asDouble())
                .put("_last", System.currentTimeMillis());
        reprice(find(deliveries, t(m, "deliveryId")));
        push("taximeter-updated", "id", id(m));
        return new Res(meterView(m), "");
    }

    private ObjectNode meter(String id) { return must(id == null ? null : meters.get(id), "تاکسی‌متر یافت نشد"); }

    private ObjectNode meterOf(ObjectNode d) {
        for (ObjectNode m : meters.values()) if (t(m, "deliveryId").equals(id(d))) return m;
        return null;
    }

    private ObjectNode meterView(ObjectNode m) {
        ObjectNode d = find(deliveries, t(m, "deliveryId")), v = strip(m);
        v.set("startTime", time(m.get("_start").asLong()));
        v.set("lastStatusTime", time(m.get("_last").asLong()));
        if (m.has("_end")) v.set("endTime", time(m.get("_end").asLong()));
        return v.put("calcPrice", price(d));
    }

    // ---- helpers ----

    /** The delivery as the app reads it (Delivery2DTO): "_" fields dropped, nextActions, offer id and taximeter added. */
    private ObjectNode view(ObjectNode d) {
        ObjectNode v = strip(d), o = pendingOffer(id(d), "assign"), m = meterOf(d);
        v.set("nextActions", nextActions(d));
        if (o != null) v.put("assignDriverId", id(o));
        if (m != null) v.set("taximeter", meterView(m));
        return v;
    }

    private ObjectNode pendingOffer(String deliveryId, String kind) {
        for (ObjectNode o : offers.values())
            if (t(o, "deliveryId").equals(deliveryId) && t(o, "state").equals("pending") && (kind == null || t(o, "kind").equals(kind))) return o;
        return null;
    }

    private ObjectNode running(String id) {
        ObjectNode d = find(deliveries, id);
        if (d == null || !mine(d)) throw new Fail("سفارش یافت نشد");
        if (!step(d).equals("run")) throw new Fail("سفارش در حال انجام نیست");
        return d;
    }

    private static boolean mine(ObjectNode d) { return d.path("_mine").asBoolean(); }
    private static String step(JsonNode d) { return t(d.path("step"), "id"); }
    private static String type(JsonNode d) { return t(d.path("serviceType"), "id"); }
    private void setStep(ObjectNode d, String s) { d.set("step", pair(s, data.path("steps").path(s).asText())); }

    private ObjectNode officePerson(ObjectNode o) {
        ObjectNode p = obj("id", id(o), "name", t(o, "name"), "mobile", t(o, "mobile"), "imageUrl", url(str(o, "imageUrl")),
                "driverActive", t(o, "status").equals("active"), "active", true);
        for (String k : new String[]{"driverCode", "driverCustomCode"}) if (o.has(k)) p.put(k, t(o, k));
        return p;
    }

    private ObjectNode driverPerson() {
        return obj("id", id(driver), "name", fullName(), "mobile", t(driver, "mobile"), "vehicle", t(driver, "vehicle"), "pelak", t(driver, "pelak"));
    }

    private String fullName() { return (t(driver, "name") + " " + t(driver, "lastName")).trim(); }

    private String url(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : base.get() + path; }

    private void push(String type, String... kv) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], Objects.toString(kv[i + 1], ""));
        pusher.push(type, p);
    }

    private String next(String prefix) { return prefix + (++seq); }

    /** One zero-based page of rows (with rowIndex) as {rows, pagination}. */
    private static ObjectNode page(List<ObjectNode> all, int index, int size) {
        size = size <= 0 ? 20 : size;
        ArrayNode rows = M.createArrayNode();
        for (int i = Math.max(0, index * size); i < Math.min(all.size(), (index + 1) * size); i++) rows.add(all.get(i).deepCopy().put("rowIndex", i + 1));
        return obj("rows", rows, "pagination", obj("pageIndex", index, "pageSize", size, "pageCount", (all.size() + size - 1) / size, "totalRows", all.size()));
    }

    private static ObjectNode strip(ObjectNode n) {
        ObjectNode c = n.deepCopy();
        for (Iterator<String> it = c.fieldNames(); it.hasNext(); ) if (it.next().startsWith("_")) it.remove();
        return c;
    }

    static ObjectNode time(long ms) {
        Date d = new Date(ms);
        return obj("date", new SimpleDateFormat("yyyy/MM/dd").format(d), "time", new SimpleDateFormat("HH:mm").format(d));
    }

    static ObjectNode pair(String id, String name) { return obj("id", id, "name", name); }

    static ObjectNode obj(Object... kv) {
        ObjectNode o = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) o.set((String) kv[i], M.valueToTree(kv[i + 1]));
        return o;
    }

    private static ObjectNode find(List<ObjectNode> list, String id) {
        for (ObjectNode o : list) if (id(o).equals(id)) return o;
        return null;
    }

    private static ObjectNode must(ObjectNode n, String msg) { if (n == null) throw new Fail(msg); return n; }
    private static String t(JsonNode n, String k) { return n == null ? "" : n.path(k).asText(); }
    private static String id(JsonNode n) { return t(n, "id"); }

    private static String str(JsonNode q, String... keys) {
        for (String k : keys) if (q.hasNonNull(k)) return q.get(k).asText();
        return null;
    }

    private static int num(JsonNode q, int def, String... keys) {
        for (String k : keys) if (q.hasNonNull(k)) return q.get(k).asInt(def);
        return def;
    }

    /** A mobile number's identity: its last 10 digits (0912..., 98912... and 912... are the same). */
    static String mkey(String mobile) {
        String d = Objects.toString(mobile, "").replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }
}
