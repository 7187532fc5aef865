/*
 * Carries check-in state: an array of boolean check-in flags, a count of days to keep up, and a
 * point total, on top of the fields inherited from BaseDTO.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

public class CheckInDTO extends BaseDTO implements Serializable {
    /**
     * The setter stores the caller's array and the getter returns that same array, so changes made
     * through either reference show through this object.
     */
    private boolean[] checkedIn;
    private int daysToKeepUp;
    private int point;

    public boolean[] getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean[] checkedIn) {
        this.checkedIn = checkedIn;
    }

    public int getDaysToKeepUp() {
        return daysToKeepUp;
    }

    public void setDaysToKeepUp(int daysToKeepUp) {
        this.daysToKeepUp = daysToKeepUp;
    }

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
