/*
 * Base for places with a name, first letter, bus flag, integer x and y, level and a parent Place.
 * Equality and hashing use only the concrete class and the name, so two places of the same class
 * and name are equal whatever their coordinates, level or parent.
 */
package com.evrovan.map.mobile.mapsdk.domain;

/**
 * 地点（国家、省、城市）基类，按类型和名称判等
 */
public class Place {

    protected String name;
    protected String firstLetter;
    protected boolean supportBus;
    protected int x;
    protected int y;
    protected int level;
    protected Place parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isSupportBus() {
        return supportBus;
    }

    public void setSupportBus(boolean supportBus) {
        this.supportBus = supportBus;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Place getParent() {
        return parent;
    }

    public void setParent(Place parent) {
        this.parent = parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, a subclass instance never equals a base or sibling
        // instance with the same name.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        String other = ((Place) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        // Mixes in the class hash to match equals, which also compares classes. A null name adds
        // 0.
        return getClass().hashCode() * 31 + (name == null ? 0 : name.hashCode());
    }
}
