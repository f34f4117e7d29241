package com.zenlaro.client.android.push;

import com.zenlaro.client.android.database.MoveletNotificationDataAccess;

/**
 * Data access for movelet notifications used in the push context.
 */
public final class PushMoveletDao extends MoveletNotificationDataAccess {
}
