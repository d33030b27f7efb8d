/*
 * Holds a snapshot of the touch points of one MotionEvent as integer coordinates. From it, it
 * derives the center and radius that TouchCtrl compares between states to get pan and pinch scale.
 * Points past the third are stored, but neither measure uses them.
 */
package com.evrovan.map.mobile.mapsdk.ui.android.touch;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evrovan.map.mobile.mapsdk.util.GeometryUtils;

import java.util.ArrayList;

public class TouchState
{
    private ArrayList<TouchPoint> points = new ArrayList<TouchPoint>();

    public TouchState()
    {
    }

    /**
     * With more than one pointer, reads each one through TouchCtrl's reflective helpers; a single
     * pointer keeps id 0 and uses plain getX/getY. Coordinates are truncated to int.
     */
    public TouchState(MotionEvent event)
    {
        int pointNum = 1;
        if (TouchCtrl.supportMutiTouch)
        {
            pointNum = TouchCtrl.getPointerCount(event);
        }       
        for (int i = 0; i < pointNum; i++)
        {
            int id = i;
            int x = 0;
            int y = 0;
            if (pointNum > 1)
            {
                id = TouchCtrl.getPointerId(event, i);
                x = (int) TouchCtrl.getPointerX(event, i);
                y = (int) TouchCtrl.getPointerY(event, i);
            }
            else
            {
                x= (int) event.getX();
                y= (int) event.getY();
            }
            points.add(new TouchPoint(id, x, y));
        }
    }

    public void addPoint(TouchPoint p)
    {
        points.add(p);
    }

    public void removePoint(TouchPoint p)
    {
        points.remove(p);
    }

    /**
     * Removes by list position through ArrayList.remove(int), whereas getIndex searches by id.
     */
    public void removePoint(int id)
    {
        points.remove(id);
    }

    public int getPointNum()
    {
        return points.size();
    }

    public TouchPoint getPoint(int index)
    {
        return points.get(index);
    }

    /**
     * Returns the list position of the point with the same id, or -1 if none has it.
     */
    public int getIndex(TouchPoint p)
    {
        for (int i = 0; i < points.size(); i++)
        {
            if (points.get(i).id == p.id)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives null for no points, the point itself for one, and the midpoint for two, where integer
     * division truncates. For three or more it returns a GeometryUtils result from the first three
     * points.
     */
    public Point getCenter()
    {
        Point center=null;
        switch (points.size())
        {
        case 0:
            center=null;
            break;
        case 1:
            center=new Point(points.get(0).x, points.get(0).y);
            break;
        case 2:
            center = new Point((points.get(0).x + points.get(1).x) / 2,
                    (points.get(0).y + points.get(1).y) / 2);
            break;

        default:
            center = GeometryUtils.getTriangleCenter(
                    points.get(0).x, points.get(0).y, points.get(1).x,
                    points.get(1).y, points.get(2).x, points.get(2).y);
            break;
        }
        return center;
    }

    /**
     * Size measure used as a pinch ratio: 1 for a single point, half the distance for two, and
     * GeometryUtils for three or more. For example, (0,0) and (6,8) are 10 apart, giving 5.
     */
    public double getRadius()
    {
        double radius = 0;
        switch (points.size())
        {
        case 0:
            radius=0;
            break;
        case 1:
            radius=1;
            break;
        case 2:
            radius = Math.sqrt((points.get(0).x - points.get(1).x)
                    * (points.get(0).x - points.get(1).x)
                    + (points.get(0).y - points.get(1).y)
                    * (points.get(0).y - points.get(1).y))
                    / 2;
            break;
        default:
            radius = GeometryUtils.getTriangleRadius(
                    points.get(0).x, points.get(0).y, points.get(1).x,
                    points.get(1).y, points.get(2).x, points.get(2).y);
            break;
        }
        // A zero result, from no points or from coincident points, becomes 100, so the returned
        // radius is never 0 when TouchCtrl divides by it.
        if (radius == 0)
        {
            radius = 100;
        }
        return radius;
    }

    public void clear()
    {
        points.clear();
    }

    /**
     * Log form: the count and a colon, then "id,x,y;" for each point.
     */
    public String toString()
    {
        int pointNum = points.size();
        String result = pointNum + ":";
        for (int i = 0; i < pointNum; i++)
        {
            TouchPoint p=points.get(i);
            result += p.id + "," + p.x
                    + "," + p.y + ";";
        }
        return result;
    }
}
