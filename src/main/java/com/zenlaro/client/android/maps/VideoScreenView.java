/*
 * Shows a video document inside a screen. onLayoutChanged reads the document reference and either
 * turns it straight into a video Uri or, for URL references, opens a progress dialog and starts a
 * background download. As the DownloadListener, this screen supplies the download URL, the output
 * stream and the proxy settings, and reacts to progress and completion. On completion the Uri is
 * pointed at the temp file in the external cache and startVideoPlayback inflates the player, moves
 * the video view and controller into a new holder and starts it. The media player callbacks
 * onPrepared and onError resize the view, resume a saved position or replace the video with an
 * error message. The small listener classes read and write the package-private fields videoView,
 * mediaController, downloadDialog and the video size.
 */
package com.zenlaro.client.android.maps;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.data.DocumentInfo;
import com.bridelin.zenlaro.client.data.binding.PageLoader;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.ui.video.FensterVideoView;
import com.zenlaro.client.android.ui.video.SimpleMediaFensterPlayerController;
import com.zenlaro.client.android.ui.video.VideoVisibilityCallbacks;
import com.zenlaro.client.android.util.io.DownloadListener;
import com.zenlaro.client.android.util.io.DownloadTask;
import com.zenlaro.client.android.util.io.FileUtils;
import com.zenlaro.client.android.util.url.MediaFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Screen for video documents.
 * The video is played in an embedded {@link FensterVideoView}; URL references
 * are downloaded to the external cache first.
 */
public class VideoScreenView extends BaseScreenView implements DialogInterface.OnCancelListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        PageLoader,
        VideoVisibilityCallbacks,
        DownloadListener {

    /**
     * Log tag, also used by VideoSizeListener.
     */
    static final String TAG =
            VideoScreenView.class.getSimpleName();
    // VideoView
    FensterVideoView videoView;
    /**
     * Video pixel size reported by the media player; it stays -1 until onPrepared sets it, and
     * VideoSizeListener updates it afterwards.
     */
    int videoHeight = -1;
    int videoWidth = -1;
    SimpleMediaFensterPlayerController mediaController;
    // Progress info dialog fields
    CustomProgressDialog downloadDialog;
    private TextView messageView;
    /**
     * Dismissed in onPrepared and onError whenever it is showing.
     */
    private CustomProgressDialog bufferingDialog;
    /**
     * Base text of the download dialog, kept so onProgress can put the current progress on the
     * line below it.
     */
    private String downloadMessage;
    /**
     * Handle of the running download, cancelled by release or when the progress dialog is
     * cancelled.
     */
    private AsyncTask<DownloadListener, Integer, Void> downloadTask;
    /**
     * Actual video Uri.
     */
    private Uri videoUri = null;
    /**
     * Download URL.
     */
    private URL downloadUrl = null;
    /**
     * Message and underlined retry link shown by showMessageWithLink; both are created once and
     * reused, and onLayoutChanged takes them off the screen on each reload.
     */
    private TextView infoView;
    private TextView retryView;
    /**
     * Holder for the video view and its controller, created anew for each playback and removed
     * again by onLayoutChanged.
     */
    private RelativeLayout videoContainer;
    /**
     * Video position to continue the playback.
     */
    private int resumePosition = -1;
    /**
     * Latest size settings, passed to the constructor or to onSizeChanged.
     */
    private IntPair viewSettings;
    /**
     * Layout that receives every message view and the video holder; the constructor sets it to
     * this view itself.
     */
    private ViewGroup container;
    final DocumentInfo documentInfo;

    /**
     * Creates a new {@link VideoScreenView} instance.
     * @param documentInfo page to be displayed
     * @param screenCallbacks callbacks to get the screen callbacks
     * @param controlCallback callback for signals like focus changed etc.
     * @param errorHandler error handler
     */
    public VideoScreenView(final View rootView,
                           final ExtendedAnswerGroup documentInfo,
                           boolean isLastScreen,
                           final ScreenCallbacks screenCallbacks,
                           final ControlCallback controlCallback,
                           final ErrorHandler errorHandler,
                           IntPair viewSettings) {
        super(rootView, documentInfo, isLastScreen, screenCallbacks, controlCallback, errorHandler);
        // The cast requires that the answer group passed in is also a DocumentInfo; otherwise
        // construction fails with a ClassCastException.
        this.documentInfo = (DocumentInfo) documentInfo;
        this.viewSettings = viewSettings;

        setOrientation(LinearLayout.VERTICAL);
        setPadding(paddingLeft, paddingTop, paddingRight, this.paddingBottom);

        container = this;
        // On the last screen this view fills its parent; otherwise the root view is stretched
        // instead. Both branches add the question text to this view.
        if(this.isLastScreen) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(lp);
            addQuestionText(container);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.rootView.setLayoutParams(lp);
            addQuestionText(this);
        }

        // Initialised before the header is built and before onLayoutChanged reads the reference,
        // so construction itself starts loading the video or its download.
        this.documentInfo.initialize();

        addStandardViews(container);

        // update layout with the specified screen model
        onLayoutChanged();
        setContentDescription("VideoScreenView");
    }

    /**
     * Adds the screen's header: a title bar inside the given layout on the last screen, otherwise
     * the shared header bar of the root view.
     */
    private void addStandardViews(ViewGroup parent) {
        if (this.isLastScreen) {
            addTitleBar(documentInfo, parent);
        } else {
            createHeaderBar(documentInfo);
        }
    }

    /**
     * Returns temporary file for download.
     */
    private File getTempVideoFile() throws Exception {
        // The name is tmpvideo followed by the extension MediaFileUtil derives from the download
        // URL, so downloads with the same extension reuse and overwrite one file.
        String extension = MediaFileUtil.getFileExtension(getDownloadURL());
        File result = new File(getContext().getExternalCacheDir(),
                "tmpvideo" + extension);
        // When getExternalCacheDir returns null, the File has no parent and resolves against the
        // working directory; this path check is what turns that case into an error.
        if (!result.getAbsolutePath().contains(getContext().getPackageName())) {
            throw new Exception("Client requires external SDCARD to download external " +
                    "documents from the internet.");
        }
        return result;
    }

    /**
     * Sets up the video view and starts playback of the current video Uri.
     */
    private void startVideoPlayback() {
        // Set when the downloaded file is empty; it suppresses playback below.
        boolean wrongSetVideoPath = false;

        // retrieve downloaded file
        if (getDownloadURL() != null) {
            // Any exception here, including one thrown by getTempVideoFile, is reported as a
            // download error. Playback is still attempted afterwards unless the empty-file flag
            // was set.
            try {
                File tempVideoFile = getTempVideoFile();
                // A zero-length file means the download failed or produced nothing, so a retry link
                // is shown. The exception only routes the case to reportDownloadError.
                if (tempVideoFile.exists() && tempVideoFile.length() == 0) {
                    wrongSetVideoPath = true;
                    showMessageWithLink(screenTheme.decrypt("document-download-failed"), documentInfo.getReference());
                    throw new Exception("Error accessing temporary file: "
                            + tempVideoFile.getAbsolutePath());
                }
            } catch (Exception e) {
                reportDownloadError(e);
            }
        }

        // play the current videoUri
        if (videoUri != null && !StringUtils2.isBlank(videoUri.toString()) && !wrongSetVideoPath) {
            // The player views are inflated only when none exist. onLayoutChanged clears
            // videoView, so each reload inflates a new pair.
            if (videoView == null && videoView == null) {

                try {

                    // Inflated without a parent, using the host from ClientProxy; only the two
                    // child views are kept from it.
                    RelativeLayout mediaController_main_layout = (RelativeLayout) LayoutInflater.from(ClientProxy.getInstance().host).inflate(
                            R.layout.video_view_main, null);

                    videoView = (FensterVideoView) mediaController_main_layout.findViewById(R.id.play_video_texture);

                    mediaController = (SimpleMediaFensterPlayerController) mediaController_main_layout.findViewById(R.id.play_video_controller);

                    LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    videoView.setLayoutParams(videoParams);  // set the dim for the videoView

                    // The controller reports its visibility to this screen, and the video view
                    // reports play-state changes to the controller.
                    mediaController.setVisibilityListener(this);
                    videoView.setMediaController(mediaController);

                    videoView.setOnPlayStateListener(mediaController);
                    videoView.setOnPreparedListener(this);
                    videoView.setOnErrorListener(this);

                    // Key and click handling live in the small listener classes, which reach back
                    // into this screen's fields.
                    videoView.setOnKeyListener(new VideoKeyListener(this));

                    videoView.setOnClickListener(new VideoClickListener(this));

                } catch (Exception ex) {
                    Log.e(TAG, "xception in _initVideo " + ex.toString());
                }
            }

            // Setup video local url / remote url
            try {

                // set the view params for the rendering of the videoView
                RelativeLayout.LayoutParams videoParams =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // If inflation above failed, videoView is still null and this throws; the catch
                // below only logs it.
                videoView.setLayoutParams(videoParams);  // set the dim for the videoView

                // add video and media controller to the main layout
                videoContainer = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                videoContainer.setLayoutParams(containerParams);
                videoContainer.setGravity(Gravity.CENTER);
                ((ViewGroup) videoView.getParent()).removeView(videoView);
                ((ViewGroup) mediaController.getParent()).removeView(mediaController);
                // Both views were detached from the inflated layout first, because a view can have
                // only one parent. The controller is added after the video, so it is drawn on top
                // of it.
                videoContainer.addView(videoView);
                videoContainer.addView(mediaController);

                // A new holder is added on every attempt; onLayoutChanged removes the previous
                // holder beforehand.
                container.addView(videoContainer);

                // Keeps the display on while the video view is attached.
                videoView.setKeepScreenOn(true);

                Log.v(TAG, "setVideoPath: " + videoUri.getPath());

                // Playback starts right away; onPrepared starts the player again only if it is not
                // already playing.
                videoView.setVideo(videoUri);
                videoView.requestFocus();
                videoView.start();  // for playing it starts the FensterVideoView instance

            } catch (Exception videoError) {
                Log.v(TAG, " Exception in _setAndStartVideoView  " + videoError.toString());
            }
        }
    }

    /**
     * Shows given {@code message} in the {@code #infoView} and a link {@code linkText}
     * in the {@code retryView}, both added to the container view.
     * If the views don't exist they are created first.
     */
    private void showMessageWithLink(String message, String linkText) {
        if (infoView == null) {
            infoView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(infoView);
            // The message uses the document's message style, and the link below uses its link
            // style.
            ViewStyler.applyTextDefaults(infoView, documentInfo.getMessageStyle());
        }
        infoView.setText(message);
        // Relies on onLayoutChanged having removed the view from the container before each new
        // showing, since a view with a parent cannot be added again.
        container.addView(infoView);
        SpannableString content = new SpannableString(linkText);
        // The underline covers the whole link text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        if (retryView == null) {
            retryView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(retryView);
            ViewStyler.applyTextDefaults(retryView, documentInfo.getLinkStyle());
        }
        retryView.setText(content);
        // Clicks on the link go to onClick, which reruns onLayoutChanged.
        retryView.setOnClickListener(this);
        container.addView(retryView);
    }

    /**
     * Only clicks on the retry link reload the screen; any other view passed in is ignored.
     */
    public void onClick(View v) {
        // retry by calling onLayoutChanged()
        if (v != null && v.equals(retryView)) onLayoutChanged();
    }

    /**
     * Shows given {@code message} in the {@code #messageView} which is added
     * to the container view.
     * If {@code #messageView} doesn't exist it is created first.
     */
    private void showMessage(String message) {
        if (messageView == null) {
            messageView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(messageView);
            // Same reuse rule as infoView: created once, after which only its text changes.
            ViewStyler.applyTextDefaults(messageView, documentInfo.getMessageStyle());
        }
        messageView.setText(message);
        container.addView(messageView);
    }

    /**
     * Reports given {@code exception} to {@code #screenInfo}.
     */
    private void reportDownloadError(Exception exception) {
        // Combines the document reference and the cause's message into a ZenlaroException and
        // passes it to the screen's error callback; the download itself is not stopped here.
        ZenlaroException error =
                new ZenlaroException((short) 295,
                        "Error on downloading file from " + documentInfo.getReference() + ": " +
                                exception.getMessage());
        screenInfo.onError(error);
    }

    public Object getEventData() {
        return null;
    }

    @Override
    public final void release() {
        // clean up temp data
        try {
            // Deletes everything in the external cache directory, not only the temp video.
            // Failures are ignored so that release carries on.
            FileUtils.deleteContents(getContext().getExternalCacheDir());
        } catch (Exception ignore) {
        }

        // cancel(true) may interrupt the download thread. Dismissing the dialog and releasing the
        // player are posted to this view's message queue, so they run on the UI thread.
        if (downloadTask != null) downloadTask.cancel(true);
        post(new DownloadDismissRunnable(this));
    }

    /**
     * Screen view has always valid input.
     */
    @Override
    public final boolean isValid()  {
        return true;
    }

    @Override
    public final void onSizeChanged(IntPair viewSettings) {
        // The settings are stored even when no video exists yet; the layout changes only once a
        // video view is present.
        this.viewSettings = viewSettings;
        if (videoView != null) {
            updateVideoLayout();
            invalidate();
        }
    }

    @Override
    public final void onActionButtonClick() {

    }

    private void updateVideoLayout() {
        // Fills the holder in both directions, whatever the video's own width and height are.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(lp);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The size is recorded before the layout update, and a size listener is attached so later
        // size changes keep these fields current.
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateVideoLayout();
        mp.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        // The player was already started in startVideoPlayback, so this start and seek run only if
        // it is not yet playing. For example, a resumePosition of 42000 saved by onHeightChanged
        // seeks to 42000 ms, then resets to -1 so it applies only once.
        if (!mp.isPlaying()) {
            mp.start();
            if (resumePosition != -1) {
                mp.seekTo(resumePosition);
                resumePosition = -1;
            }
        }
        // Any buffering dialog is closed once the media is ready.
        if (bufferingDialog != null && bufferingDialog.isShowing())
            bufferingDialog.dismiss();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "Error during setup/playback: " + what + "/" + extra);
        // Closes any open dialog, stops and releases a playing view, and resets the player before
        // replacing the video with a message.
        if (downloadDialog != null && downloadDialog.isShowing())
            downloadDialog.dismiss();
        if (bufferingDialog != null && bufferingDialog.isShowing())
            bufferingDialog.dismiss();

        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.release(false);
        }

        // reset puts the MediaPlayer back into its idle state, so it must be set up again before
        // it can be reused.
        mp.reset();

        // hide videoView
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Zero width and height hide the view but leave it in the layout, so onLayoutChanged can
        // still remove it later.
        lp.width = 0;
        lp.height = 0;
        videoView.setLayoutParams(lp);
        videoView.invalidate();

        showMessage(screenTheme.decrypt("video-error-playing"));
        // Returning true marks the error as handled, so the player does not go on to report
        // completion.
        return true;
    }

    @Override
    public final void onLayoutChanged() {
        // All reference-derived state is cleared first. A reference that matches no case therefore
        // leaves both the Uri and the download URL null, and startVideoPlayback then does nothing.
        videoUri = null;
        downloadUrl = null;
        resumePosition = -1;

        // clean up old stuff
        if (videoContainer != null && videoView != null) {
            // The view is stopped and hidden only if it is playing, but it is always detached and
            // dropped, so startVideoPlayback inflates a fresh one.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
                videoView.release(false);
                // hide videoView
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.width = 0;
                lp.height = 0;
                videoView.setLayoutParams(lp);
                videoView.invalidate();
            }
            videoContainer.removeView(videoView);
            videoView = null;
            container.removeView(videoContainer);
        }
        // Messages and the retry link from an earlier attempt are taken off the screen; the view
        // objects themselves are kept for reuse.
        if (infoView != null) {
            container.removeView(infoView);
        }
        if (messageView != null) {
            container.removeView(messageView);
        }
        if (retryView != null) {
            container.removeView(retryView);
        }

        // nothing to show
        if (!documentInfo.hasReference()) return;

        try {
            String reference = documentInfo.getReference();
            if (!StringUtils2.isBlank(reference)) {
                // References are checked in order: video reference, then URL, then local file or
                // local document.
                if (documentInfo.isVideoReference()) {
                    videoUri = Uri.parse(reference);
                } else if (documentInfo.isUrlReference()) {
                    downloadUrl = new URL(reference);
                } else if (documentInfo.isLocalFile() || documentInfo.isLocalDocument()) {
                    // A local file that does not exist shows the invalid-reference message and
                    // reports an error. videoUri stays null, so nothing plays.
                    if (!FileUtils.fileExists(reference)) {
                        showMessage(screenTheme.decrypt("document-invalid-reference") +
                                ": " + documentInfo.getReference());
                        ZenlaroException error =
                                new ZenlaroException((short) 295,
                                        "InvalidDocumentReference: " +
                                                "File " + documentInfo.getReference() +
                                                " not exists.",
                                        (byte) 2);
                        screenInfo.onError(error);
                    } else {
                        videoUri = Uri.parse(reference);
                    }
                }
            }
        } catch (Exception invalidReference) {
            // Parsing failures, such as a malformed URL thrown by new URL, get the same message
            // and error as a missing file, with the exception's message as detail.
            showMessage(screenTheme.decrypt("document-invalid-reference") +
                    ": " + documentInfo.getReference());
            ZenlaroException error =
                    new ZenlaroException((short) 295,
                            "InvalidDocumentReference: " + invalidReference.getMessage(),
                            (byte) 2);
            screenInfo.onError(error);
        }

        // show download dialog for download scenario
        if (getDownloadURL() != null) {
            // A URL reference shows a cancellable progress dialog whose cancel callback is
            // onCancel, then starts the background download. The trailing newline leaves a second
            // line for onProgress to fill.
            downloadMessage = screenTheme.decrypt("document-downloading");
            downloadDialog = CustomProgressDialog.show(downloadMessage + "\n ",
                    screenTheme.decrypt("command-cancel"), this, documentInfo.getDialogStyle(), documentInfo.getDialogTheme());
            // Start download in background.
            downloadTask = new DownloadTask().start(this);
        } else {
            startVideoPlayback();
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
        // Cancelling the dialog also cancels the download and shows a link; clicking that link
        // reruns onLayoutChanged, which starts the download over.
        downloadTask.cancel(true);
        showMessageWithLink(screenTheme.decrypt("document-download-cancelled"),
                documentInfo.getCancelLinkText());
    }

    @Override
    public final void onComplete2() {
        // stop progress dialog
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        try {
            // The temp file's path becomes the video Uri, and startVideoPlayback then rejects the
            // file if it is empty.
            videoUri = Uri.parse(getTempVideoFile().getAbsolutePath());
            startVideoPlayback();
        } catch (Exception fileAccessError) {
            reportDownloadError(fileAccessError);
        }
    }

    @Override
    public URL getDownloadURL() {
        return downloadUrl;
    }

    @Override
    public final void onProgress(int progress) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            // Non-negative values are shown as a percentage. A negative value is negated and
            // divided by 102400, so 45 shows "45 %" and -204800 shows "2 kB".
            String progressInfo = progress >= 0 ?
                    progress + " %" :
                    (-progress / 102400) + " kB";
            downloadDialog.updateTitle(downloadMessage + "\n" + progressInfo, null);
        }
    }

    @Override
    public FileOutputStream getOutputFile() {
        // Any old temp file is replaced by a new empty one. On any failure the error is reported
        // and null is returned.
        FileOutputStream fos = null;
        try {
            File reusedFile = getTempVideoFile();
            if (reusedFile.exists()) {
                reusedFile.delete();
            }
            reusedFile.createNewFile();
            fos = new FileOutputStream(reusedFile);
        } catch (Exception fileAccessError) {
            reportDownloadError(fileAccessError);
        }
        return fos;
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onHeightChanged() {
        if (videoView != null) {
            // Saves the current playback position so the next onPrepared can seek back to it;
            // onLayoutChanged discards it.
            resumePosition = videoView.getCurrentPosition();
            Log.v(TAG, "onPause() VideoView is playing:" + videoView.isPlaying());
            Log.v(TAG, "onPause() VideoPosition:" + resumePosition);
        }
    }

    @Override
    public ServerEndpoint getProxySettings() {
        // Proxy settings for the download come from the document.
        return documentInfo.getProxySettings();
    }

    @Override
    public final void onDestroy2() {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The added listener removes itself after one layout pass, so each configuration change
        // resizes the controller once.
        super.onConfigurationChanged(config);
        if (videoView != null) {
            // resize the controller once the video view has been laid out again
            videoView.getViewTreeObserver().
                    addOnGlobalLayoutListener(new VideoLayoutListener(this));
        }
    }
}
