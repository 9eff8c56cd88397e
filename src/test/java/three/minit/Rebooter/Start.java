/*
 * Runs the app inside Robolectric and serves as the shared launcher for JobsTest. Both entry
 * points are resolved the way Android itself would: the activity from the package's launch intent,
 * and the widget provider from the receivers that answer the widget update action. The start test
 * prints the text of every TextView in each screen, searching depth first, so a run shows what a
 * user would read.
 */
package three.minit.Rebooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The app's start under Robolectric, its host here (mvn -q test -Dtest=Start): opens the launcher
 * activity that the manifest names and prints its screen, then adds one widget of the registered
 * widget provider and prints the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name from the manifest is loaded by reflection. asSubclass fails at once if
        // the component is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static View addWidget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        // Takes the first receiver that answers the update action; if none is registered, get(0)
        // throws and the test fails.
        String provider = context.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The shadow manager creates the widget by instantiating the provider and running its
        // update, so the returned view is what the provider produced.
        int Id = widgets.createWidget(Class.forName(provider).asSubclass(AppWidgetProvider.class), R.layout.widget);
        return widgets.getViewFor(Id);
    }

    /**
     * Only TextViews are printed, and groups are walked child by child, so images and other leaf
     * views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView)view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                print(((ViewGroup)view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // android.R.id.content is the frame holding the inflated layout, so window decoration is
        // left out of the printout.
        print(launch().findViewById(android.R.id.content));
        print(addWidget());
    }
}
