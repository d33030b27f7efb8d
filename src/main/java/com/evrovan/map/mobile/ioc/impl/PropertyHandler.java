/*
 * Handles one property element of a bean in the wiring pass. The constructor resolves the
 * property's type, its setter and, for arrays and generic List, Set or Map setters, the element
 * type. Entry children are kept in document order. On the closing tag it pops itself and injects
 * one value. The order of choice is the built collection, then a nested bean, then the value text,
 * then the referenced bean. If none of these is present, nothing is set.
 */
package com.evrovan.map.mobile.ioc.impl;

import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class PropertyHandler extends DefaultHandler {

  private BeanAssemblyHandler assembler;

  private String beanId;

  private Object target;

  private String name;
  private String ref;
  private String valueText;
  private Method setter;
  private Class<?> propertyType;
  private Class<?> elementType;
  private ArrayList<MapEntryHandler> entries = new ArrayList<MapEntryHandler>();

  private BeanElementHandler beanHandler;

  public PropertyHandler(BeanAssemblyHandler assembler, Object target, String beanId, Attributes atts) {
    super();
    this.assembler = assembler;
    this.target = target;
    this.beanId = beanId;
    readAttributes(atts);
  }

  private void readAttributes(Attributes atts) {
    name = atts.getValue("name");
    ref = atts.getValue("ref");
    valueText = atts.getValue("value");

    propertyType = BeanUtils.getPropertyClass(target, name);
    setter = BeanUtils.getSetter(target, name);
    // A missing setter throws directly rather than through fail, so this message lacks the file
    // name.
    if (setter == null) {
      throw new BeanAssembleException("Can not find seter for property " + name + " of bean " + beanId);
    }
    elementType = this.resolveElementType();
  }

  private Class<?> resolveElementType() {
    Class<?> elementType = null;
    Method setter = this.setter;
    // Only the exact types List, Set and Map are matched; any other type, such as ArrayList,
    // leaves the element type null. For Map, the second type argument, the value type, is used.
    if (propertyType.isArray()) {
      elementType = (Class<?>) propertyType.getComponentType();
    } else {
      if (propertyType.equals(List.class)) {
        elementType = (Class<?>) BeanUtils.getMethodGenericParameterTypes(setter, 0).get(0);
      } else if (propertyType.equals(Set.class)) {
        elementType = (Class<?>) BeanUtils.getMethodGenericParameterTypes(setter, 0).get(0);
      } else if (propertyType.equals(Map.class)) {
        elementType = (Class<?>) BeanUtils.getMethodGenericParameterTypes(setter, 0).get(1);
      }
    }
    return elementType;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if ("bean".equals(localName)) {
      beanHandler = new BeanElementHandler(assembler, atts);
      assembler.elementStack.push(beanHandler);
    } else if ("entry".equals(localName)) {
      try {
        MapEntryHandler entryAssembler = new MapEntryHandler(this.assembler, atts, this.elementType);
        assembler.elementStack.push(entryAssembler);
        // An entry is recorded only after its handler is built; a conversion failure in the
        // MapEntryHandler constructor is wrapped by fail with the property name.
        entries.add(entryAssembler);
      } catch (Throwable e) {
        assembler.fail("can not assemble entry for property \"" + name + "\"", e);
      }
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if ("property".equals(localName)) {
      assembler.elementStack.pop();
      if (entries.size() > 0) {
        injectCollection();
      } else {// 普通数据类型
        if (this.beanHandler != null) {
          BeanUtils.inject(target, name, beanHandler.bean);
        } else if (this.valueText != null) {// 值类型
          BeanUtils.inject(target, name, valueText);
        } else if (this.ref != null) {// 引用
          // Refs are resolved at the closing tag, after the creation pass made every id, so a ref
          // may name a bean declared later in the file.
          Object refBean = this.assembler.factory.getBean(this.ref);
          if (refBean != null) {
            BeanUtils.inject(target, name, refBean);
          } else {
            this.assembler.fail("can't assemble property \"" + name + "\" due to reference bean \"" + this.ref + "\" not exists", null);
          }
        }
      }
    }
  }

  private void injectCollection() {
    Object value = null;
    if (propertyType.isArray()) {// 数组
      // Example: three entries give an array of length 3 holding entry i at index i; Array.set
      // throws if a value does not fit the component type.
      value = Array.newInstance(this.elementType, entries.size());
      for (int i = 0; i < entries.size(); i++) {
        MapEntryHandler entry = entries.get(i);
        Array.set(value, i, entry.value);
      }
    } else {// 集合
      if (propertyType.equals(List.class)) {// 列表
        ArrayList<Object> collection = new ArrayList<Object>();
        for (MapEntryHandler entry : entries) {
          collection.add(entry.value);
        }
        value = collection;
      } else if (this.propertyType.equals(Set.class)) {// 集合
        // Duplicate entry values collapse, so the values a, b, a give a set of two.
        Set<Object> s = new HashSet<Object>();
        for (MapEntryHandler entry : entries) {
          s.add(entry.value);
        }
        value = s;
      } else if (this.propertyType.equals(Map.class)) {
        Map<String, Object> mapValue = new HashMap<String, Object>();
        for (MapEntryHandler entry : entries) {
          // Keys come from the key attribute, and a repeated key keeps the later entry's value.
          mapValue.put(entry.key, entry.value);
        }
        value = mapValue;
      }
    }
    if (value != null) {
      try {
        setter.invoke(target, value);
      } catch (Exception e) {
        this.assembler.fail("can not inject property \"" + name + "\"", e);
      }
    }
  }

}
