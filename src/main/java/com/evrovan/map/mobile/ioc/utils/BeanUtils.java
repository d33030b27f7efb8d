/*
 * Reflection helpers that read and write JavaBean-style properties by name on public methods found
 * through getMethods. A string is written into an object by finding a one-argument set method
 * whose name matches the property and turning the string into that parameter's type through
 * convertValue. convertValue handles String-compatible, primitive, array and
 * single-String-constructor types. serialize and unSerialize build on these: getter values are
 * written as escaped key:value; pairs, and parsing that text feeds each pair back through the
 * String inject.
 */
package com.evrovan.map.mobile.ioc.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bean的工具方法.
 * 
 * <pre>
 * 提供Bean的注入和转型，Bean的Getter、Setter等的通用化操作。
 * </pre>
 * 
 * 
 */
public class BeanUtils {

    /**
     * Matches one key:value; pair. Each group is a run of characters other than colon and
     * semicolon, but a colon or semicolon directly after a backslash counts as part of the group.
     * Tracing name:a\:b; gives group 1 name and group 2 a\:b, because the escaped colon stays in
     * the value and the pair ends at the first unescaped semicolon.
     */
    private final static Pattern pairPattern = Pattern.compile("((?:[^:;]|(?<=\\\\)[:]|(?<=\\\\)[;])*)\\:((?:[^:;]|(?<=\\\\)[:]|(?<=\\\\)[;])*)\\;");


    /**
     * Same as the map form, with case-sensitive setter names.
     */
    public static void inject(Object bean, Map<String, String> properties) {
        inject(bean, properties, true);
    }

    /**
     * 根据传入的键值对来为对象赋值
     *
     * @param bean       被赋值的对象
     * @param properties 属性和值
     */
    public static void inject(Object bean, Map<String, String> properties, boolean isCaseSensitive) {
        // 非空检测
        if (properties != null) {
            // Each entry goes through the String overload, so values are converted to the setter's
            // parameter type. Any Throwable is caught per entry, such as a NumberFormatException
            // from a primitive parse or a NullPointerException from a null bean, so the remaining
            // entries are still applied.
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                try {
                    inject(bean, entry.getKey(), entry.getValue(), isCaseSensitive);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * A String argument selects this overload, so the value is converted before the setter is
     * called.
     */
    public static boolean inject(Object bean, String property, String propertyValue) {
        return inject(bean, property, propertyValue, true);
    }

    /**
     * 对象赋值的入口函数，用于将对应键值的值赋值给对象
     *
     * @param bean          对象（该方法为This）
     * @param property      属性名
     * @param propertyValue 属性值
     * @return 是否赋值成功
     */
    public static boolean inject(Object bean, String property, Object propertyValue) {
        // Unlike the String overloads, the value is passed to the setter unchanged, so its runtime
        // type must already fit the parameter or invoke fails and the search moves on.
        return inject(bean, property, propertyValue, true);
    }

    public static boolean inject(Object bean, String property, Object propertyValue, boolean isCaseSensitive) {
        // 非空检测
        if (StringUtils.isEmpty(property) || propertyValue == null) {
            return false;
        }
        // 获取所有的方法
        Method[] methods = bean.getClass().getMethods();
        // 开始寻找setter方法 注入值
        for (Method method : methods) {
            // 方法只能有一个参数
            Class<?>[] parametertypes = method.getParameterTypes();
            // Only the parameter count is checked, not the return type, so a set method that
            // returns a value also qualifies here even though isSetter rejects it.
            if ((parametertypes == null) || (parametertypes.length != 1)) {
                continue;
            }
            // 方法名要和关键字对应
            String setMethodName = "set";
            // With case sensitivity the property goes through StringUtils.firstToUpper and must
            // then match the method name exactly. Without it the raw property is compared ignoring
            // case, so name matches both setName and setNAME.
            if (isCaseSensitive) {
                setMethodName += StringUtils.firstToUpper(property);
            } else {
                setMethodName += property;
            }
            if ((isCaseSensitive && setMethodName.equals(method.getName())) || (!isCaseSensitive && (setMethodName.equalsIgnoreCase(method.getName())))) {
                // The first matching setter that accepts the value wins; getMethods returns
                // methods in no fixed order, so among overloaded setters the one tried first is
                // not predictable.
                try {
                    // 将值赋给这个方法
                    method.invoke(bean, new Object[]{propertyValue});
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public static boolean inject(Object bean, String property, String propertyValue, boolean isCaseSensitive) {
        // 非空检测
        if (StringUtils.isEmpty(property) || propertyValue == null) {
            return false;
        }
        // 获取所有的方法
        Method[] methods = bean.getClass().getMethods();
        // 开始寻找setter方法 注入值
        for (Method method : methods) {
            // 方法只能有一个参数
            Class<?>[] parametertypes = method.getParameterTypes();
            if ((parametertypes == null) || (parametertypes.length != 1)) {
                continue;
            }
            // 方法名要和关键字对应，可选择是否区分大小写
            String setMethodName = "set";
            if (isCaseSensitive) {
                setMethodName += StringUtils.firstToUpper(property);
            } else {
                setMethodName += property;
            }
            if ((isCaseSensitive && setMethodName.equals(method.getName())) || (!isCaseSensitive && (setMethodName.equalsIgnoreCase(method.getName())))) {
                // 将值转型为正确的类型
                Object val = convertValue((Class<?>) parametertypes[0], propertyValue);
                // Conversion runs outside the try, so a NumberFormatException from a primitive
                // parse reaches the caller. A null result, such as an empty string for an int
                // parameter or a type without a String constructor, moves on to the next method
                // with the same name.
                if (val == null) {
                    continue;
                }
                try {
                    // 将值赋给这个方法
                    method.invoke(bean, new Object[]{val});
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 值的转型过程,根据类型进行不同的值转型,形成合适类型的值并返回
     *
     * @param type  类型（等于setXxx方法的参数类型）
     * @param value （针对此方法这里的值为String类型）
     * @return 封装为合适类型的对象
     */
    public static Object convertValue(Class<?> type, String value) {
        // 判断是否是String类型
        if (type.isAssignableFrom(String.class)) {
            // Reached for String and for any supertype of it such as Object or CharSequence, so a
            // setter taking Object receives the raw string.
            return value;
        } else if (type.isPrimitive()) {
            return convertValueFromPrimitive(type, value);
        } else if (type.isArray()) {
            return convertArray(type, value);
        }

        // Everything else, wrapper types like Integer included, is built through a public
        // constructor taking one String.
        return convertValueFromConstructor(type, value);
    }

    /**
     * 数组的进一步处理
     */
    private static Object convertArray(Class<?> type, String value) {
        Object instace = null;
        Class<?> componentType = type.getComponentType();
        // A null value returns null, which makes inject skip this setter.
        if (value != null && componentType != null) {
            // Commas split the value with no escaping, and String.split drops trailing empty
            // parts, so "1,2," gives two elements. An element whose conversion is null keeps the
            // array default: for an int array, "1,,3" gives [1, 0, 3].
            String[] vals = value.split(",");
            // 以逗号分隔的各个值依次转型后放入数组
            instace = Array.newInstance(componentType, vals.length);
            for (int ii = 0; ii < vals.length; ii++) {
                Object val = convertValue(componentType, vals[ii]);
                if (val != null) {
                    Array.set(instace, ii, val);
                }
            }
        }

        return instace;
    }

    public static Object convertValueFromPrimitive(Class<?> type, String value) {
        // Null is returned when StringUtils.isEmpty reports the value empty, and for void, which
        // is primitive but matches no branch; parse failures throw NumberFormatException to the
        // caller.
        if (!StringUtils.isEmpty(value)) {
            if (Boolean.TYPE.equals(type)) {
                // True only for "true" in any letter case; any other text gives false.
                return new Boolean(value);
            } else if (Byte.TYPE.equals(type)) {
                return new Byte(value);
            } else if (Short.TYPE.equals(type)) {
                return new Short(value);
            } else if (Character.TYPE.equals(type)) {
                // Only the first character is kept, so "abc" becomes 'a'.
                return new Character(value.charAt(0));
            } else if (Integer.TYPE.equals(type)) {
                return new Integer(value);
            } else if (Long.TYPE.equals(type)) {
                return new Long(value);
            } else if (Float.TYPE.equals(type)) {
                return new Float(value);
            } else if (Double.TYPE.equals(type)) {
                return new Double(value);
            }
        }
        return null;
    }

    public static Object convertValueFromConstructor(Class<?> type, String value) {
        Object v = null;
        Constructor<?> cc;
        try {
            // Any failure is caught and yields null, unlike the primitive path, which throws.
            // Failures include a missing String constructor and the constructor rejecting the
            // text, such as Integer given "abc".
            cc = type.getConstructor(new Class[]{String.class});
            v = cc.newInstance(new Object[]{value});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }


    /**
     * 获取对象和属性名称，输出一个属性键值对，找不到的属性返回的键值对为空。
     *
     * @param bean       被取属性的对象
     * @return 属性键值对
     */
    public static Map<String, Object> listFields(Object bean) {
        Map<String, Object> properties = new HashMap<String, Object>();
        // 非空检测
        if (bean != null) {
            Method[] methods = bean.getClass().getMethods();
            for (Method method : methods) {
                if (!isGetter(method)) {
                    continue;
                }
                try {
                    Object val = method.invoke(bean);
                    // getClass also lands here under the key class. When getX and isX both exist
                    // they share key x, and the one iterated last wins.
                    properties.put(getPropertyFromGetter(method), val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * 获取对象和属性名称，输出一个setter方法匹配对。
     *
     * @param bean       被取属性的对象
     * @return setter方法的键值对
     */
    public static Map<String, Method> listSetters(Object bean) {
        Map<String, Method> properties = new HashMap<String, Method>();
        // 非空检测
        if (bean != null) {
            Method[] methods = bean.getClass().getMethods();
            for (Method method : methods) {
                // isSetter requires a void return, so setters that return a value, which inject
                // would accept, are absent here; overloads of one name collapse to a single entry.
                if (!isSetter(method)) {
                    continue;
                }
                try {
                    properties.put(getPropertyFromSetter(method), method);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * 获取对象的获取属性的方法，输出一个getter方法匹配对。
     *
     * @param bean 被取属性的对象
     * @return getter方法的键值对
     */
    public static Map<String, Method> listGetters(Object bean) {
        Map<String, Method> properties = new HashMap<String, Method>();
        // 非空检测
        if (bean != null) {
            Method[] methods = bean.getClass().getMethods();
            for (Method method : methods) {
                // Same key rules as listFields; the class entry is kept here and skipped later by
                // serialize.
                if (!isGetter(method)) {
                    continue;
                }
                try {
                    properties.put(getPropertyFromGetter(method), method);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * 根据getter方法获取对应的属性名
     *
     * @param method getter方法
     */
    public static String getPropertyFromGetter(Method method) {
        if (isGetter(method)) {
            String methodName = method.getName();
            // getName yields firstToLower of Name and isActive yields firstToLower of Active;
            // anything isGetter rejects gives null.
            if (methodName.startsWith("get")) {
                return StringUtils.firstToLower(methodName.substring(3));
            } else if (methodName.startsWith("is")) {
                return StringUtils.firstToLower(methodName.substring(2));
            }
        }
        return null;
    }

    /**
     * 根据setter方法获取对应的属性名
     *
     * @param method setter方法
     */
    public static String getPropertyFromSetter(Method method) {
        if (isSetter(method)) {
            String methodName = method.getName();
            // isSetter has already guaranteed the three-letter set prefix that is cut off here.
            return StringUtils.firstToLower(methodName.substring(3));
        }
        return null;
    }

    /**
     * 判断是否为getter方法
     *
     * @param method 判断该方法是否为getter方法
     */
    public static boolean isGetter(Method method) {
        boolean gotGetter = false;
        if (method != null) {
            String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            Class<?> returnType = method.getReturnType();
            // Only the name prefix is tested, not a following capital or a boolean return, so any
            // no-argument non-void method whose name starts with get or is counts.
            if (methodName != null && (methodName.startsWith("get") || methodName.startsWith("is")) && parameterTypes.length == 0 && !returnType.equals(Void.TYPE)) {
                gotGetter = true;
            }
        }
        return gotGetter;
    }

    /**
     * 判断是否为setter方法
     *
     * @param method 判断该方法是否为setter方法
     */
    public static boolean isSetter(Method method) {
        boolean gotSetter = false;
        if (method != null) {
            String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            Class<?> returnType = method.getReturnType();
            // Requires exactly one parameter and a void return.
            if (methodName != null && methodName.startsWith("set") && parameterTypes.length == 1 && returnType.equals(Void.TYPE)) {
                gotSetter = true;
            }
        }
        return gotSetter;
    }


    /**
     * 获取对象某属性的类型信息。
     *
     * @param target   属性的宿主对象，如xx.yy, 的xx
     * @param property 属性名
     * @return 属性的类型信息
     */
    public static Class<?> getPropertyClass(Object target, String property) {
        Method setter = getSetter(target, property);
        // Index 0 is always present because getSetter only returns one-parameter methods; null
        // means no public setter of that name exists.
        return setter != null ? setter.getParameterTypes()[0] : null;
    }


    /**
     * 获取对象某个属性的获取值的方法
     *
     * @param target   取值的对象
     * @param property 取值的属性
     * @return 某个属性的方法
     */
    public static Method getGetter(Object target, String property) {
        Class<?> tc = target.getClass();
        Method method = null;

        try {
            // When the get form is absent, getMethod throws NoSuchMethodException rather than
            // returning null, so the finally block then tries the is form. If both are missing,
            // both stack traces are printed and null is returned.
            method = tc.getMethod("get" + StringUtils.firstToUpper(property));
            if (method != null) {
                return method;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (method == null) {
                try {
                    method = tc.getMethod("is" + StringUtils.firstToUpper(property));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return method;
    }

    /**
     * 获取对象某个属性的赋值的方法
     *
     * @param target   赋值的对象
     * @param property 赋值的属性
     * @return 某个属性的方法
     */
    public static Method getSetter(Object target, String property) {
        Class<?> tc = target.getClass();

        try {
            for (Method method : tc.getMethods()) {
                // Matching is case-sensitive and ignores the return type; among overloads, the
                // first one getMethods yields is returned.
                if (method.getName().equals("set" + StringUtils.firstToUpper(property)) && (method.getParameterTypes().length == 1)) {
                    return method;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static List<Class<?>> getMethodGenericParameterTypes(Method method, int index) {
        List<Class<?>> results = new ArrayList<Class<?>>();
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        // An index outside the parameter list throws, with a message naming which bound was
        // broken.
        if (index >= genericParameterTypes.length || index < 0) {
            throw new RuntimeException("你输入的索引" + (index < 0 ? "不能小于0" : "超出了参数的总数"));
        }
        Type genericParameterType = genericParameterTypes[index];
        // A non-generic parameter gives an empty list; for Map<String, Integer> the list is
        // [String, Integer]. Each type argument must be a plain class, since a wildcard or a
        // nested generic like List<List<String>> makes the cast throw ClassCastException.
        if (genericParameterType instanceof ParameterizedType) {
            ParameterizedType aType = (ParameterizedType) genericParameterType;
            Type[] parameterArgTypes = aType.getActualTypeArguments();
            for (Type parameterArgType : parameterArgTypes) {
                Class parameterArgClass = (Class) parameterArgType;
                results.add(parameterArgClass);
            }
        }
        return results;
    }


    public static String serialize(Object target) {
        StringBuffer results = new StringBuffer();
        Map<String, Method> gettersList = listGetters(target);
        for (Map.Entry<String, Method> getter : gettersList.entrySet()) {
            // getClass appears as the class property and is left out.
            if ("class".equals(getter.getKey())) {
                continue;
            }
            Method method = getter.getValue();
            try {
                Object val = method.invoke(target);
                // Null values are omitted, and pair order follows HashMap iteration: a bean with
                // name "a;b" and age 3 gives name:a\;b; and age:3; in some order.
                if (val != null) {
                    results.append(BeanUtils.escapeValue(getter.getKey())).append(":").append(BeanUtils.escapeValue(val.toString())).append(";");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results.toString();
    }


    public static void unSerialize(Object target, String text) {
        Matcher m = BeanUtils.pairPattern.matcher(text);
        while (m.find()) {
            String key = unescapeValue(m.group(1));
            String value = unescapeValue(m.group(2));
            // Uses the case-sensitive String inject: a key with no setter is skipped through its
            // false result, while a bad primitive value throws out of this loop.
            inject(target, key, value);
        }
    }


    private static String escapeValue(String text) {
        if (text != null) {
            // Only colon and semicolon get a backslash, and unescapeValue reverses exactly those
            // two.
            return text.replace(":", "\\:").replace(";", "\\;");
        }
        return null;
    }

    private static String unescapeValue(String text) {
        if (text != null) {
            return text.replace("\\:", ":").replace("\\;", ";");
        }
        return null;
    }

}
