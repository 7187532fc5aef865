/*
 * Binds a switch to one flag per user and plan, stored as the string "true" or "false" in the
 * shared store. The static isOnlyLeftShown and setOnlyLeftShown are also read by the catalogue
 * screen, so both screens go through key() for the same entry.
 */
package com.valrevio.learning;

import android.widget.CompoundButton;
import android.widget.Switch;
import android.view.View;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;

/**
 * The settings of a study plan (argument "planId"), kept on the device for the user: whether the
 * plan's catalogue (PlanOverviewFragment) shows only the sections not passed yet.
 */
public class PlanSettingsFragment extends BaseFragment {

    static final String KEY_ONLY_LEFT = "study_plan_only_left_";

    private Switch onlyLeftSwitch;
    private Long planId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_settings;
    }

    @Override
    protected void initView() {
        onlyLeftSwitch = (Switch) rootView.findViewById(R.id.switch_only_left);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        planId = getArguments() == null ? 0L : getArguments().getLong("planId", 0L);
        // The state is set before the listener is attached, so showing the stored value does not
        // write it back.
        onlyLeftSwitch.setChecked(isOnlyLeftShown(planId));
        onlyLeftSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOnlyLeftShown(planId, isChecked);
            }
        });
    }

    static boolean isOnlyLeftShown(Long planId) {
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        // Reads false when the store bean is missing or nothing has been saved under the key.
        return store != null && "true".equals(store.getSharedVal(key(planId)));
    }

    static void setOnlyLeftShown(Long planId, boolean onlyLeft) {
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store != null) {
            // Without the store bean the change is not kept.
            store.putShareVal(key(planId), String.valueOf(onlyLeft));
        }
    }

    private static String key(Long planId) {
        // The key holds the user id and the plan id, for example user 7 and plan 42 give
        // "study_plan_only_left_7_42". Different users on one device therefore keep separate
        // settings.
        return KEY_ONLY_LEFT + UserManager.getInstance().getUserId() + "_" + planId;
    }
}
