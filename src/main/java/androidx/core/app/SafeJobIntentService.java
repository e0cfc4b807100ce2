package androidx.core.app;

/**
 * JobIntentService that survives the SecurityException some devices throw from
 * JobParameters.dequeueWork() (a work item already completed or the job already stopped): the
 * failing dequeue ends the work loop instead of crashing the process.
 * It lives in androidx.core.app because dequeueWork() and GenericWorkItem are package-private.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
