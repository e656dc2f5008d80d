package com.prilanor.engine;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * A document being written by MiscHelper.startDoc; endDoc stores the writer's text.
 */
public class xmlDocWriter {
	public XmlSerializer serializer = Xml.newSerializer();
	public StringWriter writer = new StringWriter();
}
