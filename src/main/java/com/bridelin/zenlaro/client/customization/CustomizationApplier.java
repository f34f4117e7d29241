package com.bridelin.zenlaro.client.customization;

import com.bridelin.movelet.Converter;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.util.text.StringMatcher;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.queue.StringQueue;
import com.bridelin.zenlaro.client.codec.ByteCodec;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.context.config.ValueAccessor;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.ChunkStore;
import com.bridelin.util.ColorUtils;
import com.bridelin.util.DataUtils;
import com.bridelin.util.ImageHeaders;
import com.bridelin.util.ImageLimits;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

/**
 * Applies customization settings, logos and images and validates the sizes of the applied images.
 */
public final class CustomizationApplier {
    /**
     * Shared sentinel for "no per-area limit". decodeIcon compares against this exact instance
     * with !=, so code that wants the area check skipped must pass this object, not a new one with
     * equal values.
     */
    public static final ImageLimits NO_LIMIT = new ImageLimits(-1, -1, -1);
    /**
     * Not set by the constructor. It must be assigned before setProperty is called for any id that
     * touches settings, or those ids fail with a NullPointerException.
     */
    public EngineConfig settings;
    /**
     * Decoded icons keyed by Short id. Only non-null decode results are put here, and setProperty
     * removes an entry when its icon is replaced.
     */
    public final Hashtable iconCache = new Hashtable<>();
    public final ValueAccessor store;

    private final AbstractStore prefStore;
    private final ValueCodec localeInfo;
    private final ChunkStore iconStore;
    private final ByteCodec imageDecoder;
    private final StringQueue fontRegistry;
    private final Session callback;
    private final ErrorHandler errorHandler;

    /**
     * Persisted under preference keys 41 (primary) and 39 (secondary).
     */
    public final ColorScheme options; // performance cache for UI Colors if ui colors are given as byte[]
    public ResourceStrings optionsHandler; // performance cache for UI Strings if Strings are given as byte[]

    public CustomizationApplier(final StorageContext context, final Session lifecycle, final ErrorHandler errHandler) {

        store = context.getValueAccessor();
        prefStore = context.store();
        localeInfo = context.getValueCodec();
        // The icon store comes from the preference store, so prefStore must be assigned first.
        iconStore = prefStore.meta();

        imageDecoder = context.getImageCodec();
        fontRegistry = context.getAssetStore();

        callback = lifecycle;
        errorHandler = errHandler;

        // initialize colorScheme object with custom colors stored in persistence
        final byte[] uiColors = prefStore.readBytes(41);
        final byte[] secUiColors = prefStore.readBytes(39);

        // Built from both persisted blocks before any setter runs. setProperty changes this
        // instance in place and then writes its bytes back.
        options = new ColorScheme(uiColors, secUiColors, callback, true);
        // Runs after options is assigned, so `this` already carries the color scheme when it is
        // handed over.
        optionsHandler = new ResourceStrings(this, true);
    }

    /**
     * Stores the given value and applies the settings. <p> The given value must be of the data type expected for that
     * customizing ID. The id 32767 is ignored.
     *
     * @param id    A customizing ID argument to specify the object which should be changed. Ids below 501 and between
     *              800 and 999 are icon ids which expect binary data.
     * @param name  An optional custom option key parameter, used by the custom option ids.
     * @param value The value to be applied on the object specified by {@code id}. Must not be {@code null}.
     */
    public final void setProperty(final short id, final String name, final Object value) throws Exception {
        // 32767 is the largest short. It is a no-op id, so even a null value passes without an
        // exception.
        if (id != 32767) {
            // Null is rejected for every other id before any dispatch. Ids that the switch ignores
            // still throw on null.
            if (value == null) {
                throw new RuntimeException("Setting property " + id + " to null is not valid");
            }
            // Splits ids into two families. 501–799 and 1000 and above are settings handled by the
            // switch. Everything else is treated as an icon and must carry byte[] data: below 501,
            // including 0 and negative shorts, and 800–999.
            if (id >= 501 && (id < 800 || id >= 1000)) {
                switch (id) {

                    case 501: {
                        final String favLogo = toText(id, value);
                        // The preference is written before the in-memory field. If the write
                        // throws, the field keeps its old value. Ids 535, 536, 539, 665–671 and
                        // 1008–1013 use the same order.
                        settings.store.writeString(40, favLogo);
                        settings.mainMenuTitle = favLogo;
                        break;
                    }

                    case 502: {

                        options.getTopBar().setStart(toColor(id, value));
                        // Bar background, text color and orientation belong to the secondary
                        // block. They must be saved with saveSecondaryOptions; saveOptions would
                        // not persist them.
                        saveSecondaryOptions();
                        break;
                    }

                    case 503: {

                        options.getTopBar().setEnd(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 504: {

                        options.getTopBar().setDepth(toOrientation(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 505: {

                        options.getBottomBar().setStart(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 506: {

                        options.getBottomBar().setEnd(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 507: {

                        options.getBottomBar().setDepth(toOrientation(id, value));
                        saveSecondaryOptions();
                        break;
                    }
                    case 508: {

                        options.getQuestionBar().setStart(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }
                    case 509: {

                        options.getQuestionBar().setEnd(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 510: {

                        options.getQuestionBar().setDepth(toOrientation(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 511: {

                        options.getAdditionalTextBar().setStart(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 512: {

                        options.getAdditionalTextBar().setEnd(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 513: {

                        options.getAdditionalTextBar().setDepth(toOrientation(id, value));
                        saveSecondaryOptions();
                        break;
                    }


                    case 514:
                        // Ids 514–522 map in order onto buttonColors[0..8]: id 514 goes to index 0
                        // and id 522 to index 8.
                        options.buttonColors[0] = toColor(id, value);
                        // Colors set directly on options belong to the primary block and are
                        // persisted via key 41. The whole block is rewritten on every single
                        // change.
                        saveOptions();
                        break;
                    case 515:
                        options.buttonColors[1] = toColor(id, value);
                        saveOptions();
                        break;
                    case 516:
                        options.buttonColors[2] = toColor(id, value);
                        saveOptions();
                        break;
                    case 517:
                        options.buttonColors[3] = toColor(id, value);
                        saveOptions();
                        break;
                    case 518:
                        options.buttonColors[4] = toColor(id, value);
                        saveOptions();
                        break;
                    case 519:
                        options.buttonColors[5] = toColor(id, value);
                        saveOptions();
                        break;
                    case 520:
                        options.buttonColors[6] = toColor(id, value);
                        saveOptions();
                        break;
                    case 521:
                        options.buttonColors[7] = toColor(id, value);
                        saveOptions();
                        break;
                    case 522:
                        options.buttonColors[8] = toColor(id, value);
                        saveOptions();
                        break;

                    case 523:

                        options.setQuestionButtonUnderColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 524:

                        options.setAnswerButtonUnderColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 525:

                        options.setForwardButtonUnderColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 526:

                        options.setBackwardButtonUnderColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 527:

                        options.setInputTextColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 528:

                        options.setSemiInputTextColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 529:
                        options.setInputErrorHintColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 530:
                        options.setCheckboxColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 531:
                        options.setGroupElementLabelInputColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 532: {
                        options.getTooltipBar().setStart(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 533: {
                        options.getTooltipBar().setEnd(toColor(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 534: {
                        options.getTooltipBar().setDepth(toOrientation(id, value));
                        saveSecondaryOptions();
                        break;
                    }

                    case 535: {
                        final String text = toText(id, value);
                        settings.store.writeString(21, text);
                        settings.okLabel = text;
                        break;
                    }

                    case 536: {
                        final String text = toText(id, value);
                        settings.store.writeString(22, text);
                        settings.backLabel = text;
                        break;
                    }

                    case 537:
                        options.setHeaderBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 538:
                        options.setHeaderTextColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 539: {
                        final boolean visible = toBoolean(id, value);
                        settings.store.writeBoolean(36, visible);
                        settings.moveletTableZebraStriping = visible;
                        break;
                    }

                    case 540:
                        options.setFooterColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 541:
                        settings.setHeaderTextAlignment(toAlignment(id, value));
                        break;
                    case 542:
                        settings.setHeaderTextFontStyle(toFontStyle(id, value));
                        break;
                    case 543:
                        settings.setHeaderTextFontSize(toFontSize(id, value));
                        break;
                    case 544:
                        settings.setQuestionTextAlignment(toAlignment(id, value));
                        break;
                    case 545:
                        settings.setQuestionTextFontStyle(toFontStyle(id, value));
                        break;
                    case 546:
                        settings.setQuestionTextFontSize(toFontSize(id, value));
                        break;
                    case 547:
                        settings.setBackTextFontStyle(toFontStyle(id, value));
                        break;
                    case 548:
                        settings.setBackTextFontSize(toFontSize(id, value));
                        break;
                    case 549:
                        settings.setOkTextFontStyle(toFontStyle(id, value));
                        break;
                    case 550:
                        settings.setOkTextFontSize(toFontSize(id, value));
                        break;
                    case 551:
                        settings.setHeaderVisible(toBoolean(id, value));
                        break;

                    case 552:
                        options.setSeparatorColor(toColor(id, value));
                        saveOptions();
                        break;

                    // chart customization
                    case 553:
                        options.setNavigationLineColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 554:
                        settings.setHeaderSeparatorLineweight(toLineWeight(id, value));
                        break;
                    case 555:
                        settings.setHeaderSeparatorLinestyle(toLineStyle(id, value));
                        break;
                    case 556:
                        options.setHorizontalLineColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 557:
                        settings.setFooterSeparatorLineweight(toLineWeight(id, value));
                        break;
                    case 558:
                        settings.setFooterSeparatorLinestyle(toLineStyle(id, value));
                        break;
                    case 559:
                        options.setHorizontalLineLabelColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 560:
                        options.setIntermediateLineColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 561:
                        settings.setImageSelectSelectionInfo(toBoolean(id, value));
                        break;
                    case 562:
                        settings.setImageSelectIndicatorStyle(toSelectionIndicatorStyle(id, value));
                        break;
                    case 563:
                        settings.setImageSelectIndicatorLineweight(toLineWeight(id, value));
                        break;
                    case 564:
                        options.setCrossOutLineColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 565:
                        settings.setCalendarToggleButton(toBoolean(id, value));
                        break;
                    case 566:
                        settings.setCalendarMonthViewNoAppointmentsMode(toBoolean(id, value));
                        break;

                    case 567: {

                        final String t = toText(id, value);
                        settings.setSyncCycleLabel(t);
                        break;
                    }

                    case 568: {

                        final String t = toText(id, value);
                        settings.setMoveletDownloadsLabel(t);
                        break;
                    }

                    case 569: {

                        final String t = toText(id, value);
                        settings.setMoveletDeletesLabel(t);
                        break;
                    }

                    case 570: {

                        final String t = toText(id, value);
                        settings.setReplyUploadsLabel(t);
                        break;
                    }

                    case 571: {

                        final String t = toText(id, value);
                        settings.setDataContainerUploadsLabel(t);
                        break;
                    }

                    case 572: {

                        final String t = toText(id, value);
                        settings.setMessageUploadsLabel(t);
                        break;
                    }

                    case 573: {

                        final String t = toText(id, value);
                        settings.setMasterdataDownloadsLabel(t);
                        break;
                    }

                    case 574: {

                        final String t = toText(id, value);
                        settings.setDocumentDownloadsLabel(t);
                        break;
                    }

                    case 575: {

                        final String t = toText(id, value);
                        settings.setDownloadsLabel(t);
                        break;
                    }

                    case 576: {

                        final String t = toText(id, value);
                        settings.setUploadsLabel(t);
                        break;
                    }

                    case 577:
                        settings.setCalendarMonthViewEnabled(toBoolean(id, value));
                        break;
                    case 578:
                        settings.setCalendarWeekViewEnabled(toBoolean(id, value));
                        break;
                    case 579:
                        settings.setCalendarDayViewEnabled(toBoolean(id, value));
                        break;

                    case 580:
                        options.setMonthviewRecommendedBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 581:
                        options.setMonthviewRecommendedTextColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 582:
                        options.setMonthviewTodayBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 583:
                        options.setMonthviewTodayTextColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 584:
                        options.setMonthviewNavigationTextColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 585:

                        options.setBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 586:

                        options.setHighlightColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 587:

                        options.setListenEndButtonBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 588:

                        options.setListenEndButtonTextColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 589:

                        options.setInvalidInputColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 591:

                        options.setToggleActiveColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 592:

                        options.setToggleInactiveColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 593:

                        options.setToggleSwitchColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 594:
                        settings.setMoveletCategoryNameFontStyle(toFontStyle(id, value));
                        break;

                    case 595:
                        settings.setMoveletCategoryNameFontSize(toFontSize(id, value));
                        break;

                    case 596:

                        options.setSignatureLineColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 597:
                        settings.setMoveletCategorySubTextFontStyle(toFontStyle(id, value));
                        break;

                    case 598:
                        settings.setMoveletCategorySubTextFontSize(toFontSize(id, value));
                        break;

                    case 599:

                        settings.setAutoSyncMillis(toInt(id, value));
                        break;

                    case 601:

                        settings.setMinimizeMillis(toInt(id, value));
                        break;

                    case 602:

                        settings.setButtonStackThreshold(toInt(id, value));
                        break;

                    case 603:

                        settings.setRingtoneEnabled(toBoolean(id, value));
                        break;

                    case 604:
                        settings.setPushEnabled(toBoolean(id, value));
                        break;

                    case 605:

                        settings.setSearchItemsLimit(toInt(id, value));
                        break;

                    case 606:
                        settings.setModuleCodePage(toText(id, value));
                        break;

                    case 607:

                        settings.setMoveletCountShown(toBoolean(id, value));
                        // A blank host clears all four endpoint parts, not just the host.
                        break;


                    case 609: {
                        final String host = toText(id, value);
                        final ServerEndpoint serverEndpoint = settings.serverEndpoint;
                        // 0 selects the default behaviour. 1 and 2 switch the default off and
                        // store the explicit mode. Any other number is ignored without an error.
                        if (StringUtils2.isBlank(host)) {
                            // if property is null or empty, reset whole connection setting
                            serverEndpoint.host = "";
                            serverEndpoint.port = -1;
                            serverEndpoint.path = "";
                            serverEndpoint.query = "";
                        } else {
                            serverEndpoint.host = host;
                        }
                        // Only key 23 (host) is written here, also after a reset. Port, path and
                        // query keep whatever keys 24–26 already hold.
                        settings.store.writeString(23, settings.serverEndpoint.host);
                        break;
                    }

                    case 610: {
                        final int port = toInt(id, value);
                        final ServerEndpoint serverEndpoint = settings.serverEndpoint;
                        // Any out-of-range port clears the whole endpoint, host included, and -1
                        // is then what gets persisted.
                        if (port >= 0 && port <= 65536) {
                            serverEndpoint.port = port;
                        } else {
                            // if property is not valid, reset whole connection setting
                            serverEndpoint.host = "";
                            serverEndpoint.port = -1;
                            serverEndpoint.path = "";
                            serverEndpoint.query = "";
                        }
                        settings.store.writeLong(24, (long) settings.serverEndpoint.port);
                        break;
                    }

                    case 611: {
                        final String path = toText(id, value);
                        settings.serverEndpoint.path = path;
                        settings.store.writeString(25, path);
                        break;
                    }

                    case 612: {
                        final String query = toText(id, value);
                        settings.serverEndpoint.query = query;
                        settings.store.writeString(26, query);
                        break;
                    }

                    case 613: {
                        final boolean blocked = toBoolean(id, value);
                        settings.serverEndpoint.blocked = blocked;
                        settings.store.writeBoolean(27, blocked);
                        break;
                    }

                    case 614:
                        settings.setSideNavShown(toBoolean(id, value));
                        break;

                    case 615: {
                        final int communicationMode = toInt(id, value);
                        switch (communicationMode) {
                            case 0:
                                settings.setLowBatteryModeDefault(true);
                                break;
                            case 1:
                            case 2:
                                settings.setLowBatteryModeDefault(false);
                                settings.setLowBatteryCommunicationMode(communicationMode);
                                break;
                            default:
                                break;
                        }
                        break;
                    }

                    case 616: {
                        final int communicationMode = toInt(id, value);
                        switch (communicationMode) {
                            case 0:
                                settings.setLowConnectivityModeDefault(true);
                                break;
                            case 1:
                            case 2:
                                settings.setLowConnectivityModeDefault(false);
                                settings.setLowConnectivityCommunicationMode(communicationMode);
                                break;
                            default:
                                break;
                        }
                        break;
                    }


                    case 617: {
                        final String clientPassedLanguageCode = toText(id, value);
                        // The requested code is matched against the available locale keys. A close
                        // match is stored instead of the literal input.
                        final String clientRevalidatedLanguageCode = StringMatcher.findBestMatch(toText(id, value), localeInfo.getKeys());
                        if (clientRevalidatedLanguageCode != null) {
                            settings.setLanguage(clientRevalidatedLanguageCode);
                        } else {
                            // An unknown language does not throw. The error goes to errorHandler,
                            // setProperty returns normally and the current language is kept.
                            final ZenlaroException error = new ZenlaroException((short) 414, "Unable to set language " + clientPassedLanguageCode + " since the provided language is not available on the client", null, (byte) 2);
                            errorHandler.onError(error);

                        }
                        break;
                    }

                    case 618:
                        settings.setMainStyleVariable(toBoolean(id, value));
                        break;

                    case 619: {

                        settings.setCategoryStyleVariable(toBoolean(id, value));
                        break;
                    }

                    case 620: {
                        final int width = toInt(id, value);
                        // Zero and negative widths throw; 1 is the smallest accepted width.
                        if (isPositive(width)) {
                            settings.setSignatureStrokeWidth(width);
                        } else {
                            throw new RuntimeException("The signature stroke width value " + width + " is not valid. Must be a value larger than 0.");
                        }
                        break;
                    }
                    case 621: {
                        // 0 is accepted; only negatives throw (see toRate).
                        final int rate = toRate(id, value);
                        settings.setDownloadRateMin(rate);
                        break;
                    }

                    case 622: {
                        final int rate = toRate(id, value);
                        settings.setUploadRateMin(rate);
                        break;
                    }

                    case 623: {
                        final int intValue = toInt(id, value);
                        // 0–100 fits a byte without wrapping.
                        if (intValue >= 0 && intValue <= 100) {
                            settings.setUploadRegression((byte) intValue);
                        } else {
                            throw new RuntimeException("The rate regression value " + intValue + " is not valid. Only values between 0 and 100 are allowed.");
                        }
                        break;
                    }

                    case 624: {
                        final int intValue = toInt(id, value);
                        // 0–4 is accepted; 5 throws.
                        if (intValue >= 0 && intValue <= 4) {
                            settings.setSignalLevelMin((byte) intValue);
                        } else {
                            throw new RuntimeException("The min signal level value " + intValue + " is not valid. Only values between 0 and 4 are allowed.");
                        }
                        break;
                    }

                    case 625:

                        settings.setSyncCounter(toBoolean(id, value));
                        break;

                    case 626: {
                        final short intValue = (short) toInt(id, value);

                        // The accepted range is defined by isValidFontSizeMultiplier.
                        if (isValidFontSizeMultiplier(intValue)) {
                            settings.setFontSizeMultiplier(intValue);
                        } else {
                            throw new RuntimeException("The font size multiplicator " + intValue + " is not valid. Only values between 50 and 150 are allowed.");
                        }

                        break;
                    }

                    case 627:

                        settings.setSyncCounterCycles(toBoolean(id, value));
                        break;

                    case 628:

                        settings.setDownloadsAccumulated(toBoolean(id, value));
                        break;

                    case 629:

                        settings.setUploadsAccumulated(toBoolean(id, value));
                        break;

                    case 630: {

                        // A null font registry means the platform offers no font customization.
                        // Every font request is then refused with 414.
                        if (fontRegistry == null) {
                            throw new ZenlaroException((short) 414, "Font Customization is not supported for the current platform.");
                        }

                        // Unlike the other text ids, this one uses toStringOrEmpty rather than
                        // toText, so byte[] or Hashtable values are not rejected by type here.
                        final String font = StringUtils2.toStringOrEmpty(value);
                        if (!isFontSupported(font, fontRegistry)) {
                            throw new ZenlaroException((short) 414, "Font (" + font + ") is not supported for the current platform.");
                        }

                        // The font is matched case-insensitively, but it is stored with the
                        // caller's casing.
                        settings.setFontType(font);
                        break;
                    }

                    case 640: {

                        try {
                            // Any failure from the option setter is rewrapped with code 418 and
                            // the original as cause.
                            settings.setCustomOption(name, value);
                        } catch (final Exception e) {
                            throw new ZenlaroException((short) 418, "Unable to set custom option " + name, e, (byte) 2);
                        }

                        break;
                    }

                    case 641:

                        // Here the field is assigned first and persisted second. A failing write
                        // leaves memory changed but the stored value old. Ids 641–677 share this
                        // order.
                        settings.backgroundInternetTransfersDisabled = toBoolean(id, value);
                        settings.store.writeBoolean(42, settings.backgroundInternetTransfersDisabled);
                        break;

                    case 642:

                        settings.backgroundDatabaseAccessDisabled = toBoolean(id, value);
                        settings.store.writeBoolean(43, settings.backgroundDatabaseAccessDisabled);
                        break;

                    case 643:

                        settings.enforceCsvLicense = toBoolean(id, value);
                        settings.store.writeBoolean(44, settings.enforceCsvLicense);
                        break;

                    case 644:

                        settings.clientRequestInfoDuringFgTransfer = toBoolean(id, value);
                        settings.store.writeBoolean(45, settings.clientRequestInfoDuringFgTransfer);
                        break;

                    case 645: {

                        settings.lowConnectivityInputMode = toBoolean(id, value);
                        settings.store.writeBoolean(46, settings.lowConnectivityInputMode);
                        break;
                    }

                    case 646: {

                        settings.selectMoveletAfterError = toBoolean(id, value);
                        settings.store.writeBoolean(47, settings.selectMoveletAfterError);
                        break;
                    }

                    case 647: {

                        settings.deleteMoveletAfterError = toBoolean(id, value);
                        settings.store.writeBoolean(48, settings.deleteMoveletAfterError);
                        break;
                    }

                    case 648: {

                        settings.storeDataVolume = toBoolean(id, value);
                        settings.store.writeBoolean(49, settings.storeDataVolume);
                        break;
                    }

                    case 649: {

                        settings.serverProtocolTls = toBoolean(id, value);
                        // The flag is mirrored onto the live serverEndpoint, so the current
                        // connection settings follow without reloading preferences. Ids 650–653 do
                        // the same.
                        settings.serverEndpoint.secure = settings.serverProtocolTls;
                        settings.store.writeBoolean(50, settings.serverProtocolTls);
                        break;
                    }

                    case 650: {

                        settings.enforceTlsCertVerification = toBoolean(id, value);
                        settings.serverEndpoint.verifyCert = settings.enforceTlsCertVerification;
                        settings.store.writeBoolean(51, settings.enforceTlsCertVerification);
                        break;
                    }

                    case 651: {

                        settings.connectionKeepAlive = toBoolean(id, value);
                        settings.serverEndpoint.keepAlive = settings.connectionKeepAlive;
                        settings.store.writeBoolean(52, settings.connectionKeepAlive);
                        break;
                    }

                    case 652: {

                        settings.compressedCommunication = toBoolean(id, value);
                        settings.serverEndpoint.compressed = settings.compressedCommunication;
                        settings.store.writeBoolean(53, settings.compressedCommunication);
                        break;
                    }

                    case 653: {

                        settings.cachedCommunication = toBoolean(id, value);
                        settings.serverEndpoint.cached = settings.cachedCommunication;
                        settings.store.writeBoolean(54, settings.cachedCommunication);
                        break;
                    }

                    case 654: {

                        settings.touchEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(55, settings.touchEnabled);
                        break;
                    }

                    // control point
                    case 655: {

                        settings.locationEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(56, settings.locationEnabled);
                        break;
                    }

                    // control point
                    case 656: {

                        settings.cameraEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(57, settings.cameraEnabled);
                        break;
                    }

                    // control point
                    case 657: {

                        settings.audioEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(58, settings.audioEnabled);
                        break;
                    }

                    // control point
                    case 658: {

                        settings.barcodeEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(59, settings.barcodeEnabled);
                        break;
                    }

                    // control point
                    case 659: {

                        settings.dateTimeEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(60, settings.dateTimeEnabled);
                        break;
                    }

                    // control point
                    case 660: {

                        settings.keyboardInputEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(61, settings.keyboardInputEnabled);
                        break;
                    }

                    // control point
                    case 661: {

                        settings.deviceAccountsEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(62, settings.deviceAccountsEnabled);
                        break;
                    }

                    // control point
                    case 662: {

                        settings.serverSignalEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(64, settings.serverSignalEnabled);
                        break;
                    }

                    // control point
                    case 663: {

                        settings.loggingEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(65, settings.loggingEnabled);
                        break;
                    }

                    // control point
                    case 664: {

                        settings.nfcEnabled = toBoolean(id, value);
                        settings.store.writeBoolean(66, settings.nfcEnabled);
                        break;
                    }
                    case 665: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(69, enabled);
                        settings.zoomableEnabled = enabled;
                        break;
                    }

                    case 666: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(70, enabled);
                        settings.stackTileEnabled = enabled;
                        break;
                    }

                    case 667: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(72, enabled);
                        settings.barcodeZoomEnabled = enabled;
                        break;
                    }

                    case 668: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(74, enabled);
                        settings.uploadProgressEnabled = enabled;
                        break;
                    }

                    case 669: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(76, enabled);
                        settings.downloadProgressEnabled = enabled;
                        break;
                    }

                    case 670: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(78, enabled);
                        settings.preventForcedLogout = enabled;
                        break;
                    }

                    case 671: {

                        final boolean enabled = toBoolean(id, value);
                        settings.store.writeBoolean(181, enabled);
                        settings.jailbreakRootDetectionDisabled = enabled;
                        break;
                    }

                    case 672: {

                        settings.cleanupTransferPartialFilesOnLsoError = toBoolean(id, value);
                        settings.store.writeBoolean(211, settings.cleanupTransferPartialFilesOnLsoError);
                        break;
                    }

                    case 673: {

                        settings.disableEchoCancellationForAudioMovelet = toBoolean(id, value);
                        settings.store.writeBoolean(213, settings.disableEchoCancellationForAudioMovelet);
                        break;
                    }

                    case 674: {

                        settings.detectGlassOrPlasticBarcodesDisabled = toBoolean(id, value);
                        settings.store.writeBoolean(220, settings.detectGlassOrPlasticBarcodesDisabled);
                        break;
                    }

                    case 675: {

                        settings.globalLocationForegroundLock = toBoolean(id, value);
                        settings.store.writeBoolean(222, settings.globalLocationForegroundLock);
                        break;
                    }

                    case 676: {

                        settings.volumeDataSampling = toBoolean(id, value);
                        settings.store.writeBoolean(224, settings.volumeDataSampling);
                        break;
                    }

                    case 677: {

                        settings.customBranded = toBoolean(id, value);
                        settings.store.writeBoolean(269, settings.customBranded);
                        break;
                    }

                    // custom options
                    case 680: {

                        final boolean enabled = toBoolean(id, value);
                        final int internalKey = settings.listener.indexOf(name);

                        // Names not in customOptionRegistry are dropped without an error.
                        if (internalKey != -1) {
                            settings.flags.put(new Integer(internalKey), new Boolean(enabled));
                            // The stored key is 130 plus the registry index; for example, index 3
                            // is written to key 133. Registry indexes must stay stable, or stored
                            // values are read back under a different option. An index of 51 would
                            // give 181, the key that id 671 writes.
                            settings.store.writeBoolean(130 + internalKey, enabled);
                        }
                        break;
                    }

                    case 1001: {
                        settings.setScreenQuestionMargin(toMargin(id, value));
                        break;
                    }
                    case 1002: {
                        settings.setComplexLinearQuestionMargin(toMargin(id, value));
                        break;
                    }

                    case 1003: {
                        settings.setScreenSpacerStyle(toSpacerStyle(id, value));
                        break;
                    }
                    case 1004: {
                        settings.setScreenButtonStyle(toButtonStyle(id, value));
                        break;
                    }

                    case 1005:
                        options.setTableRowDividerColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1006:
                        options.setDynamicPageInputColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1007:
                        options.setContinuousForwardActiveColor(toColor(id, value));
                        saveOptions();
                        break;

                    // Smart Input Task
                    case 1008: {
                        final String endpoint = toText(id, value);
                        settings.store.writeString(247, endpoint);
                        settings.secondaryBackLabel = endpoint;
                        break;
                    }
                    case 1009: {
                        final String apiKey = toText(id, value);
                        settings.store.writeString(248, apiKey);
                        settings.categoryJumpLabel = apiKey;
                        break;
                    }
                    case 1010: {
                        final String channelId = toText(id, value);
                        settings.store.writeString(249, channelId);
                        settings.tertiaryBackLabel = channelId;
                        break;
                    }
                    case 1011: {
                        final String clientId = toText(id, value);
                        settings.store.writeString(250, clientId);
                        settings.secondaryOkLabel = clientId;
                        break;
                    }
                    case 1012: {
                        final String clientSecret = toText(id, value);
                        settings.store.writeString(251, clientSecret);
                        settings.cancelLabel = clientSecret;
                        break;
                    }
                    case 1013: {
                        final String username = toText(id, value);
                        settings.store.writeString(252, username);
                        settings.cancelHardLabel = username;
                        break;
                    }
                    case 1014:
                        settings.setScreenIconButtonStyle(toIconButtonStyle(id, value));
                        break;
                    case 1015:
                        settings.setMoveletUpdatesLabel(toText(id, value));
                        break;
                    case 1016:
                        settings.setMasterdataUploadsLabel(toText(id, value));
                        break;
                    case 1017:
                        settings.setComplexGridQuestionMargin(toMargin(id, value));
                        break;
                    case 1018:
                        // Stored as text, not parsed. A blank value is allowed through unchecked
                        // (see toColorString).
                        settings.setQuestionTextBackgroundColor(toColorString(id, value));
                        break;
                    case 1019:
                        options.setSmartInputFinishedColor(toColor(id, value));
                        saveOptions();
                        break;
                    case 1020:
                        settings.setHeaderActionMaxDirectButtons(toMaxButtons(id, value));
                        break;
                    case 1021:
                        settings.setFooterActionMaxDirectButtons(toMaxButtons(id, value));
                        break;
                    case 1022:
                        settings.setTableCellAlignment(toTextAlignment(id, value));
                        break;

                    case 1023:
                        options.setChartNavigationTextColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1024:
                        options.setChartBigCircleUnderColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1025:
                        options.setChartBigCircleBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1026:
                        options.setChartDefaultCircleBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1027:
                        options.setChartNavigationBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1028:
                        options.setChartInactiveNavigationBackgroundColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1029:
                        options.setChartPositiveValueColor(toColor(id, value));
                        saveOptions();
                        break;

                    case 1030:
                        settings.setCaptureSignatureWatermarkFontStyle(toFontStyle(id, value));
                        break;

                    case 1031:
                        settings.setCaptureSignatureWatermarkFontSize(toFontSize(id, value));
                        break;

                    case 1032:
                        settings.setCalendarMonthViewStyle(toCalendarMonthviewStyle(id, value));
                        break;

                    case 1033:
                        settings.setTableRowPaddingVertical(toTableRowPadding(id, value));
                        break;

                    case 1034:
                        settings.setHorGroupRowAlignmentVertical(toTextAlignment(id, value));
                        break;

                    case 1035:
                        settings.setDialogPopupFontStyle(toFontStyle(id, value));
                        break;

                    case 1036:
                        settings.setDialogPopupFontSize(toFontSize(id, value));
                        break;

                    case 1037:
                        settings.setCaptureBarcodeTextInputEnabled(toBoolean(id, value));
                        break;

                    case 1038:
                        settings.setScreentypeIconsVisible(toBoolean(id, value));
                        break;

                    case 1039:
                        settings.setWebViewProgressDialogEnabled(toBoolean(id, value));
                        break;

                    case 1040:
                        settings.setCordovaProgressDialogEnabled(toBoolean(id, value));
                        break;

                    case 1041:
                        settings.setScreenTitleTextCapitalized(toBoolean(id, value));
                        break;

                    case 1042:
                        settings.setScreenMainButtonsTextCapitalized(toBoolean(id, value));
                        break;

                    case 1043:
                        settings.setScreenTablePreloadedMaxRows(toTableMaxRows(id, value));
                        break;

                    case 1044:

                        settings.setTablePreloadedMaxRowsEnabled(toBoolean(id, value));
                        break;

                    // Ids inside the settings range with no case fall through silently, e.g. 590,
                    // 600, 608, 631–639 and anything above 1044. The value is not type-checked for
                    // them.
                    default: {
                        break;
                    }

                }
            } else {
                // icon ids expect binary image data
                if (!(value instanceof byte[])) {
                    // Icon ids accept byte[] only. A String, even an encoded one, is reported as a
                    // type error with code 414.
                    throw invalidTypeException(id, "Binary", value);
                }
                final byte[] iconData = (byte[]) value;
                // Ids 98 and 99 bypass iconStore and iconCache. They go through the value accessor
                // and use their own error codes (410, 411). There is no empty-data shortcut here,
                // so empty data reaches decodeIcon.
                if (id == 98) {
                    decodeIcon(iconData, id, (short) 410, null, null);
                    store.setSplashImage(iconData);
                } else if (id == 99) {
                    decodeIcon(iconData, id, (short) 411, null, null);
                    store.setPushIcon(iconData);
                } else {
                    try {
                        final Short icon = new Short(id);
                        // Empty data is ignored for regular icons. Nothing is written and the
                        // current icon and cache entry are kept.
                        if (!DataUtils.isEmpty(iconData)) {
                            // validate the icon before replacing the cached one
                            decodeIcon(iconData, id, (short) 411, null, null);
                            // Drops the stale decoded image so the next getCustomIcon call decodes
                            // the new data.
                            iconCache.remove(icon);
                            iconStore.writeIcon(iconData, id);
                        }
                    } catch (final Exception e) {
                        // Every failure in this block is rewrapped with code 411 and the original
                        // as cause. This includes the ZenlaroException from decodeIcon, whose
                        // own error code is lost.
                        throw new ZenlaroException((short) 411, "Exception while trying to set a custom icon for icon id: " + id, e, (byte) 2);
                    }
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // / Dimension Helper
    // ////////////////////////////////////////////////////////////////////

    /**
     * Retrieves the dimension constraints used to decode an image for the area where the customization id is located.
     *
     * @param customizationId the customization id of the icon
     * @return the dimension constraints for the id
     */
    public final ImageLimits getDimensionLimit(final short customizationId) {
        // Default target size for ids that match no range below.
        ImageLimits limits = this.store.getPreviewSmallLimits();

        // First match wins and the order matters: 425–437 must be tested before 356–449. Ids that
        // match nothing get the default target size. These include 59, 98, 99, 355, 455–459,
        // 462–469, 476–500 and negative ids. Id 0 gets NO_LIMIT.
        if ((customizationId > 0 && customizationId < 50) || (customizationId >= 900 && customizationId <= 903)) {
            limits = this.store.getMenuIconLimits();
        } else if ((customizationId >= 80 && customizationId < 98) || (customizationId >= 800 && customizationId <= 803)) {
            limits = this.store.getMenuIconLimits();
        } else if (customizationId == 50) {
            limits = this.store.getBadgeIconLimits();
        } else if (customizationId >= 51 && customizationId <= 58) {
            limits = this.store.getMenuIconLimits();
        } else if ((customizationId >= 60 && customizationId < 80) || (customizationId >= 470 && customizationId <= 475)) {
            limits = this.store.getToolbarIconLimits();
        } else if (customizationId >= 425 && customizationId <= 437) {
            limits = this.store.getThumbIconLimits();
        } else if (customizationId >= 100 && customizationId <= 354) {
            limits = this.store.getToolbarIconLimits();
        } else if (customizationId >= 356 && customizationId < 450) {
            limits = this.store.getMenuIconLimits();
        } else if (customizationId >= 450 && customizationId <= 454) {
            limits = this.store.getListIconLimits();

        } else if (customizationId == 460 || customizationId == 461) {
            limits = this.store.getMarkerIconLimits();
        } else if (customizationId == 0) {
            // this id has no icon dimensions
            limits = CustomizationApplier.NO_LIMIT;
        }

        return limits;

    }

    /**
     * Retrieves the current custom icon for a given customization id.
     *
     * @param iconValue the icon id.
     * @return Object - PlatformImage that contains created image, null otherwise.
     */
    public final Object getCustomIcon(final short iconValue) {
        Object data = null;
        try {
            // The cache is keyed by a boxed Short, so lookups must box the id the same way as
            // setProperty does.
            final Short icon = new Short(iconValue);
            data = this.iconCache.get(icon);
            if (data == null) {
                final byte[] imageData = getCustomIconData(iconValue);
                // No stored data for the id is not an error; the method just returns null.
                if (imageData == null) {
                    data = null;
                } else {
                    // Decoded with error code 416. A failed decode is not cached, so it is retried
                    // on the next call.
                    data = decodeIcon(imageData, iconValue, (short) 416, null, null);
                    if (data == null) {
                        // conversion of data failed
                        data = null;
                    } else {
                        this.iconCache.put(icon, data);
                    }
                }
            }
        } catch (final Exception e) {
            // Unlike getCustomIconData, this method does not throw. Failures are reported to
            // errorHandler and the result is null.
            this.errorHandler.onError(new ZenlaroException((short) 416, "Exception while trying to get a custom icon for icon id: " + iconValue, e, (byte) 2));
            data = null;
        }

        return data;
    }

    /**
     * Retrieves the data of the current custom icon for a given customization id. The icon store is checked first, then
     * the value store.
     *
     * @param iconvalue the icon id.
     * @return byte[] - byte array that contains data of custom image, null otherwise.
     */
    public final byte[] getCustomIconData(final short iconvalue) {
        try {
            // Icons set through setProperty live in iconStore and take precedence. The value store
            // is only a fallback when iconStore has nothing.
            byte[] data = this.iconStore.readIcon(iconvalue);
            if (data == null) {
                data = this.store.getImageResource(iconvalue);
            }
            return data;
        } catch (final Exception e) {
            // Any read failure surfaces as code 416 with the cause attached. getCustomIcon catches
            // this.
            throw new ZenlaroException((short) 416, "Exception while trying to get a custom icon data for icon id: " + iconvalue, e, (byte) 2);
        }
    }

    /**
     * Saves the current ui options.
     */
    private void saveOptions() {
        // Key 41 is the key the constructor reads as primary UI colors. Changing one without the
        // other loses the colors on the next start.
        this.prefStore.writeBytes(41, this.options.getColorBytes());
    }

    /**
     * Saves the current (secondary) ui options.
     */
    private void saveSecondaryOptions() {
        // Key 39 is the key the constructor reads as secondary UI colors. The bar colors and
        // orientations live here.
        this.prefStore.writeBytes(39, this.options.getGradientBytes());
    }

    /**
     * Validates the image data against the limits for the corresponding icon, decodes it and returns it.
     *
     * @param iconData        The icon data as byte[]
     * @param customizationId The icon id
     * @param errorCode       Error code, if an error occurs
     * @param questionId      Question id used in the error message, may be null
     * @param answerId        Answer id used in the error message, may be null
     * @return An object, that represents the decoded icon.
     * @throws Exception When an error occurred.
     */
    public final Object decodeIcon(final byte[] iconData, final short customizationId, final short errorCode, final Short questionId, final Short answerId) throws Exception {
        Object imageObject = null;
        // The header is read before any limit is consulted, so the size checks work from header
        // data, not from a full decode.
        ImageLimits needle = ImageHeaders.readImageSize(iconData);
        ImageLimits dimensionLimit = null;
        dimensionLimit = this.store.getPreviewLargeLimits();

        // This range table must stay in step with the one in getDimensionLimit. Both pick the area
        // for an id. If they diverge, an icon is checked against one area's maximum but scaled to
        // another area's target size.
        if ((customizationId > 0 && customizationId < 50) || (customizationId >= 900 && customizationId <= 903)) {
            dimensionLimit = this.store.getMenuIconLargeLimits();
        } else if ((customizationId >= 80 && customizationId < 98) || (customizationId >= 800 && customizationId <= 803)) {
            dimensionLimit = this.store.getMenuIconLargeLimits();
        } else if (customizationId == 50) {
            dimensionLimit = this.store.getBadgeIconLargeLimits();
        } else if (customizationId >= 51 && customizationId <= 58) {
            dimensionLimit = this.store.getMenuIconLargeLimits();
        } else if ((customizationId >= 60 && customizationId < 80) || (customizationId >= 470 && customizationId <= 475)) {
            dimensionLimit = this.store.getToolbarIconLargeLimits();
        } else if (customizationId >= 425 && customizationId <= 437) {
            dimensionLimit = this.store.getThumbIconLargeLimits();
        } else if (customizationId >= 100 && customizationId <= 354) {
            dimensionLimit = this.store.getToolbarIconLargeLimits();
        } else if (customizationId >= 356 && customizationId < 450) {
            dimensionLimit = this.store.getMenuIconLargeLimits();
        } else if (customizationId >= 450 && customizationId <= 454) {
            dimensionLimit = this.store.getListIconLargeLimits();

        } else if (customizationId == 460 || customizationId == 461) {
            dimensionLimit = this.store.getMarkerIconLargeLimits();
        } else if (customizationId == 0) {
            // this id has no icon dimensions
            dimensionLimit = CustomizationApplier.NO_LIMIT;
        }

        final ImageLimits maxPossibleDimensionLimit = this.store.getMaxImageLimits();

        // The header is checked before the area limit, so unreadable data reports "invalid icon
        // data" even on a client without icon support.
        if (needle == null) {
            throw new ZenlaroException(errorCode, "Invalid icon data for ID " + customizationId, (byte) 2);
        }
        // A null area limit means the store provides no icon sizes at all. Every icon id is then
        // refused here.
        if (dimensionLimit == null) {
            throw new ZenlaroException(errorCode, "Custom icons are not supported on this client", (byte) 2);
        }

        // NO_LIMIT is compared by reference, not by value. Only the shared constant turns off the
        // per-area check. A separate ImageLimits(-1, -1, -1) would still go through exceeds()
        // here.
        if (dimensionLimit != NO_LIMIT && needle.exceeds(dimensionLimit)) {
            // The question/answer wording is used only when both ids are given. With just one of
            // them the message falls back to the customization id.
            if (questionId != null && answerId != null) {
                throw new ZenlaroException(errorCode, "icon for question " + questionId.shortValue() + ", answer " + answerId.shortValue() +
                        " exceeds maximum dimension of width: " + dimensionLimit.width + ", height: " + dimensionLimit.height + ", filesize: " + dimensionLimit.fileSize,
                        (byte) 2);
            }
            throw new ZenlaroException(errorCode, customizationId + " exceeds maximum dimension of width: " + dimensionLimit.width + ", height: " + dimensionLimit.height + ", filesize: " +
                    dimensionLimit.fileSize, (byte) 2);
        }

        // The overall platform maximum is applied to every id, including id 0 whose area check was
        // skipped above.
        if (needle.exceeds(maxPossibleDimensionLimit)) {
            if (questionId != null && answerId != null) {
                throw new ZenlaroException(errorCode, "icon for question " + questionId.shortValue() + ", answer " + answerId.shortValue() +
                        " exceeds overall maximum dimension of width: " + maxPossibleDimensionLimit.width + ", height: " + maxPossibleDimensionLimit.height + ", filesize: " +
                        maxPossibleDimensionLimit.fileSize, (byte) 2);
            } else {
                throw new ZenlaroException(errorCode, customizationId + " exceeds overall maximum dimension of width: " + maxPossibleDimensionLimit.width + ", height: " + maxPossibleDimensionLimit.height +
                        ", filesize: " + maxPossibleDimensionLimit.fileSize, (byte) 2);
            }
        }
        // Decoding uses the area's target size from getDimensionLimit, not the maximum size
        // validated above. Validation and scaling therefore read different store values.
        imageObject = this.imageDecoder.decodeObject(iconData, getDimensionLimit(customizationId));
        return imageObject;
    }

    /**
     * Validates the image data against the overall platform limits, decodes it and returns it.
     *
     * @param imageData The image data as byte[]
     * @return An object, that represents the decoded image, or null for empty data.
     * @throws Exception When an error occurred.
     */
    public final Object decodeImage(final byte[] imageData) throws Exception {
        Object imageObject;
        // Empty or missing data is not an error and yields null.
        if (DataUtils.isEmpty(imageData)) {
            imageObject = null;
        } else {
            final ImageLimits needle = ImageHeaders.readImageSize(imageData);
            if (needle == null) {
                // An unrecognised header fails with ZenlaroException 424, while size violations
                // below throw plain RuntimeExceptions.
                throw new ZenlaroException((short) 424, "The image data provided is not valid. Cannot identify a valid image header which is supported by the client.", (byte) 2);
            }
            final ImageLimits maxPossibleDimensionLimit = this.store.getMaxImageLimits();

            // This compares areas, not sides. The message computes width × height, so 4000 × 1000
            // = 4,000,000 pixels is weighed against the limit's total, not against its width and
            // height separately.
            if (needle.getArea() > maxPossibleDimensionLimit.getArea()) {
                throw new RuntimeException("The image exceeds the platform's maximum constraints for image loading (actual numPixels=" +
                        needle.width * needle.height + ", maxNumPixels=" + maxPossibleDimensionLimit.width * maxPossibleDimensionLimit.height + ")");
            }
            if (needle.fileSize > maxPossibleDimensionLimit.fileSize) {
                throw new RuntimeException("The image exceeds the platform's maximum constraint for image loading (actual fileSize=" +
                        needle.fileSize + " bytes, maxFileSize=" + maxPossibleDimensionLimit.fileSize + " bytes)");
            }
            final ImageLimits unlimited = NO_LIMIT;
            // Decodes without a target size, unlike decodeIcon, which scales to the area's target.
            imageObject = this.imageDecoder.decodeObject(imageData, unlimited);
        }
        return imageObject;
    }

    // ////////////////////////////////////////////
    // / Helper to interpret the parameter value ///
    // ////////////////////////////////////////////

    /**
     * Parses the given value to a byte and checks if it's a valid orientation value (0, 1 or 2).
     *
     * @param customizingId The customizing ID of the value.
     * @param value         The object to parse to a byte, must be a Long.
     * @return The value in byte format.
     */
    private static byte toOrientation(final short customizingId, final Object value) {
        // Only a Long is accepted. Integer, Short and numeric strings are refused here, although
        // toInt would take them.
        if (!(value instanceof Long)) {
            throw new ZenlaroException((short) 414, "Orientation value for customizing id " + customizingId + " must be a Numeric with value either 0, 1 or 2");
        }
        final Long longValue = (Long) value;
        final byte byteValue = (byte) longValue.longValue();
        if (byteValue < 0 || byteValue > 2) {
            throw new ZenlaroException((short) 414, "Orientation value for customizing id " + customizingId + " must be a Numeric with value either 0, 1 or 2");
        }
        return byteValue;
    }

    /**
     * Checks that the value is a valid color and parses it into a color.
     *
     * @param customizingId The customizing ID of the value.
     * @param value         the color value to parse
     * @return The parsed color
     */
    private static int toColor(final short customizingId, final Object value) {
        // The value is converted to text first, so non-String inputs are validated by their string
        // form. It is checked before parsing, so parseColor only sees accepted strings.
        if (!ColorUtils.isValidColor(StringUtils2.toStringOrEmpty(value))) {
            throw new RuntimeException("The color " + value + " for customizing id " + customizingId + " is not valid");
        }
        return ColorUtils.parseColor(StringUtils2.toStringOrEmpty(value));
    }

    /**
     * Checks that the value is empty or a valid color and returns it as text.
     *
     * @param customizingId The customizing ID of the value.
     * @param value         the color value to check
     * @return The checked value
     */
    private static String toColorString(final short customizingId, final Object value) {

        final String stringVal = StringUtils2.toStringOrEmpty(value);
        // A blank value is allowed and returned unchanged; only non-blank text must be a valid
        // color.
        if (!StringUtils2.isBlank(stringVal)) {
            if (!ColorUtils.isValidColor(stringVal)) {
                throw new RuntimeException("The color " + value + " for customizing id " + customizingId + " is not valid");
            }
        }
        return stringVal;

    }

    /**
     * Formats a color as a "#rrggbb" string.
     *
     * @param colorToTest the color value
     * @return the hex representation of the color
     */
    public static String colorToHex(final int colorToTest) {
        // Alpha is dropped. The last pair comes from the lowest 8 bits, since >> binds tighter
        // than &.
        return "#" + ColorUtils.toHexByte(ColorUtils.red(colorToTest)) + ColorUtils.toHexByte(ColorUtils.green(colorToTest)) +
                ColorUtils.toHexByte(colorToTest >> 0 & 0xff);
    }

    /**
     * Parses the given value to an integer and returns it if it is zero or positive.
     *
     * @param customizingId The id of the customization
     * @param value         the rate value
     * @return The non-negative value.
     */
    private static int toRate(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        boolean valid = true;
        if (intValue < 0) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The rate value " + intValue + " is not valid. Only 0 or positive values are allowed");
        }
        return intValue;
    }

    /**
     * Checks if the alignment value is one of the defined horizontal alignment values and returns the value.
     *
     * @param customizingId The customizing ID of the value
     * @param value         The object to parse to a byte.
     * @return The alignment byte value.
     */
    private static byte toAlignment(final short customizingId, final Object value) {
        // Wrong types fail inside toInt with ZenlaroException 414. A number that parses but is
        // out of range throws a plain RuntimeException. The other byte helpers below follow the
        // same pattern.
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidHorizontalAlignment(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The alignment value " + byteValue + " for customizing id " + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * Checks if the font style value is one of the defined font styles and returns the value.
     *
     * @param customizingId The customizing ID of the value
     * @param value         The object to parse to a byte.
     * @return The font style byte value.
     */
    private static byte toFontStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidFontStyle(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The fontStyle value " + byteValue + " for customizing id " + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * Checks if the fontsize value is one of the defined fontsize values and returns the value.
     *
     * @param customizingId The customizing ID of the value
     * @param value         The object to parse to a byte.
     * @return The fontsize byte value.
     */
    private static byte toFontSize(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidFontSize(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The fontSize value " + byteValue + " for customizing id " + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * Checks if the calendar month view style is one of the defined values and returns the value.
     *
     * @param customizingId The customizing ID of the value
     * @param value         The object to parse to a byte.
     * @return The style byte value.
     */
    private static byte toCalendarMonthviewStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidCalendarMonthviewStyle(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The calendarMonthviewStyle value " + byteValue + " for customizing id "
                    + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid line weight value is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The line weight byte value.
     */
    private static byte toLineWeight(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidLineWeight(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The lineWeight value " + byteValue + " for customizing id " + customizingId
                    + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid selection indicator style is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The selection indicator style byte value.
     */
    private static byte toSelectionIndicatorStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidSelectionIndicatorStyle(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The SelectionIndicatorStyle value " + byteValue + " for customizing id "
                    + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid line style is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The line style byte value.
     */
    private static byte toLineStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidLineStyle(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The lineStyle value " + byteValue + " for customizing id " + customizingId
                    + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid margin is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The margin byte value.
     */
    private static byte toMargin(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidMargin(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The margin value " + byteValue + " for customizing id " + customizingId
                    + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid value for text alignment is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The alignment byte value.
     */
    private static byte toTextAlignment(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidTextAlignment(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The alignment value " + byteValue + " for customizing id " + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid value for table max rows is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The max rows short value.
     */
    private static short toTableMaxRows(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        // The accepted range 1–500 fits a short without wrapping.
        final short shortValue = (short) intValue;
        boolean valid = true;
        if (!isValidTableMaxRows(shortValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The tablePreloadedMaxRows value " + shortValue +
                    " for customizing id " + customizingId + " is not valid. Value must be between 1 and 500");
        }
        return shortValue;
    }

    /**
     * This method creates an error if an invalid value for a table row padding is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The padding byte value.
     */
    private static byte toTableRowPadding(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidTableRowPadding(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The tableRowPaddingVertical value " + byteValue +
                    " for customizing id " + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid value for spacer style is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The spacer style byte value.
     */
    private static byte toSpacerStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte byteValue = (byte) intValue;
        boolean valid = true;
        if (!isValidSpacerStyle(byteValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The spacerStyle value " + byteValue +
                    " for customizing id " + customizingId + " is not valid");
        }
        return byteValue;
    }

    /**
     * This method creates an error if an invalid value for button style is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The button style byte value.
     */
    private static byte toButtonStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte btnStyle = (byte) intValue;
        boolean valid = true;
        if (!isValidButtonStyle(btnStyle)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The buttonStyle value " + btnStyle + " for customizing id " + customizingId + " is not valid");
        }
        return btnStyle;
    }

    /**
     * This method creates an error if an invalid value for icon button style is set.
     *
     * @param customizingId The customizing- id which was set
     * @param value         The value which was set.
     * @return The icon button style byte value.
     */
    private static byte toIconButtonStyle(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte btnStyle = (byte) intValue;
        boolean valid = true;
        if (!isValidIconButtonStyle(btnStyle)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The iconButtonStyle value " + btnStyle + " for customizing id " + customizingId + " is not valid");
        }
        return btnStyle;
    }

    /**
     * This method creates an error if an invalid value for the max buttons is set.
     *
     * @param customizingId The customizing- id which was set.
     * @param value         The value which was set.
     * @return The max buttons byte value.
     */
    private static byte toMaxButtons(final short customizingId, final Object value) {
        final int intValue = toInt(customizingId, value);
        final byte maxButtons = (byte) intValue;
        boolean valid = true;
        // The range is checked on the int before narrowing, so 256 is refused.
        if (!isValidMaxButtons(intValue)) {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("The maxButtons value " + intValue + " for customizing id " + customizingId + " is not valid. Only values between 0 and 5 are allowed.");
        }
        return maxButtons;
    }

    /**
     * Converts the passed Object to a String.
     *
     * @param customizingId the customizing id of the value
     * @param value         Object to convert
     * @return text contained in the Object
     * @throws ZenlaroException if value is binary data or a Hashtable
     */
    private static String toText(final short customizingId, final Object value) {
        // Binary and table values are refused with code 414. Everything else is passed to the
        // converter as is.
        if (value instanceof byte[] || value instanceof Hashtable) {
            throw invalidTypeException(customizingId, "String", value);
        }
        return Converter.toTextOrNull(value);
    }

    /**
     * Converts the passed Object (Boolean or "true"/"false" String) to a boolean.
     *
     * @param customizingId the customizing id of the value
     * @param value         Object to convert
     * @return boolean contained in the Object
     * @throws ZenlaroException if value cannot be parsed to boolean
     */
    private static boolean toBoolean(final short customizingId, final Object value) {
        try {
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue();
            } else if (value instanceof String) {
                // Strings are trimmed and lowercased, so " TRUE " is accepted. Numbers such as 1
                // or 0 are not booleans here.
                final String stringValue = ((String) value).toLowerCase().trim();
                if (stringValue.equals("true")) {
                    return true;
                } else if (stringValue.equals("false")) {
                    return false;
                }
            }
        } catch (final Exception e) {
            // nothing to do
        }
        // The catch above swallows conversion failures, so every bad input ends in this single 414
        // error.
        throw invalidTypeException(customizingId, "Boolean", value);
    }

    /**
     * Converts the passed number or numeric String to an int.
     *
     * @param customizingId The customizing- id which was set.
     * @param value         The value which was set.
     * @return the int value
     * @throws ZenlaroException if value cannot be parsed to an int
     */
    private static int toInt(final short customizingId, final Object value) {
        try {
            if (value instanceof Short) {
                return ((Short) value).intValue();
            } else if (value instanceof Byte) {
                return ((Byte) value).intValue();
            } else if (value instanceof Integer) {
                return ((Integer) value).intValue();
            } else if (value instanceof Long) {
                // Long.intValue keeps only the low 32 bits.
                return ((Long) value).intValue();
            } else if (value instanceof Double) {
                // A Double is truncated toward zero: 3.9 becomes 3 and -3.9 becomes -3.
                return ((Double) value).intValue();
            } else if (value instanceof String) {
                // parseInt takes only a plain integer string. "5.0" or " 5" fail and end in the
                // 414 error below. Float and other Number types are not handled at all.
                return Integer.parseInt((String) value);
            }
        } catch (final Exception e) {
            // nothing to do
        }
        throw invalidTypeException(customizingId, "Numeric", value);
    }

    /**
     * Returns the exception rather than throwing it, so callers write `throw
     * invalidTypeException(...)`. A null value is printed as "null".
     */
    private static ZenlaroException invalidTypeException(final short customizingId, final String type, final Object value) {
        return new ZenlaroException((short) 414, "Data type of the value '" +
                (value != null ? value.toString() : "null") + "'" + " for customizing id " + customizingId + " is not valid. A " + type +
                " is expected.", (byte) 2);
    }

    /////////////////////////////////////////////////////
    //// Helper to check the parameter value against pre defined values.
    //// True, if the value is valid.
    /////////////////////////////////////////////////////

    /**
     * Only values from -1 upwards are allowed.
     *
     * @param i an align value to check
     * @return <code>true</code>, if the value is considered to be an alignment
     */
    public static boolean isValidAlignmentOrDefault(final byte i) {
        // -1 and everything above it up to 127 are accepted; there is no upper bound.
        return i >= -1;
    }

    /**
     * Only values from -1 upwards are allowed.
     *
     * @param i an align value to check
     * @return <code>true</code>, if the value is considered to be an alignment
     */
    public static boolean isValidVerticalAlignmentOrDefault(final byte i) {
        return i >= -1;
    }

    /**
     * Only values between 0 and 2 are allowed.
     *
     * @param i an align value to check
     * @return <code>true</code>, if the value is considered to be an alignment
     */
    public static boolean isValidAlignmentValue(final byte i) {
        return i >= 0 && i <= 2;
    }

    /**
     * Checks if the value is one of the defined horizontal alignment values (0 to 2).
     *
     * @param horizontalAlignment The alignment value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidHorizontalAlignment(final byte horizontalAlignment) {
        return horizontalAlignment >= 0 && horizontalAlignment <= 2;
    }

    /**
     * Checks if the value is one of the defined font styles (0 to 3).
     *
     * @param fontStyle The font style value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidFontStyle(final byte fontStyle) {
        return fontStyle >= 0 && fontStyle <= 3;
    }

    /**
     * Checks if the value is one of the defined fontsize values (0 to 3).
     *
     * @param fontSize The fontsize value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidFontSize(final byte fontSize) {
        return fontSize >= 0 && fontSize <= 3;
    }

    /**
     * Checks if the value is one of the defined line styles (0 to 3).
     *
     * @param lineStyle The line style value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidLineStyle(final byte lineStyle) {
        return lineStyle >= 0 && lineStyle <= 3;
    }

    /**
     * Checks if the value is valid for the preloaded table rows (1 to 500).
     *
     * @param tableSize The preloadedtable Size value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidTableMaxRows(final short tableSize) {
        if (tableSize > 0 && tableSize <= 500) {
            return true;
        }
        return false;
    }


    /**
     * Checks if the value is one of the defined line weights (0 to 2).
     *
     * @param lineType The line weight value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidLineWeight(final byte lineType) {
        return lineType >= 0 && lineType <= 2;
    }

    /**
     * Checks if the value is one of the defined calendar month view styles (0 to 2).
     *
     * @param monthviewStyle The month view style value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidCalendarMonthviewStyle(final byte monthviewStyle) {
        return monthviewStyle >= 0 && monthviewStyle <= 2;
    }

    /**
     * Checks if the value is one of the defined selection indicator styles (0 to 4).
     *
     * @param selectionIndicatorStyle the style value to check
     * @return whether the style value is valid or not.
     */
    public static boolean isValidSelectionIndicatorStyle(final byte selectionIndicatorStyle) {
        if (selectionIndicatorStyle < 0 || selectionIndicatorStyle > 4) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if the given value is larger than 0.
     *
     * @param number The number value to check
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isPositive(final int number) {
        if (number <= 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * only value between 75 and 200 are allowed.
     *
     * @param settingValue the font size multiplier to check
     * @return whether the given value is between 75 and 200
     */
    public static boolean isValidFontSizeMultiplier(final short settingValue) {
        return settingValue >= 75 && settingValue <= 200;
    }

    /**
     * Checks if the value is one of the defined margin values (0 to 3).
     *
     * @param margin The margin value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidMargin(final byte margin) {
        return margin >= 0 && margin <= 3;
    }

    /**
     * Checks if the value is one of the defined spacer styles (0 or 1).
     *
     * @param spacerStyle The spacer style value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidSpacerStyle(final byte spacerStyle) {
        return spacerStyle >= 0 && spacerStyle <= 1;

    }

    /**
     * Checks if the value is one of the defined text alignment values (0 to 2).
     *
     * @param horizontalAlignment The alignment value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidTextAlignment(final byte horizontalAlignment) {
        return horizontalAlignment >= 0 && horizontalAlignment <= 2;
    }

    /**
     * Checks if the value is one of the defined table row padding values (0 to 3).
     *
     * @param tableRowPadding the padding byte value.
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidTableRowPadding(final byte tableRowPadding) {
        return tableRowPadding >= 0 && tableRowPadding <= 3;

    }

    /**
     * Checks if the value is inside the range for button style (0 or 1).
     *
     * @param buttonStyle The button style value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidButtonStyle(final byte buttonStyle) {
        return buttonStyle >= 0 && buttonStyle <= 1;
    }

    /**
     * Checks if the value is inside the range for icon button style (0 or 1).
     *
     * @param buttonStyle The button style value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidIconButtonStyle(final byte buttonStyle) {
        return buttonStyle >= 0 && buttonStyle <= 1;

    }

    /**
     * Checks if the value is inside the range for the max amount of buttons (0 to 5).
     *
     * @param maxButtons The buttons value
     * @return True if the value is valid. False otherwise.
     */
    public static boolean isValidMaxButtons(final int maxButtons) {
        return maxButtons >= 0 && maxButtons <= 5;
    }

    /**
     * Checks if the value is one of the defined values for vertical label alignment (0 to 2).
     *
     * @param labelVerticalAlignment The value which should be checked.
     * @return <code>true</code>if the value is one of the defined values, otherwise <code>false</code>
     */
    public static boolean isValidLabelVerticalAlignment(final byte labelVerticalAlignment) {

        return labelVerticalAlignment >= 0 && labelVerticalAlignment <= 2;

    }

    /**
     * Checks if the value is one of the defined values for horizontal label alignment (0 or 1).
     *
     * @param labelHorizontalAlignment The value which should be checked.
     * @return <code>true</code>if the value is one of the defined values, otherwise <code>false</code>
     */
    public static boolean isValidLabelHorizontalAlignment(final byte labelHorizontalAlignment) {

        return labelHorizontalAlignment >= 0 && labelHorizontalAlignment <= 1;

    }

    /**
     * Checks if color is a valid color code
     *
     * @param stringColor color which should be checked.
     * @return <code>true</code> if the value is a valid color string, otherwise <code>false</code>
     */
    public static boolean isValidColor(final String stringColor) {

        return ColorUtils.isValidColor(stringColor);

    }

    /**
     * Checks if the font is present (supported) in the device's font queue, ignoring case.
     *
     * @param font      the font-family name.
     * @param fontQueue queue containing font's supported by the current device.
     * @return <code>true</code> if the value is a supported font name, otherwise <code>false</code>
     */
    public static boolean isFontSupported(final String font, final StringQueue fontQueue) {
        boolean supported = false;

        // A null or empty queue means no font is supported.
        if (fontQueue != null) {
            final String[] fonts = fontQueue.getAll();
            if (fonts != null && fonts.length > 0) {
                for (int i = 0; i < fonts.length; i++) {
                    // Both sides are lowercased before comparing, so font must not be null, and
                    // neither may any queue entry.
                    if (StringUtils2.equalsNullSafe(font.toLowerCase(), fonts[i].toLowerCase())) {
                        supported = true;
                        break;
                    }
                }
            }
        }
        return supported;
    }

}
