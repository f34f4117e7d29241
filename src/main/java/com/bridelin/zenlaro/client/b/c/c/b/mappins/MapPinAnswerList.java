package com.bridelin.zenlaro.client.b.c.c.b.mappins;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.error.check.AnswerTypes;
import com.bridelin.zenlaro.client.h.route.Route2;
import com.bridelin.zenlaro.client.h.route.RouteUtils;
import com.bridelin.zenlaro.client.common.route.Waypoint;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.model.answer.group.MapAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.util.ColorUtils;
import com.bridelin.util.ObjectCodec;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.validation.ConstraintValidator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines the activity that cares about valid pin answers.
 */
public final class MapPinAnswerList extends AnswerSelection implements MapAnswerGroup {

    /**
     * Replaced by a fresh default instance in initialize and again whenever route parsing or
     * fetching throws, which falls back to no route, STANDARD and driving.
     */
    private MapRouteState routeState;
    private final int ROUTE_ORDER_ANSWER_KEY = 5;
    /**
     * Null until a route is fetched from two or more waypoints and returned as is by getRoute; set
     * back to null when the route description is not ROUTE.
     */
    private Route2 routeDisplay = null;
    /**
     * This turns true once at least two waypoints were collected and a route fetched. isShowRoute
     * needs it as well as routeState.isRoute.
     */
    private boolean routeReady = false;

    public MapPinAnswerList(int reportSetId, boolean cyclic, ManagerFactory f, Clock clock, CycleState cycleState, Question q, DataaccessManager dataAccess, Listener errorHandler) {
        super(reportSetId, cyclic, f, clock, cycleState, q, dataAccess, errorHandler);
    }

    @Override
    protected final void initialize() {
        routeState = new MapRouteState();
    }

    @Override
    protected final void applyAnswers(Answer[] arr) {

        addAnswers(arr);
    }

    @Override
    public final void applyReplyDefinition(PreparedReply replyDef) {
        // The reply must match an existing answer by id and client key, as the result is used
        // directly below.
        PreparedAnswer purAnswer2d = answers.findByIdAndText(replyDef.answerId, replyDef.getClientKey());
        byte answerCode = purAnswer2d.answerCode;
        // For pins, a single-select answer code first unmarks the answer currently selected. A
        // multi-select code leaves that mark in place.
        if (AnswerTypes.isPinType(answerCode)) {
            if (selection != null) {
                PreparedAnswer selectedAnswer = selection.answer;
                if (!AnswerTypes.isMultiSelectType(answerCode)) {
                    selectedAnswer.setReplyMarker(false);
                }
            }
            // On entering the screen the pin only becomes the selection. Later, only multi-valued
            // pins take the reply's coordinates.
            if (state.isOnEnter()) {
                selection = new NavigationAnswer(purAnswer2d, false);
            } else {
                if (purAnswer2d.multiValued) {

                    // parseCoordinates only validates here. If it throws, updateAnswer is skipped
                    // and the reply text is nulled, so a coordinate part with neither ',' nor ':'
                    // gives an empty split and never reaches the answer.
                    try {
                        // validate coordinates
                        parseCoordinates(StringUtils2.toStringOrEmpty((Object) replyDef.replyText));
                        updateAnswer(replyDef);
                    } catch (IllegalArgumentException e) {
                        // invalid coordinates: drop the reply text
                        replyDef.replyText = null;
                    }
                }
            }
        } else {
            // Non-pin answers are selected by a non-blank reply text and de-selected by a blank
            // one.
            boolean firstCycle = state.isOnEnter();
            boolean firstScreen = state.isNotifying();
            if (replyDef != null) {
                String clientKey = replyDef.getKey();
                boolean isSelected = !StringUtils2.isBlank(StringUtils2.toStringOrEmpty((Object) replyDef.replyText));
                
                if (isSelected) {
                    // On the notifying screen, an answer that gains reply text for the first time
                    // has its key recorded in changeFlags. The de-select branch records the
                    // reverse change.
                    if (!purAnswer2d.hasReplyText() && firstScreen) {
                        changeFlags.addSelectedKey(clientKey);
                    }

                    // The previous selection goes through updateAnswerRemoval unless its answer
                    // code is 75.
                    if (selection != null && selection.answer.answerCode != 75) {
                        updateAnswerRemoval(selection.answer, true);
                    }

                    // prepareReply adjusts the reply before copyReplyFrom, so the answer receives
                    // the prepared values.
                    AnswerTypes.prepareReply(replyDef, purAnswer2d.answerText, questionType, purAnswer2d.answerCode, state.isLeaving());

                    purAnswer2d.copyReplyFrom(replyDef);

                    selection = new NavigationAnswer(purAnswer2d, false);
                } else {
                    // de-select
                    if (selection != null && StringUtils2.equalsNullSafe(selection.key, purAnswer2d.getKey())
                            && !firstCycle) {
                        // previously selected
                        selection = null;
                    }

                    // The check runs before copyReplyFrom, so hasReplyText still reflects the old
                    // reply when the key is recorded.
                    if (purAnswer2d.hasReplyText() && firstScreen) {
                        // reset
                        changeFlags.addSelectedKey(purAnswer2d.getKey());
                    }
                    purAnswer2d.copyReplyFrom(replyDef);
                }
            }
        }
    }

    @Override
    public final boolean isMultiple() {

        return true;
    }

    @Override
    public final void removeAnswer(short answerId2, String answerCode2) throws Exception {

        removeAnswer2(answerId2, answerCode2);
    }

    @Override
    public final void refreshScreen() {

        refreshAllAnswers(false);
    }

    @Override
    public final void prepareScreen() {

        // no action
    }

    @Override
    protected final PreparedReply createAnswer(Answer answer2) {

        // the low 7 bits hold the answer type
        byte answerType = answer2.getAttributeType();
        // Keeps only the low 7 bits: 0x85 becomes 0x05, while a value below 0x80 is used
        // unchanged.
        if ((answerType & ~0x7f) == 0) {
            answerType = answer2.getAttributeType();
        } else {
            answerType = (byte) (answer2.getAttributeType() & 0x7f);
        }

        // Every branch returns wrapAnswer(answer2), so the answer type does not change the result.
        if (AnswerTypes.isPinType(answerType)) {
            return wrapAnswer(answer2);
        } else if(AnswerTypes.isPinType(answerType)) {
            return wrapAnswer(answer2);
        } else {
            return wrapAnswer(answer2);
        }
    }
    
    /**
     * returns all answers of interest; in route mode, pins that are part of a
     * route are reported as errors and the remaining answers are sorted
     */
    @Override
    public final PreparedAnswer[][] groupAnswersByType(Enumeration answerKeys) {

        // Groups answers with filter code 34, the same code setAnswersEditable reads as the route
        // description. Only group 1 is reworked below.
        PreparedAnswer[][] answerHolder = groupAnswersByType(answerKeys, new short[] { 34 });

        if (isShowRoute()) {
            PreparedAnswer[] draggablePins = answerHolder[1];
            Vector allowedAnswers = new Vector();
            for (int i = 0; i < draggablePins.length; i++) {
                PreparedAnswer answer = draggablePins[i];
                // In route mode, an enabled pin is reported to the error handler with code 279 and
                // left out. All other answers are kept.
                if (AnswerTypes.isPinType(answer.answerCode)
                        && ConstraintValidator.isEnabledItem(StringUtils2.applyReplacements(textsByKey, answer.answerText))) {
                	ZenlaroException error = new ZenlaroException((short) 279,
                            "Answers in the map screen defined as draggable pin may not be defined as part of a route. (answerKey="+(int) answer.answerId+" clientKey="+answer.clientKey+" answerText="+StringUtils2.applyReplacements(textsByKey, answer.answerText), (byte) 2);
                    clientContext.errorHandler.onError(error);
                } else {
                    allowedAnswers.add(answer);
                }
            }

            draggablePins = PreparedAnswer.fromVector(allowedAnswers);
            // The kept answers are sorted before they replace group 1.
            QuickSorter.sort(draggablePins);
            answerHolder[1] = draggablePins;
        }
        return answerHolder;
    }

    /**
     * text must be non-null. A text without the separator gives an empty array rather than null,
     * so callers test length: '48.1,11.5' split on ':' gives {}.
     */
    private static String[] splitOnSeparator(String text, String separator) {

        String[] answers = null;
        if (text.contains(separator)) {
        	answers = StringUtils2.split(text, separator);
        }

        if (answers == null) {
            answers = new String[] {};
        }
        return answers;
    }

    /**
     * Picks ':' only when splitting on it yields parts, which needs a colon in the text. Otherwise
     * it picks ','. For example '48.1:11.5' gives ':' and '48.1,11.5' gives ','.
     */
    private static String separatorFor(String replyText) {
        String[] answers = splitOnSeparator(replyText, ":");
        String separator = answers.length > 0 ? ":" : ",";
        return separator;
    }

    private static double[] parseCoordinates(String replyOrAnswerText) throws IllegalArgumentException {
        if (!StringUtils2.isBlank(replyOrAnswerText)) {
            if (StringUtils2.countChar(replyOrAnswerText, '\u00a4') > 0) {
                String[] answerText = StringUtils2.split(replyOrAnswerText, "\u00a4");
                if (answerText != null && answerText.length >= 2) {
                    replyOrAnswerText = answerText[1];
                } else {
                    throw new IllegalArgumentException("Invalid answerText for map pin answerText="
                            + replyOrAnswerText);
                }
            }

            // coordinates (<latitude:longitude> or <latitude,longitude>)
            String coordinates = extractCoordinateText(replyOrAnswerText);
            // The separator is chosen from the whole text, not from the extracted coordinate part.
            String separator = separatorFor(replyOrAnswerText);
            String[] coordinate = splitOnSeparator(coordinates, separator);
            // expect 2 elements
            if (coordinate != null && coordinate.length == 2) {
                try {
                    double latitude = Double.parseDouble(coordinate[0]);
                    double longitude = Double.parseDouble(coordinate[1]);
                    return new double[] { latitude, longitude };
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * A single part is returned whole. With two or more parts the second is taken, so parts
     * {label, '48.1,11.5', colour} give '48.1,11.5'. A blank text or an empty split throws.
     */
    private static String extractCoordinateText(String replyText) throws IllegalArgumentException {
        if (!StringUtils2.isBlank(replyText)) {

            String[] parts = StringUtils2.split(replyText, "\u00a4");
            if (parts != null) {
                if (parts.length == 1) {
                    return parts[0];
                }
                if (parts.length >= 2) {
                    return parts[1];
                }
            }
        }
        throw new IllegalArgumentException("Could not parse coordinates from answerText=" + replyText);
    }

    /**
     * Returns the coordinates of the answer, or {0, 0} if none can be parsed.
     */
    public static double[] getCoordinates(PreparedAnswer answer, Hashtable textsByKey) {

        // Reply text is tried first, and only for pin codes. Then the answer text after textsByKey
        // replacements is tried. The {0, 0} fallback is the value setAnswersEditable treats as
        // having no position.
        if (answer != null) {
            if (AnswerTypes.isPinType(answer.answerCode)) {
                try {
                    double[] answerCoordinates = parseCoordinates(StringUtils2.toStringOrEmpty((Object) answer.replyText));
                    return answerCoordinates;
                } catch (IllegalArgumentException e) {
                    // continue
                }
            }

            try {
                double[] answerCoordinates = parseCoordinates(StringUtils2.applyReplacements(textsByKey, answer.answerText));
                return answerCoordinates;
            } catch (IllegalArgumentException e) {
                // invalid for pin display
            }
        }
        return new double[] { 0, 0 };
    }

    // **** map protocol

    @Override
    public final String getCoordinateSeparator(int idx) {

        // Defaults to ',' when no answer is at idx. Otherwise the separator is chosen from the
        // coordinate part of the replaced answer text. Unlike getCoordinates, a blank answer text
        // makes extractCoordinateText throw out of this method.
        String separator = ",";
        PreparedAnswer answer = answers.getAnswerAt(idx);
        if (answer != null) {
            String answerText = StringUtils2.applyReplacements(textsByKey, answer.answerText);
            String coordinates = extractCoordinateText(answerText);
            separator = separatorFor(coordinates);
        }
        return separator;
    }
    
    @Override
    public final int getMarkerCount() {
        // The count comes from multiAnswers, while the marker getters look up each index through
        // getAnswerAt.
        return answers.multiAnswers.length;
    }

    @Override
    public final PreparedAnswer getMarkerAnswer(int idx) {
        return answers.getAnswerAt(idx);
    }

    @Override
    public final String getClientKey(int idx) {
        // Requires an answer at idx, as the result is dereferenced without a check.
        return answers.getAnswerAt(idx).getClientKey();
    }

    @Override
    public final double getMarkerLatitude(int idx) {

        // Each call parses the text anew, and an unparsable answer gives 0 for both latitude and
        // longitude.
        return getCoordinates(answers.getAnswerAt(idx), textsByKey)[0];
    }

    @Override
    public final double getMarkerLongitude(int idx) {

        return getCoordinates(answers.getAnswerAt(idx), textsByKey)[1];
    }

    @Override
    public final boolean isPinAnswer(int idx) {

        // A pin counts only while it is selected. An unselected pin can still pass
        // isMarkerDraggable.
        byte listAnswerCode = getAnswerConstraint(idx);
        return AnswerTypes.isPinType(listAnswerCode)
                && isAnswerSelected(idx);
    }

    @Override
    public final String getMapType() {

        return routeState.routeType;
    }

    @Override
    public final int getMarkerColor(int idx) {

        String[] answerText2 = ObjectCodec.split(getAnswerText(idx), "\u00a4");
        return answerText2.length < 3 ? clientContext.customization.options.getInt(9) : ColorUtils
                .parseColorOrDefault(answerText2[2], clientContext.customization.options.getInt(9));
    }

    @Override
    public final Route2 getRoute() {

        return routeDisplay;
    }

    @Override
    public final String getTravelMode() {

        return routeState.travelMode;
    }

    /**
     * @param idx
     * @return answerText at idx
     */
    @Override
    public final String getMarkerTitle(int idx) {

        return answers.getTextValue(0, idx);
    }

    /**
     * @return route is active
     */
    @Override
    public final boolean isShowMyLocation() {

        return routeState.isActive;
    }

    /** Dragged markers report their position when they are draggable. */
    @Override
    public final boolean isMarkerEditable(int idx) {

        return isMarkerDraggable(idx);
    }

    @Override
    public final Color2 getMarkerTextColor(int idx) {

        return getAnswerLayout(idx);
    }

    @Override
    public final Object getMarkerImage(int idx) {

        return getAnswerImage(idx);
    }

    /** A marker's info window reports to this screen's index. */
    @Override
    public final int getClickEventType() {

        return getPadding();
    }

    @Override
    public final void loadQuestion() {

        // prepare must run first, because setAnswersEditable reads the prepared answers and the
        // code 34 answer to build the route.
        prepare();
        // The route info, my-location flag and selection are read by the map view from here on.
        setAnswersEditable(true);
    }

    /**
     * @param idx
     * @return is draggable pin at idx
     */
    @Override
    public final boolean isMarkerDraggable(int idx) {

        // An enabled answer text is required. A pin that is not selected can still be draggable,
        // and this same test picks route waypoints.
        return !isPinAnswer(idx) && ConstraintValidator.isEnabledItem(StringUtils2.applyReplacements(textsByKey, getAnswerText(idx)));
    }

    /**
     * @return is route mode
     */
    @Override
    public final boolean isShowRoute() {

        // False until setAnswersEditable has parsed a ROUTE description and found two or more
        // waypoints. Once routeReady is set, it stays true for this instance.
        return routeState.isRoute && routeReady;
    }

    @Override
    final public void setAnswersEditable(boolean editable) {

        // initialize route related data
        // parse route info answer
        PreparedAnswer routeInfoAnswer = answers.findByCode((byte) 34);
        // An answer with code 34 must exist. This line sits outside the try, so its failure is not
        // absorbed by the reset below.
        String routeInfo = StringUtils2.applyReplacements(textsByKey, routeInfoAnswer.answerText);
        try {
            // route info: ROUTE;<route type>;ACTIVE;<travel mode>
            MapRouteState parsedState = routeState;
            // parsedState is routeState itself, so fields are written in place. For example
            // 'ROUTE;SATELLITE' gives isRoute true, routeType SATELLITE, isActive false and
            // travelMode driving.
            String[] routeInfoParts = ObjectCodec.split(routeInfo, ";");
            // An empty split leaves all four fields as they were from earlier calls.
            if (routeInfoParts.length != 0) {
                if (routeInfoParts.length > 0) {
                    parsedState.isRoute = routeInfoParts[0].equals("ROUTE");
                } else {
                    parsedState.isRoute = false;
                }
                if (routeInfoParts.length >= 2) {
                    parsedState.routeType = routeInfoParts[1];
                } else {
                    parsedState.routeType = "STANDARD";
                }
                if (routeInfoParts.length >= 3) {
                    parsedState.isActive = routeInfoParts[2].equals("ACTIVE");
                } else {
                    parsedState.isActive = false;
                }
                if (routeInfoParts.length >= 4) {
                    parsedState.travelMode = routeInfoParts[3];
                } else {
                    parsedState.travelMode = "driving";
                }
            }

            if (routeState.isRoute) {
                Waypoint[] waypoints;

                if (routeState.isRoute) {
                    int numElements = getAnswerCount();

                    // Create temporary vector, at this point, we don't know
                    // the amount of valid waypoints.
                    Vector tmpWaypoints = new Vector();

                    // Each index is read through the marker getters, so positions come from reply
                    // text first and answer text second.
                    for (int i = 0; i < numElements; i++) {
                        double lat, lng;
                        lat = getMarkerLatitude(i);
                        lng = getMarkerLongitude(i);

                        // For pin-routes we will only take waypoints that are draggable.
                        // also we cannot calculate a waypoint route from coordinates that are (0,0);
                        // in this case, the point is ignored
                        if (isMarkerDraggable(i) && (lat != 0) && (lng != 0)) {
                            // Build a new waypoint
                            Waypoint wp = new Waypoint(lat, lng);
                            tmpWaypoints.add(wp);
                        }
                    }

                    // Create waypoints array with actual size
                    waypoints = new Waypoint[tmpWaypoints.size()];
                    // Copy elements of tmpWaypoints to final result array.
                    for (int i = 0; i < waypoints.length; i++) {
                        waypoints[i] = (Waypoint) tmpWaypoints.get(i);
                    }
                } else {
                    waypoints = new Waypoint[0];
                }

                // With zero or one waypoint no route is fetched, and routeDisplay keeps whatever
                // value it had before.
                if (waypoints.length >= 2) {
                    routeReady = true;
                    ArrayList waypointScope = new ArrayList();
                    for (int i = 0; i < waypoints.length; i++) {
                        waypointScope.add(waypoints[i]);
                    }
                    // Waypoints keep answer order and use the parsed travel mode. routeReady is
                    // already true here, so if fetchRoute throws, the catch resets routeState but
                    // routeReady stays set.
                    routeDisplay = RouteUtils.fetchRoute(waypointScope, routeState.travelMode, clientContext);
                }
            } else {
                routeDisplay = null;
            }
        } catch (Exception e) {
            // Resetting makes isRoute false, so isShowRoute reports false after any failure in
            // parsing or fetching.
            routeState = new MapRouteState();
        }
        
        // With no selection, the code 34 answer becomes the selection.
        if (selection == null) {
            PreparedAnswer cancellableAnswer = answers.findByCode((byte) 34);
            selection = new NavigationAnswer(cancellableAnswer, false);
        }
    }

    @Override
    public final boolean hasPendingSelection() {

        return false;
    }

    @Override
    public final void applyAnswer(PreparedAnswer answer2, PreparedReply replyDef) {
        byte answerCode = answer2.answerCode;
        // A pin takes the reply's coordinates (a dragged marker); multi-select answers keep their
        // mark. Only the other answers are unmarked.
        if (AnswerTypes.isPinType(answerCode)) {
            applyAnswerData(answer2, replyDef);
        } else if (AnswerTypes.isMultiSelectType(answerCode)) {

        } else {
            AnswerTypes.markAnswer(answer2, false);
        }
    }

    @Override
    public final boolean isNavigable() {

        return hasSelectedAnswer();
    }

    @Override
    public final PreparedAnswer getCurrentSelection() {

        return getSelectedAnswer();
    }

    @Override
    public final PreparedReply[] getAnswerArray() {
        // The first selected reply, if any, comes first, followed by every pin-code answer from
        // answers.getAll, whether selected or not.
        Vector result = new Vector();
        PreparedReply[] selectedAnswers = getSelectedAnswers();
        if (selectedAnswers.length != 0) {
            result.add(selectedAnswers[0]);
        }
        PreparedAnswer[] completeAnswers = answers.getAll();

        for (PreparedAnswer answer : completeAnswers) {
            if (AnswerTypes.isPinType(answer.answerCode)) {
                result.addElement(answer);
            }
        }
        return PreparedReply.toArray(result);
    }

    @Override
    public final boolean isSingleAnswer() {

        return false;
    }

    @Override
    public final boolean hasAnswers() {

        return false;
    }

    @Override
    public final boolean hasDefaultAnswer() {

        return false;
    }
    

}
