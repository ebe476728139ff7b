/*
 * Holds the codes shared by screens, the service and the store as compile-time constants, grouped
 * by use. Many names are aliases of another constant, so several names always carry one value.
 * Screens pass their action to ServiceProxy.submit and filter broadcasts on it, handlers switch on
 * the mode and tab numbers, and the store is read with the key strings.
 */
package app.pub;

/**
 * Codes, keys and names shared by the screens, the service and the local store.
 */
public final class AppConstants
{
	// Reply actions: each screen hands its own to ServiceProxy.submit and listens for it.
	public static final String actionMain = "app.chat.main";
	/**
	 * Every field here is a compile-time constant, so Java copies its value into each class that
	 * uses it; after a change those classes must be recompiled too.
	 */
	public static final String actionChat = "app.chat.chat";
	public static final String actionMyChat = "app.chat.mychat";
	public static final String actionMyChatMsg = "app.chat.mychatmsg";
	public static final String actionMsgCenter = "app.chat.msgcenter";
	/**
	 * sjw_weibo submits this action in onResume and registers its receiver for it, so the request
	 * and the reply stay in step only because both read this constant.
	 */
	public static final String actionWeibo = "app.chat.weibo";
	public static final String actionMoreYd = "app.chat.moreyd";
	public static final String actionMyGgg = "app.chat.myggg";
	public static final String actionPage = "app.chat.page";
	public static final String actionFindFriend = "app.chat.findfriend";
	public static final String actionNewYd = "app.chat.newyd";
	public static final String actionSubscribeInfo = "app.chat.subscribeinfo";
	public static final String actionYdpp = "app.chat.ydpp";
	public static final String actionYdppUser = "app.chat.ydppuser";
	public static final String actionCreateYd = "app.chat.createyd";
	public static final String actionMyWglyd = "app.chat.mywglyd";
	public static final String actionFollowList = "app.chat.followlist";
	public static final String actionMorePub = "app.chat.morepub";
	public static final String actionMyBookDown = "app.chat.mybookdown";
	public static final String actionSetYinshen = "app.chat.setyinshen";
	public static final String actionGetLocal = "app.chat.getlocal";
	public static final String actionRemoveHmd = "app.chat.removehmd";
	public static final String actionEdit = "app.chat.edit";
	public static final String actionPhotoList = "app.chat.photolist";
	public static final String actionSendWbPage = "app.chat.sendwbpage";
	public static final String actionPublish = "app.chat.publish";

	// Action argument of the requests that sjw_glyd sends.
	public static final String clubChannel = actionMyWglyd;
	/**
	 * Neither constant is a new string: clubChannel equals actionMyWglyd and chatChannel equals
	 * actionChat, so receivers filtering on those actions get these requests' replies.
	 */
	public static final String chatChannel = actionChat;

	// Extras of a reply broadcast: request code (int), {request id, count}, "OK" or not.
	public static final String actionType = "type";
	/**
	 * Each extra has three names: actionType, extraType and cmdExtra are all "type", and the same
	 * holds for ids and result, so a sender and a receiver that use different names still match.
	 */
	public static final String actionId = "ids";
	public static final String actionResult = "result";
	public static final String extraType = actionType;
	public static final String extraData = actionId;
	public static final String extraResult = actionResult;
	public static final String cmdExtra = actionType;
	public static final String argsExtra = actionId;

	// Request codes; replies and local notices come back under the same code.
	public static final int requestCode1001 = 1001;
	/**
	 * These are named by their own value. The aliases further down reuse them, so a switch on a
	 * reply code cannot list both requestCode1051 and userInfoRequestCode as cases.
	 */
	public static final int requestCode1002 = 1002;
	public static final int requestCode1003 = 1003;
	public static final int requestCode1004 = 1004;
	public static final int requestCode1005 = 1005;
	public static final int requestCode1006 = 1006;
	public static final int requestCode1007 = 1007;
	public static final int requestCode1008 = 1008;
	public static final int requestCode1009 = 1009;
	public static final int requestCode1010 = 1010;
	public static final int requestCode1011 = 1011;
	public static final int requestCode1012 = 1012;
	public static final int requestCode1013 = 1013;
	public static final int requestCode1014 = 1014;
	public static final int requestCode1015 = 1015;
	public static final int requestCode1016 = 1016;
	public static final int requestCode1017 = 1017;
	public static final int requestCode1018 = 1018;
	public static final int requestCode1019 = 1019;
	public static final int requestCode1020 = 1020;
	public static final int requestCode1021 = 1021;
	public static final int requestCode1022 = 1022;
	public static final int requestCode1023 = 1023;
	public static final int requestCode1024 = 1024;
	public static final int requestCode1025 = 1025;
	public static final int requestCode1026 = 1026;
	public static final int requestCode1029 = 1029;
	public static final int requestCode1031 = 1031;
	public static final int requestCode1032 = 1032;
	public static final int requestCode1033 = 1033;
	public static final int requestCode1034 = 1034;
	public static final int requestCode1035 = 1035;
	public static final int requestCode1039 = 1039;
	public static final int requestCode1040 = 1040;
	public static final int requestCode1042 = 1042;
	public static final int requestCode1046 = 1046;
	public static final int requestCode1047 = 1047;
	public static final int requestCode1048 = 1048;
	public static final int requestCode1049 = 1049;
	public static final int requestCode1050 = 1050;
	public static final int requestCode1051 = 1051;
	public static final int requestCode1052 = 1052;
	public static final int requestCode1053 = 1053;
	public static final int requestCode1054 = 1054;
	public static final int requestCode1056 = 1056;
	public static final int requestCode1057 = 1057;
	public static final int requestCode1059 = 1059;
	public static final int requestCode1060 = 1060;
	public static final int requestCode1061 = 1061;
	public static final int requestCode1062 = 1062;
	public static final int requestCode1063 = 1063;
	public static final int requestCode1064 = 1064;
	public static final int requestCode1065 = 1065;

	// The same requests under the names their senders use.
	public static final int requestCodeDevice = requestCode1001;
	public static final int requestCodeUser = requestCode1006;
	public static final int requestCodeBubble = requestCode1010;
	public static final int sendNoticeCmd = requestCode1011;
	public static final int typeDone = requestCode1012;
	public static final int venueSubmitCode = requestCode1013;
	public static final int profileModifyCode = requestCode1014;
	public static final int uploadPhotoCmd = requestCode1015;
	public static final int photoRequestCode = requestCode1018;
	public static final int requestCodeTargetQuery = requestCode1050;
	public static final int userInfoRequestCode = requestCode1051;

	// Requests that have no number of their own elsewhere.
	public static final int unfollowCmd = 1066;
	/**
	 * 1066 to 1069 continue after 1065; no other constant here has these values.
	 */
	public static final int saveClubCmd = 1067;
	public static final int deletePhotoCmd = 1068;
	public static final int suggestionCmd = 1069;

	// Sync requests after login (f, kk, ss in the name); 13/1/1 and 19/1/1 are 1029 and 1035.
	public static final String syncCode9Sub1 = "1070";
	/**
	 * These are Strings, not ints. "1035" and "1029" carry the same digits as requestCode1035 and
	 * requestCode1029, so comparing one with an int code needs a conversion such as
	 * Integer.parseInt("1035") == requestCode1035.
	 */
	public static final String syncCode12Sub5 = "1071";
	public static final String syncCode2Sub8 = "1072";
	public static final String syncCode19Sub1 = "1035";
	public static final String syncCode19Sub4 = "1073";
	public static final String syncCode19Sub12 = "1074";
	public static final String syncCode19Sub15 = "1075";
	public static final String syncCode13Sub1 = "1029";
	public static final String syncCode13Sub4 = "1076";
	public static final String syncCode16Sub1 = "1077";
	public static final String syncCode16Sub6 = "1078";
	public static final String syncCode16Sub8 = "1079";

	// Handler messages; a dialog answers with the code it was opened with.
	public static final int mode01 = 1;
	public static final int mode02 = 2;
	/**
	 * ConnectionManager.pause sends this value to its handler.
	 */
	public static final int mode04 = 4;
	public static final int mode07 = 7;
	public static final int mode08 = 8;
	public static final int mode09 = 9;
	public static final int mode10 = 10;
	public static final int mode11 = 11;
	public static final int mode12 = 12;
	public static final int mode14 = 14;
	public static final int mode15 = 15;
	public static final int mode16 = 16;
	public static final int mode17 = 17;
	public static final int mode18 = 18;
	public static final int mode20 = 20;
	public static final int mode21 = 21;

	// The same messages under the names their handlers use.
	public static final int loaderClose = mode01;
	/**
	 * loaderClose and msgDismiss are both 1, and choiceDialogMsg, dialogUpgrade and
	 * avatarDialogCode are all 11, so a handler cannot tell these names apart by the message
	 * number alone.
	 */
	public static final int msgDismiss = mode01;
	public static final int listActionMsg = mode08;
	public static final int choiceDialogMsg = mode11;
	public static final int dialogUpgrade = mode11;
	public static final int avatarDialogCode = mode11;
	public static final int inputDialogMsg = mode12;
	public static final int dialogPasswordTip = mode14;
	public static final int msgFilterResult = mode15;
	public static final int dialogLogin = mode16;
	public static final int greetDialogMsg = mode20;

	// List sources: arg1 of a row message names the list it came from.
	public static final int tab01 = 1;
	public static final int tab02 = 2;
	public static final int tab03 = 3;
	public static final int tab04 = 4;
	public static final int tab08 = 8;
	public static final int tab09 = 9;
	public static final int tab10 = 10;
	public static final int tab11 = 11;
	public static final int tab12 = 12;
	public static final int tab13 = 13;
	public static final int tab14 = 14;
	public static final int tab15 = 15;
	public static final int tab16 = 16;
	public static final int tab17 = 17;
	public static final int tab19 = 19;
	public static final int tab20 = 20;
	public static final int photoListSource = tab03;
	/**
	 * sjw_weibo gives its follow adapter tab08 and its message adapter tab10. These are the same
	 * values as mutualListSource and followListSource, and the feed and fans lists use tab11 and
	 * tab12.
	 */
	public static final int mutualListSource = tab08;
	public static final int requestListSource = tab09;
	public static final int followListSource = tab10;
	public static final int momentItem = tab13;
	public static final int conversationItem = tab15;
	public static final int tabChoice = tab19;
	public static final int tabMenu = tab19;
	public static final int tabNearList = tab20;
	/**
	 * listItemEvent has no tabNN twin, while tabChoice and tabMenu share 19.
	 */
	public static final int listItemEvent = 18;

	// Activity request and result codes of the picture picker.
	public static final int kindFour = 4;
	/**
	 * pickImageRequest is kindFour. kindEleven and kindTwelve have the numbers of tab11 and tab12
	 * but are separate constants.
	 */
	public static final int pickImageRequest = kindFour;
	public static final int kindEleven = 11;
	public static final int kindTwelve = 12;

	// Setting keys; keys read and written for the same value are one key.
	public static final String loginKey = "login";
	/**
	 * loginKey, accountKey and userIdKey all read the same "login" row, which sjw_weibo uses as
	 * the current user id.
	 */
	public static final String accountKey = loginKey;
	public static final String userIdKey = loginKey;
	public static final String passKey = "pass";
	public static final String suKey = "su";
	public static final String sessionKey = suKey;
	public static final String authKey = suKey;
	public static final String upsetKey = "upset";
	public static final String flagKey = upsetKey;
	public static final String lastStatusKey = "lastStatus";
	public static final String softPathKey = lastStatusKey;
	public static final String updateFlagKey = "updateFlag";
	public static final String softUpKey = updateFlagKey;
	public static final String mmtsKey = "mmts";
	public static final String passwordTipKey = mmtsKey;
	public static final String noRemindKey = mmtsKey;
	public static final String localTsKey = "localTs";
	public static final String promptSettingKey = localTsKey;
	public static final String visibleKey = "visible";
	public static final String wmtsKey = "wmts";
	public static final String localKey = "local";
	public static final String isNearKey = "isNear";
	public static final String areaKey = "area";
	public static final String sexKey = "sex";
	public static final String sfKey = "sf";
	public static final String csKey = "cs";
	public static final String qxKey = "qx";
	public static final String longitudeKey = "lon";
	public static final String latitudeKey = "lat";
	public static final String myAreaSnKey = "myAreaSn";
	public static final String mySfKey = "mySf";
	public static final String myCsKey = "myCs";
	public static final String myQxKey = "myQx";
	public static final String dbvKey = "dbv";
	public static final String gmlKey = "gml";
	public static final String gmlPzKey = "gmlPz";
	public static final String widthKey = "width";
	public static final String heightKey = "height";
	public static final String imeiKey = "imei";
	public static final String simKey = "sim";
	public static final String itemsTimeKey = "itemsTime";
	public static final String sync12TimeKey = "sync12Time";
	public static final String sync2TimeKey = "sync2Time";
	/**
	 * This one and dipKey are prefixes rather than whole keys; sjw_weibo, for example, builds
	 * "dipwb1" and "dipwb2" from dipKey.
	 */
	public static final String syncTimeSuffix = "syncTime";
	public static final String dipKey = "dip";

	// Tag of friend requests in the message store.
	public static final String msgAddKey = "hyAdd";

	// Files in the data folder.
	public static final String currentUserFile = "cur_user.bin";
	/**
	 * profileCacheKey, clubEditCacheKey and clubCacheKey are these same file names under other
	 * names.
	 */
	public static final String currentGroupFile = "cur_group.bin";
	public static final String currentYdFile = "cur_yd.bin";
	public static final String profileCacheKey = currentUserFile;
	public static final String clubEditCacheKey = currentGroupFile;
	public static final String clubCacheKey = currentYdFile;
	public static final String lastIpFile = "lastip.bin";

	// Versions: the store's own, and those sent with the device and login requests.
	public static final String appVersion = "1";
	/**
	 * All four are "1".
	 */
	public static final String formatVersion = "1";
	public static final String libVersion = "1";
	public static final String protocolVersion = "1";

	// Times (ms for clicks, seconds for cached lists), sizes in pixels, counts and modes.
	public static final int shortDelayMs = 300;
	/**
	 * limitSize, thumbSize and widthHigh are plain counts and pixel sizes; loadingMode is 1.
	 */
	public static final int longTimeout = 600;
	public static final int shortTimeout = 140;
	public static final int limitSize = 1000;
	public static final int thumbSize = 100;
	public static final int widthHigh = 480;
	public static final int loadingMode = 1;

	// Texts of DialogManager.showMessageByCode(1..8); "0" shows nothing.
	public static final String message01 = "上传失败,请稍后再试";
	/**
	 * Code n shows messageNN; message05 and message06 are "0".
	 */
	public static final String message02 = "连接失败,请稍后再试";
	public static final String message03 = "正在处理,请稍候";
	public static final String message04 = "操作失败,请稍后再试";
	public static final String message05 = "0";
	public static final String message06 = "0";
	public static final String message07 = "操作成功";
	public static final String message08 = "已发送好友请求";
}
