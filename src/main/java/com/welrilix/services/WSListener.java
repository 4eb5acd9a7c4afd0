/*
 * Receives either the parsed JSON object or an error text, each with the action and tag.
 */
package com.welrilix.services;

import org.json.JSONObject;

public interface WSListener {
    void responseReceived(JSONObject data, String action, Object tag);
    void requestFinishedWithError(String error, String action, Object tag);
}
