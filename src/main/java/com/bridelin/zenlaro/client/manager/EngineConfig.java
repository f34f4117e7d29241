/*
 * Holds the client's engine, network and screen settings in public fields, each backed by a
 * numbered slot in the data store. The constructor restores backups when the stored identity is
 * incomplete and then calls loadSettings. loadSettings resolves each option from its slot first,
 * then from a session property, then from a literal default, and passes most style values through
 * CustomizationApplier validators. Setters keep a field and its slot in step, some only when a
 * clock capability allows it. Custom platform options reported by the listener are cached by id,
 * persisted as serialized bytes and announced to the listeners registered in the CategoryIndex
 * when they are initialized or changed.
 */
package com.bridelin.zenlaro.client.manager;

import com.bridelin.movelet.Converter;
import com.bridelin.zenlaro.client.customization.ColorScheme;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.event.CategoryIndex;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.context.config.Listener;
import com.bridelin.zenlaro.client.context.config.TypedListener;
import com.bridelin.zenlaro.client.queue.StringQueue;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.form.items.IndexedLabel;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.SimplePaint;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.path.PathResolver;
import com.bridelin.zenlaro.client.util.text.StringMatcher;
import com.bridelin.zenlaro.client.values.TypedValues;
import com.bridelin.serial.Serializer;
import com.bridelin.util.NumberUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Only getPushId and setPushId are synchronized; every other field is read and written without a
 * lock, and the public fields can be changed by callers without touching the store.
 */
public final class EngineConfig {
  /**
   * Every loader here reads a slot number from this store and the matching setter writes the same
   * number back, so a slot number must agree between the two places.
   */
  public final AbstractStore store;
  /**
   * Supplies the gray, black and white color ints that loadSettings turns into shadowColor,
   * clearColor, dialogPopupColor and the two paints.
   */
  private ColorScheme colorScheme;
  private final KeyValueStore keyValues;
  /**
   * Font name queue from the asset store, possibly null. When present, the chosen font is checked
   * against it and then added to it; when null, loading sets fontType to SystemFont.
   */
  private final StringQueue fontNames;
  /**
   * May be null. Without it itemIds is empty, no custom options are cached, getCachedValue returns
   * null and setCustomOption cannot be used.
   */
  public final TypedListener listener;
  private final CategoryIndex categoryIndex;
  /**
   * Current value of each custom option, keyed by Integer id. loadSettings fills it for the ids in
   * itemIds, and setValue only updates ids already present here.
   */
  private final Hashtable valueCache;
  /**
   * Per-id Boolean flag for custom options, read from slot id + 130 with the listener's own flag
   * as the default.
   */
  public final Hashtable flags;
  /**
   * Ids of the custom options the listener reported when the constructor ran; loadSettings walks
   * this array rather than asking the listener again.
   */
  public int[] itemIds;
  private final Clock clock;
  private final Session session;
  private final ValueCodec codec;
  /**
   * Placeholder table built once from the store and session; placeholders adds or removes the
   * external card entry on it and hands out this same table.
   */
  private final Hashtable pathVariables;
  /**
   * Read in loadSettings whatever the clock says, but written and reported only when clock.tracing
   * is set.
   */
  private long minimizedInterval;
  /**
   * Loaded and written only when clock.persistent is set; otherwise getSearchItemsLimit reports 0.
   */
  private long minSearchItems;
  /**
   * Null until loadSettings has read the proxy settings and slots 50 to 54; isPasswordConfigured
   * tests for exactly this.
   */
  public ServerEndpoint serverEndpoint;
  public boolean backgroundInternetTransfersDisabled;
  public boolean backgroundDatabaseAccessDisabled;
  public boolean enforceCsvLicense;
  public boolean clientRequestInfoDuringFgTransfer;
  public boolean lowConnectivityInputMode;
  public boolean headerVisible;
  public int buttonStackThreshold;
  public boolean lowBatteryModeDefault;
  public int lowBatteryCommunicationMode;
  public boolean lowConnectivityModeDefault;
  public int lowConnectivityCommunicationMode;
  public boolean reloadRequested;
  public boolean selectMoveletAfterError;
  public boolean deleteMoveletAfterError;
  public boolean storeDataVolume;
  public boolean serverProtocolTls;
  public boolean enforceTlsCertVerification;
  public boolean connectionKeepAlive;
  public boolean compressedCommunication;
  public boolean cachedCommunication;
  public boolean touchEnabled;
  public boolean locationEnabled;
  public boolean cameraEnabled;
  public boolean audioEnabled;
  public boolean barcodeEnabled;
  public boolean dateTimeEnabled;
  public boolean keyboardInputEnabled;
  public boolean deviceAccountsEnabled;
  public boolean serverSignalEnabled;
  public boolean loggingEnabled;
  public boolean nfcEnabled;
  public boolean zoomableEnabled;
  public boolean stackTileEnabled;
  public boolean barcodeZoomEnabled;
  public boolean uploadProgressEnabled;
  public boolean downloadProgressEnabled;
  public boolean preventForcedLogout;
  public boolean jailbreakRootDetectionDisabled;
  public boolean cleanupTransferPartialFilesOnLsoError;
  public boolean disableEchoCancellationForAudioMovelet;
  public boolean detectGlassOrPlasticBarcodesDisabled;
  public boolean globalLocationForegroundLock;
  public long autosyncInterval;
  public boolean volumeDataSampling;
  public boolean customBranded;
  /**
   * Loaded from slot 13 only when clock.step is positive, and left null when that read fails.
   */
  private String pushId;
  public long userId;
  public String configKey;
  /**
   * Holds Long.MIN_VALUE when the slot, the Secret property and the alphanumeric property all give
   * nothing.
   */
  public long secret;
  /**
   * Bit i enables menu item i for isMenuItemEnabled. Changes to this public field reach slot 38
   * only through saveMenuItemMask.
   */
  public long menuItemMask;
  /** Which built-in options the options screen offers; nothing narrows them, so all are offered. */
  public boolean autoSyncAvailable = true;
  public boolean pushAvailable = true;
  public boolean ringtoneAvailable = true;
  public boolean uploadRateAvailable = true;
  public boolean downloadRateAvailable = true;
  public boolean regressionAvailable = true;
  public boolean signalLevelAvailable = true;
  public boolean languageAvailable = true;
  public boolean passwordSlot1Available = true;
  public boolean passwordSlot2Available = true;
  public boolean passwordSlot3Available = true;
  public boolean moduleConnectionAvailable = true;
  public boolean dataResetAvailable = true;
  public boolean hardResetAvailable = true;
  public boolean optimizeMainAvailable = true;
  public boolean optimizeMasterdataAvailable = true;
  public boolean fontTypeAvailable = true;
  public boolean minimizeAvailable = true;
  public boolean minSearchAvailable = true;
  public boolean moveletCountAvailable = true;
  public boolean sideNavAvailable = true;
  public boolean mainStyleAvailable = true;
  public boolean categoryStyleAvailable = true;
  public boolean silentSyncAvailable = true;
  public boolean showSyncResultsAvailable = true;
  public boolean signatureStrokeAvailable = true;
  public boolean fontSizeAvailable = true;
  public boolean syncCounterAvailable = true;
  public boolean syncCounterCyclesAvailable = true;
  public boolean downloadsAccumulatedAvailable = true;
  public boolean uploadsAccumulatedAvailable = true;
  public long lastSyncTime;
  public long lastRunTime;
  public int clientId;
  public int installId;
  public int option9;
  public String language;
  public boolean ringtoneEnabled;
  public boolean pushEnabled;
  public boolean moveletCount;
  /**
   * Cleared by takeRawBytes; loadSettings does not set it.
   */
  public boolean dataPending;
  public boolean showSideNav;
  public boolean silentSync;
  public boolean showSyncResults;
  public int uploadLimit;
  public int downloadLimit;
  public byte uploadMode;
  public byte minSignalLevel;
  public boolean barcodeAssumeGS1;
  public byte headerSeparatorLineweight;
  public byte headerSeparatorLinestyle;
  public byte footerSeparatorLineweight;
  public byte footerSeparatorLinestyle;
  public short fontSizeMultiplier;
  public String fontType;
  public boolean imageSelectSelectionInfo;
  public byte imageSelectIndicatorStyle;
  public byte imageSelectIndicatorLineweight;
  public boolean calendarToggleButton;
  public boolean calendarMonthViewNoAppointmentsMode;
  public boolean calendarMonthViewEnabled;
  public boolean calendarWeekViewEnabled;
  public boolean calendarDayViewEnabled;
  public boolean calendarTimelineAnchoring;
  public boolean captureBarcodeTextInputEnabled;
  public boolean screentypeIconsVisible;
  public boolean webViewProgressDialogEnabled;
  public boolean cordovaProgressDialogEnabled;
  public boolean screenTitleTextCapitalized;
  public boolean screenMainButtonsTextCapitalized;
  public short screenTablePreloadedMaxRows;
  public boolean tablePreloadedMaxRowsEnabled;
  public int captureSignatureMinPixels;
  public byte captureSignatureWatermarkFontStyle;
  public byte captureSignatureWatermarkFontSize;
  public byte calendarMonthViewStyle;
  public byte screenQuestionMargin;
  public byte complexLinearQuestionMargin;
  public byte complexGridQuestionMargin;
  public byte screenSpacerStyle;
  public byte screenButtonStyle;
  public byte screenIconButtonStyle;
  public byte headerActionMaxDirectButtons;
  public byte footerActionMaxDirectButtons;
  public byte tableCellAlignment;
  public byte tableRowPaddingVertical;
  public byte horGroupRowAlignmentVertical;
  public byte dialogPopupFontStyle;
  public byte dialogPopupFontSize;
  public Color2 shadowColor;
  public Color2 clearColor;
  public Color2 dialogPopupColor;
  public SimplePaint borderPaint;
  public SimplePaint whitePaint;
  public int signatureStrokeWidth;
  /**
   * Bytes from slot 29, or null when that read failed; takeRawBytes returns them without clearing
   * this field.
   */
  public byte[] rawBytes;
  public String mainMenuTitle;
  public boolean mainStyleVariable;
  public int mainStyle;
  public boolean categoryStyleVariable;
  public int categoryStyle;
  public String moduleCodePage;
  public boolean moveletTableZebraStriping;
  /**
   * These boxed fields hold null when no valid value was stored or configured, so null marks an
   * option never validly set, distinct from every byte value.
   */
  public Byte headerTextAlignment;
  public Byte headerTextFontSize;
  public Byte headerTextFontStyle;
  public Byte questionTextAlignment;
  public Byte questionTextFontSize;
  public Byte questionTextFontStyle;
  public String questionTextBackgroundColor;
  public String okLabel;
  public Byte okTextFontSize;
  public Byte okTextFontStyle;
  public String backLabel;
  public Byte backTextFontSize;
  public Byte backTextFontStyle;
  public String secondaryBackLabel;
  public String categoryJumpLabel;
  public String tertiaryBackLabel;
  public String secondaryOkLabel;
  public String cancelLabel;
  public String cancelHardLabel;
  public Byte moveletCategoryNameFontSize;
  public Byte moveletCategoryNameFontStyle;
  public Byte moveletCategorySubTextFontSize;
  public Byte moveletCategorySubTextFontStyle;
  public boolean syncCounter;
  public boolean syncCounterCycles;
  public boolean downloadsAccumulated;
  public boolean uploadsAccumulated;
  public String syncCycleLabel;
  public String moveletDownloadsLabel;
  public String moveletUpdatesLabel;
  public String moveletDeletesLabel;
  public String replyUploadsLabel;
  public String dataContainerUploadsLabel;
  public String messageUploadsLabel;
  public String masterdataDownloadsLabel;
  public String masterdataUploadsLabel;
  public String documentDownloadsLabel;
  public String downloadsLabel;
  public String uploadsLabel;
  /**
   * Set by the constructor when a backup was restored. It is never cleared, so every later
   * loadSettings call repeats the identity write-back and login.
   */
  private boolean needsReset;

  /**
   * The order is needed: the listener ids are taken and handed to the CategoryIndex, the
   * placeholders are built, the identity check may restore backups, and loadSettings runs last so
   * it reads the restored slots. Any exception from restoring or loading propagates and no
   * instance is returned.
   */
  public EngineConfig(ManagerFactory f, CategoryIndex ci) throws Exception {
    this.needsReset = false;
    this.store = f.dataStore;
    this.colorScheme = f.customization.options;
    this.keyValues = f.storage.keyValueStore();
    this.fontNames = f.storage.getAssetStore();
    this.listener = f.storage.getListener();
    this.categoryIndex = ci;
    this.valueCache = new Hashtable();
    this.flags = new Hashtable();
    // With a listener, every id it reports is recorded and passed to the CategoryIndex together
    // with the listener; without one the id array is empty and the custom option loop in
    // loadSettings is skipped.
    if(this.listener != null) {
      this.itemIds = this.listener.allIndexes();
      this.categoryIndex.putCategoryIndices(this.listener, this.itemIds);
    } else {
      this.itemIds = new int[0];
    }

    this.clock = f.clock;
    this.session = f.session;
    this.codec = f.codec;
    // Built before the identity check, and the same table is passed to both restore calls below.
    this.pathVariables = PathResolver.buildPlaceholders(f.dataStore, f.storage.keyValueStore(), this.store.links(), this.store.items(), this.session);
    // readLong gives a boxed value here so an empty slot shows up as null; either one missing
    // starts the restore path.
    Long userId = this.store.readLong(4);
    Long secret = this.store.readLong(5);
    boolean restored;
    boolean restoredTransactional;
    if(userId == null || secret == null) {
      restored = DbBackup.restoreTransactional(f, this.pathVariables);
      // The masterdata restore is evaluated on its own line, so it runs even when the
      // transactional restore already succeeded.
      boolean restoredMasterdata = DbBackup.restoreMasterdata(f, this.pathVariables);
      restored = restored || restoredMasterdata;
      // This takes the combined result, so either restore advances the installId. It also sets
      // needsReset, which makes loadSettings write the identity back and log in.
      restoredTransactional = restored;
      this.needsReset = restored;
      if(restoredTransactional) {
        this.advanceSequence();
      }
    }

    this.loadSettings();
  }

  /**
   * Public and can run again; it re-reads every slot into the fields. The language field survives
   * an earlier call because it is resolved only while null, and the codec is switched before
   * loadLabels so the label fallbacks come out in that language. It throws IllegalStateException
   * when the codec lacks "en", after userId, secret, clientId, installId, option9 and configKey
   * have already been read.
   */
  public final void loadSettings() throws Exception {
    // userId falls back to 0 when neither slot 4 nor the UserID property gives a number.
    this.userId = this.longOption(4, "UserID", 0L);
    this.secret = this.longOption(5, "Secret", Long.MIN_VALUE);
    String alphanumericSecret;
    // Long.MIN_VALUE is the "not configured" marker from longOption. Only then is the base-34
    // alphanumeric property tried; a blank one leaves the marker in place.
    if(this.secret == Long.MIN_VALUE) {
      alphanumericSecret = this.session.resolve("SecretAlphanumerical", (String)null);
      if(!StringUtils2.isBlank(alphanumericSecret)) {
        this.secret = NumberUtils.decodeBase34(alphanumericSecret);
      }
    }

    // A client id of -1 means none is stored. The installId starts at 0.
    this.clientId = (int)this.store.readLongOr(1, -1L);
    this.installId = (int)this.store.readLongOr(2, 0L);
    this.option9 = this.store.readIntOr(9, 0);
    this.configKey = this.store.readString(79);
    // The codec keys are the languages this client can show. "en" must be among them because it is
    // the fallback for any language that does not match.
    String[] languages = this.codec.getKeys();
    if(!StringMatcher.matchesAny("en", languages)) {
      throw new IllegalStateException("Cannot run a client without available default language: en");
    } else {
      if(this.language == null) {
        this.language = this.stringOption(63, "Language", (String)null);
        if(this.language == null) {
          // First run with nothing stored or configured: the best match for codec.getVersion()
          // among the keys is persisted in slot 63 only when it matches, so a failed match is
          // tried again on the next load.
          this.language = StringMatcher.findBestMatch(this.codec.getVersion(), languages);
          if(StringMatcher.matchesAny(this.language, languages)) {
            this.store.writeString(63, this.language);
          }
        }
      }

      // A stored or configured language the codec lacks stays in the field while the codec is
      // switched to "en". Example: language "xx" with keys {en, de} loads the English texts and
      // this.language stays "xx".
      if(StringMatcher.matchesAny(this.language, languages)) {
        this.codec.store(this.language);
      } else {
        this.codec.store("en");
      }

      this.loadLabels();
      // The default 4294967295 has bits 0 to 31 set, so every menu item tested by
      // isMenuItemEnabled starts enabled.
      this.menuItemMask = this.longOption(38, "MenuItemMask", 4294967295L);
      // When the clock is not enabled, autosyncInterval stays 0 and getAutoSyncMillis returns
      // null.
      if(this.clock.enabled) {
        this.autosyncInterval = this.longOption(6, "AutosyncInterval", 600000L);
      }

      this.minimizedInterval = this.longOption(7, "MinimizedInterval", 60000L);
      if(this.clock.persistent) {
        // Without clock.persistent this keeps its previous value, which is 0 on the first load.
        this.minSearchItems = this.longOption(19, "MinSearchItems", 5L);
      }

      this.ringtoneEnabled = this.booleanOption(8, "RingtoneEnabled", true);
      if(this.clock.step > 0) {
        // Push settings are read only when clock.step is positive; otherwise pushEnabled and
        // pushId keep their earlier values.
        this.pushEnabled = this.booleanOption(12, "Push", true);

        try {
          this.pushId = this.store.readString(13);
        } catch (Exception e) {
          this.pushId = null;
        }
      }

      this.moveletCount = this.booleanOption(28, "MoveletCount", true);
      this.showSideNav = this.booleanOption(31, "ShowSideNavigation", true);
      this.mainMenuTitle = this.stringOption(40, "MainMenuTitle", "Fieldwise");
      // The proxy values stay in locals and are used only to build the ServerEndpoint further
      // down; no field keeps them.
      String proxyHost = this.stringOption(23, "Proxy", (String)null);
      int proxyPort = (int)this.longOption(24, "ProxyPort", -1L);
      String proxyUser = this.stringOption(25, "ProxyUser", "");
      String proxyPassword = this.stringOption(26, "ProxyPassword", "");
      boolean proxyDisabled = this.booleanOption(27, "ProxyDisabled", true);
      this.mainStyleVariable = this.booleanOption(33, "MainMenuStyleVariable", true);
      this.mainStyle = (int)this.longOption(32, "MainMenuStyle", 1L);
      this.categoryStyleVariable = this.booleanOption(35, "CategoryStyleVariable", true);
      this.categoryStyle = (int)this.longOption(34, "CategoryStyle", 1L);
      this.moduleCodePage = this.stringOption(20, "EncodingCodepage", (String)null);
      this.moveletTableZebraStriping = this.booleanOption(36, "MoveletTableZebraStriping", false);
      // These two have no session property fallback; an empty slot gives the literal default.
      this.silentSync = this.store.readBooleanOr(67, false);
      this.showSyncResults = this.store.readBooleanOr(68, true);
      // Slot 71, else the SignatureStrokeWidth property, else 1; any width isPositive rejects is
      // replaced by 1.
      int strokeWidth = this.intOption(71, "SignatureStrokeWidth", 1);
      this.signatureStrokeWidth = CustomizationApplier.isPositive(strokeWidth)?strokeWidth:1;
      this.uploadLimit = this.store.readIntOr(73, 0);
      this.downloadLimit = this.store.readIntOr(75, 0);
      // uploadMode and minSignalLevel are narrowed to byte, which keeps the low 8 bits, so a
      // stored 300 would load as 44.
      this.uploadMode = (byte)this.store.readIntOr(77, 100);
      this.minSignalLevel = (byte)this.store.readIntOr(180, 0);
      this.barcodeAssumeGS1 = this.booleanOption(182, "BarcodeAssumeGS1", false);
      // -128 is passed as the default, so an option with no slot and no property reaches the
      // validator as -128. Any value the validator rejects is replaced by the value after the
      // colon, 1 for lineweight and 0 for linestyle.
      byte lineweight = (byte)this.intOption(183, "HeaderSeparatorLineweight", -128);
      this.headerSeparatorLineweight = CustomizationApplier.isValidLineWeight(lineweight)?lineweight:1;
      byte option = (byte)this.intOption(184, "HeaderSeparatorLinestyle", -128);
      this.headerSeparatorLinestyle = CustomizationApplier.isValidLineStyle(option)?option:0;
      option = (byte)this.intOption(185, "FooterSeparatorLineweight", -128);
      this.footerSeparatorLineweight = CustomizationApplier.isValidLineWeight(option)?option:1;
      option = (byte)this.intOption(186, "FooterSeparatorLinestyle", -128);
      this.footerSeparatorLinestyle = CustomizationApplier.isValidLineStyle(option)?option:0;
      option = (byte)this.intOption(200, "HeaderTextAlignment", -128);
      // For the boxed text options a rejected value becomes null rather than a default, which
      // leaves the option unset.
      this.headerTextAlignment = CustomizationApplier.isValidHorizontalAlignment(option)?new Byte(option):null;
      option = (byte)this.intOption(201, "HeaderTextFontStyle", -128);
      this.headerTextFontStyle = CustomizationApplier.isValidFontStyle(option)?new Byte(option):null;
      option = (byte)this.intOption(202, "HeaderTextFontSize", -128);
      this.headerTextFontSize = CustomizationApplier.isValidFontSize(option)?new Byte(option):null;
      option = (byte)this.intOption(203, "QuestionTextAlignment", -128);
      this.questionTextAlignment = CustomizationApplier.isValidHorizontalAlignment(option)?new Byte(option):null;
      option = (byte)this.intOption(204, "QuestionTextFontStyle", -128);
      this.questionTextFontStyle = CustomizationApplier.isValidFontStyle(option)?new Byte(option):null;
      option = (byte)this.intOption(205, "QuestionTextFontSize", -128);
      this.questionTextFontSize = CustomizationApplier.isValidFontSize(option)?new Byte(option):null;
      // The color string is kept only when isValidColor accepts it, otherwise null.
      String backgroundColor = this.stringOption(257, "QuestionTextBackgroundColor", (String)null);
      this.questionTextBackgroundColor = CustomizationApplier.isValidColor(backgroundColor)?backgroundColor:null;
      option = (byte)this.intOption(206, "BackTextFontStyle", -128);
      this.backTextFontStyle = CustomizationApplier.isValidFontStyle(option)?new Byte(option):null;
      option = (byte)this.intOption(207, "BackTextFontSize", -128);
      this.backTextFontSize = CustomizationApplier.isValidFontSize(option)?new Byte(option):null;
      option = (byte)this.intOption(208, "OkTextFontStyle", -128);
      this.okTextFontStyle = CustomizationApplier.isValidFontStyle(option)?new Byte(option):null;
      option = (byte)this.intOption(209, "OkTextFontSize", -128);
      this.okTextFontSize = CustomizationApplier.isValidFontSize(option)?new Byte(option):null;
      option = (byte)this.intOption(238, "MoveletCategoryNameTextFontStyle", -128);
      this.moveletCategoryNameFontStyle = CustomizationApplier.isValidFontStyle(option)?new Byte(option):null;
      option = (byte)this.intOption(239, "MoveletCategoryNameTextFontSize", -128);
      this.moveletCategoryNameFontSize = CustomizationApplier.isValidFontSize(option)?new Byte(option):null;
      option = (byte)this.intOption(240, "MoveletCategorySubTextTextFontStyle", -128);
      this.moveletCategorySubTextFontStyle = CustomizationApplier.isValidFontStyle(option)?new Byte(option):null;
      option = (byte)this.intOption(241, "MoveletCategorySubTextTextFontSize", -128);
      this.moveletCategorySubTextFontSize = CustomizationApplier.isValidFontSize(option)?new Byte(option):null;
      this.syncCounter = this.booleanOption(210, "SyncCounter", true);
      // The multiplier is cast to short, keeping the low 16 bits, and falls back to 100 when the
      // validator rejects it.
      short shortOption = (short)this.intOption(212, "FontSizeMultiplicator", 100);
      this.fontSizeMultiplier = CustomizationApplier.isValidFontSizeMultiplier(shortOption)?shortOption:(short)100;
      this.imageSelectSelectionInfo = this.booleanOption(214, "ImageSelectScreenSelectionInfo", true);
      // From here most options pass their real default into intOption and repeat the same value as
      // the fallback after validation, so an absent option and a rejected one end up equal.
      option = (byte)this.intOption(215, "ImageSelectScreenSelectionIndicatorStyle", 0);
      this.imageSelectIndicatorStyle = CustomizationApplier.isValidSelectionIndicatorStyle(option)?option:(byte)0;
      option = (byte)this.intOption(216, "ImageSelectScreenSelectionIndicatorLineweight", 1);
      this.imageSelectIndicatorLineweight = CustomizationApplier.isValidLineWeight(option)?option:1;
      this.calendarToggleButton = this.booleanOption(217, "CalendarScreenToggleButton", true);
      this.calendarMonthViewNoAppointmentsMode = this.booleanOption(218, "CalendarScreenMonthViewNoAppointmentsMode", false);
      this.calendarMonthViewEnabled = this.booleanOption(235, "CalendarScreenMonthViewEnabled", true);
      this.calendarWeekViewEnabled = this.booleanOption(236, "CalendarScreenWeekViewEnabled", true);
      this.calendarDayViewEnabled = this.booleanOption(237, "CalendarScreenDayViewEnabled", true);
      // This option has no store slot and no setter here; it is read only from the
      // CalendarScreenTimelineAnchoring property.
      this.calendarTimelineAnchoring = this.sessionBoolean("CalendarScreenTimelineAnchoring", false);
      // No validation: whatever int the slot or property holds is used.
      this.captureSignatureMinPixels = this.intOption(242, "CaptureSignatureScreenMinSignaturePixels", 0);
      option = (byte)this.intOption(261, "CaptureSignatureWatermarkTextFontStyle", 0);
      this.captureSignatureWatermarkFontStyle = CustomizationApplier.isValidFontStyle(option)?option:(byte)0;
      option = (byte)this.intOption(262, "CaptureSignatureWatermarkTextFontSize", 0);
      this.captureSignatureWatermarkFontSize = CustomizationApplier.isValidFontStyle(option)?option:(byte)0;
      option = (byte)this.intOption(263, "CalendarMonthViewStyle", 0);
      this.calendarMonthViewStyle = CustomizationApplier.isValidLineWeight(option)?option:(byte)0;
      option = (byte)this.intOption(243, "MoveletScreenQuestionMargin", 0);
      this.screenQuestionMargin = CustomizationApplier.isValidMargin(option)?option:(byte)0;
      option = (byte)this.intOption(244, "MoveletComplexLinearScreenQuestionMargin", 0);
      this.complexLinearQuestionMargin = CustomizationApplier.isValidMargin(option)?option:(byte)0;
      option = (byte)this.intOption(256, "MoveletComplexGridScreenQuestionMargin", 2);
      this.complexGridQuestionMargin = CustomizationApplier.isValidMargin(option)?option:(byte)2;
      option = (byte)this.intOption(245, "MoveletScreenSpacerStyle", 0);
      this.screenSpacerStyle = CustomizationApplier.isValidSpacerStyle(option)?option:(byte)0;
      option = (byte)this.intOption(246, "MoveletScreenButtonStyle", 0);
      this.screenButtonStyle = CustomizationApplier.isValidButtonStyle(option)?option:(byte)0;
      option = (byte)this.intOption(253, "MoveletScreenIconButtonStyle", 0);
      this.screenIconButtonStyle = CustomizationApplier.isValidIconButtonStyle(option)?option:(byte)0;
      option = (byte)this.intOption(258, "HeaderActionMenuMaxDirectButtons", 1);
      this.headerActionMaxDirectButtons = CustomizationApplier.isValidMaxButtons(option)?option:(byte)1;
      option = (byte)this.intOption(259, "FooterActionMenuMaxDirectButtons", 1);
      this.footerActionMaxDirectButtons = CustomizationApplier.isValidMaxButtons(option)?option:(byte)1;
      option = (byte)this.intOption(260, "TableScreenCellAlignment", 1);
      this.tableCellAlignment = CustomizationApplier.isValidTextAlignment(option)?option:(byte)1;
      option = (byte)this.intOption(264, "TableScreenTableRowPaddingVertical", 0);
      this.tableRowPaddingVertical = CustomizationApplier.isValidTableRowPadding(option)?option:(byte)0;
      option = (byte)this.intOption(265, "MoveletScreenHorGroupRowAlignmentVertical", 0);
      this.horGroupRowAlignmentVertical = CustomizationApplier.isValidTextAlignment(option)?option:(byte)0;
      option = (byte)this.intOption(266, "DialogPopupFontStyle", 0);
      this.dialogPopupFontStyle = CustomizationApplier.isValidFontStyle(option)?option:(byte)0;
      option = (byte)this.intOption(267, "DialogPopupFontSize", 1);
      this.dialogPopupFontSize = CustomizationApplier.isValidFontSize(option)?option:(byte)1;
      // New color and paint objects are made on every load, so references taken before a reload
      // keep the old objects.
      this.shadowColor = new Color2((byte)1, (byte)2, this.colorScheme.darkGray);
      this.clearColor = new Color2((byte)0, (byte)1, this.colorScheme.black);
      // Must come after the validated dialogPopupFontStyle and dialogPopupFontSize above, since
      // those two bytes go into this color.
      this.dialogPopupColor = new Color2(this.dialogPopupFontStyle, this.dialogPopupFontSize, this.colorScheme.black);
      // Both paints get the same three color ints in the order light gray, dark gray, medium gray;
      // only the first argument and the base color differ.
      this.borderPaint = new SimplePaint((byte)1, new Color2((byte)0, (byte)1, this.colorScheme.lightGray), new int[]{this.colorScheme.lightGray, this.colorScheme.darkGray, this.colorScheme.mediumGray});
      this.whitePaint = new SimplePaint((byte)0, new Color2((byte)0, (byte)1, this.colorScheme.white), new int[]{this.colorScheme.lightGray, this.colorScheme.darkGray, this.colorScheme.mediumGray});
      this.syncCounterCycles = this.booleanOption(219, "SyncCounterSyncCycles", true);
      this.downloadsAccumulated = this.booleanOption(221, "SyncCounterDownloadsAccumulated", false);
      this.uploadsAccumulated = this.booleanOption(223, "SyncCounterUploadsAccumulated", false);
      this.captureBarcodeTextInputEnabled = this.booleanOption(270, "CaptureBarcodeScreenTextInputEnabled", false);
      this.screentypeIconsVisible = this.booleanOption(271, "ScreentypeIconsVisible", true);
      this.webViewProgressDialogEnabled = this.booleanOption(272, "WebViewProgressDialogEnabled", true);
      this.cordovaProgressDialogEnabled = this.booleanOption(273, "CordovaProgressDialogEnabled", true);
      this.screenTitleTextCapitalized = this.booleanOption(274, "ScreenTitleTextCapitalized", false);
      this.screenMainButtonsTextCapitalized = this.booleanOption(275, "ScreenMainButtonsTextCapitalized", false);
      shortOption = (short)this.intOption(276, "ScreenTablePreloadedMaxRows", 200);
      this.screenTablePreloadedMaxRows = CustomizationApplier.isValidTableMaxRows(shortOption)?shortOption:(short)200;
      this.tablePreloadedMaxRowsEnabled = this.booleanOption(277, "ScreenTablePreloadedMaxRowsEnabled", false);
      // When the asset queue exists, a font it cannot supply falls back to SystemFont, and the
      // chosen name is added to the queue either way.
      if(this.fontNames != null) {
        String fontName = this.stringOption(268, "Font", "SystemFont");
        this.fontType = CustomizationApplier.isFontSupported(fontName, this.fontNames)?fontName:"SystemFont";
        this.fontNames.add(this.fontType);
      } else {
        this.fontType = "SystemFont";
      }

      // A reset comes either from the DeleteExternalPropertyFile session flag or from a restore in
      // the constructor. The identity just resolved from slots and properties is written back to
      // slots 4 and 5, so the next start finds it there without the restore path.
      if(this.sessionBoolean("DeleteExternalPropertyFile", false) || this.needsReset) {
        this.setIdentity(this.userId, this.secret);
        if(this.language != null) {
          this.store.writeString(63, this.language);
        }

        try {
          // A login failure is swallowed so that loading goes on with the settings already read.
          this.session.login();
        } catch (Exception ignored) {
          ;
        }
      }

      // The settings in slots 50 to 54 are read here with their own defaults for the endpoint. The
      // same slots are read again into serverProtocolTls to cachedCommunication below.
      boolean setting50 = this.store.readBooleanOr(50, true);
      boolean setting51 = this.store.readBooleanOr(51, true);
      boolean setting52 = this.store.readBooleanOr(52, true);
      boolean setting53 = this.store.readBooleanOr(53, true);
      boolean setting54 = this.store.readBooleanOr(54, true);
      this.serverEndpoint = new ServerEndpoint(proxyHost, proxyPort, proxyUser, proxyPassword, proxyDisabled, setting50, setting51, setting52, setting53, setting54);

      // A read failure here leaves rawBytes null and lastSyncTime and lastRunTime at 0 instead of
      // aborting the load.
      try {
        this.rawBytes = this.store.readBytes(29);
      } catch (Exception e) {
        this.rawBytes = null;
      }

      try {
        this.lastSyncTime = this.store.readLongOr(30, 0L);
      } catch (Exception e) {
        this.lastSyncTime = 0L;
      }

      try {
        this.lastRunTime = this.store.readLongOr(37, 0L);
      } catch (Exception e) {
        this.lastRunTime = 0L;
      }

      // Custom options load only with a listener. For each id the value comes from its serialized
      // slot, else from a session property named by the listener, else from the listener's
      // default, and the registered listeners are told each value was initialized.
      if(this.listener != null) {
        boolean notifyListeners = this.valueCache != null;

        // custom option values are stored at id + 80, their flags at id + 130
        for(int i = 0; i < this.itemIds.length; ++i) {
          int optionId = this.itemIds[i];
          byte[] stored = this.store.readBytes(optionId + 80);
          Object value;
          // An empty slot means no value was ever written through setValue, so the session and the
          // listener decide.
          if(stored == null) {
            value = null;

            try {
              // Any failure while naming, resolving or converting leaves value null, which sends
              // this option to the listener default below.
              String name = this.listener.nameAt(optionId);
              if(!StringUtils2.isBlank(name)) {
                String text = this.session.resolve(name, (String)null);
                if(text != null) {
                  value = TypedValues.convertValue(this.listener.typeAt(optionId), text);
                }
              }
            } catch (Exception e) {
              value = null;
            }

            // With no property value the listener default is cached and announced as initialized;
            // no change is reported.
            if(value == null) {
              value = this.listener.valueAt(optionId);
              if(notifyListeners) {
                this.notifyUpdated(optionId, value);
              }
            } else if(notifyListeners) {
              this.notifyUpdated(optionId, value);

              try {
                if(TypedValues.compareValues(this.listener.typeAt(optionId), this.listener.valueAt(optionId), value)) {
                  this.notifyChanged(optionId, value);
                }
              } catch (Exception e) {
                ;
              }
            }
          } else {
            // A stored value wins over the session and the default; it is deserialized and only
            // announced as initialized.
            value = Serializer.bytesToObject(stored);
            if(notifyListeners) {
              this.notifyUpdated(optionId, value);
            }
          }

          // Putting the id here is what lets setValue accept later updates for it, since setValue
          // ignores ids missing from valueCache.
          this.valueCache.put(new Integer(optionId), value);
          // A stored flag in slot id + 130 overrides the listener's isFlagged default.
          boolean flag = this.store.readBooleanOr(optionId + 130, this.listener.isFlagged(optionId));
          this.flags.put(new Integer(optionId), Boolean.valueOf(flag));
        }
      }

      // The remaining switches have no session fallback; each comes from its slot or the literal
      // default shown.
      this.backgroundInternetTransfersDisabled = this.store.readBooleanOr(42, true);
      this.backgroundDatabaseAccessDisabled = this.store.readBooleanOr(43, true);
      this.enforceCsvLicense = this.store.readBooleanOr(44, true);
      this.clientRequestInfoDuringFgTransfer = this.store.readBooleanOr(45, true);
      this.lowConnectivityInputMode = this.store.readBooleanOr(46, true);
      this.headerVisible = this.store.readBooleanOr(278, true);
      this.buttonStackThreshold = this.store.readIntOr(279, 0);
      this.lowBatteryModeDefault = this.store.readBooleanOr(280, true);
      this.lowBatteryCommunicationMode = this.store.readIntOr(281, 0);
      this.lowConnectivityModeDefault = this.store.readBooleanOr(282, true);
      this.lowConnectivityCommunicationMode = this.store.readIntOr(283, 0);
      this.selectMoveletAfterError = this.store.readBooleanOr(47, true);
      this.deleteMoveletAfterError = this.store.readBooleanOr(48, true);
      this.storeDataVolume = this.store.readBooleanOr(49, true);
      // These re-read slots 50 to 54 that already went into the ServerEndpoint; isFeatureActive
      // combines them with storeDataVolume.
      this.serverProtocolTls = this.store.readBooleanOr(50, true);
      this.enforceTlsCertVerification = this.store.readBooleanOr(51, true);
      this.connectionKeepAlive = this.store.readBooleanOr(52, true);
      this.compressedCommunication = this.store.readBooleanOr(53, true);
      this.cachedCommunication = this.store.readBooleanOr(54, true);
      this.touchEnabled = this.store.readBooleanOr(55, true);
      this.locationEnabled = this.store.readBooleanOr(56, true);
      this.cameraEnabled = this.store.readBooleanOr(57, true);
      this.audioEnabled = this.store.readBooleanOr(58, true);
      this.barcodeEnabled = this.store.readBooleanOr(59, true);
      this.dateTimeEnabled = this.store.readBooleanOr(60, true);
      this.keyboardInputEnabled = this.store.readBooleanOr(61, true);
      this.deviceAccountsEnabled = this.store.readBooleanOr(62, true);
      this.serverSignalEnabled = this.store.readBooleanOr(64, true);
      this.loggingEnabled = this.store.readBooleanOr(65, true);
      this.nfcEnabled = this.store.readBooleanOr(66, true);
      this.zoomableEnabled = this.store.readBooleanOr(69, false);
      this.stackTileEnabled = this.store.readBooleanOr(70, false);
      this.barcodeZoomEnabled = this.store.readBooleanOr(72, true);
      this.uploadProgressEnabled = this.store.readBooleanOr(74, false);
      this.downloadProgressEnabled = this.store.readBooleanOr(76, false);
      this.preventForcedLogout = this.store.readBooleanOr(78, false);
      this.jailbreakRootDetectionDisabled = this.store.readBooleanOr(181, true);
      this.cleanupTransferPartialFilesOnLsoError = this.store.readBooleanOr(211, true);
      this.disableEchoCancellationForAudioMovelet = this.store.readBooleanOr(213, true);
      this.detectGlassOrPlasticBarcodesDisabled = this.store.readBooleanOr(220, true);
      this.globalLocationForegroundLock = this.store.readBooleanOr(222, true);
      this.volumeDataSampling = this.store.readBooleanOr(224, true);
      this.customBranded = this.store.readBooleanOr(269, true);
    }
  }

  /**
   * Each label comes from its own slot, else from the codec text for its key. Several slots share
   * a key, for example slots 22, 247 and 249 all fall back to the "command-back" text. This must
   * run after codec.store so the fallbacks are in the active language; setLanguage calls it again
   * after switching.
   */
  private void loadLabels() {
    this.okLabel = this.localizedStringOption(21, "command-ok", this.codec.decrypt("command-ok"));
    this.backLabel = this.localizedStringOption(22, "command-back", this.codec.decrypt("command-back"));
    this.secondaryBackLabel = this.localizedStringOption(247, "command-back", this.codec.decrypt("command-back"));
    this.categoryJumpLabel = this.localizedStringOption(248, "category-jump", this.codec.decrypt("category-jump"));
    this.tertiaryBackLabel = this.localizedStringOption(249, "command-back", this.codec.decrypt("command-back"));
    this.secondaryOkLabel = this.localizedStringOption(250, "command-ok", this.codec.decrypt("command-ok"));
    this.cancelLabel = this.localizedStringOption(251, "command-cancel", this.codec.decrypt("command-cancel"));
    this.cancelHardLabel = this.localizedStringOption(252, "command-cancelhard", this.codec.decrypt("command-cancelhard"));
    this.syncCycleLabel = this.localizedStringOption(225, "sync-counter-synccycle", this.codec.decrypt("sync-counter-synccycle"));
    this.moveletDownloadsLabel = this.localizedStringOption(226, "sync-counter-moveletdownloads", this.codec.decrypt("sync-counter-moveletdownloads"));
    this.moveletUpdatesLabel = this.localizedStringOption(254, "sync-counter-moveletupdates", this.codec.decrypt("sync-counter-moveletupdates"));
    this.moveletDeletesLabel = this.localizedStringOption(227, "sync-counter-moveletdeletes", this.codec.decrypt("sync-counter-moveletdeletes"));
    this.replyUploadsLabel = this.localizedStringOption(228, "sync-counter-replyuploads", this.codec.decrypt("sync-counter-replyuploads"));
    this.dataContainerUploadsLabel = this.localizedStringOption(229, "sync-counter-datacontaineruploads", this.codec.decrypt("sync-counter-datacontaineruploads"));
    this.messageUploadsLabel = this.localizedStringOption(230, "sync-counter-messageuploads", this.codec.decrypt("sync-counter-messageuploads"));
    this.masterdataDownloadsLabel = this.localizedStringOption(231, "sync-counter-masterdatadownloads", this.codec.decrypt("sync-counter-masterdatadownloads"));
    this.masterdataUploadsLabel = this.localizedStringOption(255, "sync-counter-masterdatauploads", this.codec.decrypt("sync-counter-masterdatauploads"));
    this.documentDownloadsLabel = this.localizedStringOption(232, "sync-counter-documentdownloads", this.codec.decrypt("sync-counter-documentdownloads"));
    this.downloadsLabel = this.localizedStringOption(233, "sync-counter-downloads", this.codec.decrypt("sync-counter-downloads"));
    this.uploadsLabel = this.localizedStringOption(234, "sync-counter-uploads", this.codec.decrypt("sync-counter-uploads"));
  }

  /**
   * Ignored when clock.enabled is false: neither slot 6 nor the field changes.
   */
  public final void setAutoSyncMillis(int t) {
    if(this.clock.enabled) {
      this.store.writeLong(6, (long)t);
      this.autosyncInterval = (long)t;
    }

  }

  /**
   * Returns null when the clock is disabled or the interval is 0 or less; the default of 600000
   * comes back as Integer 600000.
   */
  public final Integer getAutoSyncMillis() {
    return this.clock.enabled && this.autosyncInterval > 0L?new Integer((int)this.autosyncInterval):null;
  }

  /**
   * This is gated by clock.tracing, while loading is not. getMinimizeMillis also reports 0 when
   * tracing is off.
   */
  public final void setMinimizeMillis(int t) {
    if(this.clock.tracing) {
      this.store.writeLong(7, (long)t);
      this.minimizedInterval = (long)t;
    }

  }

  public final void setMainStyleVariable(boolean v) {
    this.store.writeBoolean(33, v);
    this.mainStyleVariable = v;
  }

  /**
   * Only 1 and 2 are accepted; any other value is dropped without an error, so setMainStyle(3)
   * leaves the field and slot 32 as they were.
   */
  public final void setMainStyle(int v) {
    if(v > 0 && v <= 2) {
      this.mainStyle = v;
      this.store.writeLong(32, (long)this.mainStyle);
    }

  }

  public final void setCategoryStyleVariable(boolean v) {
    this.store.writeBoolean(35, v);
    this.categoryStyleVariable = v;
  }

  /**
   * Same 1 to 2 rule as setMainStyle, applied to slot 34.
   */
  public final void setCategoryStyle(int v) {
    if(v > 0 && v <= 2) {
      this.categoryStyle = v;
      this.store.writeLong(34, (long)this.categoryStyle);
    }

  }

  /**
   * Reports 0 instead of the loaded interval while tracing is off.
   */
  public final long getMinimizeMillis() {
    return this.clock.tracing?this.minimizedInterval:0L;
  }

  /**
   * Ignored without clock.persistent, so slot 19 is written only when loadSettings would also read
   * it.
   */
  public final void setSearchItemsLimit(int m) {
    if(this.clock.persistent) {
      this.store.writeLong(19, (long)m);
      this.minSearchItems = (long)m;
    }

  }

  public final long getSearchItemsLimit() {
    return this.clock.persistent?this.minSearchItems:0L;
  }

  /**
   * When the field is null the codec text for "main-title" is returned instead; the field itself
   * stays null.
   */
  public final String getMainMenuTitle() {
    return this.mainMenuTitle == null?this.codec.decrypt("main-title"):this.mainMenuTitle;
  }

  /**
   * These setters store the byte without the CustomizationApplier check that loadSettings applies;
   * the value is widened to int for the slot and boxed for the field, so a value the validator
   * would reject shows up as null only after the next load.
   */
  public final void setOkTextFontSize(byte b) {
    this.store.writeInt(209, b);
    this.okTextFontSize = new Byte(b);
  }

  public final void setOkTextFontStyle(byte b) {
    this.store.writeInt(208, b);
    this.okTextFontStyle = new Byte(b);
  }

  public final void setBackTextFontSize(byte b) {
    this.store.writeInt(207, b);
    this.backTextFontSize = new Byte(b);
  }

  public final void setBackTextFontStyle(byte b) {
    this.store.writeInt(206, b);
    this.backTextFontStyle = new Byte(b);
  }

  public final void setHeaderTextAlignment(byte b) {
    this.store.writeInt(200, b);
    this.headerTextAlignment = new Byte(b);
  }

  public final void setHeaderTextFontSize(byte b) {
    this.store.writeInt(202, b);
    this.headerTextFontSize = new Byte(b);
  }

  public final void setHeaderTextFontStyle(byte b) {
    this.store.writeInt(201, b);
    this.headerTextFontStyle = new Byte(b);
  }

  public final void setQuestionTextAlignment(byte b) {
    this.store.writeInt(203, b);
    this.questionTextAlignment = new Byte(b);
  }

  public final void setQuestionTextFontSize(byte b) {
    this.store.writeInt(205, b);
    this.questionTextFontSize = new Byte(b);
  }

  public final void setQuestionTextFontStyle(byte b) {
    this.store.writeInt(204, b);
    this.questionTextFontStyle = new Byte(b);
  }

  public final void setQuestionTextBackgroundColor(String c) {
    this.store.writeString(257, c);
    this.questionTextBackgroundColor = c;
  }

  public final void setScreenQuestionMargin(byte b) {
    this.store.writeInt(243, (int)b);
    this.screenQuestionMargin = b;
  }

  public final void setComplexLinearQuestionMargin(byte b) {
    this.store.writeInt(244, (int)b);
    this.complexLinearQuestionMargin = b;
  }

  public final void setComplexGridQuestionMargin(byte b) {
    this.store.writeInt(256, b);
    this.complexGridQuestionMargin = b;
  }

  public final void setScreenSpacerStyle(byte b) {
    this.store.writeInt(245, b);
    this.screenSpacerStyle = b;
  }

  public final void setScreenButtonStyle(byte b) {
    this.store.writeInt(246, b);
    this.screenButtonStyle = b;
  }

  public final void setScreenIconButtonStyle(byte b) {
    this.store.writeInt(253, b);
    this.screenIconButtonStyle = b;
  }

  public final void setHeaderActionMaxDirectButtons(byte b) {
    this.store.writeInt(258, b);
    this.headerActionMaxDirectButtons = b;
  }

  public final void setFooterActionMaxDirectButtons(byte b) {
    this.store.writeInt(259, b);
    this.footerActionMaxDirectButtons = b;
  }

  public final void setTableCellAlignment(byte b) {
    this.store.writeInt(260, b);
    this.tableCellAlignment = b;
  }

  public final void setTableRowPaddingVertical(byte b) {
    this.store.writeInt(264, b);
    this.tableRowPaddingVertical = b;
  }

  public final void setHorGroupRowAlignmentVertical(byte b) {
    this.store.writeInt(265, b);
    this.horGroupRowAlignmentVertical = b;
  }

  /**
   * Besides storing, this changes the shared dialogPopupColor object in place through setAlpha, so
   * holders of that object see the new style without a reload.
   */
  public final void setDialogPopupFontStyle(byte b) {
    this.store.writeInt(266, b);
    this.dialogPopupFontStyle = b;
    this.dialogPopupColor.setAlpha(b);
  }

  /**
   * Also changes the shared dialogPopupColor object in place, here through setShade.
   */
  public final void setDialogPopupFontSize(byte b) {
    this.store.writeInt(267, b);
    this.dialogPopupFontSize = b;
    this.dialogPopupColor.setShade(b);
  }

  public final void setMoveletCategoryNameFontSize(byte b) {
    this.store.writeInt(239, (int)b);
    this.moveletCategoryNameFontSize = new Byte(b);
  }

  public final void setMoveletCategoryNameFontStyle(byte b) {
    this.store.writeInt(238, (int)b);
    this.moveletCategoryNameFontStyle = new Byte(b);
  }

  public final void setMoveletCategorySubTextFontSize(byte b) {
    this.store.writeInt(241, (int)b);
    this.moveletCategorySubTextFontSize = new Byte(b);
  }

  public final void setMoveletCategorySubTextFontStyle(byte b) {
    this.store.writeInt(240, (int)b);
    this.moveletCategorySubTextFontStyle = new Byte(b);
  }

  /**
   * Not checked with isPositive here, unlike on load; a width of 0 stored here is replaced by 1
   * only at the next loadSettings.
   */
  public final void setSignatureStrokeWidth(int b) {
    this.store.writeInt(71, b);
    this.signatureStrokeWidth = b;
  }

  /**
   * Read fresh from the codec on each call, so it follows setLanguage without a slot of its own.
   */
  public final String getCategoryMenuButtonLabel() {
    return this.codec.decrypt("category-menu-button");
  }

  public final void setSyncCounter(boolean v) {
    this.store.writeBoolean(210, v);
    this.syncCounter = v;
  }

  /**
   * Stored unchecked; on the next load a value isValidFontSizeMultiplier rejects is replaced by
   * 100.
   */
  public final void setFontSizeMultiplier(short m) {
    this.store.writeInt(212, m);
    this.fontSizeMultiplier = m;
  }

  /**
   * The name is persisted even when the asset queue cannot supply it; the support check runs only
   * in loadSettings, which may then fall back to SystemFont.
   */
  public final void setFontType(String f) {
    this.store.writeString(268, f);
    this.fontType = f;
    if(this.fontNames != null) {
      this.fontNames.add(f);
    }

  }

  public final void setImageSelectSelectionInfo(boolean v) {
    this.store.writeBoolean(214, v);
    this.imageSelectSelectionInfo = v;
  }

  public final void setImageSelectIndicatorStyle(byte v) {
    this.store.writeInt(215, (int)v);
    this.imageSelectIndicatorStyle = v;
  }

  public final void setImageSelectIndicatorLineweight(byte v) {
    this.store.writeInt(216, (int)v);
    this.imageSelectIndicatorLineweight = v;
  }

  public final void setCalendarToggleButton(boolean v) {
    this.store.writeBoolean(217, v);
    this.calendarToggleButton = v;
  }

  public final void setCalendarMonthViewEnabled(boolean v) {
    this.store.writeBoolean(235, v);
    this.calendarMonthViewEnabled = v;
  }

  public final void setCalendarWeekViewEnabled(boolean v) {
    this.store.writeBoolean(236, v);
    this.calendarWeekViewEnabled = v;
  }

  public final void setCalendarDayViewEnabled(boolean v) {
    this.store.writeBoolean(237, v);
    this.calendarDayViewEnabled = v;
  }

  public final void setCalendarMonthViewNoAppointmentsMode(boolean v) {
    this.store.writeBoolean(218, v);
    this.calendarMonthViewNoAppointmentsMode = v;
  }

  public final void setCaptureBarcodeTextInputEnabled(boolean v) {
    this.store.writeBoolean(270, v);
    this.captureBarcodeTextInputEnabled = v;
  }

  public final void setScreentypeIconsVisible(boolean v) {
    this.store.writeBoolean(271, v);
    this.screentypeIconsVisible = v;
  }

  public final void setWebViewProgressDialogEnabled(boolean v) {
    this.store.writeBoolean(272, v);
    this.webViewProgressDialogEnabled = v;
  }

  public final void setCordovaProgressDialogEnabled(boolean v) {
    this.store.writeBoolean(273, v);
    this.cordovaProgressDialogEnabled = v;
  }

  public final void setScreenTitleTextCapitalized(boolean v) {
    this.store.writeBoolean(274, v);
    this.screenTitleTextCapitalized = v;
  }

  public final void setScreenMainButtonsTextCapitalized(boolean v) {
    this.store.writeBoolean(275, v);
    this.screenMainButtonsTextCapitalized = v;
  }

  public final void setScreenTablePreloadedMaxRows(short p) {
    this.store.writeInt(276, (int)p);
    this.screenTablePreloadedMaxRows = p;
  }

  public final void setTablePreloadedMaxRowsEnabled(boolean v) {
    this.store.writeBoolean(277, v);
    this.tablePreloadedMaxRowsEnabled = v;
  }

  public final void setSyncCounterCycles(boolean v) {
    this.store.writeBoolean(219, v);
    this.syncCounterCycles = v;
  }

  public final void setDownloadsAccumulated(boolean v) {
    this.store.writeBoolean(221, v);
    this.downloadsAccumulated = v;
  }

  public final void setUploadsAccumulated(boolean v) {
    this.store.writeBoolean(223, v);
    this.uploadsAccumulated = v;
  }

  /**
   * Label setters write the slot that loadLabels reads first, so a custom text keeps winning over
   * the codec text after a language change.
   */
  public final void setSyncCycleLabel(String l) {
    this.store.writeString(225, l);
    this.syncCycleLabel = l;
  }

  public final void setMoveletDownloadsLabel(String l) {
    this.store.writeString(226, l);
    this.moveletDownloadsLabel = l;
  }

  public final void setMoveletUpdatesLabel(String l) {
    this.store.writeString(254, l);
    this.moveletUpdatesLabel = l;
  }

  public final void setMoveletDeletesLabel(String l) {
    this.store.writeString(227, l);
    this.moveletDeletesLabel = l;
  }

  public final void setReplyUploadsLabel(String l) {
    this.store.writeString(228, l);
    this.replyUploadsLabel = l;
  }

  public final void setDataContainerUploadsLabel(String l) {
    this.store.writeString(229, l);
    this.dataContainerUploadsLabel = l;
  }

  public final void setMessageUploadsLabel(String l) {
    this.store.writeString(230, l);
    this.messageUploadsLabel = l;
  }

  public final void setMasterdataDownloadsLabel(String l) {
    this.store.writeString(231, l);
    this.masterdataDownloadsLabel = l;
  }

  public final void setMasterdataUploadsLabel(String l) {
    this.store.writeString(255, l);
    this.masterdataUploadsLabel = l;
  }

  public final void setDocumentDownloadsLabel(String l) {
    this.store.writeString(232, l);
    this.documentDownloadsLabel = l;
  }

  public final void setDownloadsLabel(String l) {
    this.store.writeString(233, l);
    this.downloadsLabel = l;
  }

  public final void setUploadsLabel(String l) {
    this.store.writeString(234, l);
    this.uploadsLabel = l;
  }

  /**
   * Checks value against the type and allowed values the listener declares for key, turns Long
   * numbers into Integer for the list types, and hands the result to setValue. A listener is
   * required. An unknown key, a wrong type or a value outside the allowed set throws
   * RuntimeException and nothing is stored.
   */
  public final void setCustomOption(String key, Object value) throws Exception {
    int id = this.listener.indexOf(key);
    if(id == -1) {
      throw new RuntimeException("The custom option " + key + " was not found on the platform. The customization call was ignored");
    } else {
      boolean ok = true;
      String msg = null;
      // The listener's type code picks the check, and the extra data from extraAt is cast to the
      // array type each case expects, so the listener must declare matching extra data for that
      // type.
      switch(this.listener.typeAt(id)) {
      case 0:
        if(!(value instanceof Boolean)) {
          ok = false;
          msg = "Expected data type is Boolean";
        }
        break;
      case 1:
        if(!(value instanceof String)) {
          ok = false;
          msg = "Expected data type is String";
        }
        break;
      case 2:
        if(!(value instanceof String)) {
          ok = false;
          msg = "Expected data type is String";
        } else {
          // Each allowed entry is compared with equalsNullSafe and the loop stops at the first
          // match. Example: allowed {"low", "high"} accepts "high" and throws for "mid".
          String[] allowedValues = (String[])this.listener.extraAt(id);
          boolean found = false;

          for(int j = 0; j < allowedValues.length; ++j) {
            found = StringUtils2.equalsNullSafe(allowedValues[j], (String)value);
            if(found) {
              break;
            }
          }

          if(!found) {
            throw new RuntimeException("The provided value " + value + " does not fit into the predefined value range of the custom option " + key + ". Expected values are: " + StringUtils2.arrayToString(allowedValues));
          }
        }
        break;
      case 3:
        Integer number;
        try {
          // The value must be a Long; its int narrowing becomes the stored Integer. Anything else,
          // an Integer included, fails the cast and ends in the Numeric error.
          number = new Integer((int)((Long)value).longValue());
        } catch (Exception e) {
          ok = false;
          msg = "Expected data type is Numeric";
          break;
        }

        Integer[] allowedNumbers = (Integer[])this.listener.extraAt(id);
        boolean numberFound = false;

        // The loop stops at the first equal entry, so numberFound reflects a match. Example:
        // allowed {5, 10} with Long 10 stores Integer 10; Long 7 throws with the list in the
        // message.
        for(int j = 0; j < allowedNumbers.length; ++j) {
          if(allowedNumbers[j].intValue() == number.intValue()) {
            numberFound = true;
          } else {
            numberFound = false;
          }

          if(numberFound) {
            break;
          }
        }

        if(!numberFound) {
          throw new RuntimeException("The provided value " + value + " does not fit into the predefined value range of the custom option " + key + ". Expected values are: " + StringUtils2.arrayToString(allowedNumbers));
        }

        value = number;
        break;
      case 4:
        Integer index;
        try {
          index = new Integer((int)((Long)value).longValue());
        } catch (Exception e) {
          ok = false;
          msg = "Expected data type is Numeric";
          break;
        }

        // Same as the previous case, but the number is compared with each IndexedLabel's index and
        // the Integer index is stored.
        IndexedLabel[] labels = (IndexedLabel[])this.listener.extraAt(id);
        boolean foundSet = false;

        for(int j = 0; j < labels.length; ++j) {
          if(labels[j].index == index.intValue()) {
            foundSet = true;
          } else {
            foundSet = false;
          }

          if(foundSet) {
            break;
          }
        }

        if(!foundSet) {
          throw new RuntimeException("The provided value " + value + " does not fit into the predefined value range of the custom option " + key + ". Expected values are: " + StringUtils2.arrayToString(labels));
        }

        value = index;
        break;
      case 5:
        // The range check needs two bounds; with fewer the value passes unchecked and unconverted.
        // Example: bounds [1, 10] reject 12 and let 10 through as the object passed in.
        Object[] bounds = (Object[])this.listener.extraAt(id);
        long min = 0L;
        long max = 0L;
        long given = 0L;
        if(bounds.length >= 2) {
          try {
            min = Converter.toLong(bounds[0]);
            max = Converter.toLong(bounds[1]);
            // The value is read through toString, so any object whose text Converter reads as a
            // number passes; a null value throws NullPointerException here, which the catch turns
            // into the cast error.
            given = Converter.toLong(value.toString());
          } catch (Exception e) {
            throw new RuntimeException("The provided value " + value + " or possible values can not be casted to a numeric type.");
          }

          if(given < min || given > max) {
            throw new RuntimeException("The provided value " + value + " does not fit into the predefined range [" + min + " ," + max + "] of custom option.");
          }
        }
        break;
      default:
        // An unknown type code nulls the value, and setValue ignores null, so the call returns
        // without storing anything.
        value = null;
      }

      // ok is false only after a type mismatch; range failures have already thrown above.
      if(!ok) {
        throw new RuntimeException(msg);
      } else {
        this.setValue(id, value);
      }
    }
  }

  public final void setRingtoneEnabled(boolean ringtoneEnabled) {
    this.store.writeBoolean(8, ringtoneEnabled);
    this.ringtoneEnabled = ringtoneEnabled;
  }

  public final void setPushEnabled(boolean pushEnabled) {
    this.store.writeBoolean(12, pushEnabled);
    this.pushEnabled = pushEnabled;
  }

  public final void setMoveletCountShown(boolean moveletCount) {
    this.store.writeBoolean(28, moveletCount);
    this.moveletCount = moveletCount;
  }

  public final void setSideNavShown(boolean v) {
    this.store.writeBoolean(31, v);
    this.showSideNav = v;
  }

  /**
   * These setters write slots 278 to 283, which loadSettings reads near its end without any
   * session fallback.
   */
  public final void setHeaderVisible(boolean v) {
    this.store.writeBoolean(278, v);
    this.headerVisible = v;
  }

  public final void setButtonStackThreshold(int v) {
    this.store.writeInt(279, v);
    this.buttonStackThreshold = v;
  }

  public final void setLowBatteryModeDefault(boolean v) {
    this.store.writeBoolean(280, v);
    this.lowBatteryModeDefault = v;
  }

  public final void setLowBatteryCommunicationMode(int v) {
    this.store.writeInt(281, v);
    this.lowBatteryCommunicationMode = v;
  }

  public final void setLowConnectivityModeDefault(boolean v) {
    this.store.writeBoolean(282, v);
    this.lowConnectivityModeDefault = v;
  }

  public final void setLowConnectivityCommunicationMode(int v) {
    this.store.writeInt(283, v);
    this.lowConnectivityCommunicationMode = v;
  }

  /** Asks the menu to redraw on its next refreshIfNeeded. */
  public final void refresh() {
    this.reloadRequested = true;
  }

  /**
   * Writes slot 13 only when the id really differs, compared null-safely, so repeated
   * registrations with the same id cause no store writes.
   */
  public final synchronized void setPushId(String pushId) {
    if(!StringUtils2.equalsNullSafe(this.getPushId(), pushId)) {
      this.pushId = pushId;
      this.store.writeString(13, pushId);
    }

  }

  public final synchronized String getPushId() {
    return this.pushId;
  }

  public final void setModuleCodePage(String moduleCodePage) {
    this.store.writeString(20, moduleCodePage);
    this.moduleCodePage = moduleCodePage;
  }

  public final void setClientId(int i) {
    this.clientId = i;
    this.store.writeLong(1, (long)i);
  }

  /**
   * Only advanceSequence calls this; it keeps installId and slot 2 in step.
   */
  private void setSequence(int j) {
    this.installId = j;
    this.store.writeLong(2, (long)j);
  }

  /**
   * Both branches give a non-negative int. Simulated clocks count up by one. Otherwise the int
   * cast keeps the low 32 bits of the millisecond time and the mask clears the sign bit, so the
   * value wraps to 0 about every 24.8 days (2^31 ms) and can come out lower than the previous
   * installId.
   */
  public final void advanceSequence() {
    if(this.clock.simulated) {
      this.setSequence(this.installId + 1);
    } else {
      this.setSequence((int)System.currentTimeMillis() & 2147483647);
    }

  }

  /**
   * loadSettings calls this on a reset to write the resolved identity back; other callers change
   * slots 4 and 5 together with the fields.
   */
  public final void setIdentity(long userId, long secret) {
    this.userId = userId;
    this.secret = secret;
    this.store.writeLong(4, userId);
    this.store.writeLong(5, secret);
  }

  public final void setConfigKey(String k) {
    this.configKey = k;
    this.store.writeString(79, k);
  }

  /**
   * Example: with the default mask every bit 0 to 31 is set, so index 3 tests 1 << 3 = 8 and
   * returns true. The shift is done on an int, so only the low five bits of index count and index
   * 35 tests the same bit as index 3.
   */
  public final boolean isMenuItemEnabled(int index) {
    return (this.menuItemMask & 1 << index) != 0L;
  }

  /** The proxy item edits the server endpoint, so it is offered only once one is loaded. */
  public final boolean isPasswordConfigured() {
    return this.serverEndpoint != null;
  }

  /**
   * The mask field is public and can be changed freely; only this call persists it to slot 38.
   */
  public final void saveMenuItemMask() {
    this.store.writeLong(38, this.menuItemMask);
  }

  /**
   * Stamps the current wall-clock time into both the field and slot 37.
   */
  public final void markRunTime() {
    this.lastRunTime = System.currentTimeMillis();
    this.store.writeLong(37, this.lastRunTime);
  }

  /**
   * Returns the same array on every call and marks the data as taken, but leaves rawBytes in
   * place.
   */
  public final byte[] takeRawBytes() {
    this.dataPending = false;
    return this.rawBytes;
  }

  /**
   * Returns null when there is no listener or when the id was never loaded by loadSettings.
   */
  public final Object getCachedValue(int index) {
    return this.listener != null?this.valueCache.get(new Integer(index)):null;
  }

  /**
   * Applies only to ids loaded by loadSettings, and only when compareValues returns true for the
   * cached and new values. Listeners are notified before the cache and slot id + 80 are updated,
   * so when a listener throws neither changes and the exception reaches the caller.
   */
  public final void setValue(int id, Object value) throws Exception {
    if(this.listener != null && value != null && this.valueCache.containsKey(new Integer(id))) {
      Integer identifier = new Integer(id);
      if(TypedValues.compareValues(this.listener.typeAt(id), this.valueCache.get(identifier), value)) {
        this.notifyChanged(id, value);
        this.valueCache.put(identifier, value);
        this.store.writeBytes(id + 80, Serializer.objectToBytes(value));
      }
    }

  }

  /**
   * Walks every listener in the CategoryIndex map and calls it once for each entry in its index
   * array equal to index, so a listener that lists an id twice is called twice. The map is fetched
   * anew on each call.
   */
  public final void notifyChanged(int index, Object value) throws Exception {
    Hashtable cti = this.categoryIndex.getCategoryMap();
    Enumeration e = cti.keys();

    while(e.hasMoreElements()) {
      Listener listener = (Listener)e.nextElement();
      Integer[] indices = (Integer[])cti.get(listener);

      for(int i = 0; i < indices.length; ++i) {
        if(indices[i].intValue() == index) {
          listener.onPlatformOptionValueChanged(index, value);
        }
      }
    }

  }

  /**
   * Same walk as notifyChanged but reports initialization, and it declares no checked exception,
   * which lets loadSettings call it inside its loop.
   */
  private void notifyUpdated(int index, Object value) {
    Hashtable cti = this.categoryIndex.getCategoryMap();
    Enumeration e = cti.keys();

    while(e.hasMoreElements()) {
      Listener listener = (Listener)e.nextElement();
      Integer[] indices = (Integer[])cti.get(listener);

      for(int i = 0; i < indices.length; ++i) {
        if(indices[i].intValue() == index) {
          listener.onPlatformOptionValueInitialized(index, value);
        }
      }
    }

  }

  /**
   * Requires storeDataVolume plus at least one of serverProtocolTls to cachedCommunication.
   */
  public final boolean isFeatureActive() {
    return this.storeDataVolume && (this.cachedCommunication || this.compressedCommunication || this.enforceTlsCertVerification || this.serverProtocolTls || this.connectionKeepAlive);
  }

  /**
   * Ids never loaded report false rather than the listener's default.
   */
  public final boolean isDefaultFlag(int i) {
    Integer index = new Integer(i);
    return this.flags.containsKey(index)?((Boolean)this.flags.get(index)).booleanValue():false;
  }

  /**
   * The value as given is persisted even when the codec lacks it, while the in-memory language
   * falls back to "en". Labels are reloaded only when the codec's current id differs. Any failure
   * is rethrown as ZenlaroException code 501 carrying the requested language.
   */
  public final void setLanguage(String l) {
    try {
      this.language = StringMatcher.matchesAny(l, this.codec.getKeys())?l:"en";
      this.store.writeString(63, l);
      if(!StringUtils2.equalsNullSafe(this.codec.getDeviceId(), this.language)) {
        this.codec.store(this.language);
        this.loadLabels();
      }

    } catch (Exception e) {
      throw new ZenlaroException((short)501, l);
    }
  }

  /**
   * Integer.MIN_VALUE is the not-set marker, so a slot holding it counts as empty. Then the
   * session property is resolved with the default as text and parsed, falling back to
   * defaultValue; an empty slot and a property of "abc" give defaultValue.
   */
  private int intOption(int index, String key, int defaultValue) {
    int i = this.store.readIntOr(index, Integer.MIN_VALUE);
    if(i == Integer.MIN_VALUE) {
      i = StringUtils2.parseIntOrDefault(this.session.resolve(key, String.valueOf(defaultValue)), defaultValue);
    }

    return i;
  }

  /**
   * Same rule with Long.MIN_VALUE. loadSettings passes Long.MIN_VALUE as the Secret default, so an
   * unresolved secret comes back as that marker and triggers the alphanumeric lookup.
   */
  private long longOption(int index, String key, long defaultValue) {
    long l = this.store.readLongOr(index, Long.MIN_VALUE);
    if(l == Long.MIN_VALUE) {
      l = StringUtils2.parseLongOrDefault(this.session.resolve(key, String.valueOf(defaultValue)), defaultValue);
    }

    return l;
  }

  /**
   * A stored Boolean wins; only an empty slot consults the session.
   */
  private boolean booleanOption(int index, String key, boolean defaultValue) {
    Boolean b = this.store.readBoolean(index);
    return b == null?this.sessionBoolean(key, defaultValue):b.booleanValue();
  }

  /**
   * Only the text "true" in any letter case gives true; other text such as "yes" or "1" gives
   * false, and null gives defaultValue.
   */
  private boolean sessionBoolean(String key, boolean defaultValue) {
    String s = this.session.resolve(key, defaultValue?"true":"false");
    return s != null?"true".equals(s.toLowerCase()):defaultValue;
  }

  /**
   * The session and default apply only when the slot read gives null, not when it holds an empty
   * string.
   */
  private String stringOption(int index, String key, String defaultValue) {
    String s = this.store.readString(index);
    return s == null?this.session.resolve(key, defaultValue):s;
  }

  /**
   * The codec text for key is used when the slot is empty, and defaultValue only when the codec
   * also gives null.
   */
  private String localizedStringOption(int index, String key, String defaultValue) {
    String s = this.store.readString(index);
    if(s == null) {
      s = this.codec.decrypt(key);
    }

    return s != null?s:defaultValue;
  }

  /**
   * silentSync and showSyncResults have no session fallback on load, so these slots and the
   * literal defaults are their only sources.
   */
  public final void setSilentSync(boolean v) {
    this.store.writeBoolean(67, v);
    this.silentSync = v;
  }

  public final void setShowSyncResults(boolean v) {
    this.store.writeBoolean(68, v);
    this.showSyncResults = v;
  }

  public final void setUploadRateMin(int i) {
    this.store.writeInt(73, i);
    this.uploadLimit = i;
  }

  public final void setDownloadRateMin(int i) {
    this.store.writeInt(75, i);
    this.downloadLimit = i;
  }

  /**
   * Writes slot 77, which loadSettings reads back into uploadMode with a default of 100.
   */
  public final void setUploadRegression(byte b) {
    this.store.writeInt(77, b);
    this.uploadMode = b;
  }

  public final void setSignalLevelMin(byte b) {
    this.store.writeInt(180, b);
    this.minSignalLevel = b;
  }

  public final void setBarcodeAssumeGS1(boolean v) {
    this.store.writeBoolean(182, v);
    this.barcodeAssumeGS1 = v;
  }

  public final void setHeaderSeparatorLineweight(byte b) {
    this.store.writeInt(183, b);
    this.headerSeparatorLineweight = b;
  }

  public final void setHeaderSeparatorLinestyle(byte b) {
    this.store.writeInt(184, b);
    this.headerSeparatorLinestyle = b;
  }

  public final void setFooterSeparatorLineweight(byte b) {
    this.store.writeInt(185, b);
    this.footerSeparatorLineweight = b;
  }

  public final void setFooterSeparatorLinestyle(byte b) {
    this.store.writeInt(186, b);
    this.footerSeparatorLinestyle = b;
  }

  public final void setCaptureSignatureMinPixels(int i) {
    this.store.writeInt(242, i);
    this.captureSignatureMinPixels = i;
  }

  public final void setCaptureSignatureWatermarkFontStyle(byte b) {
    this.store.writeInt(261, b);
    this.captureSignatureWatermarkFontStyle = b;
  }

  public final void setCaptureSignatureWatermarkFontSize(byte b) {
    this.store.writeInt(262, b);
    this.captureSignatureWatermarkFontSize = b;
  }

  public final void setCalendarMonthViewStyle(byte b) {
    this.store.writeInt(263, b);
    this.calendarMonthViewStyle = b;
  }

  /**
   * Adds the external card path only when the store has links and keyValues.getPassword() returns
   * a non-blank value; a failure removes any earlier entry. The live field is returned, so changes
   * a caller makes to it show up in later calls.
   */
  public final Hashtable placeholders() {
    if(this.store.links() != null) {
      try {
        String path = this.keyValues.getPassword();
        if(!StringUtils2.isBlank(path)) {
          this.pathVariables.put("%EXT_SDCARD%", path);
        }
      } catch (Exception e) {
        this.pathVariables.remove("%EXT_SDCARD%");
      }
    }

    return this.pathVariables;
  }
}
