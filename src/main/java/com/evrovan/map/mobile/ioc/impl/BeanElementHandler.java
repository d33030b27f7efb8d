/*
 * Handles one bean element in the wiring pass. It binds to a bean, pushes a PropertyHandler for
 * each property child and, on its closing tag, pops itself. It then calls afterAssembled on an
 * InitializingBean, after all of that bean's properties are set.
 */
package com.evrovan.map.mobile.ioc.impl;

import com.evrovan.map.mobile.ioc.InitializingBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class BeanElementHandler extends DefaultHandler {

  Object bean;
  String id;
  
  private BeanAssemblyHandler assembler;


  public BeanElementHandler(BeanAssemblyHandler assembler, Attributes atts) {
    this.assembler = assembler;
    bindBean(assembler, atts);
  }

  private void bindBean(BeanAssemblyHandler assembler, Attributes atts) {
    id = atts.getValue("id");
    // An id refers to the instance made in the creation pass, so wiring changes the registered
    // object; without an id the fresh instance is not registered and is reachable only through the
    // bean field.
    if (id != null) {
      bean = assembler.factory.getBean(id);
    } else {
      String className = atts.getValue("class");
      try {
        bean = Class.forName(className.startsWith(".") ? assembler.basePackage + className : className).newInstance();
      } catch (Exception e) {
        assembler.fail("can not create bean for class not found", e);
      }
    }
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if ("property".equals(localName)) {
      PropertyHandler propertyAssembler = new PropertyHandler(this.assembler, this.bean, this.id, atts);
      assembler.elementStack.push(propertyAssembler);
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if("bean".equals(localName)){
      assembler.elementStack.pop();
      if(bean instanceof InitializingBean){
        ((InitializingBean)bean).afterAssembled();
      }
    }
  }
}
