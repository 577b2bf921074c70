/*
 * Stand-in for the company's server, written from the app's callers: the route data it hands out
 * (services/JsonTaskParser, JsonNotificationParser, RemoteWebApiService.updateTasks and
 * updateDatabaseStructure, the db/* repositories that read the tables) and the counts its report
 * endpoints return (reporting/KREK, reporting/Energoservis, reporting/Astana). Loaded from
 * route.json; dates are computed from today.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The server's side of the route: controllers, tasks, notes, tracking numbers and the SQL feed. */
final class Route {

    private record Action(int seq, int controllerId, int taskId, String action) { }

    private record Notify(int seq, int controllerId, int accountId, String text) { }

    final String projectCode;
    final int periodId;
    private final LocalDate today;
    private final Map<Integer, String> controllers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<Integer, Integer> taskController = new HashMap<>();
    private final Map<Integer, LocalDate> checkDays = new HashMap<>();
    private final Map<Integer, String> bleMacByMeter = new HashMap<>();
    private final List<Action> actions = new ArrayList<>();
    private final List<Notify> notifies = new ArrayList<>();
    private final List<JsonObject> sql = new ArrayList<>();
    private final Map<String, String> tpImages = new HashMap<>();
    private int lastSeq;
    private int lastNotifySeq;

    Route(JsonObject data, LocalDate today) {
        this.today = today;
        projectCode = data.get("projectCode").getAsString();
        LocalDate begin = today.withDayOfMonth(1);
        LocalDate end = today.withDayOfMonth(today.lengthOfMonth());
        periodId = today.getYear() * 100 + today.getMonthValue();

        for (JsonElement c : data.getAsJsonArray("controllers")) {
            controllers.put(c.getAsJsonObject().get("Controller_Id").getAsInt(), c.getAsJsonObject().get("Controller_Name").getAsString());
        }

        for (JsonElement m : data.getAsJsonArray("meters")) {
            JsonObject meter = m.getAsJsonObject();
            LocalDate plan = today.plusDays(meter.get("Plan_Day").getAsInt());
            plan = plan.isBefore(begin) ? begin : plan.isAfter(end) ? end : plan;
            for (JsonElement t : meter.getAsJsonArray("tariffs")) {
                JsonObject row = new JsonObject();
                for (Map.Entry<String, JsonElement> e : meter.entrySet()) {
                    if (!Set.of("Controller_ID", "Plan_Day", "tariffs").contains(e.getKey())) {
                        row.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
                    row.add(e.getKey(), e.getValue().deepCopy());
                }
                row.addProperty("Plan_Check_Date", plan.toString());
                row.addProperty("Period_ID", periodId);
                row.add("Check_Value", JsonNull.INSTANCE);
                row.add("TypicalCase_ID", JsonNull.INSTANCE);
                row.addProperty("DataSource_ID", 1);
                putTask(meter.get("Controller_ID").getAsInt(), row);
            }
        }

        for (JsonElement n : data.getAsJsonArray("notes")) {
            putNote(n.getAsJsonObject().get("Account_ID").getAsInt(), n.getAsJsonObject().get("Notify").getAsString());
        }

        // One statement per entry, idempotent, ids ascending: the app runs those after its DBVersion.
        addSql("CREATE TABLE IF NOT EXISTS Options (Option_Name nvarchar(20) primary key, Option_Value nvarchar(50) null)");
        addSql("CREATE TABLE IF NOT EXISTS Controllers (Controller_ID integer primary key, Controller_Name text, Last_Tracking_Number integer default 0, Last_Notify_Tracking_Number integer default 0)");
        addSql("CREATE TABLE IF NOT EXISTS Periods (Period_ID integer primary key, Period_Name text, Date_Begin text, Date_End text)");
        addSql("CREATE TABLE IF NOT EXISTS HouseTypes (HouseType_ID integer primary key, HouseType_Name text)");
        addSql("CREATE TABLE IF NOT EXISTS TypicalCases (TypicalCase_ID integer primary key, TypicalCase_Name text, Comments text, Checkable_Flag integer default 0, Need_Photo integer default 0)");
        addSql("CREATE TABLE IF NOT EXISTS TP (Tp_Name text, Image blob, Period_ID integer)");
        addSql("CREATE TABLE IF NOT EXISTS PhotoChecks (Task_ID integer, Photo blob, Status integer, IsFolderLoad integer default 0, Lat real, Lng real)");
        addSql("CREATE TABLE IF NOT EXISTS AccountNotify (Account_ID integer, Notify text, Last_Modify_Date text, Status_Flag integer)");
        addSql("CREATE TABLE IF NOT EXISTS Tasks (Task_ID integer primary key, TP_name text, Plan_Check_Date text, Street_Name text, House_Num text,"
                + " Flat_num text, HouseType_ID integer, Account_ID integer, Account_Name text, Account_Comments text, Agreement_Num text,"
                + " MeterType_desc text, MeterType_Name text, Factory_Number text, Meter_ID integer, MeterSeat_Name text, Point_Name text,"
                + " Service_ID integer, Service_Name text, Consumer_ID integer, Previous_Value real, Middle_Month_Value real, Turn_Count integer,"
                + " Prec integer, LeftDigit_Count integer, RightDigit_Count integer, VoltageTransformerCoefficient_Value real,"
                + " CurrentTransformerCoefficient_Value real, Previous_Check_Date_Time text, Check_Value real, Check_Date text,"
                + " TypicalCase_ID integer, Status_Flag integer, Photo_Exists integer, Controller_ID integer, Period_ID integer, Sort_Num integer,"
                + " Need_Photo integer, Need_GPS integer, Is_Unmount_Meter integer default 0, Is_BillingChecked integer default 0, TCErrorTP text,"
                + " Lat real, Lng real, DataSource_ID integer, BLEDeviceAddr integer, BLEMacAddr text, BLEAssigned integer,"
                + " ControllerAction_ID integer, Action text, Sort_House_Num nvarchar(30), Sort_Flat_Num nvarchar(30), Stored_TP_Name nvarchar(20))");
        for (JsonElement e : data.getAsJsonArray("typicalCases")) {
            JsonObject tc = e.getAsJsonObject();
            addSql("INSERT OR REPLACE INTO TypicalCases (TypicalCase_ID, TypicalCase_Name, Comments, Checkable_Flag, Need_Photo) VALUES ("
                    + tc.get("TypicalCase_ID").getAsInt() + ", " + literal(tc.get("TypicalCase_Name").getAsString()) + ", "
                    + literal(tc.get("Comments").getAsString()) + ", " + tc.get("Checkable_Flag").getAsInt() + ", " + tc.get("Need_Photo").getAsInt() + ")");
        }
        for (JsonElement e : data.getAsJsonArray("houseTypes")) {
            JsonObject ht = e.getAsJsonObject();
            addSql("INSERT OR REPLACE INTO HouseTypes (HouseType_ID, HouseType_Name) VALUES ("
                    + ht.get("HouseType_ID").getAsInt() + ", " + literal(ht.get("HouseType_Name").getAsString()) + ")");
        }
        String month = today.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru"));
        addSql("INSERT OR REPLACE INTO Periods (Period_ID, Period_Name, Date_Begin, Date_End) VALUES (" + periodId + ", "
                + literal(month.substring(0, 1).toUpperCase(new Locale("ru")) + month.substring(1) + " " + today.getYear()) + ", "
                + literal(begin.toString()) + ", " + literal(end.toString()) + ")");
    }

    /** route.json from the test classpath, else from stubs/server/ under the working directory. */
    static Route load(LocalDate today) throws IOException {
        InputStream in = Route.class.getResourceAsStream("/route.json");
        if (in == null) {
            in = Files.newInputStream(Path.of("stubs", "server", "route.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Route(JsonParser.parseReader(reader).getAsJsonObject(), today);
        }
    }

    private static String literal(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    private void addSql(String statement) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", sql.size() + 1);
        o.addProperty("Sql", statement);
        sql.add(o);
    }

    private void putTask(int controllerId, JsonObject row) {
        int taskId = row.get("Task_ID").getAsInt();
        tasks.put(taskId, row);
        taskController.put(taskId, controllerId);
        actions.add(new Action(++lastSeq, controllerId, taskId, "I"));
    }

    /** A note goes to every controller whose route holds the account; a blank one tells them to drop it. */
    private void putNote(int accountId, String notify) {
        for (int controllerId : controllers.keySet()) {
            boolean holds = tasks.entrySet().stream().anyMatch(e -> taskController.get(e.getKey()) == controllerId
                    && e.getValue().get("Account_ID").getAsInt() == accountId);
            if (holds) {
                notifies.add(new Notify(++lastNotifySeq, controllerId, accountId, notify));
            }
        }
    }

    synchronized String controllerName(int controllerId) {
        return controllers.get(controllerId);
    }

    synchronized JsonArray sqlAfter(int lastId) {
        JsonArray result = new JsonArray();
        sql.stream().filter(o -> o.get("Id").getAsInt() > lastId).forEach(result::add);
        return result;
    }

    synchronized int lastActionId(int controllerId) {
        return actions.stream().filter(a -> a.controllerId() == controllerId).mapToInt(Action::seq).max().orElse(0);
    }

    synchronized int lastNotifyId(int controllerId) {
        return notifies.stream().filter(n -> n.controllerId() == controllerId).mapToInt(Notify::seq).max().orElse(0);
    }

    /** KpkActions rows after the device's tracking number, ascending, at most pageSize. */
    synchronized JsonArray actionsAfter(int controllerId, int lastId, int pageSize) {
        JsonArray result = new JsonArray();
        actions.stream().filter(a -> a.controllerId() == controllerId && a.seq() > lastId).limit(pageSize).forEach(a -> {
            JsonObject row = tasks.get(a.taskId()).deepCopy();
            row.addProperty("Action", a.action());
            row.addProperty("ControllerAction_ID", a.seq());
            result.add(row);
        });
        return result;
    }

    synchronized JsonArray notifiesAfter(int controllerId, int lastId, int pageSize) {
        JsonArray result = new JsonArray();
        notifies.stream().filter(n -> n.controllerId() == controllerId && n.seq() > lastId).limit(pageSize).forEach(n -> {
            JsonObject row = new JsonObject();
            row.addProperty("Account_ID", n.accountId());
            row.addProperty("Notify", n.text());
            row.addProperty("NotifyControllerAction_ID", n.seq());
            result.add(row);
        });
        return result;
    }

    /**
     * A new one-tariff meter at the given address, planned for today; the controller's next
     * KpkActions page carries it. Returns its Task_ID.
     */
    synchronized int addTask(int controllerId, String tpName, String street, String house, String flat) {
        int taskId = tasks.keySet().stream().max(Integer::compare).orElse(0) + 1;
        int meterId = tasks.values().stream().mapToInt(t -> t.get("Meter_ID").getAsInt()).max().orElse(0) + 1;
        int accountId = tasks.values().stream().mapToInt(t -> t.get("Account_ID").getAsInt()).max().orElse(0) + 1;
        int houseType = tasks.values().stream().filter(t -> t.get("Street_Name").getAsString().equals(street)
                && t.get("House_Num").getAsString().equals(house)).mapToInt(t -> t.get("HouseType_ID").getAsInt()).findFirst().orElse(1);
        JsonObject row = new JsonObject();
        row.addProperty("Task_ID", taskId);
        row.addProperty("TP_name", tpName);
        row.addProperty("Plan_Check_Date", today.toString());
        row.addProperty("Street_Name", street);
        row.addProperty("House_Num", house);
        row.addProperty("HouseType_ID", houseType);
        row.addProperty("Flat_num", flat);
        row.addProperty("Account_ID", accountId);
        row.addProperty("Agreement_Num", String.valueOf(controllerId * 1000 + accountId % 1000));
        row.addProperty("Account_Name", "Новый абонент " + accountId);
        row.addProperty("Account_Comments", "");
        row.addProperty("Meter_ID", meterId);
        row.addProperty("Factory_Number", String.format("%07d", meterId));
        row.addProperty("MeterType_Name", "СЕ 102");
        row.addProperty("MeterSeat_Name", "Лестничная площадка");
        row.addProperty("Point_Name", "ТУ-" + meterId);
        row.addProperty("Service_ID", 3);
        row.addProperty("LeftDigit_Count", 6);
        row.addProperty("RightDigit_Count", 1);
        row.addProperty("Need_Photo", 0);
        row.addProperty("Need_GPS", 0);
        row.addProperty("MeterType_desc", "D");
        row.addProperty("Previous_Value", 1000.0);
        row.addProperty("Middle_Month_Value", 100);
        row.addProperty("Period_ID", periodId);
        row.add("Check_Value", JsonNull.INSTANCE);
        row.add("TypicalCase_ID", JsonNull.INSTANCE);
        row.addProperty("DataSource_ID", 1);
        putTask(controllerId, row);
        return taskId;
    }

    /**
     * Server account search: the meters with this agreement and factory number (an empty one
     * matches any). With a route check, each meter outside the controller's route is named as
     * {@code Вне маршрута Дог.№"…", ПУ "…"!}; without it, such meters move into the route (an "I"
     * action, and a "D" for the controller that held them).
     */
    synchronized String searchAccount(int controllerId, String agreement, String factory, boolean routeCheck) {
        Map<List<String>, List<Integer>> meters = new LinkedHashMap<>();
        tasks.forEach((taskId, t) -> {
            List<String> key = List.of(t.get("Agreement_Num").getAsString(), t.get("Factory_Number").getAsString());
            if ((agreement.isEmpty() || key.get(0).equals(agreement)) && (factory.isEmpty() || key.get(1).equals(factory))) {
                meters.computeIfAbsent(key, k -> new ArrayList<>()).add(taskId);
            }
        });
        if (meters.isEmpty()) {
            return "Не найден Дог.№\"" + agreement + "\", ПУ \"" + factory + "\"";
        }
        StringBuilder message = new StringBuilder();
        meters.forEach((key, taskIds) -> {
            String entry = "Дог.№\"" + key.get(0) + "\", ПУ \"" + key.get(1) + "\"";
            if (taskIds.stream().allMatch(id -> taskController.get(id) == controllerId)) {
                message.append("В маршруте ").append(entry).append(". ");
            } else if (routeCheck) {
                message.append("Вне маршрута ").append(entry).append("! ");
            } else {
                for (int taskId : taskIds) {
                    int held = taskController.put(taskId, controllerId);
                    if (controllers.containsKey(held)) {
                        actions.add(new Action(++lastSeq, held, taskId, "D"));
                    }
                    actions.add(new Action(++lastSeq, controllerId, taskId, "I"));
                }
                message.append(entry).append(" добавлен в маршрут. ");
            }
        });
        return message.toString().trim();
    }

    /** Keeps an uploaded reading on its task. False when the server has no such task. */
    synchronized boolean putReading(int taskId, Double value, int typicalCaseId, LocalDate day, String tcErrorTP) {
        JsonObject row = tasks.get(taskId);
        if (row == null) {
            return false;
        }
        row.addProperty("Check_Value", value);
        row.addProperty("TypicalCase_ID", typicalCaseId);
        row.addProperty("TCErrorTP", tcErrorTP);
        checkDays.put(taskId, day);
        return true;
    }

    synchronized boolean hasTask(int taskId) {
        return tasks.containsKey(taskId);
    }

    synchronized void putNoteFromDevice(int accountId, String notify) {
        putNote(accountId, notify == null ? "" : notify);
    }

    /**
     * Binds a BLE MAC to a meter unless another meter holds it: then the answer names that meter
     * (NonUnique_Meter_ID, NonUnique_Factory_Number), and the binding is not kept.
     */
    synchronized JsonObject putBle(int meterId, String mac) {
        JsonObject result = new JsonObject();
        result.addProperty("Meter_ID", meterId);
        Integer other = bleMacByMeter.entrySet().stream().filter(e -> e.getKey() != meterId && e.getValue().equals(mac))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        result.addProperty("NonUnique_Meter_ID", other);
        result.addProperty("NonUnique_Factory_Number", other == null ? null : tasks.values().stream()
                .filter(t -> t.get("Meter_ID").getAsInt() == other).map(t -> t.get("Factory_Number").getAsString()).findFirst().orElse(null));
        if (other == null && mac != null) {
            bleMacByMeter.put(meterId, mac);
        }
        return result;
    }

    /** The zone scheme: a PNG drawn from the zone's houses (one feeder per house), base64; null for an unknown TP. */
    synchronized String tpImage(String tpName) throws IOException {
        if (tpImages.containsKey(tpName)) {
            return tpImages.get(tpName);
        }
        List<String> houses = tasks.values().stream().filter(t -> t.get("TP_name").getAsString().equals(tpName))
                .map(t -> t.get("Street_Name").getAsString() + " " + t.get("House_Num").getAsString()).distinct().toList();
        if (houses.isEmpty()) {
            return null;
        }
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(3));
        g.drawRect(20, 80, 50, 40);
        for (int i = 0; i < houses.size(); i++) {
            int y = 20 + i * 160 / houses.size();
            g.drawLine(70, 100, 240, y + 15);
            g.fillRect(240, y, 40, 30);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String base64 = Base64.getEncoder().encodeToString(png.toByteArray());
        tpImages.put(tpName, base64);
        return base64;
    }

    /**
     * Report rows for a controller, computed like the app's local ReportingRepository: by "TP_name",
     * "Street_Name" or check day. Only tasks of the period and of the listed services count.
     */
    synchronized JsonArray report(String by, int controllerId, int period, Set<Integer> services) {
        Map<String, int[]> groups = new TreeMap<>();
        Map<String, String> order = new HashMap<>();
        for (Map.Entry<Integer, JsonObject> e : tasks.entrySet()) {
            JsonObject t = e.getValue();
            if (taskController.get(e.getKey()) != controllerId || t.get("Period_ID").getAsInt() != period
                    || !services.contains(t.get("Service_ID").getAsInt())) {
                continue;
            }
            boolean checked = !t.get("Check_Value").isJsonNull();
            boolean typicalCase = !t.get("TypicalCase_ID").isJsonNull() && t.get("TypicalCase_ID").getAsInt() > 0;
            boolean day = t.get("MeterType_desc").getAsString().equals("D");
            String key;
            if (by.equals("Date")) {
                LocalDate checkDay = checkDays.get(e.getKey());
                if (checkDay == null) {
                    continue;
                }
                key = checkDay.toString();
            } else {
                key = t.get(by.equals("TP") ? "TP_name" : "Street_Name").getAsString();
            }
            // Accounts: 'D' rows (by date: only those with a reading); then rows, readings, typical cases.
            int[] c = groups.computeIfAbsent(key, k -> new int[4]);
            c[0] += day && (checked || !by.equals("Date")) ? 1 : 0;
            c[1] += 1;
            c[2] += checked ? 1 : 0;
            c[3] += typicalCase ? 1 : 0;
            order.merge(key, t.get("Plan_Check_Date").getAsString(), (a, b) -> a.compareTo(b) > 0 ? a : b);
        }
        List<String> keys = new ArrayList<>(groups.keySet());
        if (by.equals("TP")) {
            keys.sort(Comparator.comparing(order::get));
        }
        JsonArray rows = new JsonArray();
        for (String key : keys) {
            int[] c = groups.get(key);
            JsonObject row = new JsonObject();
            if (by.equals("Date")) {
                row.addProperty("Check_Date_String", LocalDate.parse(key).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                row.addProperty("Account_Count", c[0]);
            } else {
                row.addProperty(by.equals("TP") ? "TP_name" : "Street_Name", key);
                row.addProperty("Plan_Account_Count", c[0]);
                row.addProperty("Plan_Check_Count", c[1]);
            }
            row.addProperty("Check_Count", c[2]);
            row.addProperty("TypicalCase_Count", c[3]);
            rows.add(row);
        }
        return rows;
    }
}
