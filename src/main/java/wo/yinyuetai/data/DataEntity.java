/*
 * Wraps a list of new MVs from subscribed artists together with a separate total count; only the
 * list can be replaced after loading.
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: DataEntity
 * @Description: 订阅艺人的新MV列表
 */
public class DataEntity {
	private List<SimpleDataEntity> data;
	private int totalCount;// 总数

	public List<SimpleDataEntity> getData() {
		return data;
	}

	public void setData(List<SimpleDataEntity> data) {
		this.data = data;
	}

	public int getTotalCount() {
		return totalCount;
	}

}
