/*
 * Runs the second pass over a bean XML file as a SAX handler, the pass that wires beans together.
 * At top level, beans sets the base package, include assembles another file, check asserts that a
 * bean exists, and bean pushes a BeanElementHandler. While the element stack is non-empty, every
 * start and end event goes to its top handler instead. Nested property, entry and bean elements
 * are therefore handled by the handlers they push, and each handler pops itself on its own closing
 * tag.
 */
package com.evrovan.map.mobile.ioc.impl;

import java.net.URL;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class BeanAssemblyHandler extends DefaultHandler {


  XmlBeanFactory factory;

  URL baseUrl;

  /**
   * For package com.x, class .Foo resolves to com.x.Foo; with no package attribute the empty
   * prefix leaves .Foo unchanged.
   */
  String basePackage = "";

  Stack<ContentHandler> elementStack = new Stack<ContentHandler>();

  public BeanAssemblyHandler(XmlBeanFactory factory, URL baseUrl) {
    super();
    this.factory = factory;
    this.baseUrl = baseUrl;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    // Delegating first means a bean, include or check nested inside an open bean is never treated
    // as top-level.
    if (!elementStack.isEmpty()) {
      elementStack.peek().startElement(uri, localName, qName, atts);
    } else if ("beans".equals(localName)) {
      readPackage(atts);
    } else if ("bean".equals(localName)) {
      BeanElementHandler beanHandler = new BeanElementHandler(this, atts);
      elementStack.push(beanHandler);
    } else if ("include".equals(localName)) {
      includeFile(atts);
    } else if ("check".equals(localName)) {
      checkBean(atts);
    }
  }

  private void checkBean(Attributes atts) {
    String id = atts.getValue("id");
    String className = atts.getValue("class");
    Object bean = null;
    if (id != null) {
      if (className != null) {
        try {
          // With a class given, the factory returns null unless the stored bean is assignable to
          // it, so a type mismatch fails the check just as a missing bean does.
          bean = factory.getBean(id, Class.forName(className.startsWith(".") ? basePackage + className : className));
        } catch (ClassNotFoundException e) {
          fail("check failed for bean '" + id + "'", e);
        }
      } else {
        bean = factory.getBean(id);
      }
      if (bean == null) {
        fail("check failed for bean '" + id + "' not found", null);
      }
    } else {
      fail("check tag should have a id attribute!", null);
    }

  }

  private void includeFile(Attributes atts) throws SAXException {
    String path = atts.getValue("path");
    if (path != null) {
      try {
        // The path is resolved against this file, and the included file is parsed with its own
        // handler and its own base package; any error is wrapped again with this file's name.
        URL url = new URL(baseUrl, path);
        factory.assembleBeans(url);
      } catch (Exception e) {
        fail("error when include \"" + path + "\"", e);
      }
    } else {
      fail("path attribute of include can't be null", null);
    }
  }

  private void readPackage(Attributes atts) {
    String packageName = atts.getValue("package");
    if (packageName != null) {
      this.basePackage = packageName;
    }
  }


  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (!elementStack.isEmpty()) {
      elementStack.peek().endElement(uri, localName, qName);
    }
  }

  /**
   * Always throws, so callers never continue after it.
   */
  void fail(String message, Throwable e) {
    if (e != null) {
      throw new BeanAssembleException(message + " in file " + baseUrl.getFile(), e);
    } else {
      throw new BeanAssembleException(message + " in file " + baseUrl.getFile());
    }
  }

}
