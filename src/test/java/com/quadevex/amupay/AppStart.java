/*
 * Starts the app the way the launcher would and dumps what the first screen shows. launch asks the
 * package manager for the MAIN/LAUNCHER activity instead of naming a class. It builds that
 * activity through Robolectric's full lifecycle and drains the main looper so database callbacks
 * have filled the screen. texts walks the view tree depth-first. Other tests reuse both helpers.
 */
package com.quadevex.amupay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, no test: it resolves the manifest's MAIN/LAUNCHER activity as Android does,
 * launches it for the signed-in user that the firebase.user.* settings name, and prints the texts
 * on its screen. The test run leaves it out; mvn test -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println(texts(launch().getWindow().getDecorView()));
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup runs create, start, resume and visible in order. The launching intent is passed so
        // getIntent works as on a device.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                .setup().get();
        // Database listeners deliver on the main looper; without idling, the profile fields would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts on a screen, a line each; an edit field's hint stands before its text. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Visibility is checked per view. A hidden group is not a TextView, so its children are
        // still visited and judged by their own flag.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // A field with hint "Name" and text "Ravi" becomes "Name: Ravi" plus a newline;
            // without a hint, only the text is written.
            out.append(text.getHint() == null ? "" : text.getHint() + ": ").append(text.getText()).append('\n');
        }
        // Children are visited in index order, so the output follows layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
