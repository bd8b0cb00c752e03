package com.altero.pugpig.util;

import java.util.UUID;

/** An identity for this installation, made once and kept in the user defaults. */
public class DeviceIdentity {
    public static String deviceIdentity() {
        UserDefaults defaults = new UserDefaults();
        String id = defaults.stringForKey("PPDeviceIdentity");
        if (id == null) {
            // Random, so clearing the user defaults gives the installation a new identity.
            id = UUID.randomUUID().toString();
            defaults.setObject(id, "PPDeviceIdentity");
            defaults.synchronize();
        }
        return id;
    }
}
