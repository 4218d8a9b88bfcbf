/*
 * Runs the discovery search bar and its recent-search history. The history holds up to five
 * keywords, newest first. It is kept in memory, copied into HistoryAdapter, and stored as a JSON
 * string in CommonPrefs under "search_history"; init loads it, and saveKeyword, onIndexChanged and
 * clearHistory update all three copies. setSearchMode must be called before searching works, since
 * it stores the DiscoveryFragment used for navigation and installs the click, editor and touch
 * listeners. Submitting saves the keyword, returns the bar to its idle look and opens search
 * results; tapping a history entry opens results without saving. HistoryAdapter reports taps and
 * removals back through ChangeListener.
 */
package com.belraren.mobile.ui.discovery.holder

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.pref.CommonPrefs
import app.log.KeyboardUtils
import app.util.DensityUtils
import app.util.NavigationUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.belraren.mobile.ui.discovery.DiscoveryFragment
import com.belraren.mobile.ui.main.event.ToggleState
import com.belraren.mobile.ui.main.event.IntHolder
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.shortvideo.R
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import org.greenrobot.eventbus.EventBus

class SearchBarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ChangeListener {
    companion object {
        const val SEARCH_HISTORY_KEY = "search_history"
        const val MAX_HISTORY_SIZE = 5
        const val REQUEST_CODE_SEARCH = 12312
    }

    private var isSearchActive: Boolean = false
    private val searchBar = itemView.findViewById<EditText>(R.id.discovery_search_bar)!!
    private val searchContainer = itemView.findViewById<ConstraintLayout>(R.id.discovery_search_container)!!
    private val cancelButton = itemView.findViewById<TextView>(R.id.cancel_search_button)!!
    private val clearWord = itemView.findViewById<View>(R.id.discovery_search_clear)!!
    private val clearHistoryButton = itemView.findViewById<ImageView>(R.id.clear_all_history)!!
    private val historyTitle = itemView.findViewById<TextView>(R.id.history_title)!!
    private val historyRecyclerView =
        itemView.findViewById<RecyclerView>(R.id.history_recycler_view)!!
    private val historyAdapter: HistoryAdapter
    /**
     * The adapter keeps its own copy of these items, so every change here must be pushed to it
     * with setItems or clearItems.
     */
    private var historyList = ArrayList<String>()
    private val padding: Int
    private var fragment: DiscoveryFragment? = null

    init {
        val flowLayoutManager = FlowLayoutManager()
        flowLayoutManager.setAutoMeasureEnabled(true)
        flowLayoutManager.setAlignment(Alignment.LEFT)
        historyRecyclerView.layoutManager = flowLayoutManager
        // A blank stored string, including the "" that clearHistory writes, leaves the list empty;
        // anything else is parsed as a JSON array of strings.
        val storedHistory = CommonPrefs.getInstance().getString(SEARCH_HISTORY_KEY, "")
        if (storedHistory.isNotBlank()) {
            historyList = JSON.parseObject(storedHistory, HistoryTypeReference())
        }
        // The 8dp value is used twice: as the search container's top padding and as the amount
        // taken off half the list width to cap each history entry's width.
        padding = DensityUtils.dp2px(8f, itemView.context)
        historyAdapter = HistoryAdapter(historyRecyclerView, padding)
        historyAdapter.setItems(historyList)
        historyAdapter.setListener(this)
        historyRecyclerView.adapter = historyAdapter


    }

    /**
     * Clears the history in memory, in the adapter and in prefs, then hides the history section.
     */
    private fun clearHistory() {
        historyList.clear()
        historyAdapter.clearItems()
        CommonPrefs.getInstance().putString(SEARCH_HISTORY_KEY, "")
        setHistoryVisibility(View.GONE)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        // Only IME_ACTION_SEARCH is handled. A blank keyword shows a toast and is not saved, but
        // the results screen is still opened with it. Returning false lets the default editor
        // handling run as well.
        searchBar.setOnEditorActionListener { _: TextView, i: Int, _: KeyEvent? ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword is read before setText("") below empties the field.
                var keyword: String = searchBar.text.toString()
                if (validateKeyword(keyword)) {
                    saveKeyword(keyword)
                }
                if (historyList.size > 0) {
                    historyAdapter.setItems(historyList)
                    historyAdapter.setListener(this)
                    historyRecyclerView.adapter = historyAdapter
                }
                setHistoryVisibility(View.GONE)
                cancelButton.visibility = View.GONE
                clearWord.visibility = View.GONE
                searchBar.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_search_dark,
                    0,
                    0,
                    0
                )
                searchBar.clearFocus()
                searchBar.setText("")
                KeyboardUtils.hideKeyboard(itemView)
                NavigationUtils.navigateToSearchForResult(
                    fragment, itemView.context,
                    keyword, REQUEST_CODE_SEARCH
                )
            }
            return@setOnEditorActionListener false
        }
        // Runs on every touch event on the field, not just the first. It scrolls the fragment to
        // the top, shows history when there is any, and adds the trailing cancel icon. Returning
        // false lets the EditText still handle the touch for focus and cursor placement.
        searchBar.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            fragment?.scrollToTop()
            if (historyList.size > 0) {
                setHistoryVisibility(View.VISIBLE)
                isSearchActive = true
            }
            cancelButton.visibility = View.VISIBLE
            clearWord.visibility = View.VISIBLE
            searchBar.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_search_dark,
                0,
                R.drawable.ic_cancel_btn,
                0
            )
            // Index 2 is the end drawable just set above, so it is present here.
            val drawable = searchBar.compoundDrawables[2]
            // A touch on the trailing cancel icon clears the input
            if (motionEvent.x > searchBar.width - searchBar.paddingRight - drawable!!.intrinsicWidth) {
                searchBar.setText("")
            }
            return@setOnTouchListener false
        }

    }

    /**
     * An exact duplicate is ignored and keeps its old place in the list.
     */
    private fun saveKeyword(keyword: String) {
        for (keywordItem: String in historyList) {
            if (keywordItem == keyword) {
                return
            }
        }
        // At five items the oldest (index 4) is dropped before the new keyword goes first. For
        // example, [e,d,c,b,a] plus f gives [f,e,d,c,b].
        if (historyList.size >= MAX_HISTORY_SIZE) {
            historyList.removeAt(MAX_HISTORY_SIZE - 1)
        }
        historyList.add(0, keyword)
        historyAdapter.setItems(historyList)
        CommonPrefs.getInstance().putString(SEARCH_HISTORY_KEY, JSON.toJSONString(historyList))
    }

    private fun validateKeyword(keyword: String?): Boolean {
        if (keyword.isNullOrBlank()) {
            ToastUtils.showLongRes(R.string.search_not_null)
            return false
        }
        return true
    }

    /**
     * When active, the bar shows the cancel icon, takes focus, opens the keyboard and shows any
     * history. When inactive, it returns to the idle look. The listeners are installed again on
     * each call and replace the ones set before.
     */
    fun setSearchMode(fragment: DiscoveryFragment, active: Boolean) {
        isSearchActive = active
        this.fragment = fragment
        if (isSearchActive) {
            searchBar.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_search_dark,
                0,
                R.drawable.ic_cancel_btn,
                0
            )
            searchBar.isFocusableInTouchMode = true
            searchBar.requestFocusFromTouch()
            KeyboardUtils.showKeyboard(itemView)
            if (historyList.size > 0) {
                setHistoryVisibility(View.VISIBLE)
            }
            cancelButton.visibility = View.VISIBLE
            clearWord.visibility = View.VISIBLE
        } else {
            setHistoryVisibility(View.GONE)
            cancelButton.visibility = View.GONE
            clearWord.visibility = View.GONE
            searchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_dark, 0, 0, 0)
            searchBar.clearFocus()
        }

        cancelButton.setOnClickListener(View.OnClickListener {
            KeyboardUtils.hideKeyboard(itemView)
            searchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_dark, 0, 0, 0)
            searchBar.clearFocus()
            setHistoryVisibility(View.GONE)
            cancelButton.visibility = View.GONE
            clearWord.visibility = View.GONE
            val currentFragment = this.fragment
            // IntHolder(0) is posted only when a fragment is set, it is not pending login and
            // ToggleState is enabled.
            if (currentFragment != null && !currentFragment.isPendingLogin()
                && ToggleState.getInstance().isEnabled()
            ) {
                EventBus.getDefault().post(IntHolder(0))
            }
        })
        clearHistoryButton.setOnClickListener {
            clearHistory()
        }


        setupListeners()

        searchContainer.setPadding(0, padding, 0, 0)
    }

    private fun setHistoryVisibility(visibility: Int) {
        historyTitle.visibility = visibility
        historyRecyclerView.visibility = visibility
        clearHistoryButton.visibility = visibility
    }

    /**
     * The index comes from the adapter's position for the tapped entry; an index at or past the
     * end of the list is ignored.
     */
    override fun onIndexChanged(index: Int) {
        if (index >= historyList.size) {
            return
        }
        historyList.removeAt(index)
        historyAdapter.setItems(historyList)
        CommonPrefs.getInstance().putString(SEARCH_HISTORY_KEY, JSON.toJSONString(historyList))
    }

    override fun onTitleChanged(keyword: String) {
        NavigationUtils.navigateToSearchForResult(
            fragment, itemView.context,
            keyword, REQUEST_CODE_SEARCH
        )
    }

    /**
     * Subclassing TypeReference keeps the generic ArrayList<String> type so fastjson can parse the
     * stored array into strings.
     */
    class HistoryTypeReference : TypeReference<ArrayList<String>>()

    class HistoryAdapter(
        private val recyclerView: RecyclerView?,
        private val padding: Int
    ) : RecyclerView.Adapter<HistoryAdapter.HistoryItemViewHolder>() {
        private var listener: ChangeListener? = null
        private val items = ArrayList<String>()

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(dataList: List<String>) {
            items.clear()
            if (!dataList.isEmpty()) {
                items.addAll(dataList)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        @SuppressLint("NotifyDataSetChanged")
        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HistoryAdapter.HistoryItemViewHolder {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_history_item_view, parent, false)
            return HistoryItemViewHolder(view)

        }

        override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {

            items.getOrNull(position)?.let { keyword ->
                holder.historyText.text = keyword
                // Deferred with post so the RecyclerView has been measured. For example, a width
                // of 720 with padding 24 caps each entry at 336 pixels.
                holder.historyText.post {
                    this.recyclerView?.let {
                        holder.historyText.maxWidth = it.measuredWidth / 2 - padding
                    }
                }

                holder.historyText.setOnClickListener {
                    listener?.onTitleChanged(keyword)
                }

                // A long press only reveals the remove button; the removal itself happens when
                // that button is tapped.
                holder.historyText.setOnLongClickListener {
                    holder.removeButton.visibility = View.VISIBLE
                    true
                }

                holder.removeButton.setOnClickListener {
                    // Reports the current adapter position rather than the bound position, then
                    // hides the button again.
                    listener?.onIndexChanged(holder.adapterPosition)
                    holder.removeButton.visibility = View.GONE
                }
            }
        }

        fun setListener(listener: ChangeListener) {
            this.listener = listener
        }

        class HistoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var historyText = itemView.findViewById<TextView>(R.id.history_text)!!
            var removeButton = itemView.findViewById<ImageView>(R.id.remove_history_button)!!
        }

    }

}
