package com.telveno.pdmm.model;

public class PtProductCategory  extends BaseVo{

	private static final long serialVersionUID = 4401426126614323184L;
	public String category_id;	//商品分类ID
	public String name;			//商品分类名称
	public String parent_id;	//父Id
	public String meta_description;	//描述
	public String meta_keywords;	//关键字
	public String path;				//路径
	public Long create_time;	//创建时间
	public Long update_time;	//更新时间
	public Long status;	//状态（1 启用 0 不启用）
	public Long sn;
	public Long type;	//分类等级
	public Long if_enabled;	//是否生效
	public Long if_standard;//是否标准类目
	public Long if_serach;	//是否支持搜索
	public Long multi;	//是否允许商品多规格
	public String img_path1;	//图片
	public String img_path2;	//图片
	
	/**
	 * Only name is used as the text form, as in list or spinner items.
	 */
	@Override
	public String toString() {
		return name;
	}
}
