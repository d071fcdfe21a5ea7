/*
 * Support-library Fragment base giving subclasses a shared Activity field.
 */
package com.tormeria;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	protected Activity context;

}
