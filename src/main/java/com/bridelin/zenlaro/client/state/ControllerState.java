/*
 * Shared event routing for controller states. handleEvent turns event 253, with a keyed payload,
 * and event 100, with a plain payload, into navigation states: either a category view built from a
 * path, or a movelet start that gets a category state as its successor. Every other event, and any
 * payload type the two cases do not recognise, goes to the subclass's dispatchOther. A single name
 * is resolved relative to getArguments, while a String[] or CategoryPath is used as a full path.
 * The colour and paint getters mostly read the session config.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.KeyedData;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.event2.SidebarEventData;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * Base state that opens menu categories and movelets for events 253 and 100
 * and passes all other events to the subclass.
 */
public abstract class ControllerState implements State {

    protected final ManagerFactory session;

    protected ControllerState(ManagerFactory session) {
        this.session = session;
    }

    @Override

    public final State handleEvent(int evt, Data payload) throws Exception {

        switch (evt) {
            // keyed value: movelet index (guarded by the key), category name or category path
            case 253:
                // The cast assumes every event 253 carries KeyedData; any other Data type throws
                // ClassCastException here.
                KeyedData menu = (KeyedData) payload;
                if (menu.value instanceof Integer) {
                    int itemIndex = ((Integer) menu.value).intValue();
                    ControllerStateMainMenuAndCategory resume = new ControllerStateMainMenuAndCategory(session, new CategoryPath(getArguments()));
                    // Both branches of the ConditionalState are the same resume state, so the
                    // successor handed to the movelet start is the current category rebuilt from
                    // getArguments, whichever way the key check goes.
                    return new ControllerStateMenuStartMovelet(session, new ConditionalState(menu.key, resume, resume, session), itemIndex);
                } else if (menu.value instanceof Long) {
                    // A Long is narrowed with a plain cast, so 4294967298L becomes the index 2.
                    int itemIndex = (int) ((Long) menu.value).longValue();
                    ControllerStateMainMenuAndCategory resume = new ControllerStateMainMenuAndCategory(session, new CategoryPath(getArguments()));
                    return new ControllerStateMenuStartMovelet(session, new ConditionalState(menu.key, resume, resume, session), itemIndex);
                } else if (menu.value instanceof String) {
                    // A single name is appended to the current arguments: arguments {"A","B"} and
                    // value "C" give the path {"A","B","C"}.
                    String[] args = getArguments();
                    String[] pathItem = new String[args.length + 1];
                    System.arraycopy(args, 0, pathItem, 0, args.length);
                    pathItem[args.length] = (String) menu.value;
                    return new ControllerStateMainMenuAndCategory(session, new CategoryPath(pathItem));
                } else if (menu.value instanceof String[]) {
                    // The array is used as a full path, not relative to getArguments, and unlike
                    // event 100 it does not go through wrapCounted, so no index check is made.
                    String[] pathItem = (String[]) menu.value;
                    CategoryPath path = new CategoryPath(pathItem);
                    return new ControllerStateMainMenuAndCategory(session, path);
                }
                // Any other value type leaves the switch and reaches dispatchOther below.
                break;
            // plain value: sidebar data, movelet index, category name or category path
            case 100: {
                Object o = payload.getValue();
                if (o instanceof SidebarEventData) {
                    SidebarEventData sidebarData = (SidebarEventData) o;
                    // The subclass is asked first; the sidebar's own category path is used only
                    // when the subclass returns this state.
                    State dryTransition = dispatchOther(evt, payload);
                    return dryTransition != this ? dryTransition : (wrapCounted(sidebarData.sidebarEventData));
                } else if (o instanceof Integer) {
                    int n = ((Integer) o).intValue();
                    // Unlike event 253 there is no key guard: the movelet start is built directly,
                    // with the current category as its successor.
                    return new ControllerStateMenuStartMovelet(session, new ControllerStateMainMenuAndCategory(session, new CategoryPath(getArguments())), n);
                } else if (o instanceof Long) {
                    int n = (int) ((Long) o).longValue();
                    return new ControllerStateMenuStartMovelet(session, new ControllerStateMainMenuAndCategory(session, new CategoryPath(getArguments())), n);
                } else if (o instanceof String) {
                    String[] args = getArguments();
                    String[] pathItem = new String[args.length + 1];
                    System.arraycopy(args, 0, pathItem, 0, args.length);
                    pathItem[args.length] = (String) o;
                    return new ControllerStateMainMenuAndCategory(session, new CategoryPath(pathItem));
                } else if (o instanceof String[]) {
                    String[] pathItem = (String[]) o;
                    CategoryPath path = new CategoryPath(pathItem);
                    // Array and CategoryPath payloads go through wrapCounted, so a path that
                    // carries an index starts the movelet at that index.
                    return wrapCounted(path);
                } else if (o instanceof CategoryPath) {
                    CategoryPath path = (CategoryPath) o;
                    return wrapCounted(path);
                }
                break;
            }
            default:
                break;
        }

        // Reached for events other than 253 and 100, and for payload types that neither case
        // recognises.
        return dispatchOther(evt, payload);
    }

    protected final State wrapCounted(CategoryPath path) {
        // A path without an index only opens its category; with an index, the movelet at
        // path.index is started and the category state is passed as its successor.
        if (!path.hasIndex()) {
            return new ControllerStateMainMenuAndCategory(session, path);
        }
        return new ControllerStateMenuStartMovelet(session, new ControllerStateMainMenuAndCategory(session, path), path.index);
    }

    /**
     * Handles everything the base routing does not; returning this from an event-100 sidebar
     * dispatch makes the caller fall back to the sidebar path.
     */
    protected abstract State dispatchOther(int evt, Data payload) throws Exception;

    public final Color2 getAccentColor() {
        // Unlike the other getters, this colour is computed by RouteFactory from the session
        // instead of being read from config.
        return RouteFactory.newRouteType3(session);
    }

    /**
     * Current category path segments, used as the base for appended names and for index-only
     * selections.
     */
    protected abstract String[] getArguments();

    public final Color2 getShadowColor() {
        return session.config.shadowColor;
    }

    public final Color2 getBorderColor() {
        return session.config.clearColor;
    }

    public final Color2 getLineColor() {
        return session.config.dialogPopupColor;
    }

    public final Paint2 getFillPaint() {
        return session.config.borderPaint;
    }

    public final Paint2 getStrokePaint() {
        return session.config.whitePaint;
    }

}
