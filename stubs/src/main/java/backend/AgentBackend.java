// A stand-in for the agent's backend, written for this project: it serves obvalin.retrofit2.ApiInterface on loopback from in-memory state seeded by backend/data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every reply is {"status", "message", "data"} (plus "app_id" echoed when the call sent one).
 * Statuses as obvalin.retrofit2.ResponseResolver reads them: 200 success, 101 unknown access token,
 * 201 refused (data may hold {"remove_job": 1} when the task is gone). Unserved paths get HTTP 404.
 */
public class AgentBackend {

    static final int OK = 200, INVALID_TOKEN = 101, REFUSED = 201;
    private static final String[] STATUS_NAMES = {"Assigned", "Started", "Successful", "Failed", "Arrived",
            "Partial", "Unassigned", "Accepted", "Declined", "Cancelled", "", "Ignored", "Ok"};
    private static final List<String> COMPLETED = List.of("2", "3", "5", "8", "9");
    private static final List<String> IN_PROGRESS = List.of("1", "4", "7"); // started, arrived, accepted
    // UTC, as obvalin.model.AddNoteItem reads it
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private final Map<String, Function<Request, JsonObject>> handlers = new HashMap<>();
    // files uploaded to the S3 stand-in (AppManager.updateImage), by "bucket/key"
    private final Map<String, byte[]> objects = new HashMap<>();
    private final JsonObject state;
    private HttpServer server;
    private int port;
    private long nextId = 10000;

    public AgentBackend() {
        try (InputStream in = AgentBackend.class.getResourceAsStream("/backend/data.json")) {
            String text = new String(in.readAllBytes(), UTF_8)
                    .replace("DAY0", LocalDate.now().toString()).replace("DAY1", LocalDate.now().plusDays(1).toString())
                    .replace("DAY2", LocalDate.now().plusDays(2).toString()).replace("DAYM1", LocalDate.now().minusDays(1).toString())
                    .replace("DAYM7", LocalDate.now().minusDays(7).toString());
            state = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend/data.json not readable", e);
        }
        for (JsonElement task : state.getAsJsonArray("tasks")) fillTask(task.getAsJsonObject());

        open("fleet_login_via_sdk", this::fleetLoginViaSdk);
        open("check_fleet_details", this::checkFleetDetails);
        open("add_agent", r -> addAgent(r, false));
        open("fleet_sign_up", r -> addAgent(r, true));
        open("fleet_forgot_password", this::fleetForgotPassword);
        auth("fleet_access_token_login", (r, agent) -> reply(OK, "Logged in", loginData(agent)));
        auth("change_fleet_status", this::changeFleetStatus);
        auth("view_task_for_date", this::viewTaskForDate);
        auth("fleet_logout", this::fleetLogout);
        auth("verify_otp", this::verifyOtp);
        auth("resend_otp", (r, agent) -> reply(OK, "OTP sent to " + str(info(agent), "phone"), null));
        auth("view_task_via_id", this::viewTaskViaId);
        auth("get_new_tasks", this::getNewTasks);
        auth("change_job_status", this::changeJobStatus);
        auth("add_task_details", this::addTaskDetails);
        auth("update_task_detail", this::updateTaskDetail);
        auth("delete_task_detail", this::deleteTaskDetail);
        auth("update_custom_fields", this::updateCustomFields);
        auth("update_table_fields", this::updateTableFields);
        auth("update_offline_data", this::updateOfflineData);
        auth("get_templates", this::getTemplates);
        auth("create_task", this::createTask);
        auth("fetch_job_report", this::fetchJobReport);
        auth("upload_user_rating", this::uploadUserRating);
        auth("get_week_availability", this::getWeekAvailability);
        auth("set_day_availability", this::setDayAvailability);
        auth("get_agent_wallet_data", this::getAgentWalletData);
        auth("view_tasks_for_month", this::viewTasksForMonth);
        open("get_address_from_jungle_place_api", this::placeSearch);
        open("get_place_details_from_place_id", this::placeDetails);
        auth("update_fleet_location", this::updateFleetLocation);
        auth("update_on_duty_location", this::updateOnDutyLocation);
        auth("edit_profile", this::editProfile);
        auth("upload_profile_pic", this::uploadProfilePic);
        auth("get_team_tags_on_signup", this::getTeamTagsOnSignup);
        open("view_signup_fleet", this::viewSignupFleet);
        open("get_all_languages", r -> reply(OK, "", one("languages", state.getAsJsonArray("languages"))));
        open("get_translations", this::getTranslations);
        auth("submit_fleet_right", this::submitFleetRight);
        auth("get_stripe_details_fleet", (r, agent) -> stripeAccount(agent) == null ? noStripeAccount() : reply(OK, "", kycDetails(agent)));
        auth("register_stripe_account", this::registerStripeAccount);
        auth("update_stripe_details_fleet", this::updateStripeDetails);
        auth("update_stripe_docs_fleet", this::updateStripeDocs);
        auth("delete_stripe_account", this::deleteStripeAccount);
        auth("get_stripe_transfer_history", (r, agent) -> reply(OK, "", page(array(agent, "stripe_transfers"), r, "transfer_history", t -> true)));
        auth("get_paytm_details", (r, agent) -> agent.has("payout_method") ? reply(OK, "", agent.get("payout_method")) : reply(REFUSED, "No payout method added", null));
        auth("register_paytm_account", this::registerPaytmAccount);
        auth("delete_payout_account", this::deletePayoutAccount);
        auth("get_paytm_transactions", this::paytmTransactions);
        auth("get_weekly_job_report", this::getWeeklyJobReport);
        auth("get_incentive_fleet_report", this::getIncentiveFleetReport);
        auth("get_fleet_capacity", this::getFleetCapacity);
        auth("submit_sign_up_template", this::submitSignUpTemplate);
        auth("acknowledge_signup_verification", this::acknowledgeSignupVerification);
        auth("update_fleet_consent", this::updateFleetConsent);
    }

    /** Starts serving; started again after stop() (the device back online), on the same port and with the same state. */
    public synchronized AgentBackend start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.createContext("/obvalin/", this::serveObject);
        server.createContext("/uploads/", this::serveObject);
        server.start();
        return this;
    }

    /** @return the base URL, ending in "/" */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Stops serving: calls are refused (the device offline) until start(). */
    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Sets the registration status of the seeded agent (1 verified, 2 OTP pending, others: verification). */
    public synchronized void setRegistrationStatus(int status) {
        info(seeded()).addProperty("registration_status", status);
    }

    /** Sets the seeded agent's app_caching (1: the app keeps offline work in Realm and syncs it later). */
    public synchronized void setAppCaching(int value) {
        info(seeded()).addProperty("app_caching", String.valueOf(value));
    }

    /** Sets one right (e.g. "update") of one of the seeded agent's fleet_actions rules (1 tasks, 2 agent, 7 schedule) to 0 or 1. */
    public synchronized void setFleetAction(int actionType, String right, int value) {
        for (JsonElement rule : info(seeded()).getAsJsonArray("fleet_actions")) {
            if (rule.getAsJsonObject().get("action_type").getAsInt() == actionType) rule.getAsJsonObject().addProperty(right, value);
        }
    }

    /** @return the task as the stand-in holds it now (JSON text), or null */
    public synchronized String task(String jobId) {
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            if (str(e.getAsJsonObject(), "job_id").equals(jobId)) return e.toString();
        }
        return null;
    }

    /** The company pays the agent for a job: channel "stripe" to its Stripe account, "paytm" to its payout method. */
    public synchronized void payout(String username, String channel, long jobId, double amount) {
        JsonObject agent = agentWhere(a -> str(a, "username").equals(username));
        boolean stripe = channel.equals("stripe");
        if (!agent.has(stripe ? "stripe_account" : "payout_method")) throw new IllegalStateException(username + " has no " + channel + " account");
        JsonObject transfer = one("id", new JsonPrimitive(nextId++));
        transfer.addProperty("job_id", jobId);
        transfer.addProperty("amount", amount);
        transfer.addProperty("creation_datetime", LocalDateTime.now(ZoneOffset.UTC).format(UTC_TIME));
        if (stripe) transfer.add("currency", stripeAccount(agent).getAsJsonObject("bank_details").get("currency"));
        transfer.addProperty(stripe ? "is_transfered" : "status", 1);
        if (!agent.has(channel + "_transfers")) agent.add(channel + "_transfers", new JsonArray());
        agent.getAsJsonArray(channel + "_transfers").add(transfer);
    }

    /** The dispatcher's part before it pushes a ride offer: assigns the task to the agent, status Assigned. */
    public synchronized void assignTask(String jobId, String username) {
        JsonObject agent = agentWhere(a -> str(a, "username").equals(username));
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (str(task, "job_id").equals(jobId)) {
                task.addProperty("fleet_id", str(info(agent), "fleet_id"));
                setStatus(task, "0", "");
            }
        }
    }

    /** @return the seeded agent's path points as uploaded, oldest first (JSON array text) */
    public synchronized String path() {
        return array(seeded(), "path").toString();
    }

    /** @return the seeded agent's last known location as "lat,lng" ("," when none) */
    public synchronized String lastLocation() {
        JsonObject info = info(seeded());
        return str(info, "latitude") + "," + str(info, "longitude");
    }

    /** The dispatcher's part before it pushes a task change: sets a task's status (as text, e.g. "7"). */
    public synchronized void setTaskStatus(String jobId, String status) {
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            if (str(e.getAsJsonObject(), "job_id").equals(jobId)) setStatus(e.getAsJsonObject(), status, "");
        }
    }

    /** Turns on the background check (Checkr) for the seeded agent, its authorization still pending. */
    public synchronized void setBackgroundCheckPending() {
        JsonObject info = info(seeded());
        info.addProperty("checkr", 1);
        info.addProperty("checkr_authorization", 0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Function<Request, JsonObject> handler = handlers.get(path);
        int code = handler == null ? 404 : 200;
        byte[] out;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                JsonObject reply = handler == null ? reply(404, "Not served by the stand-in: " + path, null) : handler.apply(request);
                if (request.get("app_id") != null) reply.addProperty("app_id", request.get("app_id"));
                out = reply.toString().getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            out = reply(500, "Stand-in failed: " + e, null).toString().getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * The S3 stand-in: PUT stores an object under its path (bucket/key), GET returns it. The AWS SDK sends a file
     * signed chunk by chunk (x-amz-content-sha256 "STREAMING-...": chunks of "hex size;chunk-signature=...\r\n",
     * the bytes, "\r\n", ending with a 0 size) and checks the ETag against its own MD5 of the file.
     */
    private void serveObject(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            if (String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) body = unchunk(body);
            try {
                exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new BigInteger(1,
                        MessageDigest.getInstance("MD5").digest(body))) + "\"");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            synchronized (this) {
                objects.put(path, body);
            }
            body = new byte[0];
        } else {
            synchronized (this) {
                body = objects.get(path);
            }
            if (body == null) {
                code = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') lineEnd++;
            String header = new String(body, at, lineEnd - at, UTF_8);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** @return the bytes uploaded under this URL of the S3 stand-in, or null */
    public synchronized byte[] object(String url) {
        return url.startsWith(url()) ? objects.get(url.substring(url().length())) : null;
    }

    private void open(String path, Function<Request, JsonObject> handler) {
        handlers.put(path, handler);
    }

    // handlers that need the caller's access token
    private void auth(String path, BiFunction<Request, JsonObject, JsonObject> handler) {
        handlers.put(path, r -> {
            String token = r.get("access_token");
            JsonObject agent = token == null || token.isEmpty() ? null : agentWhere(a -> token.equals(str(info(a), "access_token")));
            return agent == null ? reply(INVALID_TOKEN, "Session expired, please log in again", null) : handler.apply(r, agent);
        });
    }

    // ---- login and routing

    // the host's login (login_id + api_key) or the launcher's sign in (user name or e-mail + password, no api key)
    private JsonObject fleetLoginViaSdk(Request r) {
        boolean byPassword = r.get("password") != null;
        if (!byPassword && badKey(r)) return reply(REFUSED, "Invalid api key", null);
        JsonObject agent = agentWhere(a -> str(a, "username").equals(r.get("login_id"))
                || byPassword && str(info(a), "email").equalsIgnoreCase(r.opt("login_id")));
        if (agent == null) return reply(REFUSED, "No agent with this user name", null);
        if (byPassword && !str(agent, "password").equals(r.get("password"))) return reply(REFUSED, "Wrong password", null);
        info(agent).addProperty("access_token", "token-" + UUID.randomUUID());
        return reply(OK, "Logged in", loginData(agent));
    }

    private boolean badKey(Request r) {
        return !state.get("api_key").getAsString().equals(r.get("api_key"));
    }

    // data of a login reply: LoginData {"fleet_info": [FleetInfo with access_token and fleet_actions], "popup": {}}
    private JsonObject loginData(JsonObject agent) {
        JsonObject data = one("fleet_info", new JsonArray());
        JsonObject info = info(agent).deepCopy();
        info.add("taxi_rides", taxiRides(agent));
        data.getAsJsonArray("fleet_info").add(info);
        data.add("popup", new JsonObject());
        return data;
    }

    private JsonObject checkFleetDetails(Request r) {
        if (badKey(r)) return reply(REFUSED, "Invalid api key", null);
        JsonObject agent = agentWhere(a -> str(info(a), "fleet_id").equals(r.get("fleet_id")));
        if (agent == null) return reply(REFUSED, "No agent with this fleet id", null);
        if (str(info(agent), "access_token").isEmpty()) info(agent).addProperty("access_token", "token-" + UUID.randomUUID());
        JsonObject details = one("fleet_id", new JsonPrimitive(str(info(agent), "fleet_id")));
        details.addProperty("access_token", str(info(agent), "access_token"));
        return reply(OK, "", one("fleet_details", details));
    }

    // add_agent (by the company, verified at once) and fleet_sign_up (SignUpActivity: login_id, country_code + phone;
    // the agent is logged in, OTP pending, with the company's sign-up template to fill in)
    private JsonObject addAgent(Request r, boolean signUp) {
        if (!signUp && badKey(r)) return reply(REFUSED, "Invalid api key", null);
        String username = r.get(signUp ? "login_id" : "username");
        if (username == null || r.get("password") == null) return reply(100, "user name and password are required", null);
        if (agentWhere(a -> str(a, "username").equals(username)) != null) return reply(REFUSED, "This user name is taken", null);
        if (signUp && agentWhere(a -> str(info(a), "email").equalsIgnoreCase(r.opt("email"))) != null) {
            return reply(REFUSED, "This email is already registered", null);
        }
        JsonObject first = seeded();
        JsonObject info = info(first).deepCopy(); // company settings and rules are those of the seeded agent
        info.remove("access_token");
        info.addProperty("fleet_id", String.valueOf(nextId++));
        info.addProperty("name", (r.opt("first_name") + " " + r.opt("last_name")).trim());
        info.addProperty("email", r.opt("email"));
        info.addProperty("phone", r.opt("country_code") + r.opt("phone"));
        info.addProperty("transport_type", r.opt("transport_type"));
        info.addProperty("is_available", "0");
        info.addProperty("registration_status", signUp ? 2 : 1);
        info.add("teams", teams("team_id", r.get("team_id")));
        for (JsonElement field : array(info, "signup_template_data")) field.getAsJsonObject().addProperty("fleet_data", "");
        JsonObject agent = one("fleet_info", info);
        agent.addProperty("username", username);
        agent.addProperty("password", r.get("password"));
        agent.addProperty("otp", str(first, "otp"));
        state.getAsJsonArray("agents").add(agent);
        if (!signUp) return reply(OK, "Agent added", info);
        info.addProperty("access_token", "token-" + UUID.randomUUID());
        JsonObject data = one("access_token", info.get("access_token")); // UniversalPojo
        data.add("fleet_info", info);
        data.add("registration_status", info.get("registration_status"));
        return reply(OK, "Signed up", data);
    }

    private JsonObject fleetForgotPassword(Request r) {
        JsonObject agent = agentWhere(a -> str(info(a), "email").equalsIgnoreCase(r.opt("email")));
        if (agent == null || r.opt("email").isEmpty()) return reply(REFUSED, "No agent with this email", null);
        return reply(OK, "A link to reset the password has been sent to " + r.get("email"), null);
    }

    private JsonObject changeFleetStatus(Request r, JsonObject agent) {
        if (r.get("is_available") == null) return reply(100, "is_available is required", null);
        info(agent).addProperty("is_available", r.get("is_available"));
        return reply(OK, "Status changed", one("is_available", new JsonPrimitive(r.get("is_available"))));
    }

    // FullDayTaskData: assigned (not yet accepted) tasks are the new ones, listed apart from the others
    private JsonObject viewTaskForDate(Request r, JsonObject agent) {
        if (r.opt("date").isEmpty()) return reply(100, "date is required", null);
        JsonObject data = one("tasks", groups(agent, r.get("date"), false));
        JsonArray newTasks = groups(agent, r.get("date"), true);
        data.add("new_tasks", newTasks);
        data.addProperty("total_new_task_count", newTasks.size());
        data.add("routed_tasks", new JsonArray());
        return reply(OK, "", data);
    }

    // each offer's accept_button, as its push carries it: its "accept" optional field
    private JsonObject getNewTasks(Request r, JsonObject agent) {
        if (r.opt("date").isEmpty()) return reply(100, "date is required", null);
        JsonArray groups = groups(agent, r.get("date"), true);
        for (JsonElement group : groups) {
            for (JsonElement task : group.getAsJsonArray()) {
                for (JsonElement field : task.getAsJsonObject().getAsJsonObject("fields").getAsJsonArray("app_optional_fields")) {
                    if (str(field.getAsJsonObject(), "label").equals("accept")) task.getAsJsonObject().add("accept_button", field.getAsJsonObject().get("value"));
                }
            }
        }
        return reply(OK, "", one("new_tasks", groups));
    }

    private JsonObject fleetLogout(Request r, JsonObject agent) {
        info(agent).remove("access_token");
        return reply(OK, "Logged out", null);
    }

    private JsonObject verifyOtp(Request r, JsonObject agent) {
        if (r.get("job_id") != null) return verifyCustomerOtp(r, agent);
        if (!str(agent, "otp").equals(r.get("otp"))) return reply(REFUSED, "Wrong OTP", null);
        JsonElement template = info(agent).get("signup_template_data");
        int status = template != null && template.isJsonArray() && template.getAsJsonArray().size() > 0 ? 3 : 1;
        info(agent).addProperty("registration_status", status);
        return reply(OK, "Verified", one("registration_status", new JsonPrimitive(status)));
    }

    // the OTP the customer of a task was given (fleet setting customer_otp_service); once verified the task no longer asks for it
    private JsonObject verifyCustomerOtp(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        if (!str(task, "customer_otp").equals(r.get("otp"))) return reply(REFUSED, "Wrong OTP", null);
        task.addProperty("is_otp_generated", 0);
        return reply(OK, "Verified", null);
    }

    // ---- sign-up verification: 3 template to fill, 4 pending, 5 declined, 6 re-verification, 7 approved, 1 verified

    // fields: JSON text [{label, data[, expiry_date]}]; team: a team name; the template then waits for approval
    private JsonObject submitSignUpTemplate(Request r, JsonObject agent) {
        JsonArray template = array(info(agent), "signup_template_data");
        for (JsonElement e : jsonArray(r.get("fields"))) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject field = findField(template, str(sent, "label"));
            if (field == null) return reply(REFUSED, "No sign-up field " + str(sent, "label"), null);
            field.add("fleet_data", sent.has("data") ? sent.get("data") : new JsonPrimitive(""));
            if (sent.has("expiry_date")) field.add("expiry_date", sent.get("expiry_date"));
        }
        for (JsonElement e : template) {
            JsonObject field = e.getAsJsonObject();
            if ("1".equals(str(field, "required")) && str(field, "fleet_data").isEmpty()) {
                return reply(REFUSED, str(field, "display_name") + " is required", null);
            }
        }
        JsonArray teams = teams("team_name", r.opt("team"));
        if (teams.size() > 0) info(agent).add("teams", teams);
        int status = "1".equals(r.get("is_editable")) ? info(agent).get("registration_status").getAsInt() : 4;
        info(agent).addProperty("registration_status", status);
        return reply(OK, "Submitted for verification", one("registration_status", new JsonPrimitive(status)));
    }

    private JsonObject acknowledgeSignupVerification(Request r, JsonObject agent) {
        if (info(agent).get("registration_status").getAsInt() != 7) return reply(REFUSED, "The verification is not approved yet", null);
        info(agent).addProperty("registration_status", 1);
        return reply(OK, "Verified", loginData(agent));
    }

    // terms_and_conditions=1 or checkr_authorization=1 (the background check's disclosure and authorization accepted)
    private JsonObject updateFleetConsent(Request r, JsonObject agent) {
        for (String consent : new String[]{"terms_and_conditions", "checkr_authorization"}) {
            if (r.get(consent) != null) info(agent).addProperty(consent, Integer.parseInt(r.get(consent)));
        }
        return reply(OK, "Consent saved", null);
    }

    // ---- tasks

    private JsonObject viewTaskViaId(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject other = e.getAsJsonObject();
            if (other != task && str(other, "pickup_delivery_relationship").equals(str(task, "pickup_delivery_relationship"))) tasks.add(other);
        }
        for (JsonElement e : tasks) relate(e.getAsJsonObject());
        return reply(OK, "", tasks);
    }

    private JsonObject changeJobStatus(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        if (r.get("job_status") == null) return reply(100, "job_status is required", null);
        if (COMPLETED.contains(str(task, "job_status"))) return reply(REFUSED, "This task is already completed", null);
        setStatus(task, r.opt("job_status"), r.opt("reason"));
        for (JsonElement f : jsonArray(r.get("custom_fields"))) setField(task, f.getAsJsonObject());
        if (str(task, "vertical").equals("1") && str(task, "job_status").equals("2") && str(info(agent), "has_invoicing_module").equals("1")) {
            JsonObject extras = one("invoice_html", new JsonPrimitive("<html><body><h3>Invoice " + str(task, "order_id") + "</h3><p>"
                    + str(task, "customer_username") + "</p><p>Fare: " + str(task, "fare") + "</p></body></html>"));
            task.getAsJsonObject("fields").add("extras", extras);
        }
        JsonObject data = one("job_id", task.get("job_id"));
        data.add("job_status", task.get("job_status"));
        return reply(OK, "Status updated", data);
    }

    // notes, barcodes, images and signatures are task_history entries
    private JsonObject addTaskDetails(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        JsonObject entry = addHistory(task, r.opt("type"), r.get("image") != null ? r.get("image") : r.opt("text"));
        entry.addProperty("extra_fields", r.opt("extra_fields"));
        entry.addProperty("latitude", r.opt("lat"));
        entry.addProperty("longitude", r.opt("lng"));
        return reply(OK, "Added", one("insertedID", entry.get("id")));
    }

    private JsonObject updateTaskDetail(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        JsonObject entry = historyEntry(task, r.get("id"));
        if (entry == null) return reply(REFUSED, "No such detail", null);
        entry.addProperty("description", r.get("image") != null ? r.get("image") : r.opt("text"));
        return reply(OK, "Updated", one("insertedID", entry.get("id")));
    }

    private JsonObject deleteTaskDetail(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        JsonObject entry = historyEntry(task, r.get("id"));
        if (entry == null) return reply(REFUSED, "No such detail", null);
        history(task).remove(entry);
        return reply(OK, "Deleted", null);
    }

    private JsonObject updateCustomFields(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        if (!setField(task, r.json)) return reply(REFUSED, "No custom field " + r.get("custom_field_label"), null);
        return reply(OK, "Updated", one("insertedID", new JsonPrimitive(r.get("app_id") != null ? r.get("app_id") : String.valueOf(nextId++))));
    }

    private JsonObject updateTableFields(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        JsonObject cell = new JsonObject();
        for (String key : new String[]{"custom_field_label", "data", "row", "col", "flag"}) {
            if (r.get(key) != null) cell.addProperty(key, r.get(key));
        }
        return setTableCell(task, cell) ? reply(OK, "Updated", null) : reply(REFUSED, "No table " + r.get("custom_field_label"), null);
    }

    // what the app did offline on one task: statuses, custom fields, notes, barcodes and table cells, in that order
    private JsonObject updateOfflineData(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        JsonObject data = r.json.getAsJsonObject("data");
        for (JsonElement s : array(data, "statuses")) setStatus(task, str(s.getAsJsonObject(), "job_status"), str(s.getAsJsonObject(), "reason"));
        for (JsonElement f : array(data, "custom_field")) setField(task, f.getAsJsonObject());
        JsonArray details = array(data, "notes");
        details.addAll(array(data, "barcode"));
        for (JsonElement d : details) {
            JsonObject detail = d.getAsJsonObject();
            String type = str(detail, "type");
            JsonObject entry = historyEntry(task, str(detail, "id"));
            if (type.endsWith("_added")) addHistory(task, type, str(detail, "data"));
            else if (entry != null && type.endsWith("_deleted")) history(task).remove(entry);
            else if (entry != null) entry.addProperty("description", str(detail, "data"));
        }
        for (JsonElement c : array(data, "tb_custom_field")) setTableCell(task, c.getAsJsonObject());
        return reply(OK, "Synced", one("job_id", task.get("job_id")));
    }

    // JobEarningsReport of a finished task: its distance, the time from start to finish, and the fare as earning and price
    private JsonObject fetchJobReport(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        if (!COMPLETED.contains(str(task, "job_status"))) return reply(REFUSED, "This task is not completed yet", null);
        return reply(OK, "", jobReport(task));
    }

    private JsonObject jobReport(JsonObject task) {
        String started = "", ended = "";
        for (JsonElement e : history(task)) {
            String description = str(e.getAsJsonObject(), "description");
            if (description.startsWith("Status changed to Started")) started = str(e.getAsJsonObject(), "creation_datetime");
            if (description.startsWith("Status changed to Successful")) ended = str(e.getAsJsonObject(), "creation_datetime");
        }
        long minutes = started.isEmpty() || ended.isEmpty() ? 0
                : Duration.between(LocalDateTime.parse(started, UTC_TIME), LocalDateTime.parse(ended, UTC_TIME)).toMinutes();
        JsonObject report = one("total_distance", new JsonPrimitive(str(task, "ride_distance").isEmpty() ? "0 KM" : str(task, "ride_distance") + " KM"));
        report.addProperty("total_duration", minutes + " min");
        JsonArray fare = new JsonArray();
        if (!str(task, "fare").isEmpty()) {
            JsonObject field = one("display_name", new JsonPrimitive("Fare"));
            field.addProperty("key", "fare");
            field.addProperty("sum", str(task, "fare"));
            fare.add(field);
        }
        report.add("formula_fields", fare);
        report.add("customer_formula_fields", fare.deepCopy());
        report.addProperty("total_fields", str(task, "fare"));
        report.addProperty("customer_total_fields", str(task, "fare"));
        report.addProperty("is_rating_comment_enabled", str(task.getAsJsonObject("fields"), "is_rating_comment_enabled").equals("1") ? 1 : 0);
        report.addProperty("rating", task.has("customer_rating") ? task.get("customer_rating").getAsFloat() : 0f);
        return report;
    }

    // Earnings of num_of_days days from start_date ("yyyy-MM-dd hh:mm aa"): the agent's finished tasks (not declined) by the
    // day they were for, each earning its job report's total; the tasks come 10 at a time from offset (-1: no more)
    private JsonObject getWeeklyJobReport(Request r, JsonObject agent) {
        if (r.opt("start_date").length() < 10) return reply(100, "start_date is required", null);
        LocalDate start = LocalDate.parse(r.get("start_date").substring(0, 10));
        int days = r.opt("num_of_days").isEmpty() ? 7 : Integer.parseInt(r.get("num_of_days"));
        int offset = r.opt("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
        String[] types = {"Pickup", "Delivery", "Field workforce", "Appointment"};
        JsonArray report = new JsonArray(), weekTasks = new JsonArray();
        double weekTotal = 0;
        int index = 0;
        for (LocalDate day = start; day.isBefore(start.plusDays(days)); day = day.plusDays(1)) {
            double dayTotal = 0;
            JsonArray tasks = new JsonArray();
            for (JsonObject task : tasksOn(agent, day, s -> COMPLETED.contains(s) && !s.equals("8"))) {
                JsonObject jobReport = jobReport(task);
                double total = str(jobReport, "total_fields").isEmpty() ? 0 : Double.parseDouble(str(jobReport, "total_fields"));
                dayTotal += total;
                if (index++ < offset || index > offset + 10) continue;
                JsonObject weekTask = one("job_id", task.get("job_id"));
                weekTask.addProperty("job_type", types[task.get("job_type").getAsInt()]);
                weekTask.addProperty("job_status", task.get("job_status").getAsInt());
                weekTask.addProperty("order_id", str(task, "order_id"));
                weekTask.addProperty("date", day.format(DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.ENGLISH)));
                String time = taskTime(task);
                weekTask.addProperty("time", time.length() < 16 ? time
                        : LocalTime.parse(time.substring(11, 16)).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)));
                weekTask.addProperty("total", String.format(Locale.ENGLISH, "%.2f", total));
                weekTask.addProperty("distance", str(jobReport, "total_distance"));
                weekTask.addProperty("duration", str(jobReport, "total_duration"));
                tasks.add(weekTask);
            }
            if (tasks.size() > 0) weekTasks.add(tasks);
            JsonObject bar = one("day", new JsonPrimitive(day.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.ENGLISH)));
            bar.addProperty("date", String.valueOf(day.getDayOfMonth()));
            bar.addProperty("total", dayTotal);
            report.add(bar);
            weekTotal += dayTotal;
        }
        JsonObject data = one("week_total", new JsonPrimitive(String.format(Locale.ENGLISH, "%.2f", weekTotal)));
        data.addProperty("offset", index > offset + 10 ? offset + 10 : -1);
        data.add("week_report", report);
        data.add("week_tasks", weekTasks);
        return reply(OK, "", data);
    }

    // IncentiveData of the agent's plan (data.json "incentive_plan"): today's successful tasks against its targets, and
    // the days of start_date..end_date ("yyyy-MM-dd HH:mm:ss") on which the agent completed tasks
    private JsonObject getIncentiveFleetReport(Request r, JsonObject agent) {
        if (r.opt("start_date").length() < 10 || r.opt("end_date").length() < 10) return reply(100, "start_date and end_date are required", null);
        JsonObject plan = agent.getAsJsonObject("incentive_plan");
        int today = tasksOn(agent, LocalDate.now(), "2"::equals).size();
        JsonObject data = one("currency", new JsonPrimitive(plan == null ? "" : str(plan, "currency")));
        data.addProperty("total_tasks", today);
        data.addProperty("amount", bulkIncentive(plan, today));
        data.addProperty("perTaskAmount", perTaskIncentive(plan, today));
        if (plan != null) data.add("plan_info", plan);
        JsonArray days = new JsonArray();
        LocalDate end = LocalDate.parse(r.get("end_date").substring(0, 10));
        for (LocalDate day = LocalDate.parse(r.get("start_date").substring(0, 10)); !day.isAfter(end); day = day.plusDays(1)) {
            int done = tasksOn(agent, day, "2"::equals).size();
            if (done == 0) continue;
            JsonObject entry = one("creation_datetime", new JsonPrimitive(day + "T00:00:00.000Z"));
            entry.addProperty("task_completed_today", done);
            entry.addProperty("incentives", bulkIncentive(plan, done) + perTaskIncentive(plan, done));
            days.add(entry);
        }
        data.add("weekly_report", days);
        JsonArray list = new JsonArray();
        list.add(data);
        return reply(OK, "", list);
    }

    // the incentive of the highest bulk target that the day's tasks reach
    private static int bulkIncentive(JsonObject plan, int tasks) {
        int incentive = 0;
        for (JsonElement target : array(plan, "bulk_task_target")) {
            if (tasks >= target.getAsJsonObject().get("target_task").getAsInt()) incentive = target.getAsJsonObject().get("incentive").getAsInt();
        }
        return incentive;
    }

    // the per-task incentive for each of the day's tasks after start_from_task, up to end_on_task
    private static int perTaskIncentive(JsonObject plan, int tasks) {
        JsonObject target = plan == null ? null : plan.getAsJsonObject("pertask_target");
        if (target == null) return 0;
        int counted = Math.min(tasks, target.get("end_on_task").getAsInt()) - target.get("start_from_task").getAsInt();
        return Math.max(0, counted) * target.get("incentive").getAsInt();
    }

    // the agent's capacity (data.json "capacity") and what its accepted, started and arrived tasks leave of it (each takes its "capacity", 1 by default)
    private JsonObject getFleetCapacity(Request r, JsonObject agent) {
        int total = agent.has("capacity") ? agent.get("capacity").getAsInt() : 0, used = 0;
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (str(task, "fleet_id").equals(str(info(agent), "fleet_id")) && IN_PROGRESS.contains(str(task, "job_status"))) {
                used += task.has("capacity") ? task.get("capacity").getAsInt() : 1;
            }
        }
        JsonObject capacity = one("fleet_id", new JsonPrimitive(str(info(agent), "fleet_id")));
        capacity.addProperty("total_capacity", total);
        capacity.addProperty("available_capacity", Math.max(0, total - used));
        JsonArray list = new JsonArray();
        list.add(capacity);
        return reply(OK, "", list);
    }

    // the agent's rating of the customer of a finished task
    private JsonObject uploadUserRating(Request r, JsonObject agent) {
        JsonObject task = taskOf(agent, r.get("job_id"));
        if (task == null) return gone();
        if (!COMPLETED.contains(str(task, "job_status"))) return reply(REFUSED, "This task is not completed yet", null);
        if (r.opt("rating").isEmpty()) return reply(100, "rating is required", null);
        task.addProperty("customer_rating", Float.parseFloat(r.get("rating")));
        task.addProperty("rating_comment", r.opt("comment"));
        return reply(OK, "Rated", null);
    }

    private JsonObject getTemplates(Request r, JsonObject agent) {
        JsonArray names = new JsonArray();
        for (JsonElement t : state.getAsJsonArray("templates")) names.add(t.getAsJsonObject().get("template_name"));
        return reply(OK, "", names);
    }

    // pickups/deliveries (layout 0) or appointments (1 appointment, 2 field workforce), sent as JSON text
    private JsonObject createTask(Request r, JsonObject agent) {
        JsonArray pickups = jsonArray(r.get("pickups")), deliveries = jsonArray(r.get("deliveries"));
        JsonArray points = new JsonArray();
        points.addAll(pickups);
        points.addAll(deliveries);
        points.addAll(jsonArray(r.get("appointments")));
        String relationship = "r" + nextId;
        boolean unassigned = "1".equals(r.get("auto_assign"));
        JsonArray ids = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i).getAsJsonObject();
            int type = i < pickups.size() ? 0 : i < pickups.size() + deliveries.size() ? 1 : "1".equals(r.get("layout_type")) ? 3 : 2;
            String prefix = type == 0 ? "job_pickup_" : "job_";
            JsonObject task = one("job_id", new JsonPrimitive(nextId++));
            task.addProperty("job_type", type);
            task.addProperty("job_status", unassigned ? "6" : "7"); // the agent who creates a task has accepted it
            if (!unassigned) task.addProperty("fleet_id", str(info(agent), "fleet_id"));
            task.addProperty("user_id", str(info(agent), "user_id"));
            task.addProperty("pickup_delivery_relationship", relationship);
            task.addProperty("has_pickup", pickups.size() > 0 ? 1 : 0);
            task.addProperty("has_delivery", deliveries.size() > 0 ? 1 : 0);
            task.addProperty(type == 0 ? "job_pickup_name" : "customer_username", str(p, "name"));
            task.addProperty(type == 0 ? "job_pickup_phone" : "customer_phone", str(p, "phone"));
            task.addProperty(type == 0 ? "job_pickup_email" : "customer_email", str(p, "email"));
            task.addProperty(type == 0 ? "job_pickup_address" : "job_address", str(p, "address"));
            task.addProperty(prefix + "latitude", str(p, "latitude"));
            task.addProperty(prefix + "longitude", str(p, "longitude"));
            task.addProperty("job_description", str(p, "description"));
            task.addProperty("template", str(p, "template_name"));
            if (type == 0) task.addProperty("job_pickup_datetime", str(p, "time"));
            else if (type == 1) task.addProperty("job_delivery_datetime", str(p, "time"));
            else {
                task.addProperty("job_pickup_datetime", str(p, "start_time"));
                task.addProperty("job_delivery_datetime", str(p, "end_time"));
            }
            fillTask(task);
            state.getAsJsonArray("tasks").add(task);
            ids.add(task.get("job_id"));
        }
        return reply(OK, "Task created", one("job_ids", ids));
    }

    // ---- schedule: 96 quarter-hour slots a day (0 available, 1 unavailable, 2 busy). A day's statuses are the agent's
    // "availability" of that date, else its "weekly_availability" of that weekday, else the account's working hours.
    // A slot in the hour of an accepted, started or arrived task is busy.

    private JsonObject getWeekAvailability(Request r, JsonObject agent) {
        if (!scheduleRight(agent, "read", "fleet_calendar__view_status")) return scheduleChanged(agent);
        LocalDate from = LocalDate.parse(r.opt("local_date_time").substring(0, 10));
        int count = info(agent).has("availability_days_limit") ? info(agent).get("availability_days_limit").getAsInt() : 7;
        JsonArray days = new JsonArray();
        for (int i = 0; i < count; i++) {
            LocalDate date = from.plusDays(i);
            int[] statuses = slots(agent, date);
            JsonArray slots = new JsonArray();
            boolean blocked = true;
            for (int s = 0; s < 96; s++) {
                JsonObject slot = one("slot_timming", new JsonPrimitive(String.format("%02d:%02d", s / 4, s % 4 * 15)));
                slot.addProperty("available_status", statuses[s]);
                slots.add(slot);
                blocked &= statuses[s] == 1;
            }
            JsonObject day = one("date_time", new JsonPrimitive(date + "T00:00:00.000Z"));
            day.addProperty("is_day_blocked", blocked ? 1 : 0);
            day.add("slots", slots);
            days.add(day);
        }
        JsonObject data = one("days", days);
        data.addProperty("username", str(agent, "username"));
        data.addProperty("fleet_calendar__edit_status", scheduleRight(agent, "update", "fleet_calendar__edit_status") ? 1 : 0);
        return reply(OK, "", data);
    }

    // calendar_information_json [{slot_timming, available_status}], copy_to_date_json [{local_date_time}] (every_week_status 1: every week)
    private JsonObject setDayAvailability(Request r, JsonObject agent) {
        if (!scheduleRight(agent, "update", "fleet_calendar__edit_status")) return scheduleChanged(agent);
        LocalDate date = LocalDate.parse(r.opt("local_date_time").substring(0, 10));
        if (date.isBefore(LocalDate.now())) return reply(REFUSED, "A past day can't be changed", null);
        int[] statuses = slots(agent, date);
        for (JsonElement e : jsonArray(r.get("calendar_information_json"))) {
            String[] time = str(e.getAsJsonObject(), "slot_timming").split(":");
            int s = Integer.parseInt(time[0]) * 4 + Integer.parseInt(time[1]) / 15, status = e.getAsJsonObject().get("available_status").getAsInt();
            if (statuses[s] != 2 && (status == 0 || status == 1)) statuses[s] = status;
        }
        JsonObject saved = store(agent, "availability");
        saved.addProperty(date.toString(), text(statuses));
        for (JsonElement e : jsonArray(r.get("copy_to_date_json"))) {
            LocalDate copy = LocalDate.parse(str(e.getAsJsonObject(), "local_date_time").substring(0, 10));
            saved.addProperty(copy.toString(), text(statuses));
            if ("1".equals(r.get("every_week_status"))) store(agent, "weekly_availability").addProperty(copy.getDayOfWeek().toString(), text(statuses));
        }
        return reply(OK, "Availability updated", null);
    }

    // the schedule rule (action type 7) when the agent has one, else the account's calendar setting
    private static boolean scheduleRight(JsonObject agent, String right, String setting) {
        for (JsonElement rule : array(info(agent), "fleet_actions")) {
            if (rule.getAsJsonObject().get("action_type").getAsInt() == 7) return str(rule.getAsJsonObject(), right).equals("1");
        }
        return str(info(agent), setting).equals("1");
    }

    // 210: the admin changed what the agent may do with the schedule since the app last read it
    private static JsonObject scheduleChanged(JsonObject agent) {
        JsonObject data = one("fleet_calendar__edit_status", new JsonPrimitive(scheduleRight(agent, "update", "fleet_calendar__edit_status") ? 1 : 0));
        data.addProperty("fleet_calendar__view_status", scheduleRight(agent, "read", "fleet_calendar__view_status") ? 1 : 0);
        return reply(210, "Your schedule settings have been changed by the admin", data);
    }

    private int[] slots(JsonObject agent, LocalDate date) {
        String saved = str(store(agent, "availability"), date.toString());
        if (saved.isEmpty()) saved = str(store(agent, "weekly_availability"), date.getDayOfWeek().toString());
        int[] statuses = new int[96];
        JsonArray hours = state.getAsJsonArray("working_hours");
        for (int s = 0; s < 96; s++) {
            String time = String.format("%02d:%02d", s / 4, s % 4 * 15);
            statuses[s] = !saved.isEmpty() ? saved.charAt(s) - '0'
                    : time.compareTo(hours.get(0).getAsString()) >= 0 && time.compareTo(hours.get(1).getAsString()) < 0 ? 0 : 1;
        }
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (str(task, "fleet_id").equals(str(info(agent), "fleet_id")) && IN_PROGRESS.contains(str(task, "job_status"))
                    && taskTime(task).startsWith(date.toString())) {
                int hour = Integer.parseInt(taskTime(task).substring(11, 13));
                for (int s = hour * 4; s < hour * 4 + 4; s++) statuses[s] = 2;
            }
        }
        return statuses;
    }

    private static JsonObject store(JsonObject agent, String key) {
        if (!agent.has(key)) agent.add(key, new JsonObject());
        return agent.getAsJsonObject(key);
    }

    private static String text(int[] statuses) {
        StringBuilder text = new StringBuilder();
        for (int status : statuses) text.append(status == 2 ? 0 : status); // busy comes from the tasks
        return text.toString();
    }

    // ---- wallet: the agent's "wallet_transactions" (UTC creation_datetime; transaction_type 1 debit, 2 credit)

    private JsonObject getAgentWalletData(Request r, JsonObject agent) {
        long timezone = r.opt("timezone").isEmpty() ? 0 : Long.parseLong(r.get("timezone")); // minutes behind UTC, as the app sends it
        String from = r.opt("starting_date"), to = r.opt("ending_date"), reference = r.opt("reference_id").toLowerCase();
        JsonArray history = new JsonArray();
        for (JsonElement e : array(agent, "wallet_transactions")) {
            JsonObject t = e.getAsJsonObject();
            String local = LocalDateTime.parse(str(t, "creation_datetime").substring(0, 19)).minusMinutes(timezone).toLocalDate().toString();
            if (local.compareTo(from) >= 0 && local.compareTo(to) <= 0
                    && (r.get("wallet_type") == null || str(t, "wallet_type").equals(r.get("wallet_type")))
                    && (r.get("transaction_type") == null || str(t, "transaction_type").equals(r.get("transaction_type")))
                    && str(t, "reference_id").toLowerCase().contains(reference)) history.add(t);
        }
        JsonArray balances = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("wallets")) {
            JsonObject wallet = e.getAsJsonObject().deepCopy();
            double balance = 0;
            for (JsonElement t : array(agent, "wallet_transactions")) {
                JsonObject transaction = t.getAsJsonObject();
                if (str(transaction, "wallet_type").equals(str(wallet, "wallet_type"))) {
                    balance += (str(transaction, "transaction_type").equals("1") ? -1 : 1) * transaction.get("amount").getAsDouble();
                }
            }
            wallet.addProperty("wallet_balance", balance);
            balances.add(wallet);
        }
        JsonObject data = one("transaction_history", history);
        data.add("wallet_balance", balances);
        data.addProperty("total_count", history.size());
        return reply(OK, "", data);
    }

    // one entry a day of the month: the agent's tasks of that day, completed (or cancelled/declined) and not
    private JsonObject viewTasksForMonth(Request r, JsonObject agent) {
        if (r.opt("month").isEmpty() || r.opt("year").isEmpty()) return reply(100, "month and year are required", null);
        LocalDate first = LocalDate.of(Integer.parseInt(r.get("year")), Integer.parseInt(r.get("month")), 1);
        JsonArray days = new JsonArray();
        for (LocalDate date = first; date.getMonth() == first.getMonth(); date = date.plusDays(1)) {
            int total = tasksOn(agent, date, s -> true).size(), completed = tasksOn(agent, date, COMPLETED::contains).size();
            JsonObject day = one("date", new JsonPrimitive(date.toString()));
            day.addProperty("total_tasks", total);
            day.addProperty("completed_tasks", completed);
            day.addProperty("incomplete_tasks", total - completed);
            days.add(day);
        }
        return reply(OK, "", days);
    }

    // ---- payouts: the Stripe Connect account and the PayTm payout method the agent saves (no payment is made), and the transfers to them

    private static final int NO_STRIPE_ACCOUNT = 202; // obvalin.appdata.Codes.StatusCode.STRIPE_ERROR_MESSAGE

    private static JsonObject noStripeAccount() {
        return reply(NO_STRIPE_ACCOUNT, "No Stripe account is registered", null);
    }

    // the agent's account {account_id, legal_entity, bank_details (last 4 digits of the number)}, with its entity's parts, or null
    private static JsonObject stripeAccount(JsonObject agent) {
        JsonObject account = agent.getAsJsonObject("stripe_account");
        if (account == null) return null;
        JsonObject entity = account.getAsJsonObject("legal_entity");
        for (String part : List.of("address", "personal_address", "verification")) {
            if (!entity.has(part)) entity.add(part, new JsonObject());
        }
        return account;
    }

    // KycDetails: the account, the requirements (data.json stripe_requirements) it still lacks, verified (1) once none, else unverified (2)
    private JsonObject kycDetails(JsonObject agent) {
        JsonObject details = stripeAccount(agent).deepCopy();
        JsonArray needed = new JsonArray();
        for (JsonElement field : state.getAsJsonArray("stripe_requirements")) {
            JsonElement value = details;
            for (String key : field.getAsString().split("\\.")) value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
            if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) needed.add(field);
        }
        details.add("fields_needed", needed);
        details.getAsJsonObject("legal_entity").getAsJsonObject("verification").addProperty("status", needed.size() == 0 ? 1 : 2);
        return details;
    }

    private JsonObject registerStripeAccount(Request r, JsonObject agent) {
        for (String key : List.of("first_name", "last_name", "dob_day", "dob_month", "dob_year", "bank_account_number",
                "bank_account_country", "bank_account_currency")) {
            if (r.opt(key).isEmpty()) return reply(100, key + " is required", null);
        }
        if (agent.has("stripe_account")) return reply(REFUSED, "A Stripe account is already registered", null);
        JsonObject entity = one("type", new JsonPrimitive(r.opt("bank_account_type")));
        for (String key : List.of("first_name", "last_name", "business_name", "business_tax_id")) {
            if (r.get(key) != null) entity.addProperty(key, r.get(key));
        }
        JsonObject dob = new JsonObject();
        for (String part : List.of("day", "month", "year")) dob.addProperty(part, Integer.parseInt(r.get("dob_" + part)));
        entity.add("dob", dob);
        String number = r.get("bank_account_number");
        JsonObject bank = one("account_number", new JsonPrimitive(number.substring(Math.max(0, number.length() - 4))));
        bank.addProperty("routing_number", r.opt("routing_number"));
        bank.addProperty("currency", r.get("bank_account_currency"));
        bank.addProperty("country", r.get("bank_account_country"));
        JsonObject account = one("account_id", new JsonPrimitive("acct_" + nextId++));
        account.add("legal_entity", entity);
        account.add("bank_details", bank);
        agent.add("stripe_account", account);
        info(agent).addProperty("bank_info_required", 0);
        return reply(OK, "Your Stripe account has been created", null);
    }

    // legal_entity (and bank_details when changed) as JSON text; the verification documents come through update_stripe_docs_fleet
    private JsonObject updateStripeDetails(Request r, JsonObject agent) {
        if (stripeAccount(agent) == null) return noStripeAccount();
        if (r.get("legal_entity") == null) return reply(100, "legal_entity is required", null);
        JsonObject entity = stripeAccount(agent).getAsJsonObject("legal_entity");
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.get("legal_entity")).getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("verification")) entity.add(e.getKey(), e.getValue());
        }
        if (r.get("bank_details") != null) {
            JsonObject bank = JsonParser.parseString(r.get("bank_details")).getAsJsonObject();
            String number = str(bank, "account_number");
            bank.addProperty("account_number", number.substring(Math.max(0, number.length() - 4)));
            stripeAccount(agent).add("bank_details", bank);
        }
        JsonElement status = kycDetails(agent).getAsJsonObject("legal_entity").getAsJsonObject("verification").get("status");
        return reply(OK, "Your Stripe details have been updated", one("status", status));
    }

    // multipart: the file stripe_doc (stripe_purpose: its document type) or stripe_additional_doc
    private JsonObject updateStripeDocs(Request r, JsonObject agent) {
        if (stripeAccount(agent) == null) return noStripeAccount();
        boolean additional = r.get("stripe_additional_doc") != null;
        String file = r.get(additional ? "stripe_additional_doc" : "stripe_doc");
        if (file == null) return reply(100, "stripe_doc is required", null);
        JsonObject verification = stripeAccount(agent).getAsJsonObject("legal_entity").getAsJsonObject("verification");
        verification.addProperty(additional ? "additional_document" : "document", "file_" + file);
        if (!additional) verification.addProperty("document_back", r.opt("stripe_purpose"));
        return reply(OK, "Document uploaded", null);
    }

    private JsonObject deleteStripeAccount(Request r, JsonObject agent) {
        if (stripeAccount(agent) == null) return noStripeAccount();
        if (!str(stripeAccount(agent), "account_id").equals(r.get("account_id"))) return reply(REFUSED, "No such Stripe account", null);
        agent.remove("stripe_account");
        info(agent).addProperty("bank_info_required", 1);
        return reply(OK, "Your Stripe account has been deleted", null);
    }

    // transferMode 1 UPI (phone, VPA), 2 bank (account, IFSC, phone), 3 PayTm wallet (e-mail, or name and phone)
    private JsonObject registerPaytmAccount(Request r, JsonObject agent) {
        String mode = r.opt("transferMode");
        List<String> required = mode.equals("1") ? List.of("beneficiaryPhoneNo", "beneficiaryVPA")
                : mode.equals("2") ? List.of("beneficiaryAccount", "beneficiaryIFSC", "beneficiaryPhoneNo")
                : !mode.equals("3") ? null : r.get("beneficiaryEmail") != null ? List.of("beneficiaryEmail") : List.of("beneficiaryName", "beneficiaryPhoneNo");
        if (required == null) return reply(100, "transferMode must be 1, 2 or 3", null);
        JsonObject method = one("transferMode", new JsonPrimitive(Integer.parseInt(mode)));
        for (String key : required) {
            if (r.opt(key).isEmpty()) return reply(100, key + " is required", null);
            method.addProperty(key, r.get(key));
        }
        agent.add("payout_method", method);
        info(agent).addProperty("paytm_transfer_mode", method.get("transferMode").getAsInt());
        return reply(OK, "Payout method saved", method);
    }

    private JsonObject deletePayoutAccount(Request r, JsonObject agent) {
        if (agent.remove("payout_method") == null) return reply(REFUSED, "No payout method added", null);
        info(agent).addProperty("paytm_transfer_mode", 0);
        return reply(OK, "Payout method deleted", null);
    }

    // the PayTm transfers made after starting_datetime, up to the minute of ending_datetime (the device's time, "yyyy-MM-dd hh:mm aa"):
    // the app's weeks meet at that time, and a transfer belongs to one of them
    private JsonObject paytmTransactions(Request r, JsonObject agent) {
        String from = r.opt("starting_datetime"), to = r.opt("ending_datetime");
        if (from.length() < 10 || to.length() < 10) return reply(100, "starting_datetime and ending_datetime are required", null);
        DateTimeFormatter sent = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
        Instant after = LocalDateTime.parse(from, sent).atZone(ZoneId.systemDefault()).toInstant();
        Instant upTo = LocalDateTime.parse(to, sent).atZone(ZoneId.systemDefault()).toInstant();
        return reply(OK, "", page(array(agent, "paytm_transfers"), r, "transaction_history", t -> {
            Instant made = Instant.parse(str(t, "creation_datetime")).truncatedTo(ChronoUnit.MINUTES);
            return made.isAfter(after) && !made.isAfter(upTo);
        }));
    }

    // one page (offset, limit) of the matching transfers, newest first, and total_count of all that match
    private static JsonObject page(JsonArray transfers, Request r, String key, Predicate<JsonObject> match) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : transfers) {
            if (match.test(e.getAsJsonObject())) found.add(0, e);
        }
        JsonArray items = new JsonArray();
        found.stream().skip(Long.parseLong(r.opt("offset").isEmpty() ? "0" : r.opt("offset")))
                .limit(Long.parseLong(r.opt("limit").isEmpty() ? "20" : r.opt("limit"))).forEach(items::add);
        JsonObject data = one(key, items);
        data.addProperty("total_count", found.size());
        return data;
    }

    // ---- place search (RestClient.getJungleMapsApi): the places whose name or address holds the text
    private JsonObject placeSearch(Request r) {
        String text = r.opt("text").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (text.isEmpty() || !(str(place, "name") + " " + str(place, "description")).toLowerCase().contains(text)) continue;
            JsonObject prediction = place.deepCopy();
            if (!str(place, "place_id").isEmpty()) { // coordinates come from the place details
                prediction.remove("lat");
                prediction.remove("lng");
            }
            found.add(prediction);
        }
        return reply(OK, "Success", found);
    }

    private JsonObject placeDetails(Request r) {
        String id = r.opt("placeId");
        for (JsonElement e : state.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (id.isEmpty() || !str(place, "place_id").equals(id)) continue;
            JsonObject location = one("lat", place.get("lat"));
            location.add("lng", place.get("lng"));
            JsonObject result = one("formatted_address", place.get("description"));
            result.add("geometry", one("location", location));
            JsonArray results = new JsonArray();
            results.add(result);
            return reply(OK, "Success", one("results", results));
        }
        return reply(REFUSED, "No place with this id", null);
    }

    // ---- location tracking

    // the points the agent's tracker uploads ({lat, lng, tm_stmp, ...}); the newest is where the agent is
    private JsonObject updateFleetLocation(Request r, JsonObject agent) {
        JsonArray points = jsonArray(r.get("location"));
        if (points.size() == 0) return reply(100, "location is required", null);
        JsonArray path = array(agent, "path");
        path.addAll(points);
        agent.add("path", path);
        JsonObject last = points.get(points.size() - 1).getAsJsonObject();
        info(agent).addProperty("latitude", str(last, "lat"));
        info(agent).addProperty("longitude", str(last, "lng"));
        return reply(OK, "Location updated", null);
    }

    private JsonObject updateOnDutyLocation(Request r, JsonObject agent) {
        if (r.get("latitude") == null || r.get("longitude") == null) return reply(100, "latitude and longitude are required", null);
        info(agent).addProperty("latitude", r.get("latitude"));
        info(agent).addProperty("longitude", r.get("longitude"));
        return reply(OK, "Location updated", null);
    }

    // ---- profile and settings

    // the profile's details (name, phone, password, team) or the vehicle's; the reply holds the access token to go on with
    private JsonObject editProfile(Request r, JsonObject agent) {
        JsonObject info = info(agent);
        if (r.get("username") != null && r.get("username").trim().isEmpty()) return reply(100, "Name is required", null);
        if (r.get("new_password") != null) {
            if (!str(agent, "password").equals(r.get("old_password"))) return reply(REFUSED, "The current password is wrong", null);
            agent.addProperty("password", r.get("new_password"));
        }
        if (r.get("username") != null) info.addProperty("name", r.get("username").trim());
        for (String key : new String[]{"phone", "transport_type", "transport_desc", "license", "color"}) {
            if (r.get(key) != null) info.addProperty(key, r.get(key));
        }
        if (r.get("team") != null) info.add("teams", teams("team_name", r.get("team")));
        return reply(OK, "Profile updated", one("access_token", info.get("access_token")));
    }

    // the photo is kept by its file name and served under a URL of the stand-in
    private JsonObject uploadProfilePic(Request r, JsonObject agent) {
        if (r.opt("fleet_image").isEmpty()) return reply(100, "fleet_image is required", null);
        objects.put("uploads/" + r.get("fleet_image"), r.files.get("fleet_image"));
        info(agent).addProperty("fleet_image", url() + "uploads/" + r.get("fleet_image"));
        return reply(OK, "Photo updated", one("fleetImage", info(agent).get("fleet_image")));
    }

    private JsonObject getTeamTagsOnSignup(Request r, JsonObject agent) {
        JsonArray teams = new JsonArray();
        for (JsonElement team : state.getAsJsonArray("teams")) teams.add(team.getAsJsonObject().get("team_name"));
        JsonObject data = one("teams", teams);
        data.add("tags", new JsonArray());
        return reply(OK, "", data);
    }

    // the sign-up data the agent gave (this call sends its token as fleet_access_token)
    private JsonObject viewSignupFleet(Request r) {
        String token = r.opt("fleet_access_token");
        JsonObject agent = token.isEmpty() ? null : agentWhere(a -> token.equals(str(info(a), "access_token")));
        if (agent == null) return reply(INVALID_TOKEN, "Session expired, please log in again", null);
        JsonObject data = one("signup_template_items", array(info(agent), "signup_template_data"));
        data.addProperty("signup_template_name", str(info(agent), "signup_template_name"));
        data.addProperty("is_editable", "1".equals(str(info(agent), "signup_editable")) ? 1 : 0);
        data.addProperty("is_team_enabled", "1".equals(str(info(agent), "is_team_enabled")) ? 1 : 0);
        return reply(OK, "", data);
    }

    // Translation {"messages": {string resource name: text}} of a language that get_all_languages lists
    private JsonObject getTranslations(Request r) {
        JsonObject translations = state.getAsJsonObject("translations");
        if (!translations.has(r.opt("lang"))) return reply(REFUSED, "No translations for " + r.opt("lang"), null);
        return reply(OK, "", one("messages", translations.get(r.get("lang"))));
    }

    // a request to exercise one of the agent's fleet_rights, with the agent's reason
    private JsonObject submitFleetRight(Request r, JsonObject agent) {
        if (r.opt("comments").trim().isEmpty()) return reply(100, "A reason is required", null);
        JsonObject right = null;
        for (JsonElement e : array(info(agent), "fleet_rights")) {
            if (str(e.getAsJsonObject(), "value").equals(r.opt("right_type"))) right = e.getAsJsonObject();
        }
        if (right == null) return reply(REFUSED, "No such right", null);
        JsonObject request = one("right_type", right.get("value"));
        request.addProperty("comments", r.get("comments"));
        if (!agent.has("right_requests")) agent.add("right_requests", new JsonArray());
        agent.getAsJsonArray("right_requests").add(request);
        return reply(OK, "Your request for " + str(right, "label") + " has been sent", null);
    }

    // ---- state

    // the first agent of data.json, whose settings the tests change
    private JsonObject seeded() {
        return state.getAsJsonArray("agents").get(0).getAsJsonObject();
    }

    private JsonObject agentWhere(Predicate<JsonObject> test) {
        for (JsonElement a : state.getAsJsonArray("agents")) {
            if (test.test(a.getAsJsonObject())) return a.getAsJsonObject();
        }
        return null;
    }

    // the company's teams whose key ("team_id" or "team_name") has this value
    private JsonArray teams(String key, String value) {
        JsonArray teams = new JsonArray();
        for (JsonElement team : state.getAsJsonArray("teams")) {
            if (str(team.getAsJsonObject(), key).equals(value)) teams.add(team);
        }
        return teams;
    }

    private static JsonObject info(JsonObject agent) {
        return agent.getAsJsonObject("fleet_info");
    }

    // the agent's taxi rides in progress (accepted, arrived or started)
    private JsonArray taxiRides(JsonObject agent) {
        JsonArray rides = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (str(task, "vertical").equals("1") && str(task, "fleet_id").equals(str(info(agent), "fleet_id"))
                    && IN_PROGRESS.contains(str(task, "job_status"))) rides.add(task);
        }
        return rides;
    }

    // the agent's tasks of a day (the day they are for) whose status passes the test
    private List<JsonObject> tasksOn(JsonObject agent, LocalDate day, Predicate<String> status) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (str(task, "fleet_id").equals(str(info(agent), "fleet_id")) && taskTime(task).startsWith(day.toString())
                    && status.test(str(task, "job_status"))) tasks.add(task);
        }
        return tasks;
    }

    private static String taskTime(JsonObject task) {
        return str(task, task.get("job_type").getAsInt() == 1 ? "job_delivery_datetime" : "job_pickup_datetime");
    }

    private JsonObject taskOf(JsonObject agent, String jobId) {
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (str(task, "job_id").equals(jobId) && str(task, "fleet_id").equals(str(info(agent), "fleet_id"))) return task;
        }
        return null;
    }

    // the agent's tasks of a date (as obvalin.model.Task.getDateAsString reads it), grouped by pickup/delivery relationship
    private JsonArray groups(JsonObject agent, String date, boolean newOnes) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            String status = str(task, "job_status");
            if (str(task, "fleet_id").equals(str(info(agent), "fleet_id")) && taskTime(task).startsWith(date)
                    && !status.equals("8") && status.equals("0") == newOnes) {
                relate(task);
                groups.computeIfAbsent(str(task, "pickup_delivery_relationship"), k -> new JsonArray()).add(task);
            }
        }
        JsonArray list = new JsonArray();
        groups.values().forEach(list::add);
        return list;
    }

    // related_job_count and related_job_type (1 go to pickup, 2 go to delivery, 3 related) from the other tasks of its group
    private void relate(JsonObject task) {
        int count = 0, type = 0;
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject other = e.getAsJsonObject();
            if (other == task || !str(other, "pickup_delivery_relationship").equals(str(task, "pickup_delivery_relationship"))) continue;
            String pair = str(task, "job_type") + str(other, "job_type");
            int kind = pair.equals("10") ? 1 : pair.equals("01") ? 2 : 3;
            type = count++ == 0 || type == kind ? kind : 3;
        }
        task.addProperty("related_job_count", count);
        task.addProperty("related_job_type", type);
    }

    // a seeded or created task gets its template's custom fields, the account's optional fields (and its own) and a history
    private void fillTask(JsonObject task) {
        JsonObject fields = task.has("fields") ? task.getAsJsonObject("fields") : new JsonObject();
        JsonArray customFields = new JsonArray();
        for (JsonElement t : state.getAsJsonArray("templates")) {
            if (t.getAsJsonObject().get("template_name").getAsString().equals(str(task, "template"))) {
                customFields = t.getAsJsonObject().getAsJsonArray("custom_field").deepCopy();
            }
        }
        for (JsonElement f : customFields) f.getAsJsonObject().addProperty("template_id", str(task, "template"));
        fields.add("custom_field", customFields);
        JsonArray optionalFields = state.getAsJsonArray("app_optional_fields").deepCopy();
        if (fields.has("app_optional_fields")) optionalFields.addAll(fields.getAsJsonArray("app_optional_fields")); // the task's own
        fields.add("app_optional_fields", optionalFields);
        task.add("fields", fields);
        if (!task.has("task_history")) task.add("task_history", new JsonArray());
    }

    private void setStatus(JsonObject task, String status, String reason) {
        task.addProperty("job_status", status);
        int index = Integer.parseInt(status);
        String name = index >= 0 && index < STATUS_NAMES.length ? STATUS_NAMES[index] : status;
        addHistory(task, "state_changed", "Status changed to " + name + (reason == null || reason.isEmpty() ? "" : ": " + reason));
    }

    private JsonObject addHistory(JsonObject task, String type, String description) {
        JsonObject entry = one("id", new JsonPrimitive(String.valueOf(nextId++)));
        entry.addProperty("type", type);
        entry.addProperty("description", description);
        entry.addProperty("creation_datetime", LocalDateTime.now(ZoneOffset.UTC).format(UTC_TIME));
        history(task).add(entry);
        return entry;
    }

    private static JsonArray history(JsonObject task) {
        return task.getAsJsonArray("task_history");
    }

    private static JsonObject historyEntry(JsonObject task, String id) {
        for (JsonElement e : history(task)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Applies one custom field update {custom_field_label, [child_label, item_label,] data, [custom_url | status "delete"]}.
     * A file (custom_url) is added to, and status "delete" removes data from, the field's JSON array of URLs.
     */
    private boolean setField(JsonObject task, JsonObject update) {
        String label = str(update, update.has("item_label") ? "item_label" : "custom_field_label");
        JsonElement data = update.get("data");
        while (data != null && data.isJsonObject() && data.getAsJsonObject().has("item_label")) { // third conditional level
            label = str(data.getAsJsonObject(), "item_label");
            data = data.getAsJsonObject().get("data");
        }
        JsonObject field = findField(task.getAsJsonObject("fields").getAsJsonArray("custom_field"), label);
        if (field == null) return false;
        if (update.has("custom_url") || "delete".equals(str(update, "status"))) {
            String text = str(field, "fleet_data");
            JsonArray urls = !text.startsWith("[") ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
            JsonArray captions = array(field, "caption");
            if (update.has("custom_url")) {
                urls.add(update.get("custom_url"));
                JsonObject caption = one("image_url", update.get("custom_url"));
                caption.addProperty("caption_data", str(update, "caption"));
                captions.add(caption);
            } else {
                urls.remove(data);
                captions.remove(findBy(captions, "image_url", str(update, "data")));
            }
            field.addProperty("fleet_data", urls.size() == 0 ? "" : urls.toString());
            field.add("caption", captions);
        } else {
            field.add("fleet_data", data == null || data.isJsonNull() ? new JsonPrimitive("")
                    : data.isJsonPrimitive() ? new JsonPrimitive(data.getAsString()) : data);
        }
        return true;
    }

    private static JsonElement findBy(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e;
        }
        return null;
    }

    private static JsonObject findField(JsonArray fields, String label) {
        for (JsonElement e : fields) {
            JsonObject field = e.getAsJsonObject();
            if (str(field, "label").equals(label)) return field;
            for (JsonElement child : array(field, "child_items")) {
                JsonObject found = findField(array(child.getAsJsonObject(), "items"), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    // one table update {custom_field_label, data, row, col} or, with flag 1 and no col, all rows (or the whole table) as JSON text
    private boolean setTableCell(JsonObject task, JsonObject cell) {
        JsonObject field = findField(task.getAsJsonObject("fields").getAsJsonArray("custom_field"), str(cell, "custom_field_label"));
        if (field == null || !"Table".equals(str(field, "data_type"))) return false;
        String data = str(cell, "data");
        JsonElement table = field.get("fleet_data");
        if (table == null || !table.isJsonObject()) field.add("fleet_data", table = field.get("data").deepCopy());
        if (cell.has("flag") && (!cell.has("col") || str(cell, "col").isEmpty())) {
            JsonElement sent = JsonParser.parseString(data);
            if (sent.isJsonArray()) table.getAsJsonObject().add("body", sent);
            else field.add("fleet_data", sent);
            return true;
        }
        table.getAsJsonObject().getAsJsonArray("body").get(Integer.parseInt(str(cell, "row")))
                .getAsJsonArray().get(Integer.parseInt(str(cell, "col"))).getAsJsonObject().addProperty("val", data);
        return true;
    }

    // ---- JSON helpers

    private static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = one("status", new JsonPrimitive(status));
        reply.addProperty("message", message);
        if (data != null) reply.add("data", data);
        return reply;
    }

    // refusal for a task that is not (or no longer) the agent's
    private static JsonObject gone() {
        return reply(REFUSED, "This task is no longer available", one("remove_job", new JsonPrimitive(1)));
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    /** @return the member as text ("" when missing or null), so that comparisons need no null checks */
    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    // an argument sent as JSON text (missing or "null": empty)
    private static JsonArray jsonArray(String text) {
        return text == null || text.equals("null") ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
