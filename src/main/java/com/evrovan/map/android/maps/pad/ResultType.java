/*
 * Lists the kinds of result a search can produce, including none.
 */
package com.evrovan.map.android.maps.pad;

public enum ResultType {
    noResult,
    keywordResult,
    busResult,
    driveResult
}
