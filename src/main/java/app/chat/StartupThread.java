package app.chat;

import app.pub.AppConstants;

/**
 * Loads the region data once the service has started for the first time.
 */
final class StartupThread extends Thread {
    final mhdservice service;

    StartupThread(mhdservice s) {
        service = s;
    }

    @Override
    public final void run() {
        service.loadAssetData();
        // 区域信息加载成功后，查找和地区对话框才可打开
        if (mhdservice.getAreaData(service, "sf", "0") != null) {
            service.prefs.saveSetting(AppConstants.areaKey, "yes");
        }
    }
}
