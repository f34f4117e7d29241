/*
 * Shows the PDF referenced by a DocumentScreenModel in one of two ways: embedded, in a bundled
 * viewer with a thumbnail strip, or as a link that opens an external PDF app. The constructor
 * calls onLayoutChanged, which resets all views and resolves the reference to a URL or a local
 * path. A URL is downloaded once into a cache file and reaches loadDocument through onComplete2.
 * loadDocument opens the document, builds the optional search toolbar and page layout, and wires
 * viewer and strip callbacks back here. Files created along the way are tracked in tempFiles and
 * deleted in release.
 */
package com.zenlaro.client.android.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.screen.DocumentScreenModel;
import com.bridelin.zenlaro.client.data.binding.PageLoader;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.io.encrypted.EncryptedFileCopier;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.pdf.PDFThumbView;
import com.zenlaro.client.android.ui.pdf.PDFViewEventListener;
import com.zenlaro.client.android.ui.pdf.PDFViewer;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.search.SearchBarView;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.io.DownloadListener;
import com.zenlaro.client.android.util.io.DownloadTask;
import com.zenlaro.client.android.util.io.FileUtils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for its own link, the draggable share button, the download task, the search
 * bar, and the PDF viewer and strip, so most UI events funnel into this one object.
 */
public class PdfScreenView extends BaseScreenView implements DialogInterface.OnCancelListener, View.OnClickListener, View.OnTouchListener, PageLoader, BaseListener, SwitchViewListener, SearchBarListener, PDFViewEventListener, DownloadListener {

    private static final String TAG = PdfScreenView.class.getSimpleName();
    /**
     * A PdfHideHandler. Message 2 sent with a 3000 ms delay hides the strip and page label, and
     * removing pending message 2 restarts or cancels that timer.
     */
    protected final Handler handler;
    private final DocumentScreenModel settings;
    private final boolean showToolbar;
    private final boolean embedded;
    /**
     * Movement in pixels, on either axis, up to which a press and release of the share button
     * still counts as a tap.
     */
    private final int touchSlop = 15;
    /**
     * Package-private so PdfHideHandler and PdfCleanupRunnable can reach these views and the
     * document.
     */
    TextView pageInfoView;
    PDFThumbView thumbView;
    PDFViewer pdfViewer;
    Document document;
    /**
     * Holds the current search query as set by onQueryChanged; both toolbar buttons act only when
     * it is non-blank.
     */
    String password;
    private RelativeLayout pageLayout;
    private LinearLayout toolbar;
    private TextView messageView;
    private TextView linkView;
    private TextView errorView;
    private AsyncTask<DownloadListener, Integer, Void> downloadTask;
    CustomProgressDialog progressDialog;
    private String downloadMessage;
    /**
     * onLayoutChanged sets at most one of localPath and downloadUrl. After a download, onComplete2
     * points localPath at the cached file, and loadDocument replaces an .enc path with its
     * decrypted copy.
     */
    private String localPath;
    private URL downloadUrl;
    private ViewGroup container;
    private float touchDownX;
    private float touchDownY;
    /**
     * Distance between the finger's raw position and the share button's left/top margins, taken on
     * ACTION_DOWN so that ACTION_MOVE keeps the button under the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Right and bottom margins written back on each drag step and in resetEmailButton; this class
     * only reads them.
     */
    int marginRight;
    int marginBottom;
    ImageView emailButton;
    /**
     * Files to delete in release: download targets, the attachment copy for external apps, and
     * decrypted copies. onComplete2 evicts the first entry once their total size exceeds 100 MB.
     */
    private List<File> tempFiles = new ArrayList<>();
    /**
     * Copy of the document in the app's files directory; it is handed to the share chooser and
     * deleted in release.
     */
    private File tempShareFile;
    private boolean showEmailButton;

    public PdfScreenView(final View parentView, final ExtendedAnswerGroup screenModel, boolean lastScreen, ScreenCallbacks screenCallbacks, ControlCallback screenInfoListener, boolean embedded, ErrorHandler screenInfo) {
        super(parentView, screenModel, lastScreen, screenCallbacks, screenInfoListener, screenInfo);
        this.handler = new PdfHideHandler(this);
        final int lastIndex;

        this.settings = (DocumentScreenModel) screenModel;
        this.showToolbar = settings.isToolbarEnabled();
        this.embedded = embedded;

        // Only embedded display renders in-app, so only then is the PDF library initialised with
        // the host.
        if (this.embedded) {
            Global.Init(ClientProxy.getInstance().host);
        }

        // Property 7 must hold a Boolean; it decides whether the share button on the page layout
        // is visible.
        showEmailButton = (Boolean) settings.getProperty(7);


        // On the last screen, this view fills the remaining space itself (weight 1, orientation 1
        // = vertical) and is its own container. Otherwise the question text sits above a separate
        // weighted vertical container that receives all document views.
        if (isLastScreen) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lastIndex = 1;
            this.setLayoutParams(params);
            this.setOrientation(lastIndex);
            this.container = this;
            addQuestionText(container);
        } else {
            addQuestionText(this);
            container = ViewStyleFactory.createVerticalLayout(this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            container.setLayoutParams(params);
            this.addView(container);
        }

        settings.prepare();

        // Runs the first load, which resolves the reference and starts either a download or the
        // display.
        onLayoutChanged();

        setContentDescription("PDFScreenView");
    }

    /**
     * Builds the cache file for downloadUrl, which must be set. The name is the URL host, a dot,
     * and the file name URLUtil guesses from the path; for example, host h and path /docs/a.pdf
     * give h.a.pdf. The external cache is used when not embedded, the internal cache when
     * embedded. The file is added to tempFiles once, even across repeated calls, and before the
     * package-name check, so a rejected path is still deleted on release.
     */
    private File getDownloadFile() throws Exception {
        String fileName = getDownloadURL().getHost() + "." + URLUtil.guessFileName(getDownloadURL().getPath(), null, null);
        File dir;
        if (!embedded) {
            dir = new File(getContext().getExternalCacheDir(), fileName);
        } else {
            dir = new File(getContext().getCacheDir(), fileName);
        }
        if (!tempFiles.contains(dir)) {
            tempFiles.add(dir);
        }
        // downloads must end up inside the app's own cache directory
        if (!dir.getAbsolutePath().contains(getContext().getPackageName())) {
            throw new Exception("noPDF-Client requires external SDCARD to download external documents from the internet.");
        }
        return dir;
    }

    /**
     * Does nothing without localPath. Attachment references are first copied to tmpdocument.pdf in
     * the external cache and tracked for deletion. If that copy fails, the error is only logged
     * and the intent still points at the copy. The view intent is started from the host activity;
     * a missing PDF app yields a short toast.
     */
    private void openWithExternalApp() {

        if (!StringUtils2.isBlank(localPath)) {
            File file;
            if (settings.isAttachmentReference()) {
                file = new File(getContext().getExternalCacheDir(), "tmpdocument.pdf");
                try {
                    FileUtils.copyFile(new File(localPath), file);
                    tempFiles.add(file);
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            } else {
                file = new File(localPath);
            }

            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                ClientProxy.getInstance().host.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ClientProxy.getInstance().host.getBaseContext(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Runs once localPath has been resolved, either by onLayoutChanged or by onComplete2 after a
     * download.
     */
    private void loadDocument() {
        // For a download, an existing but empty cache file shows the download-failed error and is
        // reported. The method then still continues with localPath.
        if (getDownloadURL() != null) {
            try {
                File dlFile = getDownloadFile();
                if (dlFile.exists() && (dlFile.length() == 0)) {
                    showError(screenTheme.decrypt("document-download-failed") + ": " + settings.getDocumentReference());
                    throw new Exception("Error accessing temporary file: " + dlFile.getAbsolutePath());
                }
            } catch (Exception e) {
                reportDownloadError(e);
            }
        }

        // Non-embedded display shows only the link; except on the last screen, the external app is
        // also opened right away.
        if (!StringUtils2.isBlank(localPath)) {
            if (!embedded) {
                showLink("", settings.getLinkStyle(), settings.getLinkText());
                if (!isLastScreen) {
                    openWithExternalApp();
                }
            } else {

                // Calls a() on any document from a previous load before a fresh Document replaces
                // it.
                if (document != null) {
                    document.a();
                }
                document = new Document();
                String openingPath = null;

                try {
                    // Encrypted files are decrypted to a temporary copy and localPath is switched
                    // to it. The copy is kept for sharing and deleted on release. A decryption
                    // failure is only logged and the original path is opened.
                    if (localPath.endsWith(".enc")) {
                        File encryptedFile = new File(localPath);
                        File decryptToTemp = EncryptedFileCopier.decryptToTemp(getContext(), encryptedFile);
                        openingPath = decryptToTemp.getAbsolutePath();
                        localPath = openingPath;
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }

                // Stays -3 if the call throws, so an exception shows the invalid-or-damaged
                // message.
                int iRet = -3;
                try {
                    iRet = document.a(localPath, settings.getDocumentPassword());
                    if (openingPath != null) {
                        // The decrypted copy is tracked only when document.a returns without
                        // throwing; the .enc original is never added.
                        tempFiles.add(new File(openingPath));
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }

                // Known negative codes only show a message. Any result other than 0 leaves the
                // screen without a viewer or toolbar.
                switch (iRet) {
                    case -10:
                        showError(screenTheme.decrypt("document-access-denied"));
                        break;
                    case -3:
                        showError(screenTheme.decrypt("document-invalid-damaged"));
                        break;
                    case -2:
                        showError(screenTheme.decrypt("document-unknown-encryption"));
                        break;
                    case -1:
                        showError(screenTheme.decrypt("document-password-invalid"));
                        break;
                    default:
                        break;
                }

                if (iRet == 0) {
                    if (showToolbar) {
                        Context ctx = this.getContext();
                        ViewGroup parent = this.container;
                        // -2 is WRAP_CONTENT for both sides of the search bar holder.
                        int container_width = -2;
                        int container_height = -2;
                        // The toolbar is built once and kept. onLayoutChanged detaches it, so the
                        // addView below can attach it again on each load.
                        if (this.toolbar == null) {
                            this.toolbar = new LinearLayout(this.getContext());
                            this.toolbar.setOrientation(LinearLayout.HORIZONTAL);
                            this.toolbar.setGravity(Gravity.CENTER_VERTICAL);

                            ZenlaroCompoundButton prevButton = new ZenlaroCompoundButton(this.getContext());
                            StateListDrawable sl = ViewStyleFactory.createBitmapStateDrawable((Bitmap) this.screenParams.getPreviousImage(false), (Bitmap) this.screenParams.getPreviousImage(true));
                            ViewUtils.setBackground(prevButton, sl);
                            prevButton.setOnClickListener(new PdfPreviousClickListener(this));
                            this.toolbar.addView(prevButton);

                            // This local holder shadows the container field only inside this
                            // block; the later container.addView(pageLayout) uses the field again.
                            LinearLayout container = new LinearLayout(this.getContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(container_width, container_height, 8);
                            container.setLayoutParams(params);

                            SearchBarView searchBar = createSearchBar(ctx, this, false);
                            // Drops the search bar's first child view before placing the bar in
                            // the toolbar.
                            searchBar.removeViewAt(0);
                            container.addView(searchBar);
                            if (settings.isSearchActive()) {
                                searchBar.requestSearchFocus();
                            }

                            this.toolbar.addView(container);

                            ZenlaroCompoundButton nextButton = new ZenlaroCompoundButton(this.getContext());
                            StateListDrawable sl1 = ViewStyleFactory.createBitmapStateDrawable((Bitmap) this.screenParams.getNextImage(false), (Bitmap) this.screenParams.getNextImage(true));
                            ViewUtils.setBackground(nextButton, sl1);
                            nextButton.setOnClickListener(new PdfNextClickListener(this));
                            this.toolbar.addView(nextButton);
                        }

                        parent.addView(this.toolbar);
                    }

                    // The page layout is inflated anew on each load; it supplies the viewer, share
                    // button, thumbnail strip and page label by id.
                    pageLayout = (RelativeLayout) LayoutInflater.from(ClientProxy.getInstance().host).inflate(R.layout.pdf_relative_layout, null);
                    pdfViewer = (PDFViewer) pageLayout.findViewById(R.id.PDFView);
                    pdfViewer.setPDFViewEventListener(this);

                    emailButton = (ImageView) pageLayout.findViewById(R.id.sendEmailButton);


                    if (!showEmailButton) {
                        emailButton.setVisibility(View.INVISIBLE);
                    } else{
                        emailButton.setVisibility(View.VISIBLE);
                    }

                    // Alpha 150 and 220 out of 255 make the button's background and icon partly
                    // see-through.
                    if (emailButton.getBackground() != null) {
                        emailButton.getBackground().setAlpha(150);
                    }


                    if (emailButton.getDrawable() != null) {
                        emailButton.getDrawable().setAlpha(220);
                    }

                    // Touches on the share button go to onTouch, which drags the button or, on a
                    // tap, shares the document.
                    emailButton.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
                    emailButton.setOnTouchListener(this);

                    // Closes the strip from any previous load before the newly inflated one
                    // replaces the reference.
                    if (thumbView != null) {
                        thumbView.close();
                    }

                    thumbView = (PDFThumbView) pageLayout.findViewById(R.id.PDFThumb);
                    thumbView.setPDFViewEventListener(this);
                    pageInfoView = (TextView) pageLayout.findViewById(R.id.PDFPageInfo);

                    ViewStyler.setFontSize(pageInfoView, (byte) 2);
                    ViewStyler.applyTextStyleWithFallbackColor(pageInfoView, new Color2((byte) 1, (byte) 1), -1);
                    pageInfoView.setTextColor(-1);
                    pageInfoView.setBackgroundColor(1610612736);

                    // Touches on the strip also go through onTouch, which restarts the hide timer
                    // and forwards them to the strip.
                    thumbView.setOnTouchListener(this);

                    container.addView(pageLayout);
                    // The strip and page label start hidden; onPageChanged shows them and the
                    // handler hides them again.
                    thumbView.setVisibility(View.INVISIBLE);
                    pageInfoView.setVisibility(View.INVISIBLE);

                    // The viewer is prepared in this order: clear __changed, close, set the
                    // display mode from ImageCaptureView and the document, then openDocument. The
                    // strip renderer is then opened on the same document with the page label's
                    // background colour, resized to the strip's current size, and set to page 0.
                    if (document != null) {
                        PDFViewer viewer = this.pdfViewer;
                        Document doc = this.document;
                        int display_mode = ImageCaptureView.getDisplayMode();
                        viewer.__changed = false;
                        viewer.close();
                        viewer.__dmode = display_mode;
                        viewer.__doc = doc;
                        viewer.openDocument();

                        PDFThumbView view = this.thumbView;
                        Document doc1 = this.document;
                        view.renderer.open(doc1, 8, 1610612736, view);
                        view.renderer.callback = view;
                        view.renderer.resize(view.getWidth(), view.getHeight());
                        this.thumbView.selectPage(0);
                    }
                }
            }
        }
    }


    /**
     * The error view is built once with the screen text style. It is removed before being added so
     * there is a single copy, placed last in the container, because a view that already has a
     * parent cannot be added again.
     */
    private void showError( String errorMessage) {
        removeView(pageLayout);
        if (errorView == null) {
            errorView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(errorView);
            ViewStyler.applyTextStyle(errorView, settings.getTextStyle());

        }
        errorView.setText(errorMessage);
        container.removeView(errorView);
        container.addView(errorView);
    }

    @Override
    public Object getEventData() {
        return null;
    }


    /**
     * Deletes the share copy, then each tracked temp file. An exception in either step is logged,
     * and one inside the loop skips the remaining files. Any running download is cancelled, and
     * PdfCleanupRunnable is posted to the view's queue to close the viewer and strip and call
     * document.a().
     */
    @Override
    public final void release() {
        try {

            if (tempShareFile != null && tempShareFile.exists()) {
                tempShareFile.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        try {


            for (int i = 0; i < tempFiles.size(); i++) {
                tempFiles.get(i).delete();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        this.post(new PdfCleanupRunnable(this));
    }

    /**
     * The index is zero-based, so page index 0 is shown as 1, followed by '/' and document.b.
     */
    private void updatePageInfo(int index) {
        if (pageInfoView != null) {
            pageInfoView.setText(screenTheme.decrypt("document-page") + " " + (index + 1) + "/" + document.b);
            pageInfoView.invalidate();
        }
    }

    /**
     * Both views are created once, and the link view keeps the style it got first, so a later
     * msgStyle is ignored. The message view is added only for a non-blank message. The link is
     * always added, and taps on it reach onClick.
     */
    private void showLink(String message, Color2 msgStyle, String linkText) {
        if (messageView == null) {
            messageView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(messageView);
            ViewStyler.applyTextStyle(messageView, this.settings.getTextStyle());

        }
        messageView.setText(message);

        if (!StringUtils2.isBlank(message)) {
            container.addView(messageView);
        }

        SpannableString text = new SpannableString(linkText);
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);

        if (linkView == null) {
            linkView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyDefaultPadding(linkView);
            ViewStyler.applyTextStyle(linkView, msgStyle);

        }
        linkView.setText(text);
        linkView.setOnClickListener(this);
        container.addView(linkView);
    }

    /**
     * A link tap reloads through onLayoutChanged when embedded or when no local file is known, as
     * after a cancelled download. Otherwise it opens the local file in an external app.
     */
    @Override
    public void onClick(View v) {
        if (v != null && v.equals(linkView)) {
            if (embedded || StringUtils2.isBlank(localPath)) {
                this.onLayoutChanged();
            } else {
                new StringBuilder("LocalPath: ").append(this.localPath);
                openWithExternalApp();
            }
        }
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    /**
     * Hides the strip and page label (4 is View.INVISIBLE) whenever the viewer reports a new size;
     * a pending hide message stays queued.
     */
    @Override
    public final void onSizeChanged(IntPair unused) {
        if (this.thumbView != null) {
            this.thumbView.setVisibility(4);
        }
        if (this.pageInfoView != null) {
            this.pageInfoView.setVisibility(4);
        }
    }

    /**
     * Runs when the download task finishes, and also directly from onLayoutChanged when the cache
     * file already exists. The cached file becomes localPath and is loaded.
     */
    @Override
    public final void onComplete2() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            File dlFile = getDownloadFile();
            localPath = dlFile.getAbsolutePath();
            loadDocument();
        } catch (Exception e) {
            reportDownloadError(e);
        }

        // For example, tracked files of 60 MB and 50 MB sum to 110 MB, above 104857600 bytes, so
        // the first tracked file is deleted. One call removes at most one file.
        long totalSize = 0;
        for (File file : tempFiles) {
            totalSize += file.length();
        }

        // keep the download cache below 100 MB by dropping the oldest file
        if (totalSize > 100 * 1024 * 1024 && tempFiles.size() > 0) {
            tempFiles.get(0).delete();
            tempFiles.remove(0);
        }

    }

    @Override
    public URL getDownloadURL() {
        return downloadUrl;
    }

    /**
     * Updates the title only while the dialog is showing. For example, 42 gives '42 %', and
     * -204800 gives 204800 / 102400 = 2, shown with ' kB'.
     */
    @Override
    public final void onProgress(int progress) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            String progressText;
            if (progress >= 0) {
                progressText = progress + " " + "%";
            } else {
                // a negative value carries the downloaded size instead of a percentage
                progressText = -progress / 102400 + " " + "kB";
            }
            this.progressDialog.updateTitle(this.downloadMessage + "\n" + progressText, null);
        }
    }

    /**
     * Treats the last tracked file as the unfinished download, which getDownloadFile appended when
     * onLayoutChanged started the task; it is deleted and forgotten before the task is cancelled.
     * The cancelled message comes with the link, whose tap reloads through onLayoutChanged because
     * localPath is still blank.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        tempFiles.get(tempFiles.size() - 1).delete();
        tempFiles.remove(tempFiles.size() - 1);
        this.downloadTask.cancel(true);
        showLink(screenTheme.decrypt("document-download-cancelled"), this.settings.getLinkStyle(), this.settings.getLinkText());
    }


    /**
     * Stores the query in password. Once a viewer exists, the query goes to __render.a and the
     * view moves on via goToNextPage; a blank query only overwrites the field.
     */
    @Override
    public final void onQueryChanged(String query) {
        this.password = query;
        if (!StringUtils2.isBlank(this.password) && this.pdfViewer != null) {
            this.pdfViewer.__render.a(query);
            this.goToNextPage();
        }
    }

    /**
     * Shared by the next button and onQueryChanged; the previous button makes the same calls with
     * -1.
     */
    public final void goToNextPage() {
        if (pdfViewer != null && !StringUtils2.isBlank(password)) {
            pdfViewer.getPageWidth(1);
            pdfViewer.findFocus();
        }
    }

    @Override
    public final void onShow() {
    }

    /**
     * Full reset and reload, run by the constructor and by link taps. It clears both references,
     * closes the viewer and strip, calls document.a() and Global.RemoveTmp, then removes every
     * view it added. errorView is dropped and rebuilt later, while the message and link views are
     * reused.
     */
    @Override
    public final void onLayoutChanged() {

        localPath = null;
        downloadUrl = null;

        if (pdfViewer != null) pdfViewer.close();
        if (thumbView != null) thumbView.close();
        if (document != null) document.a();
        Global.RemoveTmp();

        if (toolbar != null && showToolbar) container.removeView(toolbar);
        // Cancels a hide still pending from the previous layout.
        if (handler != null) handler.removeMessages(2);

        if (pageLayout != null) {
            pageLayout.removeAllViewsInLayout();
            container.removeView(pageLayout);
            pageLayout = null;
        }

        if (errorView != null) {
            container.removeView(errorView);
            errorView = null;
        }

        if (messageView != null) container.removeView(messageView);
        if (linkView != null) container.removeView(linkView);

        // A reference that is neither a URL, a local file nor an attachment leaves both localPath
        // and downloadUrl null, so nothing is displayed. A malformed URL is shown as an invalid
        // reference and reported.
        if (settings.hasDocument()) {
            try {
                localPath = null;
                String path = settings.getDocumentReference();
                if (!StringUtils2.isBlank(path)) {
                    if (settings.isUrlReference()) {
                        downloadUrl = new URL(path);
                    } else if (settings.isLocalFileReference() || settings.isAttachmentReference()) {
                        localPath = path;
                    }
                }
            } catch (Exception e) {
                showError(screenTheme.decrypt("document-invalid-reference") + ": " + settings.getDocumentReference());
                ZenlaroException ex = new ZenlaroException((short) 294,
                        "InvalidDocumentReference: " + e.getMessage(), (byte) 2);
                screenInfo.onError(ex);
            }

            if (getDownloadURL() != null) {

                File dlFile = null;
                try {
                    dlFile = getDownloadFile();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    showError(screenTheme.decrypt("document-download-failed") + ": " + settings.getDocumentReference());
                    reportDownloadError(e);
                    return;
                }
                // A cache file that already exists is reused without downloading again.
                if (dlFile.exists()) {
                    onComplete2();
                } else {
                    this.downloadMessage = screenTheme.decrypt("document-downloading");
                    this.progressDialog = CustomProgressDialog.show(downloadMessage + "\n ", screenTheme.decrypt("command-cancel"), this, settings.getDialogStyle(), settings.getButtonStyle());
                    // The task is started with this screen as its DownloadListener, whose
                    // getDownloadURL, getOutputFile, onProgress and onComplete2 are implemented
                    // here.
                    downloadTask = new DownloadTask().start(this);
                }
            } else {
                loadDocument();
            }
        }
    }

    @Override
    public final void onHide() {
    }

    /**
     * Deletes and recreates the cache file so each write starts from an empty file. On any
     * failure, the error is reported and null is returned.
     */
    @Override
    public FileOutputStream getOutputFile() {

        try {
            File dlFile = getDownloadFile();
            if (dlFile.exists()) {
                dlFile.delete();
            }
            dlFile.createNewFile();
            return new FileOutputStream(dlFile);
        } catch (Exception e) {
            reportDownloadError(e);
        }
        return null;
    }

    /**
     * Only the non-embedded mode forwards download errors to screenInfo, as code 294; in embedded
     * mode nothing is reported here.
     */
    private void reportDownloadError(Exception e) {
        if (!embedded) {
            ZenlaroException exception = new ZenlaroException((short) 294,
                    "Error on downloading file from " + settings.getDocumentReference() + ": " + e.getMessage());
            screenInfo.onError(exception);
        }
    }


    /**
     * Handles two sources. For the share button, it drags on ACTION_MOVE, shares on a tap, and
     * always consumes the event. Any other view, such as the strip, restarts the 3000 ms hide
     * timer and returns whatever the strip's own onTouchEvent returns.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == emailButton) {
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Example: a press at raw X 300 on a button with leftMargin 250 stores dragOffsetX
                // 50.
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();

                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    dragOffsetX = X - lParams.leftMargin;
                    dragOffsetY = Y - lParams.topMargin;
                    break;

                case MotionEvent.ACTION_UP:
                    float upX = event.getRawX();
                    float upY = event.getRawY();

                    // Example: a release 10 px right and 20 px below the press exceeds touchSlop
                    // on Y, so it counts as a drag and nothing is shared.
                    float DX = touchDownX;
                    float dX = upX;
                    float diffX = Math.abs(DX - dX);
                    float DY = touchDownY;
                    float dY = upY;
                    float diffY = Math.abs(DY - dY);
                    // a release close to the press point counts as a tap, otherwise it ends a drag
                    boolean isClick = !(diffX > touchSlop) && !(diffY> touchSlop);

                    if (isClick) {
                        // The share copy keeps the document's file name inside the app's files
                        // directory and is reused if it already exists. A failed copy ends the
                        // case without sharing.
                        String fileName = localPath.substring(localPath.lastIndexOf("/")+1);
                        String path = getContext().getFilesDir() + "/" + fileName;
                        tempShareFile = new File(path);
                        if (!tempShareFile.exists()){
                            try {
                                copyFile(new File(localPath), tempShareFile);
                            } catch (IOException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                                break;
                            }
                        }

                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            String shareBody = "Subject";
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
                            sharingIntent.setType("plain/text");
                            // FileProvider turns the internal copy into a content URI that the
                            // chosen app can read; the authority string has to match the app's
                            // declared provider.
                            Uri U = FileProvider.getUriForFile(getContext(), "com.zenlaro.client.android.app.johndeere.fileprovider",tempShareFile);
                            ArrayList<Uri> files = new ArrayList<>();
                            files.add(U);
                            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                            ClientProxy.getInstance().host.startActivity(Intent.createChooser(sharingIntent, "Email:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }

                    }
                    break;


                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)  v.getLayoutParams();
                    // Continuing the example, a move to raw X 420 sets leftMargin to 420 - 50 =
                    // 370, so the button follows the finger.
                    layoutParams.leftMargin = X - dragOffsetX;
                    layoutParams.topMargin = Y - dragOffsetY;
                    layoutParams.rightMargin = marginRight;
                    layoutParams.bottomMargin = marginBottom;
                    v.setLayoutParams(layoutParams);
                    break;
            }

        } else {
            handler.removeMessages(2);
            Message msg = Message.obtain(handler, 2);
            handler.sendMessageDelayed(msg, 3000);
            return thumbView.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public final void onSwitchViewClicked() {
    }

    @Override
    public final void onActionButtonClick() {
    }

    @Override
    public ServerEndpoint getProxySettings() {
        return this.settings.getProxySettings();
    }

    /**
     * Touches in the viewer notify the screen listener, as page changes do.
     */
    @Override
    public final void onTouchStarted() {
        notifyListener();
    }

    /**
     * Toggles the overlay. If the strip is visible, it hides at once and the timer is cancelled.
     * Otherwise, with a viewer present, it selects the page, updates the label, shows both, and
     * schedules the hide after 3000 ms.
     */
    @Override
    public final void onPageChanged(int index) {
        notifyListener();
        if (this.thumbView.isShown()) {
            handler.removeMessages(2);
            this.thumbView.setVisibility(View.INVISIBLE);

            this.pageInfoView.setVisibility(View.INVISIBLE);
        } else if (pdfViewer != null) {
            this.thumbView.selectPage(index);
            this.updatePageInfo(index);
            this.thumbView.setVisibility(View.VISIBLE);
            this.pageInfoView.setVisibility(View.VISIBLE);
            Message msg = Message.obtain(handler, 2);
            handler.sendMessageDelayed(msg, 3000);
        }
    }
    /**
     * Keeps the strip selection and the label in step while scrolling. The hide timer restarts
     * only while the strip is visible, so scrolling never shows the strip.
     */
    @Override
    public final void onPageScrolled(int index) {
        this.thumbView.selectPage(index);
        this.updatePageInfo(index);
        if (this.thumbView.isShown()) {
            handler.removeMessages(2);
            Message msg = Message.obtain(handler, 2);
            handler.sendMessageDelayed(msg, 3000);
        }
    }
    /**
     * Moves the viewer to a page chosen elsewhere, such as on the strip. The move runs only when
     * __render.a(index) is non-null; if __render.g() differs from __render.h(), __render.b(h(), 0,
     * 0) runs first. The index is then stored in __pendingPage, the view is invalidated,
     * __render.b(index) is called and the viewer listener's onPageScrolled is notified. The strip
     * and label are updated even without a viewer.
     */
    @Override
    public final void onPageSelected(int index) {

        if (pdfViewer != null) {
            PDFViewer viewer =  this.pdfViewer;
            if (viewer.__render != null && viewer.__render.a(index) != null) {
                if (viewer.__render.g() != viewer.__render.h()) viewer.__render.b(viewer.__render.h(), 0.0F, 0.0F);
                viewer.__pendingPage = index;
                viewer.invalidate();
                viewer.__render.b(index);
                viewer.listener.onPageScrolled(index);
            }
        }
        this.thumbView.selectPage(index);
        this.updatePageInfo(index);
    }

    /**
     * A link whose c() is a non-blank URL accepted by WebScreenView.isValidUrl opens in a view
     * intent. Separately, when the viewer is in state 100 with an annotation on the selected page
     * and a selection, a non-negative destination page is passed to __render.b and the selection
     * is cleared.
     */
    @Override
    public final void onSelectionChanged(a_2 link) {
        if (link != null) {
            String url = link.c();
            if (!StringUtils2.isBlank(url) && WebScreenView.isValidUrl(url)) {
                ClientProxy.getInstance().host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            PDFViewer viewer = this.pdfViewer;
            if (viewer.__state == 100 && viewer.__sel_page.getAnnotation() != null && viewer.__selection != null) {
                int i = viewer.__selection.getDestinationPage();
                if (i >= 0) {
                    viewer.__render.b(i);
                }
                viewer.clearSelection();
            }
        }
    }

    @Override
    public final void onDestroy2() {
    }

    /**
     * Creates destFile when it is missing and copies the whole source from offset 0. If either
     * file cannot be opened, the destination is deleted and the error rethrown; transfer errors
     * are only logged. Returns null when the destination cannot be created.
     */
    private static File copyFile(File sourceFile, File destFile) throws IOException
    {
        File newFile = null;
        if (destFile.exists() || destFile.createNewFile()) {

            newFile = new File(destFile.getAbsolutePath());

            FileChannel source = null;
            FileChannel destination;

            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(newFile).getChannel();
            } catch (FileNotFoundException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // Only the source can be open here, because either it failed to open or the
                // destination stream is the one that failed.
                if (source != null) {
                    source.close();
                }
                newFile.delete();
                throw e;
            }
            try {
                source.transferTo(0, source.size(), destination);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        }
        return newFile;
    }

    /**
     * After a rotation or other configuration change, the share button goes back to its default
     * spot.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetEmailButton();
    }


    /**
     * Zeroes the left and top margins set by dragging and reapplies marginRight and marginBottom.
     * Does nothing before the first successful load has created the button.
     */
    private void resetEmailButton() {

        if (emailButton != null) {
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) emailButton.getLayoutParams();
            lParams.leftMargin = 0;
            lParams.topMargin = 0;
            lParams.rightMargin = marginRight;
            lParams.bottomMargin = marginBottom;
            emailButton.setLayoutParams(lParams);
        }
    }

}
