/*
 * Launches MainActivity and idles the main looper so posted work has run. It then prints each
 * visible view that has an id and renders the decor view into a PNG.
 */
package apps.contactlocation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: Robolectric, the host, launches MainActivity with the stand-ins in stubs/. It
 * prints what the home screen shows and draws it to target/home.png, and does no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // createBitmap throws on a zero width or height, so this relies on setup() having laid the
        // view out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/home.png");
    }

    private static void print(View view) {
        // A view prints only when it has an id and is itself VISIBLE; children are walked
        // regardless, so a visible child of a hidden parent still prints.
        if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
            String shown = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
                    : view instanceof Spinner ? "\"" + ((Spinner) view).getSelectedItem() + "\"" : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ") " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
