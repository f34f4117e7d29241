package com.bridelin.zenlaro.client.model.form.screen;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * A document screen (screen type 30, PDF): where the document comes from, its password, and the
 * styles of its messages, link and download dialog.
 */
public interface DocumentScreenModel {

    void prepare();

    boolean hasDocument();

    /** A local path, an attachment name or a URL, as the reference checks below tell. */
    String getDocumentReference();

    String getDocumentPassword();

    boolean isLocalFileReference();

    boolean isAttachmentReference();

    boolean isUrlReference();

    /** The proxy a URL reference is downloaded through. */
    ServerEndpoint getProxySettings();

    boolean isSearchActive();

    boolean isToolbarEnabled();

    /** A screen property by its number (7: show the e-mail button, a Boolean). */
    Object getProperty(int id);

    Color2 getTextStyle();

    Color2 getLinkStyle();

    String getLinkText();

    Color2 getDialogStyle();

    Paint2 getButtonStyle();
}
