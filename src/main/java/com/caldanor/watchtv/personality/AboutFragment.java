/*
 * Inflates the about page and fills its first text view with the app name followed by the
 * installed version name, which it reads from the PackageManager.
 */
package com.caldanor.watchtv.personality;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.watchtv.R;

/**
 * The "about" page (personality_fragment_about): app name and installed version; the company,
 * contact and tip texts (about_* strings) are static in the layout. Used by AboutActivity and as a
 * pane of PersonalityHDActivity.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personality_fragment_about, container, false);
		// If the lookup fails, this stays empty and the text ends in a bare " V".
		String versionName = "";
		try {
			// getActivity() is non-null here because onCreateView runs only while the fragment is
			// attached.
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.textView1)).setText(getString(R.string.app_name) + " V" + versionName);
		return view;
	}
}
