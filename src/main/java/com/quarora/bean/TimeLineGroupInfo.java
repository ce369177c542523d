/*
 * Pairs one TimeLineParent album with its list of TimeLineChild songs. Every child method works
 * directly on the list passed in, without copying it, so the caller and this object see each
 * other's changes.
 */
package com.quarora.bean;

import java.util.List;

public class TimeLineGroupInfo
{
    public TimeLineParent parent;
    public List<TimeLineChild> childs;
    /**
     * childs must be a non-null, mutable list. Otherwise the add and remove methods throw:
     * NullPointerException for a null list, UnsupportedOperationException for a list that cannot
     * be changed.
     */
    public TimeLineGroupInfo(TimeLineParent parent, List<TimeLineChild> childs) 
    {
        super();
        this.parent = parent;
        this.childs = childs;
    }
    public void addChild(TimeLineChild child)
    {
        childs.add(child);
    }
    /**
     * Removes by equals. TimeLineChild does not override equals, so only the same instance
     * matches, and a missing child leaves the list unchanged.
     */
    public void removeChild(TimeLineChild child)
    {
        childs.remove(child);
    }
    /**
     * Removes by index and throws IndexOutOfBoundsException when the index is negative or not
     * below getChildSize().
     */
    public void removeChild(int positon)
    {
        childs.remove(positon);
    }
    public int getChildSize()
    {
        return childs.size();
    }
    public List<TimeLineChild> getChilds() 
    {
        return childs;
    }
    public TimeLineChild getChild(int index)
    {
        return childs.get(index);
    }
    public void setChilds(List<TimeLineChild> childs)
    {
        this.childs = childs;
    }
    public TimeLineParent getParentInfo() 
    {
        return parent;
    }
    public void setParentInfo(TimeLineParent parent) 
    {
        this.parent = parent;
    }
    
}
