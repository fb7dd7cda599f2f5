package com.obbevik.com.util;

/**
 * Time and progress conversions for the recording player's seek bar, which runs from 0 to 100.
 */
public class Utilities {

    /**
     * "H:MM:SS" when there is at least an hour, otherwise "M:SS": 65000 gives "1:05" and 3723000
     * gives "1:02:03".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long total_seconds = milliseconds / 1000;
        long hours = total_seconds / 3600;
        long minutes = (total_seconds % 3600) / 60;
        long seconds = total_seconds % 60;

        String seconds_text = (seconds < 10 ? "0" : "") + seconds;
        if (hours > 0) {
            String minutes_text = (minutes < 10 ? "0" : "") + minutes;
            return hours + ":" + minutes_text + ":" + seconds_text;
        }
        return minutes + ":" + seconds_text;
    }

    /**
     * Played share in whole percent, compared in whole seconds. A total of 0 gives 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        long current_seconds = currentDuration / 1000;
        long total_seconds = totalDuration / 1000;
        if (total_seconds == 0) {
            return 0;
        }
        return (int) (current_seconds * 100 / total_seconds);
    }

    /**
     * Position in milliseconds for a seek bar value of 0 to 100 within a recording of
     * totalDuration milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
