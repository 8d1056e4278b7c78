/*
 * Hosts one WebView in a fragment and loads a URL taken from the fragment arguments or the host
 * activity's intent. It also handles links, downloads, blog sharing and back presses around that
 * view. onCreateView builds and configures the web view once and reuses it when the view is
 * recreated; onChurchChanged loads getUrl with a user agent picked for that URL. Every link load
 * passes through shouldOverrideUrlLoading, which resolves intent links, may send the URL to an
 * external browser, and counts quick automatic redirects so onBackPressed can skip past them.
 * Downloads are queued with the system DownloadManager, and their ids are tracked so the
 * completion receiver opens only files this fragment started.
 */
package com.vallenor.library.features;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.CustomTabs;
import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.area.BlogsArea;
import com.vallenor.library.area.LinkArea;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.BlogEntry;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.UrlAreaParser;
import com.vallenor.library.navigation.NavigationManager;
import com.vallenor.library.repository.HttpClientFactory;
import com.vallenor.library.util.ShareHelper;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

public class WebBrowserFragment<A extends AbstractArea> extends AbstractFragment<A, LibAbstractActivity<LibApplication>> {
	
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------

	private static final String TAG = WebBrowserFragment.class.getSimpleName();
	private static final boolean DEBUG = false;
	public static final String SET_PAGE_TITLE = "com.vallenor.library.fragment.WebBrowserFragment.SET_PAGE_TITLE";
	/**
	 * Argument keys read by getUrl and getTitleArg. When the fragment has no arguments at all,
	 * those methods read the host activity's intent extras instead.
	 */
	public static final String ARG_URL = "com.vallenor.library.fragment.WebBrowserFragment.ARG_URL";
	public static final String ARG_TITLE = "com.vallenor.library.fragment.WebBrowserFragment.ARG_TITLE";

	/**
	 * Minimal time between page load and link clicks that should be used to move back
	 */
	private static final long AUTOMATIC_REDIRECT_THRESHOLD_MILIS = 1000;

	//-------------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------------

	protected WebView webView;
	/**
	 * Set from getTitleArg in onCreateView and shown as the activity title on each resume, unless
	 * it is blank.
	 */
	protected String title;
	private FrameLayout placeHolder;
	private ProgressBar waitSpinner;
	/**
	 * Fetched in onCreateView and used both to queue downloads and to look up their final status.
	 */
	private DownloadManager downloadManager;
	
	/** Timestamp of last page load **/
	private long pageLoadedTimestamp = 0;

	/**
	 * Number of steps to move back till the user's last page
	 */
	private int backCount = 0;

	/**
	 * Ids of downloads queued by this fragment. The completion receiver ignores any id not in this
	 * set, and the set is cleared in onDestroyView, so a download that finishes after that is not
	 * opened.
	 */
	private final Set<Long> ongoingDownloads = new HashSet<>();
	//-------------------------------------------------------------------------
	// Construction
	//-------------------------------------------------------------------------

	public static WebBrowserFragment newInstance(String url, @Nullable String areaId) {
		// Builds a plain fragment whose getUrl returns the given URL. areaId may be null and is
		// stored under the navigation area-id key.
		WebBrowserFragment result = new WebBrowserFragment();
		
		Bundle args = new Bundle();
		args.putString(NavigationManager.XTRA_AREA_ID, areaId);
		args.putString(ARG_URL, url);
		
		result.setArguments(args);
		return result;
	}
	
	
	//-------------------------------------------------------------------------
	// Attributes
	//-------------------------------------------------------------------------

	private void onSendBlogPostDetails() {
		// Reached only from the share menu item, and that menu is inflated only for a BlogsArea,
		// so the cast below matches the menu's condition. Nothing is shared if the entry-id
		// argument or the matching entry is missing.
		AbstractArea area = getArea();
		if (area != null) {
			Bundle args = getArguments();
			String entryId = args.getString(AbstractBasicFeedArea.XTRA_ENTRY_ID);
			if (entryId != null) {
				BlogsArea blogsArea = (BlogsArea) area;
				BlogEntry blogEntry = (BlogEntry) blogsArea.getEntryById(entryId);
				if (blogEntry != null) {
					String entryTitle = blogEntry.getTitle();
					String entryUrl = blogEntry.getGotoUrl();

					// Plain and HTML forms of the same message: with title T and link L, the plain
					// text is T, a blank line, then L.
					String text = entryTitle + "\n\n" + entryUrl;
					Spanned htmlText = Utils.fromHtml(entryTitle + "<br/><br/>" +entryUrl);
					
					new ShareHelper(owner, R.string.text_share_us_title, "", text, htmlText, text, entryUrl).share();
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	// Private Methods
	//-------------------------------------------------------------------------

	@SuppressLint("Range")
	private void openDownloadedAttachment(final Context context, final long downloadId) {
		// Looks up the finished download by its id. Only a successful download with a known local
		// URI is opened, and the cursor is closed whether or not a row was found.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			String mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				if (localUri != null) {
					openDownloadedAttachment(context, Uri.parse(localUri), mediaType);
				}
			}
		}
		cursor.close();
	}

	private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String mimeType) {
		if (attachmentUri != null) {
			// Get Content Uri.
			if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
				// FileUri - Convert it to contentUri.
				File file = new File(attachmentUri.getPath());
				attachmentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
			}

			Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
			openAttachmentIntent.setDataAndType(attachmentUri, mimeType);
			openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			try {
				// If no installed app handles this type, a toast says the file can't be opened
				// instead of the call failing.
				context.startActivity(openAttachmentIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, context.getString(R.string.webbrowser_unable_to_open_file), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void openExternalBrowser(String url) {
		// Passes the URL to the CustomTabs helper; this web view stays on its current page.
		new CustomTabs().openUrl(owner, url);
	}

	//-------------------------------------------------------------------------
	// Overrideable Methods
	//-------------------------------------------------------------------------

	/** Overrideable */
	public void addJavaScriptInterfaces() {
		// Registers the object that the script injected in onPageFinished calls for target=_blank
		// links. The name must match the one used in that script.
		webView.addJavascriptInterface(
				new BlinkImgeLinkWebViewInterface(), "__cyvaroBlankLinksInterface");
	}

	//-------------------------------------------------------------------------
	// Event Handlers
	//-------------------------------------------------------------------------

	@Override
	protected void onChurchChanged(Church church) {
		super.onChurchChanged(church);
		// Reloads whenever the church changes, but only once the web view exists and the URL is
		// not blank. LinkArea decides per URL whether to use the desktop user agent, and passing
		// null restores the web view's default agent.
		if (webView != null) {
			final String url = getUrl();
			if (StringUtils.isNotBlank(url)) {
				webView.getSettings().setUserAgentString(
						LinkArea.useFakeDesktopUserAgent(url) ? HttpClientFactory.getFAKE_DESKTOP_USER_AGENT() : null);
				waitSpinner.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
			}
		}
	}

	public String getTitleArg() {
		Bundle arguments = getArguments();
		// Falls back to the activity's intent extra only when the fragment has no arguments at
		// all. Arguments without a title give null.
		return arguments != null ? arguments.getString(ARG_TITLE) : getActivity().getIntent().getStringExtra("com.vallenor.library.WebBrowserActivity.XTRA_TITLE");
	}

	protected int getLayoutId() {
		return R.layout.fragment_webbrowser;
	}

	protected String getUrl() {
		Bundle arguments = getArguments();
		// Same lookup as getTitleArg, using the URL key and the URL extra.
		return arguments != null ? arguments.getString(ARG_URL) : getActivity().getIntent().getStringExtra("com.vallenor.library.WebBrowserActivity.XTRA_URL");
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		AbstractArea area = getArea();
		// Only blog areas get an options menu, and that menu carries the share action.
		if(area instanceof BlogsArea) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Goes back in the web view's history before leaving the fragment. With backCount 0 it
		// steps back one page. After automatic redirects it skips them: with backCount 2 it jumps
		// back 3 entries, to the page the user chose, and then resets the count. If that jump is
		// not possible, the base handling runs.
		if (webView != null && webView.canGoBack()) {
			if (backCount == 0 ) {
				if (webView.canGoBackOrForward(-1)) {
					webView.goBack();
					return true;
				}
				return false;
			} else {
				if (webView.canGoBackOrForward(-backCount - 1)) {
					webView.goBackOrForward(-backCount - 1);
					backCount = 0;
					return true;
				}
			}
		}

		return super.onBackPressed();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
		AbstractArea area = getArea();
		if (area instanceof BlogsArea) {
			menuInflater.inflate(R.menu.menu_blog_detail, menu);
		}
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		downloadManager = (DownloadManager) owner.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registered on every view creation and unregistered in onDestroyView, so each
		// registration has a matching removal.
		owner.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		View view = inflater.inflate(getLayoutId(), container, false);
		title = getTitleArg();
		waitSpinner = view.findViewById(R.id.waitSpinnerProgressBar);
		
		Church church = getChurch();
		if (church != null) {
			getThemeHelper().setProgressBarTheme(waitSpinner);
		}

		placeHolder = view.findViewById(R.id.webViewPlaceholder);
		
		// The web view outlives view recreation, so this setup runs once and later calls only add
		// it to the new placeholder.
		if (webView == null) {
			webView = new WebView(owner);
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			webView.requestFocusFromTouch();
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	
			WebSettings settings = webView.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			// Secure pages never load insecure subresources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			
			// zoom
			settings.setBuiltInZoomControls(true);
	        // Zoom buttons are drawn only when DEBUG is on; pinch zoom works either way.
	        settings.setDisplayZoomControls(DEBUG);

			// geolocation
			settings.setGeolocationEnabled(true);
			settings.setGeolocationDatabasePath(appContext.getFilesDir().getPath() + "/databases/");

			// enable local storage and session storage
			settings.setDomStorageEnabled(true);
			settings.setSaveFormData(true);
			// Multiple windows are enabled so that links opening a new window reach onCreateWindow
			// below, which sends them to an external browser.
			settings.setSupportMultipleWindows(true);
			
			// Added before the first load, since an interface is visible to pages loaded after it
			// is added.
			addJavaScriptInterfaces();
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hides the spinner, then runs the overridable hook, which injects the
					// blank-link script.
					waitSpinner.setVisibility(View.GONE);
					WebBrowserFragment.this.onPageFinished(view, url);
					view.clearFocus();
		            view.requestFocus();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// This start time lets shouldOverrideUrlLoading tell automatic redirects apart
					// from user clicks.
					pageLoadedTimestamp = System.currentTimeMillis();
					waitSpinner.setVisibility(View.VISIBLE);
					WebBrowserFragment.this.onPageStarted(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					waitSpinner.setVisibility(View.GONE);
					// An ERROR_UNKNOWN failure only stops the spinner; any other error also shows
					// a toast with its description.
					if (errorCode != WebViewClient.ERROR_UNKNOWN) {
						owner.errorToast(getString(R.string.webbrowser_undetermined_error, description));
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return WebBrowserFragment.this.shouldOverrideUrlLoading(view, url);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
					// The URL of the new window is read from the focused link, falling back to the
					// hit-test result. No window is ever created: the link opens externally
					// instead, and returning false when no URL is found tells the web view that no
					// window was made.
					String url = null;
					
					Message href = view.getHandler().obtainMessage();
					view.requestFocusNodeHref(href);
					Bundle bundle = href.getData();
					url = bundle.getString("url");

					if (url == null) {
						url = view.getHitTestResult().getExtra();						
						if (DEBUG) Log.d(TAG, "WebChromeClient.onCreateWindow() HitTestResult.url: " + url);
					}
					
					if (url != null) {
						openExternalBrowser(url);
					} else {
						Toast.makeText(getContext(), "There was an error trying to open the link. Try again, please.", Toast.LENGTH_LONG).show();
						return false;
					}
					return true;
				}
				
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		            // Asks the user before this site may use geolocation
		            new AlertDialog.Builder(owner)
		                    .setMessage(origin + " wants to use your location.")
		                    .setPositiveButton(R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
		                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
		                    .show();
				}
				
		        @Override
		        public void onProgressChanged(WebView view, int newProgress) {
		            super.onProgressChanged(view, newProgress);
					// This callback can arrive after the fragment has lost its activity; in that
					// case nothing is done.
					if (owner == null) {
						return;
					}
		    		// Only full progress hides the toolbar progress indicator; nothing in this
		    		// client shows it.
		    		if (newProgress == 100) {
		    			owner.setToolbarProgressBarIndeterminateVisibility(false);
		    		}
		        }
			});
			
			// Adds a DownloadListener in the webView
		    webView.setDownloadListener(mDownloadListener);
		    
			refreshChurch();
		} else  {
			waitSpinner.setVisibility(View.GONE);
		}

		placeHolder.addView(webView);
		return view;
	}

	/**
	 * Each download waits for write-storage permission and is then queued with the page's cookies
	 * and user agent, so the request carries the same session as the page. The file name is
	 * guessed from the URL, the Content-Disposition header and the MIME type, and the file goes to
	 * the public Downloads folder.
	 */
	private final DownloadListener mDownloadListener = (url, userAgent, contentDisposition, mimeType, contentLength) -> {
		owner.getPermissionsUtils().checkWriteStoragePermission(() -> {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

			request.setMimeType(mimeType);
			String cookies = CookieManager.getInstance().getCookie(url);
			request.addRequestHeader("cookie", cookies);
			request.addRequestHeader("User-Agent", userAgent);
			request.setDescription(getString(R.string.webbrowser_downloading_file));
			request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));

			long downloadId = downloadManager.enqueue(request);

			// Recording the id lets onComplete recognise this download when it finishes.
			ongoingDownloads.add(downloadId);

			Toast.makeText(owner.getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
		});
	};

	private final BroadcastReceiver onComplete = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// A missing extra yields 0. Only ids queued here are opened, and each at most
				// once, because it is removed from the set before opening.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (ongoingDownloads.contains(downloadId)) {
					ongoingDownloads.remove(downloadId);
					openDownloadedAttachment(context, downloadId);
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		if (webView != null) {
			try {
				// Detaching the web view from the old placeholder lets the next onCreateView add
				// the same instance to a new one.
				placeHolder.removeAllViews();
				webView.stopLoading();

				if (owner != null) {
					// hide Spinner
					owner.setToolbarProgressBarIndeterminateVisibility(false);
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}

		// Matches the registration in onCreateView.
		owner.unregisterReceiver(onComplete);
		ongoingDownloads.clear();

		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		final int itemId = item.getItemId();
		if(itemId == R.id.menu_share_blog) {
			onSendBlogPostDetails();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**  Overrideable */
	public void onPageFinished(WebView view, String url) {
		// Changes every link with target _blank so that a click is cancelled and its href goes to
		// the Java interface instead, which opens area links inside the app and all other links
		// externally.
		webView.loadUrl("javascript:(function() {" +
				"var links = document.getElementsByTagName('a');" +
				"for(i in links) {" +
				"if (links[i].target == '_blank') {" +
				"links[i].onclick=function(event) { event.preventDefault(); __cyvaroBlankLinksInterface.openBlankLink(this.href); }" +
				"}" +
				"}" +
				"})()");
	}

	/**  Overrideable */
	public void onPageStarted(WebView view, String url) {
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// WebView.onPause is called by reflection, and any failure, including a null web view,
			// is ignored; onResume below does the same.
			Method method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) { 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (StringUtils.isNotBlank(title)) {
			owner.setTitle(title);
		}

		try {
			Method method = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null);
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) { 
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves the back/forward history into the fragment state; onViewStateRestored puts it back
        // whenever a saved bundle exists.
        webView.saveState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
	    super.onViewStateRestored(savedInstanceState);
	    if (savedInstanceState != null) webView.restoreState(savedInstanceState);
	}

	@Override
	public void setArguments(@Nullable Bundle args) {
		super.setArguments(args);
		// Arguments set before attachment only replace the bundle. Once attached, the area is
		// recomputed, and a blog area turns the share menu on and rebuilds it.
		if (owner != null) {
			updateArea();

			AbstractArea area = getArea();
			if(area instanceof BlogsArea) {
				setHasOptionsMenu(true);
				owner.invalidateOptionsMenu();
			}
		}
	}

	/** Overrideable */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the web view from loading the URL itself; returning false lets it
		// load the URL unchanged. With no owner or a blank URL, the load is simply dropped.
		if (owner == null) {
			return true;
		}
        if (StringUtils.isBlank(url)) {
        	return true;
        }

		String targetURL = url;

		// Open intent:// links in a matching installed app, else fall back to the browser fallback URL
		if (url.startsWith("intent://")) {
			Context context = view.getContext();
			Intent intent;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					view.stopLoading();
					PackageManager packageManager = context.getPackageManager();
					ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (info != null) {
						context.startActivity(intent);
						return true;
					} else {
						targetURL = intent.getStringExtra("browser_fallback_url");
					}
				}
			} catch (URISyntaxException ignored) {
			}
		}

		// An intent link with no matching app and no fallback URL stops here, and nothing loads.
		if (StringUtils.isBlank(targetURL)) {
			return true;
		}

		// The URL may be rewritten here; if it then differs from the original, it is loaded
		// explicitly below.
		targetURL = LinkArea.fixURls(targetURL);

		
		if (LinkArea.checkUseExternalBrowser(targetURL, getArea(), getChurch())) {
			openExternalBrowser(targetURL);
			return true;
		}
		
		// A link followed within 1000 ms of the last page start counts as an automatic redirect.
		// Three quick redirects in a row leave backCount at 3, while a slower click resets it to
		// 0.
		if ((System.currentTimeMillis() - pageLoadedTimestamp) < AUTOMATIC_REDIRECT_THRESHOLD_MILIS) {
			backCount ++;
		} else {
			backCount = 0;
		}
		waitSpinner.setVisibility(View.VISIBLE);
		// A rewritten URL is loaded directly and the original load is cancelled; an unchanged URL
		// returns false so the web view loads it itself.
		if (!targetURL.equals(url)) {
			webView.loadUrl(targetURL);
			return true;
		}
        return false;
	}

	/**
	 * Called from page script off the UI thread. Links without an area id open externally. Area
	 * links switch the area on the UI thread through runOnUiThread, but only when the host is a
	 * ChurchActivity; otherwise they are ignored.
	 */
	private class BlinkImgeLinkWebViewInterface {
        @JavascriptInterface
		public void openBlankLink(final String url) {
			String areaId = UrlAreaParser.parseAreaId(url);
			if (areaId == null) {
				openExternalBrowser(url);
			} else {
				Activity owner = WebBrowserFragment.this.owner;

				if (owner instanceof ChurchActivity) {
					owner.runOnUiThread(() -> WebBrowserFragment.this.owner.selectArea(areaId));
				}
			}
        }
	}
}
