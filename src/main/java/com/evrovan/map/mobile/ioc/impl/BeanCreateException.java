package com.evrovan.map.mobile.ioc.impl;

/**
 * Unchecked; thrown during the first pass, when a bean cannot be created.
 */
public class BeanCreateException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public BeanCreateException(String message, Throwable cause) {
    super(message, cause);
  }

  public BeanCreateException(String message) {
    super(message);
  }

}
