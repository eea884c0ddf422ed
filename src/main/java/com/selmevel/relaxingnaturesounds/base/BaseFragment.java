package com.selmevel.relaxingnaturesounds.base;

import androidx.fragment.app.Fragment;

import java.util.Observer;

/**
 * Common base of the app's fragments. Each one observes the app's observables through update.
 */
public abstract class BaseFragment extends Fragment implements Observer {
}
