/*
 * Plain data holder for a named category keyed by mid.
 */
package com.tormeria.activity.tbk;

/**
 * 二级分类
 *
 */
public class Cate {
    public String name;
    public String mid;
}
