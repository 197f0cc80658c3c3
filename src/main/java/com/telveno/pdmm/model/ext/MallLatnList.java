/*
 * Wraps a list of MallLatn entities in a plain object that does not extend BaseVo.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.MallLatn;

import java.util.List;

public class MallLatnList {
  public List<MallLatn> entities;
}
