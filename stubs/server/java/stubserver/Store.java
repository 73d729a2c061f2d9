/*
 * Stand-in for the app's own server (part of stubs/server): the in-memory state of the replacement server –
 * operators, vehicles with positions, sensors, billing services and rights, commands, groups, geozones, rules,
 * messages – loaded from stubs/server/seed.json, and the rules the web API applies to it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {
    static final Gson GSON = new Gson();
    static final String VEHICLE_ACCESS = "VehicleAccess";

    static class User {
        int id, vehicleId, maxTrackers;
        String login, password, name, simId, phone, email, appId, gcmId;
        List<String> rights = new ArrayList<>();
        Set<Integer> friends = new LinkedHashSet<>();
    }

    static class Vehicle {
        int id, ownerId, speed, course, radius;
        String kind, brand, regNum, positionType = "GPS";
        double lat, lng;
        long posTime, dataTime;
        /** Attributes by name: Name, Phone, DeviceId, TrackerType, Password. */
        Map<String, String> attrs = new LinkedHashMap<>();
        JsonArray sensors = new JsonArray(), billing = new JsonArray(), pictures = new JsonArray();
        List<String> commandTypes = new ArrayList<>();
        /** Rights per operator id: right name -> allowed. */
        Map<Integer, Map<String, Boolean>> rights = new LinkedHashMap<>();
        /** Track points {time ms, lat, lng, speed, course}. */
        List<double[]> track = new ArrayList<>();
    }

    static class Cmd {
        int id, targetID, operatorId;
        String type, status = "Received", result = "Received", resultText;
        long created, updated, resultDate;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<String, JsonObject> commandTypes = new LinkedHashMap<>();
    final List<JsonObject> trackerTypes = new ArrayList<>();
    final List<Cmd> commands = new ArrayList<>();
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>(), geozones = new LinkedHashMap<>(), rules = new LinkedHashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<String> accessibleRights = new ArrayList<>();
    /** Friendship proposals "fromOperator>phone" already sent. */
    final Set<String> proposals = new LinkedHashSet<>();
    final Map<String, JsonObject> schedules = new HashMap<>();
    final List<JsonObject> letters = new ArrayList<>(), uploads = new ArrayList<>();
    final Map<Integer, String> contactBooks = new HashMap<>();
    String gatewayPhone;
    private int nextId = 1000;
    private final Random random = new Random();

    Store(JsonObject seed) {
        long now = System.currentTimeMillis();
        gatewayPhone = str(seed, "gatewayPhone");
        for (JsonElement e : seed.getAsJsonArray("accessibleRights")) accessibleRights.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = j.get("id").getAsInt();
            u.login = str(j, "login");
            u.password = str(j, "password");
            u.name = str(j, "name");
            u.simId = str(j, "simId");
            u.phone = str(j, "phone");
            u.email = str(j, "email");
            u.vehicleId = j.has("vehicleId") ? j.get("vehicleId").getAsInt() : 0;
            u.maxTrackers = j.has("maxTrackers") ? j.get("maxTrackers").getAsInt() : 0;
            for (JsonElement r : j.getAsJsonArray("rights")) u.rights.add(r.getAsString());
            if (j.has("friends")) for (JsonElement f : j.getAsJsonArray("friends")) u.friends.add(f.getAsInt());
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("commandTypes")) commandTypes.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("trackerTypes")) trackerTypes.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            JsonObject j = e.getAsJsonObject();
            Vehicle v = new Vehicle();
            v.id = j.get("id").getAsInt();
            v.ownerId = j.get("ownerId").getAsInt();
            v.kind = str(j, "kind");
            v.brand = str(j, "brand");
            v.regNum = str(j, "regNum");
            if (j.has("positionType")) v.positionType = str(j, "positionType");
            v.lat = j.get("lat").getAsDouble();
            v.lng = j.get("lng").getAsDouble();
            v.speed = j.get("speed").getAsInt();
            v.course = j.get("course").getAsInt();
            v.radius = j.get("radius").getAsInt();
            v.posTime = v.dataTime = now - j.get("minutesAgo").getAsLong() * 60000;
            String[][] attrs = {{"Name", "name"}, {"Phone", "phone"}, {"DeviceId", "deviceId"}, {"TrackerType", "trackerType"}, {"Password", "password"}};
            for (String[] a : attrs) if (j.has(a[1])) v.attrs.put(a[0], str(j, a[1]));
            v.sensors = j.getAsJsonArray("sensors");
            v.billing = j.getAsJsonArray("billingServices");
            for (JsonElement c : j.getAsJsonArray("commandTypes")) v.commandTypes.add(c.getAsString());
            for (Map.Entry<String, JsonElement> r : j.getAsJsonObject("rights").entrySet()) {
                Map<String, Boolean> m = new LinkedHashMap<>();
                for (JsonElement n : r.getValue().getAsJsonArray()) m.put(n.getAsString(), true);
                v.rights.put(Integer.parseInt(r.getKey()), m);
            }
            if (j.has("pictures")) for (JsonElement p : j.getAsJsonArray("pictures")) {
                JsonObject pic = p.getAsJsonObject().deepCopy();
                pic.addProperty("logTime", (now - pic.remove("minutesAgo").getAsLong() * 60000) / 1000);
                v.pictures.add(pic);
            }
            if (j.has("track")) for (JsonElement p : j.getAsJsonArray("track")) {
                JsonArray a = p.getAsJsonArray();
                v.track.add(new double[]{now - a.get(0).getAsLong() * 60000, a.get(1).getAsDouble(), a.get(2).getAsDouble(), a.get(3).getAsDouble(), 0});
            }
            v.track.add(new double[]{v.posTime, v.lat, v.lng, v.speed, v.course});
            vehicles.put(v.id, v);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) put(groups, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("geozones")) put(geozones, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("rules")) put(rules, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            long time = now - m.remove("minutesAgo").getAsLong() * 60000;
            m.addProperty("time", iso(time));
            m.getAsJsonObject("fields").addProperty("logTime", "" + time / 1000);
            messages.add(m);
            nextId = Math.max(nextId, m.get("id").getAsInt() + 1);
        }
    }

    private void put(Map<Integer, JsonObject> map, JsonObject o) {
        map.put(o.get("id").getAsInt(), o);
        nextId = Math.max(nextId, o.get("id").getAsInt() + 1);
    }

    int newId() {
        return nextId++;
    }

    // ---- look-ups and rights

    User userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (User u : users.values()) {
            String f = field.equals("login") ? u.login : field.equals("sim") ? u.simId : u.phone;
            if (field.equals("phone") ? value.equals(digits(f)) : value.equalsIgnoreCase(f)) return u;
        }
        return null;
    }

    boolean has(User u, Vehicle v, String right) {
        Map<String, Boolean> m = v.rights.get(u.id);
        return m != null && Boolean.TRUE.equals(m.get(right));
    }

    List<Vehicle> visible(User u) {
        List<Vehicle> list = new ArrayList<>();
        for (Vehicle v : vehicles.values()) if (has(u, v, VEHICLE_ACCESS)) list.add(v);
        return list;
    }

    /** The vehicle the operator may see, else 404 (no such id) or 403 (no access). */
    Vehicle see(User u, String id) {
        Vehicle v = vehicles.get(toInt(id, -1));
        if (v == null) throw new NikaServer.Status(404);
        if (!has(u, v, VEHICLE_ACCESS)) throw new NikaServer.Status(403);
        return v;
    }

    Vehicle need(User u, String id, String right) {
        Vehicle v = see(u, id);
        if (!has(u, v, right)) throw new NikaServer.Status(403);
        return v;
    }

    JsonObject trackerType(String name) {
        for (JsonObject t : trackerTypes) if (str(t, "name").equals(name)) return t;
        return null;
    }

    // ---- vehicles as the client reads them

    String onlineStatus(Vehicle v) {
        boolean blocked = v.billing.size() > 0;
        for (JsonElement b : v.billing) blocked &= b.getAsJsonObject().has("isBlocked") && b.getAsJsonObject().get("isBlocked").getAsBoolean();
        if (v.billing.size() == 0) return "NoService";
        if (blocked) return "ServiceIsBlocked";
        if (v.dataTime == 0) return "Never";
        long now = System.currentTimeMillis();
        if (now - v.dataTime > 15 * 60000) return "Offline";
        return now - v.posTime > 60 * 60000 ? "PositionIsOutOfDate" : "Online";
    }

    Cmd pending(Vehicle v, String type) {
        for (Cmd c : commands) if (c.targetID == v.id && c.type.equals(type) && "Received".equals(c.status)) return c;
        return null;
    }

    JsonObject lbsStatus(Vehicle v) {
        for (JsonElement b : v.billing) {
            JsonObject s = b.getAsJsonObject().getAsJsonObject("status");
            if (b.getAsJsonObject().get("lbs").getAsBoolean() && s != null && s.has("LBS")) return s.getAsJsonObject("LBS");
        }
        return null;
    }

    /** {reason, text} that forbids asking the position, or null when allowed. */
    String[] askPositionBlock(User u, Vehicle v) {
        JsonObject lbs = lbsStatus(v);
        if (!has(u, v, str(commandTypes.get("AskPosition"), "right"))) return new String[]{"Forbidden", "Недостаточно прав для запроса местоположения"};
        if ("ServiceIsBlocked".equals(onlineStatus(v))) return new String[]{"VehicleIsBlocked", "Обслуживание объекта заблокировано"};
        if (lbs == null || lbs.get("quantityLeft").getAsInt() <= 0) return new String[]{"NoServiceOnVehicle", "Нет услуги определения местоположения"};
        if (pending(v, "AskPosition") != null) return new String[]{"CommandInProcess", "Запрос местоположения уже выполняется"};
        return null;
    }

    JsonObject vehicleJson(User u, Vehicle v, String host) {
        User owner = users.get(v.ownerId);
        String status = onlineStatus(v);
        String[] block = askPositionBlock(u, v);
        JsonObject ask = NikaServer.o("allowed", block == null, "disallowingReason", block == null ? null : block[0],
                "disallowingReasonText", block == null ? null : block[1]);
        JsonArray sensors = new JsonArray();
        for (JsonElement e : v.sensors) sensors.add(sensorJson(v, e.getAsJsonObject(), true));
        JsonArray pictures = new JsonArray();
        for (JsonElement e : v.pictures) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            long t = p.get("logTime").getAsLong();
            p.addProperty("date", iso(t * 1000));
            p.addProperty("url", "http://" + host + "/WebMap/Picture.aspx?a=getthumbnail&logTime=" + t + "&objectId=" + v.id + "&width=320&height=240");
            pictures.add(p);
        }
        Map<String, Cmd> lastCommands = new LinkedHashMap<>();
        for (Cmd c : commands) if (c.targetID == v.id) lastCommands.put(c.type, c);
        JsonArray cmds = new JsonArray();
        for (Cmd c : lastCommands.values()) cmds.add(commandJson(c));
        JsonArray types = new JsonArray();
        for (String t : v.commandTypes) types.add(commandTypes.get(t));
        List<String> rights = new ArrayList<>();
        for (Map.Entry<String, Boolean> r : v.rights.getOrDefault(u.id, new HashMap<>()).entrySet()) if (r.getValue()) rights.add(r.getKey());
        boolean own = v.ownerId == u.id;
        return NikaServer.o("id", v.id, "name", v.attrs.get("Name"), "brand", v.brand, "regNum", v.regNum,
                "date", v.dataTime > 0 ? iso(v.dataTime) : null, "posDate", v.posTime > 0 ? iso(v.posTime) : null,
                "lat", v.lat, "lng", v.lng, "speed", v.speed, "course", v.course, "radius", v.radius,
                "isFriendVehicle", !own, "phone", has(u, v, "ViewControllerPhone") ? v.attrs.get("Phone") : null,
                "isOwnVehicle", own, "isCurrentUser", u.vehicleId == v.id, "onlineStatus", status, "ownerId", v.ownerId,
                "ctrlNum", v.attrs.get("DeviceId"), "address", v.posTime > 0 ? address(v.lat, v.lng) : null,
                "ownerName", owner.name,
                "owner", owner.phone == null ? null : NikaServer.o("id", owner.id, "name", owner.name,
                        "phones", NikaServer.arr(NikaServer.o("value", owner.phone))),
                "vehicleKind", v.kind, "removable", own && u.vehicleId != v.id, "online", "Online".equals(status),
                "positionType", v.positionType, "capabilities", NikaServer.o("AllowAskPosition", ask),
                "commands", cmds, "sensors", sensors, "billingServices", v.billing, "rights", rights,
                "pictures", pictures, "commandTypes", types);
    }

    /** A sensor with its current reading ({@code withRecord}) or its description for the rule editor. */
    JsonObject sensorJson(Vehicle v, JsonObject s, boolean withRecord) {
        JsonObject j = NikaServer.o("sensorId", s.get("sensorId"), "name", s.get("name"), "number", s.get("number"), "type", s.get("type"));
        if (!withRecord) {
            j.add("valueNames", s.has("valueNames") ? s.get("valueNames") : new JsonArray());
            j.add("unit", s.get("unit"));
        } else if (v.dataTime > 0) {
            double value = s.get("value").getAsDouble();
            JsonArray names = s.getAsJsonArray("valueNames");
            String shown = names != null && value >= 0 && value < names.size() ? names.get((int) value).getAsString()
                    : NikaServer.num(value) + (s.has("unit") ? " " + str(s, "unit") : "");
            j.add("logRecords", NikaServer.arr(NikaServer.o("logTime", v.dataTime / 1000, "date", iso(v.dataTime),
                    "value", value, "displayedValue", shown)));
        }
        return j;
    }

    JsonObject commandJson(Cmd c) {
        return NikaServer.o("id", c.id, "type", c.type, "status", c.status, "targetID", c.targetID, "result", c.result,
                "resultText", c.resultText, "created", iso(c.created), "updateDate", iso(c.updated),
                "resultDate", c.resultDate > 0 ? iso(c.resultDate) : null);
    }

    // ---- commands

    Cmd postCommand(User u, Vehicle v, String type) {
        JsonObject t = commandTypes.get(type);
        if (t == null || !v.commandTypes.contains(type)) throw new NikaServer.Status(400);
        if (!has(u, v, str(t, "right"))) throw new NikaServer.Status(403);
        if (pending(v, type) != null) return pending(v, type);
        Cmd c = new Cmd();
        c.id = newId();
        c.type = type;
        c.targetID = v.id;
        c.operatorId = u.id;
        c.created = c.updated = System.currentTimeMillis();
        String[] block = type.equals("AskPosition") ? askPositionBlock(u, v) : null;
        if (block != null) {
            finish(c, "Cancelled", block[1]);
        } else {
            c.resultText = "Команда принята";
        }
        commands.add(c);
        return c;
    }

    void finish(Cmd c, String result, String text) {
        c.status = "Completed";
        c.result = result;
        c.resultText = text;
        c.updated = c.resultDate = System.currentTimeMillis();
    }

    /** A vehicles poll: the commands waiting on these vehicles are carried out now. */
    void completePending(List<Vehicle> polled) {
        for (Cmd c : commands) {
            Vehicle v = vehicles.get(c.targetID);
            if (!"Received".equals(c.status) || v == null || !polled.contains(v)) continue;
            if (c.type.equals("AskPosition") || c.type.equals("Setup")) {
                double dist = 30 + random.nextDouble() * 120, bearing = random.nextDouble() * 2 * Math.PI;
                long now = System.currentTimeMillis();
                v.lat += dist * Math.cos(bearing) / 111320.0;
                v.lng += dist * Math.sin(bearing) / (111320.0 * Math.cos(Math.toRadians(v.lat)));
                v.posTime = v.dataTime = now;
                v.speed = 0;
                v.positionType = c.type.equals("AskPosition") ? "LBS" : "GPS";
                v.radius = c.type.equals("AskPosition") ? 150 : 10;
                v.track.add(new double[]{now, v.lat, v.lng, 0, v.course});
                JsonObject lbs = lbsStatus(v);
                if (c.type.equals("AskPosition") && lbs != null) {
                    lbs.addProperty("quantityLeft", lbs.get("quantityLeft").getAsInt() - 1);
                    lbs.addProperty("lastTime", iso(now));
                }
                finish(c, "Completed", c.type.equals("AskPosition") ? "Местоположение определено: " + address(v.lat, v.lng) : "Трекер настроен");
            } else {
                finish(c, "Completed", "Команда выполнена");
            }
        }
    }

    // ---- messages

    JsonObject message(int ownerId, String template, String subject, String body, JsonObject fields) {
        fields.addProperty("logTime", "" + System.currentTimeMillis() / 1000);
        JsonObject m = NikaServer.o("id", newId(), "ownerOperatorId", ownerId, "time", iso(System.currentTimeMillis()),
                "subject", subject, "body", body, "template", template, "status", "New", "fields", fields);
        messages.add(m);
        return m;
    }

    // ---- addresses, distances, times

    static String address(double lat, double lng) {
        return String.format(Locale.ROOT, "%.5f° %s, %.5f° %s", Math.abs(lat), lat >= 0 ? "с. ш." : "ю. ш.",
                Math.abs(lng), lng >= 0 ? "в. д." : "з. д.");
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String iso(long ms) {
        return Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** ISO-8601 (with or without zone), "dd.MM.yyyy HH:mm:ss" (local time) or unix seconds/ms; -1 if none. */
    static long time(String s) {
        if (s == null || s.trim().isEmpty()) return -1;
        s = s.trim();
        try { return OffsetDateTime.parse(s).toInstant().toEpochMilli(); } catch (Exception ignored) { }
        try { return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX")).toInstant().toEpochMilli(); } catch (Exception ignored) { }
        try { return LocalDateTime.parse(s).atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(); } catch (Exception ignored) { }
        try { return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm[:ss]")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); } catch (Exception ignored) { }
        try { long n = Long.parseLong(s); return n < 100000000000L ? n * 1000 : n; } catch (Exception ignored) { }
        return -1;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static String str(JsonObject j, String key) {
        return j != null && j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : null;
    }
}
