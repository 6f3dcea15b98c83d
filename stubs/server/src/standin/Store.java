/*
 * Keeps the parsed seed, after replacing {today}-style placeholders with dates before Gson reads
 * it, alongside mutable maps for sessions, captcha and SMS codes, uploads and feedback. Every
 * look-up scans its seed list linearly and returns null when no id matches. A code expires five
 * minutes after putCode stores it, and takeCode removes it only on a successful match. newId is
 * synchronized and counts up from 10000, while the other members have no locking of their own, so
 * callers such as the server's hooks lock on the Api around store access.
 */
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's in-memory data: what seed.json holds (users, projects, cars, car tasks, pour tasks,
 * messages, menus, news, dictionaries) plus what requests create (sessions, codes, read flags, uploads,
 * feedback). One store serves all four backends, so ids are global.
 */
final class Store {
    static final String FILE_BASE = "http://portal.example/";
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final class User {
        String id, username, phone, statecode, password, truename, idtype, idno, avatar, usertype, manage;
        String orgid, orgtitle, roleid, roletitle, company, projectid, lang, jpush_id, number, othername;
        String lng, lat, stirsite;
        int sex;
        boolean active = true;
        Map<String, Object> driverinfo;
    }

    static final class Member { String userid, position; }

    static final class Point { String lng, lat; }

    static final class Project {
        String id, name, address;
        List<String> worktime = new ArrayList<>();
        List<Member> members = new ArrayList<>();
        List<Point> fence = new ArrayList<>();
    }

    static final class CarType { String id, title, icon; }

    static final class Car {
        String id, carno, car_number, car_name, cartype, model, ability, projectid, sourcetitle, category, lng, lat;
        boolean fault, needcheck;
    }

    static final class Task {
        String id, no, status, projectid, apply_user_id, driver_id, car_id, cartype, area, carroom_no, reason;
        String apply_company, have_num, plan_starttime, plan_endtime, usecartime, starttime, endtime, backtime;
        String apply_delayedtime, delayedtime, score_service, score_skill, score_security, is_against;
        String is_comment = "0", changed;
    }

    static final class PourTask {
        String id, transitrno, driver, driver_user_id, driveravatar, car_type, car_number, carno, transittime;
        String productno, transvalue, isconfirm = "0", begintime, endtime, siteid, scantime;
        int status, isend;
        List<String> zhanz = new ArrayList<>();
    }

    static final class PourRequest {
        String id, taskid, requestid, requestno, level, leveltitle, pourtime, company, applicant_user_id;
        String applicationuser, parts, workshopno, workshopname, plantotal, alreadyvalue, actualvalue;
        String findtotal = "0", slump = "", sort = "", begintime = "", endtime = "", alerttotal, degree;
        String servicerating = "", skillscoring = "", securescore = "", violation = "", reason = "", makeup;
        int islast, issample, status, isevaluate;
        List<String> filesurl = new ArrayList<>();
    }

    static final class Message {
        String id, backend, kind, module, type, business_id, title, content, push_time, owner, goto2;
        List<String> read_by = new ArrayList<>();
    }

    static final class Menu {
        String id, backend, title, url, icon, module;
        List<Menu> children = new ArrayList<>();
    }

    static final class News { String id, news_type, title, coverimg, source, release_time, content; }

    static final class Entry { String id, key, title, code, name; }

    static final class StirSite {
        String id, sitename, projectid;
        List<String> users = new ArrayList<>(), masters = new ArrayList<>();
    }

    static final class Version { String type, version, url; }

    static final class Session { String sid, userkey, userid, kind, innertoken; }

    static final class Code { String text; long expires; }

    static final class Upload { String name, contentType; byte[] bytes; }

    /** The shape of seed.json. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Project> projects = new ArrayList<>();
        List<CarType> cartypes = new ArrayList<>();
        List<Car> cars = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        List<PourTask> pourtasks = new ArrayList<>();
        List<PourRequest> pourrequests = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Menu> menus = new ArrayList<>();
        List<News> news = new ArrayList<>();
        Map<String, List<Entry>> dictionaries = new HashMap<>();
        List<Entry> idtypes = new ArrayList<>();
        List<Entry> statecodes = new ArrayList<>();
        List<StirSite> stirsites = new ArrayList<>();
        List<Version> versions = new ArrayList<>();
    }

    final Seed seed;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Code> captchas = new HashMap<>();
    final Map<String, Code> smsCodes = new HashMap<>();
    final Set<String> deleted = new HashSet<>();
    final Map<String, Integer> menuUse = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    private Store(Seed seed) {
        this.seed = seed;
    }

    /** Reads the seed, replacing {today}, {today-N} and {today+N} with dates relative to today. */
    static Store load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
            m.appendReplacement(sb, LocalDate.now().plusDays(days).format(DAY));
        }
        m.appendTail(sb);
        return new Store(new Gson().fromJson(sb.toString(), Seed.class));
    }

    static String now() {
        return LocalDateTime.now().format(MINUTE);
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    static String fileUrl(String path) {
        if (path == null || path.isEmpty()) return null;
        return path.startsWith("http") ? path : FILE_BASE + path;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---- sessions and codes

    Session newSession(User u, String kind, String userkey) {
        Session s = new Session();
        s.sid = randomHex(16);
        s.userkey = userkey != null ? userkey : randomHex(8);
        s.userid = u.id;
        s.kind = kind;
        if ("portal".equals(kind)) s.innertoken = randomHex(12);
        sessions.put(s.sid, s);
        return s;
    }

    Session portalSessionByToken(String token) {
        if (token == null) return null;
        for (Session s : sessions.values()) if ("portal".equals(s.kind) && token.equals(s.innertoken)) return s;
        return null;
    }

    void endSessions(String userid) {
        sessions.values().removeIf(s -> s.userid.equals(userid));
    }

    void putCode(Map<String, Code> codes, String key, String text) {
        Code c = new Code();
        c.text = text;
        c.expires = System.currentTimeMillis() + 5 * 60 * 1000L;
        codes.put(key, c);
    }

    /** Checks and consumes a code (case-insensitive). */
    boolean takeCode(Map<String, Code> codes, String key, String text) {
        Code c = codes.get(key);
        if (c == null || text == null || c.expires < System.currentTimeMillis()) return false;
        if (!c.text.equalsIgnoreCase(text.trim())) return false;
        codes.remove(key);
        return true;
    }

    // ---- look-ups

    User user(String id) {
        for (User u : seed.users) if (u.id.equals(id)) return u;
        return null;
    }

    User userByLogin(String name) {
        for (User u : seed.users) if (name.equals(u.phone) || name.equals(u.username)) return u;
        return null;
    }

    Project project(String id) {
        for (Project p : seed.projects) if (p.id.equals(id)) return p;
        return null;
    }

    boolean isMember(Project p, User u) {
        for (Member m : p.members) if (m.userid.equals(u.id)) return true;
        return false;
    }

    Car car(String id) {
        for (Car c : seed.cars) if (c.id.equals(id)) return c;
        return null;
    }

    CarType carType(String id) {
        for (CarType t : seed.cartypes) if (t.id.equals(id)) return t;
        return null;
    }

    Task task(String id) {
        for (Task t : seed.tasks) if (t.id.equals(id)) return t;
        return null;
    }

    PourTask pourTask(String id) {
        for (PourTask t : seed.pourtasks) if (t.id.equals(id)) return t;
        return null;
    }

    PourRequest pourRequest(String id) {
        for (PourRequest r : seed.pourrequests) if (r.id.equals(id)) return r;
        return null;
    }

    List<PourRequest> requestsOf(PourTask t) {
        List<PourRequest> list = new ArrayList<>();
        for (PourRequest r : seed.pourrequests) if (t.id.equals(r.taskid)) list.add(r);
        return list;
    }

    Message message(String id) {
        for (Message m : seed.messages) if (m.id.equals(id)) return m;
        return null;
    }

    /** "working" when bound to a car task not yet returned, else "fault" or "idle". */
    String carState(Car c) {
        for (Task t : seed.tasks) {
            int s = Api.statusIndex(t.status);
            if (c.id.equals(t.car_id) && s >= 1 && s <= 5) return "working";
        }
        return c.fault ? "fault" : "idle";
    }
}
