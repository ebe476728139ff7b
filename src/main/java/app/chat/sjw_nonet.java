/*
 * Shows the act_nonet layout, with its one button wired to a CloseClickListener that is given this
 * activity.
 */
package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class sjw_nonet extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.act_nonet);
        Button button = (Button)findViewById(R.id.mycd1);
        button.setOnClickListener(new CloseClickListener(this));
    }
    
}
