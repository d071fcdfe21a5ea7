/*
 * Plain data holder: a category's name, cid and pic strings.
 */
package com.tormeria.activity.tbk;

/**
 * 一级分类或二级分类
 *
 */
public class Cls {
    public String name;
    public String cid;
    public String pic;
}
