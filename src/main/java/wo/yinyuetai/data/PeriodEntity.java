/*
 * One chart period: its number, year, date code, and the begin and end dates as display text.
 * Every value comes in through the constructor, and the dates stay strings, so nothing here parses
 * or checks them.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: PeriodEntity
 * @Description: V榜的一期
 */
public class PeriodEntity {
	private int no;// 期数
	private int year;// 年份
	private int dateCode;// 期号
	private String beginDateText;// 开始日期
	private String endDateText;// 结束日期

	public PeriodEntity(int no, int year, int dateCode, String beginDateText, String endDateText) {
		super();
		this.no = no;
		this.year = year;
		this.dateCode = dateCode;
		this.beginDateText = beginDateText;
		this.endDateText = endDateText;
	}

	public int getNo() {
		return no;
	}

	public int getYear() {
		return year;
	}

	public int getDateCode() {
		return dateCode;
	}

	public String getBeginDateText() {
		return beginDateText;
	}

	public String getEndDateText() {
		return endDateText;
	}

}
