/*
 * Boolean flag on java.util.Observable; setEnabled marks changes, and observers learn of them
 * through notifyObservers.
 */
package com.zenlaro.client.android;

import java.util.Observable;

public final class ObservableFlag extends Observable {

    public boolean enabled = false;


    public final void setEnabled(
            final boolean newFlag) {
        enabled = newFlag;
        setChanged();
    }

}
