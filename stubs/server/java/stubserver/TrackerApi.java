/*
 * Stand-in for the app's own server (part of stubs/server): the phone tracker's endpoints that
 * controller/tracker/models/ServerManager calls – the SIM id, the service status and the data upload
 * (JSON with lower_case_with_underscores names).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class TrackerApi {
    private final Store store;

    TrackerApi(Store store) {
        this.store = store;
    }

    Object handle(NikaServer.Req r) {
        if (r.path.equals("/nikatrackerv2/sim_id")) {
            // The operator's gateway names the SIM that the request comes from; on loopback that is the seed's gatewayPhone.
            Store.User u = store.userBy("phone", Store.digits(store.gatewayPhone));
            if (u == null) throw new NikaServer.Status(404);
            return NikaServer.o("id", u.simId);
        }
        String[] parts = r.path.split("/");
        // /terminal/nikatrackerv2/sim/{simId}/{service_status|data}
        if (parts.length != 6 || !r.path.startsWith("/terminal/nikatrackerv2/sim/")) throw new NikaServer.Status(404);
        Store.User u = store.userBy("sim", parts[4]);
        if (u == null) throw new NikaServer.Status(404);
        Store.Vehicle v = store.vehicles.get(u.vehicleId);
        if (parts[5].equals("service_status") && r.method.equals("GET")) return serviceStatus(v);
        if (parts[5].equals("data") && r.method.equals("POST")) {
            if (v == null) throw new NikaServer.Status(404);
            upload(u, v, new JsonParser().parse(r.body).getAsJsonObject());
            return "";
        }
        throw new NikaServer.Status(405);
    }

    private JsonObject serviceStatus(Store.Vehicle v) {
        if (v == null || v.billing.size() == 0) return NikaServer.o("vehicle_id", v == null ? null : v.id, "service_status", "NoService");
        JsonObject b = v.billing.get(0).getAsJsonObject();
        String status = b.has("isBlocked") && b.get("isBlocked").getAsBoolean() ? "Blocked"
                : b.has("isTrial") && b.get("isTrial").getAsBoolean() ? "Trial" : "Active";
        return NikaServer.o("vehicle_id", v.id, "service_status", status, "start_date", b.get("startDate"), "expiration_date", b.get("endDate"));
    }

    private void upload(Store.User u, Store.Vehicle v, JsonObject data) {
        int locations = 0, sensors = 0;
        if (data.has("locations")) for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            long t = Store.time(Store.str(l, "date"));
            double[] p = {t, l.get("lat").getAsDouble(), l.get("lng").getAsDouble(), num(l, "speed"), num(l, "direction")};
            v.track.add(p);
            locations++;
            if (t >= v.posTime) {
                v.posTime = t;
                v.lat = p[1];
                v.lng = p[2];
                v.speed = (int) p[3];
                v.course = (int) p[4];
                v.radius = (int) num(l, "accuracy");
                v.positionType = "GPS";
            }
        }
        v.track.sort((a, b) -> Double.compare(a[0], b[0]));
        if (data.has("sensors")) for (JsonElement e : data.getAsJsonArray("sensors")) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement known : v.sensors) {
                JsonObject k = known.getAsJsonObject();
                if (k.has("key") && k.get("key").getAsInt() == s.get("key").getAsInt()) {
                    k.add("value", s.get("value"));
                    sensors++;
                }
            }
        }
        v.dataTime = Math.max(v.dataTime, System.currentTimeMillis());
        store.uploads.add(data);
        NikaServer.log("tracker " + u.simId + ": " + locations + " locations, " + sensors + " sensor values");
    }

    private static double num(JsonObject j, String key) {
        return j.has(key) ? j.get(key).getAsDouble() : 0;
    }
}
