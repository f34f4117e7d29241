package com.bridelin.zenlaro.client.manager;

import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.license.LicenseAcceptance;
import com.bridelin.zenlaro.client.license.LicenseRegistry;

/**
 * Hands the screens the platform's licence acceptance and the device and library registry, as
 * the storage context supplies them.
 */
public final class LicenseManager {
    private final StorageContext storage;

    public LicenseManager(StorageContext storage) {
        this.storage = storage;
    }

    public LicenseAcceptance getLicense() {
        return storage.getRingerState();
    }

    public LicenseRegistry getRegistry() {
        return storage.getDeviceInfo();
    }
}
