package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.util.IRunnableWith;

import org.json.JSONObject;

/**
 * A provider that runs actions asked for by web content, answering with a JavaScript value.
 */
public interface ThirdPartyScriptActionHandler {
    /** @return true when the action was accepted; resultCallback then gets the result */
    boolean runScriptAction(JSONObject params, IRunnableWith<String> resultCallback);
}
