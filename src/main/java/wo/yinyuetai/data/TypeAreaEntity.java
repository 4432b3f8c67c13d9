/*
 * A region for MVs and the chart, pairing a region code with its display name.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: TypeAreaEntity
 * @Description: MV、V榜地区
 */
public class TypeAreaEntity {
	private String code;// 地区代码
	private String name;// 地区名称

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

}
