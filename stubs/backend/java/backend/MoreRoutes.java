/*
 * Replacement of the app's backend for runs and tests on this machine: the remaining routes
 * (PropertyApi, RocketApi, TaskApi, RewardApi, VideoRewardService, ChatMessageService, the system
 * config) and the paths of PersonalApi, SettingApi, CategoryApi, MusicApi, TagApi, ReportApi,
 * MessageApi, DiscoverApi and ShareStats (see stubs/backend/README.md). Rockets, sign-ins, gold,
 * tasks and their awards are counted in the store.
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
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * install registers each route on the Api as a lambda that finds the caller through Req and keeps
 * all state in the shared Store. Most of that state is counters under string keys built from the
 * user id and today's date, so daily limits start over when today() changes, plus link tables read
 * back with rights and lefts. A user's rockets for a day are one, plus one after that day's
 * start-up check-in in the signins book, plus the lottery's win, minus that day's launches. The
 * task page's sign-ins are booked separately, and the length of their streak picks the entry of
 * sign_in_awards that is paid. Gold goes through gold(), which also raises the day's gold counter,
 * while book() sends award_type 1 to the cash counter instead. The message centre's unread counts
 * are list sizes minus the size stored when the list's first page was last read.
 */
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
            // RocketLaunchResult.status: 1 phone not bound, 2 bound mobile not a Taiwan (+886) number,
            // 3 not enough rockets, 4 author already sent today, 5 this video already sent.
            String mobile = r.me().getString("mobile");
            int status = mobile == null || mobile.isEmpty() ? 1 : !mobile.startsWith("886") ? 2 : remain <= 0 ? 3
                    : !s.where("rocket_launches", l -> me.equals(l.getString("user_id")) && today().equals(l.getString("day"))
                    && v.getString("user_id").equals(l.getString("author_id"))).isEmpty() ? 4
                    : !s.where("rocket_launches", l -> me.equals(l.getString("user_id"))
                    && v.getString("recording_id").equals(l.getString("recording_id"))).isEmpty() ? 5 : 0;
            if (status != 0) return obj("status", status, "remain", remain, "thx_string", "");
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
            s.value(deviceDrawKey(r), me);
            return obj("day", consecutive(s, me, ROCKET_SIGNINS), "rockets", won, "current_rockets", rocketsLeft(s, me));
        });
        a.on("POST", N + "/user/sign_in", r -> {
            String me = r.me().getString("user_id");
            // is_new: a new user, whose first check-in this is (with level 1 and not new, the app says the streak broke)
            boolean isNew = s.where(ROCKET_SIGNINS, x -> me.equals(x.getString("user_id")) && !today().equals(x.getString("day"))).isEmpty();
            signIn(a, me, ROCKET_SIGNINS);
            int level = consecutive(s, me, ROCKET_SIGNINS);
            // lottery_device: this device may still draw today (false once another user drew on it)
            Object drawnBy = s.value(deviceDrawKey(r));
            return obj("is_new", isNew, "lottery_user", s.value("rocket_lottery:" + me + ":" + today()) != null,
                    "lottery_device", drawnBy == null || me.equals(drawnBy), "level", level, "remain", rocketsLeft(s, me), "upper_bound", 5);
        });

        // ---------------------------------------------------------------- TaskApi, RewardApi
        a.on("GET", "/advertising", r -> obj("type", r.i("type", 0), "advertising",
                s.where("advertising", x -> r.s("type") == null || x.getIntValue("type") == r.i("type", 0))));
        a.on("GET", "/v2/user/achievement/list", r -> tasks(a, r.me().getString("user_id")));
        a.on("GET", "/user/achievement/daily/sign-in", r -> signInData(a, r.me().getString("user_id")));
        a.on("GET", "/v2/user/achievement/daily/sign-in", r -> signInData(a, r.me().getString("user_id")));
        a.on("POST", "/v2/user/achievement/daily/sign-in", r -> {
            String me = r.me().getString("user_id");
            // the task page's sign-in has its own book: the rockets' start-up check-in (/user/sign_in) is another
            if (!signIn(a, me, TASK_SIGNINS)) throw new ApiError(100042, "already signed in today");
            int day = consecutive(s, me, TASK_SIGNINS);
            JSONObject award = award(s, day);
            book(s, me, award.getIntValue("award_type"), award.getDoubleValue("amount"));
            return obj("img_url", b.baseUrl() + "/media/award/sign_in_day" + day + ".png", "award", award);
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
                return obj("award_log", obj("award_type", 0, "amount", coin));
            }
            JSONObject t = a.need("tasks", taskId);
            int status = taskStatus(s, me, t);
            if (status == 0) throw new ApiError(100044, "task not finished");
            if (status == 2) throw new ApiError(100045, "award already claimed");
            s.link("task_claimed", me, taskId + (t.getIntValue("daily") == 1 ? "@" + today() : ""));
            book(s, me, t.getIntValue("award_type"), t.getDoubleValue("amount"));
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
                    "balance_cash", gold(s, me, 0) / 1000.0 + s.add("cash:" + me, 0), "expire_cash", s.add("expire_cash:" + me, 0), "total_cash_withdraw", 0,
                    "total_gold_today", s.add("gold_today:" + me + ":" + today(), 0), "total_income_yesterday", 0);
        });
        a.on("GET", "/user/daily_view_info", r -> obj("daily_viewed_count", s.add("did:" + r.me().getString("user_id") + ":watch:" + today(), 0)));
        a.on("GET", "/h5/user/{user_id}/profile", r -> user(a, r, r.v("user_id")));
        a.on("GET", "/v2/user/achievement/twentyeight", r -> twentyEight(a, r.me().getString("user_id")));
        a.on("POST", "/v2/user/achievement/twentyeight_award", r -> {
            String me = r.me().getString("user_id");
            int day = Integer.parseInt(r.s("progress_id"));
            if (day < 1 || day > s.rights("twentyeight_done", me).size()) throw new ApiError(100044, "day not reached");
            if (!s.link("twentyeight_claimed", me, day)) throw new ApiError(100045, "award already claimed");
            s.add("cash:" + me, 10 * day); // the plan pays cash (NT$), as its answer's award_type 1 says
            return obj("award_log", obj("award_type", 1, "amount", 10 * day, "award_status", 2));
        });
        a.on("POST", "/v2/user/achievement/award_finish", r -> {
            String me = r.me().getString("user_id");
            s.link("did", me, "award_finish");
            // today's day of the plan is done; its progress id is its 1-based day
            if (s.rights("twentyeight_done", me).size() < 28) s.link("twentyeight_done", me, today());
            List<String> done = s.rights("twentyeight_done", me);
            return obj("progress_id", done.contains(today()) ? done.indexOf(today()) + 1 : 0);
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
            // The author's counts of the last 30 days (the dialog labels each so): videos posted, those of them
            // with a level-1 tag (tag location 1), tips and comments on the author's videos; the replacement keeps
            // no contracts.
            long since = now() - 30 * 86400L;
            List<JSONObject> own = s.where("videos", w -> v.getString("user_id").equals(w.getString("user_id")));
            List<String> works = own.stream().map(w -> w.getString("recording_id")).collect(Collectors.toList());
            List<JSONObject> recent = own.stream().filter(w -> w.getIntValue("deleted") == 0 && w.getLongValue("create_time") >= since)
                    .collect(Collectors.toList());
            long level1 = recent.stream().filter(w -> s.rights("video_tags", w.getString("recording_id")).stream()
                    .anyMatch(t -> s.get("tags", t) != null && s.get("tags", t).getIntValue("location") == 1)).count();
            String sinceDay = LocalDate.now().minusDays(30).toString();
            List<JSONObject> authorTips = s.where("tips", t -> works.contains(t.getString("recording_id")) && t.getString("day").compareTo(sinceDay) >= 0);
            int comments = s.where("comments", c -> works.contains(c.getString("recording_id")) && c.getLongValue("create_time") >= since).size();
            long lastLogin = s.where("sessions", "user_id", v.getString("user_id")).stream().mapToLong(x -> x.getLongValue("time"))
                    .max().orElse(author.getLongValue("create_time"));
            // The video's level is its best tag's (tag location 1 is level 1), its score its likes; every video
            // here was uploaded from the app.
            String level = s.rights("video_tags", v.getString("recording_id")).stream().filter(t -> s.get("tags", t) != null)
                    .map(t -> s.get("tags", t).getIntValue("location")).min(Integer::compare).map(String::valueOf).orElse("none");
            return obj("reward_amount_of_today", today, "reward_limit", 1000, "reward_daily_limit", 3000, "reward_config", List.of(10, 50, 100),
                    "author_info", obj("recording_count", String.valueOf(recent.size()), "level_1_count", String.valueOf(level1),
                            "rewarded_count", String.valueOf(authorTips.size()),
                            "rewarded_amount", String.valueOf(authorTips.stream().mapToDouble(t -> t.getDoubleValue("amount")).sum()),
                            "comments_count", String.valueOf(comments), "last_login", Api.pretty(lastLogin),
                            "is_signing_user", false, "contract_amount", "0"),
                    "tag_info", obj("tags", tagNames, "reward_times", String.valueOf(tips.size()),
                            "reward_amount", String.valueOf(tips.stream().mapToDouble(t -> t.getDoubleValue("amount")).sum()),
                            "level", level, "current_score", String.valueOf(s.lefts("likes", v.getString("recording_id")).size())),
                    "upload_info", obj("upload_by", author.getString("nick_name"), "upload_from", "App",
                            "upload_time", Api.pretty(v.getLongValue("create_time"))));
        });
        a.on("POST", "/app/admin/tip", r -> {
            r.me();
            JSONObject v = a.need("videos", r.s("recording_id"));
            double amount = r.params.getDoubleValue(r.params.containsKey("tip_amount") ? "tip_amount" : "amount");
            if (amount <= 0 || amount > 1000) return obj("error_message", "amount out of range");
            s.put("tips", obj("recording_id", v.getString("recording_id"), "amount", amount, "by", r.meId(), "day", today()));
            s.put("action_log", obj("recording_id", v.getString("recording_id"), "time", String.valueOf(now()), "action", "tip " + amount));
            gold(s, v.getString("user_id"), amount);
            return obj("reward_message", "rewarded " + amount);
        });

        // ---------------------------------------------------------------- ChatMessageService, DownloadService
        // The chat's photo upload sends the Content-Type and Cache-Control its config names (ChatManager.uploadToStorage).
        a.on("POST", "/message/photo", r -> {
            JSONObject config = Routes.upload(b, "chat_photo/" + s.nextId());
            config.put("headers", obj("Content-Type", "image/jpeg", "Cache-Control", "public, max-age=31536000"));
            return obj("upload_config", config);
        });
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
            if (r.s("cursor") != null && !r.s("cursor").isEmpty()) {
                // SpecificPositionWorksInfo: a window of page_size works around the cursor recording
                int at = 0, n = r.i("page_size", 20);
                for (int i = 0; i < l.size(); i++) if (r.s("cursor").equals(l.get(i).getString("recording_id"))) at = i;
                int from = Math.max(0, Math.min(at - n / 2, l.size() - n)), to = Math.min(l.size(), from + n);
                JSONObject o = obj("recordings", new ArrayList<>(l.subList(from, to)), "total", l.size(), "has_more", to < l.size(),
                        "has_prev", from > 0, "has_next", to < l.size());
                o.put("recording_author", user(a, r, r.v("user_id")));
                return o;
            }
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
        a.on("GET", "/user/{user_id}/followers", r -> paged("followers", followTimes(s, a.users(Store.reversed(s.lefts("follows", r.v("user_id"))), r.meId()), f -> f + ":" + r.v("user_id")), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/user/{user_id}/followees", r -> paged("followees", followTimes(s, a.users(Store.reversed(s.rights("follows", r.v("user_id"))), r.meId()), f -> r.v("user_id") + ":" + f), r.i("page", 1), r.i("page_size", 20)));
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
            s.link("notifications_read", r.me().getString("user_id"), r.s("notification_id"));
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
            return r.s("topic");
        });
        // ReportApi
        a.on("POST", "/report/{user_id}/user", r -> Routes.report(s, r, "user", r.v("user_id")));
        // SettingApi
        // The newest release against the asking app's version (its App-Version header): a newer one is offered, and
        // forced when the app is older than the oldest release still served (min_version).
        a.on("GET", "/version/latest", r -> {
            JSONObject latest = (JSONObject) ((JSONObject) s.value("latest_version")).clone();
            String app = r.headers.getOrDefault("app-version", "");
            boolean newer = compareVersions(latest.getString("current_version"), app) > 0;
            latest.put("has_new", newer);
            latest.put("is_upgrade", newer && compareVersions(latest.getString("min_version"), app) > 0);
            return latest;
        });
        // The rocket notice goes to each user until that user acknowledges it.
        a.on("GET", "/agreement/rocket", r -> {
            JSONObject notice = (JSONObject) s.value("rocket_agreement");
            return s.has("agreements", r.meId(), notice.getString("id")) ? obj() : obj("agreement", notice);
        });
        a.on("GET", "/agreement/general", r -> obj("agreement", s.value("general_agreement")));
        a.on("GET", "/agreement/club", r -> obj("agreement", s.value("club_agreement")));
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
        a.on("GET", "/songs", r -> {
            List<JSONObject> songs = songs(a, r, s.all("songs"));
            JSONObject o = paged("songs", songs, r.i("page", 1), r.i("page_size", 20));
            o.put("songTags", s.all("song_tags"));
            return o;
        });
        a.on("GET", "/songs/tag/{tag_id}", r -> paged("songs", songs(a, r, s.where("songs", g -> g.getJSONArray("tag_ids") != null
                && g.getJSONArray("tag_ids").contains(r.v("tag_id")))), r.i("page", 1), r.i("page_size", 20)));
        a.on("GET", "/songs/collections", r -> {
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
        a.on("GET", "/songs/top", r -> {
            List<JSONObject> l = songs(a, r, s.all("songs"));
            l.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("recording_count")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : page(l, 1, 10)) out.add(obj("id", g.getLongValue("id"), "name", g.getString("name"),
                    "cover", g.getString("cover"), "url", g.getString("url"), "singer_name", g.getString("singer")));
            return out;
        });
        // PersonalApi: videos of friends (followees who follow back)
        a.on("GET", "/feed/friend", r -> {
            String me = r.me().getString("user_id");
            List<String> followees = s.rights("follows", me);
            List<String> friends = new ArrayList<>();
            for (String f : followees) if (s.has("follows", f, me)) friends.add(f);
            List<JSONObject> l = a.videoViews(a.videos(v -> friends.contains(v.getString("user_id")), me), me);
            JSONObject o = paged("recordings", l, r.i("page", 1), r.i("page_size", 20));
            o.put("has_followee", !followees.isEmpty());
            o.put("has_friend", !friends.isEmpty());
            return o;
        });
        // ShareStats: a share of a recording, answered with its counts
        a.on("POST", "/recording/{recording_id}/share", r -> {
            JSONObject v = a.need("videos", r.v("recording_id"));
            String rid = v.getString("recording_id");
            s.add("shares:" + rid, 1);
            if (r.meId() != null && !r.meId().isEmpty()) a.did(r.meId(), "share");
            return obj("recording_id", rid, "view_count", s.add("views:" + rid, 0),
                    "comment_count", s.where("comments", "target", "r:" + rid).size(),
                    "share_count", s.add("shares:" + rid, 0), "like_count", s.lefts("likes", rid).size());
        });
        // MessageApi
        a.on("GET", "/message/notices", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> officials = new ArrayList<>();
            for (JSONObject u : s.where("users", u -> u.getBooleanValue("official"))) {
                List<JSONObject> l = s.where("announcements", "user_id", u.getString("user_id"));
                JSONObject last = l.isEmpty() ? null : l.get(l.size() - 1);
                officials.add(obj("user_id", u.getString("user_id"), "avatar", u.getString("avatar"), "nick_name", u.getString("nick_name"),
                        "unread", l.stream().filter(x -> !s.has("announcements_read", me, x.getString("id"))).count(),
                        "message", last == null ? null : last.getString("content"), "create_time", last == null ? null : Api.pretty(last.getLongValue("create_time"))));
            }
            return obj("official_announcements", officials,
                    "like_count", unseen(s, "likes1", me, likesOfMine(a, me, 1).size()) + unseen(s, "likes2", me, likesOfMine(a, me, 2).size()),
                    "comment_count", unseen(s, "comments", me, commentsOnMine(a, me).size()),
                    "mentioned_count", unseen(s, "mentions", me, mentionsOfMe(a, me).size()));
        });
        a.on("GET", "/message/comments", r -> {
            String me = r.me().getString("user_id");
            if (r.i("page", 1) == 1) s.value("seen:comments:" + me, commentsOnMine(a, me).size());
            return obj("comments", page(messageItems(a, commentsOnMine(a, me), me), r.i("page", 1), r.i("page_size", 20)),
                    "has_more", Api.more(commentsOnMine(a, me), r.i("page", 1), r.i("page_size", 20)));
        });
        a.on("GET", "/message/mentions", r -> {
            String me = r.me().getString("user_id");
            if (r.i("page", 1) == 1) s.value("seen:mentions:" + me, mentionsOfMe(a, me).size());
            return obj("comments", page(messageItems(a, mentionsOfMe(a, me), me), r.i("page", 1), r.i("page_size", 20)),
                    "has_more", Api.more(mentionsOfMe(a, me), r.i("page", 1), r.i("page_size", 20)));
        });
        a.on("GET", "/message/likes", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> l = likesOfMine(a, me, r.i("type", 1));
            if (r.i("page", 1) == 1) s.value("seen:likes" + r.i("type", 1) + ":" + me, l.size());
            return obj("likes", page(l, r.i("page", 1), r.i("page_size", 20)), "has_more", Api.more(l, r.i("page", 1), r.i("page_size", 20)));
        });
        a.on("GET", "/message/official/{official_id}/announcements", r -> {
            String me = r.me().getString("user_id");
            List<JSONObject> l = Store.reversed(s.where("announcements", x -> r.v("official_id").equals(x.getString("user_id"))
                    && !s.has("announcements_deleted", me, x.getString("id"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : page(l, r.i("page", 1), r.i("page_size", 20))) {
                s.link("announcements_read", me, x.getString("id"));
                out.add(obj("id", x.getLongValue("id"), "content", x.getString("content"), "image_url", x.getString("image_url"),
                        "link", x.getString("link"), "create_time", Api.pretty(x.getLongValue("create_time"))));
            }
            return obj("announcement", out, "has_more", Api.more(l, r.i("page", 1), r.i("page_size", 20)));
        });
        a.on("DELETE", "/message/announcement/{announcement_id}", r -> {
            a.need("announcements", r.v("announcement_id"));
            s.link("announcements_deleted", r.me().getString("user_id"), r.v("announcement_id"));
            return obj();
        });
        // DiscoverApi
        a.on("GET", "/discover/banner", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : s.where("discover_banners", x -> r.s("type") == null || x.getIntValue("type") == r.i("type", 0))) {
                l.add(obj("image", x.getString("image"), "url", x.getString("url"), "description", x.getString("description"), "id", x.getIntValue("id")));
            }
            return obj("banner", l);
        });
        a.on("GET", "/discover/topics", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : s.all("topics")) {
                JSONObject ti = a.topic(t);
                List<JSONObject> vs = new ArrayList<>();
                for (JSONObject v : page(a.videos(v -> t.getString("id").equals(v.getString("topic_id"))
                        || Api.csv(v.getString("topic_ids")).contains(t.getString("id")), r.meId()), 1, 6)) vs.add(a.video(v, r.meId()));
                l.add(obj("topic_info", ti, "recording_info", vs, "total", ti.getIntValue("total")));
            }
            int p = Math.max(1, r.i("position", 0) / Math.max(1, r.i("page_size", 10)) + 1), n = r.i("page_size", 10);
            return obj("page_description", "", "topics", page(l, p, n), "has_more", Api.more(l, p, n));
        });
        a.on("GET", "/discover/main_board", r -> {
            List<JSONObject> boards = new ArrayList<>();
            for (String range : List.of(RANGE_DAILY, RANGE_WEEKLY)) {
                List<JSONObject> hot = new ArrayList<>();
                for (JSONObject c : rank(a, r, range, null)) hot.add(obj("recording_id", c.getLongValue("recording_id"),
                        "static_cover", c.getString("static_cover"), "dynamic_cover", c.getString("dynamic_cover"),
                        "rank", c.getIntValue("rank"), "avatar", c.getString("avatar"),
                        "subtitle_info", s.get("videos", c.getString("recording_id")).getString("subtitle_info"),
                        // the top three's medal (TopVideoFragment's rank_bg)
                        "tag_image", c.getIntValue("rank") <= 3 ? b.baseUrl() + "/media/medal/" + List.of("gold", "silver", "bronze").get(c.getIntValue("rank") - 1) + ".png" : null));
                boards.add(obj("recordings", hot, "url", "", "board_type", range, "name", range, "tag_text_color", "#FFFFFF"));
            }
            return obj("main_board", boards);
        });
        a.on("GET", "/discover/sub_board", r -> {
            List<JSONObject> stars = new ArrayList<>();
            List<JSONObject> users = a.users(new ArrayList<>(s.all("users").stream().map(u -> u.getString("user_id")).collect(Collectors.toList())), r.meId());
            users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("total_recording_like_count")).reversed());
            int rank = 0;
            for (JSONObject u : users) {
                List<JSONObject> newest = new ArrayList<>();
                for (JSONObject v : page(a.videosOf(u.getString("user_id"), r.meId()), 1, 3)) newest.add(obj("recording_id",
                        v.getString("recording_id"), "static_cover", v.getString("static_cover_url"), "dynamic_cover", v.getString("dynamic_cover_url")));
                stars.add(obj("user_id", u.getString("user_id"), "nick_name", u.getString("nick_name"), "avatar", u.getString("avatar"),
                        "rank", String.valueOf(++rank), "effect", u.getLongValue("total_recording_like_count"), "newest", newest));
            }
            return obj("sub_board", List.of(obj("url", "", "name", "star", "recordings", stars, "board_type", "star")),
                    "h5_links", List.of(obj("description", "music", "url", b.baseUrl() + "/media/page/music.html", "board_type", "music"),
                            obj("description", "faceu", "url", b.baseUrl() + "/media/page/faceu.html", "board_type", "faceu")),
                    "first_day_of_month", LocalDate.now().getDayOfMonth() == 1, "top_user_reward_h5_url",
                    obj("description", "Top stars' rewards", "url", b.baseUrl() + "/media/page/star_rewards.html"));
        });
        a.on("GET", "/discover/hot", r -> {
            // a main board's board_type is its range (see main_board): its videos are that range's ranking
            boolean rangeBoard = RANGE_DAILY.equals(r.s("board")) || RANGE_WEEKLY.equals(r.s("board"));
            return obj("update_timestamp", String.valueOf(now()), "content", rank(a, r, rangeBoard ? r.s("board")
                    : r.s("range") == null ? RANGE_DAILY : r.s("range"), rangeBoard ? null : r.s("board")));
        });
        a.on("GET", "/topic/{topic_id}", r -> a.topic(a.need("topics", r.v("topic_id"))));
        // TagApi
        a.on("GET", "/tag/{tag_id}/details", r -> {
            JSONObject t = a.need("tags", r.v("tag_id"));
            List<String> rids = s.lefts("video_tags", r.v("tag_id"));
            List<JSONObject> l = a.videoViews(a.videos(v -> rids.contains(v.getString("recording_id")), r.meId()), r.meId());
            Api.sortHot(l);
            // author: the author of the tag's most liked work
            return obj("video_tag", t, "recording_amount", rids.size(), "author", l.isEmpty() ? null : l.get(0).getJSONObject("recording_author"));
        });
        a.on("GET", "/tag/{tag_id}/recordings", r -> {
            List<String> rids = s.lefts("video_tags", r.v("tag_id"));
            List<JSONObject> l = a.videoViews(a.videos(v -> rids.contains(v.getString("recording_id")), r.meId()), r.meId());
            int p = r.i("page", 1), n = r.i("page_size", 20);
            return obj("recordings_info", page(l, p, n), "has_more", Api.more(l, p, n),
                    "pagination", obj("total", l.size(), "current_page", p, "last_page", Math.max(1, (l.size() + n - 1) / n)));
        });
    }

    static final String RANGE_DAILY = "daily";
    static final String RANGE_WEEKLY = "weekly";

    /** Hot ranking: public videos by likes (a board narrows to its category id), as RankDataContent. */
    static List<JSONObject> rank(Api a, Req r, String range, String board) {
        List<JSONObject> l = a.videoViews(a.videos(v -> board == null || board.isEmpty() || board.equals(v.getString("category_id")), r.meId()), r.meId());
        if (RANGE_DAILY.equals(range)) {
            long since = now() - 86400;
            List<JSONObject> recent = new ArrayList<>(l);
            recent.removeIf(v -> v.getLongValue("create_time") < since);
            if (!recent.isEmpty()) l = recent;
        }
        Api.sortHot(l);
        List<JSONObject> out = new ArrayList<>();
        int rank = 0;
        for (JSONObject v : page(l, 1, 20)) {
            JSONObject u = v.getJSONObject("recording_author");
            out.add(obj("rank", ++rank, "recording_id", v.getString("recording_id"), "static_cover", v.getString("static_cover_url"),
                    "dynamic_cover", v.getString("dynamic_cover_url"), "user_id", v.getString("user_id"),
                    "avatar", u == null ? null : u.getString("avatar"), "nick_name", u == null ? null : u.getString("nick_name"),
                    "hot_diff", String.valueOf(v.getJSONObject("aside").getLongValue("like_count")), "rank_diff", 0,
                    "description", v.getString("description"), "type_image", null));
        }
        return out;
    }

    /** How many of a message list are new since its first page was last read (the message centre's unread counts). */
    static int unseen(Store s, String list, String me, int total) {
        Object seen = s.value("seen:" + list + ":" + me);
        return Math.max(0, total - (seen == null ? 0 : ((Number) seen).intValue()));
    }

    /** Comments by others on my videos or replying to my comments, newest first. */
    static List<JSONObject> commentsOnMine(Api a, String me) {
        Store s = a.store();
        return Store.reversed(s.where("comments", c -> {
            if (me.equals(c.getString("user_id"))) return false;
            JSONObject v = s.get("videos", c.getString("recording_id"));
            JSONObject parent = s.get("comments", c.getString("reply_id"));
            return (v != null && me.equals(v.getString("user_id"))) || (parent != null && me.equals(parent.getString("user_id")));
        }));
    }

    /** Comments that mention me (by moyin_id), newest first. */
    static List<JSONObject> mentionsOfMe(Api a, String me) {
        Store s = a.store();
        JSONObject u = s.get("users", me);
        String moyin = u == null ? null : u.getString("moyin_id");
        return Store.reversed(s.where("comments", c -> moyin != null && a.array(c.get("mentions")).contains(moyin)));
    }

    /** Items {user, recording, comment{...}} for the message pages. */
    static List<JSONObject> messageItems(Api a, List<JSONObject> comments, String me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments) out.add(messageItem(a, c.getString("user_id"), c.getString("recording_id"), c, c.getString("create_time"), me, false));
        return out;
    }

    static JSONObject messageItem(Api a, String uid, String rid, JSONObject c, String time, String me, boolean like) {
        Store s = a.store();
        JSONObject v = s.get("videos", rid);
        // a commenter from the partner app (seed comment "from": 1) is no user here: the comment names them
        JSONObject user = a.user(uid, me);
        JSONObject o = obj("user", user == null && c != null ? obj("user_id", uid, "nick_name", c.getString("nick_name"), "avatar", c.getString("avatar"))
                : user, "recording", v == null ? null : a.video(v, me));
        if (c != null) {
            // a like row quotes the liked comment itself (the app quotes its content when reply_to is null)
            JSONObject parent = like ? null : s.get("comments", c.getString("reply_id"));
            JSONObject pu = parent == null ? null : s.get("users", parent.getString("user_id"));
            JSONObject commenter = s.get("users", uid);
            List<JSONObject> mentions = new ArrayList<>();
            for (Object m : a.array(c.get("mentions"))) {
                JSONObject mu = s.first("users", "moyin_id", m);
                if (mu != null) mentions.add(obj("user_id", mu.getString("user_id"), "moyin_id", mu.getString("moyin_id")));
            }
            o.put("comment", obj("comment_id", c.getString("id"), "thread_id", c.getString("parent_comment_id"), "reply_id", c.getString("reply_id"),
                    "reply_to", parent == null ? null : obj("nick_name", pu == null ? null : pu.getString("nick_name"), "comment", parent.getString("comment")),
                    "reply_status", s.where("comments", x -> c.getString("id").equals(x.getString("reply_id")) && me.equals(x.getString("user_id"))).size() > 0,
                    "content", c.getString("comment"), "mentions", mentions, "time", Api.pretty(like && time != null ? Long.parseLong(time) : c.getLongValue("create_time")), "type", like ? "like" : parent == null ? "recording" : "comment",
                    "rocket_icon", Math.max(commenter == null ? 0 : commenter.getIntValue("rocket_icon"),
                            s.where("rocket_launches", l -> uid.equals(l.getString("user_id")) && String.valueOf(rid).equals(l.getString("recording_id"))).isEmpty() ? 0 : 1)));
        }
        o.put("time", time == null ? null : Api.pretty(Long.parseLong(time)));
        return o;
    }

    /** Likes by others: type 1 of my recordings, 2 of my comments, newest first. */
    static List<JSONObject> likesOfMine(Api a, String me, int type) {
        Store s = a.store();
        List<JSONObject> out = new ArrayList<>();
        if (type == 2) {
            for (JSONObject c : s.where("comments", "user_id", me)) {
                for (String uid : Store.reversed(s.lefts("comment_likes", c.getString("id")))) {
                    if (!me.equals(uid)) out.add(messageItem(a, uid, c.getString("recording_id"), c, likedAt(s, "comment_likes", uid, c.getString("id"), c.getString("create_time")), me, true));
                }
            }
        } else {
            for (JSONObject v : a.videosOf(me, me)) {
                for (String uid : Store.reversed(s.lefts("likes", v.getString("recording_id")))) {
                    if (!me.equals(uid)) out.add(messageItem(a, uid, v.getString("recording_id"), null, likedAt(s, "likes", uid, v.getString("recording_id"), v.getString("create_time")), me, true));
                }
            }
        }
        return out;
    }

    /** When the like was made (seconds, as a string); a seeded like, which has no time, takes the liked item's. */
    static String likedAt(Store s, String rel, String uid, String id, String seeded) {
        Object at = s.value("liked_at:" + rel + ":" + uid + ":" + id);
        return at == null ? seeded : String.valueOf(at);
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
        // data null: pinned (a UserStats would mean "conditions not met")
        return on ? null : obj();
    }

    static double gold(Store s, String uid, double delta) {
        if (delta != 0) s.add("gold_today:" + uid + ":" + today(), (long) delta);
        return s.add("gold:" + uid, (long) delta);
    }

    /** Books an award as its award_type says: 1 cash (NT$), else coins. */
    static void book(Store s, String uid, int awardType, double amount) {
        if (awardType == 1) s.add("cash:" + uid, (long) amount);
        else gold(s, uid, amount);
    }

    static int rocketsTotal(Store s, String uid) {
        Object won = s.value("rocket_lottery:" + uid + ":" + today());
        boolean signed = signedOn(s, ROCKET_SIGNINS, uid, today());
        return 1 + (signed ? 1 : 0) + (won == null ? 0 : ((Number) won).intValue());
    }

    static int rocketsLeft(Store s, String uid) {
        int used = s.where("rocket_launches", l -> uid.equals(l.getString("user_id")) && today().equals(l.getString("day"))).size();
        return Math.max(0, rocketsTotal(s, uid) - used);
    }

    /** The books of daily sign-ins: the rockets' start-up check-ins, and the task page's sign-ins. */
    static final String ROCKET_SIGNINS = "signins", TASK_SIGNINS = "task_signins";

    /** Whether the user signed in on that day, in that book. */
    static boolean signedOn(Store s, String book, String uid, String day) {
        return !s.where(book, x -> uid.equals(x.getString("user_id")) && day.equals(x.getString("day"))).isEmpty();
    }

    /** Records today's sign-in in the book; false when there already is one. */
    static boolean signIn(Api a, String uid, String book) {
        Store s = a.store();
        if (signedOn(s, book, uid, today())) return false;
        s.put(book, obj("user_id", uid, "day", today(), "time", now()));
        a.did(uid, "sign_in");
        return true;
    }

    static int consecutive(Store s, String uid, String book) {
        LocalDate d = LocalDate.now();
        int n = 0;
        while (true) {
            if (!signedOn(s, book, uid, d.toString())) break;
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
        int days = consecutive(s, uid, TASK_SIGNINS);
        boolean today = signedOn(s, TASK_SIGNINS, uid, today());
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
        // Newbie tasks run for the user's first week: expired_in is the days left of it, from the user's signup_day
        long newbieDays = 7 - java.time.temporal.ChronoUnit.DAYS.between(LocalDate.parse(s.get("users", uid).getString("signup_day")), LocalDate.now());
        for (JSONObject t : s.all("tasks")) {
            JSONObject o = Api.copy(t);
            if ("Newbie".equals(t.getString("group"))) o.put("expired_in", newbieDays);
            o.put("status", taskStatus(s, uid, t));
            String action = t.getString("action");
            long count = t.getIntValue("daily") == 1 ? s.add("did:" + uid + ":" + action + ":" + today(), 0) : s.has("did", uid, action) ? 1 : 0;
            o.put("progress", Math.min(count, t.getIntValue("target")) + "/" + t.getIntValue("target"));
            // "ends": the task runs till the day's or the week's end; countdown_sec is the time left
            LocalDate end = "week".equals(t.getString("ends")) ? LocalDate.now().with(java.time.DayOfWeek.SUNDAY).plusDays(1)
                    : "day".equals(t.getString("ends")) ? LocalDate.now().plusDays(1) : null;
            if (end != null) o.put("countdown_sec", java.time.Duration.between(java.time.LocalDateTime.now(), end.atStartOfDay()).getSeconds());
            out.getJSONArray(t.getString("group")).add(o);
        }
        // the day's treasure chests (POST /user/achievement/award with id 0 opens the next): progress is
        // "coins got/the next chest's coins" ("got/got" once all are open), the stages the config's TREASURE_CHEST_STAGE
        JSONArray stages = ((JSONObject) s.value("treasure_chest")).getJSONArray("nodes");
        int opened = (int) s.add("chest:" + uid + ":" + today(), 0), got = 0;
        for (int i = 0; i < opened; i++) got += stages.getJSONObject(i).getIntValue("coin");
        out.getJSONArray("treasure_chest").add(obj("id", 0, "name", "Treasure chests", "award_type", 0, "status", opened < stages.size() ? 1 : 2,
                "progress", got + "/" + (opened < stages.size() ? stages.getJSONObject(opened).getIntValue("coin") : got)));
        out.put("twentyEightTaskInfo", twentyEight(a, uid));
        return out;
    }

    static JSONObject twentyEight(Api a, String uid) {
        Store s = a.store();
        // Days of the plan done (POST award_finish), in order: day d (1-based) has progress_id d once done,
        // else 0; award_status 0 = claimable, 2 = received. today_index is zero-based.
        List<String> done = s.rights("twentyeight_done", uid);
        int todayIndex = Math.min(27, done.contains(today()) ? done.indexOf(today()) : done.size());
        List<JSONObject> list = new ArrayList<>();
        long got = 0;
        int claimedDays = 0;
        for (int d = 1; d <= 28; d++) {
            boolean claimed = s.has("twentyeight_claimed", uid, d);
            if (claimed) {
                got += 10L * d;
                claimedDays++;
            }
            list.add(obj("amount", 10L * d, "progress_id", d <= done.size() ? d : 0, "award_status", claimed ? 2 : 0));
        }
        return obj("success_days", claimedDays, "get_award_total", got, "today_index", todayIndex, "list", list,
                "remaining_days", 28 - claimedDays);
    }

    /** Compares dotted versions number by number (a missing number counts as 0; an empty version is the oldest). */
    static int compareVersions(String a, String b) {
        String[] x = a == null || a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** Each listed user's follow_time (the fans/follows row's line): when the follow "FOLLOWER:FOLLOWEE" was made here, "" for a seeded one. */
    private static List<JSONObject> followTimes(Store s, List<JSONObject> users, java.util.function.UnaryOperator<String> pair) {
        for (JSONObject u : users) {
            Object t = s.value("follow_time:" + pair.apply(u.getString("user_id")));
            u.put("follow_time", t == null ? "" : Api.pretty(((Number) t).longValue()));
        }
        return users;
    }

    /** Who drew the wheel on the request's device today (Device-ID header): one draw per device a day. */
    private static String deviceDrawKey(Req r) {
        return "rocket_lottery_device:" + r.headers.get("device-id") + ":" + today();
    }
}
