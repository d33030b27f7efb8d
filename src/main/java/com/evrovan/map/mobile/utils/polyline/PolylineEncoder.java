/*
 * Converts polylines between flat coordinate arrays and compact printable strings, and assigns
 * each kept point a zoom level. encode runs the whole path: it works out a distance tolerance and
 * a starting zoom level for each band, and passes the points to PolylineThinner.thin. It then
 * encodes the kept points with encodePoints and their levels with encodeLevels, and returns both
 * with the precision in an EncodedPolyline. Each decode method reverses one string form. Decoding
 * gives back the scaled values only with the same precision, and the backslash flag must match
 * between encoding and decoding.
 */
package com.evrovan.map.mobile.utils.polyline;

import com.evrovan.map.mobile.geometry.Coordinate;

import java.util.ArrayList;
import java.util.Vector;

public class PolylineEncoder
{
    /**
     * 将一个坐标点对转换为一个字符串
     * @param points 小数形式的经纬度坐标点对 
     * @param precision 压缩的精度，0表示没有精度的丢失，7表示经纬度坐标的精度到小数点后7位
     * @param doubleslash 编码中的'\'是否需要加转义字符
     * @return 编码后的字符串
     */
    public static String encodePoints(double[] points, int precision, boolean doubleslash) {
        StringBuffer encodedString = new StringBuffer();//要返回的字符串
        // Grows to 10^precision, so precision 5 scales 39.12345 to 3912345; the int cast below
        // then drops any fraction that is left, truncating toward zero.
        double mag = 1;//进行多少次方幂级数的计算
        int px, py; //每个点对转换成int类型后的值（坐标已乘上进制数）
        int ex, ey; //新编码点的经纬度值（相对前一个点位置，前一个点相对于原点）
        px = py = 0;
        //计算精度级别，确定最终要除的倍数
        for (int i = 0; i < precision; i++) {
            mag *= 10;
        }
        //points.length应该为偶数
        int ptcnt = points.length / 2;
        // Points are interleaved as x, y pairs, and integer division ignores an odd trailing
        // value.
        for (int i = 0; i < ptcnt; i++) {
            StringBuffer ex1 = new StringBuffer();//经度转义缓冲
            // Each value is stored as its difference from the previous point's scaled value; px
            // and py start at zero, so the first point is in effect encoded as an absolute value.
            ex = (int) (points[i * 2] * mag); //当前经度值
            ex -= px;//经度相对值
            px += ex;//当前点的经度值，同时保存当成下个点的临时变量
            // Doubling and then inverting negatives folds the sign into the lowest bit: 3 becomes
            // 6, while -3 becomes -6 and then ~(-6) = 5, so every result is non-negative.
            ex <<= 1;//左移一位，将-1映射成1，-2映射成3,...符号外提到最后
            if (ex < 0) {
                ex = ~ex;
            }
            // Emits 5-bit groups from lowest to highest, and every group but the last carries the
            // 0x20 continuation flag plus 63. For 100 this gives (100 & 31 | 32) + 63 = 99, then
            // 100 >> 5 = 3, which becomes 66 at the end.
            while (ex >= 0x20) {
                //每次取低5位编码
                //0x1f--->5位都为1
                //0x20--->第5位为1
                int ex2 = (ex & 0x1f | 0x20) + 63;
                //字符'\'需要转义
                if (ex2 == 92 && doubleslash) {
                    // With doubleslash, an extra backslash goes before the character 92; the
                    // three-argument decodePoints skips it.
                    ex1.append('\\');
                }
                ex1.append((char) ex2);
                ex >>= 5;
            }
            // The last group is below 0x20, so it is written without the continuation flag and
            // closes this value.
            int ex3 = ex + 63;
            if (ex3 == 92 && doubleslash) {
                ex1.append('\\');
            }
            ex1.append((char) ex3);
            // Latitude repeats the same steps with its own running total py.
            StringBuffer ey1 = new StringBuffer();//纬度转义缓冲
            ey = (int) (points[i * 2 + 1] * mag); //当前纬度值
            ey -= py;//纬度相对值
            py += ey;//当前点的纬度值，同时保存当成下个点的临时变量
            ey <<= 1;//左移一位，将-1映射成1，-2映射成3,...符号外提到最后
            if (ey < 0) {
                ey = ~ey;
            }
            while (ey >= 0x20) {
                //每次取低5位编码
                //0x1f--->5位都为1
                //0x20--->第5位为1
                int ey2 = (ey & 0x1f | 0x20) + 63;
                //字符'\'需要转义
                if (ey2 == 92 && doubleslash) {
                    ey1.append('\\');
                }
                ey1.append((char) ey2);
                ey >>= 5;
            }
            int ey3 = ey + 63;

            if (ey3 == 92 && doubleslash) {
                ey1.append('\\');
            }
            ey1.append((char) ey3);
            // For each point the x characters always come before the y characters; the decoders
            // depend on this when they read values in pairs.
            encodedString.append(ex1);
            encodedString.append(ey1);
        }
        return encodedString.toString();
    }

    /**
     * 编码层次数为对应的字符
     * @param levels 层次数
     * @return 对应的字符串
     */
    public static String encodeLevels(int[] levels) {
        StringBuffer encodedString = new StringBuffer();//要返回的字符串
        //编码使用字符串，A为65
        for (int i = 0; i < levels.length; i++) {
            // Level n becomes character code n + 64, the inverse of decodeLevels and
            // decodeNumbers.
            encodedString.append((char) (levels[i] + 64));
        }
        return encodedString.toString();
    }

    /**
     * 将编码的点的坐标串转换为坐标点的序列
     * @param encoded 编码的点的坐标串
     * @param precision 编码的精度
     * @return 解码后的坐标点的序列
     */
    public static ArrayList<Coordinate> decodePoints(String encoded, int precision) {
        //坐标串的长度
        int len = encoded.length();
        int index = 0;//字符串处理下标
        float x = 0;
        float y = 0;
        ArrayList<Coordinate> points = new ArrayList<Coordinate>();
        // scale is 10^precision; each point is divided by it only after its running sums x and y
        // are updated.
        double mag = 10.0;
        double scale = Math.pow(mag, precision);
        while (index < len) {
            int b;
            int shift = 0;
            int num = 0;
            do {
                // Reads 5-bit groups until one lacks the 0x20 flag, placing each group five bits
                // higher in num. This overload skips no escape characters, so it expects strings
                // encoded with doubleslash false.
                b = encoded.charAt(index++) - 63;
                num |= (b & 0x1f) << shift;
                shift += 5;
                // 0x20--->第5位为1，若此位为零表示该数编码结束；若不为零，表示后面还有该数的字符
            } while (b >= 0x20);
            //1<==>-1, 2<==>-2, 3<==>1, 4<==>2
            float dx = ((num & 1) != 0 ? ~(num >> 1) : (num >> 1));
            // An odd num means a negative value: num 5 gives ~2 = -3, and num 6 gives 3.
            x += dx;
            shift = 0;
            num = 0;
            do {
                b = encoded.charAt(index++) - 63;
                num |= (b & 0x1f) << shift;
                shift += 5;
                // 0x20--->第5位为1，若此位为零表示该数编码结束；若不为零，表示后面还有该数的字符
            } while (b >= 0x20);
            //1<==>-1, 2<==>-2, 3<==>1, 4<==>2
            float dy = ((num & 1) != 0 ? ~(num >> 1) : (num >> 1));
            y += dy;
            // A point is added only after both of its values are read; a string that ends partway
            // through a pair makes charAt throw StringIndexOutOfBoundsException.
            points.add(new Coordinate((float) (x / scale), (float) (y / scale), 0));
        }
        return points;
    }

    /**
     * Uses the same minus-64 mapping as decodeLevels, but returns an empty list instead of failing
     * for null or empty input.
     */
    public static ArrayList<Integer> decodeNumbers(String encoded) {
        ArrayList<Integer> levels = new ArrayList<Integer>();
        if (encoded != null && encoded.length() > 0) {
            for (int i = 0; i < encoded.length(); i++) {
                levels.add(encoded.charAt(i) - 64);
            }
        }
        return levels;
    }

    /**
     * 将编码的点的坐标串转换为坐标点的序列
     * @param encoded 编码的点的坐标串
     * @param precision 编码的精度
     * @param doubleslash 编码中的'\'是否加了转义字符
     * @return 解码后的坐标点的序列
     */
    public static double[] decodePoints(String encoded, int precision, boolean doubleslash) {
        //坐标串的长度
        int len = encoded.length();
        int index = 0;//字符串处理下标
        
        int b;
        int shift;
        int num;
        int x = 0;
        int y = 0;
        double mag = 1;//进行多少次方幂级数的计算
        Vector vector = new Vector();
        for (int i = 0; i < precision; i++) {
            mag *= 10;
        }
        while (index < len) {

            shift = 0;
            num = 0;
            do {
                b = encoded.charAt(index++) - 63;
                // 92 - 63 is 29, so with doubleslash the index jumps over the duplicate backslash
                // that encodePoints wrote; the group value is the same either way.
                if (b == 29 && doubleslash) {
                    index++;
                }
                num |= (b & 0x1f) << shift;
                shift += 5;
                // 0x20--->第5位为1，若此位为零表示该数编码结束；若不为零，表示后面还有该数的字符
            } while (b >= 0x20);
            //1<==>-1, 2<==>-2, 3<==>1, 4<==>2
            x += ((num & 1) == 1 ? ~(num >> 1) : (num >> 1));

            shift = 0;
            num = 0;
            do {
                b = encoded.charAt(index++) - 63;
                if (b == 29 && doubleslash) {
                    index++;
                }
                num |= (b & 0x1f) << shift;
                shift += 5;
                // 0x20--->第5位为1，若此位为零表示该数编码结束；若不为零，表示后面还有该数的字符
            } while (b >= 0x20);
            //1<==>-1, 2<==>-2, 3<==>1, 4<==>2
            y += ((num & 1) == 1 ? ~(num >> 1) : (num >> 1));

            // x and y are summed as exact ints, and the pair is stored only after both values are
            // read.
            vector.add(new Integer(x));
            vector.add(new Integer(y));
        }
        
        // The vector holds x, y, x, y in order, so the result has the same interleaved layout as
        // the input to encodePoints, with each value divided by 10^precision.
        double[] points = new double[vector.size()];
        
        for (int i = 0; i < vector.size(); i++)
        {
          points[i] = ((Integer) vector.elementAt(i)).intValue() / mag;
        }

        return points;
    }

    /**
     * 将编码的层次串转换为层次
     * @param encoded 编码的层次串
     * @return 解码后的层次
     */
    public static int[] decodeLevels(String encoded) {
        int[] levels = new int[encoded.length()];
        //编码使用字符串，A为65
        for (int i = 0; i < encoded.length(); i++) {
            // Subtracts 64 from each character code, reversing encodeLevels.
            levels[i] = encoded.charAt(i) - 64;
        }
        return levels;
    }

    /**
     * 编码点坐标串
     * @param points 要编码的坐标点序列
     * @param precision 结果的精度
     * @param numLevels 总分层数
     * @param minMPP 最精细层的精度
     * @param numZoomLevels 总的地图层数
     * @return 编码后的坐标串和层次信息
     */
    public static EncodedPolyline encode(double[] points, int precision, int numLevels, double minMPP, int numZoomLevels) 
    {
    	// Zoom levels are shared among the bands, and the remainder goes to the last, finest
    	// bands: 18 zoom levels over 4 bands gives numPerLevel 4, numLeft 2 and nums [4, 4, 5, 5].
    	int numPerLevel = numZoomLevels / numLevels;//每个大层等分地图层次的份数
        int numLeft = numZoomLevels % numLevels;//将分完后，剩余的层分给最精细的几层
        int[] nums = new int[numLevels];//此数组表示各层由多少地图层次组成（考虑到多余的地图层次）。
        for (int i = 0; i < numLevels; i++) {
            nums[i] = numPerLevel;
            if (numLevels - i - 1 < numLeft) {
                nums[i]++;
            }
        }
        // levelMap holds the first zoom level of each band, here [0, 4, 8, 13]; thin uses it to
        // turn a band index into the level stored for each point.
        int[] levelMap = new int[numLevels];//各个大层开始处地图层次
        levelMap[0] = 0;
        for (int i = 1; i < numLevels; i++) {
            levelMap[i] = levelMap[i - 1] + nums[i - 1];
        }

        // Each coarser band's tolerance is the next finer one doubled once per zoom level in that
        // finer band. With minMPP 1 and nums [4, 4, 5, 5], tolers is [16384, 1024, 32, 1], which
        // falls from first to last as thin expects.
        double[] tolers = new double[numLevels];//各个层要求的精度
        tolers[numLevels - 1] = minMPP;
        for (int i = numLevels - 2; i > -1; i--) {
            tolers[i] = tolers[i + 1] * Math.pow(2, nums[i + 1]);
        }
        ThinnedPolyline line = PolylineThinner.thin(points, tolers, levelMap);
        // Always encodes with doubleslash false, so the result suits the two-argument
        // decodePoints.
        String encodedPoints = encodePoints(line.getPoints(), precision,false);
        String encodedLevels = encodeLevels(line.getLevels());
        return new EncodedPolyline(encodedPoints, precision, encodedLevels);
    }
}
