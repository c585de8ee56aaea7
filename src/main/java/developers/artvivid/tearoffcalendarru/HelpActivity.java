/*
 * Static help screen that shows the help layout under the help menu title and has no logic of its
 * own.
 */
package developers.artvivid.tearoffcalendarru;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.menuHelp);
    }
}
