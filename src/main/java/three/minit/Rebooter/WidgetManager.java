/*
 * Builds the widget's remote view from the widget layout, makes a tap open MainActivity, and
 * pushes the view to the one widget id given.
 */
package three.minit.Rebooter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetManager {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int Id) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and the same intent give every widget an equal PendingIntent;
        // FLAG_IMMUTABLE states its mutability, which newer Android versions demand.
        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(Id, views);
    }
}
