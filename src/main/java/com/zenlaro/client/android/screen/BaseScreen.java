/*
 * Abstract base for Android screens. The constructor inflates the layout unless its id is -1, and
 * keeps the connection, the optional ErrorHandler and the dialog host. Subclasses fill their views
 * in onBind, and user actions leave as integer event ids through the EventHandler given to
 * setController, tagged with screenId. Errors reach the ErrorHandler directly or wrapped in a
 * ZenlaroException. Static helpers read Boolean properties from an Element and ask the main
 * activity for an update.
 */
package com.zenlaro.client.android.screen;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.LifecycleCallback;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.IntPair;

public abstract class BaseScreen implements LifecycleCallback, KeyHandler {
    protected final int layoutId;
    /**
     * Initialized from the ClientProxy singleton when the object is created, before the
     * constructor body runs, so ClientProxy must already be set up.
     */
    protected ValueCodec prefs = ClientProxy.getInstance().textProvider;
    protected final AbstractHandler connection;
    /**
     * Package-private field that defaults to 0 and is sent as the first argument of every
     * dispatch.
     */
    int screenId;
    protected final ErrorHandler listener;
    /**
     * Stays null until setController is called, so postEvent and sendEvent only work after that
     * call.
     */
    protected EventHandler controller;
    protected SideBarListener dialogHost;
    protected View rootView;

    public BaseScreen(int layoutId, Clock context, ErrorHandler listener, SideBarListener dialogHost) {
        this.layoutId = layoutId;
        this.connection = context.config;
        this.listener = listener;
        this.dialogHost = dialogHost;
        // A layoutId of -1 means no layout: rootView stays null, and findView cannot be used on
        // such a screen.
        if ( this.layoutId != -1 ) {
            this.rootView = LayoutInflater.from(ClientProxy.getInstance().host).inflate(layoutId, null);
        }
    }

    protected abstract void onFragmentEvent(ScreenProvider alert, Completable completable);

    /**
     * Property 2 decides the result. TRUE asks the host activity for update 16 and returns. FALSE,
     * a null model or any exception inside the try falls through to navigateBack, which requests
     * 32. Such exceptions include a missing or non-Boolean property and a failure inside
     * onRequestUpdate(16).
     */
    protected static void handleLoginResult(Element model) {
        try {
            boolean autoSync = model != null && ((Boolean)model.getProperty(2)).booleanValue();
            if ( autoSync ) {
                AbstractMainActivity mainActivity =
                    ClientProxy.getInstance().host;
                mainActivity.onRequestUpdate(16);
                return;
            }
        } catch (Exception e) {
            // Intentionally left blank
        }
        navigateBack();
    }

    protected static void navigateBack() {
        AbstractMainActivity mainActivity =
            ClientProxy.getInstance().host;
        mainActivity.onRequestUpdate(32);
    }

    /**
     * Reads property 0 as a Boolean. A null model, a non-Boolean value or any thrown exception
     * yields false, so only a real TRUE returns true.
     */
    protected static boolean isResultOk(Element model) {
        try {
            return model != null && ((Boolean)model.getProperty(0)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    protected View getRootView() {
        return rootView;
    }

    /**
     * Binds this screen's views to the given model.
     * 
     * @param model
     *            the model to display
     */
    protected abstract void onBind(Element model);

    protected abstract void onStop();

    /**
     * Convenience method for creating and sending an event.
     * 
     * @param id
     */
    protected final void sendEvent(int id) {
        postEvent(id, null);
    }

    /**
     * Dispatches through the controller with this screen's screenId; d may be null, as sendEvent
     * passes it.
     */
    protected final void postEvent(int id, Data d) {
        controller.dispatch(screenId, id, d);
    }

    /**
     * Indicates a {@link ZenlaroException}. The Exception is delivered to the listener, if any.
     * 
     * @param error
     */
    protected final void accept(ZenlaroException error) {
        if ( listener != null ) {
            listener.onError(error);
        }
    }

    /**
     * Indicates an Exception. The Exception is wrapped by a {@link ZenlaroException} and delivered
     * to the listener, if any.
     * 
     * @param error
     */
    protected final void reportError(Exception error) {
        // The wrapper carries the short code 0 and the original exception as its payload.
        this.accept(new ZenlaroException((short) 0, (Object) error));
    }

    /*
     * Looks up a view of the given type in the root view by its id.
     */
    protected final <T extends View> T findView(int id, Class<T> t) {
        final View v = rootView.findViewById(id);
        // A missing id and a view of the wrong type both fail at once with a RuntimeException.
        // Subclasses of t pass the isAssignableFrom check, so findView(id, View.class) accepts any
        // view.
        if ( v == null ) {
            throw new RuntimeException("Can't find View with ID " + id);
        } else if ( !t.isAssignableFrom(v.getClass()) ) {
            throw new RuntimeException("The Type of the given Id isn't a " + t.getName());
        }
        // The compiler cannot check this cast, but the isAssignableFrom test above already guards
        // it.
        @SuppressWarnings("unchecked")
        T r = (T)v;
        return r;
    }

    /* package */final void setController(EventHandler controller) {
        this.controller = controller;
    }

    /**
     * Hook for subclasses to provide additional options.
     * 
     * @return options
     */
    protected Data getOptions() {
        return null;
    }

    /** For Testing */
    public void triggerOk() {
        throw new RuntimeException("__test_triggerOKEvent not implemented");
    }

    /** For Testing */
    public void triggerCancel() {
        throw new RuntimeException("__test_triggerOKEvent not implemented");
    }

    // implements LifecycleCallback
    @Override
    public void onReady() {
    }

    @Override
    public boolean onKeyCode(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, posting event 241 with no data; any other key returns
        // false so the caller can handle it.
        switch (keyCode) {
            // Android back key
            case KeyEvent.KEYCODE_BACK:
                postEvent(241, null);
                return true;
        }
        return false;
    }

	public abstract void onSizeChanged(IntPair size);

	public abstract void onBackEnabledChanged(boolean backEnabled);
}
