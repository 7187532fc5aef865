package com.valrevio.kdtk.ui;

/**
 * Kept by the exercise screen (ExerciseActivity) beside its views; the screen calls nothing of it
 * yet, so it has no members.
 */
public class ExerciseHelper {
}
