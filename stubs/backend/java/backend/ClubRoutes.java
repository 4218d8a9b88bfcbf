/*
 * Replacement of the app's backend for runs and tests on this machine: the club routes
 * (ClubStoryApi, ClubMemberApi, ClubApplicationApi, ClubBlacklistApi). Clubs, members with roles
 * (1 owner, 2 admin, 3 member; ClubMemberRole), applications, invitations, the blacklist and the
 * story wall (videos posted to a club and announcements) live in the store.
 */
package backend;

import static backend.Api.csv;
import static backend.Api.more;
import static backend.Api.now;
import static backend.Api.obj;
import static backend.Api.page;

import backend.Backend.ApiError;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ClubRoutes {
    private ClubRoutes() {
    }

    private static final String C = "/imapi-node/api/v1/club";

    static void install(Api a) {
        Store s = a.store();
        Backend b = a.backend();

        a.on("GET", C + "/user/recommend", r -> {
            String me = r.meId();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : live(s)) {
                String id = c.getString("club_id");
                if (a.role(id, me) >= 1) continue;
                List<JSONObject> followees = new ArrayList<>();
                for (String f : s.rights("follows", me)) {
                    if (a.member(id, f) != null) followees.add(obj("nickname", s.get("users", f).getString("nick_name")));
                }
                out.add(obj("club_id", id, "title", c.getString("title"), "description", c.getString("description"),
                        "cover", c.getString("cover"), "member_count", a.members(id).size(),
                        "followee_count", followees.size(), "followees", followees));
            }
            out.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("followee_count")).reversed());
            return obj("total", out.size(), "list", out);
        });
        a.on("GET", C + "/user/story_wall", r -> {
            String me = r.meId();
            List<JSONObject> l = a.stories(st -> a.role(st.getString("club_id"), me) >= 1 && a.role(st.getString("club_id"), me) <= 3, me);
            return wall(l, r, r.i("limit", 20));
        });
        a.on("GET", C + "/category/{category_id}/story_wall", r -> {
            List<JSONObject> l = a.stories(st -> {
                JSONObject c = s.get("clubs", st.getString("club_id"));
                return c.getJSONArray("categoryIds") != null && c.getJSONArray("categoryIds").contains(r.v("category_id"))
                        && (c.getIntValue("type") == 0 || a.role(c.getString("club_id"), r.meId()) >= 1);
            }, r.meId());
            return wall(l, r, r.i("limit", 20));
        });
        a.on("GET", C + "/category/list", r -> {
            List<JSONObject> l = s.all("club_categories");
            return obj("total", l.size(), "has_more", more(l, r.i("page", 1), r.i("limit", 20)), "list", page(l, r.i("page", 1), r.i("limit", 20)));
        });
        a.on("GET", C + "/user/my_list", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : myClubs(a, me)) {
                JSONObject owner = s.get("users", c.getString("owner_id"));
                out.add(obj("club_id", c.getString("club_id"), "type", c.getIntValue("type"), "title", c.getString("title"),
                        "description", c.getString("description"), "cover", c.getString("cover"),
                        "member_count", a.members(c.getString("club_id")).size(), "create_time", c.getString("create_time"),
                        "owner", owner == null ? null : owner.getString("nick_name"), "is_owner", me.equals(c.getString("owner_id"))));
            }
            if (r.i("sort", 0) == 1) out.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("member_count")).reversed());
            int n = r.i("limit", 20);
            return obj("total", out.size(), "has_more", more(out, r.i("page", 1), n), "list", page(out, r.i("page", 1), n));
        });
        a.on("POST", C + "/operator/create", r -> {
            String me = r.me().getString("user_id");
            if (r.s("title") == null || r.s("title").trim().isEmpty()) throw new ApiError(100020, "title is required");
            String id = s.nextId();
            JSONObject c = obj("club_id", id, "owner_id", me, "create_time", String.valueOf(now()), "update_time", String.valueOf(now()),
                    "cover", b.baseUrl() + "/media/cover/club" + id + ".png", "deleted", 0, "status", 0);
            edit(c, r);
            s.put("clubs", c);
            s.put("members", obj("id", id + ":" + me, "club_id", id, "user_id", me, "member_role", 1, "create_time", now()));
            return a.club(c, me);
        });
        a.on("GET", C + "/info/basic", r -> a.club(a.need("clubs", r.s("club_id")), r.meId()));
        a.on("GET", C + "/info/stories", r -> {
            JSONObject c = a.need("clubs", r.s("club_id"));
            if (c.getIntValue("type") == 2 && a.role(c.getString("club_id"), r.meId()) < 1) throw new ApiError(100030, "private club");
            return wall(a.stories(st -> c.getString("club_id").equals(st.getString("club_id")), r.meId()), r, r.i("limit", 20));
        });
        a.on("POST", C + "/story/{club_id}/on_top", r -> {
            staff(a, r, r.v("club_id"));
            String sid = r.s("storyId") != null ? r.s("storyId") : r.s("story_id");
            JSONObject st = a.need("stories", sid);
            if (st.getIntValue("on_top") == 1) return obj("status", 1);
            for (JSONObject other : s.where("stories", "club_id", r.v("club_id"))) other.put("on_top", 0);
            st.put("on_top", 1);
            st.put("on_top_by", r.meId());
            return obj("status", 0);
        });
        a.on("DELETE", C + "/story/{club_id}/on_top/{story_id}", r -> {
            staff(a, r, r.v("club_id"));
            JSONObject st = a.need("stories", r.v("story_id"));
            if (st.getIntValue("on_top") != 1) return obj("status", -1);
            st.put("on_top", 0);
            return obj("status", 0);
        });
        a.on("POST", C + "/operator/update/{clubId}", r -> {
            staff(a, r, r.v("clubId"));
            JSONObject c = a.need("clubs", r.v("clubId"));
            edit(c, r);
            c.put("update_time", String.valueOf(now()));
            return true;
        });
        a.on("POST", C + "/story/{club_id}/announce/post", r -> {
            staff(a, r, r.v("club_id"));
            JSONObject st = s.put("stories", obj("club_id", r.v("club_id"), "content_type", 2, "text", r.s("text"),
                    "user_id", r.meId(), "create_time", now()));
            return obj("story_id", st.getString("story_id"), "club_id", r.v("club_id"), "text", st.getString("text"));
        });
        a.on("POST", C + "/story/{club_id}/announce/update", r -> {
            staff(a, r, r.v("club_id"));
            JSONObject st = a.need("stories", r.s("story_id"));
            st.put("text", r.s("text"));
            return obj("story_id", st.getString("story_id"), "club_id", r.v("club_id"), "text", st.getString("text"));
        });
        a.on("GET", C + "/story/user_clubs", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : myClubs(a, me)) out.add(a.club(c, me));
            return obj("clubs", out);
        });
        a.on("GET", C + "/rank/list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : live(s)) {
                out.add(obj("club_id", c.getString("club_id"), "title", c.getString("title"), "description", c.getString("description"),
                        "cover", c.getString("cover"), "member_count", a.members(c.getString("club_id")).size()));
            }
            out.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("member_count")).reversed());
            int n = r.i("limit", 20);
            return obj("total", out.size(), "has_more", more(out, r.i("page", 1), n), "list", page(out, r.i("page", 1), n));
        });
        a.on("GET", "/{club_id}/private/video/{recording_id}", r -> {
            JSONObject c = a.need("clubs", r.v("club_id"));
            a.need("videos", r.v("recording_id"));
            boolean allowed = c.getIntValue("type") != 2 || a.role(c.getString("club_id"), r.meId()) >= 1 && a.role(c.getString("club_id"), r.meId()) <= 3;
            return obj("status", allowed ? 0 : 1, "allowed", allowed, "club_id", c.getString("club_id"));
        });
        a.on("DELETE", C + "/story/{club_id}/delete", r -> {
            String me = r.me().getString("user_id");
            JSONObject st = r.s("story_id") != null ? s.get("stories", r.s("story_id"))
                    : s.first("stories", "recording_id", r.s("recording_id"));
            if (st == null) throw new ApiError(404, "story not found");
            int role = a.role(r.v("club_id"), me);
            if (!me.equals(st.getString("user_id")) && role != 1 && role != 2) throw new ApiError(403, "not allowed");
            s.remove("stories", st.getString("story_id"));
            JSONObject v = s.get("videos", st.getString("recording_id"));
            if (v != null) v.remove("club_id");
            return obj("status", 0, "story_id", st.getString("story_id"));
        });
        a.on("DELETE", C + "/user/{club_id}/quit", r -> {
            String me = r.me().getString("user_id");
            int role = a.role(r.v("club_id"), me);
            if (role == 1) throw new ApiError(100031, "the owner cannot quit");
            if (role < 1 || role > 3) throw new ApiError(100032, "not a member");
            s.remove("members", r.v("club_id") + ":" + me);
            return obj("status", 0, "club_id", r.v("club_id"));
        });
        a.on("GET", C + "/story/{club_id}/single/{story_id}", r -> {
            JSONObject st = s.get("stories", r.v("story_id"));
            if (st == null || !r.v("club_id").equals(st.getString("club_id"))) return obj("status", 1);
            return obj("status", 0, "story_info", a.story(st, r.meId()));
        });
        a.on("POST", C + "/operator/cover/{clubId}", r -> {
            staff(a, r, r.v("clubId"));
            return obj("upload_config", Routes.upload(b, "club_cover/" + r.v("clubId")));
        });
        a.on("POST", C + "/user/application/{club_id}", r -> {
            String me = r.me().getString("user_id");
            JSONObject c = a.need("clubs", r.v("club_id"));
            int role = a.role(c.getString("club_id"), me);
            if (role == 4) throw new ApiError(100033, "you are on this club's blacklist");
            if (role >= 1) return obj("status", 1, "joined", true);
            if (c.getIntValue("auto_verify") == 1) {
                join(s, c.getString("club_id"), me, null);
                b.chat.refresh(c.getString("owner_id"));
                return obj("status", 1, "joined", true);
            }
            JSONObject app = s.put("applications", obj("club_id", c.getString("club_id"), "user_id", me, "adjudge_status", 0,
                    "create_time", now(), "memo", r.s("memo")));
            b.chat.refresh(c.getString("owner_id"));
            return obj("status", 0, "joined", false, "application_id", app.getString("application_id"));
        });
        a.on("POST", C + "/operator/deleted/{clubId}", r -> {
            String me = r.me().getString("user_id");
            JSONObject c = a.need("clubs", r.v("clubId"));
            if (!me.equals(c.getString("owner_id"))) throw new ApiError(403, "only the owner can delete the club");
            c.put("deleted", 1);
            return a.club(c, me);
        });

        // ClubBlacklistApi, ClubApplicationApi
        a.on("GET", C + "/admin/{club_id}/blacklist", r -> {
            staff(a, r, r.v("club_id"));
            List<JSONObject> out = new ArrayList<>();
            for (String uid : s.rights("club_blacklist", r.v("club_id"))) {
                JSONObject m = a.clubMember(obj("club_id", r.v("club_id"), "user_id", uid, "member_role", 4,
                        "create_time", s.value("blacklisted_at:" + r.v("club_id") + ":" + uid)), r.meId());
                JSONObject by = s.get("users", (String) s.value("blacklisted_by:" + r.v("club_id") + ":" + uid));
                m.put("creator_name", by == null ? null : by.getString("nick_name"));
                out.add(m);
            }
            int n = r.i("limit", 20);
            return obj("list", page(out, r.i("page", 1), n), "has_more", more(out, r.i("page", 1), n));
        });
        a.on("DELETE", C + "/admin/{club_id}/blacklist/{user_id}", r -> {
            staff(a, r, r.v("club_id"));
            s.unlink("club_blacklist", r.v("club_id"), r.v("user_id"));
            return "ok";
        });
        a.on("GET", C + "/admin/{club_id}/application", r -> {
            staff(a, r, r.v("club_id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject app : s.where("applications", x -> r.v("club_id").equals(x.getString("club_id")) && x.getIntValue("adjudge_status") == 0)) {
                out.add(a.clubMember(app, r.meId()));
            }
            return obj("data", page(out, r.i("page", 1), 20), "has_more", more(out, r.i("page", 1), 20));
        });
        a.on("POST", C + "/admin/{club_id}/application/{application_id}", r -> {
            staff(a, r, r.v("club_id"));
            JSONObject app = a.need("applications", r.v("application_id"));
            app.put("adjudge_status", 1);
            app.put("adjudge_time", now());
            join(s, r.v("club_id"), app.getString("user_id"), null);
            String title = a.need("clubs", r.v("club_id")).getString("title");
            b.chat.clubNotice(r.meId(), app.getString("user_id"), "Your application to join " + title + " was approved.",
                    "Open " + title, "moyin://clubHome?clubID=" + r.v("club_id"));
            return obj("status", 0, "application_id", app.getString("application_id"));
        });
        a.on("DELETE", C + "/admin/{club_id}/application/{application_id}", r -> {
            staff(a, r, r.v("club_id"));
            JSONObject app = a.need("applications", r.v("application_id"));
            app.put("adjudge_status", 2);
            app.put("adjudge_time", now());
            if (r.i("black_list", 0) == 1) blacklist(s, r, app.getString("user_id"));
            String title = a.need("clubs", r.v("club_id")).getString("title");
            b.chat.clubNotice(r.meId(), app.getString("user_id"), "Your application to join " + title + " was not approved.",
                    "See " + title, "moyin://clubHome?clubID=" + r.v("club_id"));
            return obj("status", 0, "application_id", app.getString("application_id"));
        });

        // ClubMemberApi
        a.on("POST", C + "/admin/{club_id}/cancel_staff", r -> {
            String me = r.me().getString("user_id");
            JSONObject m = a.member(r.v("club_id"), me);
            if (m == null || m.getIntValue("member_role") != 2) return obj("status", -1, "message", "not an admin");
            m.put("member_role", 3);
            return obj("status", 0, "message", "");
        });
        a.on("GET", C + "/operator/{club_id}/members", r -> {
            a.need("clubs", r.v("club_id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : a.members(r.v("club_id"))) out.add(a.clubMember(m, r.meId()));
            return obj("data", page(out, r.i("page", 1), 20), "has_more", more(out, r.i("page", 1), 20));
        });
        a.on("GET", C + "/user/invitation/recommend", r -> {
            String me = r.me().getString("user_id");
            String club = r.s("club_id");
            int p = r.i("page", 1), n = r.i("limit", 20);
            List<String> followers = s.lefts("follows", me), followees = s.rights("follows", me);
            List<String> friends = new ArrayList<>(followees);
            friends.retainAll(followers);
            return obj("friend", invitees(a, club, friends, p, n), "follower", invitees(a, club, followers, p, n),
                    "followee", invitees(a, club, followees, p, n));
        });
        a.on("GET", C + "/user/invitation/recommend/search", r -> {
            String me = r.me().getString("user_id");
            List<String> ids = new ArrayList<>();
            for (JSONObject u : s.where("users", x -> Api.contains(x.getString("nick_name"), r.s("q")))) {
                if (!u.getString("user_id").equals(me)) ids.add(u.getString("user_id"));
            }
            return invitees(a, r.s("club_id"), ids, r.i("page", 1), r.i("limit", 20));
        });
        a.on("POST", C + "/user/invitation/{club_id}", r -> {
            String me = r.me().getString("user_id");
            JSONObject c = a.need("clubs", r.v("club_id"));
            if (a.role(c.getString("club_id"), me) < 1 || a.role(c.getString("club_id"), me) > 3) throw new ApiError(403, "not a member");
            String to = r.s("user_id");
            a.need("users", to);
            JSONObject inv = s.put("invitations", obj("club_id", c.getString("club_id"), "user_id", to, "invite_by", me,
                    "status", 1, "create_time", now()));
            b.chat.clubInvitation(me, to, c, inv.getString("invitation_id"));
            return obj("status", 0, "invitation_id", inv.getString("invitation_id"), "invitation_status", 1);
        });
        a.on("POST", C + "/admin/{club_id}/invitation/{invitation_id}", r -> {
            JSONObject inv = a.need("invitations", r.v("invitation_id"));
            if (r.me().getString("user_id").equals(inv.getString("user_id"))) {
                // the invitee accepts (ClubInvitationInfo): he joins (0); one no longer pending has expired (-2)
                if (inv.getIntValue("status") != 1) return obj("status", -2);
                join(s, inv.getString("club_id"), inv.getString("user_id"), inv.getString("invite_by"));
                return obj("status", 0);
            }
            staff(a, r, r.v("club_id"));
            inv.put("status", 1);
            b.chat.clubInvitation(r.meId(), inv.getString("user_id"), a.need("clubs", r.v("club_id")), inv.getString("invitation_id"));
            return inv;
        });
        a.on("DELETE", C + "/admin/{club_id}/invitation/{invitation_id}", r -> {
            JSONObject inv = a.need("invitations", r.v("invitation_id"));
            if (r.me().getString("user_id").equals(inv.getString("user_id"))) {
                // the invitee declines (3): 0 done, -2 no longer pending
                if (inv.getIntValue("status") != 1) return obj("status", -2);
                inv.put("status", 3);
                return obj("status", 0);
            }
            staff(a, r, r.v("club_id"));
            inv.put("status", 0);
            return inv;
        });
        a.on("DELETE", C + "/admin/{club_id}/members/{user_id}", r -> {
            int mine = staff(a, r, r.v("club_id"));
            int theirs = a.role(r.v("club_id"), r.v("user_id"));
            if (theirs == 1 || theirs <= mine && mine != 1) throw new ApiError(403, "not allowed");
            s.remove("members", r.v("club_id") + ":" + r.v("user_id"));
            if (r.i("black_list", 0) == 1) blacklist(s, r, r.v("user_id"));
            return obj("status", 0);
        });
        a.on("POST", C + "/admin/{club_id}/members", r -> {
            if (a.role(r.v("club_id"), r.me().getString("user_id")) != 1) return obj("error_code", 2);
            JSONObject m = a.member(r.v("club_id"), r.s("operated_user_id"));
            if (m == null || r.s("operated_user_id") == null) return obj("error_code", 1);
            m.put("member_role", r.i("set_staff", 0) == 1 ? 2 : 3);
            return obj("error_code", 0);
        });
        a.on("GET", C + "/admin/{club_id}/application_count", r -> {
            staff(a, r, r.v("club_id"));
            return obj("count", s.where("applications", x -> r.v("club_id").equals(x.getString("club_id")) && x.getIntValue("adjudge_status") == 0).size());
        });
    }

    static List<JSONObject> live(Store s) {
        return s.where("clubs", c -> c.getIntValue("deleted") == 0);
    }

    static List<JSONObject> myClubs(Api a, String me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : live(a.store())) {
            int role = a.role(c.getString("club_id"), me);
            if (role >= 1 && role <= 3) out.add(c);
        }
        return out;
    }

    static JSONObject wall(List<JSONObject> l, Req r, int n) {
        return obj("total", l.size(), "has_more", more(l, r.i("page", 1), n), "stories", page(l, r.i("page", 1), n));
    }

    /** The caller's role in the club; only the owner (1) and admins (2) pass. */
    static int staff(Api a, Req r, String clubId) {
        a.need("clubs", clubId);
        int role = a.role(clubId, r.me().getString("user_id"));
        if (role != 1 && role != 2) throw new ApiError(403, "club staff only");
        return role;
    }

    static void edit(JSONObject c, Req r) {
        for (String k : new String[]{"title", "description", "tags", "categoryIds", "type", "auto_verify", "categories"}) {
            if (r.params.containsKey(k)) c.put(k, r.params.get(k));
        }
        if (c.getJSONArray("categoryIds") == null && r.params.get("categories") != null) c.put("categoryIds", r.params.get("categories"));
    }

    static void join(Store s, String club, String uid, String by) {
        if (s.get("members", club + ":" + uid) == null) {
            s.put("members", obj("id", club + ":" + uid, "club_id", club, "user_id", uid, "member_role", 3, "create_time", now(), "invite_by", by));
        }
        for (JSONObject inv : s.where("invitations", x -> club.equals(x.getString("club_id")) && uid.equals(x.getString("user_id"))
                && x.getIntValue("status") == 1)) inv.put("status", 2);
    }

    static void blacklist(Store s, Req r, String uid) {
        s.link("club_blacklist", r.v("club_id"), uid);
        s.value("blacklisted_by:" + r.v("club_id") + ":" + uid, r.meId());
        s.value("blacklisted_at:" + r.v("club_id") + ":" + uid, now());
    }

    static JSONObject invitees(Api a, String club, List<String> ids, int p, int n) {
        Store s = a.store();
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject u = s.get("users", id);
            if (u == null) continue;
            int status = a.role(club, id) >= 1 && a.role(club, id) <= 3 ? 2
                    : s.where("invitations", x -> club.equals(x.getString("club_id")) && id.equals(x.getString("user_id"))
                    && x.getIntValue("status") == 1).isEmpty() ? 0 : 1;
            out.add(obj("user_id", id, "nick_name", u.getString("nick_name"), "avatar", u.getString("avatar"), "invitation_status", status));
        }
        return obj("has_more", more(out, p, n), "list", page(out, p, n));
    }

    static List<String> ids(String v) {
        return csv(v);
    }
}
