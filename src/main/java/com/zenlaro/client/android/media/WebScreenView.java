/*
 * Shows a web or media link for an answer group and opens it through an Android view intent.
 * Construction lays out the question text and a container, then calls onLayoutChanged. That method
 * clears old views, runs initUrl to rewrite and validate the URL, and chooses a branch by type:
 * YouTube, video and PDF links get a clickable link and, unless this is the last screen, open at
 * once, while non-blank invalid links get an error title. Tapping the link clears the views and
 * calls openMedia again. url and urlValid are set by initUrl and read by every later step.
 */
package com.zenlaro.client.android.media;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.bridelin.util.StringUtils2;
import com.bridelin.util.UrlValidator;
import com.bridelin.zenlaro.client.data.binding.PageLoader;
import com.bridelin.zenlaro.client.model.form.data.WebAnswerGroup;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.io.FileUtils;
import com.zenlaro.client.android.util.url.MediaFileUtil;

import java.io.File;

public abstract class WebScreenView extends BaseScreenView
        implements DialogInterface.OnCancelListener, View.OnClickListener, PageLoader {
    private final String TAG;
    public final AbstractMoveletScreen mediaCallback;
    public final WebAnswerGroup mediaInfo;
    /**
     * Written only by initUrl. It is false until initUrl runs, and false for blank URLs or ones
     * isValidUrl rejects.
     */
    public boolean urlValid = false;
    /**
     * Holds the form rewritten by initUrl, which is not always the group's raw URL. A blank group
     * URL becomes the empty string.
     */
    public String url;
    public ViewGroup container;
    /**
     * Closed by DismissTask when release runs.
     */
    public CustomProgressDialog progressDialog;
    protected TextView titleView;
    protected TextView errorView;
    protected TextView urlView;

    public WebScreenView(final View animationAnchor, final ExtendedAnswerGroup ori,
                         boolean forceExpanded, ScreenCallbacks panelScreenHelper,
                         ControlCallback controlCallback, ErrorHandler err, AbstractMoveletScreen mediaCallback) {
        super(animationAnchor, ori, forceExpanded, panelScreenHelper, controlCallback, err);
        this.TAG = WebScreenView.class.getSimpleName();
        this.mediaInfo = (WebAnswerGroup) ori;
        this.mediaCallback = mediaCallback;
        // On the last screen the question text goes inside a main linear layout. Otherwise it sits
        // directly in this view, above a simple content layout. In both cases, every later view is
        // added to container.
        if (isLastScreen) {
            container = ViewStyleFactory.createMainLinearLayout(getContext());
            addView(container);
            addQuestionText(container);
        } else {
            addQuestionText(this);
            container = ViewStyleFactory.createSimpleContentLayout();
            addView(container);
        }

        // Builds the link views at once, so a screen that is not last can launch its media during
        // construction.
        onLayoutChanged();

        setContentDescription("WebScreenView");

    }

    public static boolean isValidUrl(String url) {
        if (URLUtil.isFileUrl(url)) {
            return true;
        } else if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            return UrlValidator.isValid(url);
        }
        return false;
    }

    @Override
    public final void onActionButtonClick() {
    }

    /**
     * Returns false only when url is non-blank and matches none of the three media types. A blank
     * url returns true without starting anything, and a failed launch shows an error but still
     * returns true.
     */
    public boolean openMedia() {
        boolean doSth = true;
        if (!StringUtils2.isBlank(url)) {
            // Any URL containing youtube goes to the generic viewer, and this test comes before
            // the file-type tests.
            if (url.contains("youtube")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    ClientProxy.getInstance().host.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    showError("The current media format is not supported on your device, please download and install the Youtube app.");
                }
            } else if (MediaFileUtil.isVideoFile(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only mp4 and 3gp files get an explicit MIME type with the data URI.
                if (MediaFileUtil.isMp4File(url)) {
                    intent.setDataAndType(Uri.parse(url), "video/mp4");
                } else if (MediaFileUtil.is3gpFile(url)) {
                    intent.setDataAndType(Uri.parse(url), "video/3gp");
                }
                try {
                    ClientProxy.getInstance().host.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showError("The current media format is not supported on your device, please download and install a suitable app to play videos.");
                }
            } else if (MediaFileUtil.isPdfFile(url)) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    ClientProxy.getInstance().host.startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    showError("The current media format is not supported on your device, please download and install a suitable PDFViewer app.");
                }
            } else {
                doSth = false;
            }
        }

        return doSth;
    }

    public final void showError(String msg) {
        // Only the first message is shown. Later calls are ignored until clearViews removes the
        // view and resets errorView to null.
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setText(msg);
            ViewStyler.applyDefaultPadding(errorView);
            ViewStyler.applyTextDefaults(errorView, this.mediaInfo.getTextStyle());
            container.addView(errorView);
        }
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public final void onSizeChanged(IntPair status) {
    }

    @Override
    public void release() {
        // Dismissal is posted to the view's queue instead of running inline. DismissTask skips a
        // dialog that is null or already hidden.
        post(new DismissTask(this));
    }

    /**
     * Detaches the views but keeps the title and link references. errorView is cleared, so
     * showError can add a new message.
     */
    public void clearViews() {
        if (errorView != null) {
            container.removeView(errorView);
            errorView = null;
        }
        if (titleView != null) {
            container.removeView(titleView);
        }
        if (urlView != null) {
            container.removeView(urlView);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancelled load shows the link again under a themed title and keeps it clickable, so
        // the user can retry through onClick.
        showLink(screenTheme.decrypt("webview-canceled-loading"), true);
    }

    /**
     * Replaces the link views in the container with a title line and an underlined copy of url.
     * clickable decides whether tapping the link reaches onClick.
     */
    private void showLink(String title, boolean clickable) {
        clearViews();

        titleView = ViewStyleFactory.createStandardTextView();
        ViewStyler.applyDefaultPadding(titleView);
        ViewStyler.applyTextDefaults(titleView, mediaInfo.getTextStyle());
        titleView.setText(title);
        container.addView(titleView);


        SpannableString spannable;
        if (MediaFileUtil.isFileUrl(url)) {
            spannable = new SpannableString(url.replace("file://mnt/", "file://"));
        } else {
            spannable = new SpannableString(url);
        }
        Object spanU = new UnderlineSpan();
        spannable.setSpan(spanU, 0, spannable.length(), 0);
        urlView = ViewStyleFactory.createStandardTextView();
        urlView.setText(spannable);
        ViewStyler.applyDefaultPadding(urlView);
        ViewStyler.applyTextDefaults(urlView, mediaInfo.getTextStyle());
        if (clickable) {
            urlView.setOnClickListener(this);
        }
        container.addView(urlView);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the current urlView count, so the title and error views never trigger
        // openMedia.
        if (v != null && v.equals(urlView)) {
            // Clearing first removes any earlier error, which lets a failed relaunch show a fresh
            // message.
            clearViews();
            openMedia();
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    /**
     * Must run before anything reads url or urlValid.
     */
    public void initUrl() {
        this.url = mediaInfo.getUrl();

        if (StringUtils2.isBlank(url)) {
            url = "";
        }

        String url2Lower = url;
        boolean isTypeOnline = (!StringUtils2.isBlank(url2Lower)) && (url2Lower.startsWith("http://") || url2Lower.startsWith("https://"));
        boolean typeOnlyAvailableFromGoogle = isTypeOnline && (url2Lower.endsWith("pdf") || url2Lower.endsWith("ppt") || url2Lower.endsWith("doc") || url2Lower.endsWith("docx"));
        // A rewritten online document skips the file branch, and the raw address is appended after
        // the viewer prefix as it is.
        if (typeOnlyAvailableFromGoogle) {
            // online office documents are shown through the Google Docs viewer
            url = "https://docs.google.com/viewer?url=" + url;
        } else if (MediaFileUtil.isFileUrl(url)) {
            // normalise local file URLs to the file://mnt/... form
            try {
                String correctedPath = url.replace("file:" + File.separator + File.separator, "");
                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append("file://");
                if (!correctedPath.startsWith("/mnt")) {
                    urlBuffer.append("mnt");
                }
                if (!correctedPath.startsWith(File.separator)) {
                    urlBuffer.append(File.separator);
                }
                urlBuffer.append(correctedPath);
                url = urlBuffer.toString();
            } catch (Exception e) {
                // A failure is reported through screenInfo.onError with code 297 for weight 12 or
                // 298 for weight 32. Other weights get no report. In every case url keeps its
                // earlier value, because it is assigned only at the end.
                byte type = mediaInfo.getWeight();
                if (type == (byte) 12) {
                    this.screenInfo.onError(new ZenlaroException((short) 297, e.getMessage(), (byte) 2, Integer.valueOf(mediaInfo.getGroupId())));
                } else if (type == (byte) 32) {
                    this.screenInfo.onError(new ZenlaroException((short) 298, e.getMessage(), (byte) 2, Integer.valueOf(mediaInfo.getGroupId())));
                }
            }
        }

        try {
            // Blank and rejected URLs both end up invalid, and an exception thrown by the checks
            // also counts as invalid instead of propagating.
            if (StringUtils2.isBlank(url) || !isValidUrl(url)) {
                urlValid = false;
            } else {
                urlValid = true;
            }
        } catch (Exception e) {
            urlValid = false;
        }
    }

    @Override
    public void onLayoutChanged() {
        clearViews();
        // Without a URL no link views are added.
        if (mediaInfo.hasUrl()) {
            initUrl();
            // Branch order matters: a valid YouTube URL wins even if it also looks like a video or
            // PDF file.
            if (urlValid && url.contains("youtube")) {
                showLink("Youtube", true);
                // Screens that are not last launch the media at once; on the last screen the user
                // must tap the link.
                if (!isLastScreen) {
                    openMedia();
                }
            } else if (urlValid && MediaFileUtil.isVideoFile(url)) {
                if (!MediaFileUtil.isFileUrl(url) || FileUtils.fileExists(url.substring("file://".length()))) {
                    showLink("Video", true);
                    if (!isLastScreen) {
                        openMedia();
                    }
                    return;
                }
                // A missing local file gets a non-clickable message, so openMedia is never reached
                // for it.
                showLink("The provided link is pointing to a file that does not exist.", false);
                return;
            } else if (urlValid && MediaFileUtil.isPdfFile(url)) {
                // Unlike the video branch, every PDF URL goes through the file check after its
                // first seven characters are cut off.
                if (FileUtils.fileExists(url.substring("file://".length()))) {
                    showLink("PDF", true);
                    if (!isLastScreen) {
                        openMedia();
                    }
                    return;
                }
                showLink("The provided link is pointing to a file that does not exist.", false);
            } else if (!urlValid) {
                // An empty url, which comes from a blank group URL, adds no views at all.
                if (!StringUtils2.isBlank(url)) {
                    showLink(screenTheme.decrypt("validation-error-url"), true);
                }
            } else {
                // Reached by a valid URL of no recognised type. openMedia then returns false and
                // starts nothing, and no link is shown.
                openMedia();
            }
        }
    }

    @Override
    public final void onDestroy2() {
    }
}
