/*
 * Shared base for the app's fragments; it adds nothing to Fragment.
 */
package com.vallator.dvr;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
