package com.valrevio.learning.event;

/**
 * Posted when the user has passed a section of a study plan, with the stars (1 to 3) earned; the
 * plan's page marks the section it opened last as passed.
 */
public class RatingEvent {

    private final int rating;

    public RatingEvent(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
