/*
 * Plain holder of three partner strings; toString prints all three, with null fields shown as
 * "null", for logging.
 */
package com.dc.heijian.m.main.app.main.function.home.bean;

/**
 * Partner identity of one plugin: manufacturer, solution provider and chip. Banner and notice
 * requests turn each field into a tag.
 */
public class MappingInfo {
    public String manufacturer;
    public String solution;
    public String icChip;

    @Override
    public String toString() {
        return "MappingInfo{" +
                "manufacturer='" + manufacturer + '\'' +
                ", solution='" + solution + '\'' +
                ", icChip='" + icChip + '\'' +
                '}';
    }
}
