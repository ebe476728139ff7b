/*
 * Implements the RPC stub that callers on the activity side invoke, forwarding each call to the
 * mhdservice it holds. Most calls set a service field, post a message to the service's handler or
 * go through static mhdservice helpers such as sendPacket. authorize, authorizeExtended and
 * checkAuth all send a packet; they differ in the extra argument, the final "NO" or "YES" flag and
 * the value they return.
 */
package app.chat;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class ServiceCallbacks extends SevRpcStub {
    final mhdservice service;

    ServiceCallbacks(mhdservice s) {
        service = s;
    }

    @Override
    public final void restart() {
        service.handler.sendEmptyMessage(AppConstants.mode04);
    }

    @Override
    public final void notifyEvent(int eventId, String eventData) {
        // eventId 1 sets the shared config value, and 2 sets dataUrl and copies it into
        // ServiceProxy.imageDir; other ids are ignored.
        if (eventId == 1) {
            ServiceProxy.configValue = eventData;
        }
        if (eventId == 2) {
            service.dataUrl = eventData;
            ServiceProxy.imageDir = service.dataUrl;
        }
    }

    @Override
    public final void setToken(String token) {
        service.replyAction = token;
    }

    @Override
    public final void setPortForHost(String host, int port) {
        mhdservice.startRequest(service, host, port);
    }

    @Override
    public final void setOption(String key, boolean enabled) {
        mhdservice.setOption(service, key, enabled);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The value stored in stopping is what isConnected returns.
        service.stopping = enabled;
    }

    @Override
    public final boolean authorize(String opCode, int reqCode, String xml, String label) {
        mhdservice.sendPacket(service, opCode, reqCode, label, "0", "NO");
        return true;
    }

    @Override
    public final boolean authorizeExtended(String opCode, int reqCode, String xml, String label, String arg4) {
        mhdservice.sendPacket(service, opCode, reqCode, label, arg4, "NO");
        // Unlike authorize, this returns false even though the packet is sent.
        return false;
    }

    @Override
    public final byte[] fetchData(String key, String param) {
        byte[] result = null;
        // sf, cs and qx are each checked; any other key returns null. sf ignores param and passes
        // "0".
        if (key.equals("sf")) {
            result = mhdservice.getAreaData(service, "sf", "0");
        }
        if (key.equals("cs")) {
            result = mhdservice.getAreaData(service, "cs", param);
        }
        if (key.equals("qx")) {
            result = mhdservice.getAreaData(service, "qx", param);
        }
        return result;
    }

    @Override
    public final String queryString(String code) {
        return service.getRegionName(code);
    }

    @Override
    public final void reload() { }

    @Override
    public final boolean checkAuth(String opCode, int reqCode, String xml, String label) {
        mhdservice.sendPacket(service, opCode, reqCode, label, "0", "YES");
        return true;
    }

    @Override
    public final void clearSession() {
        service.handler.sendEmptyMessage(10022);
    }

    @Override
    public final void setAccount(String account) {
        service.serverTag = account;
    }

    @Override
    public final void pause() {
        // While finished is false, each call reinitialises the session and starts a new
        // ServiceThread.
        if (!service.finished) {
            mhdservice.initSession(service);
            ServiceThread t = new ServiceThread(service, (byte) 0);
            t.start();
        }
    }

    @Override
    public final boolean isAllowed(String key) {
        return service.isOptionEnabled(key);
    }

    @Override
    public final void shutdown() {
        // Setting manualMode makes the location listener report the next usable fix.
        service.manualMode = true;
    }

    @Override
    public final boolean isConnected() {
        return service.stopping;
    }

    @Override
    public final void stopService() {
        mhdservice.setFinished(service);
    }
}
