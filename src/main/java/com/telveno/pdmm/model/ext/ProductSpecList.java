/*
 * Wraps a list of ProductSpec entities as one serializable response object extending BaseVo.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;
import com.telveno.pdmm.model.ProductSpec;

import java.util.List;

public class ProductSpecList extends BaseVo {
	private static final long serialVersionUID = -6411667929199771941L;
	public List<ProductSpec> entities;
}
