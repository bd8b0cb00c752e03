// Stand-in for androidx.media3.session.MediaSessionService (media3 is not served): a Service whose binder hands the
// controllers of this process the session onGetSession gives them. It posts no notification and does not go to the
// foreground, so it lives while a controller is bound to it.
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class MediaSessionService extends Service {
    public static final String SERVICE_INTERFACE = "androidx.media3.session.MediaSessionService";

    private final SessionBinder binder = new SessionBinder();

    /** The session for this controller, or null to refuse it. */
    @Nullable
    public abstract MediaSession onGetSession(@NonNull MediaSession.ControllerInfo controllerInfo);

    @CallSuper
    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // Unlike media3, a bind with the legacy android.media.browse.MediaBrowserService action
        // gets null here.
        if (SERVICE_INTERFACE.equals(action) || MediaLibraryService.SERVICE_INTERFACE.equals(action)) {
            return binder;
        }
        return null;
    }

    /** The in-process link a MediaBrowser gets when it binds. */
    final class SessionBinder extends Binder {
        @Nullable
        MediaSession getSession(MediaSession.ControllerInfo controllerInfo) {
            return onGetSession(controllerInfo);
        }
    }
}
