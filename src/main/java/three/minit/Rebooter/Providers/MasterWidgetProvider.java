/*
 * Refreshes each widget id in an update request by handing it to WidgetManager.updateWidget.
 */
package three.minit.Rebooter.Providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import three.minit.Rebooter.WidgetManager;

public class MasterWidgetProvider {

    public static void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ids are handled in array order, and an empty array updates nothing.
        for (int Id : appWidgetIds) {
            WidgetManager.updateWidget(context, appWidgetManager, Id);
        }
    }
}
