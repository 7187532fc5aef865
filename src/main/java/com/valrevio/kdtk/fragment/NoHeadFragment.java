package com.valrevio.kdtk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The book search for a host without a title bar: its search bar has a cancel button that closes
 * the host, or, where the host's intent says "canFinish" false, only clears the words.
 */
public class NoHeadFragment extends SearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        Button cancel = new Button(inflater.getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getIntent().getBooleanExtra("canFinish", true)) {
                    getActivity().finish();
                } else {
                    keywordInput.setText("");
                }
            }
        });
        searchBar.addView(cancel);
        return page;
    }
}
