package network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Holds the system service used to get information about network connectivity
 */
public final class NetworkConnectivity {

    /**
     * Reference to android connectivity manager object
     */
    public final ConnectivityManager connectivityManager;

    /**
     * The manager is looked up once, here, and kept for the whole lifetime of this object.
     */
    public NetworkConnectivity(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
