/*
 * Reads an update descriptor from an XML stream with a pull parser and copies the text of four
 * known elements into one ApkUpdataInfo. Other elements are passed over. If an element repeats,
 * the later text overwrites the earlier one. Setters for elements that never appear are not
 * called, so those fields keep whatever the new object started with.
 */
package com.veltafen.app.utils;

import android.util.Xml;

import com.veltafen.app.bean.ApkUpdataInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

    private static final String key_versionCode = "versionCode";
    private static final String key_versionName = "versionName";
    private static final String key_description = "description";
    private static final String key_apkUrl = "apkUrl";


    public static ApkUpdataInfo pullParser(InputStream inputStream) throws XmlPullParserException,
            IOException {
        // 得到xml解析器
        XmlPullParser parser = Xml.newPullParser();
        // 设置输入流和编码方式
        parser.setInput(inputStream, "UTF-8");

        ApkUpdataInfo info = new ApkUpdataInfo();
        // The loop walks every event until END_DOCUMENT, and only START_TAG events are acted on.
        int even = parser.getEventType();
        // 没有到达xml文件末尾
        while (even != XmlPullParser.END_DOCUMENT) {
            switch (even) {
                // 解析到开始标签
                case XmlPullParser.START_TAG:
                    if (key_versionCode.equals(parser.getName())) {
                        // nextText reads up to the element's end tag, so the parser.next() at the
                        // bottom of the loop continues after this element.
                        info.setVersionCode(parser.nextText());
                    } else if (key_versionName.equals(parser.getName())) {
                        info.setVersionName(parser.nextText());
                    } else if (key_description.equals(parser.getName())) {
                        String value = parser.nextText();
                        // Turns the two-character sequence backslash-n into a real line break, so
                        // text written as "Fix A\nFix B" in the XML shows as two lines.
                        value = value.replace("\\n", "\n");
                        info.setContent(value);
                    } else if (key_apkUrl.equals(parser.getName())) {
                        info.setApkUrl(parser.nextText());
                    }
                    break;
            }
            // 进行下一个事件处理
            even = parser.next();
        }
        // An empty or unmatched document still returns a new object, with none of the four setters
        // called.
        return info;
    }
}
