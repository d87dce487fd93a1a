// Page 2 of the first-start guide (FirstGuideActivity): one guide picture; the last page (Guide03Fragment)
// leads on to login.
package com.talvalor.officetwo.activity.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvalor.officetwo.R;

public class Guide02Fragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the fixed second-page layout with no parent, so the host adds the returned view
		// itself; no arguments or saved state are read, so every instance shows the same page.
		return inflater.inflate(R.layout.fragment_guide_02, null);
	}
}
