/*
 * Holds one page of PayCommission records with its paging counters; limit starts at 10, and the
 * class declares no serialVersionUID of its own.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;
import com.telveno.pdmm.model.PayCommission;

import java.util.List;

public class PayCommissionPage extends BaseVo {
     public long limit = 10;//每页显示的记录数量
     public long end ;//当前页的终止记录索引
     public long start ; //当前页的起始记录索引
     public long currentPage ;//当前页
     public long totalPage ;//总页数
     public long total; //返回记录的总数
     public List<PayCommission> rows; //返回的记录列表
 }
