/*
 * Mutable, cloneable bundle of optional request parameters: channel category, a hottest-list flag
 * kept in count, offset, page size, date code and keyword. Each constructor sets only the fields
 * it names. The others keep Java defaults, so an unset int reads as 0 and an unset keyword as
 * null.
 */
package wo.yinyuetai.data;

/**
 * 传递参数
 */
public class ParamModel implements Cloneable{

    /** 频道ID,可选*/
    private String category;

    /** 是否获取最火的 1:是 0:不是,可选*/
    private int count;

    /** 从第几个开始获取，表firehotlist时从0开始，表videolist时从1开始,可选*/
    private int offset;

    /** 获取个数,可选*/
    private int size;

    /** 日期码,可选*/
    private int datecode;

    /** KEYWORD,可选*/
    private String keyword;

    public ParamModel( String category) {
        this.category = category;
    }

    public ParamModel( String category, String keyword) {
        this.category = category;
        this.keyword = keyword;
    }

    /**
     * The int here fills count, not offset. For example, new ParamModel(c, 1) marks the hottest
     * list and leaves offset and size at 0.
     */
    public ParamModel( String category, int count) {
        this.category = category;
        this.count = count;
    }

    /**
     * With a single int, this form stores a date code, unlike the (category, offset, size) form,
     * which takes two ints.
     */
    public ParamModel( String category, int datecode, String keyword) {
        this.category = category;
        this.datecode = datecode;
        this.keyword = keyword;
    }

    public ParamModel( String category, int offset, int size, String keyword) {
        this.category = category;
        this.offset = offset;
        this.size = size;
        this.keyword = keyword;
    }

    public ParamModel( String category, int offset, int size) {
        this.category = category;
        this.offset = offset;
        this.size = size;
    }

    public ParamModel( String category, int offset, int size, int datecode, int count, String keyword) {
        this.category = category;
        this.offset = offset;
        this.size = size;
        this.datecode = datecode;
        this.count = count;
        this.keyword = keyword;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Callers must use the name setCategray. It writes the same field that getCategory reads.
     */
    public void setCategray(String category) {
        this.category = category;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDatecode() {
        return datecode;
    }

    public void setDatecode(int datecode) {
        this.datecode = datecode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
