/*
 * Pairs the connectivity check with the matching error dialog. A screen calls isNetworkAvailable
 * before contacting the server and shows getNetworkActiveAlert when the check returns false.
 */
package in.taltanix.manyavarasm.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class NetworkConnectionCheck {

    private Context context;

    public NetworkConnectionCheck(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all, and it counts as offline
        // just like a network that is present but not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returned unshown; the caller shows it.
     */
    public SweetAlertDialog getNetworkActiveAlert() {
        return new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("No internet connection. Please connect and try again.");
    }
}
