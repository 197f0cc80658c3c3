/*
 * Wraps a list of PayWithdraw entities as one serializable response object extending BaseVo.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;
import com.telveno.pdmm.model.PayWithdraw;

import java.util.List;

public class PayWithdrawList  extends BaseVo {
	private static final long serialVersionUID = -6411667929199771941L;
	public List<PayWithdraw> entities;
}
