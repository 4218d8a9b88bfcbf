package com.belraren.mobile.widgets.mention;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.video.MentionInfo;

import app.log.StringUtils;
import app.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mention解析：包括查找文本中的Mention数据、替换@新增人员时的文本、样式设置
 */
public class MentionUtils {
    private static final String MENTION_PATTERN = "[@]{1}\\d{7}"; // 匹配字符串的正则表达式
    // 最后处理的文本内容
    private static String lastProcessedText = null;
    /**
     * MentionMatch @数据模型
     */
    public static class MentionMatch {
        //@后的数字 ID
        public String moyinId;
        //用户 ID
        public String userId;
        //注册昵称
        public String nickName;
        //起始位置
        public int start;
        //终点位置
        public int end;
        //无解析原始文本
        public String rawText;

        public MentionMatch(String moyinId, String userId, int start, int end) {
            this.moyinId = moyinId;
            this.userId = userId;
            this.start = start;
            this.end = end;
        }

        public MentionMatch(int start, int end, String rawText) {
            this.start = start;
            this.end = end;
            this.rawText = rawText;
            //去掉前面的@字符
            this.moyinId = rawText.replaceFirst("@", "");
        }
    }

    /**
     * 在文本中查找所有的Mention数据
     *
     * @param text 输入文本
     * @return Mention数据
     */
    public static List<MentionMatch> findMentions(String text) {
        // Offsets are into text, matches never overlap, and text must not be null.
        List<MentionMatch> matches = new ArrayList<>();
        Pattern pattern = Pattern.compile(MENTION_PATTERN);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // 将匹配到的 MentionMatch 添加到列表中
            matches.add(new MentionMatch(matcher.start(), matcher.end(), matcher.group()));
        }
        return matches;
    }

    /**
     * AT中包括昵称数据，替换成数字 ID
     * @param text  输入文本
     * @param nickNames  昵称
     * @return 数字 ID 文本
     */
    public static String replaceNicknamesWithIds(String text, List<MentionInfo> nickNames) {
        // replace swaps every "@nickname" for "@" and the ID, leaving other text alone. With Ann
        // mapped to 1234567, "@Ann hi Ann" becomes "@1234567 hi Ann".
        if(!StringUtils.isCollectionEmpty(nickNames) && !StringUtils.isTextEmpty(text)){
            for (MentionInfo info : nickNames) {
                text = text.replace("@" + info.nick_name, "@" + info.moyin_id);
            }
        }
        return text;
    }

    /**
     * 返回 nick name 的Mention 数据
     *
     * @param spannableString 可编辑字符串
     * @param text   输入文本
     * @param mentionList  Mention 数据
     * @param nick_name_color define nick name color
     * @return SpannableString Mention 数据
     */
    public static SpannableString applyMentionSpans(SpannableString spannableString, String text, List<MentionInfo> mentionList, Context context, int nick_name_color){
        if(StringUtils.isTextEmpty(text)) {
            return spannableString;
        }

        // The offsets from findMentions refer to the original text. After each replacement they
        // are shifted by the length change of the replacements before them.
        List<MentionMatch> matches = findMentions(text);
        List<MentionMatch> nickNameMatches = new ArrayList<>();
        int shift = 0;
        if(!StringUtils.isCollectionEmpty(matches) && !StringUtils.isCollectionEmpty(mentionList)){
            for (MentionMatch match : matches){
                for(MentionInfo info : mentionList){
                    if (match.moyinId.equals(info.moyin_id)) {
                        match.userId = info.user_id;
                        match.nickName = info.nick_name;
                        if(StringUtils.isTextEmpty(match.nickName)){
                            continue;
                        }
                        //数字 ID 替换成 nick name
                        int id_start = match.start + shift + 1;
                        text = text.substring(0, id_start) + match.nickName
                                + text.substring(id_start + match.moyinId.length());
                        //更新文本中Mention数据
                        int mention_start_pos = match.start + shift;
                        // Example: in "hi @Ann", the start is 3 and end is 3+3+1=7, covering
                        // "@Ann".
                        int mention_end_pos = mention_start_pos + match.nickName.length() + 1;
                        shift += match.nickName.length() - match.moyinId.length();
                        match.start = mention_start_pos;
                        match.end = mention_end_pos;
                        nickNameMatches.add(match);
                        break;
                    }
                }
            }
        }

        //更新最后处理的文本内容
        lastProcessedText = text;

        // When no nickname was applied the caller's spannableString comes back unchanged.
        // Otherwise a new one is built, so spans already on the old one are not carried over.
        if(StringUtils.isTextEmpty(text) || StringUtils.isCollectionEmpty(nickNameMatches)){
            return spannableString;
        }else {
            spannableString = new SpannableString(text);
        }

        for (MentionMatch match : nickNameMatches) {
            // 添加span，以在文本中高亮显示Mention
            // Each click span captures its own match, so a tap opens that user's page.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View p1) {
                    //点击Mention事件
                    NavigationUtils.navigateToPersonal(context, match.userId);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint tp) {
                    super.updateDrawState(tp);
                    tp.setUnderlineText(false);
                    tp.setTypeface(Typeface.DEFAULT_BOLD);
                }
            };
            spannableString.setSpan(clickableSpan, match.start, match.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(nick_name_color), match.start, match.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    // 获取最后处理的文本内容
    public static String getLastProcessedText() {
        return lastProcessedText;
    }
}
