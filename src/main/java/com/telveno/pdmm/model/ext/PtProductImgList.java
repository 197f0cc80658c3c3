/*
 * Wraps a list of PtProductImg entities in a plain object that does not extend BaseVo.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.PtProductImg;

import java.util.List;

public class PtProductImgList {
	public List<PtProductImg> entities;
}
