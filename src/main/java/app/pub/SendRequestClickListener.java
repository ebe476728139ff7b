/*
 * On click, closes the owner's dialog, submits a request carrying the owner's province code under
 * requestCode1014, and records its task id in extraMap. It then saves flags with bit 8 set into
 * the shared user settings and file, and may prompt the user to set an avatar.
 */
package app.pub;

import android.view.View;

import java.util.ArrayList;

final class SendRequestClickListener implements View.OnClickListener {
	final DialogManager owner;

    private final String
        userId;

    private final int
        flags;

    SendRequestClickListener(DialogManager owner, String id, int flags) {
		this.owner = owner;

        userId = id;
		this.flags = flags;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();

        String taskId = Utils.newRequestId();
        ArrayList items = new ArrayList();
        items.add("2");
        items.add(owner.provinceCode);
        String request = Utils.buildRequest("1", "0", userId, "0", "0", userId, "0", taskId, "1", "3", items, ServiceProxy.levelCode, (ArrayList) null);
        ServiceProxy.submitRecord(taskId, AppConstants.requestCode1014, AppConstants.actionChat, request);
        ServiceProxy.extraMap.put(AppConstants.requestCode1014, taskId);

		// OR-ing with 8 sets that bit and keeps the others; for example, flags 5 becomes 13, which
		// is saved as text.
		int i = this.flags | 8;
        ServiceProxy.paramMap.put("p4", owner.provinceCode);
		ServiceProxy.paramMap.put("p28", String.valueOf(i));
        owner.settings.saveUser(ServiceProxy.paramMap);
		this.owner.settings.saveSetting(AppConstants.upsetKey, String.valueOf(i));
        Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
        boolean needAvatar = false;

        if (ServiceProxy.paramMap != null) {
            if (ServiceProxy.paramMap.containsKey("p25")) {
                needAvatar = true;
                String p33 = "0";

                if (ServiceProxy.paramMap.containsKey("p33"))
                    p33 = ServiceProxy.paramMap.get("p33");

                // needAvatar ends up true only when p25 is present and p33 is shorter than six
                // characters; a missing or null p33 counts as "0".
                if (p33 == null)
                    p33 = "0";

                if (p33.length() >= 6)
                    needAvatar = false;
            }
        }

        if (needAvatar)
            owner.showSelectDialog("设置头像", "为方便您找到朋友，请设置您的头像。如果您没有设置头像，系统将不会在用户列表展示您。您发出的信息，得到回复的机会也大大降低。去设置头像", new String[]{"现在设置", "以后再说"});
    }
}
