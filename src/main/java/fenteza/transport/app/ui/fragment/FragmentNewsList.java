/*
 * Shows a list of news items fetched from a web API and opens a sliding panel with one item's full
 * text when a row is tapped. onCreateView checks the network: with none it shows a long-lived card
 * toast and asks the host activity to switch to section 0, and otherwise setup wires the panel,
 * starts the host's progress bar and queues a request whose JSON array fills web_news before
 * setupAdapter binds it. Tapping a row stores it in selected_new, and web_getNewDetail either
 * reuses its cached content or fetches it before setupNewAdapter renders it as HTML. Both requests
 * are tagged with their method's name so that onDestroyView can cancel them.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.paging.listview.PagingListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterNews;
import fenteza.transport.app.model.News;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;

import utils.FirebaseAnalyticsHelper;
import utils.GZipRequest;
import utils.MyUtils;

public class FragmentNewsList extends Fragment {

    private String TAG = this.getClass().getSimpleName();
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View rootView;
    public Menu menu;

    private PagingListView ListViewFavoriteStops;
    private ListView newsListView;
    private String[] ListNames;
    private String[] ListDescs;
    private TypedArray ListIcons;
    private Button favorites_button;
    private TextView news_content;
    /**
     * Rows from the list response in server order. Item clicks index into this same list by
     * position, because the adapter is built directly on it.
     */
    private List<News> web_news;

    private AdapterNews AdapterListViewNews;
    public SlidingUpPanelLayout newsSlidingLayer;
    private Handler mHandler = new Handler();
    private int requestCount = 0;
    /**
     * The row tapped last. web_getNewDetail fills its content and summary in place, so reopening
     * the same row sends no second request.
     */
    private News selected_new;
    /**
     * Set in onCreateView from getActivity(). The panel listener and both response callbacks reach
     * the progress bar and changeFragment through it.
     */
    public ActivityHome parent;

    public FragmentNewsList() {

    }

    /**
     * Create instances through this factory, because onAttach reads the section number back from
     * these arguments.
     */
    public static FragmentNewsList newInstance(int sectionNumber) {
        FragmentNewsList fragment = new FragmentNewsList();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields survive a configuration change, but the view is still rebuilt, so onCreateView
        // runs setup and loads the list again.
        setRetainInstance(true);
        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~News");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_newslist, container, false);
        parent = (ActivityHome) getActivity();

        // With no network no request is sent. The card toast stays until swiped away or cancelled
        // by onMyBackPressed, and the host moves to section 0.
        if (!MyUtils.getInstance(parent).isNetworkAvailable(parent)) {
            SuperCardToast superCardToast = new SuperCardToast(parent, SuperToast.Type.BUTTON);
            superCardToast.setDuration(600000); // 10 min
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "");
            superCardToast.show();
            parent.changeFragment(0);
        } else {
            setup(); // setup ui and load the news list
        }

        return rootView;
    }

    public void setup() {

        newsListView = (ListView) rootView.findViewById(R.id.PageList);
        news_content = (TextView) rootView.findViewById(R.id.news_content);

        newsSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // Only collapsing matters here: it stops the host's progress bar. The other callbacks log
        // or do nothing.
        newsSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelCollapsed(View view) {
                parent.progressBar.progressiveStop();
            }

            @Override
            public void onPanelExpanded(View view) {
            }

            @Override
            public void onPanelAnchored(View view) {
                Log.d(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG, "onPanelHidden");
            }
        });

        // Started here and stopped in setupAdapter on both the success path and the error path.
        parent.progressBar.progressiveStart();
        web_news = new ArrayList<>(); // new list

        // Language code is "en" when isNotGreek returns true, otherwise "el".
        String url = Api.getNewsListURL(MyUtils.isNotGreek() ? "en" : "el");
        GZipRequest mStringRequest = new GZipRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response is: " + response);
                Log.d(TAG, "end");

                try {
                    // Each element needs an int n_code, a string n_title and a long n_date_added.
                    // Content and summary stay unset until web_getNewDetail. For example, a
                    // response of "[]" leaves web_news empty, so setupAdapter shows no_news and
                    // returns to section 0.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        News n = new News();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        n.setN_code(jsonObject.getInt("n_code"));
                        n.setN_title(jsonObject.getString("n_title"));
                        n.setN_date_added(jsonObject.getLong("n_date_added"));

                        web_news.add(n);
                    }
                    setupAdapter(true);
                } catch (Throwable t) {
                    setupAdapter(true);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());
                setupAdapter(false);
            }
        });

        // Index 1 of the stack trace is the enclosing method, so the tag is "setup", the name
        // onDestroyView cancels by.
        mStringRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(mStringRequest);

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                News item = web_news.get(position);
                selected_new = item;

                FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~News");

                web_getNewDetail();
            }

        });

    }

    /**
     * A true status means a response arrived; false means the request itself failed. Every branch
     * stops the progress bar started in setup.
     */
    private void setupAdapter(boolean status) {
        parent.progressBar.progressiveStop();

        if (status) {
            if (web_news.size() > 0) {
                // The adapter shares web_news, so a tapped position maps straight to its News
                // item.
                newsListView.setAdapter(new AdapterNews(getActivity().getApplicationContext(), R.layout.row_news, web_news));
            } else {
                Toast.makeText(getActivity(), R.string.no_news, Toast.LENGTH_SHORT).show();
                parent.changeFragment(0);
            }
        } else {
            somethingWentWrong();
            parent.progressBar.progressiveStop();
            parent.changeFragment(0);
        }
    }

    public void somethingWentWrong() {
        Toast.makeText(getActivity(), R.string.no_news, Toast.LENGTH_SHORT).show();
    }

    public void web_getNewDetail() {

        parent.progressBar.progressiveStart();

        // Both values are set together by a successful detail fetch, so both being non-null means
        // this item was loaded before.
        if (selected_new.getN_content() != null && selected_new.getN_summary() != null) {
            setupNewAdapter(true);
        } else {

            String url = Api.getNews(MyUtils.isNotGreek() ? "en" : "el", selected_new);
            GZipRequest mStringRequest = new GZipRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response is: " + response);
                    Log.d(TAG, "end");

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Each element overwrites the same two fields, so with several elements
                        // the last one wins, and an empty array leaves them unset.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            selected_new.setN_content(jsonObject.getString("n_content"));
                            selected_new.setN_summary(jsonObject.getString("n_summary"));
                        }
                        setupNewAdapter(true);
                    } catch (Throwable t) {
                        setupNewAdapter(false);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "That didn't work!" + error.toString());
                    setupNewAdapter(false);
                }
            });

            mStringRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
            volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(mStringRequest);
        }
    }

    private void setupNewAdapter(boolean status) {

        if (status) {
            newsSlidingLayer.expandPanel();
            // The content is rendered by the inner fromHtml, and string concatenation then turns
            // it into plain text. So the outer call parses the title, the summary and that text,
            // joined by line breaks.
            news_content.setText(Html.fromHtml(
                    selected_new.getN_title() + "<br />" +
                            selected_new.getN_summary() + "<br />" +
                            Html.fromHtml(selected_new.getN_content())

            ));
            // Lets links in the rendered text respond to taps.
            news_content.setMovementMethod(LinkMovementMethod.getInstance());

            parent.progressBar.progressiveStop();
        } else {
            somethingWentWrong();
            parent.progressBar.progressiveStop();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reported to the activity attached now: after a rotation the retained instance is
        // attached to the new activity, while parent still holds the old one until onCreateView.
        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Inflates the fragmenthome menu each time the menu is prepared, tints its items with
        // project_color and keeps the menu in the public field.
        getActivity().getMenuInflater().inflate(R.menu.fragmenthome, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * The first back press collapses an expanded or anchored detail panel; otherwise back returns
     * to section 0. Card toasts, including the no-network one, are cancelled either way.
     */
    public void onMyBackPressed() {
        SuperCardToast.cancelAllSuperCardToasts();
        if (newsSlidingLayer != null && (newsSlidingLayer.isPanelExpanded() || newsSlidingLayer.isPanelAnchored())) {
            newsSlidingLayer.collapsePanel();
        } else {
            parent.changeFragment(0);
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loads still pending for this view are dropped; onCreateView loads the list again.
        volleyRequestSingletton.getInstance(getActivity()).cancel("setup");
        volleyRequestSingletton.getInstance(getActivity()).cancel("web_getNewDetail");
    }

    public void onResume() {
        super.onResume();
    }
}
