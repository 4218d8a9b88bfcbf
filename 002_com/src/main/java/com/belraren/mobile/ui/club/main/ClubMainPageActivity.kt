/*
 * Hosts the club main page. onCreate locks sliding and puts a ClubMainPageFragment, built from the
 * intent extras, into the container. It then starts a keyboard detector that relays height changes
 * to every attached BaseFragment. The detector is closed in onDestroy, and a join request is
 * answered by calling onPageSelected on the hosted fragment.
 */
package com.belraren.mobile.ui.club.main

import android.os.Bundle
import android.view.View
import app.util.ScreenMetrics
import app.util.StatusBarUtil
import com.belraren.mobile.ui.BaseActivity
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.widgets.keyboard.KeyboardDetector
import com.belraren.shortvideo.R

class ClubMainPageActivity : BaseActivity(), JoinClubListener {
    private lateinit var clubMainPageFragment: ClubMainPageFragment
    override fun initStatusBar() {
        StatusBarUtil.setTransparentStatusBar(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_club_main_page)
        initFragment()
        // onJoinRequested reads this lateinit field, so it must be set here before any join
        // callback can arrive.
        clubMainPageFragment = ClubMainPageFragment.newInstance(intent.extras)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.club_main_page_container, clubMainPageFragment).commit()
        setupKeyboardDetector()
    }

    private fun initFragment() {
        lockSlide()
    }

    private lateinit var keyboardDetector: KeyboardDetector

    /**
     * 设置软键盘状态监听
     */
    private fun setupKeyboardDetector() {
        keyboardDetector = KeyboardDetector(this)
        keyboardDetector.setHeightListener { offsetY, keyboardHeight ->
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                if (fragment is BaseFragment) {
                    // Fragments receive offsetY already shifted by the screen's bottom inset, not
                    // the raw detector offset.
                    fragment.onKeyboardHeightChanged(
                        offsetY + ScreenMetrics.getInstance().bottomInset,
                        keyboardHeight
                    )
                }
            }
        }

        val content = findViewById<View>(android.R.id.content)
        // Showing the popup is deferred with a post on the content view rather than done directly
        // inside onCreate.
        content.post(Runnable { keyboardDetector.showPopup() })
    }

    private fun stopKeyboardDetector() {
        keyboardDetector.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // keyboardDetector is lateinit and only set in setupKeyboardDetector, so closing it
        // assumes onCreate reached that call.
        stopKeyboardDetector()
    }

    fun onReady() {

    }

    override fun onJoinRequested() {
        clubMainPageFragment.onPageSelected()
    }
}
