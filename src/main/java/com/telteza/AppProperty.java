/*
 * Reads a key/value configuration from the XML asset res_pad/property.cfg and answers lookups by
 * element name. The first getInt or getString call builds the single instance, which loads the
 * asset through whichever activity context is set, trying JletActivity's first. Later calls reuse
 * the parsed root kept in the static appPropXml. Lookups return 0 or null when nothing loaded or
 * no child matches.
 */
package com.telteza;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

public class AppProperty {
	private static final String configFileName = "res_pad/property.cfg";
	private static AppProperty instance = null;
	private static XMLElement appPropXml = null;

	/**
	 * If neither context is set or neither load succeeds, appPropXml is cleared so lookups return
	 * defaults; the instance still exists, so getInst never tries the load again.
	 */
	private AppProperty() {
		if ((JletActivity.context == null || !loadConfig(JletActivity.context))
				&& (CletActivity.context == null || !loadConfig(CletActivity.context))) {
			appPropXml = null;
		}
	}

	private static AppProperty getInst() {
		if (instance == null) {
			instance = new AppProperty();
		}
		return instance;
	}

	/**
	 * Scans only the root's direct children in document order and takes the "value" attribute of
	 * the first whose name equals command, e.g. a child <fps value="30"/> gives 30 for "fps".
	 */
	public static int getInt(String command) {
		int retParam = 0;

		if ((AppProperty.getInst()) == null) {
			return retParam;
		}
		if (appPropXml == null) {
			return retParam;
		}

		Vector v = AppProperty.getInst().appPropXml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals(command)) {
				retParam = el.getIntAttribute("value");
				break;
			}
		}
		return retParam;
	}

	private boolean loadConfig(Context context) {
		InputStream is = null;
		boolean bResult = false;
		String config = "";

		try {
			is = context.getAssets().open(configFileName,
					AssetManager.ACCESS_RANDOM);
			if (is == null) {
				return false;
			}
			// Reads in chunks of whatever available() reports, decoding each chunk with the
			// platform default charset.
			while (is.available() > 0) {
				byte[] bytes = new byte[is.available()];
				is.read(bytes);
				config += (new String(bytes));
			}
			is.close();

			try {
				appPropXml = new XMLElement();
				appPropXml.parseString(config);
				bResult = true;
			} catch (XMLParseException e) {
				bResult = false;
			}
		} catch (Exception ignored) {
		}

		return bResult;
	}

	/**
	 * Same scan as getInt, returning the attribute text instead; null when unloaded or unmatched.
	 */
	public static String getString(String command) {
		String retParam = null;

		if ((AppProperty.getInst()) == null) {
			return retParam;
		}
		if (appPropXml == null) {
			return retParam;
		}

		Vector v = AppProperty.getInst().appPropXml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals(command)) {
				retParam = el.getStringAttribute("value");
				break;
			}
		}
		return retParam;
	}
}
