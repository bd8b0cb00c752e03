package com.altero.pugpig.products;

import android.net.Uri;

import com.altero.pugpig.util.Dictionary;

/** A config-named handler of the shell's app command links ("pugpig://<command>"). */
public interface PPCommandUrl {
    /**
     * Takes the handler's parameters from the configuration.
     */
    void initWithParameters(Dictionary parameters);

    /** True when it has handled the link. */
    boolean executeCommand(Uri url);
}
