package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.Date;
import java.util.Locale;

public class MyUtils {

    private static MyUtils mInstance;

    /**
     * The search form of every character below this bound, worked out once: lower case, without
     * accents or diaeresis, final sigma as sigma. It covers Latin, Greek and extended Greek.
     */
    private static final int SEARCH_TABLE_SIZE = 0x2000;
    private static final char[] searchTable = new char[SEARCH_TABLE_SIZE];

    static {
        for (int c = 0; c < SEARCH_TABLE_SIZE; c++) {
            searchTable[c] = toSearchChar((char) c);
        }
    }

    public MyUtils() {
    }

    public static MyUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyUtils();
        }
        return mInstance;
    }

    /**
     * True when the device language is not Greek; the app then shows the English texts.
     */
    public static boolean isNotGreek() {
        return !"el".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * The index of the n-th (1-based) occurrence of sub in str, or -1 when str holds fewer.
     */
    public static int nthOccurrence(String str, String sub, int n) {
        int pos = str.indexOf(sub);
        while (--n > 0 && pos != -1) {
            pos = str.indexOf(sub, pos + sub.length());
        }
        return pos;
    }

    /**
     * Tints the icon of every item of the menu with the color.
     */
    public static void fillColorMenu(Menu menu, int color) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(filter);
                item.setIcon(icon);
            }
        }
    }

    /**
     * Tints the compound drawables of the view with the color; a drawable set later is not
     * tinted, so callers call this again after changing one.
     */
    public static void fillColorViewItem(TextView view, int color) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active connection is mobile data (so big downloads ask first).
     */
    public boolean isMobileInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return null;
        return cm.getActiveNetworkInfo();
    }

    public boolean isGps_enabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isMobileLocation_enabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Draws the view, at its own measured size, into a new bitmap (used for map marker icons).
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The address lines joined with ", "; without lines, its name, street and locality.
     */
    public String createFormattedAddressFromAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(line);
        }
        if (sb.length() == 0) {
            String[] parts = {address.getFeatureName(), address.getThoroughfare(), address.getLocality()};
            for (String part : parts) {
                if (part == null || part.length() == 0 || sb.indexOf(part) != -1)
                    continue;
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Whether text holds searchString, ignoring case and Greek (or Latin) accents.
     */
    public boolean contains(String text, String searchString) {
        return containsIndex(text, searchString) != -1;
    }

    /**
     * Where searchString starts in text, ignoring case and accents, or -1. Each character is
     * compared through a one-to-one search form, so the index and the length of the match hold
     * for the original text too (callers highlight that range).
     */
    public int containsIndex(String text, String searchString) {
        if (text == null || searchString == null)
            return -1;
        return toSearchForm(text).indexOf(toSearchForm(searchString));
    }

    private static String toSearchForm(String text) {
        char[] chars = new char[text.length()];
        for (int i = 0; i < chars.length; i++) {
            char c = text.charAt(i);
            chars[i] = c < SEARCH_TABLE_SIZE ? searchTable[c] : toSearchChar(c);
        }
        return new String(chars);
    }

    private static char toSearchChar(char c) {
        if (c >= 0x80) {
            // the decomposed form puts the base letter first and its accents after it
            String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            if (decomposed.length() > 0)
                c = decomposed.charAt(0);
        }
        c = Character.toLowerCase(c);
        if (c == '\u03C2') // final sigma
            c = '\u03C3';
        return c;
    }

    public double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The current time in the device's time format (12 or 24 hour, as the system is set).
     */
    public String getCurDateAsSystem(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }
}
