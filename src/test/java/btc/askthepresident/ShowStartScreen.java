/*
 * The package manager's launch intent names the activity class, which is loaded by reflection,
 * narrowed to AppCompatActivity and taken through create, start and resume by setup(). The
 * action-bar title and the visible text of the content view then go to standard output, with the
 * view tree walked depth first.
 */
package btc.askthepresident;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app from its launcher activity under Robolectric and prints what the
 * first screen shows. Run it with `mvn -q test -Dtest=ShowStartScreen`.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStartScreen {

    @Test
    public void show() throws Exception {
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line would then fail with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("btc.askthepresident");
        AppCompatActivity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), launch).setup().get();
        System.out.println("[" + first.getClass().getSimpleName() + "] " + first.getSupportActionBar().getTitle());
        print(first.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so it must be tested first; its hint is shown in brackets
        // before the typed text.
        if (view instanceof EditText) {
            System.out.println(view.getClass().getSimpleName() + ": [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
