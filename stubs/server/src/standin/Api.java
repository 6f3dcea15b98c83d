package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import standin.Store.Car;
import standin.Store.CarType;
import standin.Store.Member;
import standin.Store.Menu;
import standin.Store.Message;
import standin.Store.News;
import standin.Store.PourRequest;
import standin.Store.PourTask;
import standin.Store.Project;
import standin.Store.Session;
import standin.Store.Task;
import standin.Store.User;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of the four backends, each computed
 * from the Store and the request.
 * Backends are named by a letter: P portal, L labour, S safety, M mixing.
 */
final class Api {
    static final String[] CAR_STATUSES = {"usedetail_receive", "usedetail_to_start", "usedetail_delayed",
        "usedetail_to_end", "usedetail_to_evaluate", "usedetail_to_return_car", "usedetail_completed",
        "usedetail_cancelled"};
    static final String[] CAR_STATUS_TITLES = {"To receive", "To start", "Delay under review", "In use",
        "To evaluate", "To return", "Completed", "Cancelled"};
    static final List<String> LANGS = Arrays.asList("zh_CN", "en_US", "fr", "spain");
    static final List<String> NO_SID = Arrays.asList("common/captcha", "user/login", "common/sms",
        "user/smslogin", "user/resetpwd", "common/statecode", "user/loginBytoken");
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        route("PLS", "message/index", "message/notice", "message/hasNew", "message/toDoList", "message/del",
            "message/read", "message/notreadcount", "statistics/appTop", "usedetail/appList", "user/addMenuUseTotal",
            "user/getMenuByUseTotal", "user/menu", "project/myproject", "project/changecurrent", "project/info",
            "lang/change", "common/setJpushId");
        route("P", "common/captcha", "user/login", "common/sms", "user/smslogin", "user/resetpwd", "user/destory",
            "user/saveinfo", "user/userinfo", "common/statecode", "common/getDictionary", "common/upload",
            "usedetail/getProgress", "usedetail/selectCar", "usedetail/usecar", "usedetail/getProjectCar",
            "usedetail/getElectricFence", "other/feedback", "usedetail/returnCar", "project/carListInfo",
            "user/IDtype", "news/index", "news/detail", "other/update");
        route("PS", "user/loginout", "usedetail/appListInfo", "usedetail/startUseCar", "usedetail/endUseCar",
            "usedetail/delayedApply", "usedetail/evaluate");
        route("LS", "user/loginBytoken", "userlist/getProjectUser", "project/getElectricFence");
        route("M", "common/setJpushId", "jbz/menu", "jbz/message/index", "jbz/message/notice", "jbz/message/hasNew",
            "jbz/message/toDoList", "jbz/message/del", "jbz/message/read", "jbz/message/notreadcount",
            "jbz/statistics/appTop", "jbz/user/userinfo", "jbz/stirsite/getmystirsite", "jbz/stirsite/switch",
            "jbz/addMenuUseTotal", "jbz/getMenuByUseTotal", "jbz/pourtasks/index", "jbz/pourtasks/appinfo",
            "jbz/pourtasks/scanverify", "jbz/pourtasks/scancarno", "jbz/pourtasks/end", "jbz/pourtasks/evaluate",
            "jbz/pourtasks/finish");
    }

    private static void route(String backends, String... paths) {
        for (String p : paths) ROUTES.merge(p, backends, String::concat);
    }

    /** An answer other than 200: its code and message go into the JSON wrapper. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A decoded request: form fields or multipart text parts, and multipart files. */
    static final class Req {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Store.Upload> files = new LinkedHashMap<>();
        boolean signed = true;
        String message = "ok";
        User user;
        Session session;

        String opt(String name) {
            return fields.get(name);
        }

        String opt(String name, String dflt) {
            String v = fields.get(name);
            return v == null || v.isEmpty() ? dflt : v;
        }

        String need(String name) throws ApiError {
            String v = fields.get(name);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, "missing field " + name);
            return v.trim();
        }

        int intOpt(String name, int dflt) throws ApiError {
            String v = opt(name, null);
            return v == null ? dflt : toInt(name, v);
        }

        int needInt(String name) throws ApiError {
            return toInt(name, need(name));
        }

        private static int toInt(String name, String v) throws ApiError {
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "field " + name + " must be a number");
            }
        }
    }

    final Store store;
    private final Captcha captcha = new Captcha();

    Api(Store store) {
        this.store = store;
    }

    static String backendName(char b) {
        return b == 'P' ? "portal" : b == 'L' ? "labour" : b == 'S' ? "safety" : "mixing";
    }

    static int statusIndex(String status) {
        int i = Arrays.asList(CAR_STATUSES).indexOf(status);
        return i < 0 ? 0 : i;
    }

    /** Checks route, session and signature, then runs the endpoint. Returns the data, or byte[] for an image. */
    synchronized Object call(char backend, String path, Req r) throws ApiError {
        String backends = ROUTES.get(path);
        if (backends == null || backends.indexOf(backend) < 0) throw new ApiError(404, "no such endpoint: " + path);
        String key = "";
        if (!NO_SID.contains(path)) {
            String sid = r.opt("sid", null);
            r.session = sid == null ? null : store.sessions.get(sid);
            String kind = backend == 'L' || backend == 'S' ? "lwse" : "portal";
            if (r.session == null || !kind.equals(r.session.kind)) {
                if (path.equals("user/loginout")) return null;
                throw new ApiError(401, "please log in again");
            }
            r.user = store.user(r.session.userid);
            key = r.session.userkey;
        } else if (path.equals("user/loginBytoken")) {
            Session portal = store.portalSessionByToken(r.opt("innerlogintoken"));
            if (portal == null) throw new ApiError(403, "invalid login token");
            key = portal.userkey;
        }
        if (r.signed) checkToken(r, key);
        return dispatch(backend, path, r);
    }

    static void checkToken(Req r, String userkey) throws ApiError {
        TreeMap<String, String> sorted = new TreeMap<>(r.fields);
        sorted.remove("token");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        String expected = md5(sb.append(userkey).toString());
        if (!expected.equals(r.opt("token"))) throw new ApiError(403, "bad signature");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object dispatch(char b, String path, Req r) throws ApiError {
        switch (path) {
            case "common/captcha": return captcha(r);
            case "common/sms": return sms(r);
            case "user/login": return login(r);
            case "user/smslogin": return smslogin(r);
            case "user/resetpwd": return resetpwd(r);
            case "user/loginBytoken": return loginByToken(r);
            case "user/loginout": store.sessions.remove(r.session.sid); return null;
            case "user/destory": r.user.active = false; store.endSessions(r.user.id); return null;
            case "common/setJpushId": r.user.jpush_id = r.opt("jpush_id", ""); return null;
            case "common/statecode": return statecode();
            case "user/userinfo": case "jbz/user/userinfo": return userinfo(r);
            case "user/saveinfo": return saveinfo(r);
            case "user/IDtype": return idtypes();
            case "lang/change": return changeLang(r);
            case "project/myproject": return myproject(r);
            case "project/changecurrent": return changecurrent(r);
            case "project/info": return info(r);
            case "project/carListInfo": return carListInfo(r);
            case "message/index": case "jbz/message/index": return rows(b, "message", r, true);
            case "message/toDoList": case "jbz/message/toDoList": return rows(b, "todo", r, true);
            case "message/notice": case "jbz/message/notice": return rows(b, "notice", r, false);
            case "message/hasNew": case "jbz/message/hasNew": return hasNew(b, r);
            case "message/read": case "jbz/message/read": return read(b, r);
            case "message/del": case "jbz/message/del": return del(b, r);
            case "message/notreadcount": case "jbz/message/notreadcount": return notreadcount(b, r.user);
            case "user/menu": case "jbz/menu": return menuTree(b, r.user);
            case "user/getMenuByUseTotal": case "jbz/getMenuByUseTotal": return menuByUse(b, r);
            case "user/addMenuUseTotal": case "jbz/addMenuUseTotal": return addMenuUse(b, r);
            case "statistics/appTop": case "jbz/statistics/appTop": return appTop(b, r.user);
            case "usedetail/appList": return appList(r.user);
            case "usedetail/appListInfo": return taskJson(visibleTask(r), r.user);
            case "usedetail/getProgress": return progress(r.user);
            case "usedetail/selectCar": return selectCar(r);
            case "usedetail/usecar": return usecar(r);
            case "usedetail/startUseCar": case "usedetail/delayedApply": case "usedetail/endUseCar":
            case "usedetail/evaluate": case "usedetail/returnCar": return carAction(path.substring(10), r);
            case "usedetail/getProjectCar": return projectCars(r);
            case "usedetail/getElectricFence": return fence(projects(r.opt("projectid", ""), r.user), r.user);
            case "project/getElectricFence": return fence(projects("", r.user), r.user);
            case "userlist/getProjectUser": return projectUsers(r.user);
            case "common/getDictionary": return dictionary(r);
            case "common/upload": return upload(r);
            case "other/feedback": return feedback(r);
            case "other/update": return update(r);
            case "news/index": return newsIndex(r);
            case "news/detail": return newsDetail(r);
            case "jbz/stirsite/getmystirsite": return stirSites(r.user);
            case "jbz/stirsite/switch": return switchSite(r);
            case "jbz/pourtasks/index": return pourIndex(r);
            case "jbz/pourtasks/appinfo": return pourTaskJson(visiblePourTask(r.need("id"), r.user), r.user);
            case "jbz/pourtasks/scancarno": return scanCarNo(r);
            case "jbz/pourtasks/scanverify": return scanverify(r);
            case "jbz/pourtasks/finish": return pourFinish(r);
            case "jbz/pourtasks/evaluate": return pourEvaluate(r);
            case "jbz/pourtasks/end": return pourEnd(r);
            default: throw new ApiError(404, "no such endpoint: " + path);
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, Req r, int defaultLimit) throws ApiError {
        int page = r.intOpt("page", 1);
        int limit = r.intOpt("limit", defaultLimit);
        if (page < 1 || limit < 1) throw new ApiError(400, "page and limit must be positive");
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    // ---- login, codes, sessions

    private byte[] captcha(Req r) throws ApiError {
        String phone = r.need("username");
        String code = captcha.text();
        store.putCode(store.captchas, phone, code);
        System.out.println("standin captcha " + phone + " " + code);
        return captcha.png(code);
    }

    private Object sms(Req r) throws ApiError {
        String type = r.need("type");
        String phone = r.need("phone");
        if (!type.equals("login") && !type.equals("resetpwd")) throw new ApiError(400, "unknown sms type " + type);
        if (!store.takeCode(store.captchas, phone, r.need("imgcode"))) throw new ApiError(403, "wrong image code");
        User u = store.userByLogin(phone);
        if (u == null) throw new ApiError(404, "no user with this phone");
        if (!u.active) throw new ApiError(403, "account disabled");
        String code = store.randomDigits(6);
        store.putCode(store.smsCodes, phone + "|" + type, code);
        // The code is only kept in smsCodes and printed to standard output, and no text message is
        // sent, unlike a real SMS service, which delivers the code to the phone.
        System.out.println("standin sms " + phone + " " + type + " " + code);
        System.out.flush();
        r.message = "code sent";
        return null;
    }

    private Map<String, Object> newLogin(User u) throws ApiError {
        if (!u.active) throw new ApiError(403, "account disabled");
        Session s = store.newSession(u, "portal", null);
        return obj("sid", s.sid, "userkey", s.userkey);
    }

    private Object login(Req r) throws ApiError {
        User u = store.userByLogin(r.need("username"));
        if (u == null || !u.password.equals(r.need("password"))) throw new ApiError(403, "wrong phone or password");
        return newLogin(u);
    }

    private static String areaCode(String s) {
        return s == null ? "" : s.replace("+", "").replace(" ", "");
    }

    private User smsUser(Req r, String phoneField, String type) throws ApiError {
        String phone = r.need(phoneField);
        String code = r.need("code");
        User u = store.userByLogin(phone);
        String area = areaCode(r.opt("statecode"));
        if (u != null && !area.isEmpty() && !area.equals(areaCode(u.statecode))) {
            throw new ApiError(403, "wrong area code");
        }
        if (!store.takeCode(store.smsCodes, phone + "|" + type, code)) throw new ApiError(403, "wrong sms code");
        if (u == null) throw new ApiError(404, "no user with this phone");
        return u;
    }

    private Object smslogin(Req r) throws ApiError {
        return newLogin(smsUser(r, "phone", "login"));
    }

    private Object resetpwd(Req r) throws ApiError {
        String pwd = r.need("newpwd");
        User u = smsUser(r, "phone", "resetpwd");
        u.password = pwd;
        store.endSessions(u.id);
        r.message = "password changed";
        return null;
    }

    private Object loginByToken(Req r) throws ApiError {
        Session portal = store.portalSessionByToken(r.need("innerlogintoken"));
        if (portal == null) throw new ApiError(403, "invalid login token");
        User u = store.user(portal.userid);
        if (!u.active) throw new ApiError(403, "account disabled");
        Session s = store.newSession(u, "lwse", portal.userkey);
        return obj("sid", s.sid, "userkey", s.userkey);
    }

    private Object statecode() {
        Map<String, List<Object>> byLetter = new TreeMap<>();
        List<Store.Entry> sorted = new ArrayList<>(store.seed.statecodes);
        sorted.sort(Comparator.comparing(e -> e.name));
        for (Store.Entry e : sorted) {
            String letter = e.name.substring(0, 1).toUpperCase();
            byLetter.computeIfAbsent(letter, k -> new ArrayList<>()).add(obj("code", e.code, "name", e.name));
        }
        return byLetter;
    }

    // ---- profile

    private Object userinfo(Req r) {
        User u = r.user;
        Project p = store.project(u.projectid == null ? "" : u.projectid);
        String idTypeTitle = null;
        for (Store.Entry e : store.seed.idtypes) if (e.id.equals(u.idtype)) idTypeTitle = e.title;
        String token = r.session.innertoken;
        return obj("innerlogintoken", token, "userid", u.id, "truename", u.truename, "usertype", u.usertype,
            "IDtype", u.idtype, "IDtypetitle", idTypeTitle, "sex", u.sex, "IDNo", u.idno, "phone", u.phone,
            "avatar", Store.fileUrl(u.avatar), "avatar_path", u.avatar, "IDpics", new ArrayList<>(),
            "IDpicsurl", new ArrayList<>(), "company", u.company, "projectid", u.projectid,
            "projecttitle", "0".equals(u.projectid) ? "All projects" : p == null ? null : p.name,
            "orgid", u.orgid, "orgtitle", u.orgtitle, "roleid", u.roleid, "roletitle", u.roletitle, "stateid", null,
            "manage", "1".equals(u.manage) ? "1" : "0", "driverinfo", u.driverinfo);
    }

    private Object saveinfo(Req r) throws ApiError {
        String field = r.need("field");
        String value = r.need("value");
        User u = r.user;
        switch (field) {
            case "sex":
                if (!value.equals("0") && !value.equals("1")) throw new ApiError(400, "sex must be 0 or 1");
                u.sex = Integer.parseInt(value);
                break;
            case "IDtype":
                boolean known = false;
                for (Store.Entry e : store.seed.idtypes) known |= e.id.equals(value);
                if (!known) throw new ApiError(400, "unknown ID type");
                u.idtype = value;
                break;
            case "avatar":
                if (!store.uploads.containsKey(value)) throw new ApiError(400, "avatar must be an uploaded file path");
                u.avatar = value;
                break;
            case "truename": u.truename = value; break;
            case "IDNo": u.idno = value; break;
            default: throw new ApiError(400, "field " + field + " cannot be changed");
        }
        return null;
    }

    private Object idtypes() {
        List<Object> out = new ArrayList<>();
        for (Store.Entry e : store.seed.idtypes) out.add(obj("id", e.id, "title", e.title));
        return out;
    }

    private Object changeLang(Req r) throws ApiError {
        String lang = r.need("lang");
        if (!LANGS.contains(lang)) throw new ApiError(400, "unknown language " + lang);
        r.user.lang = lang;
        return null;
    }

    // ---- projects

    static boolean isManager(User u) {
        return "1".equals(u.manage);
    }

    private Object myproject(Req r) {
        List<Object> list = new ArrayList<>();
        for (Project p : store.seed.projects) {
            if (isManager(r.user) || store.isMember(p, r.user)) list.add(obj("id", p.id, "title", p.name));
        }
        return list;
    }

    private Object changecurrent(Req r) throws ApiError {
        String id = r.need("id");
        if (id.equals("0")) {
            if (!isManager(r.user)) throw new ApiError(403, "only managers may choose all projects");
        } else {
            Project p = store.project(id);
            if (p == null) throw new ApiError(404, "no such project");
            if (!isManager(r.user) && !store.isMember(p, r.user)) throw new ApiError(403, "not a member of this project");
        }
        r.user.projectid = id;
        return null;
    }

    /** The projects an id names: "" = the user's current project, "0" = all projects. */
    private List<Project> projects(String id, User u) throws ApiError {
        if (id.isEmpty()) id = u.projectid == null ? "" : u.projectid;
        if (id.isEmpty()) return new ArrayList<>();
        if (id.equals("0")) return store.seed.projects;
        Project p = store.project(id);
        if (p == null) throw new ApiError(404, "no such project");
        return Collections.singletonList(p);
    }

    private List<Car> cars(List<Project> projects) {
        List<Car> list = new ArrayList<>();
        for (Car c : store.seed.cars) for (Project p : projects) if (p.id.equals(c.projectid)) list.add(c);
        return list;
    }

    private Object info(Req r) throws ApiError {
        List<Project> ps = projects(r.opt("id", ""), r.user);
        if (ps.isEmpty()) throw new ApiError(404, "no current project");
        Project first = ps.get(0);
        List<Car> cars = cars(ps);
        int working = 0, idle = 0, fault = 0, production = 0, admin = 0, drivers = 0;
        Map<String, int[]> perType = new LinkedHashMap<>();
        for (Car c : cars) {
            String state = store.carState(c);
            int[] t = perType.computeIfAbsent(c.cartype, k -> new int[4]);
            t[0]++;
            if ("production".equals(c.category)) { production++; t[1]++; } else admin++;
            if (state.equals("working")) working++;
            if (state.equals("idle")) { idle++; t[2]++; }
            if (state.equals("fault")) { fault++; t[3]++; }
        }
        List<Object> typeList = new ArrayList<>();
        for (Map.Entry<String, int[]> e : perType.entrySet()) {
            CarType type = store.carType(e.getKey());
            int[] t = e.getValue();
            typeList.add(obj("title", type == null ? e.getKey() : type.title, "total", "" + t[0],
                "productioncar", "" + t[1], "idlecar", "" + t[2], "faultcar", "" + t[3]));
        }
        List<Object> members = new ArrayList<>();
        for (Project p : ps) {
            for (Member m : p.members) {
                User mu = store.user(m.userid);
                if (mu == null) continue;
                if ("usertype_driver".equals(mu.usertype)) drivers++;
                members.add(obj("truename", mu.truename, "positiontitle", m.position, "avatar", Store.fileUrl(mu.avatar)));
            }
        }
        Map<String, Object> count = obj("idlecar", "" + idle, "car", "" + cars.size(), "driver", "" + drivers,
            "cartype", "" + perType.size(),
            "assigntypecount", obj("workcar", "" + working, "freecar", "" + idle, "faultcar", "" + fault,
                "productioncar", "" + production, "admincar", "" + admin),
            "cartypelist", typeList);
        boolean all = ps.size() > 1 || r.opt("id", "").equals("0");
        return obj("name", all ? "All projects" : first.name, "address", all ? "" : first.address,
            "worktime", first.worktime, "count", count, "mainmember", members);
    }

    private Object carListInfo(Req r) throws ApiError {
        String type = r.need("type");
        String state = type.equals("1") ? "working" : type.equals("2") ? "idle" : type.equals("3") ? "fault" : null;
        if (state == null) throw new ApiError(400, "type must be 1, 2 or 3");
        List<Object> rows = new ArrayList<>();
        for (Car c : cars(projects(r.opt("id", ""), r.user))) {
            if (!store.carState(c).equals(state)) continue;
            CarType t = store.carType(c.cartype);
            Project p = store.project(c.projectid);
            rows.add(obj("car_id", c.id, "carno", c.carno, "car_number", c.car_number,
                "cartype_name", t == null ? null : t.title, "cartype", c.cartype, "ability", c.ability, "model", c.model,
                "projecttitle", p == null ? null : p.name, "sourcetitle", c.sourcetitle));
        }
        return obj("data", page(rows, r, 1000));
    }

    // ---- messages, to-dos, notices

    private boolean isRead(Message m, User u) {
        return m.read_by.contains(u.id);
    }

    private List<Message> messages(char b, String kind, User u) {
        List<Message> list = new ArrayList<>();
        for (Message m : store.seed.messages) {
            if (!m.backend.equals(backendName(b)) || !m.kind.equals(kind)) continue;
            if (m.owner != null && !m.owner.equals(u.id)) continue;
            if (store.deleted.contains(u.id + ":" + m.id)) continue;
            list.add(m);
        }
        list.sort((x, y) -> x.push_time.equals(y.push_time)
            ? Integer.compare(Integer.parseInt(y.id), Integer.parseInt(x.id)) : y.push_time.compareTo(x.push_time));
        return list;
    }

    private Object rows(char b, String kind, Req r, boolean paged) throws ApiError {
        String type = r.opt("type", null);
        List<Message> list = messages(b, kind, r.user);
        if (type != null) list.removeIf(m -> !type.equals(m.type));
        if (paged) list = page(list, r, 10);
        List<Object> rows = new ArrayList<>();
        for (Message m : list) {
            String read = isRead(m, r.user) ? "1" : "0";
            if (kind.equals("notice")) {
                rows.add(obj("id", m.id, "title", m.title, "push_time", m.push_time, "is_read", read));
            } else {
                rows.add(obj("id", m.id, "title", m.title, "content", m.content, "push_time", m.push_time,
                    "is_read", read, "type", m.type, "business_id", m.business_id,
                    "extras", m.goto2 == null ? null : obj("goto2", m.goto2)));
            }
        }
        return obj("rows", rows);
    }

    private int unread(char b, User u, String module) {
        int n = 0;
        for (String kind : new String[] {"message", "todo"}) {
            for (Message m : messages(b, kind, u)) {
                if (!isRead(m, u) && (module == null || module.equals(m.module))) n++;
            }
        }
        return n;
    }

    private Object hasNew(char b, Req r) {
        return obj("has_new", unread(b, r.user, null) > 0 ? "1" : "0");
    }

    private Object read(char b, Req r) throws ApiError {
        Message m = store.message(r.need("id"));
        if (m == null || !m.backend.equals(backendName(b)) || (m.owner != null && !m.owner.equals(r.user.id))
            || store.deleted.contains(r.user.id + ":" + m.id)) {
            throw new ApiError(404, "no such message");
        }
        if (!m.read_by.contains(r.user.id)) m.read_by.add(r.user.id);
        return null;
    }

    private Object del(char b, Req r) {
        for (String id : r.opt("id", "").split(",")) {
            Message m = store.message(id.trim());
            if (m != null && m.backend.equals(backendName(b)) && r.user.id.equals(m.owner)) {
                store.deleted.add(r.user.id + ":" + m.id);
            }
        }
        return null;
    }

    private List<Menu> leaves(char b) {
        List<Menu> list = new ArrayList<>();
        for (Menu group : store.seed.menus) {
            if (!group.backend.equals(backendName(b))) continue;
            if (group.children.isEmpty()) list.add(group);
            list.addAll(group.children);
        }
        return list;
    }

    private Object notreadcount(char b, User u) {
        List<String> modules = new ArrayList<>();
        for (Menu m : leaves(b)) if (m.module != null && !modules.contains(m.module)) modules.add(m.module);
        for (String kind : new String[] {"message", "todo"}) {
            for (Message m : messages(b, kind, u)) if (m.module != null && !modules.contains(m.module)) modules.add(m.module);
        }
        List<Object> list = new ArrayList<>();
        for (String module : modules) list.add(obj("module", module, "count", unread(b, u, module)));
        return list;
    }

    // ---- menus and statistics

    private Map<String, Object> menuJson(char b, Menu m, User u, boolean tree) {
        List<Object> children = new ArrayList<>();
        if (tree) for (Menu c : m.children) children.add(menuJson(b, c, u, true));
        return obj("id", m.id, "title", m.title, "url", m.url, "icon", m.icon, "module", m.module,
            "count", m.module == null ? 0 : unread(b, u, m.module), "children", children);
    }

    private Object menuTree(char b, User u) {
        List<Object> list = new ArrayList<>();
        for (Menu m : store.seed.menus) if (m.backend.equals(backendName(b))) list.add(menuJson(b, m, u, true));
        return list;
    }

    private int uses(char b, User u, Menu m) {
        return store.menuUse.getOrDefault(b + ":" + u.id + ":" + m.id, 0);
    }

    private Object menuByUse(char b, Req r) throws ApiError {
        int limit = r.intOpt("limit", 8);
        List<Menu> list = leaves(b);
        List<Menu> order = new ArrayList<>(list);
        list.sort((x, y) -> uses(b, r.user, x) != uses(b, r.user, y)
            ? Integer.compare(uses(b, r.user, y), uses(b, r.user, x)) : Integer.compare(order.indexOf(x), order.indexOf(y)));
        List<Object> out = new ArrayList<>();
        for (Menu m : list.subList(0, Math.min(Math.max(limit, 0), list.size()))) out.add(menuJson(b, m, r.user, false));
        return out;
    }

    private Object addMenuUse(char b, Req r) throws ApiError {
        String id = r.need("menuid");
        for (Menu m : leaves(b)) {
            if (m.id.equals(id)) {
                store.menuUse.merge(b + ":" + r.user.id + ":" + id, 1, Integer::sum);
                return null;
            }
        }
        throw new ApiError(404, "no such menu");
    }

    /** A count as text, with a "w" (x 10 000) suffix from 10 000 on. */
    static String wCount(long n) {
        return n < 10000 ? String.valueOf(n) : String.format("%.1fw", n / 10000.0);
    }

    private Object appTop(char b, User u) throws ApiError {
        List<Project> ps = projects("", u);
        String title = ps.size() == 1 ? ps.get(0).name : "All projects";
        int todos = 0;
        for (Message m : messages(b, "todo", u)) if (!isRead(m, u)) todos++;
        if (b == 'M') {
            long plan = 0, done = 0;
            int[] today = new int[4];
            for (PourTask t : pourTasks(u)) {
                for (PourRequest q : store.requestsOf(t)) {
                    plan += Math.round(num(q.plantotal));
                    done += Math.round(num(q.alreadyvalue));
                }
                if (t.transittime != null && t.transittime.startsWith(Store.today())) today[t.status]++;
            }
            return obj("title", "Pour volume (m³)", "top", obj("title", "Poured / planned", "value", "" + plan,
                "total", "" + done, "url", "stats/index"),
                "item", Arrays.asList(obj("title", "Waiting today", "value", "" + today[0], "url", "pourtasks?status=0"),
                    obj("title", "Pouring today", "value", "" + today[1], "url", "pourtasks?status=1"),
                    obj("title", "Finished today", "value", "" + today[2], "url", "pourtasks?status=2"),
                    obj("title", "To-dos", "value", "" + todos, "url", "todoList")));
        }
        if (b == 'P') {
            int working = 0, idle = 0, fault = 0, tasksToday = 0;
            List<Car> cars = cars(ps);
            for (Car c : cars) {
                String s = store.carState(c);
                if (s.equals("working")) working++;
                else if (s.equals("idle")) idle++;
                else fault++;
            }
            for (Task t : store.seed.tasks) {
                for (Project p : ps) if (p.id.equals(t.projectid) && t.plan_starttime.startsWith(Store.today())) tasksToday++;
            }
            return obj("title", title, "top", obj("title", "Cars in use", "value", wCount(cars.size()),
                "total", wCount(working), "url", "carList?state=1"),
                "item", Arrays.asList(obj("title", "Idle cars", "value", "" + idle, "url", "carList?state=2"),
                    obj("title", "Faulty cars", "value", "" + fault, "url", "carList?state=3"),
                    obj("title", "Tasks today", "value", "" + tasksToday, "url", "missionList"),
                    obj("title", "To-dos", "value", "" + todos, "url", "todoList")));
        }
        int members = 0, drivers = 0, located = 0;
        for (Project p : ps) {
            for (Member m : p.members) {
                User mu = store.user(m.userid);
                if (mu == null) continue;
                members++;
                if ("usertype_driver".equals(mu.usertype)) drivers++;
                if (mu.lng != null) located++;
            }
        }
        int notices = messages(b, "notice", u).size();
        boolean labour = b == 'L';
        return obj("title", title, "top", obj("title", labour ? "Workers on site" : "Open safety to-dos",
            "value", wCount(labour ? members : messages(b, "todo", u).size()), "total", wCount(labour ? located : todos),
            "url", labour ? "workerList" : "troubleList"),
            "item", Arrays.asList(obj("title", "Drivers", "value", "" + drivers, "url", "workerList?type=driver"),
                obj("title", "Unread messages", "value", "" + unread(b, u, null), "url", "messageList"),
                obj("title", "Notices", "value", "" + notices, "url", "noticeList"),
                obj("title", "To-dos", "value", "" + todos, "url", "todoList")));
    }

    static double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- car tasks

    private Map<String, Object> taskJson(Task t, User viewer) {
        User applicant = store.user(t.apply_user_id);
        User driver = store.user(t.driver_id);
        Car car = t.car_id == null ? null : store.car(t.car_id);
        CarType type = store.carType(car != null ? car.cartype : t.cartype);
        Project p = store.project(t.projectid);
        int s = statusIndex(t.status);
        Map<String, Object> m = obj("id", t.id, "no", t.no, "status", CAR_STATUSES[s], "status_title", CAR_STATUS_TITLES[s],
            "is_apply_user", viewer.id.equals(t.apply_user_id) ? "1" : "0",
            "is_driver", viewer.id.equals(t.driver_id) ? "1" : "2", "is_comment", t.is_comment,
            "is_end", s >= 6 ? "1" : "0", "car_id", t.car_id, "carno", car == null ? null : car.carno,
            "car_number", car == null ? null : car.car_number,
            "car_name", car != null ? car.car_name : type == null ? null : type.title,
            "carTypeId", type == null ? null : type.id, "icon", type == null ? null : type.icon,
            "car_load", car == null ? null : car.ability, "lng", car == null ? null : car.lng,
            "lat", car == null ? null : car.lat);
        m.putAll(obj("driver", driver == null ? null : driver.truename, "driver_id", t.driver_id,
            "driver_phone", driver == null ? null : driver.phone, "apply_user_id", t.apply_user_id,
            "apply_truename", applicant == null ? null : applicant.truename,
            "apply_phone", applicant == null ? null : applicant.phone, "apply_no", applicant == null ? null : applicant.number,
            "apply_company", t.apply_company, "area", t.area, "carroom_no", t.carroom_no, "reason", t.reason,
            "have_num", t.have_num, "project_name", p == null ? null : p.name,
            "avatar", avatar(applicant)));
        m.putAll(obj("plan_starttime", t.plan_starttime, "plan_endtime", t.plan_endtime, "usecartime", t.usecartime,
            "starttime", t.starttime, "endtime", t.endtime, "backtime", t.backtime,
            "start_admin_avatar", t.starttime == null ? null : avatar(applicant),
            "end_admin_avatar", t.endtime == null ? null : avatar(applicant),
            "back_admin_avatar", t.backtime == null ? null : avatar(driver),
            "apply_delayedtime", t.apply_delayedtime, "delayedtime", t.delayedtime, "score_service", t.score_service,
            "score_skill", t.score_skill, "score_security", t.score_security, "is_against", t.is_against));
        return m;
    }

    private static String avatar(User u) {
        return u == null ? null : Store.fileUrl(u.avatar);
    }

    private Object appList(User u) {
        String pid = u.projectid == null ? "" : u.projectid;
        List<Task> list = new ArrayList<>();
        for (Task t : store.seed.tasks) {
            if (!u.id.equals(t.apply_user_id) && !u.id.equals(t.driver_id)) continue;
            if (!pid.equals("0") && !pid.equals(t.projectid)) continue;
            int s = statusIndex(t.status);
            if (s >= 6 && (t.changed == null || !t.changed.startsWith(Store.today()))) continue;
            list.add(t);
        }
        list.sort(Comparator.comparing(t -> t.plan_starttime));
        List<Object> out = new ArrayList<>();
        for (Task t : list) out.add(taskJson(t, u));
        return out;
    }

    private Task visibleTask(Req r) throws ApiError {
        Task t = store.task(r.need("id"));
        if (t == null) throw new ApiError(404, "no such car task");
        User u = r.user;
        Project p = store.project(t.projectid);
        boolean manager = isManager(u) && p != null && store.isMember(p, u);
        if (!u.id.equals(t.apply_user_id) && !u.id.equals(t.driver_id) && !manager) {
            throw new ApiError(403, "not your car task");
        }
        return t;
    }

    private Object progress(User u) {
        Map<String, int[]> perType = new LinkedHashMap<>();
        for (Task t : store.seed.tasks) {
            int s = statusIndex(t.status);
            if (!u.id.equals(t.apply_user_id) || s == 7) continue;
            Car car = t.car_id == null ? null : store.car(t.car_id);
            int[] n = perType.computeIfAbsent(car != null ? car.cartype : t.cartype, k -> new int[2]);
            n[0]++;
            if (s == 6) n[1]++;
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : perType.entrySet()) {
            int[] n = e.getValue();
            CarType type = store.carType(e.getKey());
            out.add(obj("all_num", "" + n[0], "progress", n[1] * 100 / n[0], "icon", type == null ? null : type.icon,
                "notend_num", "" + (n[0] - n[1]), "end_num", "" + n[1]));
        }
        return out;
    }

    private Car carByNumber(String text) {
        for (Car c : store.seed.cars) if (text.equals(c.car_number) || text.equals(c.carno)) return c;
        return null;
    }

    private Object selectCar(Req r) throws ApiError {
        Car c = carByNumber(r.need("car_number"));
        if (c == null) throw new ApiError(404, "no car with this number");
        return obj("id", c.id, "car_number", c.car_number);
    }

    private Object usecar(Req r) throws ApiError {
        Task t = store.task(r.need("id"));
        if (t == null) throw new ApiError(404, "no such car task");
        Car c = store.car(r.need("car_id"));
        if (c == null) throw new ApiError(404, "no such car");
        if (!r.user.id.equals(t.driver_id)) throw new ApiError(403, "only the task's driver may take the car");
        if (statusIndex(t.status) != 0) throw new ApiError(409, "the car was already taken for this task");
        if (!store.carState(c).equals("idle")) throw new ApiError(409, "car " + c.carno + " is not available");
        if (c.needcheck) throw new ApiError(12003, "car " + c.carno + " (" + c.car_number + ") needs a device check");
        t.car_id = c.id;
        t.usecartime = Store.now();
        setStatus(t, 1);
        return obj();
    }

    private void setStatus(Task t, int s) {
        t.status = CAR_STATUSES[s];
        t.changed = Store.now();
    }

    private Object carAction(String action, Req r) throws ApiError {
        Task t = visibleTask(r);
        int s = statusIndex(t.status);
        boolean driverAction = action.equals("returnCar");
        if (!r.user.id.equals(driverAction ? t.driver_id : t.apply_user_id)) {
            throw new ApiError(403, driverAction ? "only the driver may return the car" : "only the applicant may do this");
        }
        switch (action) {
            case "startUseCar":
                if (s != 1) throw new ApiError(409, "the task cannot be started now");
                t.starttime = Store.now();
                setStatus(t, 3);
                break;
            case "delayedApply":
                int hours = r.needInt("time");
                if (hours < 1 || hours > 12) throw new ApiError(400, "time must be 1 to 12 hours");
                if (s != 3) throw new ApiError(409, "a delay can only be asked while in use");
                t.apply_delayedtime = String.valueOf(hours);
                setStatus(t, 2);
                break;
            case "endUseCar":
                if (s != 2 && s != 3) throw new ApiError(409, "the task is not in use");
                t.endtime = Store.now();
                setStatus(t, 4);
                break;
            case "evaluate":
                String[] scores = {score(r, "service"), score(r, "skill"), score(r, "security")};
                String against = r.need("is_against");
                if (!against.equals("0") && !against.equals("1")) throw new ApiError(400, "is_against must be 0 or 1");
                if (s != 4) throw new ApiError(409, "the task cannot be evaluated now");
                t.score_service = scores[0];
                t.score_skill = scores[1];
                t.score_security = scores[2];
                t.is_against = against;
                t.is_comment = "1";
                setStatus(t, 5);
                break;
            default:
                if (s != 5) throw new ApiError(409, "the car cannot be returned now");
                t.backtime = Store.now();
                setStatus(t, 6);
        }
        return null;
    }

    private static String score(Req r, String name) throws ApiError {
        String v = r.need(name);
        double d = num(v);
        if (d < 0 || d > 5 || (d == 0 && !v.matches("0(\\.0*)?"))) throw new ApiError(400, name + " must be 0 to 5");
        return v;
    }

    /** Test hook: decides a pending delay (usedetail_delayed back to usedetail_to_end). */
    Object decideDelay(String id, boolean approve) throws ApiError {
        Task t = store.task(id == null ? "" : id);
        if (t == null) throw new ApiError(404, "no such car task");
        if (statusIndex(t.status) != 2) throw new ApiError(409, "no delay pending");
        if (approve) {
            int hours = Integer.parseInt(t.apply_delayedtime);
            t.delayedtime = t.apply_delayedtime;
            t.plan_endtime = LocalDateTime.parse(t.plan_endtime, Store.MINUTE).plusHours(hours).format(Store.MINUTE);
        }
        setStatus(t, 3);
        return taskJson(t, store.user(t.apply_user_id));
    }

    /** Test hook: records the device check of a car, so usecar no longer answers 12003. */
    Object deviceCheck(String carNumber) throws ApiError {
        Car c = carByNumber(carNumber == null ? "" : carNumber);
        if (c == null) throw new ApiError(404, "no car with this number");
        c.needcheck = false;
        return obj("id", c.id, "car_number", c.car_number);
    }

    // ---- map data

    private Object projectCars(Req r) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Car c : cars(projects(r.opt("projectid", ""), r.user))) {
            CarType t = store.carType(c.cartype);
            out.add(obj("lng", c.lng, "lat", c.lat, "carTypeName", t == null ? null : t.title,
                "icon", t == null ? null : t.icon, "car_number", c.car_number, "carid", Integer.parseInt(c.id),
                "carno", c.carno));
        }
        return out;
    }

    private Object fence(List<Project> ps, User u) {
        if (ps.size() != 1) return obj("projectid", ps.isEmpty() ? "" : "0", "points", new ArrayList<>());
        return obj("projectid", ps.get(0).id, "points", ps.get(0).fence);
    }

    private Object projectUsers(User u) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Project p : projects("", u)) {
            for (Member m : p.members) {
                User mu = store.user(m.userid);
                if (mu != null) {
                    out.add(obj("id", mu.id, "number", mu.number, "truename", mu.truename, "othername", mu.othername,
                        "lng", mu.lng, "lat", mu.lat, "icon", Store.fileUrl(mu.avatar)));
                }
            }
        }
        return out;
    }

    // ---- other portal services

    private Object dictionary(Req r) throws ApiError {
        List<Store.Entry> list = store.seed.dictionaries.get(r.need("d_key"));
        List<Object> out = new ArrayList<>();
        if (list != null) for (Store.Entry e : list) out.add(obj("id", e.id, "key", e.key, "title", e.title));
        return out;
    }

    private Object upload(Req r) throws ApiError {
        String field = r.opt("fieldname", "file");
        Store.Upload file = r.files.get(field);
        if (file == null) throw new ApiError(400, "missing file part " + field);
        String name = file.name == null || file.name.isEmpty() ? "file" : file.name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "uploads/" + LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM"))
            + "/" + store.newId() + "_" + name;
        store.uploads.put(path, file);
        return obj("filename", name, "filepath", path, "filesize", "" + file.bytes.length, "fileurl", Store.fileUrl(path));
    }

    private Object feedback(Req r) throws ApiError {
        String key = r.need("type");
        String title = r.need("title");
        String content = r.need("content");
        boolean known = false;
        List<Store.Entry> types = store.seed.dictionaries.get("feedback_type");
        if (types != null) for (Store.Entry e : types) known |= e.key.equals(key);
        if (!known) throw new ApiError(400, "unknown feedback type " + key);
        String id = store.newId();
        store.feedback.add(obj("id", id, "userid", r.user.id, "time", Store.now(),
            "type", key, "title", title, "content", content, "images", r.opt("images", "")));
        return obj("id", id);
    }

    private Object update(Req r) throws ApiError {
        String type = r.need("type");
        for (Store.Version v : store.seed.versions) if (v.type.equals(type)) return obj("version", v.version, "url", v.url);
        throw new ApiError(404, "no version for " + type);
    }

    private Object newsIndex(Req r) throws ApiError {
        String type = r.opt("news_type", null);
        List<News> list = new ArrayList<>();
        for (News n : store.seed.news) if (type == null || type.equals(n.news_type)) list.add(n);
        list.sort((x, y) -> y.release_time.compareTo(x.release_time));
        List<Object> out = new ArrayList<>();
        for (News n : page(list, r, 10)) {
            out.add(obj("id", n.id, "coverimg", n.coverimg, "title", n.title, "publishtime", n.release_time.split(" ")[0]));
        }
        return obj("data", out);
    }

    private Object newsDetail(Req r) throws ApiError {
        String id = r.need("id");
        for (News n : store.seed.news) {
            if (n.id.equals(id)) {
                return obj("title", n.title, "source", n.source, "release_time", n.release_time, "content", n.content);
            }
        }
        throw new ApiError(404, "no such news");
    }

    // ---- mixing: stations and pour tasks

    private Object stirSites(User u) {
        List<Object> out = new ArrayList<>();
        for (Store.StirSite s : store.seed.stirsites) {
            if (!s.users.contains(u.id)) continue;
            Project p = store.project(s.projectid);
            out.add(obj("id", s.id, "sitename", s.sitename, "projectname", p == null ? "" : p.name, "projectid", s.projectid,
                "iscurrent", s.id.equals(u.stirsite) ? "1" : "0", "issitemaster", s.masters.contains(u.id) ? "1" : "0"));
        }
        return out;
    }

    private Object switchSite(Req r) throws ApiError {
        String id = r.need("id");
        for (Store.StirSite s : store.seed.stirsites) {
            if (s.id.equals(id)) {
                if (!s.users.contains(r.user.id)) throw new ApiError(403, "not your mixing station");
                r.user.stirsite = id;
                return null;
            }
        }
        throw new ApiError(404, "no such mixing station");
    }

    /** The pour tasks a user takes part in (as holder, driver, applicant or manager) at the current station. */
    private List<PourTask> pourTasks(User u) {
        List<PourTask> list = new ArrayList<>();
        for (PourTask t : store.seed.pourtasks) {
            if (u.stirsite != null && t.siteid != null && !t.siteid.equals(u.stirsite)) continue;
            boolean mine = isManager(u) || t.zhanz.contains(u.id) || u.id.equals(t.driver_user_id);
            for (PourRequest q : store.requestsOf(t)) mine |= u.id.equals(q.applicant_user_id);
            if (mine) list.add(t);
        }
        list.sort((x, y) -> y.transittime.compareTo(x.transittime));
        return list;
    }

    private PourTask visiblePourTask(String id, User u) throws ApiError {
        PourTask t = store.pourTask(id);
        if (t == null) throw new ApiError(404, "no such pour task");
        if (!pourTasks(u).contains(t)) throw new ApiError(403, "not your pour task");
        return t;
    }

    private Map<String, Object> requestJson(PourRequest q, User u) {
        Map<String, Object> m = obj("id", q.id, "requestid", q.requestid, "requestno", q.requestno, "level", q.level,
            "leveltitle", q.leveltitle, "pourtime", q.pourtime, "company", q.company, "applicationuser", q.applicationuser,
            "isapplicant", u.id.equals(q.applicant_user_id) ? 1 : 0, "parts", q.parts, "workshopno", q.workshopno,
            "workshopname", q.workshopname, "plantotal", q.plantotal, "alreadyvalue", q.alreadyvalue,
            "actualvalue", q.actualvalue, "findtotal", q.findtotal, "islast", q.islast, "slump", q.slump, "sort", q.sort,
            "issample", q.issample, "begintime", q.begintime, "endtime", q.endtime, "alerttotal", q.alerttotal);
        m.putAll(obj("status", q.status, "isevaluate", q.isevaluate, "servicerating", q.servicerating,
            "skillscoring", q.skillscoring, "securescore", q.securescore, "violation", q.violation, "reason", q.reason,
            "makeup_total", q.makeup, "files", new ArrayList<>(), "filesurl", q.filesurl, "degree", q.degree));
        return m;
    }

    private Map<String, Object> pourTaskJson(PourTask t, User u) {
        List<Object> requests = new ArrayList<>();
        for (PourRequest q : store.requestsOf(t)) requests.add(requestJson(q, u));
        return obj("id", t.id, "transitrno", t.transitrno, "driver", t.driver, "driveravatar", Store.fileUrl(t.driveravatar),
            "car_type", t.car_type, "car_number", t.car_number, "carno", t.carno, "transittime", t.transittime,
            "productno", t.productno, "transvalue", t.transvalue, "status", t.status, "isend", t.isend,
            "isconfirm", t.isconfirm, "isdriver", u.id.equals(t.driver_user_id) ? 1 : 0,
            "iszhanz", t.zhanz.contains(u.id) ? 1 : 0, "begintime", t.begintime, "endtime", t.endtime,
            "pourrequest", requests);
    }

    private Object pourIndex(Req r) throws ApiError {
        User u = r.user;
        boolean today = r.intOpt("istoday", 0) == 1;
        String status = r.opt("status", null);
        List<PourTask> all = pourTasks(u);
        List<PourTask> scope = new ArrayList<>();
        for (PourTask t : all) if (!today || t.transittime.startsWith(Store.today())) scope.add(t);
        int[] counts = new int[4];
        for (PourTask t : scope) counts[t.status]++;
        List<PourTask> shown = new ArrayList<>();
        for (PourTask t : scope) if (status == null || status.equals(String.valueOf(t.status))) shown.add(t);
        List<Object> data = new ArrayList<>();
        for (PourTask t : page(shown, r, 100)) data.add(pourTaskJson(t, u));
        int[] head = new int[7];
        LocalDate now = LocalDate.now();
        WeekFields wf = WeekFields.ISO;
        for (PourTask t : all) {
            LocalDate d = LocalDate.parse(t.transittime.substring(0, 10));
            if (d.equals(now) && t.status < 3) head[t.status]++;
            if (d.getYear() == now.getYear()) head[5]++;
            if (d.getYear() == now.getYear() && d.getMonth() == now.getMonth()) head[4]++;
            if (d.get(wf.weekBasedYear()) == now.get(wf.weekBasedYear())
                && d.get(wf.weekOfWeekBasedYear()) == now.get(wf.weekOfWeekBasedYear())) head[3]++;
            head[6]++;
        }
        return obj("Unbound", "" + counts[0], "pouring", "" + counts[1], "completed", "" + counts[2],
            "cancelled", "" + counts[3], "taskhead", obj("today_wait_pour", "" + head[0], "today_pouring", "" + head[1],
                "today_finish", "" + head[2], "thisweek", "" + head[3], "thismonth", "" + head[4], "thisyear", "" + head[5],
                "all", "" + head[6]), "data", data);
    }

    private Object scanCarNo(Req r) throws ApiError {
        PourTask t = visiblePourTask(r.need("id"), r.user);
        String carno = r.need("carno");
        if (t.status != 1) throw new ApiError(409, "the task is not pouring");
        if (!carno.equals(t.car_number) && !carno.equals(t.carno)) throw new ApiError(501, "this is not the task's truck");
        t.scantime = Store.now();
        return null;
    }

    private PourRequest ownRequest(Req r) throws ApiError {
        PourRequest q = store.pourRequest(r.need("id"));
        if (q == null) throw new ApiError(404, "no such pour request");
        if (!r.user.id.equals(q.applicant_user_id)) throw new ApiError(403, "not your pour request");
        return q;
    }

    private Object scanverify(Req r) throws ApiError {
        PourRequest q = ownRequest(r);
        int status = r.needInt("status");
        int sample = r.intOpt("issample", 0);
        if (status != 1 && status != 4) throw new ApiError(400, "status must be 1 or 4");
        if (sample != 0 && sample != 1) throw new ApiError(400, "issample must be 0 or 1");
        PourTask t = store.pourTask(q.taskid);
        if ((q.status != 0 && q.status != 4) || t.status != 1) {
            throw new ApiError(409, "the request is not waiting for verification");
        }
        q.status = status;
        if (status == 1) {
            q.slump = r.opt("slump", "");
            q.issample = sample;
            q.begintime = Store.now();
            q.reason = "";
            if (t.begintime == null || t.begintime.isEmpty()) t.begintime = q.begintime;
        } else {
            q.reason = r.opt("reason", "");
        }
        return null;
    }

    private Object pourFinish(Req r) throws ApiError {
        PourRequest q = ownRequest(r);
        if (q.status != 1) throw new ApiError(409, "the request is not pouring");
        PourTask t = store.pourTask(q.taskid);
        String makeup = r.opt("findtotal");
        if (makeup != null && !makeup.trim().isEmpty() && !makeup.trim().matches("\\d+(\\.\\d+)?")) {
            throw new ApiError(400, "findtotal must be a number");
        }
        q.status = 2;
        q.endtime = Store.now();
        q.alreadyvalue = trimNumber(num(q.alreadyvalue) + num(t.transvalue));
        q.findtotal = String.valueOf((int) num(q.findtotal) + 1);
        if (makeup != null) q.makeup = makeup.trim();
        boolean allDone = true;
        for (PourRequest other : store.requestsOf(t)) allDone &= other.status == 2;
        if (allDone) t.status = 2;
        return null;
    }

    static String trimNumber(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private Object pourEvaluate(Req r) throws ApiError {
        PourRequest q = ownRequest(r);
        int[] scores = {r.needInt("servicerating"), r.needInt("skillscoring"), r.needInt("securescore")};
        for (int s : scores) if (s < 0 || s > 100) throw new ApiError(400, "scores must be 0 to 100");
        int violation = r.needInt("violation");
        if (violation != 0 && violation != 1) throw new ApiError(400, "violation must be 0 or 1");
        if (q.isevaluate == 1) throw new ApiError(409, "already evaluated");
        if (q.status != 1 && q.status != 2) throw new ApiError(409, "the request cannot be evaluated yet");
        q.isevaluate = 1;
        q.servicerating = "" + scores[0];
        q.skillscoring = "" + scores[1];
        q.securescore = "" + scores[2];
        q.violation = "" + violation;
        return null;
    }

    private Object pourEnd(Req r) throws ApiError {
        PourTask t = visiblePourTask(r.need("id"), r.user);
        if (!t.zhanz.contains(r.user.id)) throw new ApiError(403, "you may not end this task");
        if (t.status != 2 || t.isend != 0) throw new ApiError(409, "the task cannot be ended now");
        t.isend = 1;
        t.endtime = Store.now();
        return null;
    }

    /** Test hook, standing in for the pourtasks/bind page: a task with requests goes 0 to 1. */
    Object bindPourTask(String id) throws ApiError {
        PourTask t = store.pourTask(id == null ? "" : id);
        if (t == null) throw new ApiError(404, "no such pour task");
        if (t.status != 0) throw new ApiError(409, "the task is not waiting to be bound");
        if (store.requestsOf(t).isEmpty()) throw new ApiError(409, "no pour request to bind");
        t.status = 1;
        return obj("id", t.id, "status", t.status);
    }

    /** Draws captcha images: a few characters on a noisy background, as PNG. */
    static final class Captcha {
        private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        private final java.util.Random random = new java.security.SecureRandom();

        String text() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
            return sb.toString();
        }

        byte[] png(String text) throws ApiError {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            java.awt.image.BufferedImage img =
                new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(235, 240, 245));
            g.fillRect(0, 0, 120, 40);
            for (int i = 0; i < 8; i++) {
                g.setColor(new java.awt.Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
                g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
            }
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 26));
            for (int i = 0; i < text.length(); i++) {
                g.setColor(new java.awt.Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                g.drawString(String.valueOf(text.charAt(i)), 10 + i * 26, 28 + random.nextInt(8) - 4);
            }
            g.dispose();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new ApiError(500, "cannot draw captcha");
            }
        }
    }
}
