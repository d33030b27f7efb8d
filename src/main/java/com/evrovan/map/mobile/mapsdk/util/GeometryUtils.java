/*
 * Works out the incircle of a triangle from three vertex coordinates: its centre as an integer
 * Point and its radius as a double.
 */
package com.evrovan.map.mobile.mapsdk.util;

import android.graphics.Point;

/**
 * 几何计算的工具类
 */
public class GeometryUtils {

    /**
     * 取得一个三角形的内切圆圆心
     * 
     * @param x1
     *            用户指定的x1
     * @param y1
     *            用户指定的y1
     * @param x2
     *            用户指定的x2
     * @param y2
     *            用户指定的y2
     * @param x3
     *            用户指定的x3
     * @param y3
     *            用户指定的y3
     * @return 内切圆圆心
     */
    public static Point getTriangleCenter(double x1, double y1, double x2, double y2, double x3, double y3) {
        double a, b, c;
        // Each side length is named after the vertex opposite it: a lies across from (x1,y1), b
        // from (x2,y2) and c from (x3,y3).
        a = Math.sqrt((Math.pow(x2 - x3, 2) + Math.pow(y2 - y3, 2)));
        b = Math.sqrt((Math.pow((x1 - x3), 2)) + Math.pow((y1 - y3), 2));
        c = Math.sqrt((Math.pow((x1 - x2), 2)) + Math.pow((y1 - y2), 2));

        int centerX;
        int centerY;

        // The centre is the average of the vertices, each weighted by its opposite side. For
        // (0,0),(3,0),(0,4) we get a=5, b=4 and c=3, so x=(0+12+0)/12=1 and y=(0+0+12)/12=1. The
        // int cast truncates toward zero.
        centerX = (int) (a * x1 / (a + b + c) + b * x2 / (a + b + c) + c * x3 / (a + b + c));
        centerY = (int) (a * y1 / (a + b + c) + b * y2 / (a + b + c) + c * y3 / (a + b + c));
        return new Point(centerX, centerY);
    }

    /**
     * 取得一个三角形的内切圆半径
     */
    public static double getTriangleRadius(double x1, double y1, double x2, double y2, double x3, double y3) {
        double a, b, c;
        a = Math.sqrt((Math.pow(x2 - x3, 2) + Math.pow(y2 - y3, 2)));
        b = Math.sqrt((Math.pow((x1 - x3), 2)) + Math.pow((y1 - y3), 2));
        c = Math.sqrt((Math.pow((x1 - x2), 2)) + Math.pow((y1 - y2), 2));
        double p = (a + b + c) / 2;
        // Heron's formula for the area, using the semi-perimeter p. The same triangle gives p=6
        // and area sqrt(6*1*2*3)=6.
        double surface = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        // The radius is area divided by semi-perimeter, so 2*6/12=1 for the example triangle.
        // Collinear points give an area and radius of 0.
        double radius = 2 * surface / (a + b + c);
        return radius;
    }
}
