package wo.yinyuetai.widget;

/**
 * 滚轮的适配器类
 * 
 */
public interface WheelAdapter {
    /**
     * 获得可显示的项目总数
     * 
     * @return
     */
    int getItemsCount();

    /**
     * 得到指定项目
     * 
     * @param index
     *            the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * 返回最大项目长度
     * 
     * @return
     */
    int getMaximumLength();
}
