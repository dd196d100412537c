package com.quavidex.btsmartsweeper.fragment;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Common base for the app's fragments. The fragments keep their inflated layout and return it
 * again when their view is re-created; the support library wraps each fragment view in a frame of
 * its own, so the kept layout is taken out of that frame when the view is destroyed.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onDestroyView() {
		if (getView() instanceof ViewGroup) {
			((ViewGroup) getView()).removeAllViews();
		}
		super.onDestroyView();
	}
}
