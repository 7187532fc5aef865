package com.valrevio.common.base;

/**
 * Fragment with its page from getLayoutId(), kept in rootView; see the fragment base it extends
 * for the order of its set-up steps.
 */
public class BaseFragment extends com.valrevio.kdtk.fragment.BaseFragment {
}
