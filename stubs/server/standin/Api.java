/*
 * Stand-in for the company's web servers, written from the app's callers: the project-config host
 * (activities/StartActivity, async/CheckAppVersionTask), the web API under getServiceApi
 * (services/RemoteWebApiService through services/request/SimpleWebRequest and BasicAuthWebRequest)
 * and the report hosts (reporting/KREK, reporting/Energoservis, reporting/Astana).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** HTTP handlers: config + API on the test.example port, reports on the report hosts. */
final class Api {

    /** What BasicAuthWebRequest sends: "mobile:YOUR_PASSWORD". */
    private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString("mobile:YOUR_PASSWORD".getBytes(StandardCharsets.UTF_8));

    /** Gson's default Date format on a JVM or Android device (Locale.US), with or without the comma before the time. */
    private static final DateTimeFormatter[] GSON_DATES = {
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("MMM d, yyyy, h:mm:ss a").toFormatter(Locale.US),
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("MMM d, yyyy h:mm:ss a").toFormatter(Locale.US),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"),
    };

    private final StandIn standIn;
    private final Route route;

    Api(StandIn standIn, Route route) {
        this.standIn = standIn;
        this.route = route;
    }

    /** test.example:7665 — "/<code>.json" and "/api/...". */
    HttpHandler web() {
        return exchange -> handle(exchange, () -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(exchange, path.substring("/api/".length()));
            } else if (path.equals("/" + route.projectCode + ".json") && exchange.getRequestMethod().equals("GET")) {
                StandIn.log("GET " + path + " -> config VERSION_CODE " + standIn.config().get("VERSION_CODE"));
                // UTF-8 bytes without a charset: the app re-decodes Volley's ISO-8859-1 string as UTF-8.
                send(exchange, 200, "application/json", standIn.config().toString());
            } else {
                StandIn.log(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, "text/plain", "Not found");
            }
        });
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void handle(HttpExchange exchange, Work work) throws IOException {
        try {
            work.run();
        } catch (Exception e) {
            StandIn.log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 500 " + e);
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String name) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());

        if (method.equals("GET") && name.equals("Version/Get")) {
            JsonObject o = new JsonObject();
            o.addProperty("Version", standIn.version());
            o.addProperty("SrvTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
            StandIn.log("GET Version/Get apiVersion=" + q.get("apiVersion") + " -> " + o);
            json(exchange, o);
            return;
        }
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandIn.log(method + " " + name + " -> 401");
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"api\"");
            send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }

        if (method.equals("GET") && name.startsWith("MD5/")) {
            // The device licence check stays in force: this server knows no device.
            JsonObject o = new JsonObject();
            o.addProperty("MD5", "");
            StandIn.log("GET MD5 device=" + name.substring(4) + " -> refused");
            json(exchange, o);
        } else if (method.equals("GET") && name.equals("controller")) {
            int id = number(q.get("Id"));
            String controllerName = route.controllerName(id);
            String agreement = q.getOrDefault("agreementNum", "");
            String factory = q.getOrDefault("factory_number", "");
            // Server account search (before the counts: a load moves tasks into the route).
            String message = controllerName == null || agreement.isEmpty() && factory.isEmpty() ? ""
                    : route.searchAccount(id, agreement, factory, !"0".equals(q.get("is_route_check")));
            JsonObject o = new JsonObject();
            o.addProperty("Controller_Id", controllerName == null ? 0 : id);
            o.addProperty("Controller_Name", controllerName == null ? "" : controllerName);
            o.addProperty("ControllerAction_ID", route.lastActionId(id));
            o.addProperty("MinControllerAction_ID", 0);
            o.addProperty("NotifyControllerAction_ID", route.lastNotifyId(id));
            o.addProperty("MinNotifyControllerAction_ID", 0);
            o.addProperty("SearchAgreementMessage", message);
            StandIn.log("GET controller Id=" + q.get("Id") + " -> " + o);
            json(exchange, o);
        } else if (method.equals("GET") && name.equals("SQL")) {
            JsonArray a = route.sqlAfter(number(q.get("lastSQL")));
            StandIn.log("GET SQL lastSQL=" + q.get("lastSQL") + " -> " + a.size() + " statements");
            json(exchange, a);
        } else if (method.equals("GET") && name.equals("KpkActions")) {
            JsonArray a = route.actionsAfter(number(q.get("controllerId")), number(q.get("lastControllerActionId")), pageSize(q));
            StandIn.log("GET KpkActions controllerId=" + q.get("controllerId") + " last=" + q.get("lastControllerActionId") + " -> " + a.size() + " rows");
            json(exchange, a);
        } else if (method.equals("GET") && name.equals("KpkAccountNotify")) {
            JsonArray a = route.notifiesAfter(number(q.get("controllerId")), number(q.get("lastNotifyControllerActionId")), pageSize(q));
            StandIn.log("GET KpkAccountNotify controllerId=" + q.get("controllerId") + " last=" + q.get("lastNotifyControllerActionId") + " -> " + a.size() + " rows");
            json(exchange, a);
        } else if (method.equals("GET") && name.equals("Tp")) {
            String tp = q.getOrDefault("TP_Name", "");
            JsonObject o = new JsonObject();
            o.addProperty("TP_Name", tp);
            o.addProperty("Image", route.tpImage(tp));
            StandIn.log("GET Tp TP_Name=" + tp + " -> " + (o.get("Image").isJsonNull() ? "no image" : "image"));
            json(exchange, o);
        } else if (method.equals("POST") && name.equals("CollectedData")) {
            JsonArray result = new JsonArray();
            for (JsonElement e : body(exchange).getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                int taskId = r.get("Task_ID").getAsInt();
                String checkDate = string(r, "Check_Date");
                boolean accepted = standIn.uploadResult() && route.putReading(taskId, dbl(r, "Check_Value"), r.get("TypicalCase_ID").getAsInt(),
                        checkDay(checkDate), string(r, "TCErrorTP"));
                standIn.readings.add(new StandIn.Reading(taskId, r.get("Controller_ID").getAsInt(), dbl(r, "Check_Value"),
                        r.get("TypicalCase_ID").getAsInt(), checkDate, dbl(r, "Lat"), dbl(r, "Lng"), string(r, "TCErrorTP"),
                        string(r, "Device_ID"), integer(r, "HouseType_ID"), r.get("Photo_Exists").getAsInt(), integer(r, "DataSource_ID"), accepted));
                StandIn.log("POST CollectedData Task_ID=" + taskId + " Check_Value=" + r.get("Check_Value") + " TypicalCase_ID=" + r.get("TypicalCase_ID")
                        + " Check_Date=" + checkDate + " -> " + accepted);
                JsonObject o = new JsonObject();
                o.addProperty("Task_ID", taskId);
                o.addProperty("Result", accepted);
                result.add(o);
            }
            json(exchange, result);
        } else if (method.equals("POST") && name.equals("CollectedPhoto")) {
            JsonObject r = body(exchange).getAsJsonObject();
            int taskId = r.get("Task_ID").getAsInt();
            byte[] jpeg = null;
            if (r.has("Photo") && !r.get("Photo").isJsonNull()) {
                JsonArray ints = r.getAsJsonArray("Photo");
                jpeg = new byte[ints.size()];
                for (int i = 0; i < jpeg.length; i++) {
                    jpeg[i] = (byte) ints.get(i).getAsInt();
                }
            } else if (string(r, "PhotoBase64") != null) {
                jpeg = Base64.getDecoder().decode(string(r, "PhotoBase64"));
            }
            boolean accepted = standIn.uploadResult() && jpeg != null && route.hasTask(taskId);
            standIn.photos.add(new StandIn.Photo(taskId, r.get("Controller_ID").getAsInt(), r.get("Account_ID").getAsInt(), string(r, "Device_ID"),
                    r.get("IsFolderLoad").getAsInt(), dbl(r, "Lat"), dbl(r, "Lng"), jpeg, accepted));
            StandIn.log("POST CollectedPhoto Task_ID=" + taskId + " bytes=" + (jpeg == null ? 0 : jpeg.length) + " -> " + accepted);
            JsonObject o = new JsonObject();
            o.addProperty("Task_ID", taskId);
            o.addProperty("Result", accepted);
            json(exchange, o);
        } else if (method.equals("POST") && name.equals("KpkAccountNotify")) {
            boolean accepted = standIn.uploadResult();
            for (JsonElement e : body(exchange).getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                int accountId = r.get("Account_ID").getAsInt();
                if (accepted) {
                    route.putNoteFromDevice(accountId, string(r, "Notify"));
                }
                standIn.notes.add(new StandIn.Note(r.get("Controller_ID").getAsInt(), accountId, string(r, "Notify"), accepted));
                StandIn.log("POST KpkAccountNotify Account_ID=" + accountId + " Notify=" + r.get("Notify") + " -> " + accepted);
            }
            JsonObject o = new JsonObject();
            o.addProperty("Result", accepted);
            json(exchange, o);
        } else if (method.equals("POST") && name.equals("BLEData")) {
            JsonArray result = new JsonArray();
            for (JsonElement e : body(exchange).getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                int meterId = r.get("Meter_ID").getAsInt();
                boolean accepted = standIn.uploadResult();
                JsonObject o = accepted ? route.putBle(meterId, string(r, "BLEMacAddr")) : new JsonObject();
                if (!accepted) {
                    o.addProperty("Meter_ID", meterId);
                    o.addProperty("NonUnique_Meter_ID", (Number) null);
                    o.addProperty("NonUnique_Factory_Number", (String) null);
                }
                o.addProperty("HasError", !accepted);
                standIn.bleData.add(new StandIn.Ble(r.get("Controller_ID").getAsInt(), meterId, r.get("BLEDeviceAddr").getAsInt(),
                        string(r, "BLEMacAddr"), string(r, "Factory_Number"), string(r, "Device_ID"), accepted && o.get("NonUnique_Meter_ID").isJsonNull()));
                StandIn.log("POST BLEData Meter_ID=" + meterId + " BLEMacAddr=" + r.get("BLEMacAddr") + " -> " + o);
                result.add(o);
            }
            json(exchange, result);
        } else if (method.equals("POST") && name.equals("ErrorLog")) {
            JsonObject r = body(exchange).getAsJsonObject();
            standIn.errorLogs.add(new StandIn.ErrorLogEntry(integer(r, "ErrorLogId"), string(r, "Cause"), string(r, "Information"),
                    string(r, "StackTrace"), string(r, "LocalTime")));
            StandIn.log("POST ErrorLog ErrorLogId=" + r.get("ErrorLogId") + " Cause=" + r.get("Cause") + " StackTrace=" + r.get("StackTrace"));
            JsonObject o = new JsonObject();
            o.addProperty("Result", true);
            json(exchange, o);
        } else {
            StandIn.log(method + " " + name + " -> 404");
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /**
     * The report hosts: form POSTs of Controller_ID, Period_ID and Service_IDs (a comma list, or -1
     * for none) to ".../ChecksByTP|Date|Street" or "...MobileReport.ashx?action=ChecksBy...".
     */
    HttpHandler reports() {
        return exchange -> handle(exchange, () -> {
            String target = exchange.getRequestURI().getPath();
            String action = form(exchange.getRequestURI().getRawQuery()).getOrDefault("action", target.substring(target.lastIndexOf('/') + 1));
            if (!exchange.getRequestMethod().equals("POST") || !Set.of("ChecksByTP", "ChecksByDate", "ChecksByStreet").contains(action)) {
                StandIn.log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 404");
                send(exchange, 404, "text/plain", "Not found");
                return;
            }
            Map<String, String> f = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int controllerId = number(f.get("Controller_ID"));
            Set<Integer> services = Arrays.stream(f.getOrDefault("Service_IDs", "").split(",")).map(String::trim)
                    .filter(s -> !s.isEmpty()).map(Api::number).collect(Collectors.toSet());
            JsonObject o = new JsonObject();
            if (route.controllerName(controllerId) == null) {
                JsonObject error = new JsonObject();
                error.addProperty("Message", "Контролёр " + f.get("Controller_ID") + " не найден");
                o.add("Error", error);
                o.add("Data", new JsonArray());
            } else {
                o.add("Error", null);
                o.add("Data", route.report(action.substring("ChecksBy".length()), controllerId, number(f.get("Period_ID")), services));
            }
            StandIn.log("POST " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " " + f + " -> " + o);
            json(exchange, o);
        });
    }

    private static int pageSize(Map<String, String> q) {
        int size = number(q.get("iPageSize"));
        return size > 0 ? size : 100;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Double dbl(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : null;
    }

    private static Integer integer(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : null;
    }

    /** The day of a Check_Date sent as a Gson date; today when absent or unreadable. */
    private static LocalDate checkDay(String gsonDate) {
        if (gsonDate != null) {
            String s = gsonDate.replace('\u202F', ' ').replace('\u00A0', ' ');
            for (DateTimeFormatter f : GSON_DATES) {
                try {
                    return LocalDateTime.parse(s, f).toLocalDate();
                } catch (DateTimeParseException ignored) {
                    // next pattern
                }
            }
        }
        return LocalDate.now();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // the app does not encode most query values: keep them as sent
            }
            result.put(key, value);
        }
        return result;
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = in.readAllBytes();
            }
        }
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "text/json; charset=utf-8", body.toString());
    }

    /** Gzips the body when the client asks for it, as the app's requests do. */
    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
