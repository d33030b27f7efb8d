/*
 * Package-private Country subclass with fixed field values and bus support off.
 */
package com.evrovan.map.mobile.mapsdk.domain;

final class ChinaCountry extends Country {
    ChinaCountry() {
        name = "全国";
        firstLetter = "q";
        supportBus = false;
        x = 11944000;
        y = 4152000;
        level = 4;
    }
}
