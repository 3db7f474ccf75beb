/*
 * Fetches a Cloud Messaging registration token for the sender ID held in the app's string
 * resources; the call does network work and throws IOException on failure.
 */
package utils;

import adep.mobile.transport.R;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GCMUtils {

    public static String getToken(Context context) throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        return instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }
}
