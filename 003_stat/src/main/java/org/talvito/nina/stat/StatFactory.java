/*
 * Keeps one process-wide two-level registry of stats, keyed by group and then by name, so every
 * caller naming the same pair updates the same object. Creation is lazy and tolerates races: a new
 * group map or stat is built, offered with putIfAbsent, and whichever instance was stored first is
 * returned, so concurrent first calls converge on one object. allStats returns a snapshot, and the
 * package-visible map is also read directly by the sampling service.
 */
package org.talvito.nina.stat;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvito.nina.stat.model.Stat;

/**
 * Stat的工厂方法
 * 提供安全的获取Stat到全局映射表的途径
 * 
 */
public abstract class StatFactory {
    
    private static final Logger logger = LoggerFactory.getLogger(StatFactory.class);

    /**
     * Stat全局映射表
     */
    static final ConcurrentMap<String /* groupName */, ConcurrentMap<String /* name */, Stat>> stats
            = new ConcurrentHashMap<String, ConcurrentMap<String, Stat>>();

    /**
     * 取得所有Stat
     * 
     * @return 映射表
     */
    public static Map<String, Map<String, Stat>> allStats() {
        // Each inner map is copied into a HashMap, so later registrations do not change the
        // result; the stat objects themselves are shared, so their values keep moving.
        Map<String, Map<String, Stat>> result = new HashMap<String, Map<String, Stat>>();
        for (Map.Entry<String, ConcurrentMap<String, Stat>> e : stats.entrySet()) {
            HashMap<String, Stat> copy = new HashMap<String, Stat>();
            copy.putAll(e.getValue());
            result.put(e.getKey(), copy);
        }
        return result;
    }

    /**
     * 从映射表中新建或获取一个Stat (范型)
     * 
     * @param type Stat类型, 范型
     * @param groupName 组名
     * @param name 名称
     * @return 新建或已存在的Stat对象, 构造失败时返回null
     */
    public static <T extends Stat> T getStat(Class<T> type, String groupName, String name) {
        // If two threads both see null here, each builds a group map, but only the one stored by
        // putIfAbsent is kept and used by both.
        ConcurrentMap<String, Stat> group = stats.get(groupName);
        if (group == null) {
            group = new ConcurrentHashMap<String, Stat>();
            ConcurrentMap<String, Stat> prevGroup = stats.putIfAbsent(groupName, group);
            group = (prevGroup != null ? prevGroup : group);
        }
        Stat stat = group.get(name);
        if (stat == null) {
            try {
                // Every Stat type must have a public (String, String, boolean) constructor; stats
                // made here are always created enabled.
                Constructor<T> constructor = type.getConstructor(String.class, String.class, boolean.class);
                stat = constructor.newInstance(groupName, name, true);
            }
            catch (Exception e) {
                logger.error("统计项[{}]没有提供合法的构造方法(String,String,boolean)", type, e);
                return null;
            }
            // If another thread stored a stat first, the one just built is dropped and the stored
            // one is returned.
            Stat prevStat = group.putIfAbsent(name, stat);
            stat = (prevStat != null ? prevStat : stat);
        }
        // The cast is unchecked, so a group and name pair must always be requested with the same
        // type as the stat first stored under it.
        return (T) stat;
    }

    /**
     * 从映射表中新建或获取一个Stat (范型)
     * 
     * @param type Stat类型, 范型
     * @param groupName 组名
     * @param classType 类, 类的简名(getSimpleName)会升成名称
     * @return 新建或已存在的Stat对象
     */
    public static <T extends Stat> T getStat(Class<T> type, String groupName, Class<?> classType) {
        // The name is the simple class name, so com.a.Foo and com.b.Foo in the same group share
        // one stat named Foo.
        return getStat(type, groupName, classType.getSimpleName());
    }

    /**
     * 从映射表中新建或获取一个Stat (范型)
     * 
     * @param type Stat类型, 范型
     * @param groupName 组名
     * @param classType 类
     * @param subname 子名称
     * @return 新建或已存在的Stat对象
     */
    public static <T extends Stat> T getStat
            (Class<T> type, String groupName, Class<?> classType, String subname) {
        // For example, class com.a.Foo with subname load gives the name Foo_load.
        return getStat(type, groupName, String.format("%s_%s", classType.getSimpleName(), subname));
    }
}
