package org.talvito.nina.stat.model;

/**
 * 统计项基本类型
 * 
 */
public interface StatBasic {

    /**
     * 返回分组名称
     * 
     * @return 分组名称
     */
    String getGroupName();

    /**
     * 返回统计名称
     * 
     * @return 统计名称
     */
    String getName();

    /**
     * 返回当前统计是否启用
     * 
     * @return 同上
     */
    boolean isEnabled();

    /**
     * 禁用或启用当前统计
     * 
     * @param enabled 为false表示禁用当前统计
     */
    void setEnabled(boolean enabled);

}
