/*
 * Replacement of the app's backend for runs and tests on this machine: the routes, one line (or a
 * few) per path of the app's Retrofit interfaces, grouped by interface. Paths of interfaces that
 * the tree is still missing (SystemConfigApi, PersonalApi, SettingApi, ...) are marked "missing
 * interface" and listed in stubs/backend/README.md: write those interfaces against these paths.
 */
package backend;

import static backend.Api.csv;
import static backend.Api.more;
import static backend.Api.now;
import static backend.Api.obj;
import static backend.Api.page;
import static backend.Api.paged;
import static backend.Api.today;

import backend.Backend.ApiError;
import backend.Backend.Req;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Routes {
    private Routes() {
    }

    private static final String N = "/imapi-node/api/v1";

    static void install(Api a) {
        Store s = a.store();
        Backend b = a.backend();

        // ---------------------------------------------------------------- LoginApi, ProfileApi, AccountBindApi, AvatarApi
        a.on("POST", "/mobile/code", r -> {
            String mobile = r.s("mobile");
            if (mobile == null || mobile.isEmpty()) throw new ApiError(100001, "mobile is required");
            String code = a.code6();
            s.put("codes", obj("mobile", mobile, "code", code, "type", r.s("type")));
            // The code is only written to this backend's log, for whoever runs it to read, and
            // nothing is sent to the phone, unlike the real service, which delivers it by SMS.
            Backend.log("SMS code for " + mobile + ": " + code);
            return obj();
        });
        a.on("POST", "/login", r -> {
            String mobile = r.s("mobile");
            checkCode(s, mobile, r.s("auth_code"));
            JSONObject u = s.first("users", "mobile", mobile);
            boolean first = u == null;
            if (first) {
                String id = s.nextId();
                u = s.put("users", obj("user_id", id, "moyin_id", String.format("%07d", Long.parseLong(id)), "nick_name", "user" + id,
                        "avatar", b.baseUrl() + "/media/avatar/" + id + ".png", "mobile", mobile,
                        "gender", 0, "signature", "", "create_time", now(), "registered_at", now()));
            }
            return login(a, u, first);
        });
        a.on("POST", "/sns/restore", r -> {
            JSONObject sns = s.first("sns", "key", r.s("type") + ":" + r.s("token"));
            if (sns == null) throw new ApiError(100003, "account not found");
            JSONObject owner = s.first("users", "mobile", r.s("mobile"));
            if (owner != null && !owner.getString("user_id").equals(sns.getString("user_id"))) {
                throw new ApiError(100012, "mobile already bound");
            }
            JSONObject u = s.get("users", sns.getString("user_id"));
            u.put("mobile", r.s("mobile"));
            return login(a, u, false);
        });
        a.on("POST", "logout", r -> {
            s.remove("sessions", r.headers.get("user-token"));
            return "ok";
        });
        a.on("GET", "/banner", r -> obj("banner", s.where("login_banners", x -> r.s("location") == null
                || r.s("location").equals(x.getString("location")))));
        a.on("POST", "user/profile", r -> {
            JSONObject me = r.me();
            for (String k : r.params.keySet()) {
                if (!k.equals("user_id") && !k.equals("mobile")) me.put(k, r.params.get(k));
            }
            // the app sends the picked region's code and shows what the server answers: its name
            JSONObject region = s.get("regions", me.getString("region"));
            if (region != null) me.put("region", region.getString("name"));
            return JSON.toJSONString(a.user(me.getString("user_id"), me.getString("user_id")));
        });
        a.on("POST", "sns/bind", r -> {
            JSONObject me = r.me();
            String key = r.s("type") + ":" + (r.s("token") != null ? r.s("token") : r.s("open_id"));
            s.put("sns", obj("id", key, "key", key, "user_id", me.getString("user_id"), "fields", r.params));
            return "ok";
        });
        a.on("POST", "sns/unbind", r -> {
            String me = r.me().getString("user_id");
            for (JSONObject x : s.where("sns", "user_id", me)) {
                if (r.s("type") == null || x.getString("key").startsWith(r.s("type") + ":")) s.remove("sns", x.getString("id"));
            }
            return "ok";
        });
        a.on("POST", "/user/mobile/binding", r -> {
            JSONObject me = r.me();
            checkCode(s, r.s("mobile"), r.s("code"));
            JSONObject owner = s.first("users", "mobile", r.s("mobile"));
            if (owner != null && owner != me) throw new ApiError(100012, "mobile already bound");
            me.put("mobile", r.s("mobile"));
            a.did(me.getString("user_id"), "bind_mobile");
            return obj();
        });
        a.on("POST", "/jalmevia/user/unbind", r -> {
            JSONObject me = r.me();
            if (!r.s("mobile").equals(me.getString("mobile"))) throw new ApiError(100003, "mobile not bound to this account");
            checkCode(s, r.s("mobile"), r.s("code"));
            me.remove("mobile");
            return obj();
        });
        a.on("POST", "/user/avatar", r -> {
            // the storage's signed PUT: the avatar's content type and cache header come with it
            JSONObject up = upload(b, "avatar/" + r.me().getString("user_id"));
            up.put("headers", obj("Content-Type", "image/jpeg", "Cache-Control", "public, max-age=86400"));
            return obj("upload_config", up);
        });

        // ---------------------------------------------------------------- InterestApi
        a.on("GET", N + "/user/interest/options", r -> obj("options", s.where("interests",
                x -> x.getString("gender") == null || r.i("gender", -1) < 0 || x.getIntValue("gender") == r.i("gender", -1)
                        || x.getIntValue("gender") == 0)));
        a.on("POST", N + "/user/interest", r -> {
            JSONObject me = r.me();
            me.put("interest_ids", csv(r.s("interest_ids")));
            return obj();
        });
        a.on("GET", N + "/user/interest", r -> {
            List<JSONObject> out = new ArrayList<>();
            JSONArray ids = r.me().getJSONArray("interest_ids");
            if (ids != null) for (Object id : ids) out.add(obj("interest_id", Integer.parseInt(String.valueOf(id))));
            return obj("result", out);
        });

        // ---------------------------------------------------------------- VideoApi
        a.on("GET", "/recording/{recording_id}", r -> a.video(a.need("videos", r.v("recording_id")), r.meId()));
        a.on("POST", "/recordings", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (String id : csv(r.s("recordings"))) {
                JSONObject v = s.get("videos", id);
                if (v != null && v.getIntValue("deleted") == 0) out.add(a.video(v, r.meId()));
            }
            return out;
        });
        a.on("POST", "/recording/{recordingID}/view", r -> {
            a.need("videos", r.v("recordingID"));
            s.add("views:" + r.v("recordingID"), 1);
            if (!r.meId().isEmpty()) {
                a.did(r.meId(), "watch");
                s.link("watched", r.meId(), r.v("recordingID"));
            }
            return obj();
        });
        a.on("POST", "/recording_advertising/{ad_id}/click", r -> {
            s.put("ad_clicks", obj("ad_id", r.v("ad_id"), "recording_id", r.s("recording_id"), "user_id", r.meId(), "time", now()));
            return obj();
        });
        a.on("POST", "/like/{recording_id}", r -> favor(a, r, true));
        a.on("POST", "/unlike/{recording_id}", r -> favor(a, r, false));
        a.on("POST", "/report/{recording_id}/video", r -> report(s, r, "video", r.v("recording_id")));
        a.on("POST", "/home", r -> {
            String me = r.meId();
            int page = r.i("page", 1);
            int size = r.i("page_size", 10);
            int category = r.i("category", 0);
            List<JSONObject> l = a.videos(v -> !s.has("dislikes", me, v.getString("recording_id"))
                    && (category <= 0 || v.getIntValue("category_id") == category), me);
            return a.videoViews(page(l, page, size), me);
        });
        a.on("GET", "/template/video", r -> {
            int category = r.i("category", 0);
            List<JSONObject> l = a.videos(v -> v.getJSONObject("template_info") != null
                    && (category <= 0 || v.getJSONObject("template_info").getIntValue("category_id") == category), r.meId());
            return obj("template_category", s.all("template_categories"), "recordings",
                    a.videoViews(page(l, r.i("page", 1), 20), r.meId()), "has_more", more(l, r.i("page", 1), 20));
        });
        a.on("GET", "/recording/action_log", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : s.where("action_log", "recording_id", r.s("recording_id"))) {
                out.add(obj("time", Api.pretty(x.getLongValue("time")), "action", x.getString("action")));
            }
            return obj("action_log", out);
        });
        a.on("GET", "/recording/{recording_id}/tail_log", r -> obj("logs", s.where("tail_log", "recording_id", r.v("recording_id"))));
        a.on("DELETE", "/recording/{recording_id}", r -> {
            JSONObject v = a.need("videos", r.v("recording_id"));
            if (!v.getString("user_id").equals(r.me().getString("user_id"))) throw new ApiError(403, "not your recording");
            v.put("deleted", 1);
            for (JSONObject st : s.where("stories", "recording_id", v.getString("recording_id"))) s.remove("stories", st.getString("story_id"));
            return obj();
        });
        a.on("DELETE", "/recording/{recording_id}/{topic_id}/tail", r -> tail(a, r, false));
        a.on("POST", "/recording/{recording_id}/{topic_id}/tail", r -> tail(a, r, true));
        a.on("POST", "/recording/{recording_id}", r -> {
            JSONObject v = a.need("videos", r.v("recording_id"));
            if (!v.getString("user_id").equals(r.me().getString("user_id"))) throw new ApiError(403, "not your recording");
            for (String k : r.params.keySet()) if (!k.equals("recording_id") && !k.equals("user_id")) v.put(k, r.params.get(k));
            return obj();
        });
        a.on("POST", N + "/recording/dislike/type", r -> {
            s.link("dislikes", r.me().getString("user_id"), r.s("recording_id"));
            return obj();
        });

        // ---------------------------------------------------------------- CommentApi, CommentRewardService
        a.on("GET", N + "/comment/{recording_id}/{comment_id}", r -> {
            // a comment's detail: the comment first, then its replies
            JSONObject c = a.need("comments", r.v("comment_id"));
            List<JSONObject> data = new ArrayList<>(List.of(a.comment(c, r.meId())));
            for (JSONObject reply : s.where("comments", "parent_comment_id", c.getString("id"))) data.add(a.comment(reply, r.meId()));
            return obj("data", data, "on_top", List.of(), "total", data.size(), "offset", data.size(), "has_more", false);
        });
        a.on("GET", N + "/comment/{recording_id}", r -> {
            JSONObject v = a.need("videos", r.v("recording_id"));
            return comments(a, r, "r:" + v.getString("recording_id"), v);
        });
        a.on("POST", "recording/{recording_id}/comment", r -> {
            JSONObject v = a.need("videos", r.v("recording_id"));
            JSONObject c = postComment(a, r, "r:" + v.getString("recording_id"));
            if (c.containsKey("warning")) return c;
            c.put("recording_id", v.getString("recording_id"));
            b.chat.refresh(v.getString("user_id"));
            return a.comment(c, r.meId());
        });
        a.on("DELETE", "recording/{recording_id}/comment/{comment_id}", r -> deleteComment(a, r));
        a.on("GET", "/comment/{recording_id}/{comment_id}/{type}/like", r -> {
            String me = r.me().getString("user_id");
            a.need("comments", r.v("comment_id"));
            if ("1".equals(r.v("type"))) {
                s.link("comment_likes", me, r.v("comment_id"));
                s.value("liked_at:comment_likes:" + me + ":" + r.v("comment_id"), now());
            } else s.unlink("comment_likes", me, r.v("comment_id"));
            return "ok";
        });
        a.on("POST", "/report/{comment_id}/comment", r -> report(s, r, "comment", r.v("comment_id")));
        a.on("POST", N + "/comment/hide", r -> hide(a, r, true));
        a.on("POST", N + "/comment/unhide", r -> hide(a, r, false));
        a.on("GET", N + "/club/comment/{club_id}/{story_id}/announce", r -> comments(a, r, "s:" + a.need("stories", r.v("story_id")).getString("story_id"), null));
        a.on("GET", N + "/club/comment/{story_id}/{comment_id}/announce/detail", r -> {
            JSONObject c = a.need("comments", r.v("comment_id"));
            return obj("data", List.of(a.comment(c, r.meId())), "on_top", List.of(), "total", 1, "offset", 0, "has_more", false);
        });
        a.on("POST", N + "/club/comment/{club_id}/{story_id}/announce", r -> {
            JSONObject st = a.need("stories", r.v("story_id"));
            JSONObject c = postComment(a, r, "s:" + st.getString("story_id"));
            if (c.containsKey("warning")) return c;
            c.put("story_id", st.getString("story_id"));
            b.chat.refresh(st.getString("user_id"));
            return a.comment(c, r.meId());
        });
        a.on("DELETE", N + "/club/comment/{story_id}/{comment_id}/announce", r -> deleteComment(a, r));
        a.on("PUT", N + "/club/comment/{story_id}/{comment_id}/announce/like", r -> {
            String me = r.me().getString("user_id");
            a.need("comments", r.v("comment_id"));
            if (r.i("type", 1) == 1) {
                s.link("comment_likes", me, r.v("comment_id"));
                s.value("liked_at:comment_likes:" + me + ":" + r.v("comment_id"), now());
            } else s.unlink("comment_likes", me, r.v("comment_id"));
            return "ok";
        });
        a.on("POST", N + "/club/comment/announce/hide", r -> hide(a, r, true));
        a.on("POST", N + "/club/comment/announce/unhide", r -> hide(a, r, false));
        a.on("GET", "/comment/tag", r -> s.all("comment_tags"));
        a.on("POST", "/comment/god", r -> {
            r.me();
            JSONObject c = a.need("comments", r.s("comment_id"));
            JSONObject tag = a.need("comment_tags", r.s("comment_tag_id"));
            // the reward's tag image stays the comment's god badge (is_god, a picture the comment rows load)
            c.put("is_god", tag.getString("tag_img"));
            return obj("result", true, "tag_img", tag.getString("tag_img"));
        });

        // ---------------------------------------------------------------- FollowApi, RecommendApi, RecordApi.getFriends
        a.on("POST", "follow/{user_id}", r -> {
            String me = r.me().getString("user_id");
            a.need("users", r.v("user_id"));
            if (me.equals(r.v("user_id"))) throw new ApiError(100010, "cannot follow yourself");
            s.link("follows", me, r.v("user_id"));
            s.value("follow_time:" + me + ":" + r.v("user_id"), Api.now());
            a.did(me, "follow");
            b.chat.refresh(r.v("user_id"));
            return "ok";
        });
        a.on("POST", "unfollow/{user_id}", r -> {
            s.unlink("follows", r.me().getString("user_id"), r.v("user_id"));
            return "ok";
        });
        a.on("GET", N + "/user/follow/suggestions", r -> {
            String me = r.meId();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : s.all("users")) {
                String id = u.getString("user_id");
                if (id.equals(me) || id.equals(r.s("author_id")) || s.has("follows", me, id)) continue;
                JSONObject v = a.user(id, me);
                out.add(obj("user_id", id, "avatar", v.getString("avatar"), "nick_name", v.getString("nick_name"),
                        "reason", s.has("follows", r.s("author_id"), id) ? "followed by the author" : "popular",
                        "followed", false, "follower_count", v.getIntValue("follower_count"),
                        "recording_count", v.getIntValue("user_recording_count")));
            }
            return obj("users", out);
        });
        a.on("POST", "/user/contacts/import", r -> {
            String me = r.me().getString("user_id");
            Object raw = r.params.get("contacts");
            JSONArray list = raw instanceof String && ((String) raw).trim().startsWith("[") ? JSON.parseArray((String) raw) : a.array(raw);
            for (Object o : list) {
                JSONObject c = o instanceof JSONObject ? (JSONObject) o : obj("mobile", String.valueOf(o));
                String mobile = c.getString("mobile") != null ? c.getString("mobile") : c.getString("phone");
                s.put("contacts", obj("id", me + ":" + mobile, "owner", me, "mobile", mobile,
                        "name", c.getString("name") != null ? c.getString("name") : c.getString("contacts_name")));
            }
            return "ok";
        });
        a.on("GET", "/user/contacts/list", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : s.where("contacts", "owner", me)) {
                JSONObject u = s.first("users", "mobile", c.getString("mobile"));
                if (u == null) continue;
                JSONObject v = a.user(u.getString("user_id"), me);
                out.add(obj("user_id", Long.parseLong(u.getString("user_id")), "has_im", true, "nick_name", v.getString("nick_name"),
                        "avatar", v.getString("avatar"), "contacts_name", c.getString("name"), "followed", v.getBooleanValue("followed")));
            }
            return obj("data", page(out, r.i("page", 1), r.i("page_size", 20)), "total", out.size(),
                    "has_more", more(out, r.i("page", 1), r.i("page_size", 20)));
        });
        a.on("GET", "/user/contact", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> recent = a.users(b.chat.contacts(me), me);
            List<JSONObject> followees = a.users(s.rights("follows", me), me);
            return obj("recent_contact", r.i("page", 1) <= 1 ? recent : List.of(), "followee_info",
                    paged("followees", followees, r.i("page", 1), r.i("page_size", 20)));
        });

        // ---------------------------------------------------------------- SearchApi
        a.on("GET", "/search/user", r -> paged("results", searchUsers(a, r), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/search/recording", r -> paged("results", searchVideos(a, r), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/search/club", r -> paged("results", searchClubs(a, r), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/search/topic", r -> paged("results", searchTopics(a, r), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/search/song", r -> paged("results", searchSongs(a, r), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/search/all", r -> {
            int p = r.i("page", 1), n = r.i("page_size", 10);
            List<JSONObject> u = searchUsers(a, r), v = searchVideos(a, r), c = searchClubs(a, r), t = searchTopics(a, r), g = searchSongs(a, r);
            return obj("user", page(u, p, n), "recording", page(v, p, n), "club", page(c, p, n), "topic", page(t, p, n),
                    "song", page(g, p, n), "total", u.size() + v.size() + c.size() + t.size() + g.size(),
                    "has_more", more(u, p, n) || more(v, p, n) || more(c, p, n) || more(t, p, n) || more(g, p, n));
        });
        a.on("GET", "/v2/search/trending-topic", r -> {
            List<JSONObject> t = new ArrayList<>();
            for (JSONObject x : s.all("topics")) t.add(a.topic(x));
            t.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("total")).reversed());
            return obj("results", t);
        });

        // ---------------------------------------------------------------- TopicApi, RecordApi
        a.on("GET", "/song/{song_id}/details", r -> {
            JSONObject g = a.need("songs", r.v("song_id"));
            return obj("song", obj("song_id", g.getLongValue("id"), "total", a.videos(v -> g.getString("id").equals(v.getString("song_id")), r.meId()).size(),
                    "song_name", g.getString("name"), "singer_id", g.getIntValue("singer_id"), "singer_name", g.getString("singer"),
                    "is_favorite", s.has("song_favorites", r.meId(), g.getString("id")), "song_cover", g.getString("cover"), "song_url", g.getString("url")));
        });
        a.on("GET", "/faceu/{faceu_id}/details", r -> {
            JSONObject f = a.need("props", r.v("faceu_id"));
            return obj("faceu", obj("faceu_id", f.getIntValue("id"), "total", a.videos(v -> f.getString("id").equals(v.getString("faceu_id")), r.meId()).size(),
                    "faceu_name", f.getString("description"), "faceu_description", f.getString("description"), "faceu_thumbnail", f.getString("thumbnail")));
        });
        a.on("GET", "/topic/{topic_id}/details", r -> {
            JSONObject t = a.topic(a.need("topics", r.v("topic_id")));
            JSONObject song = s.get("songs", t.getString("song_id"));
            JSONObject author = s.get("users", t.getString("user_id"));
            return obj("topic", obj("topic_id", t.getLongValue("id"), "total", t.getLongValue("total"), "faceu_id", t.getIntValue("faceu_id"),
                    "song_id", t.getString("song_id"), "song_name", song == null ? null : song.getString("name"),
                    "song_cover", song == null ? null : song.getString("cover"), "song_url", song == null ? null : song.getString("url"),
                    "topic_name", t.getString("name"), "topic_description", t.getString("description"), "topic_cover", t.getString("tag_cover_url"),
                    "tag_cover_url", t.getString("tag_cover_url"), "topic_author", author == null ? null : author.getString("nick_name"),
                    "topic_author_avatar", author == null ? null : author.getString("avatar")));
        });
        a.on("GET", "/topic/{topic_id}/recordings", r -> {
            JSONObject t = a.need("topics", r.v("topic_id"));
            String id = t.getString("id");
            List<JSONObject> l = a.videoViews(a.videos(v -> id.equals(v.getString("topic_id")) || csv(v.getString("topic_ids")).contains(id), r.meId()), r.meId());
            if (r.i("sortBy", 0) == 1) Api.sortHot(l);
            int n = r.i("page_size", 20);
            return obj("total", l.size(), "has_more", more(l, r.i("page", 1), n), "topic_info", a.topic(t), "recordings_info", page(l, r.i("page", 1), n));
        });
        a.on("GET", "/song/{song_id}/recordings", r -> {
            JSONObject g = a.need("songs", r.v("song_id"));
            List<JSONObject> l = a.videoViews(a.videos(v -> g.getString("id").equals(v.getString("song_id")), r.meId()), r.meId());
            if (r.i("sortBy", 0) == 1) Api.sortHot(l);
            int n = r.i("page_size", 20);
            return obj("total", l.size(), "has_more", more(l, r.i("page", 1), n), "song_info", g, "recordings_info", page(l, r.i("page", 1), n));
        });
        a.on("GET", "/faceu/{faceu_id}/recordings", r -> {
            List<JSONObject> l = a.videoViews(a.videos(v -> r.v("faceu_id").equals(v.getString("faceu_id")), r.meId()), r.meId());
            if (r.i("sortBy", 0) == 1) Api.sortHot(l);
            return obj("has_more", more(l, r.i("page", 1), 20), "recording_info", page(l, r.i("page", 1), 20));
        });
        a.on("GET", "/topics", r -> {
            // the topics a user can pick; those of the song (song_id) first
            List<JSONObject> t = new ArrayList<>();
            for (JSONObject x : s.all("topics")) if (r.s("song_id") != null && r.s("song_id").equals(x.getString("song_id"))) t.add(a.topic(x));
            for (JSONObject x : s.all("topics")) if (r.s("song_id") == null || !r.s("song_id").equals(x.getString("song_id"))) t.add(a.topic(x));
            return obj("topics", page(t, r.i("page", 1), 20), "has_more", more(t, r.i("page", 1), 20));
        });
        a.on("GET", "/template/shoot_tour", r -> obj("shoot_tour", s.all("shoot_tour")));
        a.on("GET", "/faceu/sorted", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : s.all("prop_groups")) {
                List<JSONObject> list = new ArrayList<>();
                for (String id : csv(String.join(",", g.getJSONArray("ids").toJavaList(String.class)))) if (s.get("props", id) != null) list.add(s.get("props", id));
                out.add(obj("title", g.getString("title"), "list", list));
            }
            return out;
        });
        a.on("GET", "/faceu/{faceu_id}", r -> List.of(a.need("props", r.v("faceu_id"))));
        a.on("POST", "/faceu/used/{resource_id}", r -> {
            s.add("prop_used:" + r.v("resource_id"), 1);
            return obj();
        });
        a.on("POST", "/recording", r -> {
            JSONObject me = r.me();
            String id = s.nextId();
            JSONObject v = obj("recording_id", id, "user_id", me.getString("user_id"), "description", r.s("description"),
                    "topic_id", r.s("topic_id"), "topic_ids", r.s("topic_ids"), "song_id", r.s("song_id"), "place_id", r.s("place_id"),
                    "club_id", r.s("club_id"), "faceu_id", r.s("faceu_id"), "privacy_type", r.i("privacy_type", 0),
                    "subtitle_info", r.s("subtitle_info"), "mentions", a.array(r.params.get("mentions")),
                    "width", r.i("width", 720), "height", r.i("height", 1280), "status", 1, "create_time", now(),
                    "static_cover_url", b.baseUrl() + "/media/cover/" + id + ".png",
                    "dynamic_cover_url", b.baseUrl() + "/media/cover/" + id + ".png",
                    "video_url", b.baseUrl() + "/media/video/" + id + ".mp4");
            s.put("videos", v);
            if (v.getString("club_id") != null && a.role(v.getString("club_id"), me.getString("user_id")) >= 1) {
                s.put("stories", obj("club_id", v.getString("club_id"), "content_type", 0, "recording_id", id,
                        "user_id", me.getString("user_id"), "create_time", now()));
            }
            a.did(me.getString("user_id"), "upload");
            b.chat.uploaded(me.getString("user_id"), id);
            JSONObject upload = upload(b, "recording/" + id);
            upload.put("play_url", v.getString("video_url"));
            return obj("video_upload_type", 0, "recording", obj("id", id, "user_id", v.getString("user_id"), "url", v.getString("video_url"),
                    "topic_id", v.getString("topic_id"), "song_id", v.getString("song_id"), "description", v.getString("description"),
                    "static_cover_url", v.getString("static_cover_url"), "dynamic_cover_url", v.getString("dynamic_cover_url"),
                    "status", 1, "deleted", 0), "upload_config", upload);
        });
        a.on("POST", "/recording/{recording_id}/stat", r -> {
            JSONObject v = a.need("videos", r.v("recording_id"));
            if (r.s("video_url") != null) v.put("video_url", r.s("video_url"));
            if (r.s("video_id") != null) v.put("vid", r.s("video_id"));
            v.put("status", 2);
            return obj();
        });

        // ---------------------------------------------------------------- PlaceApi
        a.on("GET", N + "/geography/nearby/places", r -> obj("places", places(a, r, null)));
        a.on("GET", N + "/geography/keyword/places", r -> obj("places", places(a, r, r.s("keyword"))));
        a.on("GET", N + "/geography/collections", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> l = new ArrayList<>();
            for (String id : Store.reversed(s.rights("place_collections", me))) if (s.get("places", id) != null) l.add(place(a, s.get("places", id), r));
            return obj("collections", page(l, r.i("page", 1), r.i("page_size", 20)), "has_more", more(l, r.i("page", 1), r.i("page_size", 20)));
        });
        a.on("GET", N + "/geography/{placeId}/recordings", r -> {
            JSONObject p = a.need("places", r.v("placeId"));
            List<JSONObject> l = a.videoViews(a.videos(v -> p.getString("place_id").equals(v.getString("place_id")), r.meId()), r.meId());
            if (r.i("sortBy", 0) == 1) Api.sortHot(l);
            int n = r.i("page_size", 20);
            JSONObject top = l.isEmpty() ? null : l.get(0);
            return obj("recordings_info", page(l, r.i("page", 1), n), "has_more", more(l, r.i("page", 1), n), "has_top", top != null,
                    "top_static_cover_url", top == null ? null : top.getString("static_cover_url"),
                    "top_dynamic_cover_url", top == null ? null : top.getString("dynamic_cover_url"));
        });
        a.on("GET", N + "/geography/detail/{placeId}", r -> {
            JSONObject p = place(a, a.need("places", r.v("placeId")), r);
            p.put("collected", s.has("place_collections", r.meId(), r.v("placeId")));
            p.put("banners", s.where("place_banners", "place_id", r.v("placeId")));
            return p;
        });
        a.on("POST", N + "/geography/collection/{placeId}", r -> {
            a.need("places", r.v("placeId"));
            s.link("place_collections", r.me().getString("user_id"), r.v("placeId"));
            return obj();
        });
        a.on("DELETE", N + "/geography/collection/{placeId}", r -> {
            s.unlink("place_collections", r.me().getString("user_id"), r.v("placeId"));
            return obj();
        });

        ClubRoutes.install(a);
        MoreRoutes.install(a);
    }

    // ---------------------------------------------------------------- shared pieces

    static void checkCode(Store s, String mobile, String code) {
        JSONObject c = mobile == null ? null : s.get("codes", mobile);
        if (c == null || code == null || !code.equals(c.getString("code"))) {
            throw new ApiError(100004, "wrong verification code");
        }
        s.remove("codes", mobile);
    }

    static JSONObject login(Api a, JSONObject u, boolean first) {
        String token = a.token();
        String id = u.getString("user_id");
        // the day the backend first saw the user (a seed user's is signup_days_ago before it): the Newbie week counts from it
        if (u.getString("signup_day") == null) u.put("signup_day", java.time.LocalDate.now().minusDays(u.getIntValue("signup_days_ago")).toString());
        a.store().put("sessions", obj("token", token, "user_id", id, "time", now()));
        Backend.log("signed in user " + id + " (token " + token + ")");
        return obj("user", a.user(id, id), "token", token, "isFirstLogin", first,
                "admin_permission", u.getJSONObject("admin_permission"));
    }

    static JSONObject upload(Backend b, String id) {
        // Both URLs point back at this backend itself, and the headers start empty with no
        // signature, unlike the storage's signed PUT that the app otherwise uploads to.
        return obj("url", b.baseUrl() + "/upload/" + id, "public_url", b.baseUrl() + "/media/upload/" + id, "headers", obj());
    }

    static Object report(Store s, Req r, String type, String target) {
        JSONObject rep = obj("target_type", type, "target_id", target, "user_id", r.meId(), "time", now());
        rep.putAll(r.params);
        s.put("reports", rep);
        return type.equals("video") ? obj() : "ok";
    }

    /** /like and /unlike: favor_type 1 is the like (heart), 0 the favour (collection). */
    static Object favor(Api a, Req r, boolean add) {
        String me = r.me().getString("user_id");
        JSONObject v = a.need("videos", r.v("recording_id"));
        String rel = r.i("favor_type", 1) == 1 ? "likes" : "favors";
        if (add) {
            a.store().link(rel, me, v.getString("recording_id"));
            a.store().value("liked_at:" + rel + ":" + me + ":" + v.getString("recording_id"), now());
            a.did(me, "like");
            a.backend().chat.refresh(v.getString("user_id"));
        } else {
            a.store().unlink(rel, me, v.getString("recording_id"));
        }
        return obj();
    }

    static Object tail(Api a, Req r, boolean add) {
        JSONObject me = r.me();
        JSONObject v = a.need("videos", r.v("recording_id"));
        List<String> ids = csv(v.getString("topic_ids"));
        if (add && !ids.contains(r.v("topic_id"))) ids.add(r.v("topic_id"));
        if (!add) ids.remove(r.v("topic_id"));
        v.put("topic_ids", String.join(",", ids));
        v.put("is_tail", ids.isEmpty() ? 0 : 1);
        a.store().put("tail_log", obj("recording_id", v.getString("recording_id"), "reason", (add ? "added topic " : "removed topic ") + r.v("topic_id"),
                "nickname", me.getString("nick_name"), "update_time", now()));
        a.store().put("action_log", obj("recording_id", v.getString("recording_id"), "time", String.valueOf(now()),
                "action", (add ? "tail topic " : "untail topic ") + r.v("topic_id")));
        return obj();
    }

    static JSONObject postComment(Api a, Req r, String target) {
        JSONObject me = r.me();
        String text = r.s("comment_content") != null ? r.s("comment_content") : r.s("comment");
        if (text == null || text.trim().isEmpty()) throw new ApiError(100020, "empty comment");
        // a text with a word of the seed's list is not posted: the answer carries the warning the app shows
        JSONObject warn = (JSONObject) a.store().value("comment_warning");
        for (Object w : warn == null ? List.of() : warn.getJSONArray("words")) {
            if (text.toLowerCase().contains(((String) w).toLowerCase())) return obj("warning", warn.getString("warning"), "warning_type", warn.getString("warning_type"));
        }
        JSONObject parent = a.store().get("comments", r.s("reply_id"));
        String root = parent == null ? "0" : ("0".equals(parent.getString("parent_comment_id")) ? parent.getString("id") : parent.getString("parent_comment_id"));
        JSONObject c = a.store().put("comments", obj("target", target, "user_id", me.getString("user_id"), "comment", text,
                "reply_id", r.s("reply_id"), "parent_comment_id", root, "mentions", a.array(r.params.get("mentions")),
                "create_time", String.valueOf(now()), "is_hidden", false, "status", 0));
        if (parent != null) a.backend().chat.refresh(parent.getString("user_id"));
        a.did(me.getString("user_id"), "comment");
        return c;
    }

    static Object deleteComment(Api a, Req r) {
        String me = r.me().getString("user_id");
        JSONObject c = a.need("comments", r.v("comment_id"));
        JSONObject v = a.store().get("videos", c.getString("recording_id"));
        if (!me.equals(c.getString("user_id")) && (v == null || !me.equals(v.getString("user_id")))) {
            throw new ApiError(403, "not your comment");
        }
        a.store().remove("comments", c.getString("id"));
        for (JSONObject reply : a.store().where("comments", "parent_comment_id", c.getString("id"))) a.store().remove("comments", reply.getString("id"));
        return "ok";
    }

    static Object hide(Api a, Req r, boolean hidden) {
        r.me();
        JSONObject c = a.need("comments", r.s("comment_id"));
        c.put("is_hidden", hidden);
        return obj("comment_id", c.getString("id"), "status", hidden ? "hidden" : "visible");
    }

    /** A page of top-level comments of target, newest first: offset is the count already sent. */
    static JSONObject comments(Api a, Req r, String target, JSONObject video) {
        Store s = a.store();
        String me = r.meId();
        // the panel's filters: only_club=1 (with club_id) or only_rocket=1; type is the list kind (2: the video's comments)
        List<JSONObject> top = Store.reversed(s.where("comments", c -> target.equals(c.getString("target"))
                && "0".equals(c.getString("parent_comment_id")) && !c.getBooleanValue("on_top")));
        // pinned comments (seed on_top, with their comment_link) go apart, before the list
        List<JSONObject> pinned = new ArrayList<>();
        for (JSONObject c : s.where("comments", c -> target.equals(c.getString("target")) && c.getBooleanValue("on_top"))) pinned.add(a.comment(c, me));
        if (video != null && "1".equals(r.s("only_club"))) {
            top.removeIf(c -> a.role(video.getString("club_id"), c.getString("user_id")) < 1);
        }
        if (video != null && "1".equals(r.s("only_rocket"))) {
            top.removeIf(c -> s.where("rocket_launches", l -> l.getString("recording_id").equals(video.getString("recording_id"))
                    && l.getString("user_id").equals(c.getString("user_id"))).isEmpty());
        }
        int offset = Math.max(0, r.i("offset", 0));
        int limit = r.i("limit", 20);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : top.subList(Math.min(offset, top.size()), Math.min(top.size(), offset + limit))) out.add(a.comment(c, me));
        int jump = -1;
        String jumpId = r.s("jump_comment_id");
        for (int i = 0; jumpId != null && i < out.size(); i++) if (jumpId.equals(out.get(i).getString("id"))) jump = i;
        return obj("data", out, "on_top", pinned, "total", s.where("comments", "target", target).size(),
                "offset", offset + out.size(), "has_more", offset + out.size() < top.size(),
                "folded", top.stream().filter(c -> c.getBooleanValue("is_folded")).count(), "jump_index", jump,
                "rocket", video == null ? 0 : s.where("rocket_launches", "recording_id", video.getString("recording_id")).size());
    }

    static List<JSONObject> searchUsers(Api a, Req r) {
        String q = r.s("q");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : a.store().where("users", x -> Api.contains(x.getString("nick_name"), q) || Api.contains(x.getString("moyin_id"), q))) {
            JSONObject v = a.user(u.getString("user_id"), r.meId());
            out.add(obj("user_id", v.getString("user_id"), "moyin_id", v.getString("moyin_id"), "nick_name", v.getString("nick_name"),
                    "avatar", v.getString("avatar"), "signature", v.getString("signature"), "followed", v.getBooleanValue("followed"), "new_type", v.get("new_type")));
        }
        return out;
    }

    static List<JSONObject> searchVideos(Api a, Req r) {
        return a.videoViews(a.videos(v -> Api.contains(v.getString("description"), r.s("q")), r.meId()), r.meId());
    }

    static List<JSONObject> searchClubs(Api a, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : a.store().where("clubs", c -> c.getIntValue("deleted") == 0 && (Api.contains(c.getString("title"), r.s("q"))
                || Api.contains(c.getString("description"), r.s("q"))))) {
            out.add(obj("id", c.getString("club_id"), "cover", c.getString("cover"), "title", c.getString("title"),
                    "member_count", a.members(c.getString("club_id")).size(), "description", c.getString("description"),
                    "story_count", a.store().where("stories", "club_id", c.getString("club_id")).size()));
        }
        return out;
    }

    static List<JSONObject> searchTopics(Api a, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : a.store().where("topics", t -> Api.contains(t.getString("name"), r.s("q")))) out.add(a.topic(t));
        return out;
    }

    static List<JSONObject> searchSongs(Api a, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : a.store().where("songs", g -> Api.contains(g.getString("name"), r.s("q")) || Api.contains(g.getString("singer"), r.s("q")))) {
            JSONObject o = Api.copy(g);
            o.put("is_favorite", a.store().has("song_favorites", r.meId(), g.getString("id")));
            o.put("recording_count", a.store().where("videos", "song_id", g.getString("id")).size());
            out.add(o);
        }
        return out;
    }

    static JSONObject place(Api a, JSONObject p, Req r) {
        JSONObject o = Api.copy(p);
        o.put("videos", a.videos(v -> p.getString("place_id").equals(v.getString("place_id")), r.meId()).size());
        try {
            double lat = Double.parseDouble(r.s("lat")), lng = Double.parseDouble(r.s("lng"));
            double dy = (p.getDoubleValue("lat") - lat) * 111320, dx = (p.getDoubleValue("lng") - lng) * 111320 * Math.cos(Math.toRadians(lat));
            int m = (int) Math.sqrt(dx * dx + dy * dy);
            o.put("distance", obj("value", m, "text", m >= 1000 ? String.format("%.1f km", m / 1000.0) : m + " m"));
        } catch (RuntimeException e) {
            // no position given
        }
        return o;
    }

    static List<JSONObject> places(Api a, Req r, String keyword) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : a.store().where("places", p -> keyword == null || Api.contains(p.getString("name"), keyword)
                || Api.contains(p.getString("vicinity"), keyword))) {
            JSONObject o = place(a, p, r);
            o.put("query", keyword);
            out.add(o);
        }
        out.sort(Comparator.comparingInt(p -> p.getJSONObject("distance") == null ? 0 : p.getJSONObject("distance").getIntValue("value")));
        return out;
    }

    static String day() {
        return today();
    }
}
