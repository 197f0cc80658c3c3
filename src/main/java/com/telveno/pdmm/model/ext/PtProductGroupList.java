/*
 * Wraps a list of PtProductGroup entities as one serializable response object extending BaseVo,
 * with its own serialVersionUID.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;
import com.telveno.pdmm.model.PtProductGroup;

import java.util.List;

public class PtProductGroupList extends BaseVo {
	private static final long serialVersionUID = -5041669136723681471L;
	public List<PtProductGroup> entities;
}
