package com.quavidex.btsmartsweeper.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base for the app's fragments; it adds no behaviour.
 */
public class BaseFragment extends Fragment {
}
