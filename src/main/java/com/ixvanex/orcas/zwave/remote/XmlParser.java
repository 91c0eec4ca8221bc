/*
 * Runs a SAX parse of an XML document, passing each element to callbacks taken from a stack of tag
 * maps. Callers first register an XmlTagInfo for each root element name with addRootTag. The first
 * matching element picks that parser and pushes its tag map. Each element is then looked up in the
 * top map, its callback gets openTag and closeTag, and descent tags push and pop their own child
 * maps. When the stack empties, a FINISH_PARSING message carrying the chosen XmlTagInfo goes to
 * the constructor's Handler.
 */
package com.ixvanex.orcas.zwave.remote;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
    
    /**
     * Reset at every element start, so a close sees only text after its last child began:
     * <a>x<b>y</b>z</a> gives "y" for b and "yz" for a.
     */
    private StringBuffer tagStringElement = null;
    private Handler mHandler;
    /**
     * Stack of tag maps with its top at index 0: the root parser's map first, then one for each
     * open descent tag.
     */
    private ArrayList<HashMap<String, XmlTagInfo >> mTagMapList;
    /**
     * Static, so registrations and clear() affect every instance.
     */
    private static HashMap<String, XmlTagInfo> mParserMap = null; // map<rootTagName,
                                                                  // XmlTagInfo>
    private XmlTagInfo mParserUsed;
    private ParseErrorListener mParseErrorListener = null;

    // xml parse output type
    public static final int XMLRSS = 101;
    public static final int XMLWEATHER = 102;
    public static final int XMLICF = 103;
    public static final int XMLCALENDAR = 104;

    public interface ParseErrorListener {
        void onParseError();
    }

    public void setParseErrorListener(ParseErrorListener parseErrListener) {
        mParseErrorListener = parseErrListener;
    }

    /**
     * The first registration for a name wins; later ones with that name are only logged. Always
     * returns true.
     */
    public boolean addRootTag(XmlTagInfo tagInfo) {
        if (mParserMap == null) {
            mParserMap = new HashMap<String, XmlTagInfo>();
        }
        if (!mParserMap.containsKey(tagInfo.getRootTagName())) {
            mParserMap.put(tagInfo.getRootTagName(), tagInfo);
        } else {
            _Debug("has contain-----------------------------"
                    + tagInfo.getRootTagName());
        }
        return true;
    }

    public Object getOutput() {
        return mParserUsed != null ? mParserUsed.getOutput() : null;
    }

    /**
     * @param handler
     *            xml parse output message handler
     * */
    public XmlParser(Handler handler) {
        mHandler = handler;
        mTagMapList = new ArrayList<HashMap<String, XmlTagInfo>>();
    }

    /**
     * @param xmlData
     *            inputSource
     * */
    public void starParsing(InputSource xmlData) {
        // Any failure, from building the parser to reading input, is reported through the
        // listener, if one is set, instead of being thrown.
        try {
            parseXml(xmlData);
        } catch (Exception e) {
            if (mParseErrorListener != null) {
                mParseErrorListener.onParseError();
            }
            e.printStackTrace();
        }
    }

    public void parseXml(InputSource xmlData) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // do not resolve external entities
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xr.setContentHandler(this);
        xr.setErrorHandler(this);
        // With null input the reader is built but nothing is parsed.
        if (xmlData != null) {
            // A parse that threw midway leaves its parser and tables behind, so each document
            // starts afresh.
            mTagMapList.clear();
            mParserUsed = null;
            xr.parse(xmlData);
            // Only reached when the parse returns normally; a character stream on the source is
            // not closed here.
            if (xmlData.getByteStream() != null) {
                xmlData.getByteStream().close();
            }
        }
    }

    /**
     * Finish parsing. Message obj is the XmlTagInfo used for parsing.
     * */
    public static final int FINISH_PARSING = 3001;

    public void clear() {
        if (mTagMapList != null) {
            mTagMapList.clear();
        }
        if (mParserUsed != null) {
            mParserUsed.clear();
        }

        // This map is shared, so this drops every instance's registrations, and addRootTag must
        // run again before the next parse.
        if (mParserMap != null) {
            mParserMap.clear();
        }
    }

    @Override
    public void startElement(String uri, String name, String qName,
            Attributes attrs) {
        tagStringElement = new StringBuffer();
        {
            // Only an element seen with no parser chosen can pick one, and it is matched by local
            // name, not qName.
            if (mParserUsed == null) {
                mParserUsed = mParserMap.get(name);
                if (mParserUsed != null) {
                    mTagMapList.add(0, mParserUsed.getTags());
                }
            }
        }
        if (!mTagMapList.isEmpty()) {
            HashMap<String, XmlTagInfo> curTagMap = mTagMapList.get(0);
            XmlTagInfo tagInfo = curTagMap.get(name);
            if (tagInfo != null) {
                // A tag without a callback is ignored; even if it is a descent tag, it pushes
                // nothing.
                if (tagInfo.tagCb != null) {
                    tagInfo.tagCb.openTag(tagInfo, uri, name, qName, attrs);
                    if (tagInfo.isDescent) {
                        // a descent tag's own tags are used for its children
                        if (tagInfo.getTags() != null) {
                            // The close is looked up in this pushed map, so it must hold the
                            // descent tag's own name with a callback, or the map is never popped.
                            mTagMapList.add(0, tagInfo.getTags());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) {
        if (!mTagMapList.isEmpty()) {
            HashMap<String, XmlTagInfo> curTagMap = mTagMapList.get(0);
            XmlTagInfo tagInfo = curTagMap.get(name);
            if (tagInfo != null) {
                if(tagInfo.tagCb != null)
                {
                    tagInfo.tagCb.closeTag(tagInfo, uri, name, qName,
                            tagStringElement.toString());
                    // The root tag is likewise found in its own map, and its close pops that map.
                    if (tagInfo.isDescent || name.equals(tagInfo.getRootTagName())) {
                        // leaving a descent or root tag, go back to the
                        // enclosing tags
                        mTagMapList.remove(0);
                    }
                    // An empty stack means the root has closed.
                    if (mTagMapList.isEmpty()) {
                        mHandler
                                .sendMessage(mHandler.obtainMessage(FINISH_PARSING,
                                        mParserUsed));
                        mParserUsed = null; // next root tag picks a parser again
                    } else {
                        HashMap<String, XmlTagInfo> map = mTagMapList.get(0);
                    }
                }
            }
            

        }
    }

    public void characters(char[] ch, int start, int length) {
        if (tagStringElement == null)
            tagStringElement = new StringBuffer();
        tagStringElement.append(new String(ch, start, length));
    }

    private static void _Debug(String message) {
        System.out.println("XMlParser:" + message);
    }

    public static class XmlHtml {
        private String html;

        public String getHtml() {
            return this.html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    };
    
}
