// Stand-in for the DPM web service (utils.APIurls), which can't be had here: a loopback HTTP server.
// It answers from the master data file and from what it is sent, kept in memory.
package dpmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DpmServer {
    private static final String PATH = "/DPMWebService.asmx";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final String[] TOUR_KEYS = {"id", "place", "purpose", "remarks", "tourdt", "approve", "approveby",
            "approveddt", "approvestatus", "reason", "reasonstatus", "reasondt"};

    private final HttpServer server;
    private final JSONObject master;

    private final Map<String, String> passwords = new HashMap<>();
    // user Id -> day -> {in, out}
    private final Map<String, TreeMap<LocalDate, LocalDateTime[]>> attendance = new HashMap<>();
    private final List<JSONObject> tourPlans = new ArrayList<>();
    private final List<JSONObject> claims = new ArrayList<>();
    private final List<JSONObject> leaves = new ArrayList<>();
    private final List<JSONObject> visits = new ArrayList<>();
    private final List<JSONObject> expenses = new ArrayList<>();
    private final List<JSONObject> operatorAttendance = new ArrayList<>();
    private int nextTourId;

    private DpmServer(JSONObject master) throws IOException {
        this.master = master;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        reset();
    }

    public static DpmServer start(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        DpmServer dpmServer;
        try {
            dpmServer = new DpmServer(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage());
        }
        dpmServer.server.start();
        return dpmServer;
    }

    public String mainUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public synchronized void reset() {
        passwords.clear();
        JSONArray users = master.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            passwords.put(user.optString("userId"), user.optString("password"));
        }
        attendance.clear();
        tourPlans.clear();
        claims.clear();
        leaves.clear();
        visits.clear();
        expenses.clear();
        operatorAttendance.clear();
        nextTourId = 1;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length() + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Object answer;
        try {
            answer = answer(name, exchange.getRequestMethod(), new JSONObject(body.isEmpty() ? "{}" : body));
        } catch (JSONException | RuntimeException e) {
            answer = status("400", "Bad request: " + e.getMessage());
        }
        int code = 200;
        if (answer == null) {
            code = 404;
            answer = "No such service: " + name;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String name, String method, JSONObject request) throws JSONException {
        switch (name) {
            case "getAllMaster":
                return "GET".equals(method) ? profileMasters() : splashMasters();
            case "loginWithFingerPrint":
                return loginWithFingerPrint(request);
            case "userlogin":
                return userlogin(request);
            case "getUserHistroy":
                return getUserHistroy(request);
            case "getSEforDPM":
                return getSEforDPM(request);
            case "DEOAttendance":
                return deoAttendance(request);
            case "addTourPlan":
                return addTourPlan(request);
            case "getListofTourPlan":
                return getListofTourPlan(request);
            case "leaveRequest":
                return leaveRequest(request);
            case "dailyVisitEntry":
                return dailyVisitEntry(request);
            case "addTAClaim":
                return addTAClaim(request);
            case "getScheme":
                return getScheme();
            case "submitExpenseDetails":
                return submitExpenseDetails(request);
            case "changePassword":
                return changePassword(request);
            default:
                return null;
        }
    }

    private JSONObject splashMasters() throws JSONException {
        JSONObject answer = status("200", "Masters");
        answer.put("district", copy(master.getJSONArray("district"), new String[]{"districtid", "districtname"}, null));
        answer.put("month", copy(master.getJSONArray("month"), new String[]{"id", "actualmnthid", "monthnamef"}, null));
        answer.put("transport", copy(master.getJSONArray("transport"), new String[]{"id", "transportname", "createddate"}, null));
        answer.put("AllowanceMaster", copy(master.getJSONArray("AllowanceMaster"), new String[]{"id", "allowancen", "createdtime"}, null));
        answer.put("LeaveMaster", copy(master.getJSONArray("LeaveMaster"), new String[]{"id", "leavename", "createddate"}, null));
        answer.put("FinYrs", copy(master.getJSONArray("FinYrs"), new String[]{"id", "value"}, null));
        return answer;
    }

    private JSONObject profileMasters() throws JSONException {
        JSONObject answer = status("200", "Masters");
        answer.put("Table1", copy(master.getJSONArray("month"), new String[]{"id", "monthnamehn", "monthnamef", "actualmnthid"},
                new String[]{"ID", "MonthNameHn", "MonthNameF", "ActualMnthID"}));
        answer.put("Table2", copy(master.getJSONArray("district"), new String[]{"districtid", "districtname"},
                new String[]{"DistrictID", "DistrictName"}));
        return answer;
    }

    private JSONObject getScheme() throws JSONException {
        JSONObject answer = status("200", "Scheme heads");
        answer.put("M_SchemeHead", copy(master.getJSONArray("M_SchemeHead"), new String[]{"id", "schemehead"}, null));
        answer.put("M_SchemeSubHead", copy(master.getJSONArray("M_SchemeSubHead"), new String[]{"id", "schemeid", "schemesubhead", "amount"}, null));
        answer.put("M_ComponentHead", copy(master.getJSONArray("M_ComponentHead"), new String[]{"id", "schemesubheadid", "schemesubheadid1", "componentheadname"}, null));
        answer.put("M_ComponentSubHead", copy(master.getJSONArray("M_ComponentSubHead"), new String[]{"id", "componentheadid", "componentsubheadname", "amount"}, null));
        return answer;
    }

    private JSONObject loginWithFingerPrint(JSONObject request) throws JSONException {
        String missing = missing(request, "imeiNumber", "lat", "lng");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        JSONObject user = find(master.getJSONArray("users"), "imei", text(request, "imeiNumber"));
        if (user == null) {
            return status("401", "Device not registered");
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime[] day = day(user.getString("Id"), now.toLocalDate());
        if (day[0] == null) {
            day[0] = now;
        }
        double lat = Double.parseDouble(text(request, "lat"));
        double lng = Double.parseDouble(text(request, "lng"));
        JSONObject answer = status("200", "Welcome " + user.getString("UserName") + ", in at " + TIME.format(day[0]));
        answer.put("Id", user.getString("Id"));
        answer.put("DistrictId", user.getString("DistrictId"));
        answer.put("UserName", user.getString("UserName"));
        answer.put("userId", user.getString("userId"));
        answer.put("password", passwords.get(user.getString("userId")));
        answer.put("time", TIME.format(day[0]));
        answer.put("address", String.format(Locale.ENGLISH, "Lat %.2f, Lng %.2f", lat, lng));
        return answer;
    }

    private JSONArray userlogin(JSONObject request) throws JSONException {
        String missing = missing(request, "username", "pass");
        if (missing != null) {
            return statusArray("400", missing + " is required", "");
        }
        String login = text(request, "username");
        JSONObject user = find(master.getJSONArray("users"), "userId", login);
        if (user == null || !text(request, "pass").equals(passwords.get(login))) {
            return statusArray("401", "Wrong user name or password", "");
        }
        String message = "Logged in";
        if ("true".equalsIgnoreCase(text(request, "IsLogout"))) {
            LocalDateTime now = LocalDateTime.now();
            day(user.getString("Id"), now.toLocalDate())[1] = now;
            message = "Out at " + TIME.format(now);
        }
        return statusArray("200", message, user.getString("Id"));
    }

    private JSONObject getUserHistroy(JSONObject request) throws JSONException {
        String missing = missing(request, "userId", "monthId");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        int month = Integer.parseInt(text(request, "monthId"));
        JSONArray report = new JSONArray();
        TreeMap<LocalDate, LocalDateTime[]> days = attendance.get(text(request, "userId"));
        if (days != null) {
            for (Map.Entry<LocalDate, LocalDateTime[]> entry : days.entrySet()) {
                if (entry.getKey().getMonthValue() != month) {
                    continue;
                }
                LocalDateTime in = entry.getValue()[0];
                LocalDateTime out = entry.getValue()[1];
                String workduration = "";
                if (in != null && out != null) {
                    long minutes = Duration.between(in, out).toMinutes();
                    workduration = String.format(Locale.ENGLISH, "%d:%02d", minutes / 60, minutes % 60);
                }
                JSONObject row = new JSONObject();
                row.put("date", DATE.format(entry.getKey()));
                row.put("intime", in == null ? "" : TIME.format(in));
                row.put("outtime", out == null ? "" : TIME.format(out));
                row.put("workduration", workduration);
                report.put(row);
            }
        }
        JSONObject answer = status("200", report.length() + " day(s) found");
        answer.put("report", report);
        return answer;
    }

    private JSONObject getSEforDPM(JSONObject request) throws JSONException {
        String missing = missing(request, "distId");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        JSONArray operators = new JSONArray();
        JSONArray all = master.getJSONArray("Oprator");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("opratordisid").equals(text(request, "distId"))) {
                operators.put(all.getJSONObject(i));
            }
        }
        JSONObject answer = status("200", operators.length() + " operator(s) found");
        answer.put("Oprator", copy(operators, new String[]{"opratorid", "operatorname", "opratordisid"}, null));
        return answer;
    }

    private JSONObject deoAttendance(JSONObject request) throws JSONException {
        String missing = missing(request, "DPMId", "MonthId", "OperId", "AbsentDay", "Holiday");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        operatorAttendance.add(request);
        return status("200", "Attendance of operator " + text(request, "OperId") + " for month " + text(request, "MonthId") + " saved");
    }

    private JSONObject addTourPlan(JSONObject request) throws JSONException {
        String missing = missing(request, "userId");
        JSONArray list = request.optJSONArray("toulist");
        if (missing == null && (list == null || list.length() == 0)) {
            missing = "toulist";
        }
        for (int i = 0; missing == null && i < list.length(); i++) {
            missing = missing(list.getJSONObject(i), "date");
        }
        if (missing != null) {
            return status("400", missing + " is required");
        }
        String userId = text(request, "userId");
        JSONArray saved = new JSONArray();
        JSONArray failed = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject tour = list.getJSONObject(i);
            String date = text(tour, "date");
            LocalDate day = LocalDate.parse(date, DATE);
            boolean planned = false;
            for (JSONObject plan : tourPlans) {
                if (plan.getString("userId").equals(userId) && LocalDate.parse(plan.getString("tourdt"), DATE).equals(day)) {
                    planned = true;
                }
            }
            if (planned) {
                failed.put(new JSONObject().put("dateRes", date));
                continue;
            }
            JSONObject plan = new JSONObject();
            for (String key : TOUR_KEYS) {
                plan.put(key, "");
            }
            plan.put("userId", userId);
            plan.put("id", String.valueOf(nextTourId++));
            plan.put("place", text(tour, "place"));
            plan.put("purpose", text(tour, "purpose"));
            plan.put("tourdt", date);
            tourPlans.add(plan);
            saved.put(new JSONObject().put("dateRes", date));
        }
        JSONObject answer = status("200", saved.length() + " date(s) saved, " + failed.length() + " already planned");
        answer.put("SucessInsertedDate", saved);
        answer.put("failedInsertedDate", failed);
        return answer;
    }

    private JSONObject getListofTourPlan(JSONObject request) throws JSONException {
        String missing = missing(request, "userId", "monthId");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        int month = Integer.parseInt(text(request, "monthId"));
        TreeMap<LocalDate, JSONObject> plans = new TreeMap<>();
        for (JSONObject plan : tourPlans) {
            LocalDate day = LocalDate.parse(plan.getString("tourdt"), DATE);
            if (plan.getString("userId").equals(text(request, "userId")) && day.getMonthValue() == month) {
                plans.put(day, plan);
            }
        }
        JSONObject answer = status("200", plans.size() + " tour plan(s) found");
        answer.put("tourList", copy(new JSONArray(plans.values()), TOUR_KEYS, null));
        return answer;
    }

    private JSONObject leaveRequest(JSONObject request) throws JSONException {
        String missing = missing(request, "userId", "typeLeave", "fromdate", "todate");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        leaves.add(request);
        JSONObject leave = find(master.getJSONArray("LeaveMaster"), "id", text(request, "typeLeave"));
        String leaveName = leave == null ? text(request, "typeLeave") : leave.getString("leavename");
        return status("200", leaveName + " from " + text(request, "fromdate") + " to " + text(request, "todate") + " requested");
    }

    private JSONObject dailyVisitEntry(JSONObject request) throws JSONException {
        String missing = missing(request, "userId", "dateofVisit", "placeofVisit", "objective");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        visits.add(request);
        return status("200", "Visit to " + text(request, "placeofVisit") + " on " + text(request, "dateofVisit") + " saved");
    }

    private JSONObject addTAClaim(JSONObject request) throws JSONException {
        String missing = missing(request, "userId", "placeofVisit", "periodVisitFromDate", "periodVisitToDate");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        String userId = text(request, "userId");
        LocalDate from = LocalDate.parse(text(request, "periodVisitFromDate"), DATE);
        LocalDate to = LocalDate.parse(text(request, "periodVisitToDate"), DATE);
        for (JSONObject claim : claims) {
            if (claim.getString("userId").equals(userId)
                    && !from.isAfter(LocalDate.parse(text(claim, "periodVisitToDate"), DATE))
                    && !to.isBefore(LocalDate.parse(text(claim, "periodVisitFromDate"), DATE))) {
                JSONObject answer = status("202", "The period overlaps an earlier claim");
                answer.put("TAClaimPeriod", "A claim for " + text(claim, "periodVisitFromDate") + " to "
                        + text(claim, "periodVisitToDate") + " is already submitted");
                return answer;
            }
        }
        claims.add(request);
        int travelling = items(request, "TravellingAllowance");
        int dailyLoding = items(request, "dailyAllowance") + items(request, "LodingAllowance");
        JSONObject answer = status("200", "TA claim for " + text(request, "placeofVisit") + " saved");
        answer.put("Travelling", String.valueOf(travelling));
        answer.put("DailyLoding", String.valueOf(dailyLoding));
        return answer;
    }

    private JSONObject submitExpenseDetails(JSONObject request) throws JSONException {
        String missing = missing(request, "userId", "activityDate", "amount");
        if (missing != null) {
            return status("400", missing + " is required");
        }
        expenses.add(request);
        return status("200", "Expense of " + text(request, "amount") + " on " + text(request, "activityDate") + " saved");
    }

    private JSONArray changePassword(JSONObject request) throws JSONException {
        String missing = missing(request, "user_id", "oldPassword", "Newpassword");
        if (missing != null) {
            return statusArray("400", missing + " is required", "");
        }
        String login = text(request, "user_id");
        JSONObject user = find(master.getJSONArray("users"), "userId", login);
        if (user == null || !text(request, "oldPassword").equals(passwords.get(login))) {
            return statusArray("401", "Current password is wrong", "");
        }
        passwords.put(login, text(request, "Newpassword"));
        return statusArray("200", "Password changed", user.getString("Id"));
    }

    // The user's record of that day, made when missing.
    private LocalDateTime[] day(String userId, LocalDate date) {
        TreeMap<LocalDate, LocalDateTime[]> days = attendance.get(userId);
        if (days == null) {
            days = new TreeMap<>();
            attendance.put(userId, days);
        }
        LocalDateTime[] day = days.get(date);
        if (day == null) {
            day = new LocalDateTime[2];
            days.put(date, day);
        }
        return day;
    }

    // Allowance items actually filled in (the app sends one item of nulls when there is none).
    private static int items(JSONObject request, String key) throws JSONException {
        JSONArray array = request.optJSONArray(key);
        int count = 0;
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!text(array.getJSONObject(i), "allowanceID").isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key).trim();
    }

    private static String missing(JSONObject request, String... keys) {
        for (String key : keys) {
            if (text(request, key).isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    // Each item with only the given keys, renamed to newKeys when given.
    private static JSONArray copy(JSONArray items, String[] keys, String[] newKeys) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject();
            for (int k = 0; k < keys.length; k++) {
                item.put(newKeys == null ? keys[k] : newKeys[k], items.getJSONObject(i).getString(keys[k]));
            }
            copy.put(item);
        }
        return copy;
    }

    private static JSONObject status(String statusCode, String message) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("StatusCode", statusCode);
            answer.put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static JSONArray statusArray(String statusCode, String message, String id) throws JSONException {
        return new JSONArray().put(status(statusCode, message).put("Id", id));
    }
}
