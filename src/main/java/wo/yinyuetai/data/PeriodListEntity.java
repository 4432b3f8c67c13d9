/*
 * Lists the chart's available years next to its periods; the two lists are kept separately and are
 * linked only through PeriodEntity.getYear.
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: PeriodListEntity
 * @Description: V榜的年份和期数列表
 */
public class PeriodListEntity {
	private List<Integer> years;// 年份
	private List<PeriodEntity> periods;// 期数

	public List<Integer> getYears() {
		return years;
	}

	public List<PeriodEntity> getPeriods() {
		return periods;
	}

}
