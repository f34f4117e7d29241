/*
 * Screen that plays a video named by the document's reference, either straight from a URI or local
 * file, or after downloading a URL into a temporary file in the external cache. onLayoutChanged
 * resets the state and parses the reference; for a URL it shows a progress dialog and starts a
 * DownloadTask with this view as its DownloadListener, whose methods getOutputFile, onProgress and
 * onComplete2 supply the file, update the dialog and start playback. startPlayback builds the
 * VideoView lazily, and onPrepared sizes it and resumes from seekPosition. onError and the link
 * and retry texts let the user restart through onLayoutChanged.
 */
package com.zenlaro.client.android.screens;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.data.DocumentInfo;
import com.bridelin.zenlaro.client.data.binding.PageLoader;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.io.DownloadListener;
import com.zenlaro.client.android.util.io.DownloadTask;
import com.zenlaro.client.android.util.io.FileUtils;
import com.zenlaro.client.android.util.url.MediaFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class VideoScreenView extends BaseScreenView implements DialogInterface.OnCancelListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, PageLoader, DownloadListener {
    static final String TAG = VideoScreenView.class.getSimpleName();
    CustomProgressDialog progressDialog;
    private String downloadMessage;
    private CustomProgressDialog preparingDialog;
    VideoView videoView;
    private MediaController mediaController;
    private TextView retryView;
    private TextView messageView;
    private TextView linkView;
    private RelativeLayout videoContainer;
    private AsyncTask<DownloadListener, Integer, Void> downloadTask;
    /**
     * Both sizes stay -1 until onPrepared or VideoSizeListener reports the video's dimensions.
     */
    int videoHeight = -1;
    int videoWidth = -1;
    /**
     * onLayoutChanged sets at most one of videoUri and downloadUrl from the reference; for a
     * download, onComplete2 later sets videoUri to the temporary file.
     */
    private Uri videoUri = null;
    private URL downloadUrl = null;
    /**
     * Playback position in milliseconds saved by onHeightChanged; -1 means there is nothing to
     * resume, and onPrepared seeks to it once and then resets it.
     */
    private int seekPosition = -1;
    final DocumentInfo document;
    private IntPair screenStyle;
    /**
     * Parent for every child view added by this screen; the constructor sets it to this view
     * itself.
     */
    private ViewGroup container;

    /**
     * The group is cast to DocumentInfo, so it must be one. As the last screen this view fills its
     * parent and gets a title bar; otherwise rootView fills its parent and a header bar is
     * created. The closing onLayoutChanged call resolves the reference at once.
     */
    public VideoScreenView(View rootView, ExtendedAnswerGroup group, boolean isLastScreen, ScreenCallbacks screenContext, ControlCallback screenInfo, ErrorHandler screenPage, IntPair screenStyle) {
        super(rootView, group, isLastScreen, screenContext, screenInfo, screenPage);
        this.document = (DocumentInfo) group;
        this.screenStyle = screenStyle;
        setOrientation(1);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        container = this;
        if (this.isLastScreen) {
            // -1 is MATCH_PARENT for both width and height.
            setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            addTitleBar(group, container);
        } else {
            this.rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            createHeaderBar(group);
        }
        document.getTitle();
        addQuestionText(container);
        onLayoutChanged();
        setContentDescription("VideoScreenView");
    }

    /**
     * Names the file tmpvideo plus the download URL's file extension inside the external cache
     * dir, and accepts it only when its absolute path contains the package name; otherwise it
     * throws with a message asking for external storage.
     */
    private File getTempFile() throws Exception {
        File file = new File(getContext().getExternalCacheDir(), "tmpvideo" + MediaFileUtil.getFileExtension(getDownloadURL()));
        if (file.getAbsolutePath().contains(getContext().getPackageName())) {
            return file;
        }
        throw new Exception("Client requires external SDCARD to download external documents from the internet.");
    }

    /**
     * First checks a downloaded temporary file: a zero-length file shows the failure link, reports
     * the error and sets downloadFailed, which blocks playback. An exception from getTempFile
     * alone is reported but leaves downloadFailed false.
     */
    private void startPlayback() {
        boolean downloadFailed = false;
        if (getDownloadURL() != null) {
            try {
                File file = getTempFile();
                // An empty temporary file means the download failed or did not deliver any data.
                if (file.exists() && file.length() == 0) {
                    downloadFailed = true;
                    showLinkMessage(screenTheme.decrypt("document-download-failed"), this.document.getReference());
                    // Thrown only to reach the catch below, which reports it through
                    // reportDownloadError.
                    throw new Exception("Error accessing temporary file: " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                reportDownloadError(e);
            }
        }
        // Playback needs a non-blank videoUri, which for a URL reference is set only by
        // onComplete2.
        if (this.videoUri != null && !StringUtils2.isBlank(this.videoUri.toString()) && !downloadFailed) {
            // The VideoView and its MediaController are created once and reused until
            // onLayoutChanged sets videoView back to null.
            if (videoView == null && videoView == null) {
                videoView = new VideoView(getContext());
                mediaController = new MediaController(getContext());
                mediaController.setPadding(0, 0, paddingRight, 0);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                videoView.setOnErrorListener(this);
                videoView.setOnPreparedListener(this);
                // Preparation goes to onPrepared, errors to onError and key presses to
                // VideoKeyListener.
                videoView.setOnKeyListener(new VideoKeyListener(this));
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            // The right margin matches the right padding given to the media controller.
            params.setMargins(0, 0, paddingRight, paddingBottom);
            videoView.setLayoutParams(params);
            videoContainer = new RelativeLayout(getContext());
            // -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER, so the video sits centred in
            // its wrapper.
            videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            videoContainer.setGravity(17);
            videoContainer.addView(videoView);
            container.addView(videoContainer);
            videoView.setKeepScreenOn(true);
            new StringBuilder("setVideoPath: ").append(this.videoUri.getPath());
            // Setting the URI starts preparation, and onPrepared runs once the media is ready.
            videoView.setVideoURI(this.videoUri);
            videoView.requestFocus();
            videoView.start();
        }
    }

    /**
     * Shows a message line and an underlined, clickable link line below it; both TextViews are
     * created once and reused, and a click on the link reaches onClick, which reloads. Adding a
     * view that already has a parent throws IllegalStateException, so both must have been removed,
     * as onLayoutChanged does, before another call.
     */
    private void showLinkMessage(String messageText, String linkText) {
        if (messageView == null) {
            messageView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(messageView);
            ViewStyler.applyTextStyle(messageView, document.getMinSize());
        }
        messageView.setText(messageText);
        container.addView(messageView);
        SpannableString spannableString = new SpannableString(linkText);
        // The span covers the whole link text, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        if (linkView == null) {
            linkView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(linkView);
            ViewStyler.applyTextStyle(linkView, document.getLinkStyle());
        }
        linkView.setText(spannableString);
        linkView.setOnClickListener(this);
        container.addView(linkView);
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.equals(linkView) || view.equals(retryView)) {
            onLayoutChanged();
        }
    }

    private void showRetryMessage(String str) {
        if (retryView == null) {
            retryView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(retryView);
            ViewStyler.applyTextStyle(retryView, document.getMinSize());
        }
        retryView.setText(str);
        retryView.setOnClickListener(this);
        // Detaching first lets this be called again while the retry text is still shown, for
        // example from onError after an earlier retry.
        if (retryView.getParent() != null) {
            ((ViewGroup) retryView.getParent()).removeView(retryView);
        }
        container.addView(retryView);
    }

    private void reportDownloadError(Exception e) {
        // Reports the failure as a ZenlaroException with code 295 that names the document
        // reference and the cause's message.
        screenInfo.onError(new ZenlaroException((short) 295, "Error on downloading file from " + this.document.getReference() + ": " + e.getMessage()));
    }

    @Override
    public Object getEventData() {
        return null;
    }

    /**
     * Clears the external cache dir, ignoring any failure, cancels a running download with
     * interruption, and posts a VideoStopRunnable so the dialog and playback are stopped from the
     * view's queue.
     */
    @Override
    public final void release() {
        try {
            FileUtils.deleteContents(getContext().getExternalCacheDir());
        } catch (Exception e) {
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        post(new VideoStopRunnable(this));
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    /**
     * Stores the new style pair; once a video view exists it is reset to full size and redrawn,
     * while before playback only the pair is kept.
     */
    @Override
    public final void onSizeChanged(IntPair intPair) {
        screenStyle = intPair;
        if (videoView != null) {
            applyFullSizeLayout();
            invalidate();
        }
    }

    @Override
    public final void onActionButtonClick() {
    }

    /**
     * The new params carry no margins, so the margins set in startPlayback are dropped.
     */
    private void applyFullSizeLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Records the video size, installs VideoSizeListener for later size changes, starts the player
     * if it is not already playing, and closes the preparing dialog.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        applyFullSizeLayout();
        mp.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        if (!mp.isPlaying()) {
            mp.start();
            // Resume from the position saved when the screen was paused.
            if (seekPosition != -1) {
                // Seeking happens after start; for example, 42000 saved by onHeightChanged resumes
                // at 42 s, and resetting to -1 stops later prepares from seeking again.
                mp.seekTo(seekPosition);
                seekPosition = -1;
            }
        }
        if (preparingDialog != null && preparingDialog.isShowing()) {
            preparingDialog.dismiss();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        new StringBuilder("Error during setup/playback: ").append(what).append("/").append(extra);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (preparingDialog != null && preparingDialog.isShowing()) {
            preparingDialog.dismiss();
        }
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.suspend();
        }
        mp.reset();
        // Zero-size params hide the view while it stays attached, so onLayoutChanged can still
        // remove it on retry.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        videoView.invalidate();
        showRetryMessage(screenTheme.decrypt("video-error-playing"));
        return true;
    }

    /**
     * Resets the source fields, tears down the previous video and message views, then resolves the
     * reference: a video reference plays directly, a URL is downloaded first, and a local file or
     * document plays only if it exists. Each failure shows a retry message and reports a
     * ZenlaroException with code 295 and the extra byte 2.
     */
    @Override
    public final void onLayoutChanged() {
        videoUri = null;
        downloadUrl = null;
        seekPosition = -1;
        // The old video is stopped and removed only when both its container and its view exist;
        // videoView is nulled so that startPlayback builds a fresh one.
        if (!(videoContainer == null || videoView == null)) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
                videoView.suspend();
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                videoView.invalidate();
            }
            videoContainer.removeView(videoView);
            videoView = null;
            container.removeView(videoContainer);
        }
        if (messageView != null) {
            container.removeView(messageView);
        }
        if (retryView != null) {
            container.removeView(retryView);
        }
        if (linkView != null) {
            container.removeView(linkView);
        }
        if (this.document.hasReference()) {
            try {
                String uriString = this.document.getReference();
                // A blank reference leaves both videoUri and downloadUrl null, so nothing plays
                // and no download starts.
                if (!StringUtils2.isBlank(uriString)) {
                    if (this.document.isVideoReference()) {
                        this.videoUri = Uri.parse(uriString);
                    } else if (this.document.isUrlReference()) {
                        // A malformed URL throws MalformedURLException, which the catch below
                        // handles.
                        this.downloadUrl = new URL(uriString);
                    } else if (this.document.isLocalFile() || this.document.isLocalDocument()) {
                        if (FileUtils.fileExists(uriString)) {
                            this.videoUri = Uri.parse(uriString);
                        } else {
                            showRetryMessage(screenTheme.decrypt("document-invalid-reference") + ": " + this.document.getReference());
                            this.screenInfo.onError(new ZenlaroException((short) 295, "InvalidDocumentReference: File " + this.document.getReference() + " not exists.", (byte) 2));
                        }
                    }
                }
            } catch (Exception e) {
                showRetryMessage(screenTheme.decrypt("document-invalid-reference") + ": " + this.document.getReference());
                this.screenInfo.onError(new ZenlaroException((short) 295, "InvalidDocumentReference: " + e.getMessage(), (byte) 2));
            }
            // Remote documents are downloaded first; playback starts once the download completes.
            if (getDownloadURL() != null) {
                downloadMessage = screenTheme.decrypt("document-downloading");
                // This view, a DialogInterface.OnCancelListener, is passed to the dialog along
                // with the cancel label.
                progressDialog = CustomProgressDialog.show(downloadMessage + "\n ", screenTheme.decrypt("command-cancel"), this, this.document.getDialogStyle(), this.document.getDialogTheme());
                downloadTask = new DownloadTask().start(this);
                // Returning here skips startPlayback; onComplete2 calls it once the download has
                // finished.
                return;
            }
            // Reached for video and local references and after a parse failure; startPlayback
            // plays only if videoUri was set.
            startPlayback();
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        downloadTask.cancel(true);
        showLinkMessage(screenTheme.decrypt("document-download-cancelled"), this.document.getCancelLinkText());
    }

    @Override
    public final void onComplete2() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            videoUri = Uri.parse(getTempFile().getAbsolutePath());
            startPlayback();
        } catch (Exception e) {
            reportDownloadError(e);
        }
    }

    @Override
    public URL getDownloadURL() {
        return downloadUrl;
    }

    @Override
    public final void onProgress(int i) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Non-negative values are percentages, negative values are the byte count.
            String byteProgress;
            if (i >= 0) {
                byteProgress = i + " %";
            } else {
                // For example, 37 shows "37 %", and -204800 shows "2 kB", since the magnitude is
                // divided by 102400 with integer division.
                byteProgress = (-i) / 102400 + " kB";
            }
            progressDialog.updateTitle(this.downloadMessage + "\n" + byteProgress, null);
        }
    }

    @Override
    public FileOutputStream getOutputFile() {
        FileOutputStream fos = null;
        try {
            File f = getTempFile();
            if (f.exists()) {
                f.delete();
            }
            // An empty file left behind here is what startPlayback later treats as a failed
            // download.
            f.createNewFile();
            return new FileOutputStream(f);
        } catch (Exception e) {
            reportDownloadError(e);
            return fos;
        }
    }

    @Override
    public final void onHeightChanged() {
        if (videoView != null) {
            seekPosition = videoView.getCurrentPosition();
            new StringBuilder("onPause() VideoView is playing:").append(videoView.isPlaying());
            new StringBuilder("onPause() VideoPosition:").append(seekPosition);
        }
    }

    @Override
    public ServerEndpoint getProxySettings() {
        return this.document.getProxySettings();
    }

    @Override
    public final void onDestroy2() {
    }
}
