/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/xml/hybrid: the whitelist (&lt;access origin subdomains/&gt;) and the plugin services
 * (&lt;feature name&gt; with &lt;param name="android-package" value&gt; and &lt;param name="onload"&gt;).
 */
public class Config {
    private static final String TAG = "Config";

    private static boolean parsed = false;
    private static boolean allowAll = false;
    private static final List<String[]> origins = new ArrayList<String[]>();
    private static final List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();

    public static synchronized void init(Context context) {
        if (parsed || context == null) {
            return;
        }
        // Cordova looks up the XML resource named config; this stub reads the one named hybrid.
        int id = context.getResources().getIdentifier("hybrid", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        parsed = true;
        XmlResourceParser xml = context.getResources().getXml(id);
        String service = null;
        String pluginClass = null;
        boolean onload = false;
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("access".equals(tag)) {
                        String origin = xml.getAttributeValue(null, "origin");
                        if ("*".equals(origin)) {
                            allowAll = true;
                        } else if (origin != null) {
                            origins.add(new String[] {origin, xml.getAttributeValue(null, "subdomains")});
                        }
                    } else if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(tag) && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        if ("android-package".equals(name)) {
                            pluginClass = value;
                        } else if ("onload".equals(name)) {
                            onload = "true".equals(value);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (service != null && pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            LOG.e(TAG, "cannot read res/xml/hybrid", e);
        } finally {
            xml.close();
        }
    }

    static synchronized List<PluginEntry> getPluginEntries(Context context) {
        init(context);
        return new ArrayList<PluginEntry>(pluginEntries);
    }

    /**
     * True when the URL's scheme and host match an &lt;access&gt; origin ("*" matches all; with
     * subdomains="true" the origin's subdomains match too).
     */
    public static synchronized boolean isUrlWhiteListed(String url) {
        if (url == null) {
            return false;
        }
        if (allowAll) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        for (String[] origin : origins) {
            Uri o = Uri.parse(origin[0].contains("://") ? origin[0] : "http://" + origin[0]);
            if (origin[0].contains("://") && !o.getScheme().equalsIgnoreCase(uri.getScheme())) {
                continue;
            }
            String oh = o.getHost();
            if (oh == null) {
                continue;
            }
            // An origin such as *.host is parsed as a literal host here and matches nothing,
            // whereas Cordova's whitelist treats * inside a pattern as a wildcard.
            if (host.equalsIgnoreCase(oh)
                    || ("true".equals(origin[1]) && host.toLowerCase().endsWith("." + oh.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }
}
