package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：分录行集合。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null);
        add(row);
        return row;
    }
}
