/*
 * Runs the first pass over a bean XML file, which creates the beans. Each bean element with an id
 * is instantiated through its no-argument constructor and registered in the factory. Include
 * elements run the same pass on files resolved against this one. Elements without an id are
 * skipped, and nesting is not tracked, so a bean element inside a property is also created here
 * when it carries an id.
 */
package com.evrovan.map.mobile.ioc.impl;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class BeanConfigHandler extends DefaultHandler {

  private XmlBeanFactory factory;

  /**
   * Null until a beans element supplies a package; a relative class name seen before that fails.
   */
  private String basePackage = null;

  private URL baseUrl;

  public BeanConfigHandler(XmlBeanFactory factory, URL baseUrl) {
    super();
    this.factory = factory;
    this.baseUrl = baseUrl;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if ("beans".equals(localName)) {
      readPackage(atts);
    } else if ("bean".equals(localName)) {
      createBean(atts);
    } else if ("include".equals(localName)) {
      includeFile(atts);
    }
  }

  private void includeFile(Attributes atts) throws SAXException {
    String path = atts.getValue("path");
    if (path != null) {
      try {
        URL url = new URL(baseUrl, path);
        factory.createBeans(url);
      } catch (Exception e) {
        fail("error when include \"" + path + "\"", e);
      }
    } else {
      fail("path attribute of include can't be null", null);
    }
  }

  private void createBean(Attributes atts) {
    String id = atts.getValue("id");
    String className = atts.getValue("class");
    className = this.resolveClassName(className);
    if (id != null) {
      // Any failure here, including a null or unknown class, a missing no-argument constructor or
      // a duplicate id rejected by putBean, is caught as Throwable and rethrown as
      // BeanCreateException.
      try {
        Class<?> beanClass = Class.forName(className);
        if (beanClass != null) {
          Object bean = beanClass.newInstance();
          factory.putBean(id, bean);
        }
      } catch (Throwable e) {
        fail("can not create bean \"" + id + "\"", e);
      }
    }
  }

  private String resolveClassName(String className) {
    if (className != null && className.startsWith(".")) {
      if (basePackage == null) {
        fail("path attribute of beans should be configured because \"" + className + "\" reference to it", null);
      }
      // Example: package com.x and .Foo give com.x.Foo; fail throws, so a null package never
      // reaches this line.
      return basePackage + className;
    } else {
      return className;
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
  }

  private void readPackage(Attributes atts) {
    String packageName = atts.getValue("package");
    if (packageName != null) {
      this.basePackage = packageName;
    }
  }

  void fail(String message, Throwable e) {
    if (e != null) {
      throw new BeanCreateException(message + " in file " + baseUrl.getFile(), e);
    } else {
      throw new BeanCreateException(message + " in file " + baseUrl.getFile());
    }

  }

}
