/*
 * Plain holder of category list, banner list and announcement text.
 */
package com.tormeria.activity.tbk;

import com.tormeria.data.bean.Banner;

import java.util.List;

public class TbkPageBean {
    public List<Cls> cls;
    public List<Banner> banner;
    //公告
    public String led;
}
