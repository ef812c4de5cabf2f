// Stand-in for the appcompat-v7 AppCompatActivity, which no registry here serves: a plain framework
// Activity whose support action bar is the framework's own action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Unlike appcompat, this returns the framework's ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
