package com.valrevio.pointtask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.yt.ytdeep.client.dto.CheckInDTO;

/**
 * Tells the user the check-in of today went through: the points it earned, how many days in a row
 * the user has checked in, and this week's check-ins. The check-in answer comes as the argument
 * ARG_CHECK_IN.
 */
public class CheckInSuccessDialog extends DialogFragment {

    public static final String ARG_CHECK_IN = "checkIn";

    static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckInDTO checkIn = getArguments() == null ? null : (CheckInDTO) getArguments().getSerializable(ARG_CHECK_IN);
        return new AlertDialog.Builder(getActivity())
                .setTitle("签到成功")
                .setMessage(buildMessage(checkIn))
                .setPositiveButton("知道了", null)
                .create();
    }

    /**
     * "+5积分", the days in a row, then the week with a mark for each day checked in.
     */
    static String buildMessage(CheckInDTO checkIn) {
        StringBuilder text = new StringBuilder();
        if (checkIn == null) {
            return text.toString();
        }
        text.append("+").append(checkIn.getPoint()).append("积分");
        if (checkIn.getDaysToKeepUp() > 0) {
            text.append("\n已连续签到").append(checkIn.getDaysToKeepUp()).append("天");
        }
        boolean[] checkedIn = checkIn.getCheckedIn();
        if (checkedIn != null && checkedIn.length > 0) {
            text.append('\n');
            for (int i = 0; i < checkedIn.length && i < WEEK_DAYS.length; i++) {
                if (i > 0) {
                    text.append(' ');
                }
                text.append(WEEK_DAYS[i]).append(checkedIn[i] ? "✓" : "○");
            }
        }
        return text.toString();
    }
}
