/*
 * Stand-in for the app's back-end server (ipPort + ":9191/mshqwggl/api/..."), which cannot be had
 * here. This class is its state and its interfaces: it starts from stubserver/seed.json and every
 * answer is computed from what is stored, which the app's requests change. BackendServer is the
 * HTTP side. Each answer has the shape of the message class the app parses it into (package
 * com.lordelia.shqzyfw.android.message); "code" "200" is success wherever the app tests a code.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Backend {

    // ---- seed model (seed.json) ----

    /** A row of base data or a party organisation: the app's CommonBean. */
    static class Base { int type; String key, value, extra1, extra2; }
    /** A node of the grid tree; code is the node's sortAll (3 characters a level). */
    static class Node { String id, name, parentId, code; }
    static class User {
        String id, name, phone, card, party;
        List<String> departs = new ArrayList<>();
        int isParty = 1, isXC, isGird, isUserAdmin, state = 1;
    }
    /** A community-service activity; begin and end are dates "yyyy-MM-dd". */
    static class Activity {
        String id, leixing, duixiang, neirong, begin, end, sq;
        List<String> joined = new ArrayList<>();
    }
    static class ServiceRec { String id, activity, user, content, result, date, zscore, fileuuid; }
    /** An event made at start through the same code as the app's requests. */
    static class SeedEvent { String user, depart; Map<String, String> add; List<Map<String, String>> handle; }
    static class Version { int versionCode; String versionName, description, fileName, content; }
    static class Seed {
        List<Base> baseData, parties;
        List<Node> grid;
        List<User> users;
        List<Activity> activities;
        List<ServiceRec> services;
        List<SeedEvent> events;
        Version version;
    }

    // ---- runtime model ----

    static class Session { String token, userId, departId; }
    static class Step { int doType; String info, title, person, time, time4, fileuuid; }
    static class Event {
        String id, num, title, content, address, phone, type, collectType, fileuuid, userId, departId, created;
        double latitude, longitude;
        int way;            // 0 to-do, 1 in hand, 2 filed record, 3 closed
        boolean signed, sms;
        String warning, deadline, stopInfo;
        List<Step> steps = new ArrayList<>();
    }
    static class StoredFile { String id, fileuuid, name, type; byte[] data; }

    /** Handling actions offered on a signed to-do event (EventDetailMessage.doAlls). */
    static final int[] DO_ALLS = {3, 5, 7, 8, 21, 22};

    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private final List<ServiceRec> services = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private int nextId = 1;
    private int nextEvent = 1001;
    private String apkFileId;

    public Backend() {
        seed = loadSeed();
        for (Node n : seed.grid) nodes.put(n.id, n);
        for (User u : seed.users) users.put(u.id, u);
        for (Activity a : seed.activities) activities.put(a.id, a);
        for (ServiceRec s : seed.services) {
            s.id = String.valueOf(nextId++);
            services.add(s);
        }
        Version v = seed.version;
        apkFileId = store("app", v.fileName, "application/vnd.android.package-archive",
                v.content.getBytes(StandardCharsets.UTF_8)).id;
        for (SeedEvent se : seed.events) {
            Session s = newSession(users.get(se.user), se.depart);
            Map<String, String> p = new HashMap<>(se.add);
            p.put("access_token", s.token);
            Map<?, ?> added = (Map<?, ?>) eventAdd(p);
            for (Map<String, String> h : se.handle == null ? List.<Map<String, String>>of() : se.handle) {
                Map<String, String> q = new HashMap<>(h);
                q.put("access_token", s.token);
                q.put("event_id", (String) added.get("msg"));
                eventHandle(q);
            }
            sessions.remove(s.token);
        }
    }

    private static Seed loadSeed() {
        InputStream in = Backend.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the class path");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers one interface. route is the path after /mshqwggl/api/, p the form (and query)
     * parameters, parts the uploaded files, base the URL of the API as the caller reached it.
     * Null for an unknown route.
     */
    public synchronized Object call(String route, Map<String, String> p, List<BackendServer.Part> parts, String base) {
        switch (route) {
            case "user/partyLogin": return login(p);
            case "user/partyUserInfo": return userInfo(p);
            case "user/partyRegister": return register(p);
            case "user/registerInfo": return registerInfo(p);
            case "user/updateRegister": return updateRegister(p);
            case "sync/data": return syncData(p);
            case "sync/allSq": return allSq();
            case "sync/wg_info": return wgInfo(p);
            case "sync/partyData": return lists(seed.parties);
            case "event/add": return eventAdd(p);
            case "event/handle": return eventHandle(p);
            case "event/partyList": return eventList(p, base);
            case "event/event_detail": return eventDetail(p, base);
            case "event/beian_detail": return beianDetail(p, base);
            case "event/beian_delete": return beianDelete(p);
            case "party/listBD": return activityList(p);
            case "party/list_detail": return activityDetail(p, base);
            case "party/join": return join(p);
            case "party/upMs": return upMs(p);
            case "party/activityTj": return activityStats(p);
            case "service/list": return serviceList(p);
            case "service/event_detail": return serviceDetail(p, base);
            case "file/upload": return upload(p, parts, base);
            case "file/delete": return deleteFile(p);
            case "app/updateGJ": return update(base);
            default: return null;
        }
    }

    public synchronized StoredFile file(String id) {
        return id == null ? null : files.get(id);
    }

    // ---- user ----

    /** UserLoginMessage: the user's departments; selectDepart when there are several. */
    private Object login(Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim(), phone = p.getOrDefault("phone", "").trim();
        User u = null;
        boolean phoneKnown = false;
        for (User x : users.values()) {
            if (x.phone.equals(phone)) {
                phoneKnown = true;
                if (x.name.equals(name)) u = x;
            }
        }
        if (u == null) return err("500", phoneKnown ? "姓名与手机号不匹配" : "该用户尚未报到注册，请先注册");
        List<Map<String, Object>> departs = new ArrayList<>();
        for (String d : u.departs) departs.add(common(0, d, nodes.get(d).name, nodes.get(d).code, null));
        Map<String, Object> m = ok("登录成功");
        m.put("userId", u.id);
        m.put("selectDepart", departs.size() > 1);
        m.put("departs", departs);
        return m;
    }

    /** UserInfoMessage for the user in one department; issues the access token. */
    private Object userInfo(Map<String, String> p) {
        User u = users.get(p.get("user_id"));
        String d = p.get("depart_id");
        if (u == null) return err("500", "用户不存在");
        if (d == null || !u.departs.contains(d)) return err("500", "用户不属于该机构");
        Session s = newSession(u, d);
        Node n = nodes.get(d);
        String[] chain = chain(n);
        Map<String, Object> m = ok("获取用户信息成功");
        m.put("accessToken", s.token);
        m.put("userName", u.name);
        m.put("userPhone", u.phone);
        m.put("departName", n.name);
        m.put("state", u.state);
        m.put("len", n.code.length() / 3);
        m.put("sortAll", n.code);
        m.put("isUserAdmin", u.isUserAdmin);
        m.put("isGird", u.isGird);
        m.put("departType", 1);
        m.put("isParty", u.isParty);
        m.put("isXC", u.isXC);
        m.put("card", u.card);
        m.put("bscId", chain[1]);
        m.put("sqId", chain[2]);
        return m;
    }

    /** BaseMessage; the new user can log in with name and phone. */
    private Object register(Map<String, String> p) {
        String bad = checkRegister(p, null);
        if (bad != null) return err("500", bad);
        User u = new User();
        u.id = "u" + (nextId++);
        u.departs.add(p.get("sqid"));
        fillUser(u, p);
        users.put(u.id, u);
        return ok("报到注册成功，请登录");
    }

    /** PartyUserMessage of the user with this name and phone. */
    private Object registerInfo(Map<String, String> p) {
        User u = null;
        for (User x : users.values()) {
            if (x.name.equals(p.get("username")) && x.phone.equals(p.get("user_phone"))) u = x;
        }
        if (u == null) return err("500", "未找到报到信息");
        String[] chain = chain(nodes.get(u.departs.get(0)));
        Map<String, Object> m = ok("获取报到信息成功");
        m.put("BSCID", chain[1]);
        m.put("SQID", chain[2]);
        m.put("SXQID", chain[0]);
        m.put("PNAME", u.party);
        m.put("MID", u.id);
        m.put("MNAME", u.name);
        m.put("PHONE", u.phone);
        m.put("CARD", u.card);
        return m;
    }

    /** BaseMessage; changes the user that registerInfo named in MID. */
    private Object updateRegister(Map<String, String> p) {
        User u = users.get(p.get("mid"));
        if (u == null) return err("500", "未找到报到信息");
        String bad = checkRegister(p, u);
        if (bad != null) return err("500", bad);
        String sq = p.get("sqid");
        if (!u.departs.contains(sq)) u.departs.set(0, sq);
        fillUser(u, p);
        return ok("修改成功，请重新登录");
    }

    private String checkRegister(Map<String, String> p, User self) {
        for (String k : new String[]{"mname", "card", "phone", "dzb"}) {
            if (blank(p.get(k))) return "报到信息不完整";
        }
        Node sq = nodes.get(p.get("sqid"));
        if (sq == null || level(sq) != 2) return "请选择报到社区";
        for (User x : users.values()) {
            if (x != self && x.phone.equals(p.get("phone").trim())) return "该手机号已报到注册";
        }
        return null;
    }

    private static void fillUser(User u, Map<String, String> p) {
        u.name = p.get("mname").trim();
        u.card = p.get("card").trim();
        u.phone = p.get("phone").trim();
        u.party = p.get("dzb").trim();
    }

    // ---- sync ----

    /** SyncBaseDataMessage: all base data (types 1 to 7) in seed order; no lists without a valid token. */
    private Object syncData(Map<String, String> p) {
        if (session(p) == null) return err("401", "登录已失效，请重新登录");
        return lists(seed.baseData);
    }

    private static Object lists(List<Base> rows) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Base b : rows) l.add(common(b.type, b.key, b.value, b.extra1, b.extra2));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lists", l);
        return m;
    }

    /** SyncGridDataMessage: the whole grid tree as SyncGridBean rows, parents before children. */
    private Object allSq() {
        List<Map<String, Object>> grids = new ArrayList<>();
        for (Node n : nodes.values()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("id", n.id);
            g.put("name", n.name);
            g.put("hasParent", nodes.containsKey(n.parentId));
            boolean child = false;
            for (Node c : nodes.values()) child |= n.id.equals(c.parentId);
            g.put("hasChild", child);
            g.put("parentId", n.parentId);
            g.put("level", level(n));
            g.put("expanded", false);
            grids.add(g);
        }
        Map<String, Object> m = ok("获取网格数据成功");
        m.put("grids", grids);
        return m;
    }

    /** SyncWGInfoMessage of one node; isSQ only for a community (level 2). */
    private Object wgInfo(Map<String, String> p) {
        Node n = nodes.get(p.get("depart_id"));
        if (n == null) return err("404", "机构不存在");
        String[] chain = chain(n);
        Map<String, Object> m = ok(n.name);
        m.put("isWG", false);
        m.put("isSQ", level(n) == 2);
        m.put("wg_id", n.id);
        m.put("wg_name", n.name);
        m.put("qu_id", chain[0]);
        m.put("bsc_id", chain[1]);
        m.put("sq_id", chain[2]);
        return m;
    }

    // ---- events ----

    /**
     * BaseMessage with the event's id in msg. if_record 0 makes an event (in the to-do list,
     * waiting for its report), 1 a filed record; 2 reports the filed record event_id, 3 saves it
     * again as a filed record.
     */
    private Object eventAdd(Map<String, String> p) {
        Session s = session(p);
        if (s == null) return err("401", "登录已失效，请重新登录");
        String rec = p.getOrDefault("if_record", "0");
        if (blank(p.get("title")) || blank(p.get("content"))) return err("500", "事件标题和描述不能为空");
        if (baseName(1, p.get("type")) == null) return err("500", "请选择事件类型");
        Event e;
        if (rec.equals("2") || rec.equals("3")) {
            e = events.get(p.get("event_id"));
            if (e == null || e.way != 2) return err("500", "备案事件不存在");
        } else if (rec.equals("0") || rec.equals("1")) {
            e = new Event();
            e.id = String.valueOf(nextEvent++);
            e.created = now();
            e.num = "SQ" + e.created.substring(0, 10).replace("-", "") + e.id;
            e.userId = s.userId;
            e.departId = s.departId;
            e.collectType = p.getOrDefault("collect_type", "手机");
            e.way = rec.equals("1") ? 2 : 0;
            events.put(e.id, e);
        } else {
            return err("500", "if_record 不正确");
        }
        e.title = p.get("title");
        e.content = p.get("content");
        e.address = p.getOrDefault("address", "");
        e.phone = p.getOrDefault("phone", "");
        e.type = p.get("type");
        e.latitude = toDouble(p.get("latitude"));
        e.longitude = toDouble(p.get("longitude"));
        if (e.fileuuid == null && !blank(p.get("fileuuid"))) e.fileuuid = p.get("fileuuid");
        if (rec.equals("2")) {
            e.way = 0;
            e.signed = false;
            addStep(e, 1, s, e.content, null);
        }
        return ok(e.id);
    }

    /**
     * BaseMessage. handle_type 0 signs a to-do event, 1 reports it (it waits in the to-do list for
     * signing); on a signed to-do event 8 and 9 close it (办结), 7 and 10 return it to the to-do
     * list (退办), 11 and 12 report it again (上报), and the rest (交办, 办理, 反馈, 下派) put it in
     * hand. 21, 22 and 23 also set the warning level (id) and the working days (workDays).
     */
    private Object eventHandle(Map<String, String> p) {
        Session s = session(p);
        if (s == null) return err("401", "登录已失效，请重新登录");
        Event e = events.get(p.get("event_id"));
        if (e == null) return err("404", "事件不存在");
        int t = toInt(p.get("handle_type"), -1);
        if (e.way == 3) return err("500", "事件已办结");
        if (e.way == 2) return t == 1 ? ok("已备案，未上报") : err("500", "备案事件请先上报");
        if (t == 0) {
            if (e.way != 0 || e.signed) return err("500", "该事件无需签收");
            e.signed = true;
            if (!e.steps.isEmpty()) e.steps.get(e.steps.size() - 1).time4 = now();
            return ok("签收成功");
        }
        if (t == 1) {
            e.way = 0;
            e.signed = false;
            addStep(e, 1, s, blank(p.get("doInfo")) ? e.content : p.get("doInfo"), p.get("fileuuid"));
            return ok("上报成功");
        }
        String label = label(t);
        if (label.isEmpty()) return err("500", "未知的处理类型");
        if (e.way != 0) return err("500", "该事件不在待办中");
        if (!e.signed) return err("500", "请先签收");
        String doInfo = p.get("doInfo");
        if (blank(doInfo)) return err("500", "请填写处理意见");
        String info = doInfo;
        if (t == 12) {
            String to = baseName(7, p.get("compositeDepart"));
            if (to == null) return err("500", "请选择上报单位");
            info = "上报至" + to + "：" + doInfo;
        } else if (t == 21 || t == 23) {
            if (blank(p.get("areaIds"))) return err("500", "请选择交办对象");
            info = "交办至" + p.getOrDefault("areaNames", p.get("areaIds")) + "：" + doInfo;
        } else if (t == 22) {
            if (blank(p.get("unitIds"))) return err("500", "请至少选择一个交办单位");
            info = "交办至" + p.getOrDefault("unitNames", p.get("unitIds")) + "：" + doInfo;
        }
        if (t == 21 || t == 22 || t == 23) {
            e.warning = baseName(4, p.get("id")) == null ? null : p.get("id");
            String days = blank(p.get("workDays")) && e.warning != null ? base(4, e.warning).extra1 : p.get("workDays");
            e.deadline = blank(days) ? null : days.trim() + "个工作日";
        }
        if ("1".equals(p.get("sendMsg"))) e.sms = true;
        if (t == 8 || t == 9) {
            e.way = 3;
            e.stopInfo = doInfo;
        } else if (t == 7 || t == 10 || t == 11 || t == 12) {
            e.way = 0;
            e.signed = false;
        } else {
            e.way = 1;
        }
        addStep(e, t, s, info, p.get("fileuuid"));
        return ok(label + "成功");
    }

    private void addStep(Event e, int t, Session s, String info, String fileuuid) {
        Step st = new Step();
        st.doType = t;
        st.info = info;
        st.title = nodes.get(s.departId).name;
        st.person = users.get(s.userId).name;
        st.time = now();
        st.fileuuid = blank(fileuuid) ? null : fileuuid;
        e.steps.add(st);
    }

    /**
     * EventListMessage: one page (pageNo from 1, pageSize 10 unless sent) of the events of one
     * way, newest first, filtered by collect_way (collectType), event_type (type code),
     * day_or_week (1 today, 2 this week, 3 month, 4 quarter, 5 year), start_time and end_time
     * (yyyy-MM-dd, inclusive), event_num (part of the number or the id) and event_title (part).
     */
    private Object eventList(Map<String, String> p, String base) {
        int way = toInt(p.get("way"), 0), pageNo = Math.max(1, toInt(p.get("pageNo"), 1));
        int pageSize = Math.max(1, toInt(p.get("pageSize"), 10));
        List<Object> rows = new ArrayList<>();
        Map<String, Object> m = new LinkedHashMap<>();
        if (session(p) == null) {
            m.put("code", "401");
            m.put("msg", "登录已失效，请重新登录");
        } else {
            LocalDate from = periodStart(toInt(p.get("day_or_week"), 0));
            LocalDate start = date(p.get("start_time")), end = date(p.get("end_time"));
            List<Event> all = new ArrayList<>(events.values());
            Collections.reverse(all);
            for (Event e : all) {
                LocalDate d = date(e.created);
                if (e.way != way
                        || !blank(p.get("collect_way")) && !p.get("collect_way").equals(e.collectType)
                        || !blank(p.get("event_type")) && !p.get("event_type").equals(e.type)
                            && !p.get("event_type").equals(base(1, e.type).extra1)
                        || from != null && d.isBefore(from)
                        || start != null && d.isBefore(start)
                        || end != null && d.isAfter(end)
                        || !blank(p.get("event_num")) && !e.num.contains(p.get("event_num").trim())
                            && !e.id.equals(p.get("event_num").trim())
                        || !blank(p.get("event_title")) && !e.title.contains(p.get("event_title").trim())) {
                    continue;
                }
                rows.add(e);
            }
        }
        List<Object> page = page(rows, pageNo, pageSize);
        page.replaceAll(e -> eventBean((Event) e, base));
        m.put("list", page);
        m.put("total", rows.size());
        m.put("pageNo", pageNo);
        m.put("pageSize", pageSize);
        return m;
    }

    /** EventDetailMessage: the event, its steps (proList) with their labels (flows), sign and doAlls. */
    private Object eventDetail(Map<String, String> p, String base) {
        Event e = events.get(p.get("id"));
        if (e == null || e.way == 2) return err("404", "事件不存在");
        List<Map<String, Object>> pro = new ArrayList<>();
        List<String> flows = new ArrayList<>();
        for (Step st : e.steps) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("info", st.info);
            b.put("title", st.title);
            b.put("time1", st.time);        // time of this step
            b.put("time2", e.created);      // time the event was reported
            b.put("time4", st.time4);       // time it was signed, absent until then
            b.put("person", st.person);
            b.put("doType", st.doType);
            b.put("files", fileInfos(st.fileuuid, base));
            pro.add(b);
            flows.add(label(st.doType));
        }
        Map<String, Object> sign = new LinkedHashMap<>();
        sign.put("levelName", e.warning == null ? null : baseName(4, e.warning));
        sign.put("info", e.deadline);
        sign.put("isSign", e.way == 0 && !e.signed);   // true: the tab offers signing
        Map<String, Object> m = ok("获取事件详情成功");
        m.put("info", eventBean(e, base));
        m.put("proList", pro);
        m.put("flows", flows);
        m.put("stopInfo", e.stopInfo);
        m.put("sign", sign);
        m.put("doAlls", e.way == 0 ? DO_ALLS : new int[0]);
        return m;
    }

    /** EventBeiAnDetailMessage (no code on success): the filed record and its fileuuid. */
    private Object beianDetail(Map<String, String> p, String base) {
        Event e = events.get(p.get("id"));
        if (e == null || e.way != 2) return err("404", "备案事件不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("info", eventBean(e, base));
        m.put("isSuper", 0);
        m.put("jiGouId", e.departId);
        m.put("jiGouName", nodes.get(e.departId).name);
        m.put("fileuuid", e.fileuuid);
        return m;
    }

    /** BaseMessage; deletes a filed record and its files. */
    private Object beianDelete(Map<String, String> p) {
        Event e = events.get(p.get("id"));
        if (e == null || e.way != 2) return err("404", "备案事件不存在");
        events.remove(e.id);
        if (e.fileuuid != null) files.values().removeIf(f -> e.fileuuid.equals(f.fileuuid));
        return ok("删除成功");
    }

    /**
     * EventBean. name is the event number. icons: 1 has attachments, 2 has a warning level,
     * 3 a text message was sent, 4 signed.
     */
    private Map<String, Object> eventBean(Event e, String base) {
        User u = users.get(e.userId);
        List<Map<String, Object>> fl = fileInfos(e.fileuuid, base);
        List<Integer> icons = new ArrayList<>();
        if (!fl.isEmpty()) icons.add(1);
        if (e.warning != null) icons.add(2);
        if (e.sms) icons.add(3);
        if (e.signed) icons.add(4);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", e.id);
        b.put("name", e.num);
        b.put("title", e.title);
        b.put("time", e.created);
        b.put("collectType", e.collectType);
        b.put("eventType", baseName(1, e.type));
        b.put("icons", icons);
        b.put("people", u == null ? "" : u.name);
        b.put("peopleDepart", nodes.get(e.departId).name);
        b.put("peoplePhone", e.phone);
        b.put("desc", e.content);
        b.put("address", e.address);
        b.put("latitude", e.latitude);
        b.put("longitude", e.longitude);
        b.put("fileList", fl);
        return b;
    }

    // ---- party: community-service activities ----

    /**
     * LogListMessage: one page of activities, latest start first, that overlap beginDate..endDate
     * (yyyy-MM-dd, either may be empty); type -1 all, 1 those the user joined, 0 the others.
     * The user is the token's, else user_id.
     */
    private Object activityList(Map<String, String> p) {
        User u = user(p);
        int type = toInt(p.get("type"), -1), pageNo = Math.max(1, toInt(p.get("pageNo"), 1));
        int pageSize = Math.max(1, toInt(p.get("pageSize"), 10));
        LocalDate from = date(p.get("beginDate")), to = date(p.get("endDate"));
        List<Activity> all = new ArrayList<>(activities.values());
        all.sort((a, b) -> b.begin.compareTo(a.begin));
        List<Object> rows = new ArrayList<>();
        for (Activity a : all) {
            boolean joined = u != null && a.joined.contains(u.id);
            if (from != null && date(a.end).isBefore(from) || to != null && date(a.begin).isAfter(to)
                    || type == 1 && !joined || type == 0 && joined) continue;
            rows.add(a);
        }
        List<Object> page = page(rows, pageNo, pageSize);
        page.replaceAll(a -> logBean((Activity) a, u));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", page);
        m.put("total", rows.size());
        m.put("pageNo", pageNo);
        m.put("pageSize", pageSize);
        return m;
    }

    /** LogBean; beginDate and endDate are epoch milliseconds as strings. */
    private Map<String, Object> logBean(Activity a, User u) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", a.id);
        b.put("leixing", a.leixing);
        b.put("duixiang", a.duixiang);
        b.put("neirong", a.neirong);
        b.put("beginDate", String.valueOf(millis(date(a.begin))));
        b.put("endDate", String.valueOf(millis(date(a.end).plusDays(1)) - 1));
        boolean up = false;
        for (ServiceRec s : services) up |= u != null && s.activity.equals(a.id) && s.user.equals(u.id);
        b.put("isUp", up ? 1 : 0);
        b.put("isJoin", u != null && a.joined.contains(u.id) ? 1 : 0);
        return b;
    }

    /**
     * SignListMessage: the activity (id) as a LogBean for this user, and one SignBean per
     * volunteer who joined, with the content, files, date and review (zscore) of their service
     * records for it ("" not reviewed, "01" passed, "02" not passed).
     */
    private Object activityDetail(Map<String, String> p, String base) {
        Activity a = activities.get(p.get("id"));
        if (a == null) return err("404", "活动不存在");
        List<Map<String, Object>> vols = new ArrayList<>();
        for (String uid : a.joined) {
            User v = users.get(uid);
            List<String> contents = new ArrayList<>();
            List<Map<String, Object>> fl = new ArrayList<>();
            ServiceRec last = null;
            for (ServiceRec s : services) {
                if (!s.activity.equals(a.id) || !s.user.equals(uid)) continue;
                if (!blank(s.content)) contents.add(s.content);
                fl.addAll(fileInfos(s.fileuuid, base));
                last = s;
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", last == null ? "" : last.id);
            b.put("zid", uid);
            b.put("zuid", uid);
            b.put("zname", v.name);
            b.put("zphone", v.phone);
            b.put("zidCard", v.card);
            b.put("zscore", last == null ? "" : last.zscore);
            b.put("creatDate", last == null ? "" : last.date);
            b.put("content", String.join("；", contents));
            b.put("fileList", fl);
            vols.add(b);
        }
        Map<String, Object> m = ok("获取活动详情成功");
        m.put("bean", logBean(a, user(p)));
        m.put("zhiyuanList", vols);
        return m;
    }

    /** BaseMessage; the user (token, else user_id) signs up for activity id. */
    private Object join(Map<String, String> p) {
        User u = user(p);
        if (u == null) return err("401", "登录已失效，请重新登录");
        Activity a = activities.get(p.get("id"));
        if (a == null) return err("404", "活动不存在");
        if (a.joined.contains(u.id)) return err("300", "您已报名该活动");
        a.joined.add(u.id);
        return ok("报名成功");
    }

    /**
     * BaseMessage; service info for activity zuid from the member whose ID card is card (else
     * the token's user), who must have joined it. It becomes a service record (service/list).
     */
    private Object upMs(Map<String, String> p) {
        Activity a = activities.get(p.get("zuid"));
        if (a == null) return err("404", "活动不存在");
        User u = null;
        for (User x : users.values()) if (!blank(p.get("card")) && x.card.equalsIgnoreCase(p.get("card").trim())) u = x;
        if (u == null) u = user(p);
        if (u == null) return err("500", "未找到该党员的报到信息");
        if (!a.joined.contains(u.id)) return err("500", "请先报名该活动");
        if (blank(p.get("content")) && blank(p.get("fileuuid"))) return err("500", "内容和图片不能同时为空");
        ServiceRec s = new ServiceRec();
        s.id = String.valueOf(nextId++);
        s.activity = a.id;
        s.user = u.id;
        s.content = p.getOrDefault("content", "");
        s.date = now();
        s.zscore = "";
        s.fileuuid = blank(p.get("fileuuid")) ? null : p.get("fileuuid");
        services.add(s);
        return ok("服务信息提交成功");
    }

    /**
     * LogStaticMessage for the token's user, over the activities of the department's part of the
     * grid tree: zongshu volunteers who joined them; youxiu, lianghao, yiban those with 10 or
     * more, 4 to 9, 1 to 3 service records; buliaojie those with none; fuwuzongshu all service
     * records; biaoxian this user's service records (the app rates it with the same bands).
     */
    private Object activityStats(Map<String, String> p) {
        Session s = session(p);
        if (s == null) return err("401", "登录已失效，请重新登录");
        User u = users.get(s.userId);
        Node d = nodes.get(s.departId);
        Map<String, Integer> counts = new LinkedHashMap<>();
        int total = 0, mine = 0;
        for (Activity a : activities.values()) {
            Node sq = nodes.get(a.sq);
            if (sq == null || !sq.code.startsWith(d.code)) continue;
            for (String v : a.joined) counts.putIfAbsent(v, 0);
            for (ServiceRec r : services) {
                if (!r.activity.equals(a.id)) continue;
                total++;
                counts.merge(r.user, 1, Integer::sum);
            }
        }
        for (ServiceRec r : services) if (r.user.equals(u.id)) mine++;
        int[] bands = new int[4];
        for (int c : counts.values()) bands[c >= 10 ? 0 : c >= 4 ? 1 : c >= 1 ? 2 : 3]++;
        String[] chain = chain(d);
        String mid = "";
        for (Base b : seed.parties) if (b.value.equals(u.party)) mid = b.key;
        Map<String, Object> m = ok("统计成功");
        m.put("zongshu", String.valueOf(counts.size()));
        m.put("youxiu", String.valueOf(bands[0]));
        m.put("lianghao", String.valueOf(bands[1]));
        m.put("yiban", String.valueOf(bands[2]));
        m.put("buliaojie", String.valueOf(bands[3]));
        m.put("biaoxian", String.valueOf(mine));
        m.put("fuwuzongshu", String.valueOf(total));
        m.put("bscname", chain[1].isEmpty() ? "" : nodes.get(chain[1]).name);
        m.put("sqname", chain[2].isEmpty() ? "" : nodes.get(chain[2]).name);
        m.put("mid", mid);
        m.put("mname", u.party);
        return m;
    }

    // ---- service records ----

    /**
     * PartyVolunteerListMessage: one page (pageNo, pageSize 10 unless sent) of the service
     * records of all members, newest first; beginDate/endDate (yyyy-MM-dd) bound the service date.
     */
    private Object serviceList(Map<String, String> p) {
        int pageNo = Math.max(1, toInt(p.get("pageNo"), 1)), pageSize = Math.max(1, toInt(p.get("pageSize"), 10));
        LocalDate from = date(p.get("beginDate")), to = date(p.get("endDate"));
        List<ServiceRec> all = new ArrayList<>(services);
        all.sort((a, b) -> b.date.compareTo(a.date));
        List<Object> rows = new ArrayList<>();
        for (ServiceRec s : all) {
            LocalDate d = date(s.date);
            if (from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
            rows.add(s);
        }
        List<Object> page = page(rows, pageNo, pageSize);
        page.replaceAll(o -> {
            ServiceRec s = (ServiceRec) o;
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", s.id);
            b.put("activityId", s.activity);
            b.put("serviceDate", s.date);
            b.put("target", activities.get(s.activity).duixiang);
            b.put("content", s.content);
            b.put("name", users.get(s.user).name);
            return b;
        });
        Map<String, Object> m = ok("获取服务列表成功");
        m.put("services", page);
        m.put("total", rows.size());
        m.put("pageNo", pageNo);
        m.put("pageSize", pageSize);
        return m;
    }

    /** PartyVolunteerDetailMessage of service record id. */
    private Object serviceDetail(Map<String, String> p, String base) {
        for (ServiceRec s : services) {
            if (!s.id.equals(p.get("id"))) continue;
            Map<String, Object> m = ok("获取服务详情成功");
            m.put("sid", s.id);
            m.put("target", activities.get(s.activity).duixiang);
            m.put("content", s.content);
            m.put("result", s.result);
            m.put("serviceDate", s.date);
            m.put("fileList", fileInfos(s.fileuuid, base));
            return m;
        }
        return err("404", "服务记录不存在");
    }

    // ---- files and update ----

    /** BaseMessage plus the stored files (FileInfo: path, name, type); keyed by fileuuid. */
    private Object upload(Map<String, String> p, List<BackendServer.Part> parts, String base) {
        if (blank(p.get("fileuuid"))) return err("500", "缺少fileuuid");
        List<Map<String, Object>> stored = new ArrayList<>();
        for (BackendServer.Part part : parts) {
            if (part.fileName == null) continue;
            StoredFile f = store(p.get("fileuuid"), part.fileName,
                    part.contentType == null ? "application/octet-stream" : part.contentType, part.data);
            stored.add(fileInfo(f, base));
        }
        if (stored.isEmpty()) return err("500", "没有上传文件");
        Map<String, Object> m = ok("上传成功");
        m.put("files", stored);
        return m;
    }

    /** BaseMessage; id is what follows "file_url=" in the file's path. */
    private Object deleteFile(Map<String, String> p) {
        if (files.remove(p.get("id")) == null) return err("404", "文件不存在");
        return ok("删除成功");
    }

    /**
     * The newest version, for com.renronix.android.update.UpdateChecker:
     * {"code":"200","msg":"...","versionCode":2,"versionName":"1.1","content":"<what is new>",
     *  "url":"http://<host>/mshqwggl/api/file/download?file_url=<id>","fileName":"...","size":n}
     * The checker offers url when versionCode is above the installed versionCode.
     */
    private Object update(String base) {
        Version v = seed.version;
        StoredFile f = files.get(apkFileId);
        Map<String, Object> m = ok("最新版本 " + v.versionName);
        m.put("versionCode", v.versionCode);
        m.put("versionName", v.versionName);
        m.put("content", v.description);
        m.put("url", base + "file/download?file_url=" + f.id);
        m.put("fileName", f.name);
        m.put("size", f.data.length);
        return m;
    }

    private StoredFile store(String fileuuid, String name, String type, byte[] data) {
        StoredFile f = new StoredFile();
        f.id = String.valueOf(nextId++);
        f.fileuuid = fileuuid;
        f.name = name;
        f.type = type;
        f.data = data;
        files.put(f.id, f);
        return f;
    }

    private List<Map<String, Object>> fileInfos(String fileuuid, String base) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (fileuuid == null) return l;
        for (StoredFile f : files.values()) if (fileuuid.equals(f.fileuuid)) l.add(fileInfo(f, base));
        return l;
    }

    /** FileInfo: path is this server's download URL, type the MIME type. */
    private static Map<String, Object> fileInfo(StoredFile f, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", base + "file/download?file_url=" + f.id);
        m.put("name", f.name);
        m.put("type", f.type);
        return m;
    }

    // ---- helpers ----

    private Session newSession(User u, String departId) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.userId = u.id;
        s.departId = departId;
        sessions.put(s.token, s);
        return s;
    }

    private Session session(Map<String, String> p) {
        String t = p.get("access_token");
        return t == null ? null : sessions.get(t);
    }

    private User user(Map<String, String> p) {
        Session s = session(p);
        return s != null ? users.get(s.userId) : users.get(p.get("user_id"));
    }

    private int level(Node n) {
        int l = 0;
        while (nodes.containsKey(n.parentId)) {
            n = nodes.get(n.parentId);
            l++;
        }
        return l;
    }

    /** Ids of the node's street (level 0), community centre (1) and community (2); "" above it. */
    private String[] chain(Node n) {
        String[] c = {"", "", ""};
        for (Node x = n; x != null; x = nodes.get(x.parentId)) {
            int l = level(x);
            if (l < 3) c[l] = x.id;
        }
        return c;
    }

    private Base base(int type, String key) {
        for (Base b : seed.baseData) if (b.type == type && b.key.equals(key)) return b;
        return null;
    }

    private String baseName(int type, String key) {
        Base b = base(type, key);
        return b == null ? null : b.value;
    }

    /** The label of SheQingUtil.getDoTypeInfo, and 12 上报, 23 交办; "" for an unknown code. */
    static String label(int t) {
        switch (t) {
            case 12: return "上报";
            case 23: return "交办";
            case 1: case 11: return "上报";
            case 2: case 22: return "交办";
            case 3: case 4: return "办理";
            case 5: case 6: return "反馈";
            case 7: case 10: return "退办";
            case 8: case 9: return "办结";
            case 21: return "下派";
            default: return "";
        }
    }

    private static Map<String, Object> common(int type, String key, String value, String extra1, String extra2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("key", key);
        m.put("value", value);
        m.put("extra1", extra1);
        m.put("extra2", extra2);
        return m;
    }

    private static Map<String, Object> ok(String msg) {
        return err("200", msg);
    }

    private static Map<String, Object> err(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static List<Object> page(List<Object> rows, int pageNo, int pageSize) {
        int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    private static LocalDate periodStart(int dayOrWeek) {
        LocalDate t = LocalDate.now();
        switch (dayOrWeek) {
            case 1: return t;
            case 2: return t.with(DayOfWeek.MONDAY);
            case 3: return t.withDayOfMonth(1);
            case 4: return t.withMonth((t.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
            case 5: return t.withDayOfYear(1);
            default: return null;
        }
    }

    /** The date at the start of s ("yyyy-MM-dd..."), or null when there is none. */
    private static LocalDate date(String s) {
        if (s == null || s.trim().length() < 10) return null;
        try {
            return LocalDate.parse(s.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
