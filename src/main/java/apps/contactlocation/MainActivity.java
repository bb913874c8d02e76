package apps.contactlocation;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the navigation graph: the home screen first, then the add/edit screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Results of requests started with the activity (the settings resolution, the app settings
     * dialog, a picked location) are handed on to the fragment shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment navHost = getSupportFragmentManager().findFragmentById(R.id.unit_fragment);
        Fragment shown = navHost == null ? null
                : navHost.getChildFragmentManager().getPrimaryNavigationFragment();
        if (shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }
}
