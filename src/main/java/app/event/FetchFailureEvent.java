package app.event;

/**
 * Posted on the EventBus when a voicemail's content could not be fetched. Id 0 stands for every
 * voicemail that has no content.
 */
public class FetchFailureEvent {
    public final long voicemailId;
    public final long duration;

    public FetchFailureEvent(long voicemailId, long duration) {
        this.voicemailId = voicemailId;
        this.duration = duration;
    }
}
