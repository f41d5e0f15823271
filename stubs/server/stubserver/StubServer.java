/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server (JDK HttpServer,
 * org.json) that answers the paths the app posts to, with the reply fields its screens read. It
 * starts from seed.json beside it and keeps all state in memory: logins, the OTPs it would text
 * and the tokens they verify, store locations, reviews and the issues they raise, attendance,
 * support queries and e-mail changes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** The tokens whose login was confirmed with the texted OTP. */
    private final Set<String> verified = new HashSet<>();
    /** The OTP last texted to each mobile number. */
    public final Map<String, String> sentOtps = new HashMap<>();
    /** Reviews in the order they were made: storeId, userId, time, answers {questionId: answer}, images. */
    public final List<JSONObject> reviews = new ArrayList<>();
    /** Per store, the issues of its last review answered "yes" since. */
    private final Map<Integer, Set<Integer>> cleared = new HashMap<>();
    public final List<JSONObject> attendance = new ArrayList<>();
    public final List<JSONObject> queries = new ArrayList<>();
    private final Random random = new Random();

    public StubServer(int port) throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject review : list(seed.getJSONArray("reviews"))) {
            reviews.add(review);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            JSONObject data = body.optJSONObject("data") == null ? new JSONObject() : body.getJSONObject("data");
            synchronized (this) {
                reply = answer(path, token(exchange.getRequestURI().getRawQuery()), data);
            }
        } catch (Exception e) {
            reply = error(3, "Bad request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String path, String token, JSONObject data) throws JSONException {
        if (path.equals("authenticate/login")) {
            return login(data.optString("mobileNo"));
        }
        JSONObject user = tokens.get(token);
        if (user == null || !(verified.contains(token) || path.startsWith("authenticate/"))) {
            return error(2, "Session expired. Please log in again.");
        }
        switch (path) {
            case "authenticate/agent-details":
                if (!data.optString("otpNumber").equals(sentOtps.get(user.getString("mobileNo")))) {
                    return error(5, "Please Enter Correct OTP Number");
                }
                verified.add(token);
                return ok(new JSONObject().put("first_name", user.getString("first_name"))
                        .put("last_name", user.getString("last_name")).put("address", user.getString("address"))
                        .put("picture", user.getString("picture")));
            case "authenticate/resend-otp":
                newOtp(user);
                return ok(result(true, "OTP sent to your mobile"));
            case "authenticate/logout":
                tokens.remove(token);
                verified.remove(token);
                return ok(result(true, "Logged out successfully"));
            case "stores":
                return stores(data);
            case "stores/search":
                return search(data);
            case "stores/update-location":
                return updateLocation(data);
            case "survey/issue":
                return issues(data.getInt("storeId"));
            case "survey":
                return survey(data.getInt("storeId"));
            case "survey/update-issue":
                return updateIssues(data);
            case "survey/store":
                return storeReview(user, data);
            case "attendance/get-attendancetype":
                return ok(new JSONObject().put("attendancetypes", seed.getJSONArray("attendancetypes")));
            case "attendance/store-attendance":
                return storeAttendance(user, data);
            case "user/contact-support":
                queries.add(new JSONObject().put("userId", user.getInt("id")).put("query", data.getString("query")));
                return ok(result(true, "Your query has been sent to support"));
            case "user/update-profile":
                user.put("email", data.getString("email"));
                return ok(result(true, "Profile updated successfully"));
            default:
                return error(4, "Unknown path " + path);
        }
    }

    private JSONObject login(String mobileNo) throws JSONException {
        for (JSONObject user : list(seed.getJSONArray("users"))) {
            if (user.getString("mobileNo").equals(mobileNo)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                newOtp(user);
                return ok(new JSONObject().put("userId", user.getInt("id")).put("token", token)
                        .put("usertype", user.getString("usertype"))
                        .put("email", user.getString("email")));
            }
        }
        return error(1, "This mobile number is not registered");
    }

    /** Texts a fresh four-digit OTP, never the user's previous one, to the user's mobile. */
    private void newOtp(JSONObject user) {
        String otp;
        do {
            otp = String.valueOf(1000 + random.nextInt(9000));
        } while (otp.equals(sentOtps.get(user.optString("mobileNo"))));
        sentOtps.put(user.optString("mobileNo"), otp);
    }

    /** tab "distance": every store, nearest first; "reviewed": latest review first; "pending": not reviewed today. */
    private JSONObject stores(JSONObject data) throws JSONException {
        String tab = data.getString("tab");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject store : byDistance(data)) {
            String time = store.getString("last_reviewed_time");
            if (tab.equals("distance") || (tab.equals("reviewed") && !time.isEmpty())
                    || (tab.equals("pending") && !reviewedToday(time))) {
                result.add(store);
            }
        }
        if (tab.equals("reviewed")) {
            result.sort((a, b) -> b.optString("last_reviewed_time").compareTo(a.optString("last_reviewed_time")));
        }
        String key = tab.equals("reviewed") ? "last_reviewed" : tab;
        return ok(new JSONObject().put(key, new JSONArray(result)));
    }

    private JSONObject search(JSONObject data) throws JSONException {
        String keyword = data.getString("searchKeyword").toLowerCase();
        JSONArray result = new JSONArray();
        for (JSONObject store : byDistance(data)) {
            if (store.getString("store").toLowerCase().contains(keyword)
                    || store.getString("address").toLowerCase().contains(keyword)) {
                result.put(store);
            }
        }
        return ok(new JSONObject().put("storeList", result));
    }

    /** The stores as the app reads them, nearest to data's lat/long first. */
    private List<JSONObject> byDistance(JSONObject data) throws JSONException {
        double lat = parse(data.optString("lat")), lon = parse(data.optString("long"));
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject store : list(seed.getJSONArray("stores"))) {
            double metres = distance(lat, lon, parse(store.getString("latitude")), parse(store.getString("longitude")));
            JSONObject last = lastReview(store.getInt("id"));
            String time = last == null ? "" : last.getString("time");
            result.add(new JSONObject(store.toString()).put("metres", metres)
                    .put("distance", String.format("%.2f km", metres / 1000))
                    .put("total_review", String.valueOf(reviewsOf(store.getInt("id")).size()))
                    .put("last_reviewed", time.isEmpty() ? "" : time.substring(0, 10))
                    .put("last_reviewed_by", last == null ? "" : name(last.getInt("userId")))
                    .put("last_reviewed_time", time));
        }
        result.sort((a, b) -> Double.compare(a.optDouble("metres"), b.optDouble("metres")));
        for (JSONObject store : result) {
            store.remove("metres");
        }
        return result;
    }

    private JSONObject updateLocation(JSONObject data) throws JSONException {
        JSONObject store = store(data.getInt("storeId"));
        if (store == null) {
            return ok(result(false, "Store not found"));
        }
        store.put("latitude", data.getString("lat")).put("longitude", data.getString("long"));
        return ok(result(true, "Store location updated successfully"));
    }

    /** The "no" answers of the store's last review that no later issue review answered "yes". */
    private JSONObject issues(int storeId) throws JSONException {
        JSONObject last = lastReview(storeId);
        JSONArray issues = new JSONArray();
        if (last != null) {
            JSONObject answers = last.getJSONObject("answers");
            for (JSONObject question : list(seed.getJSONArray("questions"))) {
                int id = question.getInt("id");
                if (answers.optString(String.valueOf(id)).equals("no") && !cleared(storeId).contains(id)) {
                    issues.put(new JSONObject().put("department_id", question.getInt("department_id")).put("id", id)
                            .put("question", question.getString("question"))
                            .put("description", question.getString("description"))
                            .put("is_mailsend", question.getString("is_mailsend"))
                            .put("created_at", last.getString("time")).put("follow_up", timesAnsweredNo(storeId, id)));
                }
            }
        }
        return ok(new JSONObject().put("surveyIssueList", issues).put("survey_id", seed.getInt("survey_id"))
                .put("lastReviewDetails", new JSONObject().put("survey_allow", reviewedToday(last == null ? "" : last.getString("time")) ? "NO" : "YES")));
    }

    private JSONObject survey(int storeId) throws JSONException {
        JSONObject last = lastReview(storeId);
        JSONArray surveyList = new JSONArray();
        for (JSONObject question : list(seed.getJSONArray("questions"))) {
            String id = String.valueOf(question.getInt("id"));
            surveyList.put(new JSONObject(question.toString())
                    .put("last_answer", last == null ? "" : last.getJSONObject("answers").optString(id)));
        }
        return ok(new JSONObject().put("survey_id", seed.getInt("survey_id")).put("surveyList", surveyList));
    }

    private JSONObject updateIssues(JSONObject data) throws JSONException {
        int storeId = data.getInt("storeId");
        for (JSONObject issue : list(data.getJSONArray("surveyIssueList"))) {
            if (issue.getString("answer").equals("yes")) {
                cleared(storeId).add(issue.getInt("id"));
            }
        }
        return ok(result(true, "Previous issues reviewed successfully"));
    }

    private JSONObject storeReview(JSONObject user, JSONObject data) throws JSONException {
        int storeId = data.getInt("storeId");
        if (store(storeId) == null) {
            return ok(result(false, "Store not found"));
        }
        JSONObject answers = new JSONObject();
        int images = 0;
        for (JSONObject answer : list(data.getJSONArray("surveyReviewList"))) {
            answers.put(String.valueOf(answer.getInt("id")), answer.getString("answer"));
            images += answer.getJSONArray("image_value").length();
        }
        reviews.add(new JSONObject().put("storeId", storeId).put("userId", user.getInt("id"))
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("answers", answers).put("images", images));
        cleared.remove(storeId);
        return ok(result(true, "Survey uploaded successfully"));
    }

    private JSONObject storeAttendance(JSONObject user, JSONObject data) throws JSONException {
        for (JSONObject type : list(seed.getJSONArray("attendancetypes"))) {
            if (type.getInt("id") == data.getInt("type_id")) {
                attendance.add(new JSONObject().put("userId", user.getInt("id")).put("type_id", type.getInt("id"))
                        .put("remarks", data.getString("remarks")));
                return ok(result(true, "Attendance marked as " + type.getString("name")));
            }
        }
        return ok(result(false, "Please choose an attendance type"));
    }

    private List<JSONObject> reviewsOf(int storeId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject review : reviews) {
            if (review.getInt("storeId") == storeId) {
                result.add(review);
            }
        }
        return result;
    }

    /** The store's review with the latest time, or null. */
    private JSONObject lastReview(int storeId) throws JSONException {
        JSONObject last = null;
        for (JSONObject review : reviewsOf(storeId)) {
            if (last == null || review.getString("time").compareTo(last.getString("time")) >= 0) {
                last = review;
            }
        }
        return last;
    }

    /** Whether a review time ("" for none) is today's. */
    private boolean reviewedToday(String time) {
        return time.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    private int timesAnsweredNo(int storeId, int questionId) throws JSONException {
        int count = 0;
        for (JSONObject review : reviewsOf(storeId)) {
            if (review.getJSONObject("answers").optString(String.valueOf(questionId)).equals("no")) {
                count++;
            }
        }
        return count;
    }

    private Set<Integer> cleared(int storeId) {
        return cleared.computeIfAbsent(storeId, id -> new HashSet<>());
    }

    private JSONObject store(int storeId) throws JSONException {
        for (JSONObject store : list(seed.getJSONArray("stores"))) {
            if (store.getInt("id") == storeId) {
                return store;
            }
        }
        return null;
    }

    private String name(int userId) throws JSONException {
        for (JSONObject user : list(seed.getJSONArray("users"))) {
            if (user.getInt("id") == userId) {
                return user.getString("first_name") + " " + user.getString("last_name");
            }
        }
        return "";
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static String token(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("token=")) {
                    return URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String text = out.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? "{}" : text;
    }

    private static JSONObject result(boolean success, String msg) throws JSONException {
        return new JSONObject().put("success", success).put("msg", msg);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errNode", new JSONObject().put("errCode", 0).put("errMsg", "")).put("data", data);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("errNode", new JSONObject().put("errCode", code).put("errMsg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
