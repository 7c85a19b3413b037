/*
 * Holds a stat's fixed group name and name, plus an enabled flag that may be switched while the
 * program runs.
 */
package org.talvito.nina.stat.model;

/**
 * 统计项基本属性: 分组名称、统计名称及是否启用
 * 
 */
public abstract class AbstractStatBasic implements StatBasic {

    private final String groupName;

    private final String name;

    /**
     * The field is volatile, so a change made by one thread is seen by other threads calling
     * isEnabled without locking.
     */
    private volatile boolean enabled;

    public AbstractStatBasic(String groupName, String name, boolean enabled) {
        this.groupName = groupName;
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
