package zennotec.launcher.oslauncher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import androidx.core.content.res.ResourcesCompat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Icons from an installed icon pack, found through the pack's appfilter (res/xml/appfilter or
 * assets/appfilter.xml): items component="ComponentInfo{package/activity}" drawable="name".
 */
public class MyIconManager {

    private static String loadedPack = "";
    private static HashMap<String, String> appfilter = new HashMap<>();

    /**
     * Returns the pack's drawable for that component, or null to keep the app's own icon (always
     * null for the default empty pack, or when the pack has no icon for it).
     */
    public static Drawable getDrawableIconForPackage2(Context context, String iconPack, String pkg, String activity, Drawable appIcon) {
        if (iconPack == null || iconPack.equals("")) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(iconPack);
            // The appfilter is read once per pack, not for every icon.
            if (!iconPack.equals(loadedPack)) {
                appfilter = readAppfilter(resources, iconPack);
                loadedPack = iconPack;
            }
            String drawableName = appfilter.get("ComponentInfo{" + pkg + "/" + activity + "}");
            if (drawableName == null) {
                return null;
            }
            int drawableId = resources.getIdentifier(drawableName, "drawable", iconPack);
            if (drawableId == 0) {
                return null;
            }
            return ResourcesCompat.getDrawable(resources, drawableId, null);
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HashMap<String, String> readAppfilter(Resources resources, String iconPack) throws XmlPullParserException, IOException {
        XmlPullParser parser;
        int xmlId = resources.getIdentifier("appfilter", "xml", iconPack);
        if (xmlId != 0) {
            parser = resources.getXml(xmlId);
        } else {
            parser = Xml.newPullParser();
            parser.setInput(resources.getAssets().open("appfilter.xml"), "utf-8");
        }
        HashMap<String, String> map = new HashMap<>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                String component = parser.getAttributeValue(null, "component");
                String drawable = parser.getAttributeValue(null, "drawable");
                if (component != null && drawable != null) {
                    map.put(component, drawable);
                }
            }
            eventType = parser.next();
        }
        return map;
    }
}
