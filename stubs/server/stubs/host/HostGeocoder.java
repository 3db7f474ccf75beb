// The device's geocoder service, as the host plays it here: Robolectric's own Geocoder answers
// neither the bounded name search nor a new Geocoder's reverse lookup. It answers both from the
// addresses a test gives it (add), by name and by distance. Use: @Config(shadows = HostGeocoder.class).
package stubs.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class HostGeocoder {

    private static final List<Address> addresses = new ArrayList<>();

    private static volatile Thread lastLookupThread;

    /** The service knows this address until the test ends. */
    public static Address add(String line, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        addresses.add(a);
        return a;
    }

    /** Test-facing: the thread the last reverse lookup (getFromLocation) ran on. */
    public static Thread lastLookupThread() {
        return lastLookupThread;
    }

    @Resetter
    public static void clear() {
        addresses.clear();
        lastLookupThread = null;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocationName(String name, int max, double lat1, double lng1, double lat2, double lng2,
                                       Geocoder.GeocodeListener listener) {
        List<Address> out = new ArrayList<>();
        for (Address a : addresses)
            if (out.size() < max && a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
                out.add(a);
        listener.onGeocode(out);
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        lastLookupThread = Thread.currentThread();
        List<Address> out = new ArrayList<>(addresses);
        out.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
        return out.subList(0, Math.min(max, out.size()));
    }
}
