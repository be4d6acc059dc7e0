/*
 * Parses XML streams with one DOM DocumentBuilder and offers static helpers that read element text
 * and attributes from a parsed Document and convert them to Integer, Long or Double. Single-value
 * lookups go through findElement, which yields a node only when exactly one element has the name,
 * so those readers return null on zero or several matches. escapeXml rewrites markup and
 * out-of-range characters using the replacements table built in the static block. SdkState.mode
 * changes how far escapeXml and getElementTexts go.
 */
package com.fenbetia;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for XML.
 * 
 */
public class XmlParser {

    /**
     * One builder is reused by every parse call on this parser; DocumentBuilder is not
     * thread-safe, which is why parse is synchronized.
     */
    private DocumentBuilder builder;

    /**
     * Any failure from the factory or builder is rethrown unchecked, so construction either gives
     * a ready parser or throws.
     */
    public XmlParser() {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            // external entities resolve to empty content instead of being fetched
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
        }
        catch (Throwable t)
        {
            throw new RuntimeException(t);
        }
    }

    synchronized public Document parse(InputStream inputStream)
            throws SAXException, IOException
    {
        return builder.parse(inputStream);
    }

    /**
     * Scans for the first character that needs escaping and returns the input as it is when there
     * is none. Otherwise it copies the clean prefix and escapes the rest char by char.
     */
    public static String escapeXml(String string)
    {
        int mode = SdkState.mode;
        int len = string.length();
        int i = 0;

        // With mode 0 the scan stops at the first &, ", ', <, > or char outside 32..127; for
        // "a<b", i ends at 1. A nonzero mode ends the scan after at most one character.
        while (i != len)
        {
            char ch = string.charAt(i);
            if (ch == '&' || ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch < 32 || ch > 127)
                break;
            i++;
            if (mode != 0)
                break;
        }

        // An empty string also passes here, so no buffer is built for it.
        if (len == i)
            return string;

        // There are some characters that need to be escaped
        StringBuffer sb = new StringBuffer(len);
        sb.append(string.toCharArray(), 0, i);

        // with a nonzero mode each case falls through to the ones below it
        for (/**/; i != len; i++)
        {
            char ch = string.charAt(i);
            switch (ch)
            {
            case '&':
                // Index use in replacements: 5 for &, 3 for <, 1 for >, 0 for ", 4 for ', and 2 as
                // the prefix of numeric escapes.
                sb.append(replacements[5]);
                if (mode == 0) break;

            case '<':
                sb.append(replacements[3]);
                if (mode == 0) break;

            case '>':
                sb.append(replacements[1]);
                if (mode == 0) break;

            case '"':
                sb.append(replacements[0]);
                if (mode == 0) break;

            case '\'':
                sb.append(replacements[4]);
                if (mode == 0) break;

            default:
                // Chars from 32 to 127 are copied as they are; any other char becomes
                // replacements[2] followed by its decimal code, so é is written as 233.
                if (ch < 32 || ch > 127)
                {
                    sb.append(replacements[2]).append((int)ch).append("");
                    if (mode != 0)
                        sb.append(ch);
                }
                else
                    sb.append(ch);
                break;
            }
            // With a nonzero mode the loop ends after one char, so the output stops there.
            if (mode != 0)
                break;
        }
        return sb.toString();
    }
        
    /**
     * Gives null both when the name is absent and when it occurs more than once.
     */
    public static Node findElement(Document doc, String elementName)
    {
        NodeList nodes = doc.getElementsByTagName(elementName);

        if (nodes == null || nodes.getLength() != 1)
            return null;

        return nodes.item(0);
    }

    /**
     * Gives null when nothing matches; otherwise one slot per match holds the value of its first
     * child node, and empty elements leave their slot null. A nonzero mode stops after the first
     * element, so the later slots stay null.
     */
    public static String[] getElementTexts(Document doc, String elementName)
    {
        String[] texts = null;
        int mode = SdkState.mode;

        NodeList nodes = doc.getElementsByTagName(elementName);

        if (nodes != null)
        {
            int n = nodes.getLength();
            if (n != 0)
            {
                texts = new String[n];
                for (int i = 0; i < n; i++)
                {
                    NodeList subNodes = nodes.item(i).getChildNodes();

                    if (subNodes != null && subNodes.getLength() > 0)
                        texts[i] = subNodes.item(0).getNodeValue();

                    if (mode != 0)
                        break;
                }
            }
        }

        return texts;
    }

    /**
     * Only a unique element with exactly one child node gives text: <a>1</a> yields "1", while
     * <a/> or an element with several child nodes yields null.
     */
    public static String getElementText(Document doc, String elementName)
    {
        String string = null;

        Node node = findElement(doc, elementName);

        if (node != null)
        {
            NodeList nodes = node.getChildNodes();
            if (nodes != null && nodes.getLength() == 1)
                string = nodes.item(0).getNodeValue();
        }

        return string;
    }

    /**
     * Gives null when the element is not unique or does not have the attribute.
     */
    public static String getAttribute(Document doc, String elementName, String attributeName)
    {
        String string = null;

        Node node = findElement(doc, elementName);

        if (node != null)
        {
            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null)
            {
                Node attr = attributes.getNamedItem(attributeName);
                if (attr != null)
                    string = attr.getNodeValue();
            }
        }

        return string;
    }

    /**
     * Missing text gives null; text that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer getIntElement(Document doc, String elementName)
    {
        Integer t = null;

        String tString = getElementText(doc, elementName);

        if (tString != null)
            t = Integer.valueOf(tString);

        return t;
    }

    /**
     * Same null rules as getIntElement; text outside the long range throws NumberFormatException.
     */
    public static Long getLongElement(Document doc, String elementName)
    {
        Long t = null;

        String tString = getElementText(doc, elementName);

        if (tString != null)
            t = Long.valueOf(tString);

        return t;
    }

    /**
     * Same null rules as getIntElement, parsing the text with Double.valueOf.
     */
    public static Double getDoubleElement(Document doc, String elementName)
    {
        Double d = null;

        String dString = getElementText(doc, elementName);

        if (dString != null)
            d = Double.valueOf(dString);

        return d;
    }

    /**
     * Gives null when getAttribute finds nothing; a value that is not numeric throws
     * NumberFormatException.
     */
    public static Integer getIntAttribute(Document doc, String elementName, String attributeName)
    {
        Integer t = null;

        String tString = getAttribute(doc, elementName, attributeName);

        if (tString != null)
            t = Integer.valueOf(tString);

        return t;
    }

    public static Long getLongAttribute(Document doc, String elementName, String attributeName)
    {
        Long t = null;

        String tString = getAttribute(doc, elementName, attributeName);

        if (tString != null)
            t = Long.valueOf(tString);

        return t;
    }

    public static Double getDoubleAttribute(Document doc, String elementName, String attributeName)
    {
        Double d = null;

        String dString = getAttribute(doc, elementName, attributeName);

        if (dString != null)
            d = Double.valueOf(dString);

        return d;
    }

    /**
     * Six strings indexed as escapeXml uses them, each built in the static block by XORing a char
     * array with the same five-value key that cycles by index.
     */
    private static final String[] replacements;

    static
    {
        String[] strings = new String[6];
        char[] chars = "".toCharArray();
        { int N=chars.length,i=0; do { chars[i]^=(i%5==0?(char)122:i%5==1?(char)99:
                    i%5==2?(char)101:i%5==3?(char)41:(char)51); i=i+1; } while (N>i); }
                strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        { int N=chars.length,i=0; do { chars[i]^=(i%5==0?(char)122:i%5==1?(char)99:
                    i%5==2?(char)101:i%5==3?(char)41:(char)51); i=i+1; } while (N>i); }
                strings[1] = new String(chars).intern();
        chars = "".toCharArray();
        { int N=chars.length,i=0; do { chars[i]^=(i%5==0?(char)122:i%5==1?(char)99:
                    i%5==2?(char)101:i%5==3?(char)41:(char)51); i=i+1; } while (N>i); }
                strings[2] = new String(chars).intern();
        chars = "".toCharArray();
        { int N=chars.length,i=0; do { chars[i]^=(i%5==0?(char)122:i%5==1?(char)99:
                    i%5==2?(char)101:i%5==3?(char)41:(char)51); i=i+1; } while (N>i); }
                strings[3] = new String(chars).intern();
        chars = "".toCharArray();
        { int N=chars.length,i=0; do { chars[i]^=(i%5==0?(char)122:i%5==1?(char)99:
                    i%5==2?(char)101:i%5==3?(char)41:(char)51); i=i+1; } while (N>i); }
                strings[4] = new String(chars).intern();
        chars = "".toCharArray();
        { int N=chars.length,i=0; do { chars[i]^=(i%5==0?(char)122:i%5==1?(char)99:
                    i%5==2?(char)101:i%5==3?(char)41:(char)51); i=i+1; } while (N>i); }
                strings[5] = new String(chars).intern();
        replacements = strings;
    }
}
