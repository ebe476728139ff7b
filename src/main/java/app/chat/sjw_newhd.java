/*
 * Shows a settings menu and a note page that share one screen, switching between them with the
 * field state (1 for the menu, 2 for the note page). onCreate loads the layout and reads settings
 * through MessageDbHelper. It sets the initial checkbox states from ServiceProxy and from stored
 * settings, then routes every clickable view to one shared click listener. A BroadcastReceiver
 * listens for AppConstants.actionSetYinshen while the activity exists, and each onResume submits
 * that same action through ServiceProxy. The Back key closes the screen from the menu page, but
 * from the note page it first returns to the menu.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

public class sjw_newhd extends Activity {
    app.pub.DialogManager loader;
    Button logoutButton, setupButton, upButton;
    TextView blacklistText, clearText;
    private TextView versionText;
    TextView hideStatusText;
    TextView silentText;
    TextView featureText, marriageText, passwordText, passwordHintText;
    CheckBox hideStatusCheck;
    CheckBox passwordHintCheck;
    LinearLayout menuLayout;
    ScrollView noteScroll;
    TextView dlSyText;
    TextView dlZdText;
    TextView qlSyText;
    TextView qlZdText;
    TextView hySyText;
    TextView hyZdText;
    TextView wbSyText;
    TextView wbZdText;
    TextView wbTzlText;
    CheckBox dlSyCheck;
    CheckBox dlZdCheck;
    CheckBox qlSyCheck;
    CheckBox qlZdCheck;
    CheckBox hySyCheck;
    CheckBox hyZdCheck;
    CheckBox wbSyCheck;
    CheckBox wbZdCheck;
    CheckBox wbTzlCheck;
    /**
     * Page indicator: 1 while menuLayout is visible and 2 once markNoteState has run. handleBack
     * branches on it, so it has to be set back to 1 whenever the menu is shown again.
     */
    int state;
    /**
     * After onCreate this holds only "1" or "2", and hideStatusCheck starts checked only for "1".
     */
    String hideMode;
    String sessionKey;
    long startTime = 1;
    long stopTime = 1;
    app.pub.MessageDbHelper settings;
    /**
     * One listener instance is registered on every clickable view in onCreate. It is built during
     * construction with this activity, before any view field is assigned.
     */
    private View.OnClickListener clickListener = new HdClickListener(this);
    /**
     * Passed to DialogManager.create in onCreate, so the dialog manager and this activity share
     * the same handler.
     */
    public Handler handler = new HdHandler(this);

    /**
     * Needs two presses to leave from the note page. The first press restores the menu, hides the
     * note and clearText, and resets state to 1. The second press then finishes the activity.
     */
    final void handleBack() {
        if (state == 1) {
            // When ServiceProxy.enabled is false, the content is replaced with the mykkkk layout
            // before finish is called.
            if (!ServiceProxy.enabled) {
                setContentView(R.layout.mykkkk);
            }
            finish();
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            noteScroll.setVisibility(View.GONE);
            clearText.setVisibility(View.INVISIBLE);
            state = 1;
        }
    }

    // state 2: the note page is shown instead of the menu
    static void markNoteState(sjw_newhd activity) {
        activity.state = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.mhd_hd);
        settings = MessageDbHelper.getInstance(this);
        int w = ServiceProxy.screenWidth;
        int h = ServiceProxy.screenHeight;
        this.loader = DialogManager.create(w, handler, this, settings);
        clearText = (TextView) findViewById(R.id.yd_txt_top1);
        clearText.setVisibility(View.INVISIBLE);
        menuLayout = (LinearLayout) findViewById(R.id.main_menu);
        noteScroll = (ScrollView) findViewById(R.id.main_note);
        // The screen starts on the menu page with the note hidden, which matches state = 1 set
        // further down.
        menuLayout.setVisibility(View.VISIBLE);
        noteScroll.setVisibility(View.GONE);
        hideStatusText = (TextView) findViewById(R.id.set_txt_yinshen);
        hideStatusCheck = (CheckBox) findViewById(R.id.set_check_yinshen);
        hideStatusText.setOnClickListener(clickListener);
        hideStatusCheck.setOnClickListener(clickListener);
        // Defaults to "1" when paramMap has no "p34" key. If the key is present but maps to null
        // or to anything other than "1" or "2", the value becomes "2". Examples: absent gives "1",
        // "2" stays "2", and "3" becomes "2".
        this.hideMode = "1";
        if (ServiceProxy.paramMap.containsKey("p34")) {
            this.hideMode = (String) ServiceProxy.paramMap.get("p34");
            if (this.hideMode == null) {
                this.hideMode = "2";
            } else if (this.hideMode.equals("1") || this.hideMode.equals("2")) {
                // pass
            } else {
                this.hideMode = "2";
            }
        }
        if (hideMode.equals("1")) {
            hideStatusCheck.setChecked(true);
        } else {
            hideStatusCheck.setChecked(false);
        }
        dlSyText = (TextView) findViewById(R.id.ts_dl_sy1);
        dlZdText = (TextView) findViewById(R.id.ts_dl_zd1);
        qlSyText = (TextView) findViewById(R.id.ts_ql_sy1);
        qlZdText = (TextView) findViewById(R.id.ts_ql_zd1);
        hySyText = (TextView) findViewById(R.id.ts_hy_sy1);
        hyZdText = (TextView) findViewById(R.id.ts_hy_zd1);
        wbSyText = (TextView) findViewById(R.id.ts_wb_sy1);
        wbZdText = (TextView) findViewById(R.id.ts_wb_zd1);
        wbTzlText = (TextView) findViewById(R.id.ts_wb_tzl1);
        dlSyCheck = (CheckBox) findViewById(R.id.ts_dl_sy2);
        dlZdCheck = (CheckBox) findViewById(R.id.ts_dl_zd2);
        qlSyCheck = (CheckBox) findViewById(R.id.ts_ql_sy2);
        qlZdCheck = (CheckBox) findViewById(R.id.ts_ql_zd2);
        hySyCheck = (CheckBox) findViewById(R.id.ts_hy_sy2);
        hyZdCheck = (CheckBox) findViewById(R.id.ts_hy_zd2);
        wbSyCheck = (CheckBox) findViewById(R.id.ts_wb_sy2);
        wbZdCheck = (CheckBox) findViewById(R.id.ts_wb_zd2);
        wbTzlCheck = (CheckBox) findViewById(R.id.ts_wb_tzl2);

        // Each of the nine boxes shows whether ServiceProxy.hasKey reports its key at creation
        // time. Nothing here refreshes them later, including onResume.
        dlSyCheck.setChecked(ServiceProxy.hasKey("LYDL_SY"));
        dlZdCheck.setChecked(ServiceProxy.hasKey("LYDL_ZD"));
        qlSyCheck.setChecked(ServiceProxy.hasKey("LYQL_SY"));
        qlZdCheck.setChecked(ServiceProxy.hasKey("LYQL_ZD"));
        hySyCheck.setChecked(ServiceProxy.hasKey("HYDL_SY"));
        hyZdCheck.setChecked(ServiceProxy.hasKey("HYDL_ZD"));
        wbSyCheck.setChecked(ServiceProxy.hasKey("GZWB_SY"));
        wbZdCheck.setChecked(ServiceProxy.hasKey("GZWB_ZD"));
        wbTzlCheck.setChecked(ServiceProxy.hasKey("GZWB_RW"));
        // Set only after both pages' views are in place, so handleBack always sees a valid page
        // value.
        state = 1;
        // text listeners
        dlSyText.setOnClickListener(clickListener);
        dlZdText.setOnClickListener(clickListener);
        qlSyText.setOnClickListener(clickListener);
        qlZdText.setOnClickListener(clickListener);
        hySyText.setOnClickListener(clickListener);
        hyZdText.setOnClickListener(clickListener);
        wbSyText.setOnClickListener(clickListener);
        wbZdText.setOnClickListener(clickListener);
        wbTzlText.setOnClickListener(clickListener);
        // check listeners
        dlSyCheck.setOnClickListener(clickListener);
        dlZdCheck.setOnClickListener(clickListener);
        qlSyCheck.setOnClickListener(clickListener);
        qlZdCheck.setOnClickListener(clickListener);
        hySyCheck.setOnClickListener(clickListener);
        hyZdCheck.setOnClickListener(clickListener);
        wbSyCheck.setOnClickListener(clickListener);
        wbZdCheck.setOnClickListener(clickListener);
        wbTzlCheck.setOnClickListener(clickListener);
        marriageText = (TextView) findViewById(R.id.set_txt_tj);
        passwordText = (TextView) findViewById(R.id.set_txt_mm);
        featureText = (TextView) findViewById(R.id.set_txt_yx);
        passwordHintText = (TextView) findViewById(R.id.set_txt_mmts);
        silentText = (TextView) findViewById(R.id.set_txt_tsy);
        blacklistText = (TextView) findViewById(R.id.set_txt_hmd);
        passwordHintCheck = (CheckBox) findViewById(R.id.set_check_mmts);
        // settings items listeners
        marriageText.setOnClickListener(clickListener);
        passwordText.setOnClickListener(clickListener);
        featureText.setOnClickListener(clickListener);
        passwordHintText.setOnClickListener(clickListener);
        silentText.setOnClickListener(clickListener);
        blacklistText.setOnClickListener(clickListener);
        passwordHintCheck.setOnClickListener(clickListener);
        // Read once at creation from the stored setting under AppConstants.loginKey.
        this.sessionKey = this.settings
                .getSetting(AppConstants.loginKey);
        upButton = (Button) findViewById(R.id.mycd1);
        upButton.setOnClickListener(clickListener);
        setupButton = (Button) findViewById(R.id.set_up);
        logoutButton = (Button) findViewById(R.id.set_tc);
        versionText = (TextView) findViewById(R.id.bbccn);
        // The version label stays hidden on this screen.
        versionText.setVisibility(View.GONE);
        // init listeners
        logoutButton.setOnClickListener(clickListener);
        setupButton.setOnClickListener(clickListener);
        // Only the exact stored value "no" leaves the password-hint box unchecked with the label
        // 打开密码提示. Any other value checks the box and shows 关闭密码提示.
        if (this.settings.getSetting(AppConstants.mmtsKey).equals(
                "no")) {
            passwordHintText.setText("打开密码提示");
            passwordHintCheck.setChecked(false);
        } else {
            passwordHintText.setText("关闭密码提示");
            passwordHintCheck.setChecked(true);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.actionSetYinshen);
        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // lifetime of the activity, not just while it is visible.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Must mirror the registerReceiver call in onCreate, because Android throws when
        // unregistering a receiver that is not registered.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Declared below onCreate, but field initializers run at construction, so receiver is already
     * non-null when onCreate registers it.
     */
    private BroadcastReceiver receiver = new HdReceiver(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v;
        // Back is consumed by returning true, so the framework's default finish does not run and
        // handleBack alone decides whether to leave. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            v = true;
        } else {
            v = super.onKeyDown(keyCode, event);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, submitting the same action string the receiver is registered for.
        ServiceProxy.submit(AppConstants.actionSetYinshen);
    }
}
