/*
 * Stand-in for the app's own server (part of stubs/server): the pages under /WebMap that
 * controller/rest_api/ApiManager and controller/rest_api_javarx/RxJavaAPIService call, answering in the JSON
 * shapes the app's parsers read. Sessions come by the ASP.NET_SessionId cookie; 401 = not signed in,
 * 403 = a right is missing, 404 = no such object, 400 = a request the page does not know.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.NikaServer.Req;
import stubserver.NikaServer.Status;
import stubserver.Store.User;
import stubserver.Store.Vehicle;

import static stubserver.NikaServer.arr;
import static stubserver.NikaServer.o;

class WebApi {
    private static final long CODE_LIFETIME_MS = 180_000;
    private static final int CODE_ATTEMPTS = 3;
    private static final String[] NEW_USER_RIGHTS = {"VehicleAccess", "PathAccess", "CalcArrivalTime", "EditZone", "EditGroup", "Friendship"};
    private static final Map<String, String> ATTRIBUTE_NAMES = new HashMap<>();

    static {
        ATTRIBUTE_NAMES.put("Name", "Название");
        ATTRIBUTE_NAMES.put("Phone", "Телефон");
        ATTRIBUTE_NAMES.put("DeviceId", "IMEI");
        ATTRIBUTE_NAMES.put("TrackerType", "Тип трекера");
        ATTRIBUTE_NAMES.put("Password", "Пароль");
    }

    /** A confirmation code sent to a phone. */
    private static class Code {
        String code;
        long until;
        int attempts;
    }

    private final NikaServer server;
    private final Store store;
    private final Map<String, Code> codes = new HashMap<>();
    private final Random random = new Random();

    WebApi(NikaServer server) {
        this.server = server;
        this.store = server.store;
    }

    Object handle(Req r) {
        switch (r.path) {
            case "/login.aspx": return login(r);
            case "/register.aspx": return register(r);
            case "/logout.aspx":
                server.signIn(r, null);
                return "[true]";
            case "/map.aspx": return map(r);
        }
        User u = user(r);
        switch (r.path) {
            case "/vehicles":
            case "/vehicles/":
            case "/vehicles/default.aspx": return vehicles(r, u);
            case "/vehicles/attributes.aspx": return attributes(r, u);
            case "/rules.aspx": return rules(r, u);
            case "/services/command.aspx": return commands(r, u);
            case "/services/settings.aspx": return settings(r, u);
            case "/services/messages.aspx": return messages(r, u);
            case "/admin/admin.aspx": return admin(r, u);
            case "/group.aspx": return groups(r, u);
            case "/geozone.aspx": return geozones(r, u);
            case "/objects.aspx": return objects(r, u);
            case "/address.aspx": return arr(Store.address(dbl(r, "lat"), dbl(r, "lng")));
            case "/picture.aspx": return picture(r, u);
        }
        throw new Status(404);
    }

    private static User user(Req r) {
        if (r.user == null) throw new Status(401);
        return r.user;
    }

    private static String a(Req r) {
        return r.get("a") == null ? "" : r.get("a");
    }

    // ---- login.aspx, register.aspx, map.aspx

    private Object login(Req r) {
        switch (a(r)) {
            case "sign_in": {
                String login = r.get("login"), sim = r.get("sim_id") != null ? r.get("sim_id") : r.get("simId");
                User u = login != null && !login.isEmpty() ? store.userBy("login", login) : store.userBy("sim", sim);
                String result = u == null ? "UserNotFound"
                        : login != null && !login.isEmpty() && !u.password.equals(r.get("password")) ? "WrongPassword" : "Success";
                NikaServer.log("sign in " + (login != null ? login : "sim " + sim) + ": " + result);
                if (!result.equals("Success")) return o("result", result);
                if (r.get("appId") != null) u.appId = r.get("appId");
                if (r.get("gcmRegistrationId") != null) u.gcmId = r.get("gcmRegistrationId");
                server.signIn(r, u);
                return o("result", result, "simId", u.simId, "operatorId", u.id, "rights", u.rights,
                        "vehicleId", u.vehicleId == 0 ? null : u.vehicleId);
            }
            case "create-new-user":
                return arr(newUser(null, r.get("name")).simId);
            case "question-support": {
                JsonObject letter = o("name", r.get("clientName"), "email", r.get("clientEmail"), "phone", r.get("clientPhone"),
                        "trackerNumber", r.get("trackerNumber"), "question", r.get("question"), "time", Store.iso(System.currentTimeMillis()));
                store.letters.add(letter);
                NikaServer.log("letter to support: " + letter);
                return "[true]";
            }
            case "getmyinfo": {
                User u = user(r);
                return o("login", u.login, "userName", u.name, "contactEmail", u.email, "contactPhone", u.phone);
            }
            case "UpdateClientRegistration": {
                User u = user(r);
                if (r.get("appId") != null) u.appId = r.get("appId");
                if (r.get("gcmRegistrationId") != null) u.gcmId = r.get("gcmRegistrationId");
                return "[true]";
            }
        }
        throw new Status(400);
    }

    /** A new operator with a SIM id and the phone as their own object. */
    private User newUser(String phone, String name) {
        User u = new User();
        u.id = store.newId();
        u.simId = String.format("25099%010d", u.id);
        u.phone = phone;
        u.name = name != null && !name.isEmpty() ? name : phone != null ? "+" + phone : "Пользователь " + u.id;
        u.rights.addAll(Arrays.asList(NEW_USER_RIGHTS));
        u.maxTrackers = 1;
        Vehicle v = new Vehicle();
        v.id = u.vehicleId = store.newId();
        v.ownerId = u.id;
        v.kind = "Smartphone";
        v.attrs.put("Name", u.name);
        if (phone != null) v.attrs.put("Phone", phone);
        v.attrs.put("TrackerType", "MobilePhone");
        v.commandTypes.add("AskPosition");
        Map<String, Boolean> rights = new HashMap<>();
        for (String right : store.accessibleRights) rights.put(right, true);
        v.rights.put(u.id, rights);
        store.users.put(u.id, u);
        store.vehicles.put(v.id, v);
        return u;
    }

    /** Russian mobile number as 11 digits "7XXXXXXXXXX", or null. */
    private static String phone(String s) {
        String d = Store.digits(s);
        if (d.length() == 10) d = "7" + d;
        if (d.length() == 11 && d.startsWith("8")) d = "7" + d.substring(1);
        return d.length() == 11 && d.startsWith("7") ? d : null;
    }

    private Object register(Req r) {
        String phone = phone(r.get("value"));
        long now = System.currentTimeMillis();
        switch (a(r)) {
            case "send-confirmation-code": {
                if (phone == null) return o("code", "InvalidFormat");
                Code c = codes.get(phone);
                if (c == null || c.until <= now) {
                    c = new Code();
                    c.code = String.format("%06d", random.nextInt(1000000));
                    c.until = now + CODE_LIFETIME_MS;
                    codes.put(phone, c);
                    NikaServer.log("SMS to +" + phone + ": код подтверждения " + c.code);
                }
                return o("code", "Success", "endDate", Store.iso(c.until), "remainingSeconds", (c.until - now) / 1000);
            }
            case "verify-contact": {
                Code c = phone == null ? null : codes.get(phone);
                if (c == null || c.until <= now) return o("code", "Failed");
                if (!c.code.equals(r.get("code"))) {
                    if (++c.attempts < CODE_ATTEMPTS) return o("code", "InvalidConfirmationCode");
                    codes.remove(phone);
                    return o("code", "AttemptsQuantityIsExhausted");
                }
                codes.remove(phone);
                User u = r.user != null ? r.user : store.userBy("phone", phone);
                if (u == null) u = newUser(phone, null);
                u.phone = phone;
                return o("code", "Success", "simId", u.simId);
            }
        }
        throw new Status(400);
    }

    private Object map(Req r) {
        if (a(r).equalsIgnoreCase("isalive")) return "[" + (r.user != null) + "]";
        if (!a(r).equals("getarrivaltimestopoint")) throw new Status(400);
        User u = user(r);
        if (!u.rights.contains("CalcArrivalTime")) throw new Status(403);
        double lat = dbl(r, "lat"), lng = dbl(r, "lng");
        List<Integer> ids = ids(r.get("vehicleIds"));
        List<JsonObject> times = new ArrayList<>();
        for (Vehicle v : store.visible(u)) {
            if (v.posTime == 0 || (!ids.isEmpty() && !ids.contains(v.id))) continue;
            double meters = Store.meters(v.lat, v.lng, lat, lng), kmh = v.speed > 5 ? v.speed : 40;
            int seconds = (int) (meters / (kmh / 3.6));
            times.add(o("objectId", v.id, "objectLatLng", o("lat", v.lat, "lng", v.lng), "objectAddress", Store.address(v.lat, v.lng),
                    "distanceInMeters", (int) meters, "estimatedArrivalTimeInSeconds", seconds,
                    "estimatedArrivalTimeInSecondsWithTraffic", (int) (seconds * 1.4)));
        }
        times.sort((x, y) -> x.get("estimatedArrivalTimeInSeconds").getAsInt() - y.get("estimatedArrivalTimeInSeconds").getAsInt());
        return o("pointLatLng", o("lat", lat, "lng", lng), "pointAddress", Store.address(lat, lng), "arrivalTimes", times);
    }

    // ---- vehicles

    private Object vehicles(Req r, User u) {
        if (a(r).equals("delete")) {
            Vehicle v = store.need(u, r.get("Id") != null ? r.get("Id") : r.get("id"), "EditVehicles");
            if (v.id == u.vehicleId || v.ownerId != u.id) return "[false]";
            store.vehicles.remove(v.id);
            store.commands.removeIf(c -> c.targetID == v.id);
            store.rules.values().removeIf(rule -> rule.get("objectId").getAsInt() == v.id);
            for (JsonObject g : store.groups.values()) g.getAsJsonArray("objectIds").remove(new JsonPrimitive(v.id));
            NikaServer.log("vehicle " + v.id + " deleted");
            return "[true]";
        }
        List<Integer> ids = ids(r.get("vehicleIds"));
        List<Vehicle> list = new ArrayList<>();
        for (Vehicle v : store.visible(u)) if (ids.isEmpty() || ids.contains(v.id)) list.add(v);
        store.completePending(list);
        JsonArray out = new JsonArray();
        for (Vehicle v : list) out.add(store.vehicleJson(u, v, r.host));
        return out;
    }

    private Object attributes(Req r, User u) {
        Vehicle v = store.see(u, r.get("vehicleId"));
        boolean edit = store.has(u, v, "EditVehicles");
        if (r.method.equals("GET")) {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, String> a : v.attrs.entrySet()) {
                String name = a.getKey(), value = a.getValue();
                if (name.equals("Phone") && !store.has(u, v, "ViewControllerPhone") || name.equals("Password") && !edit) continue;
                JsonObject type = name.equals("TrackerType") ? store.trackerType(value) : null;
                out.add(o("name", name, "value", value, "editable", edit, "type", name.equals("Password") ? "Password" : "String",
                        "userFriendlyName", ATTRIBUTE_NAMES.getOrDefault(name, name),
                        "userFriendlyValue", type != null ? Store.str(type, "userFriendlyName") : value));
            }
            return out;
        }
        String name = r.get("name"), value = r.get("value");
        if (name == null || value == null) throw new Status(400);
        if (!edit) return arr("InsufficientRights");
        if (name.equals("DeviceId")) {
            JsonObject type = store.trackerType(v.attrs.get("TrackerType"));
            if (type != null && type.get("deviceIdIsImei").getAsBoolean() && !value.matches("\\d{15}")) return arr("WrongDeviceID");
            for (Vehicle other : store.vehicles.values())
                if (other != v && value.equals(other.attrs.get("DeviceId"))) return arr("DeviceIDAlreadyExists");
        }
        if (name.equals("TrackerType") && store.trackerType(value) == null || name.equals("Name") && value.trim().isEmpty()) throw new Status(400);
        v.attrs.put(name, name.equals("Phone") ? Store.digits(value) : value);
        NikaServer.log("vehicle " + v.id + ": " + name + " = " + value);
        return arr("Success");
    }

    // ---- rules

    private Object rules(Req r, User u) {
        if (r.get("rule") != null) {
            JsonObject rule = new JsonParser().parse(r.get("rule")).getAsJsonObject();
            for (String key : new String[]{"id", "objectIdType", "objectId", "enabled", "motionStart"})
                if (!rule.has(key)) throw new Status(400);
            store.see(u, rule.get("objectId").getAsString());
            int id = rule.get("id").getAsInt();
            if (!store.rules.containsKey(id)) id = store.newId();
            rule.addProperty("id", id);
            for (Map.Entry<String, JsonElement> e : rule.entrySet())
                if (e.getValue().isJsonArray()) for (JsonElement c : e.getValue().getAsJsonArray())
                    if (c.isJsonObject() && c.getAsJsonObject().has("id") && c.getAsJsonObject().get("id").getAsInt() == 0)
                        c.getAsJsonObject().addProperty("id", store.newId());
            store.rules.put(id, rule);
            return o("result", "Success", "id", id);
        }
        switch (a(r)) {
            case "getRules": {
                Vehicle v = store.see(u, r.get("objectId"));
                JsonArray out = new JsonArray();
                for (JsonObject rule : store.rules.values())
                    if (rule.get("objectId").getAsInt() == v.id && Store.str(rule, "objectIdType").equals(r.get("objectIdType"))) out.add(rule);
                return out;
            }
            case "sensors": {
                Vehicle v = store.see(u, r.get("objectId"));
                JsonArray out = new JsonArray();
                for (JsonElement s : v.sensors) out.add(store.sensorJson(v, s.getAsJsonObject(), false));
                return out;
            }
            case "remove": {
                JsonObject rule = store.rules.get(r.num("id"));
                if (rule == null) throw new Status(404);
                store.see(u, rule.get("objectId").getAsString());
                store.rules.remove(r.num("id"));
                return "[true]";
            }
        }
        throw new Status(400);
    }

    // ---- commands

    private Object commands(Req r, User u) {
        if (r.get("command") != null) {
            JsonObject c = new JsonParser().parse(r.get("command")).getAsJsonObject();
            Vehicle v = store.see(u, c.get("targetID").getAsString());
            Store.Cmd cmd = store.postCommand(u, v, c.get("type").getAsString());
            NikaServer.log("command " + cmd.type + " for vehicle " + v.id + ": " + cmd.status);
            return store.commandJson(cmd);
        }
        switch (a(r)) {
            case "types": {
                JsonArray out = new JsonArray();
                for (String t : store.see(u, r.get("vehicleId")).commandTypes) out.add(store.commandTypes.get(t));
                return out;
            }
            case "scenario": {
                Vehicle v = store.see(u, r.get("vehicleId"));
                JsonObject type = store.trackerType(v.attrs.get("TrackerType"));
                JsonObject all = type == null ? null : type.getAsJsonObject("sms");
                if (all == null || !all.has(r.get("type"))) return o("result", "NotSupported");
                String[] host = (r.host == null ? "127.0.0.1:80" : r.host).split(":");
                JsonArray sms = new JsonArray();
                for (JsonElement text : all.getAsJsonArray(r.get("type"))) {
                    String t = text.getAsString().replace("{Host}", host[0]).replace("{Port}", host.length > 1 ? host[1] : "80");
                    for (Map.Entry<String, String> a : v.attrs.entrySet()) t = t.replace("{" + a.getKey() + "}", a.getValue());
                    sms.add(o("text", t, "waitAnswer", true));
                }
                return o("result", "Completed", "vehicleId", v.id, "type", r.get("type"), "phone", v.attrs.get("Phone"), "sms", sms);
            }
            case "cancel": {
                for (Store.Cmd c : store.commands)
                    if (c.id == r.num("id")) {
                        store.see(u, String.valueOf(c.targetID));
                        if (!"Received".equals(c.status)) return "[false]";
                        store.finish(c, "Cancelled", "Команда отменена");
                        return "[true]";
                    }
                return "[false]";
            }
        }
        throw new Status(400);
    }

    // ---- settings

    private Object settings(Req r, User u) {
        switch (a(r)) {
            case "GetContacts": {
                boolean email = "Email".equals(r.get("contactType"));
                if (!email && !"Phone".equals(r.get("contactType"))) throw new Status(400);
                String value = email ? u.email : u.phone;
                if (value == null) return "[]";
                return arr(o("id", email ? 2 : 1, "value", value, "name", u.name, "comment", "",
                        "isConfirmed", true, "isConfirmationCodeSent", false, "isRemovable", false, "isConfirmable", false));
            }
            case "change-password":
                if (u.password != null && !u.password.equals(r.get("oldPassword")))
                    return o("result", "WrongPassword", "resultText", "Неверный текущий пароль");
                return setPassword(u, r.get("newPassword"));
            case "set-password":
                return setPassword(u, r.get("value"));
            case "reset-password": {
                if (u.phone == null) return "[false]";
                u.password = Integer.toString(100000 + random.nextInt(900000));
                NikaServer.log("SMS to +" + u.phone + ": новый пароль " + u.password);
                return "[true]";
            }
            case "contact-list":
                store.contactBooks.put(u.id, r.get("value"));
                return "[true]";
        }
        throw new Status(400);
    }

    private Object setPassword(User u, String password) {
        if (password == null || password.length() < 4)
            return o("result", "InvalidPassword", "resultText", "Пароль должен быть не короче 4 символов");
        u.password = password;
        if (u.login == null) u.login = u.phone;
        return o("result", "Success", "resultText", "Пароль сохранён, вход по логину " + u.login);
    }

    // ---- messages

    private Object messages(Req r, User u) {
        switch (a(r)) {
            case "get-messages": {
                int last = Store.toInt(r.get("lastMessageId"), -1);
                long from = Store.time(r.get("from")), to = Store.time(r.get("to"));
                List<Integer> ids = ids(r.get("vehicleIds"));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject m : store.messages) {
                    long t = Store.time(Store.str(m, "time"));
                    String vehicle = Store.str(m.getAsJsonObject("fields"), "vehicleID");
                    if (m.get("ownerOperatorId").getAsInt() != u.id || m.get("id").getAsInt() <= last
                            || from >= 0 && t < from || to >= 0 && t > to
                            || !ids.isEmpty() && (vehicle == null || !ids.contains(Store.toInt(vehicle, -1)))) continue;
                    found.add(m);
                }
                found.sort((x, y) -> Store.str(y, "time").compareTo(Store.str(x, "time")));
                int page = Math.max(1, Store.toInt(r.get("page"), 1)), per = Math.max(1, Store.toInt(r.get("recordsPerPage"), 50));
                List<JsonObject> items = found.subList(Math.min(found.size(), (page - 1) * per), Math.min(found.size(), page * per));
                return o("items", items, "pagination", o("page", page, "recordsPerPage", per, "totalPages", (found.size() + per - 1) / per,
                        "totalRecords", found.size(), "totalPageRecords", items.size()));
            }
            case "update-messages-status": {
                List<Integer> ids = ids(r.get("messageIds")), updated = new ArrayList<>();
                for (JsonObject m : store.messages)
                    if (m.get("ownerOperatorId").getAsInt() == u.id && ids.contains(m.get("id").getAsInt())) {
                        m.addProperty("status", r.get("status"));
                        updated.add(m.get("id").getAsInt());
                    }
                return o("items", updated);
            }
            case "wrong-message-destination":
                for (JsonObject m : store.messages)
                    if (m.get("ownerOperatorId").getAsInt() == u.id && m.get("id").getAsInt() == r.num("messageId"))
                        m.addProperty("wrongAppId", r.get("wrongAppId"));
                NikaServer.log("message " + r.get("messageId") + " reached the wrong app " + r.get("wrongAppId"));
                return "[true]";
        }
        throw new Status(400);
    }

    // ---- admin.aspx: friends and rights

    private static JsonObject friendJson(User f) {
        return o("id", f.id, "name", f.name, "login", f.login,
                "phones", f.phone == null ? new JsonArray() : arr(o("value", f.phone, "type", "Mobile")),
                "emails", f.email == null ? new JsonArray() : arr(o("value", f.email)));
    }

    private Object admin(Req r, User u) {
        switch (a(r)) {
            case "getOperatorsList": {
                JsonArray friends = new JsonArray(), operators = new JsonArray();
                for (User f : store.users.values()) {
                    if (f == u) continue;
                    boolean shares = false;
                    for (Vehicle v : store.vehicles.values())
                        shares |= v.ownerId == u.id && v.rights.containsKey(f.id) || v.ownerId == f.id && store.has(u, v, Store.VEHICLE_ACCESS);
                    if (u.friends.contains(f.id)) friends.add(friendJson(f));
                    else if (shares) operators.add(friendJson(f));
                }
                return o("friends", friends, "operators", operators);
            }
            case "get-accesses-to-vehicle": {
                Vehicle v = store.see(u, r.get("vehicleId"));
                JsonArray out = new JsonArray();
                for (Map.Entry<Integer, Map<String, Boolean>> e : v.rights.entrySet()) {
                    User f = store.users.get(e.getKey());
                    if (f == null || f == u) continue;
                    JsonArray rights = new JsonArray();
                    for (Map.Entry<String, Boolean> right : e.getValue().entrySet())
                        rights.add(o("right_id", store.accessibleRights.indexOf(right.getKey()), "right", right.getKey(), "allow", right.getValue()));
                    JsonObject j = friendJson(f);
                    j.add("vehicles", arr(o("id", v.id, "isMLP", !"Tracker".equals(v.kind), "rights", rights)));
                    out.add(j);
                }
                return out;
            }
            case "get-accessible-rights-on-vehicle":
                return Store.GSON.toJsonTree(store.accessibleRights);
            case "get-operator-accesses-on-vehicles": {
                JsonArray out = new JsonArray();
                for (Vehicle v : store.vehicles.values()) {
                    Map<String, Boolean> rights = v.rights.get(r.num("operatorId"));
                    if (rights == null || !store.has(u, v, "SecurityAdministration")) continue;
                    JsonArray list = new JsonArray();
                    for (Map.Entry<String, Boolean> right : rights.entrySet()) list.add(o("right", right.getKey(), "allow", right.getValue()));
                    out.add(o("id", v.id, "gNum", v.attrs.get("Name"), "rights", list));
                }
                return o("vehicles", out);
            }
            case "set-access-to-vehicle":
            case "delete-access-to-vehicle": {
                Vehicle v = store.need(u, r.get("vehicleId"), "SecurityAdministration");
                User f = store.users.get(r.num("operatorId"));
                String right = r.get("right");
                if (f == null || f == u || right == null) throw new Status(f == null ? 404 : 400);
                Map<String, Boolean> rights = v.rights.computeIfAbsent(f.id, k -> new HashMap<>());
                boolean allowed = a(r).startsWith("set") && !"false".equalsIgnoreCase(r.get("allowed"));
                if (!a(r).startsWith("set")) rights.remove(right);
                else rights.put(right, allowed);
                if (right.equals(Store.VEHICLE_ACCESS) && !allowed) v.rights.remove(f.id);
                answerRequest(r, allowed);
                store.message(f.id, "ObjectRightChange", "Изменены права", u.name + ": " + right + (allowed ? " разрешено" : " запрещено")
                        + " для «" + v.attrs.get("Name") + "»", o("vehicleID", "" + v.id, "operatorId", "" + u.id, "allowed", "" + allowed));
                return "[true]";
            }
            case "delete-friend":
                u.friends.remove(r.num("operatorId"));
                return "[true]";
            case "propose-friendship": {
                String phone = phone(r.get("msisdn"));
                String code = u.phone == null ? "OwnMsisdnIsNotSpecified" : phone == null ? "InvalidMsisdn"
                        : phone.equals(u.phone) ? "UnableToInviteSelf" : !store.proposals.add(u.id + ">" + phone) ? "InvitationWasSentEarlier" : null;
                if (code != null) return arr(code);
                User f = store.userBy("phone", phone);
                code = f == null ? "InvitationRegisteredAndWaitingForAppOnFriendDevice" : "InvitationSent";
                if (f == null) f = newUser(phone, r.get("msisdnName"));
                store.message(f.id, "ProposeFriendship", "Запрос доступа", u.name + " просит доступ к вашему местоположению",
                        o("msisdn", u.phone, "friendMsisdn", u.phone, "friendshipStatus", "Proposed", "sourceMsisdn", u.phone,
                                "sourceOperatorId", "" + u.id, "targetMsisdn", phone, "targetOperatorId", "" + f.id, "vehicleID", "" + f.vehicleId));
                return arr(code);
            }
            case "set-msisdn-access-to-vehicle": {
                Vehicle v = store.need(u, r.get("vehicleId"), "SecurityAdministration");
                String phone = phone(r.get("msisdn")), right = r.get("right") != null ? r.get("right") : Store.VEHICLE_ACCESS;
                if (phone == null) return arr("InvalidMsisdn");
                if (phone.equals(u.phone)) return arr("UnableToInviteSelf");
                User f = store.userBy("phone", phone);
                boolean created = f == null, allowed = !"false".equalsIgnoreCase(r.get("allowed"));
                if (created) f = newUser(phone, r.get("msisdnName"));
                if (allowed) {
                    v.rights.computeIfAbsent(f.id, k -> new HashMap<>()).put(right, true);
                    u.friends.add(f.id);
                    f.friends.add(u.id);
                }
                answerRequest(r, allowed);
                store.message(f.id, "ObjectRightChange", "Доступ к объекту", u.name + (allowed ? " открыл" : " не открыл") + " вам доступ к «"
                        + v.attrs.get("Name") + "»", o("vehicleID", "" + v.id, "operatorId", "" + u.id, "allowed", "" + allowed));
                return arr(!allowed ? "AccessDenied" : created ? "AccessGrantedAndWaitingForAppOnFriendDevice" : "AccessGranted");
            }
        }
        throw new Status(400);
    }

    /** Marks the friendship request named by requestMessageId as answered. */
    private void answerRequest(Req r, boolean allowed) {
        for (JsonObject m : store.messages)
            if (m.get("id").getAsInt() == r.num("requestMessageId") && m.get("ownerOperatorId").getAsInt() == r.user.id) {
                m.addProperty("status", "Processed");
                m.addProperty("result", allowed ? "Allowed" : "Denied");
                m.getAsJsonObject("fields").addProperty("allowed", "" + allowed);
                m.getAsJsonObject("fields").addProperty("friendshipStatus", allowed ? "Accepted" : "Rejected");
            }
    }

    // ---- groups

    private JsonObject group(Req r, User u, String id) {
        JsonObject g = store.groups.get(Store.toInt(id, -1));
        if (g == null || g.get("ownerId").getAsInt() != u.id) throw new Status(404);
        if (!r.method.equals("GET") && !g.get("allowEditContent").getAsBoolean()) throw new Status(403);
        return g;
    }

    private JsonObject groupJson(User u, JsonObject g) {
        JsonObject j = g.deepCopy();
        j.remove("ownerId");
        JsonArray ids = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("objectIds")) {
            Vehicle v = store.vehicles.get(id.getAsInt());
            if (v != null && store.has(u, v, Store.VEHICLE_ACCESS)) ids.add(id);
        }
        j.add("objectIds", ids);
        return j;
    }

    private Object groups(Req r, User u) {
        switch (a(r)) {
            case "list": {
                JsonArray out = new JsonArray();
                for (JsonObject g : store.groups.values()) if (g.get("ownerId").getAsInt() == u.id) out.add(groupJson(u, g));
                return out;
            }
            case "create": {
                if (!u.rights.contains("EditGroup")) throw new Status(403);
                String name = r.get("name");
                if (name == null || name.trim().isEmpty()) throw new Status(400);
                JsonObject g = o("id", store.newId(), "ownerId", u.id, "name", name.trim(), "description", "", "objectIds", new JsonArray(),
                        "allowEditContent", true, "allowAddToGroup", true);
                store.groups.put(g.get("id").getAsInt(), g);
                return groupJson(u, g);
            }
            case "remove":
                store.groups.remove(group(r, u, r.get("id")).get("id").getAsInt());
                return "[true]";
            case "update": {
                JsonObject in = new JsonParser().parse(r.get("group")).getAsJsonObject(), g = group(r, u, in.get("id").getAsString());
                if (in.has("name")) g.add("name", in.get("name"));
                if (in.has("description")) g.add("description", in.get("description"));
                if (in.has("objectIds")) {
                    JsonArray ids = new JsonArray();
                    for (JsonElement id : in.getAsJsonArray("objectIds")) ids.add(store.see(u, id.getAsString()).id);
                    g.add("objectIds", ids);
                }
                return groupJson(u, g);
            }
            case "add-vehicle":
            case "remove-vehicle": {
                JsonObject g = group(r, u, r.get("groupId"));
                JsonPrimitive id = new JsonPrimitive(store.see(u, r.get("vehicleId")).id);
                JsonArray ids = g.getAsJsonArray("objectIds");
                if (a(r).startsWith("remove")) ids.remove(id);
                else if (!g.get("allowAddToGroup").getAsBoolean()) throw new Status(403);
                else if (!ids.contains(id)) ids.add(id);
                return groupJson(u, g);
            }
        }
        throw new Status(400);
    }

    // ---- geozones

    private Object geozones(Req r, User u) {
        if (r.method.equals("GET")) {
            JsonObject zones = new JsonObject();
            for (JsonObject z : store.geozones.values())
                if (z.get("ownerId").getAsInt() == u.id) {
                    JsonObject j = z.deepCopy();
                    j.remove("ownerId");
                    zones.add(j.get("id").getAsString(), j);
                }
            return o("geoZones", zones);
        }
        if (!u.rights.contains("EditZone")) throw new Status(403);
        if (a(r).equals("remove")) {
            JsonObject z = store.geozones.get(r.num("id"));
            if (z == null || z.get("ownerId").getAsInt() != u.id) throw new Status(404);
            store.geozones.remove(r.num("id"));
            return "[true]";
        }
        if (r.get("zone") == null) throw new Status(400);
        JsonObject zone;
        try {
            zone = new JsonParser().parse(r.get("zone")).getAsJsonObject();
        } catch (RuntimeException e) {
            zone = new JsonParser().parse(NikaServer.decode(r.get("zone"))).getAsJsonObject();
        }
        if (!zone.has("name") || !zone.has("type") || !zone.has("points") || zone.getAsJsonArray("points").size() == 0) throw new Status(400);
        JsonObject old = zone.has("id") ? store.geozones.get(zone.get("id").getAsInt()) : null;
        if (old != null && old.get("ownerId").getAsInt() != u.id) throw new Status(403);
        int id = old != null ? old.get("id").getAsInt() : store.newId();
        zone.addProperty("id", id);
        zone.addProperty("ownerId", u.id);
        zone.addProperty("editable", true);
        store.geozones.put(id, zone);
        return o("result", "Success", "id", id);
    }

    // ---- objects.aspx: new trackers, history, position-request schedules

    private int trackersOf(User u) {
        int n = 0;
        for (Vehicle v : store.vehicles.values()) if (v.ownerId == u.id && "Tracker".equals(v.kind)) n++;
        return n;
    }

    private JsonArray trackerTypes() {
        JsonArray out = new JsonArray();
        for (JsonObject t : store.trackerTypes) {
            JsonObject j = t.deepCopy();
            j.remove("sms");
            out.add(j);
        }
        return out;
    }

    private Object objects(Req r, User u) {
        switch (a(r)) {
            case "getTrackerTypes":
                return trackersOf(u) >= u.maxTrackers ? new JsonArray() : trackerTypes();
            case "getTrackerTypesAllowedToAssign":
                store.need(u, r.get("vehicleId"), "EditVehicles");
                return trackerTypes();
            case "addTrackerByPhoneNumber": {
                String phone = phone(r.get("phoneNumber"));
                if (phone == null) return o("code", "InvalidPhoneNumber");
                if (trackersOf(u) >= u.maxTrackers) return o("code", "InsufficientBillingServices");
                for (Vehicle other : store.vehicles.values()) if (phone.equals(other.attrs.get("Phone"))) return o("code", "PhoneAlreadyExists");
                Vehicle v = new Vehicle();
                v.id = store.newId();
                v.ownerId = u.id;
                v.kind = "Tracker";
                v.attrs.put("Name", "Трекер +" + phone);
                v.attrs.put("Phone", phone);
                v.attrs.put("DeviceId", "");
                v.attrs.put("TrackerType", "GenericTracker");
                v.attrs.put("Password", "");
                v.commandTypes.addAll(Arrays.asList("AskPosition", "Setup"));
                Map<String, Boolean> rights = new HashMap<>();
                for (String right : store.accessibleRights) rights.put(right, true);
                v.rights.put(u.id, rights);
                long now = System.currentTimeMillis();
                v.billing.add(o("type", "Tracker", "id", store.newId(), "name", "Мониторинг транспорта", "lbs", true, "sms", true,
                        "startDate", Store.iso(now), "endDate", Store.iso(now + 365L * 86400000), "isTrial", true, "isActivated", true,
                        "maxQuantity", 100, "status", o("LBS", o("quantityLeft", 100), "SMS", o("quantityLeft", 100))));
                store.vehicles.put(v.id, v);
                NikaServer.log("tracker +" + phone + " added as vehicle " + v.id);
                return o("code", "Success", "vehicleId", v.id);
            }
            case "history":
            case "historyJSON": {
                Vehicle v = store.need(u, r.get("id"), "PathAccess");
                long from = Store.time(r.get("dateFrom")), to = Store.time(r.get("dateTo"));
                if (from < 0 || to < 0) throw new Status(400);
                JsonObject options = r.get("options") == null ? new JsonObject() : new JsonParser().parse(r.get("options")).getAsJsonObject();
                long noData = Duration.parse(options.has("noDataPeriod") ? options.get("noDataPeriod").getAsString() : "PT30M").getSeconds();
                return history(u, v, from, to, noData, r.host);
            }
            case "get-mlp-tracking-schedule": {
                String key = scheduleKey(r, u);
                return store.schedules.containsKey(key) ? store.schedules.get(key) : o("type", "None");
            }
            case "save-mlp-tracking-schedule": {
                String key = scheduleKey(r, u), type = r.get("type");
                if (type == null || type.isEmpty()) throw new Status(400);
                if (type.equals("None")) {
                    store.schedules.remove(key);
                    return o("type", "None");
                }
                String text = r.get("schedule") == null ? "" : r.get("schedule").trim();
                JsonObject schedule;
                try {
                    schedule = new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    schedule = new JsonParser().parse(NikaServer.decode(text)).getAsJsonObject();
                }
                schedule.addProperty("type", type);
                store.schedules.put(key, schedule);
                NikaServer.log("position requests for " + key + ": " + schedule);
                return schedule;
            }
        }
        throw new Status(400);
    }

    private String scheduleKey(Req r, User u) {
        if ("VehicleGroup".equals(r.get("idType"))) return "VehicleGroup/" + group(r, u, r.get("id")).get("id").getAsInt();
        return "Vehicle/" + store.see(u, r.get("id")).id;
    }

    /**
     * The track between from and to (ms); each stretch without data longer than noData seconds is an interruption.
     * As the app reads them, the run of the statistics is in metres, that of each point in centimetres.
     */
    private JsonObject history(User u, Vehicle v, long from, long to, long noData, String host) {
        JsonArray geo = new JsonArray(), gps = new JsonArray(), accuracy = new JsonArray(), times = new JsonArray(), runs = new JsonArray(), groups = new JsonArray();
        JsonArray interruptions = new JsonArray();
        double run = 0, maxSpeed = 0;
        long moveTime = 0, stopTime = 0;
        double[] prev = null, groupStart = null;
        for (double[] p : v.track) {
            if (p[0] < from || p[0] > to) continue;
            long t = (long) p[0] / 1000, last = prev == null ? from / 1000 : (long) prev[0] / 1000;
            if (t - last > noData) interruptions.add(o("logTime", last, "duration", t - last));
            if (prev != null) {
                run += Store.meters(prev[1], prev[2], p[1], p[2]);
                long dur = t - (long) prev[0] / 1000;
                if (prev[3] > 0) moveTime += dur;
                else stopTime += dur;
                if ((prev[3] > 0) != (p[3] > 0)) {
                    groups.add(o("grType", groupStart[3] > 0 ? "Move" : "Stop", "dur", (int) (t - (long) groupStart[0] / 1000),
                            "logTimeFrom", (long) groupStart[0] / 1000, "logTimeTo", t));
                    groupStart = p;
                }
            } else {
                groupStart = p;
            }
            maxSpeed = Math.max(maxSpeed, p[3]);
            geo.add(o("logTime", t, "lat", p[1], "lng", p[2], "radius", v.radius, "speed", (int) p[3], "type", v.positionType,
                    "run", Math.round(run * 100), "course", (int) p[4], "isMLP", "LBS".equals(v.positionType)));
            gps.add(o("logTime", t, "speed", (int) p[3], "satellites", 8, "date", Store.iso((long) p[0])));
            accuracy.add(o("logTime", t, "radius", v.radius, "type", v.positionType, "isMLP", "LBS".equals(v.positionType)));
            runs.add(o("logTime", t, "odometer", (long) run));
            times.add(t);
            prev = p;
        }
        if (prev != null && groupStart != prev)
            groups.add(o("grType", groupStart[3] > 0 ? "Move" : "Stop", "dur", (int) ((prev[0] - groupStart[0]) / 1000),
                    "logTimeFrom", (long) groupStart[0] / 1000, "logTimeTo", (long) prev[0] / 1000));
        long last = prev == null ? from / 1000 : (long) prev[0] / 1000;
        if (to / 1000 - last > noData || prev == null) interruptions.add(o("logTime", last, "duration", to / 1000 - last));
        JsonArray pictures = new JsonArray();
        for (JsonElement e : v.pictures) {
            long t = e.getAsJsonObject().get("logTime").getAsLong() * 1000;
            if (t >= from && t <= to) pictures.add(o("date", Store.iso(t), "cameraNumber", e.getAsJsonObject().get("cameraNumber"),
                    "photoNumber", e.getAsJsonObject().get("photoNumber")));
        }
        JsonObject options = o("noDataPeriod", "PT30M", "maxPointsCount", 1000, "maxGeoPointsCount", 2000, "cutOutstandingData", false,
                "isGeoPointsFilterOn", false, "includeAddresses", true, "stopPeriod", "PT5M", "includeGeo", true, "includeSpeed", true,
                "includePicture", true, "includedSensors", new JsonArray());
        return o("groups", groups,
                "statistics", o("run", Math.round(run), "maxSpeed", (int) maxSpeed, "moveTime", moveTime, "stopTime", stopTime,
                        "gpsAbsenceSeconds", 0, "percentageShown", 100),
                "vehicle", store.vehicleJson(u, v, host),
                "log", o("geo", geo, "gps", gps, "accuracy", accuracy, "sensors", new JsonObject(), "fullLogTimes", times,
                        "interruptions", interruptions, "gpsAbsence", new JsonArray(), "runs", runs, "logTimeFrom", from / 1000,
                        "logTimeTo", to / 1000, "run", (long) run, "filtered", false, "stopPeriod", "PT5M", "options", options,
                        "pictures", pictures));
    }

    // ---- Picture.aspx

    private Object picture(Req r, User u) {
        Vehicle v = store.see(u, r.get("objectId"));
        JsonObject picture = null;
        for (JsonElement e : v.pictures) if (e.getAsJsonObject().get("logTime").getAsLong() == Store.toInt(r.get("logTime"), -1)) picture = e.getAsJsonObject();
        if (picture == null) throw new Status(404);
        int w = Math.max(16, Math.min(1000, Store.toInt(r.get("width"), 320))), h = Math.max(16, Math.min(1000, Store.toInt(r.get("height"), 240)));
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random seeded = new Random(v.id * 31L + picture.get("logTime").getAsLong());
        g.setColor(new Color(90 + seeded.nextInt(100), 120 + seeded.nextInt(100), 150 + seeded.nextInt(100)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(60, 70, 60));
        g.fillRect(0, h * 2 / 3, w, h / 3);
        g.setColor(new Color(200, 40, 40));
        g.fillRect(w / 3, h / 2, w / 3, h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- parameters

    private static double dbl(Req r, String key) {
        try {
            return Double.parseDouble(r.get(key));
        } catch (RuntimeException e) {
            throw new Status(400);
        }
    }

    /** Ids from "[1,2]", "1,2" or "1"; empty if none. */
    private static List<Integer> ids(String s) {
        List<Integer> ids = new ArrayList<>();
        if (s != null) for (String part : s.replaceAll("[\\[\\]\\s]", "").split(",")) if (!part.isEmpty()) ids.add(Store.toInt(part, -1));
        return ids;
    }
}
