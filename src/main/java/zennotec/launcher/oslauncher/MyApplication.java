package zennotec.launcher.oslauncher;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The application: holds the app widget manager and the host of the widgets placed on home.
 */
public class MyApplication extends Application {

    private static final int APPWIDGET_HOST_ID = 1024;
    public static AppWidgetManager mAppWidgetManager;
    public static AppWidgetHost mAppWidgetHost;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new MyAppWidgetHost(this, APPWIDGET_HOST_ID);
        mAppWidgetHost.startListening();
    }

    /**
     * Creates every widget view as a WidgetView, which HomeFragment casts to.
     */
    static class MyAppWidgetHost extends AppWidgetHost {

        MyAppWidgetHost(Context context, int hostId) {
            super(context, hostId);
        }

        @Override
        protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
            return new WidgetView(context);
        }
    }
}
