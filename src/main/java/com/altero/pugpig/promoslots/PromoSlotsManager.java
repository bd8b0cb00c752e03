/*
 * Keeps the shell's promotions in one shared list, which readers can iterate while slots are added
 * or cleared.
 */
package com.altero.pugpig.promoslots;

import java.util.concurrent.CopyOnWriteArrayList;

/** The promotions the shell currently holds. */
public class PromoSlotsManager {
    private static PromoSlotsManager sharedInstance;

    public final CopyOnWriteArrayList<PromoSlot> promos = new CopyOnWriteArrayList<>();

    public static synchronized PromoSlotsManager sharedInstance() {
        // Created on first call; the synchronized method keeps concurrent first calls to one
        // instance.
        if (sharedInstance == null) sharedInstance = new PromoSlotsManager();
        return sharedInstance;
    }

    public void removeAllPromos() {
        promos.clear();
    }
}
