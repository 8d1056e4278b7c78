/*
 * Runs a Facebook login inside an embedded WebView and passes the access token it yields to
 * THubManager. newInstance clears WebView cookies and stores the auth type and sign-up flag in the
 * arguments. onCreateView loads the OAuth dialog, and UriWebViewClient watches each navigation for
 * the return URL and pulls the token out of it. facebookResult logs in on an IO coroutine, then on
 * the main thread finishes the activity, moves to account creation through
 * openCreateAccountFromFacebook, or shows an error dialog. Windows the page opens live in a second
 * WebView over the main one, and back presses close that popup first.
 */
package com.vallenor.library.features.thub

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback

import arrow.core.Either

import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubFacebookBinding
import com.vallenor.library.features.common.AbstractFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.lang.ref.WeakReference
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OAuthWebFragment : AbstractFragment<AbstractArea, ChurchActivity>() {
    companion object {
        val TAG = OAuthWebFragment::class.java.simpleName
        const val ARGS_SIGN_UP = "ARGS_SIGN_UP"
        /**
         * The key is built from the class's canonical name, so it does not collide with other keys
         * already in a bundle the caller passes to newInstance.
         */
        private val ARGS_SERVICE_TYPE = OAuthWebFragment::class.java.canonicalName!! + ".ARGS_SERVICE_TYPE"

        /**
         * On API 22 and up, all cookies are removed and then flushed to storage. Older versions
         * wrap the removal in a CookieSyncManager sync. The context is used only on that older
         * path. Either way, the login page starts with no stored session.
         */
        private fun clearCookies(context: Context?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } else {
                val cookieSyncMngr = CookieSyncManager.createInstance(context)
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }

        @JvmOverloads
        @JvmStatic
        fun newInstance(bundle: Bundle?, signUp: Boolean = false): OAuthWebFragment {
            clearCookies(LibApplication.getInstance())
            val fragment = OAuthWebFragment()
            val args = bundle ?: Bundle()
            args.putInt(OAuthWebFragment.ARGS_SERVICE_TYPE, THubManager.AUTH_TYPE.FACEBOOK.ordinal)
            args.putBoolean(ARGS_SIGN_UP, signUp)
            fragment.arguments = args
            return fragment
        }

        private const val RETURN_URL = "https://www.facebook.com/connect/login_success.html"
        /**
         * Captures everything after access_token= up to the next & or ;. For example,
         * login_success.html#access_token=abc123&expires_in=60 yields abc123.
         */
        private const val ACCESS_TOKEN_REGEXP = "access_token=([^&;]*)"
        private val ACCESS_TOKEN_PATTERN = Pattern.compile(ACCESS_TOKEN_REGEXP)
        private const val DEBUG = false

        /**
         * Built once, when the companion is first loaded, from the server base string resource.
         * response_type=token asks for the token to come back inside the redirect URL, which is
         * why navigations are inspected instead of read from a response body.
         */
        private val FACEBOOK_OAUTH_URL = LibApplication.getInstance().getString(R.string.facebook_server_url) + "v8.0/dialog/oauth?" +
                "client_id=YOUR_FACEBOOK_APP_ID" +
                "&redirect_uri=${Uri.encode(RETURN_URL)}&response_type=token&scope=email"
    }

    /**
     * Cancelled and replaced on each facebookResult call, so at most one login request from this
     * fragment is running at a time.
     */
    private var loginJob: Job? = null
    private var binding: FragmentThubFacebookBinding? = null
    /**
     * Non-null only while a popup window exists. onBackPressed uses this to decide whether back
     * closes the popup or acts on the main page.
     */
    private var mWebviewPop: WebView? = null

    /**
     * Read from the arguments in onCreateView. It decides what a LOGGED_IN result does in
     * facebookResult.
     */
    var forSignUp: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@OAuthWebFragment.onBackPressed()
            }
        }
        // Registered with the fragment as lifecycle owner, so the callback is dropped along with
        // the fragment. Because it is enabled, back always reaches onBackPressed while the
        // fragment is alive.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThubFacebookBinding.inflate(inflater, container, false)
        WebView.setWebContentsDebuggingEnabled(DEBUG)
        // arguments is non-null whenever the fragment comes from newInstance, which always sets
        // it.
        forSignUp = (arguments!!.getBoolean(ARGS_SIGN_UP, false))
        WebView.setWebContentsDebuggingEnabled(DEBUG)
        val webView = binding!!.webview
        CookieManager.getInstance().apply {
            this.setAcceptCookie(true)
            this.setAcceptThirdPartyCookies(binding!!.webview, true)
        }
        webView.settings.javaScriptEnabled = true
        // With multiple windows supported, a window.open from the page goes to
        // UriChromeClient.onCreateWindow instead of replacing the current page.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.displayZoomControls = true
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webView.requestFocus(View.FOCUS_DOWN)
        // Keeps the touched view focused, because onBackPressed navigates back only in a focused
        // WebView. Returning false lets the WebView still handle the touch.
        webView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!v.hasFocus()) {
                        v.requestFocus()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (!v.hasFocus()) {
                        v.requestFocus()
                    }
                }
            }
            false
        }
        // Shown until UriWebViewClient.onPageFinished hides it.
        binding!!.waitSpinner.setVisibility(View.VISIBLE)

        webView.webViewClient = UriWebViewClient()
        webView.webChromeClient = UriChromeClient()

        webView.loadUrl(FACEBOOK_OAUTH_URL)
        webView.requestFocus(View.FOCUS_DOWN)

        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Other callbacks reach the views through binding!!, so they must not run after this
        // point. onPageFinished is written to tolerate it.
        binding = null
        mWebviewPop = null
    }

    /**
     * Back goes to the popup first: if it has focus and history it navigates back, otherwise it is
     * removed and the main page shown again. After that the main page goes back, or the activity
     * finishes. This always returns true, so back is always consumed here.
     */
    override fun onBackPressed(): Boolean {
        if (mWebviewPop != null) {
            if (mWebviewPop!!.isFocused) {
                if (mWebviewPop!!.canGoBack()) {
                    mWebviewPop!!.goBack()
                    return true
                }
            }
            mWebviewPop!!.visibility = View.GONE
            binding!!.webviewFrame.removeView(mWebviewPop)
            mWebviewPop = null
            binding!!.webview.visibility = View.VISIBLE
            return true
        }
        if (binding!!.webview.isFocused && binding!!.webview.canGoBack()) {
            binding!!.webview.goBack()
        } else {
            activity!!.finish()
        }
        return true
    }

    /**
     * Standard WebViewClient.
     */
    private inner class UriWebViewClient : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            var isHandled = false
            val uri = Uri.parse(url)
            val host = uri.host

            if (url.startsWith(RETURN_URL)) {
                // Shown again while the login coroutine runs, since the return page is not loaded.
                binding!!.waitSpinner.setVisibility(View.VISIBLE)
                val matcher = ACCESS_TOKEN_PATTERN.matcher(url)
                try {
                    // Turns the stored ordinal back into the enum. An out-of-range value throws
                    // here and is only logged by the catch below.
                    val type = THubManager.AUTH_TYPE.values()[arguments!!.getInt(
                        ARGS_SERVICE_TYPE
                    )]
                    if (matcher.find()) {
                        val token = matcher.group(1)
                        when (type) {
                            THubManager.AUTH_TYPE.FACEBOOK -> facebookResult(token)
                            else -> {}
                        }
                    } else {
                        // No token: the user cancelled or denied the login, which ends the flow.
                        owner!!.closeUserBottomSheet()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Set even when the token lookup fails, so the return URL is never loaded.
                isHandled = true
            } else if (host == "m.facebook.com") {
                // Pages on m.facebook.com load in the WebView as usual.
                isHandled = false
            } else {
                // For other URLs, the default WebViewClient behaviour applies.
                isHandled = super.shouldOverrideUrlLoading(webView, url)
            }
            return isHandled
        }

        override fun onPageFinished(view: WebView, url: String) {
            // A page can finish after onDestroy has released the views.
            binding?.waitSpinner?.setVisibility(View.GONE)
            super.onPageFinished(view, url)
        }
    }

    //Need this class to process the onCreateWindow
    inner class UriChromeClient : WebChromeClient() {
        override fun onCloseWindow(window: WebView?) {
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // The popup WebView is built on the activity, whose window its dialogs need.
            val context = this@OAuthWebFragment.activity!!
            // The popup uses the same UriWebViewClient, so a return URL reached inside the popup
            // is handled the same way as in the main page.
            mWebviewPop = WebView(context)
            mWebviewPop!!.isVerticalScrollBarEnabled = false
            mWebviewPop!!.isHorizontalScrollBarEnabled = false
            mWebviewPop!!.webViewClient = UriWebViewClient()
            mWebviewPop!!.settings.javaScriptEnabled = true
            mWebviewPop!!.settings.javaScriptCanOpenWindowsAutomatically = true
            mWebviewPop!!.settings.setSupportMultipleWindows(true)
            mWebviewPop!!.layoutParams = FrameLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )

            CookieManager.getInstance().apply {
                this.setAcceptCookie(true)
                this.setAcceptThirdPartyCookies(mWebviewPop, true)
            }

            // Added to the frame that onBackPressed later removes it from.
            binding!!.webviewFrame.addView(mWebviewPop)
            // Handing the new WebView to the transport and sending the message lets the engine
            // attach the opened window to it. Returning true reports that the window was created.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = mWebviewPop
            resultMsg.sendToTarget()
            // The main page stays hidden while a popup exists. onBackPressed removes the popup and
            // shows the main page again.
            binding!!.webview.visibility = View.GONE
            return true
        }
    }

    /**
     * Fetches the Facebook profile on IO and needs exactly three non-blank strings, which go to
     * openCreateAccount in the same order along with the fragment arguments. Anything else, such
     * as null, two entries or a blank entry, shows an error dialog whose dismissal closes the user
     * bottom sheet. A previous fetch is cancelled first.
     */
    fun openCreateAccountFromFacebook(token: String) {
        createAccountJob?.cancel()
        createAccountJob = CoroutineScope(Dispatchers.IO).launch {
            val userArray: Array<String>? = THubManager.retrieveFacebookUserData(token)
            withContext(Dispatchers.Main) {
                // Skips all UI work if the owning activity is no longer alive when the fetch
                // returns.
                if (!isLiveActivity(owner)) {
                    return@withContext
                }
                if ((userArray != null) && (userArray.size == 3) && !userArray[0].isBlank() && !userArray[1].isBlank() && !userArray[2].isBlank()) {
                    owner!!.openCreateAccount(
                        arguments,
                        userArray[0],
                        userArray[1],
                        userArray[2]
                    )
                } else {
                    // Error dialog
                    val builder: MaterialAlertDialogBuilder =
                        MaterialAlertDialogBuilder(owner!!)
                            .setTitle(R.string.activity_thub_oauth_authenticating_userdata_error_dialog_title)
                            .setMessage(R.string.activity_thub_oauth_authenticating_userdata_error_dialog_message)
                    builder.setOnDismissListener { owner!!.closeUserBottomSheet() }
                    owner!!.showDialog(builder)
                }
            }
        }

    }

    /**
     * Sends the token to THubManager on IO and then reacts on the main thread.
     * LOGGED_IN_AND_DATA_RESTORED finishes the activity. LOGGED_IN goes straight to account
     * creation when forSignUp is set; otherwise it asks the user to create an account or skip.
     * NOT_LOGGED_IN shows the failure message with try-again and skip buttons.
     */
    fun facebookResult(accessToken: String) {
        loginJob?.cancel()
        loginJob = CoroutineScope(Dispatchers.IO).launch {
            // The owner is read here on the IO thread and cast. A missing owner or a failed cast
            // throws and is only logged by the catch at the end.
            val ownerRef = WeakReference(
                owner as LibAbstractActivity<*>
            )
            try {
                // Starts as NOT_LOGGED_IN, so an Either.Left from the service falls into the error
                // dialog branch. That dialog shows the Left's message.
                var result: THubManager.LOGIN_RESULT = THubManager.LOGIN_RESULT.NOT_LOGGED_IN
                var msg: String? = null
                val serviceResult =
                    THubManager.loginWithFacebook(
                        ownerRef.get()!! as ChurchActivity,
                        accessToken
                    )
                if (serviceResult is Either.Right) result = serviceResult.value
                else msg = (serviceResult as Either.Left).value.message
                withContext(Dispatchers.Main) {
                    // Nothing is shown once the fragment or its activity is gone.
                    if (!isLiveActivity(owner)) return@withContext
                    when (result) {
                        THubManager.LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED -> {
                            owner!!.finish()
                        }
                        THubManager.LOGIN_RESULT.LOGGED_IN -> {
                            if (forSignUp) {
                                // Both this path and the create-account button below lead to
                                // openCreateAccountFromFacebook, which fetches the profile with
                                // the same token.
                                openCreateAccountFromFacebook(accessToken)
                            } else {
                                // Error dialog
                                val builder: MaterialAlertDialogBuilder =
                                    MaterialAlertDialogBuilder(owner!!)
                                        .setTitle(R.string.activity_thub_oauth_authenticating_error_dialog_title)
                                        .setMessage(R.string.activity_thub_oauth_authenticating_error_dialog_message)
                                        .setPositiveButton(R.string.activity_thub_oauth_authenticating_error_dialog_createaccount_button) { dialog: DialogInterface, _: Int ->
                                            dialog.dismiss()
                                            openCreateAccountFromFacebook(accessToken)
                                        }
                                        .setNegativeButton(R.string.activity_thub_oauth_authenticating_error_dialog_skip_button) { dialog: DialogInterface, which: Int ->
                                            owner!!.closeUserBottomSheet()
                                        }
                                owner!!.showDialog(builder)
                            }
                        }
                        THubManager.LOGIN_RESULT.NOT_LOGGED_IN -> {
                            // Error dialog
                            val builder: MaterialAlertDialogBuilder =
                                MaterialAlertDialogBuilder(owner!!)
                                    .setTitle(R.string.activity_thub_userpassword_authenticating_error_dialog_title)
                                    .setMessage(msg)
                                    .setPositiveButton(R.string.activity_thub_userpassword_authenticating_error_dialog_tryagain_button) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .setNegativeButton(R.string.activity_thub_userpassword_authenticating_error_dialog_skip_button) { dialog: DialogInterface, _: Int ->
                                        dialog.dismiss()
                                        // Skipping closes the user bottom sheet, while try again
                                        // only dismisses the dialog and leaves the WebView for
                                        // another attempt.
                                        owner!!.closeUserBottomSheet()
                                    }
                            owner!!.showDialog(builder)
                        }
                        else -> {}
                    }
                }
            } catch (e: Exception) {
                // Failures here show nothing to the user; they are only printed.
                e.printStackTrace()
            }
        }
    }

    /**
     * Holds the running profile fetch, so openCreateAccountFromFacebook can cancel it before
     * starting another one.
     */
    private var createAccountJob: Job? = null

}
