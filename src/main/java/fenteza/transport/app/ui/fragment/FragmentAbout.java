/*
 * Shows the about screen: the app's version name from the package manager and, 600 ms later, the
 * database version read through MyDatabase. It uses the framework android.app.Fragment and reports
 * its section number to ActivityHome when attached. A Handler owned by the fragment holds the
 * delayed database lookup, which onDestroyView removes.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActivityHome;

import utils.FirebaseAnalyticsHelper;

@SuppressWarnings("ALL")
public class FragmentAbout extends Fragment{

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";


	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentAbout newInstance(int sectionNumber) {
		FragmentAbout fragment = new FragmentAbout();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentAbout() {
	}
	/**
	 * Owned per fragment so that onDestroyView can drop the pending database-version runnable with
	 * removeCallbacksAndMessages(null).
	 */
	private final Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View-About");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);

		String version = null;
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package to read its version name for the "Version:" label.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version = pInfo.versionName;

		TextView versionName = (TextView) rootView.findViewById(R.id.versionName);
		versionName.setText("Version: " + version );

		final TextView databaseVersion = (TextView) rootView.findViewById(R.id.databaseVersion);
		// Shows the database version 600 ms after creation; onDestroyView cancels it if the view
		// goes first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyDatabase db = new MyDatabase(getActivity().getApplicationContext());
				// Opens a MyDatabase before reading the static getDatabaseVersion and closes it
				// afterwards. ".0" is appended, so a version of 3 shows as "Database: v.3.0".
				databaseVersion.setText("Database: v." + MyDatabase.getDatabaseVersion() + ".0" );
				db.close();
			}
		}, 600);

		FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~About");
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Only an ActivityHome host is told the section number. The number is read from the
		// arguments set by newInstance.
		if (activity instanceof ActivityHome)
			((ActivityHome) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}

}
