package org.apache.cordova.zenlaro;

/**
 * A Cordova web view that gives the plugins the client's interpreter, sync and data-access managers
 * and lets them fire the screen's OK and back events.
 */
public interface ZenlaroCordovaWebViewInterface
{
	Object getMELRunner();

	Object getSyncManager();

	Object getDataAccessManager();

	void fireOKEvent();

	void fireBackEvent();
}
