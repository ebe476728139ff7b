/*
 * Turns a location fix into an address report while the service is in manual mode. It takes
 * province, city, district and feature name from the first Address it gets for the coordinates,
 * using "0" for a missing district or feature. Only when province and city are both present does
 * it save the coordinates and names, look up the area code, send a 1004 request and broadcast a
 * 1053 "localok" reply. Manual mode is switched off only after such a report, so a fix without
 * enough address data leaves it on for the next one.
 */
package app.chat;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.pub.AppConstants;
import app.pub.Utils;

final class LocationUpdateListener implements LocationListener {
    final mhdservice service;

    LocationUpdateListener(mhdservice s) {
        service = s;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (service.manualMode && location != null) {
            boolean ok = true;
            Double lat = location.getLatitude();
            Double lon = location.getLongitude();
            // Stays null if the call throws, which leads to the all-"0" branch and no report.
            List<Address> addrs = null;

            try {
                addrs = service.locationClient.a(lat, lon);
            } catch (com.amap.mapapi.core.a e) { }

            ArrayList<String> addrInfo = new ArrayList<String>();
            if (addrs != null && !addrs.isEmpty()) {
                Address addr = addrs.get(0);
                String s = addr.getAdminArea();
                if (s != null) { addrInfo.add(s); } else { ok = false; }
                s = addr.getLocality();
                if (s != null) { addrInfo.add(s); } else { ok = false; }
                s = addr.getSubLocality();
                // District and feature name are optional and become "0"; only province and city
                // affect ok.
                if (s != null) { addrInfo.add(s); } else { addrInfo.add("0"); }
                s = addr.getFeatureName();
                if (s != null) { addrInfo.add(s); } else { addrInfo.add("0"); }
            } else {
                ok = false;
                addrInfo.add("0");
                addrInfo.add("0");
                addrInfo.add("0");
                addrInfo.add("0");
            }

            // Province and city are required to report the position
            if (ok) {
                // Two "0" entries, then longitude before latitude, then the area code, fill
                // indexes 4 to 8, giving for example [province, city, district, feature, "0", "0",
                // lon, lat, areaSn].
                addrInfo.add("0");
                addrInfo.add("0");
                addrInfo.add(String.valueOf(lon));
                addrInfo.add(String.valueOf(lat));
                service.prefs.saveSetting(AppConstants.longitudeKey, String.valueOf(lon));
                service.prefs.saveSetting(AppConstants.latitudeKey, String.valueOf(lat));
                service.prefs.saveSetting(AppConstants.mySfKey, addrInfo.get(0));
                service.prefs.saveSetting(AppConstants.myCsKey, addrInfo.get(1));
                // addrInfo.get(2) may be "0" when the district was missing; that value is stored
                // and passed to findCityCode as it is.
                service.prefs.saveSetting(AppConstants.myQxKey, addrInfo.get(2));

                String areaSn = service.findCityCode(addrInfo.get(0), addrInfo.get(1), addrInfo.get(2));
                service.prefs.saveSetting(AppConstants.myAreaSnKey, areaSn);
                addrInfo.add(areaSn);

                String xml = Utils.buildRequest("1", "0", service.userId, "0", "0",
                        service.userId, "0", Utils.newRequestId(),
                        "1", "10", addrInfo, service.sessionToken, null);
                addrInfo.clear();

                // A separate fresh id is used as the packet token, apart from the request id built
                // into the XML.
                String token = Utils.newRequestId();
                mhdservice.sendPacket(service, token, AppConstants.requestCode1004, xml, "0", "NO");
                // Cleared only after a report is sent, so one reported fix ends manual mode until
                // shutdown sets it again.
                service.manualMode = false;

                // The reply uses the same extras that ActionReceiver reads: type, id array and
                // result "OK".
                String[] result = {"localok", "0"};
                Intent reply = new Intent();
                reply.setAction(service.replyAction);
                reply.putExtra(AppConstants.actionType, AppConstants.requestCode1053);
                reply.putExtra(AppConstants.actionId, result);
                reply.putExtra(AppConstants.actionResult, "OK");
                service.sendBroadcast(reply);
            }
        }
    }

    @Override
    public final void onProviderDisabled(String s) { }

    @Override
    public final void onProviderEnabled(String s) { }

    @Override
    public final void onStatusChanged(String s, int n, Bundle info) { }
}
