/*
 * Launches the app once through AppRunner, prints the visible view tree at the splash and one
 * second after the render, prints the page script and saves both frames. It asserts nothing, so it
 * serves as a runnable look at the start-up screen.
 */
package almefen.ecarinsusale.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=LaunchApp` starts the app as Android would (server stand-in, a user's
 * grants, the Application and launcher activity from the manifest), prints what the screen shows and
 * writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppRunner.launch();
        System.out.println("Started " + activity.getClass().getName() + ", page " + AppRunner.weex(activity).getBundleUrl());
        print("Splash:", activity.getWindow().getDecorView());
        AppRunner.shot(activity.getWindow().getDecorView(), "target/launch-splash.png");
        AppRunner.idleFor(1000);
        print("Screen one second after the render:", activity.getWindow().getDecorView());
        String bundle = AppRunner.weex(activity).getBundle();
        // A null bundle is printed with a length of 0 rather than failing.
        System.out.println("Page script (" + (bundle == null ? 0 : bundle.length()) + " chars, not run by the Weex stand-in):");
        System.out.println(bundle);
        AppRunner.shot(activity.getWindow().getDecorView(), "target/launch.png");
        AppRunner.stopServer();
    }

    private static void print(String title, View root) {
        System.out.println(title);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree; the rest print
        // depth-first, indented two spaces per level.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids have a resource name; View.NO_ID is -1, so unnamed views print just
        // their class.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name)
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
