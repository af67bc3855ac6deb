/*
 * Parses the metadata string with a pull parser, visiting every start tag once and keeping only
 * the fields the model needs.
 */
package com.dramevik.dlna.dmr.center;

import android.util.Xml;

import com.dramevik.dlna.dmr.util.CommonLog;
import com.dramevik.dlna.dmr.util.LogFactory;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a DlnaMediaModel from the DIDL-Lite metadata that came with SetAVTransportURI.
 */
public class DlnaMediaModelFactory {
	private static final CommonLog log = LogFactory.createLog();

	/**
	 * Takes the first res as the URL and upnp:class as the object class. Empty or broken metadata
	 * gives a model with the fields read so far, never null.
	 */
	public static DlnaMediaModel createFromMetaData(String metaData) {
		DlnaMediaModel model = new DlnaMediaModel();
		try {
			// Xml.newPullParser processes namespaces, so names come without prefix ("class").
			XmlPullParser parser = Xml.newPullParser();
			// A null metadata string makes StringReader throw, and the catch then returns the
			// empty model.
			parser.setInput(new StringReader(metaData));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Each class tag overwrites the previous one, so with several items the last
					// class wins while the URL stays from the first res.
					if ("class".equals(name)) {
						model.setObjectClass(parser.nextText().trim());
					} else if ("res".equals(name) && model.getUrl().length() == 0) {
						model.setUrl(parser.nextText().trim());
					}
				}
				// After nextText the parser sits on the end tag, so next moves past the element
				// just read.
				event = parser.next();
			}
		} catch (Exception e) {
			log.e("createFromMetaData: " + e);
		}
		return model;
	}
}
