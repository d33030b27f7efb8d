/*
 * Collects one entry element of a collection property: its key attribute and a value. The value
 * comes from the value attribute, converted to the element type, or from a nested bean element,
 * which wins when both are present. PropertyHandler reads key and value after the entry closes.
 */
package com.evrovan.map.mobile.ioc.impl;

import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MapEntryHandler extends DefaultHandler {

  String key;

  Object value;

  BeanElementHandler beanHandler;

  private BeanAssemblyHandler assembler;

  private Class<?> valueType;

  public MapEntryHandler(BeanAssemblyHandler assembler, Attributes atts, Class<?> valueType) {
    super();
    this.assembler = assembler;
    this.valueType = valueType;
    readAttributes(atts);
  }



  private void readAttributes(Attributes atts) {
    
    key = atts.getValue("key");
    String text = atts.getValue("value");
    if (text != null) {
      value = BeanUtils.convertValue(valueType, text);
    }
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if ("bean".equals(localName)) {
      beanHandler = new BeanElementHandler(this.assembler, atts);
      assembler.elementStack.push(beanHandler);
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    // The nested bean's handler has already popped itself on its own closing tag, so the top of
    // the stack here is this entry handler.
    if ("entry".equals(localName)) {
      assembler.elementStack.pop();
      if (beanHandler != null) {
        value = beanHandler.bean;
      }
    }
  }
}
