// Stand-in for androidx.media3.session.SessionCommand (media3 is not served): a custom command sent to a session.
package androidx.media3.session;

import android.os.Bundle;

public final class SessionCommand {
    public final String customAction;
    public final Bundle customExtras;

    public SessionCommand(String action, Bundle extras) {
        if (action == null || extras == null) {
            throw new NullPointerException("action and extras are required");
        }
        this.customAction = action;
        this.customExtras = extras;
    }
}
