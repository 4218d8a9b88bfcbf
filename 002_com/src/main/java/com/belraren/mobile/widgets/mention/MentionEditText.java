/*
 * A multi-line edit text that tracks mentions as MentionSpan ranges in mentionList and colors each
 * one with a ForegroundColorSpan. Typing "@" opens the friend picker for a signed-in user and the
 * login screen otherwise, and insertMention writes the chosen name and records its range. Before
 * each edit, the text watcher drops any mention the edit covers and shifts the mentions that
 * follow it. Selection changes are snapped to mention edges. The input connection turns the first
 * backspace inside a mention into a selection of the whole mention, so the second backspace
 * deletes it; deletingMention and pendingMention carry that state between the two steps.
 */
package com.belraren.mobile.widgets.mention;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.belraren.mobile.ui.login.UserSession;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.NavigationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MentionEditText extends AppCompatEditText {

    /**
     * Offsets index into getText() and are moved by MentionTextWatcher, and insertMention re-sorts
     * the list by start.
     */
    protected List<MentionSpan> mentionList;

    /**
     * This is the mention the first backspace selected, and onSelectionChanged leaves a selection
     * equal to its range alone, in either direction.
     */
    private MentionSpan pendingMention; // Track which mention triggered deletion
    /**
     * This is true between the backspace that selected a mention and the next key, so that next
     * backspace deletes the selection instead of selecting again.
     */
    private boolean deletingMention = false;

    private int mentionColor;

    private Activity currentActivity;

    public List<MentionSpan> getMentionList() {
        return mentionList;
    }


    public MentionEditText(Context context) {
        super(context);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mentionList = new ArrayList<>(5);
        mentionColor = getResources().getColor(R.color.mention_forground_color);
        setSingleLine(false);

        // Without this watcher, tracked offsets would go stale after any edit before a mention.
        addTextChangedListener(new MentionTextWatcher());
    }

    /**
     *  返回输入法连接，用于在屏幕上显示字符
     *  InputConnection可以理解为与输入设备连接的接口
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Wrapping the connection routes the input method's deletes through
        // MentionInputConnection.
        return new MentionInputConnection(conn, true,this);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Without this check, the reversed selection made by the first backspace would be snapped
        // again here.
        if (pendingMention != null && pendingMention.isSameRange(selStart, selEnd)) {
            return; // pending mention, don't interfere
        }

        // A caret resting inside a mention or on its edge, with the end at the mention's end,
        // clears the pending second-backspace state.
        MentionSpan containing = findMentionContaining(selStart, selEnd);
        if (containing != null && containing.end == selEnd) {
            deletingMention = false;
        }

        // overlaps matches only when a selection edge lies strictly inside a mention, so a caret
        // sitting on a mention's edge is left alone.
        MentionSpan mention = findMentionInside(selStart, selEnd);
        if (mention == null) {
            return;
        }

        if (selStart == selEnd) {
            // Each setSelection re-enters this method. For a mention at 3..8 and a caret at 5, the
            // selection becomes 3..5, then is extended to 3..8, where neither edge is strictly
            // inside, so it stops.
            setSelection(mention.start, selEnd);
        } else {
            // This widens a selection that ends inside the mention out to the mention's end.
            if (selEnd < mention.end) {
                setSelection(selStart, mention.end);
            }
            // This widens a selection that starts inside the mention back to the mention's start.
            if (selStart > mention.start) {
                setSelection(mention.start, selEnd);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Any text change ends the two-step deletion state.
        deletingMention = false;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    protected Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Opens the friend picker after "@" is typed by a signed-in user.
     */
    protected void openMentionFriends() {
        // Request code 2 is passed to the navigation helper with the current activity.
        NavigationUtils.navigateToMentionFriends(currentActivity, 2);
    }

    public void setMentionTextColor(int color) {
        mentionColor = color;
    }

    /**
     * 设置文本
     * 光标移到最后
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The caret moves to the end after every setText.
        setSelection(getText().length());
    }

    /**
     * The first mention in list order whose range holds both indexes, counting its edges, is
     * returned.
     */
    private MentionSpan findMentionContaining(int start, int end) {
        if(mentionList == null)
            return null;

        for (MentionSpan span : mentionList) {
            if (span.containsRange(start, end)) {
                return span;
            }
        }
        return null;
    }

    private MentionSpan findMentionInside(int start, int end) {
        if(mentionList == null)
            return null;

        for (MentionSpan span : mentionList) {
            if (span.overlaps(start, end)) {
                return span;
            }
        }
        return null;
    }

    /**
     * 插入AT对象
     */
    public void insertMention(String moyin_id, String nickName, String display_text, boolean insert_at_manually){
        // The method returns without inserting anything when StringUtils reports any of the three
        // strings empty.
        if(StringUtils.isTextEmpty(moyin_id) || StringUtils.isTextEmpty(nickName) || StringUtils.isTextEmpty(display_text))
            return;

        Editable editable = getText();
        int startIndex = getSelectionStart();
        // The recorded range ends after the display text and leaves out the trailing space added
        // below.
        int endIndex = startIndex + display_text.length();

        // The trailing space keeps text typed afterward outside the exclusive color span. This
        // insert also runs the watcher, which shifts mentions at or after startIndex by the
        // display text's length plus one.
        editable.insert(startIndex, display_text + " ");

        // Insert the mention span at the correct position
        if(insert_at_manually){
            //手动输入的@时，高亮不包括前面的@符号
            if (endIndex <= editable.length()) { // 判断插入位置是否在有效范围内
                // With a manually typed "@", only the inserted text is colored: with "hi " and the
                // caret at 3, inserting "Ann" gives "hi Ann " with the range 3..6.
                editable.setSpan(new ForegroundColorSpan(mentionColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mentionList.add(new MentionSpan(moyin_id, nickName,  display_text, startIndex, endIndex));
            } else {
                // 这里只是简单地将 span 插入到末尾
                editable.setSpan(new ForegroundColorSpan(mentionColor), startIndex, editable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mentionList.add(new MentionSpan(moyin_id, nickName,  display_text, startIndex, endIndex));
            }
        }
        else{
            // Otherwise the range starts one character before the caret to take in the "@" already
            // typed: with "hi @", the caret at 4 and "Ann", the text becomes "hi @Ann " with the
            // range 3..7.
            if (endIndex <= editable.length()) { // 判断插入位置是否在有效范围内
                //非手动输入的@时，高亮包括前面的@符号
                editable.setSpan(new ForegroundColorSpan(mentionColor), startIndex - 1, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mentionList.add(new MentionSpan(moyin_id, nickName,  display_text, startIndex - 1, endIndex));
            } else {
                // 这里只是简单地将 span 插入到末尾
                editable.setSpan(new ForegroundColorSpan(mentionColor), startIndex - 1, editable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mentionList.add(new MentionSpan(moyin_id, nickName,  display_text, startIndex - 1, endIndex));
            }
        }
        // Sorting orders mentions by start only, as MentionSpan.compareTo defines.
        Collections.sort(mentionList);
    }

    /**
     * The offsets in the given spans must lie within the current text, and an empty list returns
     * early, leaving the existing mentions in place.
     */
    public void setMentions(List<MentionSpan> mentionList){
        if(StringUtils.isCollectionEmpty(mentionList)) {
            return;
        }
        this.mentionList.clear();
        // The same MentionSpan objects are stored, so the watcher's later shifts change the
        // caller's objects too.
        this.mentionList.addAll(mentionList);

        Editable editable = getText();
        // Insert the mention span at the correct position
        for(MentionSpan mentionSpan : this.mentionList){
            editable.setSpan(new ForegroundColorSpan(mentionColor), mentionSpan.start, mentionSpan.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void clearMentions(){
        Editable editable = getText();
        for(MentionSpan mentionSpan : mentionList){
            //清理样式
            ForegroundColorSpan[] foregroundColorSpans;
            // getSpans returns every color span overlapping each mention's range, so any such span
            // is removed, not only mention colors.
            foregroundColorSpans = editable.getSpans(mentionSpan.start, mentionSpan.end, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : foregroundColorSpans) {
                editable.removeSpan(span);
            }
        }

        //清理数据
        Iterator<MentionSpan> iterator = this.mentionList.iterator();
        while (iterator.hasNext()) {
            MentionSpan span = iterator.next();
            if (span.isWithin(span.start, span.end)) {
                iterator.remove();
            }
        }
        mentionList.clear();
    }


    /**
     * 自定义输入连接，用于处理Mention的输入
     *拦截输入链接，处理特殊字符
     */
    private class MentionInputConnection extends InputConnectionWrapper{

        private EditText editText;

        /**
         * The wrapped connection is mutable, and editText is the enclosing MentionEditText.
         */
        MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength,int afterLength) {
            // Mimic backspace event
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only DEL key-down events are checked, and key-up events and other keys pass through
            // unchanged.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();

                // containsRange counts the mention's edges, so a caret right after a mention also
                // matches it.
                MentionSpan mention = findMentionContaining(start, end);
                if (mention == null) {
                    deletingMention = false;
                    return super.sendKeyEvent(event);
                }

                // A second backspace, or a caret at the mention's start, deletes normally; at the
                // start, the character before lies outside the mention.
                if (deletingMention || start == mention.start) {
                    deletingMention = false;
                    return super.sendKeyEvent(event);
                } else {
                    // For a mention at 3..8 with the caret at 8, the first DEL selects 8→3 and is
                    // consumed. The next DEL deletes that text, and the watcher then drops the
                    // span. The flags are set before setSelection so onSelectionChanged skips the
                    // snapping.
                    deletingMention = true;
                    pendingMention = mention;
                    // Select the mention in reverse! end, start — this way the next delete will trigger the full deletion
                    setSelection(mention.end, mention.start);
                    return true; // We handled it
                }
            }
            return super.sendKeyEvent(event);
        }
    }


    private class MentionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, final int start, int count, int after) {
            Editable editable = getText();
            // Inserts at the very end of the text return here without touching spans or tracked
            // ranges.
            if(start >= editable.length()) return;

            final int end = start + count;
            // Replacing 2 characters with 5 gives lengthChange 3, and a pure delete of 4
            // characters gives -4.
            final int lengthChange = after - count;

            // A color span overlapping removed or replaced text is dropped, even when its mention
            // is only partly covered and so stays in the list below.
            if (start != end && !mentionList.isEmpty()) {
                //Removes attributes from a certain text with the <b>start</b> and <b>end</b>.
                ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    editable.removeSpan(span);
                }
            }
            Iterator<MentionSpan> iterator = mentionList.iterator();
            while (iterator.hasNext()) {
                MentionSpan span = iterator.next();
                // Remove spans fully inside the deleted/replaced range
                if (span.isWithin(start, end)) {
                    iterator.remove();
                    continue;
                }
                // Shift spans after the changed range
                if (span.start >= end) {
                    span.shiftBy(lengthChange);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only single-character inserts are checked, and the test looks at the character just
            // typed.
            if(s.length() > 0 && start < s.length() && count == 1){
                String u_input_args = Character.toString(s.charAt(start));
                //Finally you can detect the @ character on you EditText component when the user inputs it.
                if(u_input_args.equals("@")){
                    if(UserSession.getInstance().isLoggedIn()) {
                        openMentionFriends();
                    }else {
                        NavigationUtils.navigateToLogin(currentActivity);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }


}
