package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.view.Paint2;

/** Interface for document info records. */
public interface DocumentInfo extends ToggleRecord {

  /** Checks if document is signed. */
  public boolean isSigned();

  public void initialize();

  public boolean hasReference();

  /** The reference resolved under the client's root; null when it cannot be resolved. */
  public String getReference();

  public boolean isVideoReference();

  public boolean isUrlReference();

  public boolean isLocalFile();

  public boolean isLocalDocument();

  /** The proxy a URL reference is downloaded through. */
  public ServerEndpoint getProxySettings();

  public Color2 getMessageStyle();

  public Color2 getLinkStyle();

  public Color2 getDialogStyle();

  public Paint2 getDialogTheme();

  public String getCancelLinkText();

  public int getDocumentId();

}
