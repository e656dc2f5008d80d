package com.prilanor.engine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class MiscHelper {
	/**
	 * Sets R, G, B and A to one value: 255*newAlpha, capped at maxColorAlpha.A. For example,
	 * newAlpha 0.5 with a cap of 255 gives 127 in every channel.
	 */
	public static void getNewColorFromAlpha(Color maxColorAlpha, Color oldColor, float newAlpha) {
		oldColor.A = (int)(255 * newAlpha);
		if (oldColor.A > maxColorAlpha.A) { oldColor.A = maxColorAlpha.A; }
		oldColor.B = oldColor.A;
		oldColor.G = oldColor.A;
		oldColor.R = oldColor.A;
	}
    /**
     * Get String value from a NamedNodeMap object based on the attribute name
     * @param attribs
     * @param attributeString
     * @return the value, or an empty string if missing
     */
    public static String parseStringOfNamedNodeMapItem(NamedNodeMap attribs, String attributeString) {
    	// Any exception, such as null attribs, also yields "".
    	try {
	        Node node = attribs.getNamedItem(attributeString);
	        if (node != null) {
		        return node.getNodeValue();
	        } else {
	        	return "";
	        }
    	} catch (Exception e) {
    		 return "";
    	}
    }
    /**
     * The file argument is not used here. Output collects in the writer's in-memory buffer until
     * endDoc stores it. Errors are printed, and the writer is still returned.
     */
    public static xmlDocWriter startDoc(String file, String baseTag) {
    	xmlDocWriter newWriter = new xmlDocWriter();
		try {
			
			newWriter.serializer.setOutput(newWriter.writer);
			newWriter.serializer.startDocument("UTF-8", true);
			newWriter.serializer.startTag("", baseTag);
    	} catch (Exception e) {
    		 e.printStackTrace();
    	}
		return newWriter;
    }
    /**
     * baseTag must match the one given to startDoc. The whole buffer is written to the app-private
     * file in one go, replacing its contents.
     */
    public static void endDoc(xmlDocWriter writer, String file, String baseTag) {
    	try {
			writer.serializer.endTag("", baseTag);
			writer.serializer.endDocument();
			FileOutputStream fos=((GameActivity)GameActivity.listener).openFileOutput(file,GameActivity.MODE_PRIVATE);
		    try {
		    	fos.write(writer.writer.toString().getBytes());
		    } finally {
		    	fos.close();
		    }
    	} catch (Exception e) {
    		 e.printStackTrace();
    	}
    }
    /**
     * Like writeAttribute and endElement, failures are only printed. The caller carries on and may
     * end up with an incomplete document.
     */
    public static void startElement(xmlDocWriter writer, String entry) {
    	try {
    		writer.serializer.startTag("",entry);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public static void endElement(xmlDocWriter writer, String entry) {
    	try {
    		writer.serializer.endTag("",entry);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public static void writeAttribute(xmlDocWriter writer, String attribute, String attributeValue) {
    	try {
    		writer.serializer.attribute("",attribute,attributeValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Loads a new document into memory
     * @param file
     * @return the parsed document, or null on failure
     */
    public static xmlDoc openDoc(String file) {
    	xmlDoc doc = new xmlDoc();
    	try {
    		doc.fis=((GameActivity)GameActivity.listener).openFileInput(file);
    		doc.fi = new FileInputStream(doc.fis.getFD());
    	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	    // Reject DOCTYPE declarations where the parser supports it
    	    try {
    	    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	    } catch (ParserConfigurationException ignored) {
    	    }
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc.document = db.parse(doc.fi);
    	} catch (Exception e) {
    		 e.printStackTrace();
    		 closeOpenDoc(doc);
    		 doc = null;
    	}
        return doc;  
    }
    /**
     * No file streams are opened here, so closeOpenDoc only clears bi for this kind of document.
     */
    public static xmlDoc openDoc(StringReader data) {
    	xmlDoc doc = new xmlDoc();
    	try {
    		doc.fis = null;
    		doc.fi=null;
    		doc.bi = new InputSource(data);
    	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	    // Reject DOCTYPE declarations where the parser supports it
    	    try {
    	    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	    } catch (ParserConfigurationException ignored) {
    	    }
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc.document = db.parse(doc.bi);
    	} catch (Exception e) {
    		 e.printStackTrace();
    		 doc = null;
    	}
        return doc;  
    }
    /**
     * doc must not be null, and openDoc returns null on failure, so check that first.
     */
    public static Element loadDoc(xmlDoc doc) {
    	return doc.document.getDocumentElement();
    }
    /**
     * Each stream is nulled after closing, so a second call does nothing.
     */
    public static void closeOpenDoc(xmlDoc doc) {
    	try {
	        if (doc.fi!=null) {
	        	doc.fi.close();
	        	doc.fi = null;
	        }
	        if (doc.fis!=null) {
	        	doc.fis.close();
	        	doc.fis = null;
	        }
	   
            doc.bi = null;
    	} catch (Exception e) {
    		 e.printStackTrace();
    	}
    }
    /**
     * Under DOM, an absent attribute gives "" rather than null.
     */
    public static String getAttribute(Element cur,String attribute) {
    	return cur.getAttribute(attribute);
    }
    /**
     * Get Integer value from Node attribute based on the attribute name
     * @param attribs
     * @param attributeString
     * @return the value, or 0 if missing or invalid
     */
    public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap attribs, String attributeString) {
    	try {
	        Node node = attribs.getNamedItem(attributeString);
	        if (node != null) {
		        String string = node.getNodeValue();
		        // An empty value returns 0 without parsing. Text that won't parse also returns 0
		        // through the caught exception, so a stored 0 cannot be told apart from a missing
		        // value.
		        if (string.length()>0) {
		        	return Integer.parseInt(string);
		        }
	        }
    	} catch (Exception e) {
    		
    	}
    	return 0;
    }
    /**
     * Get Float value from Node attribute based on the attribute name
     * @param attribs
     * @param attributeString
     * @return the value, or 0 if missing or invalid
     */
    public static float parseFloatOfNamedNodeMapItem(NamedNodeMap attribs, String attributeString) {
    	try {
	        Node node = attribs.getNamedItem(attributeString);
	        if (node != null) {
		        String string = node.getNodeValue();
		        if (string.length()>0) {
		        	return Float.parseFloat(string);
		        }
	        } 
    	} catch (Exception e) {
    		
    	}
    	return 0;
    }
    /**
     * Get boolean value from Node attribute based on the attribute name
     * @param attribs
     * @param attributeString
     * @return the value, or false if missing
     */
    public static boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap attribs, String attributeString) {
    	try {
	        Node node = attribs.getNamedItem(attributeString);
	        if (node != null) {
		        String string = node.getNodeValue();
		        if (string.length()>0) {
			        // Only "true" in any letter case gives true. "yes" or "1" give false.
			        return Boolean.parseBoolean(string);
		        }
	        }
    	} catch (Exception e) {
    		
    	}
        return false;
    }
    /**
     * Get Float value from Element attribute based on the attribute name
     * @param el
     * @param attributeString
     * @return the value, or 0 if missing or invalid
     */
    public static float parseFloatOfElementAttribute(Element el, String attributeString) {
    	try {
	        String string=el.getAttribute(attributeString);
	        if (string.length()>0) {
	        	return Float.parseFloat(string);
	        }
    	} catch (Exception e) {
    		
    	}
    	return 0;
    }
    /**
     * Get Integer value from Element attribute based on the attribute name
     * @param el
     * @param attributeString
     * @return the value, or 0 if missing or invalid
     */
    public static int parseIntegerOfElementAttribute(Element el, String attributeString) {
    	try {
	        String string=el.getAttribute(attributeString);
	        if (string.length()>0) {
	        	return Integer.parseInt(string);
	        }
    	} catch (Exception e) {
    		
    	}
    	return 0;
    }
    /**
     * Get Float value from Node attribute based on the attribute name
     * Only use this if you know the Node is an element
     * @param el
     * @param attributeString
     * @return the value, or 0 if missing or invalid
     */
    public static float parseFloatOfNodeAttribute(Node el, String attributeString) {
    	try {
    		// A non-element node has null attributes. The inner helper then catches the
    		// NullPointerException and returns 0. A null el is caught here and also returns 0.
    		return parseFloatOfNamedNodeMapItem(el.getAttributes(), attributeString);
    	} catch (Exception e) {
    		
    	}
    	return 0;
    }
    /**
     * Get Integer value from Node attribute based on the attribute name
     * Only use this if you know the Node is an element
     * @param el
     * @param attributeString
     * @return the value, or 0 if missing or invalid
     */
    public static int parseIntegerOfNodeAttribute(Node el, String attributeString) {
    	try {
    		return parseIntegerOfNamedNodeMapItem(el.getAttributes(), attributeString);
    	} catch (Exception e) {
    		
    	}
    	return 0;
    }
    /**
     * Get boolean value from Element attribute based on the attribute name
     * @param el
     * @param attributeString
     * @return the value, or false if missing
     */
    public static boolean parseBooleanOfElementAttribute(Element el, String attributeString) {
    	try {
	        String string=el.getAttribute(attributeString);
	        if (string.length()>0) {
	        	return Boolean.parseBoolean(string);
	        }
    	} catch (Exception e) {
    		
    	}
    	return false;
    }
    /**
     * Get string value from Node attribute based on the attribute name
     * Only use this if you know the Node is an element
     * @param el
     * @param attributeString
     * @return the value, an empty string if missing, or null on failure
     */
    public static String parseStringOfNodeAttribute(Node el, String attributeString) {
    	try {
    		// Null comes back only when el itself is null. A non-element node gets "" from the
    		// inner helper.
    		return parseStringOfNamedNodeMapItem(el.getAttributes(), attributeString);
    	} catch (Exception e) {
    		
    	}
    	return null;
    }
}
