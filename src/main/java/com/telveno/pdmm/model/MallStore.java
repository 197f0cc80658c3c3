/*
 * Serializable store record carrying identity, display, contact and category fields. Its
 * create/update times are primitive longs, so they default to 0 rather than null.
 */
package com.telveno.pdmm.model;

public class MallStore extends BaseVo {

    private static final long serialVersionUID = -7958380166723902884L;

    public String store_id;
    public String user_id;
    public String store_name;
    public String store_img;
    public String store_address;
    public String store_desc;
    public String scope;
    public String area_id;
    public String company_id;
    public String category_id;
    public String category_name;
    public Long store_point;
    public long create_time;
    public long update_time;
    public String store_lb;
    public String contact_name;
    public String contact_phone;
    public String contact_qq;
    public String store_logo;
    /**
     * The nested area and company objects are serialized along with the store, since both types
     * are Serializable.
     */
    public AreaVo area;
    public MallCompany company;

}
