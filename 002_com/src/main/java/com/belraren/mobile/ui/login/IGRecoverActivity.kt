/*
 * Lets a user recover an account by giving a phone number, using a token passed in through the
 * launching intent. onCreate rejects a missing token, picks a default country and wires the views.
 * The country picker and the phone field keep the next button enabled only while the number is
 * valid. Pressing next sends the token and the full number to the restore endpoint. On success, a
 * dialog that can't be cancelled leads to sign-out and a return to the splash screen.
 * Subscriptions are added to the activity's disposables.
 */
package com.belraren.mobile.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.repository.SignOutRepository
import app.util.NavigationUtils
import app.util.StringUtils
import app.net.RetrofitClient
import app.net.observer.GeneralDataObserver
import app.network.download.SchedulerTransformers
import com.belraren.library.login.LoginException
import com.belraren.mobile.model.login.LoginData
import com.belraren.mobile.ui.BaseActivity
import com.belraren.mobile.ui.login.api.LoginApi
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.mobile.widgets.hud.LoadingHud
import com.belraren.shortvideo.R
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.Locale

class IGRecoverActivity : BaseActivity() {

    /**
     * Token read from the intent; onCreate finishes the activity early when isNullOrEmptyTrimmed
     * reports it empty.
     */
    private var token: String? = null

    /**
     * Country that supplies the dial code prefix and the phone validation. It defaults to Taiwan
     * and switches to China for a simplified Chinese default locale.
     */
    private var country: CountryCode = CountryCode.TAIWAN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_ig_recover)

        token = intent.getStringExtra(EXTRA_TOKEN)
        if (StringUtils.isNullOrEmptyTrimmed(token)) {
            ToastUtils.showCustomShortRes(R.string.recover_ig_token)
            finish()
            return
        }

        // Only an exact match such as zh-CN switches the default; zh-TW or en-US keep Taiwan.
        if (Locale.SIMPLIFIED_CHINESE == Locale.getDefault()) {
            country = CountryCode.CHINA
        }

        initViews()
    }

    private fun initViews() {
        updateCountryCodeText()

        findViewById<TextView>(R.id.countryCode).setOnClickListener {
            AreaCodeDialog(this) { onCountryCodeSelected(it) }.show()
        }

        // Starts disabled because the phone field starts empty; the text watcher and the country
        // picker enable it later.
        findViewById<TextView>(R.id.nextStep).isEnabled = false
        findViewById<TextView>(R.id.nextStep).setOnClickListener {
            LoadingHud.show()
            // Reads the token from the intent again and sends it with the number built by
            // getFullPhoneNumber. Every callback below hides the loading overlay.
            RetrofitClient.getRetrofit().create(LoginApi::class.java)
                    .restoreSns("1", intent.getStringExtra(EXTRA_TOKEN), getFullPhoneNumber())
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(object : GeneralDataObserver<LoginData>() {
                        override fun onDisposable(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun notifyError(msg: String) {
                            LoadingHud.hide()
                            ToastUtils.showCustomShortRes(R.string.unknown_error)
                        }

                        override fun handleValue(data: LoginData?) {
                            LoadingHud.hide()

                            // Success offers no way back: the dialog can't be cancelled, and its
                            // only button signs the user out.
                            MessageDialog(hostActivity)
                                    .setTitleAndMessageRes(R.string.notice, R.string.recover_ig_success)
                                    .setConfirmButton(R.string.confirm) { logout() }
                                    .allowCancel(false)
                                    .show()
                        }

                        override fun onFailure(e: Throwable) {
                            LoadingHud.hide()

                            // Only a LoginException gets code-specific messages; any other error,
                            // or an unlisted code, shows the generic error.
                            if (e is LoginException) {
                                when (e.mCode) {
                                    100012 -> {
                                        // 100012代表手機號碼已被綁定
                                        ToastUtils.showCustomShortRes(R.string.recover_ig_mobile_bound)
                                    }
                                    100003 -> {
                                        // 100003代表找不到帳號
                                        ToastUtils.showCustomShortRes(R.string.recover_ig_unknown_account)
                                    }

                                    100007 -> {
                                        // 100007代表token無效
                                        ToastUtils.showCustomShortRes(R.string.recover_ig_token)
                                    }
                                    else -> ToastUtils.showCustomShortRes(R.string.unknown_error)
                                }
                            } else {
                                ToastUtils.showCustomShortRes(R.string.unknown_error)
                            }
                        }
                    })
        }

        findViewById<EditText>(R.id.phoneNumber).addTextChangedListener(object : TextWatcher {
            // Revalidates after each edit so the button follows the current text.
            override fun afterTextChanged(s: Editable) {
                updateNextButtonState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // do nothing
            }
        })

        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
    }

    /**
     * Signs out, then finishes this screen and opens the splash screen. On error the user stays
     * here and sees a toast, and doFinally hides the overlay whatever the outcome.
     */
    private fun logout() {
        LoadingHud.show()
        SignOutRepository().signOut().compose(SchedulerTransformers.observableSchedulers<String>()).doFinally { LoadingHud.hide() }.subscribe(object : SingleObserver<String> {
            override fun onSuccess(s: String) {
                finish()
                NavigationUtils.navigateToSplash(hostActivity)
            }

            override fun onSubscribe(d: Disposable) {
                LoadingHud.show()
                disposables.add(d)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showCustomShortRes(R.string.logout_fail)
            }
        })
    }

    /**
     * Stores the picked country, then refreshes the prefix label and revalidates, because validity
     * depends on the country.
     */
    private fun onCountryCodeSelected(country: CountryCode) {
        this.country = country
        updateCountryCodeText()
        updateNextButtonState()
    }

    private fun updateCountryCodeText() {
        val codeText = findViewById<TextView>(R.id.countryCode)
        // For example, a dialCode of 886 is shown as "+886".
        codeText.text = String.format("+%s", country.dialCode)
    }

    private fun getFullPhoneNumber(): String {
        // Trimming with it <= ' ' drops leading and trailing spaces and control characters. So "
        // 912345678 " with dialCode 886 yields "886" followed by stripLeadingZero applied to
        // "912345678".
        val phoneNumber = findViewById<EditText>(R.id.phoneNumber).text
                .toString()
                .trim { it <= ' ' }

        return country.dialCode.toString() + country.stripLeadingZero(phoneNumber)
    }

    private fun getFullPhoneNumberTrimmed(): String {
        val phoneNumber = findViewById<EditText>(R.id.phoneNumber).text
                .toString()
                .trim { it <= ' ' }

        return country.dialCode.toString() + country.stripLeadingZero(phoneNumber)
    }

    private fun updateNextButtonState() {
        // Enables next only when isValidPhone accepts the combined dial code and number.
        findViewById<TextView>(R.id.nextStep).isEnabled = country.isValidPhone(getFullPhoneNumberTrimmed())
    }

    companion object {

        /**
         * Intent extra key under which the caller passes the recovery token.
         */
        const val EXTRA_TOKEN = "token"
    }
}
