package com.ixvanex.orcas.zwave.remote;

import android.content.Context;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Describes one tag: its callback and whether it opens its own child table. Subclasses override
 * getRootTagName, getTags and getOutput to serve as a root parser.
 */
public class XmlTagInfo {
    public String name;
    
    /**
     * callback invoked when the tag is opened and closed
     * */
    public XmlTagInfoCallback tagCb;
    public Object tagCbUserObj;

    /**
     * if true, the tags of this tag are used for its child tags, if false,
     * child tags are looked up in the current tags
     * */
    public boolean isDescent;

    /**
     * root tag name of this parser, xml parser will use this tag name to find a
     * parser for the document's root element
     * @return root tag name of this tag
     * */
    
    public String getRootTagName(){
        // Base instances return an empty name and null tags, so they only work as child tags, not
        // as root parsers.
        return "";
    }
    
    public HashMap<String, XmlTagInfo> getTags() {
        return null;
    }

    public Object getOutput() {
        return null;
    }

    public void clear() {
    }

    /**
     * Both hooks default to no-ops returning false, and XmlParser ignores the returned value.
     */
    abstract static public class XmlTagInfoCallback {
        
        boolean openTag(XmlTagInfo parentTagInfo, String uri, String name,
                String qName, Attributes attrs){
            return false;
        }
        
        boolean closeTag(XmlTagInfo parentTagInfo, String uri, String name,
                String qName, String text){
            return false;
        }
    }

    public XmlTagInfo() {
        
    }

    public XmlTagInfo(Context context) {
    }
    
    /**
     * two period of getting data from xml stream, open tag and close tag. open
     * tag is in the start of parsing xml stream, contain the data of attribute
     * , tagattr. close tag is in the end of the parsing, provide the data of
     * text, tagtext.
     * 
     * @param name
     *            tag's name
     * @param tagCb
     *            xmlTag parsing callback to process tag data. If this is null,
     *            the parser ignores this tag.
     *            
     * @param tagCbUserObj
     *            xmlTag's param. tagCbUserObj will be passed to
     *            XmlTagInfoCallback
     * @param isDescent
     *            if true, the tags of this tag are used for its child tags,
     *            if false not
     * */

    public XmlTagInfo(String name, XmlTagInfoCallback tagCb,
            Object tagCbUserObj, boolean isDescent) {
        this.name = name;
        // The user object is kept only when a callback is given; with a null callback it stays
        // null.
        if (tagCb != null) {
            this.tagCb = tagCb;
            this.tagCbUserObj = tagCbUserObj;
        }

        this.isDescent = isDescent;
    }

    public XmlTagInfo(String name, XmlTagInfoCallback tagCb, boolean isDescent) {
        this(name, tagCb, null,isDescent);

    }

    /**
     * @param name
     *            tag's name
     * @param tagCb
     *            processor
     * */
    public XmlTagInfo(String name, XmlTagInfoCallback tagCb) {
        this(name, tagCb,null, false);
    }
    
}
