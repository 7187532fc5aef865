/*
 * Holds a list of integer-code and description pairs and looks up the description for a code,
 * given either as an Integer or as a numeric string. Both lookups scan the list in insertion
 * order, so when the same code is added twice the first entry's description wins.
 */
package com.ralriro.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据字典
 * 
 * 
 */
public class EnumDTOs {

    private List<EnumDTO> list = new ArrayList<EnumDTO>();

    public void add(EnumDTO enu) {
        list.add(enu);
    }

    public void add(Integer intVal, String desc) {
        list.add(new EnumDTO(intVal, desc));
    }

    /**
     * 根据传入的：枚举值，转换为中文描述。
     * 
     * @param val
     */
    public String desc(Integer val) {
        // Linear scan that returns on the first equal code; an empty list or an unmatched value
        // falls through to null.
        if (list != null && list.size() > 0) {
            for (EnumDTO enumDTo : list) {
                if (enumDTo.getIntVal().equals(val)) {
                    return enumDTo.getDesc();
                }
            }
        }
        return null;
    }

    public String descStr(String val) {
        Integer valInt = null;
        // A null or non-numeric string makes parseInt throw; the exception is swallowed so valInt
        // stays null and the method returns null.
        try {
            valInt = Integer.parseInt(val);
        } catch (Throwable ex) {

        }
        if (valInt != null && list != null && list.size() > 0) {
            for (EnumDTO enumDTo : list) {
                if (enumDTo.getIntVal().equals(valInt)) {
                    return enumDTo.getDesc();
                }
            }
        }
        return null;
    }

    public List<EnumDTO> getList() {
        return list;
    }

    public void setList(List<EnumDTO> list) {
        this.list = list;
    }

}
