/*
 * Replacement of the app's backend for runs and tests on this machine: the in-memory store. Tables
 * of JSON objects keyed by id (users, videos, comments, clubs, ...) and relation sets ("a>b" pairs:
 * follows, likes, club members by role, ...). Everything the app posts lands here, and every answer
 * is read from here. The seed file (stubs/backend/seed.json) fills it at start.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class Store {
    /** The id field of each table; a table not named here uses "id". */
    static final Map<String, String> KEYS = new LinkedHashMap<>();
    static {
        KEYS.put("users", "user_id");
        KEYS.put("videos", "recording_id");
        KEYS.put("places", "place_id");
        KEYS.put("clubs", "club_id");
        KEYS.put("club_categories", "category_id");
        KEYS.put("categories", "category_id");
        KEYS.put("stories", "story_id");
        KEYS.put("applications", "application_id");
        KEYS.put("invitations", "invitation_id");
        KEYS.put("interests", "interest_id");
        KEYS.put("properties", "item_sn");
        KEYS.put("sessions", "token");
        KEYS.put("codes", "mobile");
        KEYS.put("messages", "index");
    }

    private final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, Set<String>> relations = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final AtomicLong seq = new AtomicLong(100000);

    static String key(String table) {
        return KEYS.getOrDefault(table, "id");
    }

    public synchronized String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    private Map<String, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public synchronized JSONObject get(String table, Object id) {
        return id == null ? null : table(table).get(String.valueOf(id));
    }

    /** Stores obj under its id field, giving it a new id when it has none. */
    public synchronized JSONObject put(String table, JSONObject obj) {
        String k = key(table);
        if (obj.getString(k) == null || obj.getString(k).isEmpty()) {
            obj.put(k, nextId());
        }
        table(table).put(obj.getString(k), obj);
        return obj;
    }

    public synchronized JSONObject remove(String table, Object id) {
        return table(table).remove(String.valueOf(id));
    }

    /** A snapshot of the table in insertion order. */
    public synchronized List<JSONObject> all(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(table).values()) {
            if (p.test(o)) out.add(o);
        }
        return out;
    }

    public List<JSONObject> where(String table, String field, Object value) {
        String v = String.valueOf(value);
        return where(table, o -> v.equals(o.getString(field)));
    }

    public JSONObject first(String table, String field, Object value) {
        List<JSONObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    // Relations: named sets of (a, b) pairs.

    private Set<String> rel(String name) {
        return relations.computeIfAbsent(name, k -> new LinkedHashSet<>());
    }

    public synchronized boolean has(String rel, Object a, Object b) {
        return rel(rel).contains(a + ">" + b);
    }

    public synchronized boolean link(String rel, Object a, Object b) {
        return rel(rel).add(a + ">" + b);
    }

    public synchronized boolean unlink(String rel, Object a, Object b) {
        return rel(rel).remove(a + ">" + b);
    }

    /** The b side of every pair whose a side is a, oldest first. */
    public synchronized List<String> rights(String rel, Object a) {
        List<String> out = new ArrayList<>();
        String p = a + ">";
        for (String s : rel(rel)) if (s.startsWith(p)) out.add(s.substring(p.length()));
        return out;
    }

    /** The a side of every pair whose b side is b, oldest first. */
    public synchronized List<String> lefts(String rel, Object b) {
        List<String> out = new ArrayList<>();
        String p = ">" + b;
        for (String s : rel(rel)) if (s.endsWith(p)) out.add(s.substring(0, s.length() - p.length()));
        return out;
    }

    // Plain named values (counters, the system config).

    public synchronized Object value(String name) {
        return values.get(name);
    }

    public synchronized void value(String name, Object v) {
        values.put(name, v);
    }

    public synchronized long add(String counter, long delta) {
        long v = ((Number) values.getOrDefault(counter, 0L)).longValue() + delta;
        values.put(counter, v);
        return v;
    }

    /**
     * Loads a seed: each array becomes a table (or, for "relations", named pairs), each object a
     * named value.
     */
    public synchronized void load(String json) {
        JSONObject seed = JSON.parseObject(json);
        for (String name : seed.keySet()) {
            Object v = seed.get(name);
            if ("relations".equals(name)) {
                JSONObject rels = (JSONObject) v;
                for (String r : rels.keySet()) {
                    for (Object pair : rels.getJSONArray(r)) {
                        JSONArray p = (JSONArray) pair;
                        link(r, p.getString(0), p.getString(1));
                    }
                }
            } else if (v instanceof JSONArray) {
                for (Object o : (JSONArray) v) put(name, (JSONObject) o);
            } else {
                values.put(name, v);
            }
        }
    }

    public static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }
}
