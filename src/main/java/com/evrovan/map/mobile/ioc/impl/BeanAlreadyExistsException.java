/*
 * Unchecked exception raised when a bean id is registered a second time, with a message and an
 * optional cause.
 */
package com.evrovan.map.mobile.ioc.impl;

public class BeanAlreadyExistsException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public BeanAlreadyExistsException(String message, Throwable cause) {
    super(message, cause);
  }

  public BeanAlreadyExistsException(String message) {
    super(message);
  }

}
