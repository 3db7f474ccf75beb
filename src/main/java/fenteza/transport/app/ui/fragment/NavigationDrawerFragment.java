package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenteza.transport.app.adapter.NavigationDrawerAdapter;
import fenteza.transport.app.application.ApplicationController;

/**
 * The navigation drawer: a list of the app's sections (R.array.left_menu). A tap, or selectItem,
 * closes the drawer and tells the activity the position. Without reminders their row is left out
 * and the rows after it move up by one; the activity maps those positions back.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Index of the reminders row in R.array.left_menu.
     */
    private static final int REMINDERS_ROW = 7;

    /**
     * The titles of the rows shown, in list order.
     */
    public String[] left_menu;

    private NavigationDrawerCallbacks mCallbacks;
    private NavigationDrawerAdapter mAdapter;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assignLeftMenu();
        // The home screen shows first.
        selectItem(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the action bar's home button open and close the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        if (left_menu == null)
            assignLeftMenu();
        mAdapter = new NavigationDrawerAdapter(getActivity(),
                android.R.layout.simple_list_item_activated_1, left_menu);
        mDrawerListView.setAdapter(mAdapter);
        markSelected(mCurrentSelectedPosition);
        return mDrawerListView;
    }

    /**
     * Loads the drawer titles, leaving out the reminders row when reminders are off.
     */
    public void assignLeftMenu() {
        String[] all = getResources().getStringArray(R.array.left_menu);
        if (ApplicationController.isReminderEnabled) {
            left_menu = all;
        } else {
            List<String> shown = new ArrayList<String>(Arrays.asList(all));
            shown.remove(REMINDERS_ROW);
            left_menu = shown.toArray(new String[shown.size()]);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Marks the position in the list, closes the drawer and passes the position to the activity.
     * Positions past the list (search results, news) leave no row marked.
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        markSelected(position);
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    private void markSelected(int position) {
        if (mDrawerListView == null || mAdapter == null)
            return;
        if (position >= 0 && position < mAdapter.getCount()) {
            mAdapter.setSelectedItem(position);
            mDrawerListView.setItemChecked(position, true);
        } else {
            mAdapter.setSelectedItem(-100);
            mDrawerListView.clearChoices();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null
                && mFragmentContainerView != null) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
