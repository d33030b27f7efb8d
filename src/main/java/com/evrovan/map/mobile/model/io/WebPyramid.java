/*
 * Empty class that declares no fields or methods.
 */
package com.evrovan.map.mobile.model.io;

public class WebPyramid {

}
