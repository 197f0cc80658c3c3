/*
 * Wraps a list of PtProductCategory entities in a plain object that does not extend BaseVo.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.PtProductCategory;

import java.util.List;

public class PtProductCategoryList {
  public List<PtProductCategory> entities;
}
