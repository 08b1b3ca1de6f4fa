package android.support.v4.app;

// JobIntentService variant that treats a SecurityException while dequeuing work as "no more work".

public abstract class MyJobIntentServiceTestingNotUsed extends JobIntentService {
    @Override
    JobIntentService.GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            // A null return tells the service loop that the queue is empty, so the job finishes
            // instead of crashing.
            return null;
        }
    }

}
