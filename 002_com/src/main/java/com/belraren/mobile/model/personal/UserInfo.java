/*
 * Describes one user's profile: ids, display fields, counters, flags, links, and nested
 * Serializable holders for award, label, advertising, admin permission and teacher tag. Five
 * getters turn a null string into an empty one. update merges a newer copy of the same user into
 * this object field by field. It returns whether any compared field differed, so a caller can tell
 * whether anything changed.
 */
package com.belraren.mobile.model.personal;

import app.log.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class UserInfo implements Serializable {
    /**
     * Pins the serialization version; changing it makes previously serialized UserInfo objects
     * fail to load.
     */
    private static final long serialVersionUID = 6668547300387411551L;
    public String user_id;
    public String moyin_id;
    public String lang_id;
    public String avatar;
    public AdminPermission admin_permission;
    public String nick_name;
    public int rocket_icon;

    public int gender;

    public int age;

    public String birthday;

    public int constellation;

    public String region;
    public String regionCode;
    public String mobile;
    public String im_open_id;

    public int type;//未知：0 普通用户：1 主播：2 机器人：3 内部用户：4

    public String signature;
    public boolean default_signature;
    public int follower_count;
    public int followee_count;
    public int total_rocket_count;
    public int total_star_count;
    public int total_recording_like_count;
    public String follow_time;
    public boolean new_starlit;
    public boolean lunar_award;
    public int in_watermark_whitelist; //0-不在水印的白名单，1-在水印白名单
    public AwardInfo award;

    public LabelTypes new_type;

    /**
     * Holds an award type code and its amount; amount is kept as a String, so any numeric use
     * needs parsing.
     */
    public static class AwardInfo implements Serializable {
        public int award_type;
        public String amount;
    }

    public static class LabelTypes implements Serializable {
        private static final long serialVersionUID = -4741462773533190223L;
        /**
         * Location codes as strings, the same type as the entries of location; a label's list can
         * hold several of them.
         */
        public final static String LOCATION_AVATAR_RIGHT_BOTTOM = "1";
        public final static String LOCATION_BESIDE_NICKNAME = "2";
        public String type_name;
        public String image;
        public long id;
        public String url;
        public String memo;
        public List<String> location;
    }

    public int user_recording_count;

    public int user_collection_count;

    public long registered_at; //系统中创建时间

    public long create_time;

    public static class Advertising implements Serializable {
        public String image;
        public String url;
        public String description;
    }

    public Advertising advertising;

    /**
     * Both int flags use 0 for no permission and 1 for granted, per their comments. update copies
     * this object by reference, so after a merge the two UserInfo objects share one
     * AdminPermission.
     */
    public static class AdminPermission implements Serializable {
        public int topic_recording_tail;//话题影片默认标尾权限，0-没有权限，1-有权限
        public List<TeacherTag> teacher_tags;
        public int hair_discolor;//免染发，0-没有权限，1-有权限
    }
    /**
     * One tag listed in AdminPermission.teacher_tags, with a numeric id and a display name.
     */
    public static class TeacherTag implements Serializable {
        public int id;
        public String tag_name;
        /**
         * 标签的图标地址。
         */
        public String image;
    }

    /**
     * 邀请阶段（the following value）: 0-未接受邀请、1-已接受邀请 2-未达成成为主播2/4条件、3-达成2条件待审核 4-审核未通过 5-达成4条件待审核 6-审核未通过
     */
    public int inviting_stage;

    public int im_admin;

    public boolean followed;

    /**
     * A String, unlike the boolean followed, and update never merges it.
     */
    public String is_fan;

    public boolean enable_push;

    public int hide_like;

    public String ig_url;

    public String fb_url;

    public String yt_url;

    public int bound_with_mobile;	//用户是否绑定第三方账号 0-否 1-是

    public int new_follower_count;  // 较上次新增粉丝数

    public boolean enable_stranger_message;  // 是否允许陌生人私信 true-允许 false-不允许

    /**
     * Leaves every field at its Java default, so ints are 0, booleans false and objects null until
     * filled in; type therefore starts at 0, the unknown value in its comment.
     */
    public UserInfo() {
    }

    public int getBoundWithMobile() {
        return bound_with_mobile;
    }

    /**
     * This getter and the four below return an empty string in place of null; the fields
     * themselves can still hold null.
     */
    public String getMoyinId() {
        return moyin_id == null ? "" : moyin_id;
    }

    public String getNick() {
        return nick_name == null ? "" : nick_name;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public String getSignature() {
        return signature == null ? "" : signature;
    }

    public String getBirthday() {
        return birthday == null ? "" : birthday;
    }

    /**
     * Copies each differing field from user into this object and sets change when any compared
     * field differs. E.g. if only follower_count goes from 10 to 12, that field is copied and the
     * result is true, while an identical user gives false. moyin_id, rocket_icon, regionCode,
     * type, follow_time, new_starlit, new_type, create_time, advertising and is_fan are never
     * copied, so any new field needs its own branch here to be merged.
     */
    public boolean update(UserInfo user) {
        boolean change = false;
        // A null user, or one whose user_id is not equal by StringUtils.areEqual, leaves every
        // field untouched and returns false.
        if (user != null && StringUtils.areEqual(this.user_id, user.user_id)) {
            if (!StringUtils.areEqual(user.nick_name, this.nick_name)) {
                this.nick_name = user.nick_name;
                change = true;
            }

            if (!StringUtils.areEqual(user.signature, this.signature)) {
                this.signature = user.signature;
                change = true;
            }

            if (!StringUtils.areEqual(user.avatar, this.avatar)) {
                this.avatar = user.avatar;
                change = true;
            }

            // Primitive fields are compared with != and strings with StringUtils.areEqual; every
            // branch copies the new value and then flags the change.
            if (user.gender != this.gender) {
                this.gender = user.gender;
                change = true;
            }

            if (user.age != this.age) {
                this.age = user.age;
                change = true;
            }

            if (!StringUtils.areEqual(user.birthday, this.birthday)) {
                this.birthday = user.birthday;
                change = true;
            }

            if (user.constellation != this.constellation) {
                this.constellation = user.constellation;
                change = true;
            }

            if (!StringUtils.areEqual(user.region, this.region)) {
                this.region = user.region;
                change = true;
            }

            if (!StringUtils.areEqual(user.mobile, this.mobile)) {
                this.mobile = user.mobile;
                change = true;
            }

            if (!StringUtils.areEqual(user.im_open_id, this.im_open_id)) {
                this.im_open_id = user.im_open_id;
                change = true;
            }

            if (!StringUtils.areEqual(user.lang_id, this.lang_id)) {
                this.lang_id = user.lang_id;
                change = true;
            }

            if (user.followed != this.followed) {
                this.followed = user.followed;
                change = true;
            }

            if (user.follower_count != this.follower_count) {
                this.follower_count = user.follower_count;
                change = true;
            }

            if (user.followee_count != this.followee_count) {
                this.followee_count = user.followee_count;
                change = true;
            }

            if (user.total_rocket_count != this.total_rocket_count) {
                this.total_rocket_count = user.total_rocket_count;
                change = true;
            }

            if (user.total_star_count != this.total_star_count) {
                this.total_star_count = user.total_star_count;
                change = true;
            }

            if (user.total_recording_like_count != this.total_recording_like_count) {
                this.total_recording_like_count = user.total_recording_like_count;
                change = true;
            }

            if (user.enable_push != this.enable_push) {
                this.enable_push = user.enable_push;
                change = true;
            }

            if (user.default_signature != this.default_signature) {
                this.default_signature = user.default_signature;
                change = true;
            }

            if (user.user_collection_count != this.user_collection_count) {
                this.user_collection_count = user.user_collection_count;
                change = true;
            }

            if (user.user_recording_count != this.user_recording_count) {
                this.user_recording_count = user.user_recording_count;
                change = true;
            }

            if (user.inviting_stage != this.inviting_stage) {
                this.inviting_stage = user.inviting_stage;
                change = true;
            }

            if (user.registered_at != this.registered_at) {
                this.registered_at = user.registered_at;
                change = true;
            }

            if (user.bound_with_mobile != this.bound_with_mobile) {
                this.bound_with_mobile = user.bound_with_mobile;
                change = true;
            }

            if (user.lunar_award != this.lunar_award) {
                this.lunar_award = user.lunar_award;
                change = true;
            }

            if (user.im_admin != this.im_admin) {
                this.im_admin = user.im_admin;
                change = true;
            }

            // The three link fields use Objects.equals, under which two nulls count as equal and a
            // null against a value counts as a change.
            if (!Objects.equals(user.ig_url, this.ig_url)) {
                this.ig_url = user.ig_url;
                change = true;
            }

            if (!Objects.equals(user.fb_url, this.fb_url)) {
                this.fb_url = user.fb_url;
                change = true;
            }

            if (!Objects.equals(user.yt_url, this.yt_url)) {
                this.yt_url = user.yt_url;
                change = true;
            }

            if (user.in_watermark_whitelist != this.in_watermark_whitelist) {
                this.in_watermark_whitelist = user.in_watermark_whitelist;
                change = true;
            }

            // award and admin_permission are replaced by reference whatever they hold, null
            // included, and never set change, so a difference in them alone still returns false.
            this.award = user.award;
            this.admin_permission = user.admin_permission;

            if (hide_like!=user.hide_like) {
                this.hide_like=user.hide_like;
                change = true;
            }

            if (new_follower_count != user.new_follower_count) {
                this.new_follower_count = user.new_follower_count;
                change = true;
            }

            if (enable_stranger_message != user.enable_stranger_message) {
                this.enable_stranger_message = user.enable_stranger_message;
                change = true;
            }

            this.admin_permission=user.admin_permission;
        }
        return change;
    }
}
