/*
 * Replacement of the app's backend for runs and tests on this machine: the remaining routes
 * (PropertyApi, RocketApi, TaskApi, RewardApi, VideoRewardService, ChatMessageService, the system
 * config) and the paths offered for the interfaces that the tree is still missing (PersonalApi,
 * SettingApi, CategoryApi, MusicApi, TagApi, ReportApi; see stubs/backend/README.md). Rockets,
 * sign-ins, gold, tasks and their awards are counted in the store.
 */
package backend;

import static backend.Api.now;
import static backend.Api.obj;
import static backend.Api.page;
import static backend.Api.paged;
import static backend.Api.today;

import backend.Backend.ApiError;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class MoreRoutes {
    private MoreRoutes() {
    }

    private static final String N = "/imapi-node/api/v1";

    static void install(Api a) {
        Store s = a.store();
        Backend b = a.backend();

        // ---------------------------------------------------------------- system config (missing SystemConfigApi)
        a.on("GET", "/system/config", r -> obj("system_config", s.value("system_config")));

        // ---------------------------------------------------------------- PropertyApi
        a.on("GET", N + "/property/panel/items", r -> {
            String me = r.me().getString("user_id");
            return obj("results", s.where("properties", p -> me.equals(p.getString("owner")) && p.getIntValue("used") == 0));
        });
        a.on("GET", N + "/property/panel/banners", r -> obj("results", s.all("property_banners")));
        a.on("POST", N + "/property/launch", r -> {
            String me = r.me().getString("user_id");
            JSONObject item = a.need("properties", r.s("item_sn"));
            if (!me.equals(item.getString("owner")) || item.getIntValue("used") == 1) throw new ApiError(100040, "item not available");
            a.need("videos", r.s("recording_id"));
            item.put("used", 1);
            item.put("recording_id", r.s("recording_id"));
            return "ok";
        });

        // ---------------------------------------------------------------- RocketApi
        a.on("POST", N + "/rocket/launch", r -> {
            String me = r.me().getString("user_id");
            JSONObject v = a.need("videos", r.s("recording_id"));
            int remain = rocketsLeft(s, me);
            if (remain <= 0) return obj("status", 1, "remain", 0, "thx_string", "");
            s.put("rocket_launches", obj("user_id", me, "recording_id", v.getString("recording_id"), "author_id", v.getString("user_id"),
                    "day", today(), "time", now()));
            a.did(me, "rocket");
            b.chat.refresh(v.getString("user_id"));
            JSONObject author = s.get("users", v.getString("user_id"));
            return obj("status", 0, "remain", remain - 1, "thx_string", "Thanks from " + author.getString("nick_name"));
        });
        a.on("GET", N + "/rocket/status", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> todays = s.where("rocket_launches", l -> me.equals(l.getString("user_id")) && today().equals(l.getString("day")));
            List<String> rids = new ArrayList<>();
            for (JSONObject l : todays) rids.add(l.getString("recording_id"));
            return obj("total", rocketsTotal(s, me), "used", todays.size(), "remain", rocketsLeft(s, me), "recordings", rids,
                    "sent_author_today", todays.stream().anyMatch(l -> l.getString("author_id").equals(r.s("author_id"))),
                    "sent_recording", rids.contains(r.s("recording_id")));
        });
        a.on("POST", N + "/rocket/lottery", r -> {
            String me = r.me().getString("user_id");
            String key = "rocket_lottery:" + me + ":" + today();
            if (s.value(key) != null) throw new ApiError(100041, "already drawn today");
            int won = 1 + (int) (s.add("rocket_lottery_seq", 1) % 3);
            s.value(key, won);
            return obj("day", s.where("signins", "user_id", me).size(), "rockets", won, "current_rockets", rocketsLeft(s, me));
        });
        a.on("POST", N + "/user/sign_in", r -> {
            String me = r.me().getString("user_id");
            boolean isNew = signIn(a, me);
            int level = consecutive(s, me);
            return obj("is_new", isNew, "lottery_user", s.value("rocket_lottery:" + me + ":" + today()) == null,
                    "lottery_device", true, "level", level, "remain", rocketsLeft(s, me), "upper_bound", 5);
        });

        // ---------------------------------------------------------------- TaskApi, RewardApi
        a.on("GET", "/advertising", r -> obj("type", r.i("type", 0), "advertising",
                s.where("advertising", x -> r.s("type") == null || x.getIntValue("type") == r.i("type", 0))));
        a.on("GET", "/v2/user/achievement/list", r -> tasks(a, r.me().getString("user_id")));
        a.on("GET", "/user/achievement/daily/sign-in", r -> signInData(a, r.me().getString("user_id")));
        a.on("GET", "/v2/user/achievement/daily/sign-in", r -> signInData(a, r.me().getString("user_id")));
        a.on("POST", "/v2/user/achievement/daily/sign-in", r -> {
            String me = r.me().getString("user_id");
            if (!signIn(a, me)) throw new ApiError(100042, "already signed in today");
            JSONObject award = award(s, consecutive(s, me));
            gold(s, me, award.getDoubleValue("amount"));
            return obj("img_url", null, "award", award);
        });
        a.on("GET", "/user/achievement/award", r -> {
            String me = r.me().getString("user_id");
            JSONArray stages = ((JSONObject) s.value("treasure_chest")).getJSONArray("nodes");
            List<JSONObject> nodes = new ArrayList<>();
            int opened = (int) s.add("chest:" + me + ":" + today(), 0);
            double got = 0;
            for (int i = 0; i < stages.size(); i++) {
                int coin = stages.getJSONObject(i).getIntValue("coin");
                nodes.add(obj("coin", coin, "status", i < opened ? 2 : i == opened ? 1 : 0));
                if (i < opened) got += coin;
            }
            return obj("already_got", got, "max_gold", nodes.stream().mapToInt(n -> n.getIntValue("coin")).sum(), "taskId", 0, "nodes", nodes);
        });
        a.on("POST", "/user/achievement/award", r -> {
            String me = r.me().getString("user_id");
            String taskId = r.s("task_id") != null ? r.s("task_id") : r.s("id");
            if (taskId == null || "0".equals(taskId)) {
                JSONArray stages = ((JSONObject) s.value("treasure_chest")).getJSONArray("nodes");
                int opened = (int) s.add("chest:" + me + ":" + today(), 0);
                if (opened >= stages.size()) throw new ApiError(100043, "treasure chest is empty today");
                s.add("chest:" + me + ":" + today(), 1);
                int coin = stages.getJSONObject(opened).getIntValue("coin");
                gold(s, me, coin);
                return obj("award_log", obj("award_type", 1, "amount", coin));
            }
            JSONObject t = a.need("tasks", taskId);
            int status = taskStatus(s, me, t);
            if (status == 0) throw new ApiError(100044, "task not finished");
            if (status == 2) throw new ApiError(100045, "award already claimed");
            s.link("task_claimed", me, taskId + (t.getIntValue("daily") == 1 ? "@" + today() : ""));
            gold(s, me, t.getDoubleValue("amount"));
            return obj("award_log", obj("award_type", t.getIntValue("award_type"), "amount", t.getDoubleValue("amount")));
        });
        a.on("GET", "/user/achievement/watch/log", r -> obj("watch_log", obj("already_watched",
                s.add("did:" + r.me().getString("user_id") + ":watch:" + today(), 0))));
        a.on("POST", "/user/achievement/enable/notification", r -> {
            a.did(r.me().getString("user_id"), "enable_notification");
            return obj();
        });
        a.on("GET", "/account/summary", r -> {
            String me = r.me().getString("user_id");
            return obj("enable", true, "description", "", "balance_gold", (long) gold(s, me, 0),
                    "balance_cash", gold(s, me, 0) / 1000.0, "expire_cash", 0, "total_cash_withdraw", 0,
                    "total_gold_today", s.add("gold_today:" + me + ":" + today(), 0), "total_income_yesterday", 0);
        });
        a.on("GET", "/user/daily_view_info", r -> obj("daily_viewed_count", s.add("did:" + r.me().getString("user_id") + ":watch:" + today(), 0)));
        a.on("GET", "/h5/user/{user_id}/profile", r -> user(a, r, r.v("user_id")));
        a.on("GET", "/v2/user/achievement/twentyeight", r -> twentyEight(a, r.me().getString("user_id")));
        a.on("POST", "/v2/user/achievement/twentyeight_award", r -> {
            String me = r.me().getString("user_id");
            int day = Integer.parseInt(r.s("progress_id"));
            if (day > s.where("signins", "user_id", me).size()) throw new ApiError(100044, "day not reached");
            if (!s.link("twentyeight_claimed", me, day)) throw new ApiError(100045, "award already claimed");
            gold(s, me, 10 * day);
            return obj();
        });
        a.on("POST", "/v2/user/achievement/award_finish", r -> {
            s.link("did", r.me().getString("user_id"), "award_finish");
            return obj();
        });
        a.on("GET", "/user/achievement/friendship", r -> {
            String me = r.me().getString("user_id");
            JSONObject inv = s.first("inviters", "invitee", me);
            return inv == null ? "" : inv.getString("inviter");
        });
        a.on("POST", "/user/achievement/friendship", r -> {
            String me = r.me().getString("user_id");
            String code = r.s("invite_code") != null ? r.s("invite_code") : r.s("inviter");
            JSONObject inviter = code == null ? null : s.get("users", code) != null ? s.get("users", code) : s.first("users", "moyin_id", code);
            if (inviter == null || inviter.getString("user_id").equals(me)) throw new ApiError(100046, "inviter not found");
            if (s.first("inviters", "invitee", me) != null) throw new ApiError(100045, "inviter already set");
            JSONObject row = s.put("inviters", obj("inviter", inviter.getString("user_id"), "invitee", me,
                    "sequence", s.where("inviters", "inviter", inviter.getString("user_id")).size() + 1,
                    "create_time", String.valueOf(now()), "update_time", String.valueOf(now())));
            gold(s, me, 100);
            return obj("inviter", row, "award", obj("award_type", 1, "amount", "100"));
        });
        a.on("GET", "/award/hour/status", r -> {
            String me = r.me().getString("user_id");
            long last = s.add("hour_award:" + me, 0);
            long wait = Math.max(0, 3600 - (now() - last));
            return obj("status", wait == 0, "gold", 10, "remaining", wait);
        });
        a.on("POST", "/award/hour", r -> {
            String me = r.me().getString("user_id");
            long last = s.add("hour_award:" + me, 0);
            if (now() - last < 3600) throw new ApiError(100047, "not yet");
            s.add("hour_award:" + me, now() - last);
            gold(s, me, 10);
            return obj("gold", 10, "remaining", 3600);
        });
        a.on("POST", "/achievement/video/round", r -> {
            String me = r.me().getString("user_id");
            JSONArray records = r.params.getJSONArray("records");
            List<String> unmatched = new ArrayList<>();
            int seconds = 0;
            for (int i = 0; records != null && i < records.size(); i++) {
                JSONObject rec = records.getJSONObject(i);
                if (s.get("videos", rec.getString("recording_id")) == null) unmatched.add(rec.getString("recording_id"));
                else seconds += rec.getIntValue("time");
            }
            int coins = seconds / 30;
            gold(s, me, coins);
            return obj("award", obj("award_type", 1, "amount", String.valueOf(coins), "already_got", String.valueOf((long) gold(s, me, 0)),
                    "unmatched_recordings", unmatched, "time", seconds));
        });

        // ---------------------------------------------------------------- VideoRewardService (admin tools)
        a.on("POST", "/app/admin/video_tag", r -> {
            r.me();
            a.need("videos", r.s("recording_id"));
            s.link("video_tags", r.s("recording_id"), r.s("tag_id"));
            s.put("action_log", obj("recording_id", r.s("recording_id"), "time", String.valueOf(now()), "action", "tag " + r.s("tag_id")));
            return "ok";
        });
        a.on("GET", "/reward/recording", r -> {
            JSONObject v = a.need("videos", r.s("recording_id"));
            List<JSONObject> tips = s.where("tips", "recording_id", v.getString("recording_id"));
            double today = tips.stream().filter(t -> today().equals(t.getString("day"))).mapToDouble(t -> t.getDoubleValue("amount")).sum();
            JSONObject author = a.user(v.getString("user_id"), r.meId());
            List<String> tagNames = new ArrayList<>();
            for (String t : s.rights("video_tags", v.getString("recording_id"))) if (s.get("tags", t) != null) tagNames.add(s.get("tags", t).getString("tag_name"));
            return obj("reward_amount_of_today", today, "reward_limit", 1000, "reward_daily_limit", 3000, "reward_config", List.of(10, 50, 100),
                    "author_info", obj("recording_count", String.valueOf(author.getIntValue("user_recording_count")),
                            "rewarded_count", String.valueOf(tips.size()),
                            "rewarded_amount", String.valueOf(tips.stream().mapToDouble(t -> t.getDoubleValue("amount")).sum())),
                    "tag_info", obj("tags", tagNames, "reward_times", String.valueOf(tips.size())),
                    "upload_info", obj("upload_by", author.getString("nick_name"), "upload_time", v.getString("create_time")));
        });
        a.on("POST", "/app/admin/tip", r -> {
            r.me();
            JSONObject v = a.need("videos", r.s("recording_id"));
            double amount = r.params.getDoubleValue("amount");
            if (amount <= 0 || amount > 1000) return obj("error_message", "amount out of range");
            s.put("tips", obj("recording_id", v.getString("recording_id"), "amount", amount, "by", r.meId(), "day", today()));
            gold(s, v.getString("user_id"), amount);
            return obj("reward_message", "rewarded " + amount);
        });

        // ---------------------------------------------------------------- ChatMessageService, DownloadService
        a.on("POST", "/message/photo", r -> obj("upload_config", Routes.upload(b, "chat_photo/" + s.nextId())));
        a.on("POST", "/report/message", r -> {
            Routes.report(s, r, "message", r.s("index_id"));
            return obj("message", "reported");
        });

        // ---------------------------------------------------------------- paths for missing interfaces
        // PersonalApi
        a.on("GET", "/user/{user_id}/info", r -> user(a, r, r.v("user_id")));
        a.on("GET", "/user/profile", r -> user(a, r, r.me().getString("user_id")));
        a.on("GET", "/user/{user_id}/recordings", r -> {
            List<JSONObject> l = a.videoViews(a.videosOf(a.need("users", r.v("user_id")).getString("user_id"), r.meId()), r.meId());
            l.sort((x, y) -> Boolean.compare(y.getBooleanValue("is_topping"), x.getBooleanValue("is_topping")));
            JSONObject o = paged("recordings", l, r.i("page", 1), r.i("page_size", 20));
            o.put("recording_author", user(a, r, r.v("user_id")));
            return o;
        });
        a.on("GET", "/user/{user_id}/collections", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String rid : Store.reversed(s.rights("likes", r.v("user_id")))) {
                JSONObject v = s.get("videos", rid);
                if (v != null && v.getIntValue("deleted") == 0) l.add(a.video(v, r.meId()));
            }
            return paged("recordings", l, r.i("page", 1), r.i("page_size", 20));
        });
        a.on("GET", "/user/{user_id}/followers", r -> paged("followers", a.users(Store.reversed(s.lefts("follows", r.v("user_id"))), r.meId()), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/user/{user_id}/followees", r -> paged("followees", a.users(Store.reversed(s.rights("follows", r.v("user_id"))), r.meId()), r.i("page", 1), r.i("page_size", 20)));
        a.on("POST", "/recording/{recording_id}/top", r -> topping(a, r, true));
        a.on("DELETE", "/recording/{recording_id}/top", r -> topping(a, r, false));
        a.on("GET", "/feed/followee", r -> {
            String me = r.me().getString("user_id");
            List<String> followees = s.rights("follows", me);
            List<JSONObject> l = a.videoViews(a.videos(v -> followees.contains(v.getString("user_id")), me), me);
            JSONObject o = paged("recordings", l, r.i("page", 1), r.i("page_size", 20));
            o.put("has_followee", !followees.isEmpty());
            o.put("has_friend", followees.stream().anyMatch(f -> s.has("follows", f, me)));
            return o;
        });
        a.on("POST", "/notification/read", r -> {
            s.link("notifications_read", r.me().getString("user_id"), r.s("id") != null ? r.s("id") : r.s("msg_id"));
            return obj();
        });
        a.on("POST", "/user/push_id", r -> {
            r.me().put("push_id", r.s("push_id") != null ? r.s("push_id") : r.s("client_id"));
            return obj();
        });
        a.on("POST", "/user/client_stat", r -> {
            JSONObject stat = obj("user_id", r.meId(), "time", now());
            stat.putAll(r.params);
            s.put("client_stats", stat);
            return obj();
        });
        // ReportApi
        a.on("POST", "/report/{user_id}/user", r -> Routes.report(s, r, "user", r.v("user_id")));
        // SettingApi
        a.on("GET", "/version/latest", r -> s.value("latest_version"));
        a.on("GET", "/agreement/rocket", r -> obj("agreement", s.value("rocket_agreement")));
        a.on("GET", "/agreement/general", r -> obj("agreement", s.value("general_agreement")));
        a.on("POST", "/agreement/{id}/ack", r -> {
            s.link("agreements", r.me().getString("user_id"), r.v("id"));
            return obj();
        });
        a.on("GET", "/user/push_setting", r -> {
            JSONObject me = r.me();
            JSONObject ps = me.getJSONObject("push_setting");
            if (ps == null) {
                ps = obj("enable_push", 1, "like_push", 1, "comment_push", 1, "followed_push", 1, "follower_push", 1,
                        "system_recommend_push", 1, "follower_message_push", 1, "stranger_message_push", 1, "official_message_push", 1);
                me.put("push_setting", ps);
            }
            return obj("user_id", Long.parseLong(me.getString("user_id")), "push_setting", ps);
        });
        a.on("POST", "/user/push_setting", r -> {
            JSONObject me = r.me();
            JSONObject ps = me.getJSONObject("push_setting") == null ? obj() : me.getJSONObject("push_setting");
            ps.putAll(r.params);
            me.put("push_setting", ps);
            return obj();
        });
        // CategoryApi
        a.on("GET", "/category/list", r -> obj("options", s.all("categories")));
        a.on("GET", "/category/{category_id}/recordings", r -> {
            int c = Integer.parseInt(r.v("category_id"));
            List<JSONObject> l = a.videoViews(a.videos(v -> v.getIntValue("category_id") == c, r.meId()), r.meId());
            return paged("recordings", l, r.i("page", 1), r.i("page_size", 20));
        });
        // MusicApi
        a.on("GET", "/song/list", r -> {
            List<JSONObject> songs = songs(a, r, s.all("songs"));
            JSONObject o = paged("songs", songs, r.i("page", 1), r.i("page_size", 20));
            o.put("songTags", s.all("song_tags"));
            return o;
        });
        a.on("GET", "/song/tag/{tag_id}", r -> paged("songs", songs(a, r, s.where("songs", g -> g.getJSONArray("tag_ids") != null
                && g.getJSONArray("tag_ids").contains(r.v("tag_id")))), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/song/collections", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String id : Store.reversed(s.rights("song_favorites", r.me().getString("user_id")))) if (s.get("songs", id) != null) l.add(s.get("songs", id));
            return paged("songs", songs(a, r, l), r.i("page", 1), r.i("page_size", 20));
        });
        a.on("POST", "/song/{song_id}/collect", r -> {
            a.need("songs", r.v("song_id"));
            s.link("song_favorites", r.me().getString("user_id"), r.v("song_id"));
            return obj();
        });
        a.on("DELETE", "/song/{song_id}/collect", r -> {
            s.unlink("song_favorites", r.me().getString("user_id"), r.v("song_id"));
            return obj();
        });
        // TagApi
        a.on("GET", "/tag/{tag_id}/details", r -> {
            JSONObject t = a.need("tags", r.v("tag_id"));
            return obj("video_tag", t, "recording_amount", s.lefts("video_tags", r.v("tag_id")).size());
        });
        a.on("GET", "/tag/{tag_id}/recordings", r -> {
            List<String> rids = s.lefts("video_tags", r.v("tag_id"));
            List<JSONObject> l = a.videoViews(a.videos(v -> rids.contains(v.getString("recording_id")), r.meId()), r.meId());
            int p = r.i("page", 1), n = r.i("page_size", 20);
            return obj("recordings_info", page(l, p, n), "has_more", Api.more(l, p, n),
                    "pagination", obj("total", l.size(), "current_page", p, "last_page", Math.max(1, (l.size() + n - 1) / n)));
        });
    }

    static JSONObject user(Api a, Req r, String id) {
        JSONObject u = a.user(a.need("users", id).getString("user_id"), r.meId());
        return u;
    }

    static List<JSONObject> songs(Api a, Req r, List<JSONObject> l) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : l) {
            JSONObject o = Api.copy(g);
            o.put("is_favorite", a.store().has("song_favorites", r.meId(), g.getString("id")));
            o.put("recording_count", a.store().where("videos", "song_id", g.getString("id")).size());
            out.add(o);
        }
        return out;
    }

    static Object topping(Api a, Req r, boolean on) {
        JSONObject v = a.need("videos", r.v("recording_id"));
        if (!v.getString("user_id").equals(r.me().getString("user_id"))) throw new ApiError(403, "not your recording");
        v.put("is_topping", on);
        return obj();
    }

    static double gold(Store s, String uid, double delta) {
        if (delta != 0) s.add("gold_today:" + uid + ":" + today(), (long) delta);
        return s.add("gold:" + uid, (long) delta);
    }

    static int rocketsTotal(Store s, String uid) {
        Object won = s.value("rocket_lottery:" + uid + ":" + today());
        boolean signed = !s.where("signins", x -> uid.equals(x.getString("user_id")) && today().equals(x.getString("day"))).isEmpty();
        return 1 + (signed ? 1 : 0) + (won == null ? 0 : ((Number) won).intValue());
    }

    static int rocketsLeft(Store s, String uid) {
        int used = s.where("rocket_launches", l -> uid.equals(l.getString("user_id")) && today().equals(l.getString("day"))).size();
        return Math.max(0, rocketsTotal(s, uid) - used);
    }

    /** Records today's sign-in; false when there already is one. */
    static boolean signIn(Api a, String uid) {
        Store s = a.store();
        if (!s.where("signins", x -> uid.equals(x.getString("user_id")) && today().equals(x.getString("day"))).isEmpty()) return false;
        s.put("signins", obj("user_id", uid, "day", today(), "time", now()));
        a.did(uid, "sign_in");
        return true;
    }

    static int consecutive(Store s, String uid) {
        LocalDate d = LocalDate.now();
        int n = 0;
        while (true) {
            String day = d.toString();
            if (s.where("signins", x -> uid.equals(x.getString("user_id")) && day.equals(x.getString("day"))).isEmpty()) break;
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    static JSONObject award(Store s, int day) {
        List<JSONObject> awards = s.all("sign_in_awards");
        JSONObject aw = awards.get(Math.max(0, Math.min(awards.size() - 1, day - 1)));
        return obj("award_type", aw.getIntValue("award_type"), "amount", aw.getString("amount"), "points", aw.getIntValue("points"));
    }

    static JSONObject signInData(Api a, String uid) {
        Store s = a.store();
        int days = consecutive(s, uid);
        boolean today = !s.where("signins", x -> uid.equals(x.getString("user_id")) && today().equals(x.getString("day"))).isEmpty();
        List<JSONObject> awards = new ArrayList<>();
        List<JSONObject> all = s.all("sign_in_awards");
        for (int i = 0; i < all.size(); i++) awards.add(award(s, i + 1));
        return obj("signed_info", obj("userId", uid, "has_signed_today", today, "consecutive_days", days,
                "next_award", award(s, days + 1), "signed_date", today ? today() : null), "awards", awards);
    }

    /** 0 to do, 1 done and not claimed, 2 claimed. A daily task counts today's actions only. */
    static int taskStatus(Store s, String uid, JSONObject t) {
        boolean daily = t.getIntValue("daily") == 1;
        String claimKey = t.getString("id") + (daily ? "@" + today() : "");
        if (s.has("task_claimed", uid, claimKey)) return 2;
        String action = t.getString("action");
        boolean done = daily ? s.add("did:" + uid + ":" + action + ":" + today(), 0) >= t.getIntValue("target")
                : s.has("did", uid, action);
        return done ? 1 : 0;
    }

    static JSONObject tasks(Api a, String uid) {
        Store s = a.store();
        JSONObject out = obj("Newbie", new ArrayList<>(), "Routine", new ArrayList<>(), "treasure_chest", new ArrayList<>(), "luckUser", new ArrayList<>());
        for (JSONObject t : s.all("tasks")) {
            JSONObject o = Api.copy(t);
            o.put("status", taskStatus(s, uid, t));
            String action = t.getString("action");
            long count = t.getIntValue("daily") == 1 ? s.add("did:" + uid + ":" + action + ":" + today(), 0) : s.has("did", uid, action) ? 1 : 0;
            o.put("progress", Math.min(count, t.getIntValue("target")) + "/" + t.getIntValue("target"));
            out.getJSONArray(t.getString("group")).add(o);
        }
        out.put("twentyEightTaskInfo", twentyEight(a, uid));
        return out;
    }

    static JSONObject twentyEight(Api a, String uid) {
        Store s = a.store();
        int signed = s.where("signins", "user_id", uid).size();
        List<JSONObject> list = new ArrayList<>();
        long got = 0;
        for (int d = 1; d <= 28; d++) {
            boolean claimed = s.has("twentyeight_claimed", uid, d);
            if (claimed) got += 10L * d;
            list.add(obj("amount", 10L * d, "progress_id", d, "award_status", claimed ? 2 : d <= signed ? 1 : 0));
        }
        return obj("success_days", signed, "get_award_total", got, "today_index", Math.min(28, signed), "list", list,
                "remaining_days", Math.max(0, 28 - signed));
    }
}
