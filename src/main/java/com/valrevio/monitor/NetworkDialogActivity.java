/*
 * An activity with two uses, picked by the launch intent. In toast mode it shows a message and
 * closes without drawing anything. Otherwise it shows a dialog with a checkbox and two buttons.
 * The chosen button and the checkbox state are mapped to a prevent mode from 1 to 4 on
 * PreventModeManager, and then the window fades out. The static helpers add FLAG_ACTIVITY_NEW_TASK
 * so that any Context, not only an Activity, can start it.
 */
package com.valrevio.monitor;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;

public class NetworkDialogActivity extends Activity implements View.OnClickListener{

    private CheckBox checkBox;
    private TextView cancelButton, sureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is set to the shadow color so the area around the dialog layout is
        // tinted.
        getWindow().setBackgroundDrawableResource(R.color.shadow);
        // The launch intent goes through the same setup path as a later redelivered intent.
        onNewIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once: the decor view fades to alpha 0 over 200 ms, and finish
        // runs only when the animation ends.
        getWindow().getDecorView().animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {

            }

            @Override public void onAnimationRepeat(Animator animator) {

            }

            @Override public void onAnimationEnd(Animator animator) {
                NetworkDialogActivity.this.finish();
            }

            @Override public void onAnimationCancel(Animator animator) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent().getBooleanExtra("toastMode", false)) {
            // Toast mode returns before the layout is inflated, so the checkbox and button fields
            // stay unset.
            com.valrevio.base.tool.CustomToast.showToast(getIntent().getStringExtra("message"));
            finish();
            return;
        }
        setContentView(R.layout.dialog_network);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        cancelButton = (TextView) findViewById(R.id.cancle_button);
        sureButton = (TextView) findViewById(R.id.sure_button);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == sureButton) {
            // Sure maps to 3 when checked and to 1 when not. Cancel maps to 4 and 2 the same way,
            // so a checked cancel stores 4.
            PreventModeManager.getInstance().setPreventMode(checkBox.isChecked() ? 3 : 1);
        }else if (view == cancelButton) {
            PreventModeManager.getInstance().setPreventMode(checkBox.isChecked() ? 4 : 2);
        }
        // Either button then closes with the same fade as Back.
        onBackPressed();
    }

    public static void showToast(Context context, String string) {
        context.startActivity(new Intent(context, NetworkDialogActivity.class).putExtra("toastMode", true).putExtra("message", string).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showDialog(Context context) {
        context.startActivity(new Intent(context, NetworkDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
