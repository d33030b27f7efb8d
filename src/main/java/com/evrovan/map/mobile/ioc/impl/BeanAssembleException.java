/*
 * Unchecked exception for failures while wiring properties, includes and checks in the assembly
 * pass, with an optional cause.
 */
package com.evrovan.map.mobile.ioc.impl;

public class BeanAssembleException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public BeanAssembleException(String message, Throwable cause) {
    super(message, cause);
  }

  public BeanAssembleException(String message) {
    super(message);
  }


}
