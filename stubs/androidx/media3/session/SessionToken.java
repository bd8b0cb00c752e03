// Stand-in for androidx.media3.session.SessionToken (media3 is not served): names the session service a browser connects to.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;

public final class SessionToken {
    private final ComponentName serviceComponent;

    public SessionToken(Context context, ComponentName serviceComponent) {
        if (context == null || serviceComponent == null) {
            throw new NullPointerException("context and serviceComponent are required");
        }
        // Unlike media3, an undeclared service is not refused here.
        this.serviceComponent = serviceComponent;
    }

    /** The service a browser binds to. */
    ComponentName serviceComponent() {
        return serviceComponent;
    }
}
