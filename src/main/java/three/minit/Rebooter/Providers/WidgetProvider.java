/*
 * Forwards each widget update broadcast, with the same manager and ids, to MasterWidgetProvider's
 * static onUpdate.
 */
package three.minit.Rebooter.Providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MasterWidgetProvider.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
