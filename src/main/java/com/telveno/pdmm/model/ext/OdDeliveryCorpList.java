/*
 * Wraps a list of OdDeliveryCorp entities in a plain object that does not extend BaseVo.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.OdDeliveryCorp;

import java.util.List;

public class OdDeliveryCorpList {
	public List<OdDeliveryCorp> entities;
}
