package com.windwolf.fg;

import android.support.v4.app.Fragment;

/**
 * Replacement of the windwolf "fg" FGBaseFragment for this build: a plain support Fragment, the
 * base of BaseFragment.
 */
public class FGBaseFragment extends Fragment {
}
