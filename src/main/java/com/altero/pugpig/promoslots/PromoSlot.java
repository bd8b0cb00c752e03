package com.altero.pugpig.promoslots;

import java.net.URL;

/** A promotion shown in the shell: its identifier and the link it opens. */
public class PromoSlot {
    private final String identifier;
    private final URL link;

    /**
     * Neither value is checked for null.
     */
    public PromoSlot(String identifier, URL link) {
        this.identifier = identifier;
        this.link = link;
    }

    public String identifier() {
        return identifier;
    }

    public URL link() {
        return link;
    }
}
