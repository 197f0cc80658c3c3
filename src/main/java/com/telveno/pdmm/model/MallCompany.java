/*
 * Serializable company record with name, address, area code, state text and create/update times
 * held as long values.
 */
package com.telveno.pdmm.model;

public class MallCompany extends BaseVo {
    private static final long serialVersionUID = -955610979556334886L;
    public String company_id;
    public String company_name;
    public String company_address;
    public String area_code;
    public String state;
    public long create_time;
    public long update_time;
    public boolean isLanLan;

}
