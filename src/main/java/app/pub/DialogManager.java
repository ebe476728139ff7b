/*
 * Builds and shows the app's pop-up dialogs (text entry, lists, search, area picker, login,
 * greeting, password, rating, emoji grid, waiting bar) from layout resources on one shared Context
 * and LayoutInflater. Most show methods first check `enabled`, record the caller's `requestId`,
 * put the new window in the single `dialog` field and attach the shared dismiss, show and key
 * listeners before calling show(). Button and list clicks go to small listener classes built with
 * this manager, so the package-private fields here are the state those dialogs share. onDismissed
 * reports the stored `requestId` to the caller's Handler. The area-based dialogs also need the
 * stored area flag to be "yes"; otherwise they only open the waiting bar and return false.
 */
package app.pub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ImageListAdapter;
import app.chat.R;

/**
 * 弹出窗口管理器
 */

public final class DialogManager {

    // 退格键监听器
    private DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

    /**
     * Indexes picked in the multi-select dialog. It is left package-private so listener classes
     * built with this manager can reach it. It is created lazily and emptied each time
     * showMultiSelectDialog opens, so choices never carry over from an earlier opening.
     */
    ArrayList selectedItems = null;
    /**
     * Labels shown by the multi-select list, taken from the "p2" value of each map in the series
     * argument. Like selectedItems, it is reused and cleared on each opening rather than replaced.
     */
    private ArrayList itemNames = null;                     //多选可选项目名称列表

    /**
     * 等待框
     */
    private Dialog barDialog;

    /**
     * 实例化
     */

    private DialogManager(int screenWidth, Handler myhandler, Context context, MessageDbHelper myset) {
        // The width is stored once here. Most dialogs use it less 20 pixels as their window width,
        // and the emoji grid uses it to size its cells.
        this.screenWidth = screenWidth;
        this.handler = myhandler;
        this.context = context;
        // enabled and visible both start true. enabled is the gate each show method with a boolean
        // result checks, so a dialog can open as soon as the manager exists.
        this.enabled = true;
        this.visible = true;

        // A caller may pass its own MessageDbHelper. With null, the helper comes from
        // MessageDbHelper.getInstance on the same context, so `settings` is never left null after
        // construction.
        if (myset != null) {
            this.settings = myset;
        } else {
            this.settings = MessageDbHelper.getInstance(this.context);
        }

        // 获取LayoutInflater对象
        this.inflater = LayoutInflater.from(this.context);
        // The waiting bar is not built here. showWaitingBar or showLoadingBar inflates it the
        // first time either one runs.
        this.barDialog = null;
    }

    // 生成DialogManager对象
    public static DialogManager create(int screenWidth, Handler myhandler, Context context, MessageDbHelper myset) {
        // Only factory for the manager, because the constructor is private. Each call returns a
        // fresh manager with its own dialog state, so two managers never share `dialog`,
        // `requestId` or the area fields.
        return new DialogManager(screenWidth, myhandler, context, myset);
    }

    /**
     * Closes only the window held in `dialog`. List windows opened by showSelectDialog and
     * showSelectSendDialog live in local variables and are not reached here. An exception from
     * dismiss() is swallowed, so a call after the window has gone ends quietly.
     */
    public final void dismissDialog() {
        // 关闭对话框
        try {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a short toast for a fixed message code. No dialog field or requestId is touched, so it
     * can run while another dialog is open.
     */
    public final void showMessageByCode(int code) {
        // 根据代码弹出提示

        String mytxtInfo = "0";
        // Codes 1 to 8 map to AppConstants.message01 through message08. Any other code leaves the
        // "0" sentinel and nothing is shown. A message constant whose text is exactly "0" is
        // suppressed as well.
        switch (code) {
            case 1:
                mytxtInfo = AppConstants.message01;
                break;
            case 2:
                mytxtInfo = AppConstants.message02;
                break;
            case 3:
                mytxtInfo = AppConstants.message03;
                break;
            case 4:
                mytxtInfo = AppConstants.message04;
                break;
            case 5:
                mytxtInfo = AppConstants.message05;
                break;
            case 6:
                mytxtInfo = AppConstants.message06;
                break;
            case 7:
                mytxtInfo = AppConstants.message07;
                break;
            case 8:
                mytxtInfo = AppConstants.message08;
                break;
        }

        if (!mytxtInfo.equals("0")) {
            Toast.makeText(this.context, mytxtInfo, Toast.LENGTH_SHORT).show();
        }
    }

    // 显示长时间提示
    public final void showToast(String message) {
        // Long-duration toast with the caller's text as given. No enabled check applies, so it
        // shows even when dialogs are disabled.
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 对话框消失监听
     */
    private DialogInterface.OnDismissListener dismissListener = new DismissListener(this);

    /**
     * The one dialog window that the show methods replace. Opening a second dialog overwrites this
     * reference without dismissing the first, so dismissDialog then reaches only the newer window.
     */
    Dialog dialog;

    /**
     * Built from `context` in the constructor. Every layout in this manager is inflated through it
     * with a null parent, so the window size comes from the LayoutParams set after setContentView.
     */
    public LayoutInflater inflater = null;

    public Context context = null;

    /**
     * Receives the dismissal message from onDismissed. It is never checked for null, so a manager
     * created with a null handler fails when that method runs.
     */
    public Handler handler = null;

    public MessageDbHelper settings = null;

    /**
     * Checked at the start of most show methods. When false they build nothing and return false.
     * The select-list dialogs, toasts and the waiting bar do not check it.
     */
    boolean enabled;                                // 是否允许显示对话框

    boolean visible;

    /**
     * Set true by the login, greeting and rating dialogs. Nothing in this class reads it; it is
     * there for the listener classes in the package.
     */
    boolean panelMode;

    /**
     * 消息值
     */
    int requestId;

    /**
     * 可输入的最大长度
     */
    int maxLength;

    /**
     * Not assigned anywhere in this class. It is package-private state for classes in app.pub.
     */
    int type;

    /**
     * Width in pixels from the caller. A value of 720 gives the usual dialog width 700 (720 - 20)
     * and emoji cells of 116 pixels wide ((720 - 20) / 6, truncated).
     */
    private int screenWidth;

    /**
     * Set to 1 by showFindDialog and to 31 by showFindNewDialog before their listeners are
     * attached. Listeners built with this manager can use it to tell the two search layouts apart.
     */
    int findMode;

    /**
     * Shared show listener for most dialogs. showFindNewDialog swaps in its own
     * ResetShowFlagListener instead. Like the other listener fields, it is built during field
     * initialization with this manager, before the constructor body runs.
     */
    private DialogInterface.OnShowListener showListener = new ShowListener(this);

    /**
     * 显示EDIT输入框
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showEditDialog(int reqId, int mylength, String mytitle, String oklable, String cancellable) {
        // Returns false without touching any state when dialogs are disabled. On success the
        // method leaves `dialog`, `requestId` and `maxLength` set for the listeners.
        boolean result = false;
        if (this.enabled) {
            this.visible = true;
            this.requestId = reqId;
            // The length limit is not applied to the EditText here. It is only stored in
            // maxLength, where the submit listener built below with this manager can read it.
            this.maxLength = mylength;
            View inViewList = inflater.inflate(R.layout.ui_getsimple, null);
            EditText et = (EditText) inViewList.findViewById(R.id.mysim); //可编辑内容
            this.dialog = new Dialog(context, R.style.mmm);
            this.dialog.setOnDismissListener(dismissListener);
            this.dialog.setOnShowListener(showListener);
            this.dialog.setOnKeyListener(keyListener);
            Button btn1 = (Button) inViewList.findViewById(R.id.queding);
            Button btn2 = (Button) inViewList.findViewById(R.id.quxiao);
            TextView tvname = (TextView) inViewList.findViewById(R.id.sele_bt);
            btn1.setText(oklable); //确认按钮
            btn2.setText(cancellable);  //取消按钮
            tvname.setText(mytitle);  //标题
            // The confirm listener receives the EditText itself, not its text, so it reads
            // whatever the user has typed at click time.
            btn1.setOnClickListener(new SubmitTextArgListener(this, et));
            btn2.setOnClickListener(new DismissClickListener(this));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            // Window width is the screen width less 20 pixels and the height wraps the content. On
            // a 1080-pixel screen that is 1060 pixels wide. These attributes are set after
            // setContentView so the inflated, parentless layout does not decide the window size.
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * Plain pick list with no enabled check and no requestId. The Dialog is kept in a local
     * variable without the shared dismiss, show or key listeners, so onDismissed-driven reporting
     * and dismissDialog do not apply. Only the listeners handed `dlog` can close it.
     */
    public final void showSelectDialog(String mytitle, String nr, String[] listid) {
        // 显示选择列表,选择处理输出使用回调函数处理
        // 显示数据项
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.adp_stritem, R.id.myitem, listid);
        View inViewList = inflater.inflate(R.layout.getselect, null); //列表布局

        ListView lv = (ListView) inViewList.findViewById(R.id.sele_list);
        // The divider height is set here and read back below, so the row-height sum uses whatever
        // value the ListView keeps.
        lv.setDividerHeight(LayoutParams.WRAP_CONTENT);
        lv.setAdapter(adapter);
        // Sizes the ListView to show every row without scrolling. Each row view is built by the
        // adapter and measured with measure(0, 0), which uses an unspecified spec. If measuring
        // throws, the exception is swallowed and that row adds its current measured height, which
        // is 0 for a fresh view. Example: three rows of 40 pixels each with a 1-pixel divider give
        // 120 + 1 * 3 = 123 pixels.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, lv);
            try {
                listItem.measure(0, 0);
            } catch (Exception e) {
            } // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        int dividerH = lv.getDividerHeight();
        // One divider is counted per row, so the height is the sum of the row heights plus count
        // times the divider height. An empty array gives a height of 0.
        params.height = totalHeight + dividerH * (adapter.getCount());
        lv.setLayoutParams(params);
        LinearLayout myLayoutPrty = (LinearLayout) inViewList.findViewById(R.id.lincheckp);
        // The checkbox row in the shared getselect layout has no use in this list dialog, so it is
        // hidden.
        myLayoutPrty.setVisibility(View.GONE);
        TextView tvname = (TextView) inViewList.findViewById(R.id.sele_bt);
        tvname.setText(mytitle);
        TextView tvbt = (TextView) inViewList.findViewById(R.id.nr); //文本
        tvbt.setText(nr);
        // nr must be non-null, because equals is called on it. An empty string hides the text line
        // instead of leaving a blank gap.
        if (nr.equals("")) {
            tvbt.setVisibility(View.GONE);
        }
        Button btok = (Button) inViewList.findViewById(R.id.quxiao); // 取消按钮
        btok.setVisibility(View.VISIBLE);
        final Dialog dlog = new Dialog(this.context, R.style.mmm);
        btok
                .setOnClickListener(new DialogDismissClickListener(this, dlog));
        // The item listener receives the local dialog and the same string array the adapter shows,
        // so a clicked position maps straight to listid[position].
        lv.setOnItemClickListener(new SettingsItemClickListener(this, dlog, listid));
        dlog.setContentView(inViewList);
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = this.screenWidth - 20;
        lp.height = LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);

        dlog.show();
    }

    /**
     * Same layout and height logic as showSelectDialog, but item clicks go to a listener that also
     * gets the two extra strings. The listener receives arg2 before arg1, the reverse of this
     * method's parameter order.
     */
    public final void showSelectSendDialog(String mytitle, String nr, String[] listid, String arg1, String arg2) {
        // 显示选择列表,选择处理输出使用回调函数处理
        // 显示数据项
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.adp_stritem, R.id.myitem, listid);
        View inViewList = inflater.inflate(R.layout.getselect, null); //列表布局

        ListView lv = (ListView) inViewList.findViewById(R.id.sele_list);
        lv.setDividerHeight(LayoutParams.WRAP_CONTENT);
        lv.setAdapter(adapter);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, lv);
            try {
                listItem.measure(0, 0);
            } catch (Exception e) {
            } // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        int dividerH = lv.getDividerHeight();
        params.height = totalHeight + dividerH * (adapter.getCount());
        lv.setLayoutParams(params);
        LinearLayout myLayoutPrty = (LinearLayout) inViewList.findViewById(R.id.lincheckp);
        myLayoutPrty.setVisibility(View.GONE);
        TextView tvname = (TextView) inViewList.findViewById(R.id.sele_bt);
        tvname.setText(mytitle);
        TextView tvbt = (TextView) inViewList.findViewById(R.id.nr); //文本
        tvbt.setText(nr);
        if (nr.equals("")) {
            tvbt.setVisibility(View.GONE);
        }
        Button btok = (Button) inViewList.findViewById(R.id.quxiao); // 取消按钮
        btok.setVisibility(View.VISIBLE);
        final Dialog dlog = new Dialog(this.context, R.style.mmm);
        btok.setOnClickListener(new DialogCloseClickListener(this, dlog));
        // Argument order here is listid, arg2, arg1, dlog. Swapping the two strings changes which
        // value the listener sees in which slot.
        lv.setOnItemClickListener(new ReportOrBlockListener(this, listid, arg2, arg1, dlog));
        dlog.setContentView(inViewList);
        WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
        lp.width = this.screenWidth - 20;
        lp.height = LayoutParams.WRAP_CONTENT;
        dlog.getWindow().setAttributes(lp);

        dlog.show();
    }

    /**
     * 显示一个列表对话框，可进行单项选择，选择项目为文本列表
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showListDialog(int reqId, String mytitle, String nr, String[] listid) {
        // 显示选择列表,选择处理输出使用回调函数处理
        boolean result = false;

        // Unlike the two select dialogs, this one goes through the enabled gate and is stored in
        // `dialog` with the shared listeners. A dismissal is therefore reported with `requestId`
        // through onDismissed.
        if (this.enabled) {
            this.visible = true;
            this.requestId = reqId;
            // 显示数据项
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    R.layout.adp_stritem, R.id.myitem, listid);
            View inViewList = inflater.inflate(R.layout.getselect, null); // 列表布局

            ListView lv = (ListView) inViewList.findViewById(R.id.sele_list);
            lv.setDividerHeight(LayoutParams.WRAP_CONTENT);
            lv.setAdapter(adapter);
            // Same full-height sizing as the select dialogs: the measured rows plus one divider
            // per row.
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, lv);
                try {
                    listItem.measure(0, 0);
                } catch (Exception e) {
                } // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            int dividerH = lv.getDividerHeight();
            params.height = totalHeight + dividerH * (adapter.getCount());
            lv.setLayoutParams(params);
            LinearLayout myLayoutPrty = (LinearLayout) inViewList.findViewById(R.id.lincheckp);
            myLayoutPrty.setVisibility(View.GONE);
            TextView tvname = (TextView) inViewList.findViewById(R.id.sele_bt);
            tvname.setText(mytitle);
            TextView tvbt = (TextView) inViewList.findViewById(R.id.nr); // 文本
            tvbt.setText(nr);
            if (nr.equals("")) {
                tvbt.setVisibility(View.GONE);
            }
            Button btok = (Button) inViewList.findViewById(R.id.quxiao); // 取消按钮
            btok.setVisibility(View.VISIBLE);
            this.dialog = new Dialog(context, R.style.mmm);
            this.dialog.setOnDismissListener(dismissListener);
            this.dialog.setOnShowListener(showListener);
            this.dialog.setOnKeyListener(keyListener);
            btok.setOnClickListener(new CloseDialogClickListener(this));
            // The listener receives the string array shown by the adapter, so a clicked position
            // picks the matching string.
            lv.setOnItemClickListener(new SendSelectedItemListener(this, listid));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 显示 查找某人对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showFindDialog(int reqCode, int mode, String mytitle, String oklable, boolean aocheck) {

        // 显示查找某人的列表,选择处理输出使用回调函数处理
        // 判断下，区域信息是否加载成功
        String myaflag = this.settings.getSetting(AppConstants.areaKey);
        // The area flag must be exactly "yes". Any other value opens the waiting bar and skips the
        // whole dialog, so the method returns false even when dialogs are enabled. getSetting must
        // not return null here.
        if (!myaflag.equals("yes")) {
            // 显示提示框
            this.showWaitingBar();
        }

        boolean result = false;
        if (enabled && myaflag.equals("yes")) {
            // findMode 1 marks this older search layout. The tab flags just below are reset on
            // every opening: only the sex tab starts on.
            this.findMode = 1;
            this.visible = true;
            this.requestId = reqCode;

            View inViewList = inflater
                    .inflate(R.layout.ui_find, null);
            this.dialog = new Dialog(context, R.style.mmm);
            this.dialog.setOnDismissListener(dismissListener);
            this.dialog.setOnShowListener(showListener);
            this.dialog.setOnKeyListener(keyListener);
            TextView tvTitle = (TextView) inViewList.findViewById(R.id.yd_txt_top1);
            tvTitle.setText(mytitle);
            TextView tvnr1 = (TextView) inViewList.findViewById(R.id.xbq_jh); // jh

            TextView tvnr4 = (TextView) inViewList.findViewById(R.id.xbq_ly); // ly
            TextView tvnr5 = (TextView) inViewList.findViewById(R.id.xbq_cw); // cw
            TextView tvnr6 = (TextView) inViewList.findViewById(R.id.xbq_cy); // cy
            this.showSexTab = true;
            this.showDdhTab = false;
            this.showBqTab = false;
            this.showAreaTab = false;


            // Each label gets its own toggle listener built with this manager. The listeners are
            // constructed with only the manager, so whatever state they change lives in its
            // fields.
            tvnr1.setOnClickListener(new ToggleFlagOneListener(this));
            tvnr6.setOnClickListener(new ToggleFlagTwoListener(this));
            tvnr4.setOnClickListener(new ToggleFlagFourListener(this));
            tvnr5.setOnClickListener(new ToggleFlagEightListener(this));
            LinearLayout layoutSex = (LinearLayout) inViewList.findViewById(R.id.ftab_sex);
            LinearLayout layoutDDH = (LinearLayout) inViewList.findViewById(R.id.ftab_ddh);
            LinearLayout layoutBQ = (LinearLayout) inViewList.findViewById(R.id.ftab_bq);
            LinearLayout layoutArea = (LinearLayout) inViewList.findViewById(R.id.ftab_area);
            LinearLayout layoutFJ = (LinearLayout) inViewList.findViewById(R.id.ftab_fj);
            EditText etddh = (EditText) inViewList.findViewById(R.id.find_ddh);

            // mode picks which sections stay visible. 1 hides the phone-number and tag sections; 2
            // and 6 hide only the phone-number section; 3 hides tags, sex, nearby and area,
            // leaving the phone-number section; 4 hides tags, phone number and nearby; 5 hides
            // tags, phone number, area and nearby. Any other mode shows all of them. The same mode
            // is passed on to the submit listener.
            if (mode == 1) {
                layoutDDH.setVisibility(View.GONE);
                layoutBQ.setVisibility(View.GONE);
            }
            if (mode == 2) {
                layoutDDH.setVisibility(View.GONE);
            }
            if (mode == 3) {
                layoutBQ.setVisibility(View.GONE);
                layoutSex.setVisibility(View.GONE);
                layoutFJ.setVisibility(View.GONE);
                layoutArea.setVisibility(View.GONE);
            }
            if (mode == 4) {
                layoutBQ.setVisibility(View.GONE);
                layoutDDH.setVisibility(View.GONE);
                layoutFJ.setVisibility(View.GONE);
            }
            if (mode == 5) {
                layoutBQ.setVisibility(View.GONE);
                layoutDDH.setVisibility(View.GONE);
                layoutArea.setVisibility(View.GONE);
                layoutFJ.setVisibility(View.GONE);
            }
            if (mode == 6) {
                layoutDDH.setVisibility(View.GONE);
            }

            // spinner

            Spinner spstsf = (Spinner) inViewList.findViewById(R.id.spin_shenfen);
            Spinner spstcs = (Spinner) inViewList.findViewById(R.id.spin_city);
            Spinner spstqx = (Spinner) inViewList.findViewById(R.id.spin_qx);
            RadioButton rb0 = (RadioButton) inViewList.findViewById(R.id.find_sex0);
            RadioButton rb1 = (RadioButton) inViewList.findViewById(R.id.find_sex1);
            RadioButton rb2 = (RadioButton) inViewList.findViewById(R.id.find_sex2);
            // The stored sex setting presets the radio buttons: "0" clears buttons 1 and 2, "1"
            // checks button 1 and "2" checks button 2. Any other value leaves the layout's
            // default, and the value must be non-null.
            String mysex = this.settings.getSetting(AppConstants.sexKey);
            if (mysex.equals("0")) {
                rb1.setChecked(false);
                rb2.setChecked(false);
            }
            if (mysex.equals("1")) {
                rb1.setChecked(true);
            }
            if (mysex.equals("2")) {
                rb2.setChecked(true);
            }

            CheckBox checkfj = (CheckBox) inViewList.findViewById(R.id.find_isfj);
            // The listener is attached before setChecked, so the change from aocheck goes through
            // it whenever aocheck differs from the box's current state. The three spinners are
            // handed over for that listener to act on.
            checkfj.setOnCheckedChangeListener(new EnableSpinnersListener(this, spstsf, spstcs, spstqx));
            checkfj.setChecked(aocheck);

            // Resets the province, city and district cascade. Positions go to 0, the last saved
            // codes are read from settings, and all three ready or pending flags are raised so the
            // saved choice can be restored once.
            this.provincePos = 0;
            this.cityPos = 0;
            this.districtPos = 0;
            this.provinceCode = this.settings.getSetting(AppConstants.sfKey);
            this.cityCode = this.settings.getSetting(AppConstants.csKey);
            this.districtCode = this.settings.getSetting(AppConstants.qxKey);
            this.pendingSelection = true;
            this.cityReady = true;
            this.areaReady = true;
            // The province list is loaded with the third argument true here, while showAreaDialog
            // passes false. Each entry is a map whose "name" value becomes the spinner label at
            // the same index. A null list leaves the spinner empty.
            this.provinces = ServiceProxy.loadListWithAll("sf", "0", true);

            ArrayList<String> updatedList = new ArrayList<String>();

            if (this.provinces != null) {
                for (int i = 0; i < this.provinces.size(); i++) {
                    HashMap<String, String> mhp = (HashMap<String, String>) this.provinces.get(i);
                    String mynm = mhp.get("name");
                    updatedList.add(mynm);
                }
            }

            ArrayAdapter<String> arrayAdapterAddress = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item,
                    updatedList);
            arrayAdapterAddress
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 动态添加
            spstsf.setAdapter(arrayAdapterAddress);
            // The province, city and district listeners are attached before any selection is set,
            // so the programmatic selection below reaches them.
            spstsf.setOnItemSelectedListener(new CityForceSelectListener(this, spstcs));
            spstcs.setOnItemSelectedListener(new DistrictForceSelectListener(this, spstqx));
            spstqx.setOnItemSelectedListener(new DistrictIndexListener(this));

            // Restores the saved province only while pendingSelection is still true and the saved
            // value is not "0". The flag is cleared first so this happens once. The saved value is
            // looked up among the displayed names, and only an exact match moves the spinner.
            if (pendingSelection && !provinceCode.equals("0")) {
                pendingSelection = false;

                int mysf = updatedList.indexOf(provinceCode);
                if (mysf >= 0) {
                    spstsf.setSelection(mysf, true);
                }
            }
            // 确认按钮事件处理
            Button btn1 = (Button) inViewList.findViewById(R.id.myaddadd);
            btn1.setText(oklable);
            // The submit listener gets the two sex buttons, the nearby checkbox, the phone-number
            // field and the mode. It reads their state when clicked rather than copying it now.
            btn1.setOnClickListener(new SubmitReportListener(this, rb1, rb2, checkfj, etddh, mode));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            // Search dialogs fill the whole window in both directions, unlike the
            // screen-width-less-20 list dialogs.
            lp.width = LayoutParams.FILL_PARENT;
            lp.height = LayoutParams.FILL_PARENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * Newer search layout with the same area-flag gate, sex preset and province cascade as
     * showFindDialog. Here only the phone-number section is hidden, findMode is 31 and the show
     * listener is ResetShowFlagListener instead of the shared one.
     */
    public final boolean showFindNewDialog(int reqCode, String mytitle, String oklable, boolean aocheck) {
        // 显示查找某人的列表,选择处理输出使用回调函数处理
        // 判断下，区域信息是否加载成功
        String myaflag = this.settings.getSetting(AppConstants.areaKey);
        if (!myaflag.equals("yes")) {
            // 显示提示框
            this.showWaitingBar();
        }

        boolean result = false;
        if (enabled && myaflag.equals("yes")) {
            this.findMode = 31;
            this.visible = true;
            this.requestId = reqCode;

            View inViewList = inflater.inflate(R.layout.ui_find_new, null);
            this.dialog = new Dialog(context, R.style.mmm);
            this.dialog.setOnDismissListener(dismissListener);
            this.dialog.setOnShowListener(new ResetShowFlagListener(this));
            this.dialog.setOnKeyListener(keyListener);
            TextView tvTitle = (TextView) inViewList.findViewById(R.id.yd_txt_top1);
            tvTitle.setText(mytitle);
            TextView tvnr1 = (TextView) inViewList.findViewById(R.id.xbq_jh); // jh
            TextView tvnr4 = (TextView) inViewList.findViewById(R.id.xbq_ly); // ly
            TextView tvnr5 = (TextView) inViewList.findViewById(R.id.xbq_cw); // cw
            TextView tvnr6 = (TextView) inViewList.findViewById(R.id.xbq_cy); // cy
            TextView tvnr7 = (TextView) inViewList.findViewById(R.id.xbq_qita); // 所有其他
            TextView tvnr8 = (TextView) inViewList.findViewById(R.id.xbq_all); // 所有
            this.showSexTab = true;
            this.showDdhTab = false;
            this.showBqTab = false;
            this.showAreaTab = false;

            // The six tag labels each get a scheme listener holding all six views, so one click
            // can restyle the whole row. Every listener receives the views in the same order: jh,
            // cw, ly, cy, qita, all.
            tvnr8.setOnClickListener(new ColorScheme31Listener(this, tvnr1, tvnr5, tvnr4, tvnr6, tvnr7, tvnr8));  // all
            tvnr7.setOnClickListener(new ColorScheme16Listener(this, tvnr1, tvnr5, tvnr4, tvnr6, tvnr7, tvnr8)); // qita
            tvnr1.setOnClickListener(new ColorScheme1Listener(this, tvnr1, tvnr5, tvnr4, tvnr6, tvnr7, tvnr8));  // jh
            tvnr6.setOnClickListener(new ColorScheme2Listener(this, tvnr1, tvnr5, tvnr4, tvnr6, tvnr7, tvnr8));//cy
            tvnr4.setOnClickListener(new ColorScheme4Listener(this, tvnr1, tvnr5, tvnr4, tvnr6, tvnr7, tvnr8));// ly
            tvnr5.setOnClickListener(new ColorScheme8Listener(this, tvnr1, tvnr5, tvnr4, tvnr6, tvnr7, tvnr8)); // cw


            LinearLayout layoutSex = (LinearLayout) inViewList.findViewById(R.id.ftab_sex);
            LinearLayout layoutDDH = (LinearLayout) inViewList.findViewById(R.id.ftab_ddh);
            LinearLayout layoutBQ = (LinearLayout) inViewList.findViewById(R.id.ftab_bq);
            LinearLayout layoutArea = (LinearLayout) inViewList.findViewById(R.id.ftab_area);
            LinearLayout layoutFJ = (LinearLayout) inViewList.findViewById(R.id.ftab_fj);
            EditText etddh = (EditText) inViewList.findViewById(R.id.find_ddh);

            layoutDDH.setVisibility(View.GONE);

            // spinner

            Spinner spstsf = (Spinner) inViewList.findViewById(R.id.spin_shenfen);
            Spinner spstcs = (Spinner) inViewList.findViewById(R.id.spin_city);
            Spinner spstqx = (Spinner) inViewList.findViewById(R.id.spin_qx);
            RadioButton rb0 = (RadioButton) inViewList.findViewById(R.id.find_sex0);
            RadioButton rb1 = (RadioButton) inViewList.findViewById(R.id.find_sex1);
            RadioButton rb2 = (RadioButton) inViewList.findViewById(R.id.find_sex2);
            String mysex = this.settings.getSetting(AppConstants.sexKey);
            if (mysex.equals("0")) {
                rb1.setChecked(false);
                rb2.setChecked(false);
            }
            if (mysex.equals("1")) {
                rb1.setChecked(true);
            }
            if (mysex.equals("2")) {
                rb2.setChecked(true);
            }

            CheckBox checkfj = (CheckBox) inViewList.findViewById(R.id.find_isfj);
            // The same attach-then-check order as in showFindDialog, so the nearby checkbox
            // listener sees the initial aocheck change.
            checkfj.setOnCheckedChangeListener(new SpinnerEnableListener(this, spstsf, spstcs, spstqx));
            checkfj.setChecked(aocheck);

            this.provincePos = 0;
            this.cityPos = 0;

            this.districtPos = 0;
            this.provinceCode = this.settings.getSetting(AppConstants.sfKey);
            this.cityCode = this.settings.getSetting(AppConstants.csKey);
            this.districtCode = this.settings.getSetting(AppConstants.qxKey);
            this.pendingSelection = true;
            this.cityReady = true;
            this.areaReady = true;
            // Loaded with the third argument true, as in showFindDialog. The names are copied in
            // list order so a spinner position indexes `provinces` directly.
            this.provinces = ServiceProxy.loadListWithAll("sf", "0", true);
            ArrayList<String> updatedList = new ArrayList<String>();

            if (this.provinces != null) {
                for (int i = 0; i < this.provinces.size(); i++) {
                    HashMap<String, String> mhp = (HashMap<String, String>) this.provinces.get(i);
                    String mynm = mhp.get("name");
                    updatedList.add(mynm);
                }
            }

            ArrayAdapter<String> arrayAdapterAddress = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item,
                    updatedList);
            arrayAdapterAddress
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 动态添加
            spstsf.setAdapter(arrayAdapterAddress);
            spstsf.setOnItemSelectedListener(new ProvinceSelectListener(this, spstcs));
            spstcs.setOnItemSelectedListener(new CitySelectListener2(this, spstqx));
            spstqx.setOnItemSelectedListener(new SpinnerIndexListener2(this));

            // Restores the saved province once, by exact name match, exactly as in showFindDialog.
            if (pendingSelection && !provinceCode.equals("0")) {
                pendingSelection = false;

                int mysf = updatedList.indexOf(provinceCode);
                if (mysf >= 0) {
                    spstsf.setSelection(mysf, true);
                }
            }
            // 确认按钮事件处理
            Button btn1 = (Button) inViewList.findViewById(R.id.myaddadd);
            btn1.setText(oklable);
            // Unlike showFindDialog, the submit listener here gets no mode argument.
            btn1.setOnClickListener(new SubmitSettingsListener(this, rb1, rb2, checkfj, etddh));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = LayoutParams.FILL_PARENT;
            lp.height = LayoutParams.FILL_PARENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 显示地区选择对话框
     */

    public final boolean showAreaDialog(int msgid) {
        // 显示区域选择的列表,选择处理输出使用回调函数处理
        // 返回true表示成功，false表示失败
        // 判断下，区域信息是否加载成功
        String myaflag = this.settings.getSetting(AppConstants.areaKey);
        // The same "yes" area-flag gate as the search dialogs. Without it the waiting bar shows
        // and the method returns false.
        if (!myaflag.equals("yes")) {
            // 显示提示框
            this.showWaitingBar();
        }

        boolean result = false;

        if (enabled && myaflag.equals("yes")) {
            this.visible = true;
            this.requestId = msgid;

            View inViewList = this.inflater.inflate(
                    R.layout.ui_area, null);
            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(dismissListener);
            this.dialog.setOnShowListener(showListener);
            this.dialog.setOnKeyListener(keyListener);
            // spinner
            Spinner spstsf = (Spinner) inViewList
                    .findViewById(R.id.spin_shenfen);
            Spinner spstcs = (Spinner) inViewList.findViewById(R.id.spin_city);
            Spinner spstqx = (Spinner) inViewList.findViewById(R.id.spin_qx);
            LinearLayout mLayout = (LinearLayout) inViewList.findViewById(R.id.xmyqx);

            // The district row starts hidden. The city listener receives this layout so it can
            // reveal the row later.
            mLayout.setVisibility(View.GONE);

            this.provincePos = 0;
            this.cityPos = 0;

            this.districtPos = 0;
            this.provinceCode = this.settings.getSetting(AppConstants.sfKey);
            this.cityCode = this.settings.getSetting(AppConstants.csKey);
            this.districtCode = this.settings.getSetting(AppConstants.qxKey);
            this.pendingSelection = true;
            this.cityReady = true;
            this.areaReady = true;
            // The area picker loads provinces with the third argument false, unlike the search
            // dialogs, which pass true.
            this.provinces = ServiceProxy.loadListWithAll("sf", "0", false);
            ArrayList<String> updatedList = new ArrayList<String>();


            if (this.provinces != null) {
                for (int i = 0; i < this.provinces.size(); i++) {
                    HashMap<String, String> mhp = (HashMap<String, String>) this.provinces.get(i);
                    String mynm = mhp.get("name");
                    updatedList.add(mynm);
                }
            }

            ArrayAdapter<String> arrayAdapterAddress = new ArrayAdapter<String>(
                    this.context, android.R.layout.simple_spinner_item,
                    updatedList);
            arrayAdapterAddress
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 动态添加
            spstsf.setAdapter(arrayAdapterAddress);
            spstsf.setOnItemSelectedListener(new CitySelectListener(this, spstcs));
            spstcs.setOnItemSelectedListener(new DistrictSelectListener(this, mLayout, spstqx));
            spstqx.setOnItemSelectedListener(new SpinnerIndexListener(this));

            // One-time restore of the saved province by exact match against the displayed names.
            // No match leaves position 0 selected.
            if (pendingSelection && !provinceCode.equals("0")) {
                pendingSelection = false;

                int mysf = updatedList.indexOf(provinceCode);
                if (mysf >= 0) {
                    spstsf.setSelection(mysf, true);
                }
            }

            Button qdButton = (Button) inViewList
                    .findViewById(R.id.queding);
            Button qxButton = (Button) inViewList
                    .findViewById(R.id.quxiao);

            // The confirm listener gets only this manager, so the chosen area must come from the
            // provincePos, cityPos, districtPos and code fields that the spinner listeners keep.
            qdButton
                    .setOnClickListener(new SubmitDefaultListener(this));
            qxButton
                    .setOnClickListener(new DismissDialogListener22(this));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 登录注册界面
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showRegisterDialog(int msgid, String account, String password) {
        // 显示注册登录Dialog
        boolean result = false;

        // Login panel. Besides the usual enabled, visible and requestId setup, it turns panelMode
        // on. account and password must be non-null, because equals is called on both.
        if (enabled) {

            this.visible = true;
            this.panelMode = true;
            this.requestId = msgid;

            View inViewList = inflater.inflate(R.layout.ui_dlzc, null);
            EditText mEditPhone = (EditText) inViewList.findViewById(R.id.ed1);
            mEditPhone.setHint("DD号");
            EditText mEditPass = (EditText) inViewList.findViewById(R.id.ed2);
            mEditPass.setHint("密码");

            CheckBox cb1 = (CheckBox) inViewList.findViewById(R.id.mych1);

            // A value of "0" for account or password leaves that field empty. Both must be
            // non-null.
            if (!account.equals("0")) {
                mEditPhone.setText(account);
            }
            if (!password.equals("0")) {
                mEditPass.setText(password);
            }

            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);
            Button btn1 = (Button) inViewList.findViewById(R.id.btn1);
            Button btn2 = (Button) inViewList.findViewById(R.id.btn2);
            Button btnreg = (Button) inViewList.findViewById(R.id.btn3);

            // Background color 0 is fully transparent. Together with setEnabled(false), this makes
            // the account field read as fixed text, and the label next to it is made visible.
            mEditPhone.setBackgroundColor(0);
            mEditPhone.setEnabled(false); //使得当前用户名固定，不可改变
            TextView tvlabel = (TextView) inViewList.findViewById(R.id.ed0);
            tvlabel.setVisibility(View.VISIBLE);

            // The login and register buttons both receive the remember checkbox and the two
            // fields, so each reads their current contents at click time.
            btn1.setOnClickListener(new SubmitCheckedListener(this, cb1, mEditPhone, mEditPass));
            // btn2 receives the original account, not the field's current text.
            btn2.setOnClickListener(new ToggleEditListener(this, mEditPhone, tvlabel, account));
            btnreg.setOnClickListener(new SubmitCheckedThreeListener(this, cb1, mEditPhone, mEditPass));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = LayoutParams.FILL_PARENT;
            lp.height = LayoutParams.FILL_PARENT;
            this.dialog.getWindow().setAttributes(lp);
            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 显示搭讪对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showDashanDialog(int msgid, String peerId, String myId, String groupId, String title) {
        // Returns true only after the greeting panel opens. A blacklist hit shows a long toast
        // with the block message instead.
        boolean result = false;
        String messagestr = "0";
        // 检测黑名单
        ArrayList mlist = this.settings.getBlockTypes(myId, peerId);
        if (mlist.size() > 0) {
            if (mlist.indexOf("me1") >= 0 || mlist.indexOf("she1") >= 0)
                messagestr = "你在对方的黑名单中，或者你将对方加入了黑名单，不能发送信息";
        }
        mlist.clear();
        if (messagestr.equals("0")) {
            int upflag = 0;
            // A missing or non-numeric setting leaves upflag at 0. Example: "12" gives 12 & 8 = 8
            // and opens the greeting panel, while "4" gives 0 and opens the sex chooser instead.
            try {
                upflag = Integer.valueOf(this.settings.getSetting(AppConstants.upsetKey));

            } catch (Exception he) {
            }

            if ((upflag & 8) == 8) {
                // 使用新的Dialog
                if (enabled) {
                    this.visible = true;
                    this.panelMode = true;
                    this.requestId = msgid;
                    View inViewList = inflater.inflate(R.layout.ui_newdashan, null);
                    EditText mEditText = (EditText) inViewList.findViewById(R.id.myeded);
                    LinearLayout ds_ds = (LinearLayout) inViewList.findViewById(R.id.ds_item_ds);
                    LinearLayout ds_gz = (LinearLayout) inViewList.findViewById(R.id.ds_item_gz);
                    LinearLayout ds_st = (LinearLayout) inViewList.findViewById(R.id.ds_item_st);
                    LinearLayout ds_py = (LinearLayout) inViewList.findViewById(R.id.ds_item_py);
                    int friendc = this.settings.countRecord(1, myId, peerId);
                    // The follow row is always hidden. The two other rows are shown only when
                    // countRecord reports 0 records of types 2 and 3 for this pair of ids.
                    ds_gz.setVisibility(View.GONE);
                    int fcount = this.settings.countRecord(2, myId, peerId);
                    if (fcount == 0) {
                        ds_st.setVisibility(View.VISIBLE);
                    } else {
                        ds_st.setVisibility(View.GONE);
                    }
                    int fcount2 = this.settings.countRecord(3, myId, peerId);
                    if (fcount2 == 0) {
                        ds_py.setVisibility(View.VISIBLE);
                    } else {
                        ds_py.setVisibility(View.GONE);
                    }

                    Button btn1 = (Button) inViewList.findViewById(R.id.ds_jbt);
                    Button btn2 = (Button) inViewList.findViewById(R.id.ds_lht);

                    // The report and block buttons get the peer, own and group ids in that order.
                    btn1.setOnClickListener(new ReportClickListener(this, peerId, myId, groupId));
                    btn2.setOnClickListener(new BlockClickListener(this, peerId, myId, groupId));
                    CheckBox addds = (CheckBox) inViewList.findViewById(R.id.ds_addds);
                    CheckBox addgz = (CheckBox) inViewList.findViewById(R.id.ds_addgz);
                    CheckBox addpy = (CheckBox) inViewList.findViewById(R.id.ds_addpy);
                    CheckBox addst = (CheckBox) inViewList.findViewById(R.id.ds_addst);
                    ds_ds.setOnClickListener(new ToggleCheckBox1Listener(this, addds));
                    ds_gz.setOnClickListener(new ToggleCheckBox2Listener(this, addgz));
                    ds_st.setOnClickListener(new ToggleCheckBox3Listener(this, addst));
                    ds_py.setOnClickListener(new ToggleCheckBox4Listener(this, addpy));

                    this.dialog = new Dialog(this.context, R.style.mmm);
                    this.dialog.setOnDismissListener(dismissListener);
                    this.dialog.setOnShowListener(showListener);
                    this.dialog.setOnKeyListener(keyListener);

                    Button cdButton = (Button) inViewList.findViewById(R.id.mycd1);
                    Button addButton = (Button) inViewList.findViewById(R.id.myaddadd);
                    TextView tvTitle = (TextView) inViewList.findViewById(R.id.yd_txt_top1);

                    tvTitle.setText(title);
                    cdButton.setOnClickListener(new ClosePanelClickListener(this));
                    // The send listener gets the message field, the three ids and three of the
                    // four checkboxes. The ds checkbox is toggled by its row but is not passed to
                    // it.
                    addButton.setOnClickListener(new SendMessageListener(this, mEditText, groupId, myId, peerId, addpy, addst, addgz));
                    this.dialog.setContentView(inViewList);
                    WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
                    lp.width = LayoutParams.FILL_PARENT;
                    lp.height = LayoutParams.FILL_PARENT;
                    this.dialog.getWindow().setAttributes(lp);
                    this.dialog.show();
                    result = true;

                }
            } else {
                // 需要设置性别
                String[] pwd = new String[2];
                pwd[0] = "男性";
                pwd[1] = "女性";

                // 显示单项选择列表,选择处理输出使用回调函数处理
                if (enabled) {
                    // The sex chooser keeps its pick in provinceCode, the same field the area
                    // spinners use, so opening it overwrites any province value held from an
                    // earlier area dialog. The first item is stored and checked as the default
                    // before any click.
                    this.provinceCode = "0";
                    // 显示数据项
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            this.context, android.R.layout.simple_list_item_single_choice, pwd);

                    View inViewList = inflater
                            .inflate(R.layout.moreselect, null);

                    ListView lv = (ListView) inViewList
                            .findViewById(R.id.sele_list);
                    lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    lv.setAdapter(adapter);

                    // The choice listener gets the two-item array, so a click can store
                    // pwd[position].
                    lv.setOnItemClickListener(new ValueChoiceListener(this, pwd));
                    // 默认
                    this.provinceCode = pwd[0];
                    lv.setItemChecked(0, true);
                    TextView tvname = (TextView) inViewList
                            .findViewById(R.id.sele_bt);
                    tvname.setText("为了您方便的找到朋友，请设置您的性别");

                    Button btok = (Button) inViewList
                            .findViewById(R.id.quding);
                    btok.setVisibility(View.VISIBLE);
                    Button btcan = (Button) inViewList
                            .findViewById(R.id.quxiao);
                    btcan.setVisibility(View.VISIBLE);

                    btok.setText("确定");
                    btcan.setText("忽略"); // 取消

                    this.dialog = new Dialog(this.context, R.style.mmm);
                    this.dialog.setOnDismissListener(dismissListener);
                    this.dialog.setOnShowListener(showListener);
                    this.dialog.setOnKeyListener(keyListener);
                    // The confirm button gets the own id and the parsed upflag, whose bit 8 was
                    // clear to reach this branch.
                    btok.setOnClickListener(new SendRequestClickListener(this, myId, upflag));
                    btcan.setOnClickListener(new DismissPanelClickListener(this));
                    this.dialog.setContentView(inViewList);
                    WindowManager.LayoutParams lp = this.dialog.getWindow()
                            .getAttributes();
                    lp.width = this.screenWidth - 20;
                    lp.height = LayoutParams.WRAP_CONTENT;
                    this.dialog.getWindow().setAttributes(lp);
                    this.dialog.show();
                }
            }
        } else {
            Toast.makeText(this.context, messagestr, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * 设置密码的对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */
    public final boolean showSetPasswordDialog(int msgid, String ddh, String nickname, String titlename) {
        // Set-password form. maxLength is fixed at 12 rather than taken from the caller, and the
        // window fills the screen.
        boolean result = false;
        if (enabled) {
            this.visible = true;
            this.requestId = msgid;
            this.maxLength = 12;

            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);

            View mainView = this.inflater.inflate(R.layout.ui_setpass, null);

            EditText edpass =
                    (EditText) mainView.findViewById(R.id.ddnote_pass11);
            EditText edrepass =
                    (EditText) mainView.findViewById(R.id.ddnote_pass22);
            TextView tvddh = (TextView) mainView.findViewById(R.id.ddnote_ddh);
            TextView tvbt = (TextView) mainView.findViewById(R.id.ddnote_bt);
            TextView tvnc = (TextView) mainView.findViewById(R.id.ddnote_mima);
            Button btqd = (Button) mainView.findViewById(R.id.ddnote_qd);
            Button btqx = (Button) mainView.findViewById(R.id.ddnote_hl);

            tvbt.setText(titlename); //标题

            tvddh.setText(ddh);
            tvnc.setText(nickname);
            // The confirm listener gets both password fields and reads them when clicked.
            btqd.setOnClickListener(new SubmitPairArgListener(this, edpass, edrepass));
            btqx.setOnClickListener(new DismissDialogListener(this));
            this.dialog.setContentView(mainView);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = LayoutParams.FILL_PARENT;
            lp.height = LayoutParams.FILL_PARENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 修改密码的对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */
    public final boolean showChangePasswordDialog(int msgid, String ddh, String nickname, String titlename, String pass2) {
        // Change-password form with the same 12-character maxLength as the set form, but sized to
        // the screen width less 20 with wrapped height.
        boolean result = false;
        if (enabled) {
            this.visible = true;
            this.requestId = msgid;
            this.maxLength = 12;

            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);

            View mainView = this.inflater.inflate(
                    R.layout.ui_changepassword, null);

            EditText edpass =
                    (EditText) mainView.findViewById(R.id.ddnote_pass11);
            EditText edrepass =
                    (EditText) mainView.findViewById(R.id.ddnote_pass22);
            TextView tvddh = (TextView) mainView.findViewById(R.id.ddnote_ddh);
            TextView tvbt = (TextView) mainView.findViewById(R.id.ddnote_bt);
            TextView tvnc =
                    (TextView) mainView.findViewById(R.id.ddnote_mima);
            Button btqd =
                    (Button) mainView.findViewById(R.id.ddnote_qd);
            Button btqx =
                    (Button) mainView.findViewById(R.id.ddnote_fq);
            Button btgj =
                    (Button) mainView.findViewById(R.id.ddnote_qx);

            tvbt.setText(titlename); //标题

            // 内容赋值
            tvddh.setText(ddh);
            tvnc.setText(nickname);
            btqd.setOnClickListener(new SubmitPairListener(this, edpass, edrepass));
            btqx.setOnClickListener(new CancelClickListener(this));
            // pass2 serves both as the third button's label and as the value given to that
            // button's listener.
            btgj.setText(pass2);
            btgj.setOnClickListener(new NoRemindListener(this, pass2));
            this.dialog.setContentView(mainView);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);
            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 简单的输入内容框
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showSimpleEditDialog(int msgid, String _title, String _label, String _backlabel) {
        // 显示EDIT输入框
        boolean result = false;
        // Text prompt on the same layout as showEditDialog. maxLength is not assigned here, so it
        // keeps whatever value an earlier dialog stored.
        if (enabled) {
            this.visible = true;
            this.requestId = msgid;

            View inViewList = inflater.inflate(
                    R.layout.ui_getsimple, null);
            EditText et = (EditText) inViewList
                    .findViewById(R.id.mysim); //可编辑内容
            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);
            Button btn1 = (Button) inViewList
                    .findViewById(R.id.queding); // 确认按钮
            Button btn2 = (Button) inViewList
                    .findViewById(R.id.quxiao); // 取消按钮
            TextView tvname = (TextView) inViewList
                    .findViewById(R.id.sele_bt);
            btn1.setText(_label); //确认按钮
            btn2.setText(_backlabel);  //取消按钮
            tvname.setText(_title);  //标题
            // Both buttons get a listener holding the same EditText, so each can read the typed
            // text at click time.
            btn1.setOnClickListener(new SendTextListener(this, et));
            btn2.setOnClickListener(new SubmitTextListener(this, et));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 多选对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */
    public final boolean showMultiSelectDialog(int msgid, String strlen, String mytitle, String oklable, String cancellable, ArrayList series) {
        // Multi-select list from a list of maps whose "p2" values become the row labels. A null
        // series gives an empty list. strlen must parse as an integer, or Integer.valueOf throws
        // before any window is built.
        boolean result = false;

        if (this.enabled) {

            // 显示多项选择列表,选择处理输出使用回调函数处理
            if (this.selectedItems == null) {
                this.selectedItems = new ArrayList();
            } else {
                this.selectedItems.clear();
            }

            if (this.itemNames == null) {
                this.itemNames = new ArrayList();
            } else {
                this.itemNames.clear();
            }

            if (series != null) {
                for (int i = 0; i < series.size(); i++) {
                    HashMap<String, String> mp = (HashMap<String, String>) series.get(i);
                    String ilab = mp.get("p2");
                    this.itemNames.add(ilab);
                }
            }

            this.visible = true;
            this.requestId = msgid;
            // The parsed strlen is stored in maxLength. Listeners built with this manager can
            // compare it against the number of picks.
            this.maxLength = Integer.valueOf(strlen);

            // 显示数据项
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
                    android.R.layout.simple_list_item_multiple_choice,
                    this.itemNames);
            View inViewList = inflater.inflate(R.layout.moreselect, null);

            ListView lv = (ListView) inViewList.findViewById(R.id.sele_list);

            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lv.setAdapter(adapter);

            // The item listener gets the original series and the ListView, so a position can be
            // mapped back to its map and the check state read from the view.
            lv.setOnItemClickListener(new MultiSelectItemListener(this, series, lv));

            // Full-height sizing like the other lists: the measured rows plus one divider per row.
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, lv);
                try {
                    listItem.measure(0, 0);
                } catch (Exception e) {
                } // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            int dividerH = lv.getDividerHeight();
            params.height = totalHeight + dividerH * (adapter.getCount());
            lv.setLayoutParams(params);
            TextView tvname = (TextView) inViewList.findViewById(R.id.sele_bt);

            tvname.setText(mytitle);
            Button btok = (Button) inViewList.findViewById(R.id.quding); // 确定按钮
            btok.setVisibility(View.VISIBLE);
            Button btcan = (Button) inViewList.findViewById(R.id.quxiao); // 取消按钮
            btcan.setVisibility(View.VISIBLE);
            btok.setText(oklable);
            btcan.setText(cancellable); // 取消
            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);

            btok.setOnClickListener(new ConfirmSelectionClickListener(this));
            btcan.setOnClickListener(new DismissDialogClickListener(this));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 单选对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */
    public final boolean showSingleChoiceDialog(int msgid, String strlen, String mytitle, String oklable, String cancellable, String[] series) {
        // Single-choice list. strlen must parse as an integer and series must hold at least one
        // item, because series[0] becomes the default pick.
        boolean result = false;
        if (this.enabled) {
            // 显示单项选择列表,选择处理输出使用回调函数处理
            this.provinceCode = "0";
            // This method sets visible to false, while the other dialogs here set it to true.
            this.visible = false;
            this.requestId = msgid;
            this.maxLength = Integer.valueOf(strlen);

            // 显示数据项
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
                    android.R.layout.simple_list_item_single_choice,
                    series);
            View inViewList = inflater
                    .inflate(R.layout.moreselect, null);

            ListView lv = (ListView) inViewList
                    .findViewById(R.id.sele_list);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new TypeChoiceListener(this, series));
            //默认选择第一项
            this.provinceCode = series[0];
            lv.setItemChecked(0, true);

            TextView tvname = (TextView) inViewList
                    .findViewById(R.id.sele_bt);
            tvname.setText(mytitle);

            Button btok = (Button) inViewList
                    .findViewById(R.id.quding); // 确定按钮
            btok.setVisibility(View.VISIBLE);
            Button btcan = (Button) inViewList
                    .findViewById(R.id.quxiao); // 取消按钮
            btcan.setVisibility(View.VISIBLE);
            btok.setText(oklable);
            btcan.setText(cancellable); // 取消
            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);
            // Confirm and cancel each get a listener holding only this manager, so the result must
            // come from the provinceCode and requestId fields.
            btok
                    .setOnClickListener(new SendType1ClickListener(this));
            btcan
                    .setOnClickListener(new SendType2ClickListener(this));
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 评价软件的对话框
     */
    public final void showRatingDialog(int msgid, int mflag, String msbt) {
        // Rating panel with no return value. It turns panelMode on like the login and greeting
        // panels.
        if (enabled) {
            this.visible = true;
            this.panelMode = true;
            this.requestId = msgid;

            View inViewList = inflater.inflate(R.layout.ui_pinjia, null);
            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);
            TextView ptext = (TextView) inViewList
                    .findViewById(R.id.pj_bt);
            // The title is the fixed prefix "评价-" followed by msbt.
            ptext.setText("评价-" + msbt);

            Button qd = (Button) inViewList
                    .findViewById(R.id.pj_qd);
            Button qk = (Button) inViewList
                    .findViewById(R.id.pj_hl);

            // 图片需要动态设置
            ImageView iv = (ImageView) inViewList
                    .findViewById(R.id.pj_imgg);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv
                    .getLayoutParams();
            // Keeps the 620x397 ratio of the image by scaling the screen width: 620
            // gives 397, and 1000 gives 640 (397000 / 620 = 640.3, truncated). The multiplication
            // comes first because 397 / 620 on its own is 0 in integer division.
            params.height = ServiceProxy.screenWidth * 397 / 620;   //图片资源长宽620x397
            iv.setLayoutParams(params);


            CheckBox ch1 = (CheckBox) inViewList.findViewById(R.id.pj_yes);

            CheckBox ch2 = (CheckBox) inViewList.findViewById(R.id.pj_no);

            ImageView iv1 = (ImageView) inViewList
                    .findViewById(R.id.pj_yes1);

            ImageView iv2 = (ImageView) inViewList
                    .findViewById(R.id.pj_no1);

            // mflag presets the two checkboxes: 1 checks only the first and 2 checks only the
            // second. 0 and every other value clear both.
            switch (mflag) {
                case 0:
                    ch1.setChecked(false);

                    ch2.setChecked(false);

                    break;
                case 1:
                    ch1.setChecked(true);

                    ch2.setChecked(false);

                    break;
                case 2:
                    ch1.setChecked(false);

                    ch2.setChecked(true);

                    break;

                default:
                    ch1.setChecked(false);

                    ch2.setChecked(false);

                    break;

            }


            // Each checkbox and its matching image get a listener holding both boxes, so a click
            // on either one can keep the two choices apart.
            ch1.setOnClickListener(new MutualCheckListener(this, ch1, ch2));
            iv1.setOnClickListener(new MutualCheckListener2(this, ch1, ch2));
            ch2.setOnClickListener(new MutualUncheckListener(this, ch1, ch2));
            iv2.setOnClickListener(new MutualUncheckListener2(this, ch1, ch2));


            // The confirm listener reads both checkboxes at click time.
            qd.setOnClickListener(new SendChoiceListener(this, ch1, ch2));
            qk.setOnClickListener(new DismissDialogListener2(this));


            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = LayoutParams.FILL_PARENT;
            lp.height = LayoutParams.FILL_PARENT;
            this.dialog.getWindow().setAttributes(lp);
            this.dialog.show();
        }
    }

    /**
     * 显示等待信息
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showWaitingBar() {
        // Builds the waiting bar once and reuses it on every later call. It shares the single
        // barDialog with showLoadingBar. There is no enabled check, and the result is true
        // whenever the method returns.
        boolean result = false;
        if (this.barDialog == null) {
            View myview = this.inflater
                    .inflate(R.layout.dhk_bar, null);

            // The bar window wraps its content in both directions, unlike the dialogs sized to the
            // screen.
            this.barDialog = new Dialog(this.context, R.style.mmm);
            this.barDialog.setContentView(myview);

            WindowManager.LayoutParams lp = this.barDialog.getWindow().getAttributes();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.barDialog.getWindow().setAttributes(lp);
        }
        this.barDialog.show();
        result = true;
        return result;
    }

    /**
     * 显示等待信息
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showLoadingBar() {
        // Same lazy build and reuse as showWaitingBar, on the same barDialog, so either method
        // shows the same window.
        boolean result = false;
        if (this.barDialog == null) {
            View myview = this.inflater
                    .inflate(R.layout.dhk_bar, null);

            this.barDialog = new Dialog(this.context, R.style.mmm);
            this.barDialog.setContentView(myview);

            WindowManager.LayoutParams lp = this.barDialog.getWindow().getAttributes();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.barDialog.getWindow().setAttributes(lp);
        }
        this.barDialog.show();
        result = true;
        return result;
    }

    /**
     * Hides the shared bar without clearing barDialog, so the next showWaitingBar or
     * showLoadingBar reuses the same window. Exceptions from dismiss() are swallowed.
     */
    public final void dismissLoadingBar() {
        // 关闭等待框
        try {
            if (this.barDialog != null) {
                this.barDialog.dismiss();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * 表情对话框
     * <p/>
     * 返回true表示成功，false表示失败
     */

    public final boolean showFaceDialog(int msgid) {
        // Emoji grid of six columns. The dismissal is reported through `requestId` like the other
        // stored dialogs.
        boolean result = false;

        if (this.enabled) {
            this.visible = true;
            this.requestId = msgid;

            this.dialog = new Dialog(this.context, R.style.mmm);
            this.dialog.setOnDismissListener(this.dismissListener);
            this.dialog.setOnShowListener(this.showListener);
            this.dialog.setOnKeyListener(this.keyListener);
            View inViewList = this.inflater.inflate(R.layout.ui_face, null);
            GridView gv = (GridView) inViewList.findViewById(R.id.myface);
            // 6列
            int width = (this.screenWidth - 20) / 6;
            ImageListAdapter picadap = new ImageListAdapter(this.context, this.handler, width, "SEL");
            gv.setAdapter(picadap);
            // The adapter is set on the grid before its path list is filled, so
            // notifyDataSetChanged below is what makes the grid show the new paths.
            picadap.showAddButton = false;
            picadap.paths.clear();
            gv.setNumColumns(6);

            // Shows at most the first 40 entries of ServiceProxy.emojiNames, or fewer when that list is
            // shorter. The adapter's path list is cleared just before, so entries never pile up
            // across openings.
            for (int i = 0; i < 40 && i < ServiceProxy.emojiNames.size(); i++) {
                String myp = ServiceProxy.emojiNames.get(i);
                picadap.paths.add(myp);
                // A face whose picture is not here yet is downloaded and shows from the next opening.
                if (Utils.decodeFile(myp) == null) {
                    ServiceProxy.submitRecord("0", AppConstants.requestCode1002, "cu", myp);
                }
            }
            picadap.notifyDataSetChanged();
            this.dialog.setContentView(inViewList);
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = this.screenWidth - 20;
            lp.height = LayoutParams.WRAP_CONTENT;
            this.dialog.getWindow().setAttributes(lp);

            this.dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * 对话框关闭后通知界面，arg1 为对话框的消息值
     */
    final void onDismissed() {
        // A new Message carries what = AppConstants.mode01 and arg1 = the requestId of the last
        // dialog that set it. If a second dialog opened before the first closed, this reports the
        // second dialog's id.
        Message message = new Message();
        message.what = AppConstants.mode01;
        message.arg1 = this.requestId;
        this.handler.sendMessage(message);
    }

    /**
     * 上次保存的城市只恢复一次
     */
    final void prepareCitySelection() {
        // Clearing cityReady marks the saved city as already used.
        this.cityReady = false;
    }

    /**
     * 上次保存的区县只恢复一次
     */
    final void prepareDistrictSelection() {
        // Clearing areaReady marks the saved district as already used.
        this.areaReady = false;
    }

    /**
     * 查找窗口的标签状态
     */

    boolean showSexTab;

    /**
     * Like showSexTab, this is reset by both search dialogs on every opening: sex starts on, and
     * phone number, tags and area start off.
     */
    boolean showDdhTab;

    boolean showBqTab;

    boolean showAreaTab;

    /**************省市区选择*****************/

    boolean areaReady;

    /**
     * Raised by each area-based dialog on opening and cleared by prepareCitySelection, so the
     * saved city is applied only the first time a city list is shown.
     */
    boolean cityReady;

    /**
     * Raised on each area-based dialog opening and cleared right before the saved province is
     * looked up, so the restore is tried only once per opening.
     */
    boolean pendingSelection;            //需要选中上次保存的省份

    /**
     * Holds the raw maps from ServiceProxy.loadListWithAll. The province spinner shows their "name"
     * values in the same order, so a spinner position indexes this list.
     */
    ArrayList<HashMap<String, String>> provinces;          //所有省份

    /**
     * Not filled in this class. It is left package-private so the spinner listeners can store the
     * city and district lists next to `provinces` and index them by position.
     */
    ArrayList<HashMap<String, String>> cities;

    ArrayList<HashMap<String, String>> districts;

    /**
     * The three positions start at 0 on each area-based opening. The confirm listeners can read
     * them together with the saved codes.
     */
    int provincePos;

    int cityPos;

    int districtPos;

    /**
     * Starts as the saved sf setting in the area dialogs. The two single-choice dialogs overwrite
     * it with their picked item, so its meaning depends on which dialog opened last.
     */
    String provinceCode;

    String cityCode;

    String districtCode;

    /**************省市区选择*****************/

}
