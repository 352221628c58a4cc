package com.torvirex.mw_hongbei;

import android.support.v4.app.Fragment;

/**
 * Fragment基类, 由MainTabActivity的FragmentTabHost承载
 */
public class BaseFragment extends Fragment {
}
