package wo.yinyuetai.data;

/**
 * 数据加载模型
 */
public class LoadModel implements Cloneable {

    private String mUrlLocal;//请求的本地地址
    private boolean isLoading;
    private int mLoadCount;//重试次数

    /**
     * A new model starts not loading with zero retries.
     */
    public LoadModel(String urlLocal) {
        this.mUrlLocal = urlLocal;
        this.isLoading = false;
        this.mLoadCount = 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return the mUrlLocal
     */
    public String getUrlLocal() {
        return mUrlLocal;
    }

    /**
     * @param urlLocal the mUrlLocal to set
     */
    public void setUrlLocal(String urlLocal) {
        this.mUrlLocal = urlLocal;
    }

    /**
     * @return the isLoading
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * @param isLoading the isLoading to set
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * @return the mLoadCount
     */
    public int getLoadCount() {
        return mLoadCount;
    }

    /**
     * @param loadCount the mLoadCount to set
     */
    public void setLoadCount(int loadCount) {
        this.mLoadCount = loadCount;
    }

}
