package com.prilanor.engine;

import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A document opened by MiscHelper.openDoc, with the streams closeOpenDoc closes.
 */
public class xmlDoc {
	public FileInputStream fis;
	public FileInputStream fi;
	public InputSource bi;
	public Document document;
}
