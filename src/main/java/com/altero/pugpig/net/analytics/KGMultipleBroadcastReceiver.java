/*
 * Passes each received broadcast on to the other receivers in this app's package. It asks the
 * PackageManager which receivers declared here handle the intent's action, skips itself, creates
 * each of the others by reflection and calls its onReceive directly with the original context and
 * intent.
 */
package com.altero.pugpig.net.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class KGMultipleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The query intent carries only the action and is limited to this package, so only this
        // app's receivers are returned, while each receiver still gets the original intent with
        // its extras.
        Intent intentWithPackage = new Intent(intent.getAction());
        intentWithPackage.setPackage(context.getPackageName());
        List<ResolveInfo> resultsList = context.getPackageManager().queryBroadcastReceivers(intentWithPackage, 0);
        // forward the broadcast to every other receiver in this package that handles the action
        for (ResolveInfo resolveInfo : resultsList) {
            // Skipping this class stops it from creating a copy of itself and forwarding the same
            // broadcast again in an endless loop.
            if (resolveInfo.activityInfo.name.equals(getClass().getName())) {
                continue;
            }
            // newInstance needs a public no-argument constructor; any failure to load, create,
            // cast or run a receiver is printed and the loop goes on to the next receiver.
            try {
                ((BroadcastReceiver)Class.forName(resolveInfo.activityInfo.name).newInstance()).onReceive(context, intent);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            } catch (InstantiationException ex) {
                ex.printStackTrace();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
