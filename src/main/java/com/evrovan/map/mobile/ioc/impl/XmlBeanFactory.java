/*
 * Holds beans by id in one map and fills it from an XML config in two SAX passes over the same
 * URL. The createBeans pass instantiates every bean that has an id. The assembleBeans pass then
 * sets properties, so references may name beans declared later or in included files. Constructors
 * can preload beans first, and putBean rejects an id that is already present.
 */
package com.evrovan.map.mobile.ioc.impl;

import com.evrovan.map.mobile.ioc.BeanFactory;
import com.evrovan.map.mobile.ioc.DisposableBean;
import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlBeanFactory implements BeanFactory {

  private HashMap<String, Object> beans = new HashMap<String, Object>();

  public XmlBeanFactory() {
    super();
  }

  public XmlBeanFactory(URL beansConfig) {
    load(beansConfig);
  }

  public XmlBeanFactory(URL beansConfig, Map<String, Object> refInjections) {
    super();
    // Preloaded entries bypass the duplicate check, but a config bean that reuses one of their ids
    // is then rejected by putBean.
    for (Map.Entry<String, Object> entry : refInjections.entrySet()) {
      beans.put(entry.getKey(), entry.getValue());
    }
    load(beansConfig);
  }

  public XmlBeanFactory(URL beansConfig, Object... kvs) {
    super();
    if (kvs.length % 2 != 0) {
      throw new RuntimeException("kv必须为偶数个参数,分别由key value组成");
    }
    // Example: kvs of a, x, b, y give i = 0, which stores a to x, and i = 1, which stores b to y;
    // keys go through toString.
    for (int i = 0; i < kvs.length / 2; i++) {
      beans.put(kvs[i * 2].toString(), kvs[i * 2 + 1]);
    }
    load(beansConfig);
  }

  public void load(URL beansConfig) {
    try {
      // Creation must run first, since the assembly pass looks beans up by id; checked parser and
      // I/O errors are wrapped in RuntimeException.
      createBeans(beansConfig);
      assembleBeans(beansConfig);
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    } catch (SAXException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  void assembleBeans(URL config) throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser saxParser = factory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    xmlReader.setContentHandler(new BeanAssemblyHandler(this, config));
    InputStream in = config.openStream();
    try {
      xmlReader.parse(new InputSource(in));
    } finally {
      in.close();
    }
  }

  void createBeans(URL config) throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser saxParser = factory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    xmlReader.setContentHandler(new BeanConfigHandler(this, config));
    InputStream in = config.openStream();
    try {
      xmlReader.parse(new InputSource(in));
    } finally {
      in.close();
    }
  }

  public Object getBean(String id) {
    return beans.get(id);
  }

  @SuppressWarnings("unchecked")
  public <T> T getBean(String id, Class<T> type) {
    Object bean = beans.get(id);
    if (type == null || bean == null) {
      return null;
    }
    // Subclass instances pass, so asking for a supertype or interface returns the bean; a mismatch
    // gives null, as does a missing id.
    if (type.isAssignableFrom(bean.getClass())) {
      return (T) bean;
    } else {
      return null;
    }

  }

  public void putBean(String beanName, Object bean) {
    // This is why an id repeated across a file and its includes fails in the creation pass.
    if (beans.containsKey(beanName)) {
      throw new BeanAlreadyExistsException("bean \"" + beanName + "\" already exists in beanFactory");
    }
    beans.put(beanName, bean);
  }

  public static void inject(XmlBeanFactory beanFactory, Object target) {
    if (beanFactory != null && target != null) {
      Map<String, Method> setters = BeanUtils.listSetters(target);
      // Each setter map key is used as a bean id; only beans assignable to the first parameter are
      // set, and invocation errors are printed and skipped.
      for (Map.Entry<String, Method> setterMethodEntry : setters.entrySet()) {
        Method m = setterMethodEntry.getValue();
        Object bean = beanFactory.getBean(setterMethodEntry.getKey());
        if (bean != null) {
          if (m.getParameterTypes()[0].isAssignableFrom(bean.getClass())) {
            try {
              m.invoke(target, bean);
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }

        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (Map.Entry<String, Object> entry : beans.entrySet()) {
      // Each bean renders as its id and class, then one line per field, then a closing parenthesis
      // with no newline before the next bean.
      sb.append("  ").append(entry.getKey()).append(":").append(entry.getValue().getClass().getName()).append("(\n");
      Map<String, Object> fields = BeanUtils.listFields(entry.getValue());
      for (Map.Entry<String, Object> fieldEntry : fields.entrySet()) {
        sb.append("    ").append(fieldEntry.getKey()).append(":").append(fieldEntry.getValue()).append("\n");
      }
      sb.append("  )");
    }
    return sb.toString();
  }

  public void dispose() {
    for (Object bean : beans.values()) {
      // Beans are disposed in map iteration order, then the map is emptied, so later lookups
      // return null.
      if (bean instanceof DisposableBean) {
        ((DisposableBean) bean).dispose();
      }
    }
    beans.clear();
  }

}
