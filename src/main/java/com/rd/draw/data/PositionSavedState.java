/*
 * Carries three integer positions through a view's saved-state parcel, appending them after the
 * superclass state. A view builds it from its parent's saved state and fills the three values with
 * the setters. Later CREATOR rebuilds an instance from the parcel, and the view reads the values
 * back with the getters. The parcel constructor and writeToParcel must handle the fields in the
 * same order.
 */
package com.rd.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * This class is used by instances of {@link android.view.View} to save their instance state
 * in case of rotation, application is shutdown, etc...
 */
public class PositionSavedState extends View.BaseSavedState {
    /**
     * Android finds this static field by its name, CREATOR, when it unparcels the state, so the
     * field must stay public and keep that name.
     */
    public static final Parcelable.Creator<PositionSavedState> CREATOR =
            new Parcelable.Creator<PositionSavedState>() {
        public PositionSavedState createFromParcel(Parcel in) {
            return new PositionSavedState(in);
        }

        public PositionSavedState[] newArray(int size) {
            return new PositionSavedState[size];
        }
    };
    private int selectedPosition;
    private int selectingPosition;
    private int lastSelectedPosition;

    public PositionSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Reads the superclass state first and then selected, selecting and last selected, in the
     * order writeToParcel writes them; changing the order on one side only would put values into
     * the wrong fields.
     */
    private PositionSavedState(Parcel in) {
        super(in);
        selectedPosition = in.readInt();
        selectingPosition = in.readInt();
        lastSelectedPosition = in.readInt();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public void setSelectingPosition(int selectingPosition) {
        this.selectingPosition = selectingPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass state goes first so that super(in) in the parcel constructor reads it
        // before the three ints.
        super.writeToParcel(out, flags);
        out.writeInt(selectedPosition);
        out.writeInt(selectingPosition);
        out.writeInt(lastSelectedPosition);
    }
}
