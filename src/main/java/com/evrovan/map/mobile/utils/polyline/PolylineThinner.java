/*
 * Simplifies a polyline by repeated splitting and gives each kept point a tolerance band. thin
 * finds the interior point farthest from the current segment, using distPointToLine, which builds
 * on the squared lengths from dist2PointToPoint. A point far enough away is kept and splits the
 * segment in two, and a stack of pending segment ends takes the place of recursion. The kept
 * points, with their bands mapped to zoom levels, come back as a ThinnedPolyline.
 */
package com.evrovan.map.mobile.utils.polyline;

public class PolylineThinner
{

    /**
     * 计算一个点到另一个点的距离平方
     * @param x1 第一个点的x坐标
     * @param y1 第一个点的y坐标
     * @param x2 第二个点的x坐标
     * @param y2 第二个点的y坐标
     * @return 距离平方
     */
    private static double dist2PointToPoint(double x1, double y1, double x2, double y2)
    {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    /**
     * 返回点到线段的距离
     * @param x 点的x坐标
     * @param y 点的y坐标
     * @param sx 线段开始点的x坐标
     * @param sy 线段开始点的y坐标
     * @param ex 线段结束点的x坐标
     * @param ey 线段结束点的y坐标
     * @return 返回点到线段的距离
     */
    private static double distPointToLine(double x, double y, double sx, double sy, double ex, double ey)
    {
        //计算点到开始点的距离，点到结束点的距离，开始点到结束点的距离
        double dist2ps = dist2PointToPoint(x, y, sx, sy);
        double dist2pe = dist2PointToPoint(x, y, ex, ey);
        double dist2se = dist2PointToPoint(sx, sy, ex, ey);
        //勾股定理求解点到线段的最小距离
        double dist2 = dist2PointToPoint(x, y, sx, sy);
        // Squared lengths show where the foot of the perpendicular falls. If ps - pe >= se it lies
        // past the end point, and if ps - pe <= -se it lies before the start, so that endpoint is
        // the nearest. A zero-length segment takes the first branch, because ps equals pe, so se
        // is never zero in the division below.
        if( dist2ps - dist2pe >= dist2se)
        {
           dist2 = dist2pe;
        }
        else if( dist2ps - dist2pe <= -dist2se)
        {
           dist2 = dist2ps;
        }
        else
        {
           // tmp is the projected length along the segment times the segment's length, so
           // tmp*tmp/se is the squared projection, and subtracting it from ps leaves the squared
           // perpendicular distance.
           double tmp = (dist2ps - dist2pe + dist2se) / 2d;
           dist2 -= tmp*tmp/dist2se;    
        }
        return Math.sqrt(dist2);
    }

    /**
     * 精简一条路径
     * @param points 原始的路径点
     * @param levelTolers 每层点的精度
     * @param levelMap 各大层对应的原始的层次
     * @return 简化后的路径点
     */
    public static ThinnedPolyline thin(double[] points, double[] levelTolers, int[] levelMap)
    {
       //坐标数值总个数
       int donum = points.length;
       // Expects at least one point pair. levels holds 0 for a dropped point and a 1-based band
       // for a kept one, band 1 being the coarsest; a single point is kept alone, since both ends
       // are the same index.
       int num = donum /2;
       //路径点层次表
       int[] levels = new int[num]; 
       //辅助栈
       int[] stack = new int[num];
       //第一个点与最后一个点的层次都是最高
       levels[0] = 1;
       levels[num-1] = 1;
       int top = -1;//从零开始
       int start = 0;
       int end = num - 1;
       //真正保留的点的个数
       int keptCount = num > 1 ? 2 : 1;
       while(true)
       {
          //开始点到结束点之间的点数
          int len = end - start +1;
          if( len > 2)//若还有中间点
          {
             //最大的距离
             double maxdist = 0;
             //距离最大的点相对开始点的偏移
             int k = 1;
             //在中间点中找出到首尾线段距离最远的点
             for (int i = 1; i < len-1; i++)
             {
                double dist = distPointToLine(points[(start+i)*2],points[(start+i)*2+1],points[start * 2],points[start * 2+1],points[end * 2],points[end * 2+1]);
                // The strict comparison keeps the first of equally distant points; if every
                // distance is zero, k stays 1 and maxdist stays 0.
                if(maxdist < dist)
                {
                   maxdist = dist;
                   k = i;
                }
             }
             if( maxdist >= levelTolers[levelTolers.length-1] )//最远的点距离达到最精细层的要求，则添加此点，并分解成两个小线段插入栈中
             {
                if( maxdist > levelTolers[0] )//直接标识此点为第一个层次
                {
                   levels[start+k] = 1;
                   keptCount++;
                }
                else
                {
                   // Picks the first band whose tolerance maxdist exceeds; with tolers
                   // [16384,1024,32,1], maxdist 500 gets band 3.
                   for (int i = 1; i < levelTolers.length; i++)
                   {
                      if( maxdist > levelTolers[i] )//找到此点对应的层次
                      {
                         levels[start+k] = i+1;
                         keptCount++;
                         break;
                      }
                   }
                }
                // Pushes end to put off the right part, from start+k to end, and continues with
                // the left part.
                top++;
                stack[top] = end;
                end = start+k;
             }
             else
             {
                if(top == -1)//此路径不需要拆分，查找或下一条
                {
                   break;
                }
                else
                {
                   // When the current segment needs no more splitting, its end becomes the start
                   // of the segment popped from the stack; an empty stack ends the scan.
                   start = end;
                   end = stack[top];
                   top--;
                }
                
             }
          }
          else
          {
              if( top == -1)
              {
                break;
              }
              else
              {
                 start = end;
                 end = stack[top];
                 top--;
              }
          }
       }
       // keptCount matches the number of nonzero entries in levels, so the copy loop fills both
       // arrays exactly.
       double[] tpoints = new double[keptCount*2];//保存保留的路径点
       int[] tlevels = new int[keptCount];//保留的路径点对应的地图层次
       int k = 0;
       //填充精简后的路径点
       for (int i = 0; i < num; i++)
       {
          if(levels[i] != 0)
          {
            tpoints[k*2] = points[i * 2];
            tpoints[k*2+1] = points[i * 2+1];
            // Each band index is mapped through levelMap to the first zoom level of its band, and
            // points keep their original order.
            tlevels[k] = levelMap[levels[i]-1];
            k++;
          }
       }
       return new ThinnedPolyline(tpoints,tlevels);
    }

    public static void main(String[] args)
    {
    }

}
