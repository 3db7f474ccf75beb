package fenteza.transport.app.ui.activity.base;

import android.app.Activity;

/**
 * Base of the app's framework activities: the framework Activity with the theme's framework
 * ActionBar (getActionBar()) and framework fragments (getFragmentManager()).
 */
public class BaseActivity extends Activity {
}
