/*
 * Maps call layouts to the text codes carried in JSON, with singleVideo as the fallback, and turns
 * a code into a seat count.
 */
package app.listener;

public enum CallType {
    singleVideo("1"),
    groupVideo4Seats("4"),
    groupVideo6Seats("6"),
    groupVideo9Seats("9"),
    audio("audio");

    public String value = "";

    CallType(String value) {
        this.value = value;
    }

    /**
     * Matches each code in turn, ignoring case; null or any unmatched text, such as "3", falls
     * back to singleVideo.
     */
    public static CallType fromValue(String typeValue) {
        if (typeValue != null && typeValue.equalsIgnoreCase(singleVideo.value))
            return singleVideo;
        else if (typeValue != null && typeValue.equalsIgnoreCase(groupVideo4Seats.value))
            return groupVideo4Seats;
        else if (typeValue != null && typeValue.equalsIgnoreCase(groupVideo6Seats.value))
            return groupVideo6Seats;
        else if (typeValue != null && typeValue.equalsIgnoreCase(groupVideo9Seats.value))
            return groupVideo9Seats;
        else if (typeValue != null && typeValue.equalsIgnoreCase(audio.value))
            return audio;
        else
            // default
            return singleVideo;
    }

    /**
     *
     * @return a value between 2 to 9
     */
    public int getSeatCount() {
        // Starts at 2 so that an unparseable code keeps it: "1" is swapped for "2", "4" parses to
        // 4, and "audio" throws and returns 2.
        int seatCount = 2;
        try {
            seatCount = Integer.parseInt(value.equalsIgnoreCase("1") ? "2" : value);
        } catch (Exception e) {}
        return seatCount;
    }
}
