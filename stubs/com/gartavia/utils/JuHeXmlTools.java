// Stand-in for the JuHe host's XML tool: reads one tag's text from an XML file in the app's assets.
package com.gartavia.utils;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class JuHeXmlTools {

    //读取assets下xml文件中某个标签的文本，没有时返回null
    public static String readXmlMsg(Activity activity, String file, String tag) {
        InputStream is = null;
        try {
            is = activity.getAssets().open(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    return parser.nextText();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.v("yzh", "readXmlMsg " + file + " failed: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
