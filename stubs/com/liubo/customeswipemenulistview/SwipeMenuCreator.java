// Stand-in for the SwipeMenuListView library (not served here): fills the menu of each row.
package com.liubo.customeswipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
