package com.orange.vvm.analytics;

/**
 * Define an analytics event.
 */
public class AnalyticsEvent {
    /**
     * Public and mutable. The tracker copies these fields straight into the bundle it sends to
     * Firebase.
     */
    public String eventName;
    public String contentType;
    public String itemId;
    public String itemName;
    public String itemCategory;

    /**
     * Creates an analytics event.
     * @param eventName the Firebase event name
     * @param contentType content type of the event
     * @param itemId item id.
     * @param itemName item name.
     * @param itemCategory item category.
     */
    public AnalyticsEvent(String eventName, String contentType, String itemId, String itemName, String itemCategory) {
        super();
        this.eventName = eventName;
        this.contentType = contentType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCategory = itemCategory;
    }

    /**
     * Creates an analytics event with itemName and itemCategory defaulting to "nr".
     * @param eventName the Firebase event name
     * @param contentType content type of the event
     * @param itemId item id.
     */
    public AnalyticsEvent(String eventName,String contentType, String itemId) {
        super();
        this.eventName = eventName;
        this.contentType = contentType;
        this.itemId = itemId;
        // "nr" is the filler also used for unset item fields in view_item events. The
        // five-argument constructor can leave these fields null instead.
        this.itemName = "nr";
        this.itemCategory = "nr";
    }
}
