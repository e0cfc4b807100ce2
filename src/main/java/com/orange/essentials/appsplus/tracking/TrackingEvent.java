package com.orange.essentials.appsplus.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a tracking event.
 */
public class TrackingEvent {

    /**
     * The fields are public and mutable. equals, hashCode and toString assume all three are
     * non-null.
     */
    public String marker = "";

    public String datetime = "";

    public String mid = "";

    /**
     * To instantiate an object corresponding to a tracking event.
     *
     * @param marker Marker name for the event
     * @param datetime Datetime of the event
     */
    public TrackingEvent(String marker, String datetime) {
        this.marker = marker;
        this.datetime = datetime;
        this.mid = "";
    }

    /**
     * marker and datetime are required, and a missing one throws JSONException. mid is optional
     * and defaults to "".
     */
    public TrackingEvent(JSONObject data) throws JSONException {
        this.marker = data.getString("marker");
        this.datetime = data.getString("datetime");
        try {
            this.mid = data.getString("mid");
        } catch (JSONException e) {
            this.mid = "";
        }
    }

    /**
     * To instantiate an object corresponding to a tracking event with an additional mid property.
     *
     * @param marker Marker name for the event
     * @param datetime Datetime of the event
     * @param mid Custom mid to identify the event
     */
    public TrackingEvent(String marker, String datetime, String mid) {
        this.marker = marker;
        this.datetime = datetime;
        this.mid = mid;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("marker", this.marker);
        data.put("datetime", this.datetime);
        // An empty mid is omitted, so toJson followed by the JSON constructor gives back an equal
        // event.
        if (!this.mid.equals("")) {
            data.put("mid", this.mid);
        }

        return data;
    }

    /**
     * TrackingEvent.equals() override
     *
     * @param obj The object to be compared against
     * @return true if object to be compared is equal to current TrackingEvent object, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TrackingEvent)) {
            return false;
        }

        TrackingEvent te = (TrackingEvent) obj;

        return (this.marker.equals(te.marker)
                && this.datetime.equals(te.datetime)
                && this.mid.equals(te.mid));
    }

    /**
     * TrackingEvent.hashCode() override
     *
     * @return hash code built from marker, datetime and mid
     */
    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, which keeps the equals and hashCode
        // contract. An empty mid and a missing mid hash alike.
        int result = 17;
        result = 31 * result + this.marker.hashCode();
        result = 31 * result + this.datetime.hashCode();
        result = 31 * result + this.mid.hashCode();

        return result;
    }

    /**
     * TrackingEvent.toString() override
     *
     * @return String representation of the TrackingEvent object
     */
    @Override
    public String toString() {
        // For example, marker "open", datetime "t1" and mid "" give "open - t1 - ", with a
        // trailing separator.
        return this.marker.concat(" - ").concat(this.datetime).concat(" - ").concat(this.mid);
    }
}
