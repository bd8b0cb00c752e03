package androidx.core.app;

/**
 * A JobIntentService whose work queue survives the SecurityException that completing an already
 * finished job can throw: such a dequeue ends the job's work instead of crashing the service.
 */
public abstract class PPSafeJobIntentService extends JobIntentService {
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            // A null dequeue tells the queue there is no more work, so the job ends instead of
            // crashing.
            return null;
        }
    }
}
